/*
 * Screen for moving to a new mobile number: the OTP section starts hidden, and the two buttons
 * check the entered number and OTP by length alone before showing a toast that names the step.
 */
package com.soldarel.connect.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity

class PortMobileNumberActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_port_mobile_number)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        findViewById<RelativeLayout>(R.id.layoutShowOTP).visibility = View.GONE
    }

    fun onCancelButtonClick(view: View) {
        onBackPressed()
    }

    fun onRequestOtpButtonClick(view: View) {
        val newMobileNumber = findViewById<EditText>(R.id.editTextNewMobileNo).text.toString()
        // Length is counted after trimming and over any characters, so exactly 10 passes; "12345 "
        // trims to 5 and is rejected.
        if (newMobileNumber.trim().length != 10) {
            showToast(getString(R.string.error_invaild_mobile_no))
            return
        }
        showToast("Request OTP")
    }

    fun onValidateOtpButtonClick(view: View) {
        val otp = findViewById<EditText>(R.id.editTextOtp).text.toString()
        // The same rule with 4 characters: "12 34" keeps its inner space, is 5 long and is
        // rejected.
        if (otp.trim().length != 4) {
            showToast(getString(R.string.error_invaild_otp))
            return
        }
        showToast("Validate OTP")
    }
}
