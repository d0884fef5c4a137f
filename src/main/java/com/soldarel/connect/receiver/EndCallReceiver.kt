package com.soldarel.connect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.soldarel.connect.activity.CallerIncomingActivity
import com.soldarel.connect.activity.CallerOutgoingActivity
import com.soldarel.connect.base.App
import com.soldarel.connect.notification.CallHelper

/**
 * The doctor hung up before the call was joined ("call end"): the ringing stops, the call
 * notification goes and the call screens close.
 */
class EndCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        App.toneGenerator.stopTone()
        CallerIncomingActivity.stopRingTone()
        CallerIncomingActivity.callerIncomingActivity?.removeHandler()
        CallerOutgoingActivity.callerOutgoingActivity?.removeHandler()
        CallHelper.removeNotification()
        CallerIncomingActivity.callerIncomingActivity?.finish()
        CallerOutgoingActivity.callerOutgoingActivity?.finish()
    }
}
