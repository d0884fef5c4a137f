package com.soldarel.connect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.soldarel.connect.activity.CallerOutgoingActivity
import com.soldarel.connect.base.App
import com.soldarel.connect.notification.CallHelper

/**
 * The doctor declined this user's call ("call decline"): the outgoing-call screen says the doctor
 * is busy, the tone, timeout and notification stop, and the screen closes 1.5 s later.
 */
class DeclineCallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        App.toneGenerator.stopTone()
        val outgoing = CallerOutgoingActivity.callerOutgoingActivity
        outgoing?.setCallStatusMessage()
        outgoing?.removeHandler()
        CallHelper.removeNotification()
        Handler(Looper.getMainLooper()).postDelayed({
            outgoing?.finish()
        }, 1500)
    }
}
