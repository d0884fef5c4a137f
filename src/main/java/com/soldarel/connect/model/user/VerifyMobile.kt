/*
 * Carries a new mobile number with its otp; both stay null until set.
 */
package com.soldarel.connect.model.user

data class VerifyMobile(

    var new_mobile_no : Long? = null,
    var otp : Int? = null
)
