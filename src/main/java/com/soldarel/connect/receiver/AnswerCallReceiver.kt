package com.soldarel.connect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldarel.connect.activity.CallerOutgoingActivity
import com.soldarel.connect.base.App
import com.soldarel.connect.notification.CallHelper
import com.soldarel.connect.util.SharedPreferenceManager
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import java.net.MalformedURLException
import java.net.URL

/**
 * The doctor answered this user's call ("call answer"): stops the ring-back tone and the timeout,
 * clears the call notification and joins the meeting named in the call alert text
 * ("<call type>_8684_..._5179_<meeting link>"); a call type without "video" joins audio only.
 */
class AnswerCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val message = intent.getStringExtra("message") ?: return
        val callType = message.split("_8684_")[0]
        val meetingLink = message.split("_5179_").getOrNull(1) ?: return

        App.toneGenerator.stopTone()
        val outgoing = CallerOutgoingActivity.callerOutgoingActivity
        outgoing?.removeHandler()
        CallHelper.removeNotification()

        val user = SharedPreferenceManager.getUserInfo(context)
        val userInfo = JitsiMeetUserInfo()
        userInfo.displayName = user.name
        userInfo.email = user.email
        if (!user.profile_image.isNullOrEmpty()) {
            try {
                userInfo.avatar = URL(user.profile_image)
            } catch (e: MalformedURLException) {
                // No avatar then.
            }
        }
        CallHelper.startConsultationCall(outgoing ?: context, !callType.contains("video"), meetingLink, userInfo)
    }
}
