/*
 * Shows an incoming-call screen over the lock screen, rings, and lets the user accept or decline a
 * consultation call described by the intent extras. onCreate wakes the screen. setUpDataWithView
 * then reads the caller model and message, splits the message into call type and meeting link,
 * fills the views and arms a one-minute auto-decline. Accepting or declining sends a call alert
 * back through ServiceHelper unless the request came from "web", cancels the timer, stops the
 * ringtone and clears the notification. Accept then starts the call through CallHelper, while
 * decline finishes the activity. The ringtone and the current instance are kept in the companion
 * object, so other code can stop the ringing without holding this activity.
 */
package com.soldarel.connect.activity

import android.app.KeyguardManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.soldarel.connect.R
import com.soldarel.connect.base.App
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.chat.utils.MessageCreator
import com.soldarel.connect.chat.utils.ServiceHelper
import com.soldarel.connect.notification.CallHelper
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import org.jitsi.meet.sdk.JitsiMeetUserInfo
import java.net.URL

class CallerIncomingActivity : BaseActivity() {
    /**
     * Replaced by the required "MODEL" extra in setUpDataWithView, and used as the recipient of
     * the accept or decline alert.
     */
    private var consultationCall = User()
    private var callType = ""
    private var meetingLink = ""
    private var requestFrom = ""
    private var content = ""
    private var mHandler: Handler? = null
    private var mRunnable: Runnable? = null
    private var userInfo = JitsiMeetUserInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager: KeyguardManager =
                getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            // From API 27 the window attributes replace the deprecated flags used below, and the
            // keyguard is asked to dismiss itself.
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        + WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        + WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        setContentView(R.layout.layout_incoming_call)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // Registers this as the current instance, so onDestroy and other callers of the companion
        // object can tell which activity owns the shared ringtone.
        callerIncomingActivity = this
        // The "MODEL" extra is required; if it is absent, the !! throws and the activity crashes
        // before any view is set up.
        consultationCall = intent.getParcelableExtra("MODEL")!!
        content = intent.getStringExtra("message") ?: ""
        requestFrom = intent.getStringExtra("requestFrom") ?: ""
        val sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val r = RingtoneManager.getRingtone(applicationContext, sounduri)
        // Stored in the shared companion field rather than on the instance, so playRingTone and
        // stopRingTone can reach it statically.
        ringtone = r
        mHandler = Handler()
        mRunnable = Runnable { this.declineIncomingCall() }
        // Decline automatically if the call is not answered within a minute
        if (mRunnable != null && mHandler != null) mHandler!!.postDelayed(mRunnable!!, 60000L)
        val userData = SharedPreferenceManager.getUserInfo(this)
        userInfo.displayName = userData.name
        userInfo.email = userData.email
        if (!userData.profile_image.isNullOrEmpty()) userInfo.setAvatar(URL(userData.profile_image))
        // The text before the first "_8684_" marker becomes the call type; an empty message gives
        // an empty call type, which is then treated as voice.
        callType = content.split("_8684_")[0]
        // Takes the segment after the first "_5179_" marker, stopping at any later one; a message
        // without that marker throws IndexOutOfBoundsException here.
        meetingLink = content.split("_5179_")[1]
        loadCircularImage(
            consultationCall.imagePath,
            findViewById<ImageView?>(R.id.imageViewUser)
        )
        findViewById<TextView?>(R.id.textViewUserName)?.text =
            AppAndroidUtils.getDoctorNameWithDr(consultationCall.userName)
        findViewById<TextView?>(R.id.textViewCallType)?.text =
            getString(R.string.app_name) + " " + callType
        // Only the accept button that matches the call type is shown; both buttons run the same
        // acceptIncomingCall.
        if (callType.contains("video")) {
            findViewById<ImageView?>(R.id.imageViewVideoCallAccept)?.setVisibility(View.VISIBLE)
            findViewById<ImageView?>(R.id.imageViewVoiceCallAccept)?.setVisibility(View.GONE)
        } else {
            findViewById<ImageView?>(R.id.imageViewVideoCallAccept)?.setVisibility(View.GONE)
            findViewById<ImageView?>(R.id.imageViewVoiceCallAccept)?.setVisibility(View.VISIBLE)
        }
        setUpViewListener()
    }

    private fun setUpViewListener() {
        findViewById<ImageView?>(R.id.imageViewCallDecline)?.setOnClickListener(View.OnClickListener { v: View? ->
            declineIncomingCall()
        })
        findViewById<ImageView?>(R.id.imageViewVideoCallAccept)?.setOnClickListener(View.OnClickListener { v: View? ->
            acceptIncomingCall()
        })
        findViewById<ImageView?>(R.id.imageViewVoiceCallAccept)?.setOnClickListener(View.OnClickListener { v: View? ->
            acceptIncomingCall()
        })
    }

    private fun acceptIncomingCall() {
        App.toneGenerator.stopTone()
        // The alert goes back through the chat service only when the request did not come from
        // "web".
        if (requestFrom.isEmpty() || requestFrom != "web") {
            val messageModel =
                MessageCreator.Builder(consultationCall, MessageType.SENT_CALL_ALERT)
                    .text(callType + "_8684_unique_key_2134_initiate_consultation_call_answer_5179_" + meetingLink)
                    .buildCallAlert()
            ServiceHelper.startNetworkRequest(
                this,
                messageModel.messageId,
                messageModel.chatId,
            )
        }
        // Cancels the pending auto-decline, so the timer cannot send a decline and finish the
        // screen after the call was answered.
        removeHandler()
        stopRingTone()
        CallHelper.removeNotification()
        if (callType.contains("video")) {
            // The boolean flag is false for call types containing "video" and true for every other
            // type.
            CallHelper.startConsultationCall(this, false, meetingLink, userInfo)
        } else {
            CallHelper.startConsultationCall(this, true, meetingLink, userInfo)
        }
    }

    fun removeHandler() {
        if (mRunnable != null && mHandler != null) mHandler!!.removeCallbacks(mRunnable!!)
    }

    private fun declineIncomingCall() {
        App.toneGenerator.stopTone()
        if (requestFrom.isEmpty() || requestFrom != "web") {
            val messageModel =
                MessageCreator.Builder(consultationCall, MessageType.SENT_CALL_ALERT)
                    .text(callType + "_8684_unique_key_2134_initiate_consultation_call_decline_5179_" + meetingLink)
                    .buildCallAlert()
            ServiceHelper.startNetworkRequest(
                this,
                messageModel.messageId,
                messageModel.chatId,
            )
        }
        removeHandler()
        CallHelper.removeNotification()
        stopRingTone()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ringing continues after the screen comes back to the
        // foreground; playRingTone skips the call if the tone is already playing.
        playRingTone()
    }

    override fun onDestroy() {
        removeHandler()
        // A newer incoming-call screen may have replaced the shared reference, so only the
        // instance that is still registered stops the shared ringtone and clears the reference.
        if (callerIncomingActivity === this) {
            stopRingTone()
            callerIncomingActivity = null
        }
        super.onDestroy()
    }

    companion object {
        var callerIncomingActivity: CallerIncomingActivity? = null
            private set
        var ringtone: Ringtone? = null

        fun playRingTone() {
            // Comparing with false also covers a null ringtone: null?.isPlaying is null, so
            // nothing is played.
            if (ringtone?.isPlaying == false) ringtone?.play()
        }

        fun stopRingTone() {
            ringtone?.stop()
        }
    }
}
