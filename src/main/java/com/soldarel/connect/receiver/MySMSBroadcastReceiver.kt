package com.soldarel.connect.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the OTP SMS through the SMS Retriever API (the SMS ends with the app's hash, see
 * AppSignatureHelper) and hands its 4-digit code to the listener set with initOTPListener.
 */
class MySMSBroadcastReceiver : BroadcastReceiver() {

    interface OTPReceiveListener {
        fun onOTPReceived(otp: String)
    }

    private var otpListener: OTPReceiveListener? = null

    fun initOTPListener(listener: OTPReceiveListener) {
        otpListener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION != intent.action) return
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        val otp = OTP_PATTERN.find(message)?.value ?: return
        otpListener?.onOTPReceived(otp)
    }

    companion object {
        /** The first stand-alone group of exactly 4 digits. */
        private val OTP_PATTERN = Regex("(?<!\\d)\\d{4}(?!\\d)")
    }
}
