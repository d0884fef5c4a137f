// Stand-in for Razorpay checkout's com.razorpay.PaymentResultWithDataListener (billing; replaced by
// a plain stand-in): how Checkout reports the outcome to the activity that opened it.
package com.razorpay

interface PaymentResultWithDataListener {

    fun onPaymentSuccess(paymentId: String?, paymentData: PaymentData?)

    fun onPaymentError(code: Int, response: String?, paymentData: PaymentData?)
}
