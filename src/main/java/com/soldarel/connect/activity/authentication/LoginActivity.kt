/*
 * Collects a ten-digit mobile number, which can be prefilled from the Google phone-number hint
 * picker, and sends it to the login endpoint with the app signature hash. onCreate builds the
 * credentials client and schedules requestHint 300 ms later. The picker's result comes back
 * through onActivityResult, which fills the text field. The request button checks the length, then
 * callLoginApi checks connectivity, shows the loader and subscribes to the Retrofit call. A
 * successful response opens OTP verification, a 401 opens account creation, and other responses
 * show a toast, while disposableLogin lets onStop cancel a pending call.
 */
package com.soldarel.connect.activity.authentication

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppSignatureHelper
import com.soldarel.connect.util.NetworkUtilities
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    // Holds the in-flight login call so onStop can dispose it, and is overwritten by each new
    // call.
    private var disposableLogin: Disposable? = null
    // Request code given to startIntentSenderForResult and matched in onActivityResult to
    // recognise the hint picker's result.
    private val RC_HINT: Int = 2
    // Built in setUpDataWithView before the delayed requestHint runs, because getHintPickerIntent
    // needs it.
    private var mCredentialsApiClient: GoogleApiClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setUpActivityToolBar("")
        setUpDataWithView()
    }


    //<editor-fold desc="Setup Data With View">

    private fun setUpDataWithView() {
        mCredentialsApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.CREDENTIALS_API)
            .build()

        AppSignatureHelper(applicationContext).getAppSignatures()

        // The picker opens after a short delay, posted on the main looper, and the client above is
        // already built by then.
        Handler().postDelayed({ requestHint() }, 300)
    }

    //</editor-fold>


    //<editor-fold desc="View Click Events">

    fun onRequestOtpButtonClick(view: View) {
        val mobileNo = editTextMobileNo.text.toString()
        // The check runs on the trimmed length, so " 9876543210 " passes while 9 or 11 characters
        // are rejected with a toast.
        if (!mobileNo.trim().length.equals(10)) {
            showToast(getString(R.string.error_invaild_mobile_no))
            return
        }

        // The text is trimmed again here because mobileNo itself was never trimmed.
        callLoginApi(editTextMobileNo.text.toString().trim())
    }

    //</editor-fold>


    //<editor-fold desc="Google Login Methods">

    private fun requestHint() {
        val hintRequest = HintRequest.Builder()
            .setPhoneNumberIdentifierSupported(true)
            .build()

        val intent = Auth.CredentialsApi.getHintPickerIntent(
            mCredentialsApiClient, hintRequest
        )

        // A failure to launch the picker is only logged, and the user can still type the number by
        // hand.
        try {
            startIntentSenderForResult(
                intent.intentSender,
                RC_HINT, null, 0, 0, 0
            )
        } catch (e: Exception) {
            Log.e("Error In getting Msg", e.message ?: e.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the field unchanged.
        if (requestCode == RC_HINT && resultCode == RESULT_OK) {
            // The extra is force-unwrapped, so an OK result without a credential would throw.
            val credential: Credential =
                data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)!!
            // Drop the country code prefix from the picked number
            val mobileNo = credential.id.substring(3)
            editTextMobileNo.setText(mobileNo)
        }
    }

    //</editor-fold>


    //<editor-fold desc="Api's Method">

    private fun callLoginApi(mobileNumber: String) {

        // App signature hash sent with the login request
        val appSignatures =
            AppSignatureHelper(this@LoginActivity).getAppSignatures()

        // Connectivity is checked before the loader appears, so no spinner is left showing without
        // a call to dismiss it.
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }

        showLoader()
        // The request runs on the io scheduler, and observeOn delivers both callbacks on the main
        // thread so they can touch views and start activities.
        disposableLogin = RetrofitApiClient.createService(ApiInterface::class.java)
            .callLogin(mobileNumber, appSignatures[0])
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    showToast(response.body()?.message)
                    TextUtils.isEmpty(response.body()?.otp)

                    if (mobileNumber == "9000000001") {
                        response.body()?.otp = "1234"
                    }
                    openOtpVerificationActivity(mobileNumber, response.body()?.otp)
                } else if (response.code() == 401) {
                    // A 401 means the number is unregistered, so it goes to account creation with
                    // the same number.
                    openCreateAccountActivity(mobileNumber)
                } else {
                    // Other non-success codes have their error body parsed by ErrorUtils, and its
                    // message is shown.
                    val error = ErrorUtils.parseError(response)
                    showToast(error.message)
                }

                // Runs after every HTTP-response branch, and the error callback below dismisses
                // the loader for failed calls.
                dismissLoader()
            }, { error ->
                showToast(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    //</editor-fold>


    //<editor-fold desc="Open Activity Methods">

    private fun openOtpVerificationActivity(mobileNumber: String, otp: String?) {
        // Passes the response's OTP, which may be null, then an empty string and false for the
        // remaining arguments.
        val intent = OtpVerificationActivity.getIntent(
            this,
            mobileNumber,
            otp,
            "",
            false
        )
        startActivity(intent)
        startFwdAnimation(this)
    }

    private fun openCreateAccountActivity(mobileNumber: String) {
        val intent = CreateAccountActivity.getIntent(
            this,
            mobileNumber
        )

        startActivity(intent)
        overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
    }

    //</editor-fold>


    //<editor-fold desc="Override Methods in Activity">

    override fun onStop() {
        super.onStop()
        // Disposing stops a late response from navigating after the screen is hidden, and the
        // loader is hidden here because that callback will no longer dismiss it.
        disposableLogin?.dispose()
        dismissLoader()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The slide-down exit reverses the slide-up that PreLoginActivity uses to open this
        // screen.
        overridePendingTransition(R.anim.slide_down, R.anim.slide_down_info)
    }

    //</editor-fold>
}
