package com.soldarel.connect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldarel.connect.activity.CallerOutgoingActivity
import com.soldarel.connect.base.App
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.chat.utils.MessageCreator
import com.soldarel.connect.chat.utils.ServiceHelper
import com.soldarel.connect.notification.CallHelper

/**
 * "Hang up" on the outgoing-call notification ("call end"): tells the doctor the call ended (the
 * same call alert as the screen's end button), stops the tone and timeout, clears the notification
 * and closes the outgoing-call screen.
 */
class EndOutgoingCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        App.toneGenerator.stopTone()
        val doctor = intent.getParcelableExtra<User>("MODEL")
        val callType = intent.getStringExtra("call_type") ?: ""
        val meetingLink = intent.getStringExtra("meeting_link") ?: ""
        if (doctor != null) {
            val message = MessageCreator.Builder(doctor, MessageType.SENT_CALL_ALERT)
                .text(callType + "_8684_unique_key_2134_initiate_consultation_call_end_5179_" + meetingLink)
                .buildCallAlert()
            ServiceHelper.startNetworkRequest(context, message.messageId, message.chatId)
        }
        val outgoing = CallerOutgoingActivity.callerOutgoingActivity
        outgoing?.removeHandler()
        CallHelper.removeNotification()
        outgoing?.finish()
    }
}
