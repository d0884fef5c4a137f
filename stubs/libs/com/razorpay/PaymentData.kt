// Stand-in for Razorpay checkout's com.razorpay.PaymentData (billing; replaced by a plain
// stand-in): the payment and order ids of a checkout outcome.
package com.razorpay

class PaymentData(val paymentId: String?, val orderId: String?)
