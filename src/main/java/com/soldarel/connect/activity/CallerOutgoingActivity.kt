/*
 * Shows the caller's outgoing-call screen over the lock screen while waiting for the other side to
 * answer. onCreate reads the callee User, meeting link and call type from the launching intent,
 * fills the views and posts an ongoing notification with a hang-up action. It also schedules one
 * tone after 4 seconds and a give-up after 60 seconds, each on its own handler. Hanging up or the
 * timeout leads to outGoingCallNotAnswered, which stops the tone and, 1.5 seconds later, cancels
 * both handlers, removes the notification and finishes this screen and any incoming-call screen.
 * The companion's static reference lets other classes reach the live instance.
 */
package com.soldarel.connect.activity

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.soldarel.connect.R
import com.soldarel.connect.base.App
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.chat.utils.MessageCreator
import com.soldarel.connect.chat.utils.ServiceHelper
import com.soldarel.connect.notification.CallHelper
import com.soldarel.connect.receiver.EndOutgoingCallReceiver
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

import java.net.URL

import org.jitsi.meet.sdk.JitsiMeetUserInfo

class CallerOutgoingActivity : BaseActivity() {

    /**
     * mHandler and mRunnable hold the 60-second give-up, mHandlerTone and mRunnableTone the
     * delayed tone; removeHandler cancels by these references, so they must stay the exact
     * instances that were posted.
     */
    private var mHandler: Handler? = null
    private var mHandlerTone: Handler? = null
    private var mRunnable: Runnable? = null
    private var mRunnableTone: Runnable? = null


    private var consultationCall: User = User()
    /**
     * Built in setUpDataWithView from SharedPreferenceManager.getUserInfo: name, email and, only
     * when profile_image is non-empty, the avatar URL.
     */
    private var userInfo: JitsiMeetUserInfo = JitsiMeetUserInfo()
    private var meetingLink: String = ""
    private var callType: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // From API 27 the activity's own methods show it over the lock screen and wake the
        // display; older versions get the same effect through window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            this.setShowWhenLocked(true)
            this.setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }

        // setUpDataWithView must run before playBackRingtone because it creates mHandlerTone; the
        // reverse order would leave the tone unscheduled.
        setContentView(R.layout.layout_outgoing_call)
        setUpDataWithView()
        playBackRingtone()
    }

    private fun playBackRingtone() {
        mRunnableTone = Runnable {
            App.toneGenerator.startTone(35)
        }
        // The null checks pass only because setUpDataWithView already set mHandlerTone; the tone
        // starts once, 4000 ms after onCreate, unless removeHandler cancels it first.
        if (mRunnableTone != null && mHandlerTone != null)
            mHandlerTone?.postDelayed(mRunnableTone!!, 4000)
    }


    private fun setUpDataWithView() {
        callerOutgoingActivity = this
        // Precondition: the launching intent must carry a User under "MODEL"; if it is missing,
        // the cast of null to User throws during onCreate.
        consultationCall = intent.extras?.getParcelable<User>("MODEL") as User
        meetingLink = intent?.extras?.getString("meeting_link") ?: ""
        callType = intent?.extras?.getString("call_type") ?: ""
        mHandler = Handler()
        mHandlerTone = Handler()
        // Gives up on the call if it is not picked up within a minute
        mRunnable = Runnable {
            // The view is looked up again when the runnable fires, 60000 ms after it is posted,
            // rather than kept from setup.
            val textViewCallType: TextView? = findViewById(R.id.textViewCallType)
            textViewCallType?.setText("Doctor is busy. Will call you as soon as free")
            outGoingCallNotAnswered()
        }
        if (mRunnable != null && mHandler != null)
            mHandler?.postDelayed(mRunnable!!, 60000)

        val userInfoFromPref = SharedPreferenceManager.getUserInfo(this)
        this.userInfo.displayName = userInfoFromPref.name
        this.userInfo.email = userInfoFromPref.email
        if (!userInfoFromPref.profile_image.isNullOrEmpty()) {
            // URL throws MalformedURLException for a string that is not a valid URL, which would
            // surface from onCreate.
            this.userInfo.avatar = URL(userInfoFromPref.profile_image)
        }

        loadCircularImage(consultationCall.imagePath, findViewById(R.id.imageViewUser))
        val textViewUserName: TextView? = findViewById(R.id.textViewUserName)
        textViewUserName?.setText(AppAndroidUtils.getDoctorNameWithDr(consultationCall.userName))
        val textViewCallType: TextView? = findViewById(R.id.textViewCallType)
        textViewCallType?.setText("Connecting $callType...")
        showOutgoingCallNotification()
        setUpViewListener()
    }

    private fun showOutgoingCallNotification() {
        val intent = Intent(applicationContext, EndOutgoingCallReceiver::class.java)
        intent.putExtra("call end", "call end")
        intent.putExtra("meeting_link", meetingLink)
        intent.putExtra("call_type", callType)
        intent.putExtra("MODEL", consultationCall)
        intent.action = "call end"
        // The hang-up action broadcasts to EndOutgoingCallReceiver with the same meeting link,
        // call type and User; FLAG_UPDATE_CURRENT replaces the extras of an existing pending
        // intent with request code 1200 and this action.
        val broadcastIntentDeclinePendingIntent = PendingIntent.getBroadcast(applicationContext, 1200, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)


        // Tapping the notification relaunches this activity with its original intent;
        // FLAG_ONE_SHOT lets that pending intent fire only once.
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 0, this.intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)


        val channelId = getString(R.string.default_notification_channel_id)
        val notificationBuilder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(AppAndroidUtils.getDoctorNameWithDr(consultationCall.userName))
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText("Outgoing $callType")
                )
                .setContentText("Outgoing $callType")
                .setAutoCancel(false)
                .setOngoing(true)
                .addAction(
                    0,
                    HtmlCompat.fromHtml(
                        "<font color=\"" + ContextCompat.getColor(
                            applicationContext,
                            R.color.blue_header_color
                        ) + "\">" + getString(
                            R.string.hint_hang_up
                        ) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY
                    ), broadcastIntentDeclinePendingIntent
                )
                .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels are required from API 26; creating one with an existing id again does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        // A fixed id, so showing the notification again replaces it instead of adding another.
        notificationManager.notify(2099, notificationBuilder.build())
    }

    private fun setUpViewListener() {
        val imageViewCallEnd: ImageView? = findViewById(R.id.imageViewCallEnd)
        // Stops the tone at once, then sends a SENT_CALL_ALERT whose text joins callType, a fixed
        // marker and meetingLink, then runs the same delayed teardown as the timeout.
        imageViewCallEnd?.setOnClickListener {
            App.toneGenerator.stopTone()
            // Call alert telling the other side that the call was ended
            val message = MessageCreator.Builder(
                consultationCall, MessageType.SENT_CALL_ALERT
            ).text(callType + "_8684_unique_key_2134_initiate_consultation_call_end_5179_" + meetingLink).buildCallAlert()

            ServiceHelper.startNetworkRequest(
                this@CallerOutgoingActivity,
                message.messageId,
                message.chatId
            )
            outGoingCallNotAnswered()
        }
    }

    /**
     * Set in setUpDataWithView and readable anywhere, but only this class can assign it.
     */
    companion object {
        var callerOutgoingActivity: CallerOutgoingActivity? = null
            private set
    }

    override fun onDestroy() {
        removeHandler()
        // Cleared only if it still points at this instance, so a newer outgoing screen is not
        // wiped by an older one's destruction.
        if (callerOutgoingActivity === this) {
            callerOutgoingActivity = null
        }
        super.onDestroy()
    }


    /**
     * Shows the same busy text as the timeout but, unlike it, does not tear the call down.
     */
    fun setCallStatusMessage() {
        val textViewCallType: TextView? = findViewById(R.id.textViewCallType)
        textViewCallType?.setText("Doctor is busy. Will call you as soon as free")
    }

    /**
     * Cancels only callbacks still pending; a tone already playing is stopped separately by
     * stopTone.
     */
    fun removeHandler() {
        if (mHandler != null && mRunnable != null) {
            mHandler?.removeCallbacks(mRunnable!!)
        }
        if (mHandlerTone != null && mRunnableTone != null) {
            mHandlerTone?.removeCallbacks(mRunnableTone!!)
        }
    }

    private fun outGoingCallNotAnswered() {
        App.toneGenerator.stopTone()
        // A fresh Handler is used, so removeHandler cannot cancel this teardown; if the activity
        // is destroyed within the 1500 ms, the static is null and finish is skipped.
        Handler().postDelayed({
            removeHandler()
            CallHelper.removeNotification()
            callerOutgoingActivity?.finish()
            CallerIncomingActivity.callerIncomingActivity?.finish()
        }, 1500)
    }
}
