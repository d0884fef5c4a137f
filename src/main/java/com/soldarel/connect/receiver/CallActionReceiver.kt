package com.soldarel.connect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldarel.connect.activity.CallerIncomingActivity
import com.soldarel.connect.base.App
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.chat.utils.MessageCreator
import com.soldarel.connect.chat.utils.ServiceHelper
import com.soldarel.connect.notification.CallHelper
import com.soldarel.connect.util.SharedPreferenceManager
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import java.net.MalformedURLException
import java.net.URL

/**
 * The Accept / Decline buttons of the incoming-call notification. Extra "CALL_RECEIVE_ACTION" is
 * "CALL_RECEIVE_ACTION" (accept) or "CALL_CANCEL_ACTION" (decline); "MODEL" is the calling doctor
 * and "message" the call alert text ("<call type>_8684_..._5179_<meeting link>"). Either way the
 * doctor gets the answer or decline alert (not for a call from the web, "requestFrom" "web"), the
 * ringing stops and the call screen and notification go; accepting then joins the meeting (audio
 * only unless the call type contains "video").
 */
class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val doctor = intent.getParcelableExtra<User>("MODEL") ?: return
        val message = intent.getStringExtra("message") ?: return
        val callType = message.split("_8684_")[0]
        val meetingLink = message.split("_5179_").getOrNull(1) ?: ""
        val accepted = intent.getStringExtra("CALL_RECEIVE_ACTION") == "CALL_RECEIVE_ACTION"

        App.toneGenerator.stopTone()
        // As on the call screen, a call from the web ("requestFrom" "web") gets no answer or decline alert.
        if (intent.getStringExtra("requestFrom") != "web") {
            val answer = if (accepted) "answer" else "decline"
            val alert = MessageCreator.Builder(doctor, MessageType.SENT_CALL_ALERT)
                .text(callType + "_8684_unique_key_2134_initiate_consultation_call_" + answer + "_5179_" + meetingLink)
                .buildCallAlert()
            ServiceHelper.startNetworkRequest(context, alert.messageId, alert.chatId)
        }

        CallerIncomingActivity.stopRingTone()
        CallerIncomingActivity.callerIncomingActivity?.removeHandler()
        CallHelper.removeNotification()
        CallerIncomingActivity.callerIncomingActivity?.finish()

        if (accepted) {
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
            CallHelper.startConsultationCall(context, !callType.contains("video"), meetingLink, userInfo)
        }
    }
}
