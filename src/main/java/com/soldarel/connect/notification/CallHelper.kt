package com.soldarel.connect.notification

import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.soldarel.connect.base.App
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import timber.log.Timber

/**
 * Joins consultation calls and clears the call notifications. A call is a Jitsi meeting at the
 * meeting link; it is opened in the app that handles the link (the Jitsi app or the browser), with
 * the user's name and e-mail and, for voice calls, audio only, set through the link's config
 * fragment.
 */
object CallHelper {

    /** Id of the incoming-call notification (NotificationMessagingService). */
    private const val INCOMING_CALL_NOTIFICATION_ID = 1099

    /** Id of the outgoing-call notification (CallerOutgoingActivity). */
    private const val OUTGOING_CALL_NOTIFICATION_ID = 2099

    fun startConsultationCall(context: Context, isAudioOnly: Boolean, meetingLink: String, userInfo: JitsiMeetUserInfo) {
        if (meetingLink.isBlank()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(meetingUrl(meetingLink, isAudioOnly, userInfo)))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "No app can open the meeting link")
        }
        // The call screen has done its job once the meeting opens.
        (context as? Activity)?.finish()
    }

    fun removeNotification() {
        val context = App.appContext ?: return
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(INCOMING_CALL_NOTIFICATION_ID)
        notificationManager.cancel(OUTGOING_CALL_NOTIFICATION_ID)
    }

    /**
     * The meeting link with Jitsi's URL config: for example
     * "https://meet.example/room#config.startAudioOnly=true&userInfo.displayName=%22Asha%22".
     */
    private fun meetingUrl(meetingLink: String, isAudioOnly: Boolean, userInfo: JitsiMeetUserInfo): String {
        val config = ArrayList<String>()
        config.add("config.startAudioOnly=$isAudioOnly")
        userInfo.displayName?.takeIf { it.isNotBlank() }?.let {
            config.add("userInfo.displayName=" + Uri.encode("\"$it\""))
        }
        userInfo.email?.takeIf { it.isNotBlank() }?.let {
            config.add("userInfo.email=" + Uri.encode("\"$it\""))
        }
        val base = meetingLink.trim().substringBefore('#')
        return base + "#" + config.joinToString("&")
    }
}
