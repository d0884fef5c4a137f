package com.soldarel.connect.model

/**
 * The server's plain answer: a message, the OTP it sent (send_otp and the like) and an optional payload.
 */
data class CommonResponse<T>(
    val message: String? = "",
    var otp: String? = "",
    val data: T? = null
)
