// Stand-in for Razorpay checkout's com.razorpay.Checkout (billing; replaced by a plain stand-in).
// Nothing is charged and no payment service is contacted: open() always answers unpaid, calling the
// opening activity's onPaymentError. Only tests may switch it to answer paid (answersPaidForTests).
package com.razorpay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.security.SecureRandom

class Checkout {

    /**
     * Reports the outcome to [activity], which must be the PaymentResultWithDataListener, on the
     * main thread after open() has returned. [options] supplies the order id ("order_id").
     */
    fun open(activity: Activity, options: JSONObject) {
        val listener = activity as? PaymentResultWithDataListener
            ?: throw IllegalArgumentException("The activity must implement PaymentResultWithDataListener")
        val orderId = if (options.has("order_id")) options.getString("order_id") else null
        val paid = answersPaidForTests
        Handler(Looper.getMainLooper()).post {
            if (paid) {
                val paymentId = newPaymentId()
                listener.onPaymentSuccess(paymentId, PaymentData(paymentId, orderId))
            } else {
                listener.onPaymentError(PAYMENT_UNAVAILABLE, PAYMENT_UNAVAILABLE_MESSAGE, PaymentData(null, orderId))
            }
        }
    }

    companion object {
        /** Error code of the unpaid answer. */
        const val PAYMENT_UNAVAILABLE = 1
        const val PAYMENT_UNAVAILABLE_MESSAGE = "Payment is not available"

        /**
         * Only tests set this. When true, open() answers onPaymentSuccess with a newly generated
         * payment id instead of the unpaid error. The app itself never sets it.
         */
        @JvmStatic
        var answersPaidForTests = false

        private const val ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private val random = SecureRandom()

        private fun newPaymentId(): String {
            val id = StringBuilder("pay_")
            repeat(14) { id.append(ID_CHARACTERS[random.nextInt(ID_CHARACTERS.length)]) }
            return id.toString()
        }
    }
}
