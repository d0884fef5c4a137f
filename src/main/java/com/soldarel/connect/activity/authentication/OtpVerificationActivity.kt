/*
 * Runs the OTP step of sign-in. It reads a mobile number, an optional prefilled code, a date of
 * birth and a flag from the intent built by getIntent, then collects a code across four boxes. It
 * posts that code with the device's ANDROID_ID and a Firebase notification token to the verify
 * endpoint. A successful verify stores the user data and keys, and when the flag is set it also
 * adds the user as a "Self" patient before opening MainActivity in a cleared task. The SMS
 * Retriever and MySMSBroadcastReceiver can fill the boxes without typing, and the three
 * disposables are all disposed in onStop.
 */
package com.soldarel.connect.activity.authentication

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.soldarel.connect.R
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.base.App
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.dashboard.AddPatientRequest
import com.soldarel.connect.model.dashboard.Child
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.model.user.Session
import com.soldarel.connect.model.user.SignInOtpRequest
import com.soldarel.connect.model.user.SignInOtpResponse
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.receiver.MySMSBroadcastReceiver
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppSignatureHelper
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_otp_verification.*

class OtpVerificationActivity : BaseActivity(), MySMSBroadcastReceiver.OTPReceiveListener {

    // Extra keys shared by getIntent, which writes them, and setUpDataWithView, which reads them
    // back, so both sides must use the same constants.
    companion object {
        private const val ARG_MOBILE_NO = "ARG_MOBILE_NO"
        private const val ARG_OTP = "ARG_OTP"
        private const val ARG_IS_FROM = "ARG_IS_FROM"
        private const val ARG_DOB = "ARG_DOB"


        /**
         * A null otp is stored as an empty string, which fails the four-character check in
         * setUpDataWithView, so nothing is prefilled. isFrom later decides whether
         * addAdminAsPatient calls the add-patient API.
         */
        fun getIntent(
                activity: Activity,
                mobileNumber: String,
                otp: String?,
                dateOfBirth: String,
                isFrom: Boolean
        ): Intent {
            val intent = Intent(activity, OtpVerificationActivity::class.java)
            intent.putExtra(ARG_MOBILE_NO, mobileNumber)
            intent.putExtra(ARG_OTP, otp ?: "")
            intent.putExtra(ARG_IS_FROM, isFrom)
            intent.putExtra(ARG_DOB, dateOfBirth)
            return intent
        }
    }

    // One receiver instance is reused for every register and unregister call. Unregistering it
    // while it is not registered throws, and unregisterBroadcastReceiver catches that.
    private val smsBroadcast = MySMSBroadcastReceiver()

    // Filled from the intent in setUpDataWithView. mobileNumber is forced non-null with !! when
    // verify and resend run, so callers must always pass a number.
    private var mobileNumber: String? = ""
    private var otp: String? = ""
    private var dateOfBirth: String? = ""
    private var isFrom: Boolean = false

    // Disposables
    private var disposableVerifyOtp: Disposable? = null
    private var disposableResendOtp: Disposable? = null
    private var disposableAddChild: Disposable? = null
    private var loginAuth: FirebaseAuth? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setUpDataWithView runs after setContentView because it reads the synthetic view
        // references from this layout.
        setContentView(R.layout.activity_otp_verification)
        val title: String = getString(R.string.verify_otp)
        setUpActivityToolBar(title)
        setUpDataWithView()
    }

    //region ==================  SETUP DATA ===================

    private fun setUpDataWithView() {


        loginAuth = FirebaseAuth.getInstance()

        val appSignatureHelper = AppSignatureHelper(applicationContext)
        appSignatureHelper.getAppSignatures()

        // The retriever is started before the receiver is registered, and it listens only for a
        // limited window. onRestart and a successful resend start it again.
        startSMSListener()

        // The listener is attached before registerReceiver, so a broadcast delivered right after
        // registration already has onOTPReceived to call.
        smsBroadcast.initOTPListener(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcast, intentFilter)


        mobileNumber = intent.getStringExtra(ARG_MOBILE_NO)
        otp = intent.getStringExtra(ARG_OTP)
        isFrom = intent.getBooleanExtra(ARG_IS_FROM, false)
        dateOfBirth = intent.getStringExtra(ARG_DOB)

        // Prefill happens only for a code of exactly four characters. The watchers are attached
        // further down, so these setText calls move no focus and submit nothing.
        // validatedEnterData is therefore called explicitly here.
        if (!otp.isNullOrEmpty() && otp?.length == 4) {
            editTextOne?.setText(otp?.substring(0))
            editTextTwo?.setText(otp?.substring(1))
            editTextThree?.setText(otp?.substring(2))
            editTextFour?.setText(otp?.substring(3))
            validatedEnterData()
        }

        textViewChangeNumber?.setOnClickListener { onBackPressed() }

        // If the extra is missing, the template prints the text "null" in place of the number.
        textViewDesc.text = "We have sent you an SMS on $mobileNumber with verification code."

        // The watchers chain focus: a box that becomes non-empty moves focus forward, and a box
        // that is emptied moves focus back. Box one has no backward step. Box four hides the
        // keyboard and validates instead, so filling the last box submits without pressing verify.
        editTextOne?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(arg0: Editable) {
                if (arg0.isNotEmpty()) {
                    editTextTwo?.requestFocus()
                }
            }
        })

        editTextTwo?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(arg0: Editable) {
                if (arg0.isNotEmpty()) {
                    editTextThree?.requestFocus()
                } else {
                    editTextOne?.requestFocus()
                }
            }
        })

        editTextThree?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(arg0: Editable) {
                if (arg0.isNotEmpty()) {
                    editTextFour?.requestFocus()
                } else {
                    editTextTwo?.requestFocus()
                }
            }
        })

        editTextFour?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun afterTextChanged(arg0: Editable) {
                // This fires on every non-empty change to box four, including setText from a
                // resend or an SMS. Each such change starts a full validation and verify request.
                if (arg0.isNotEmpty()) {
                    AppAndroidUtils.hideKeyboard(this@OtpVerificationActivity)
                    validatedEnterData()
                } else {
                    editTextThree?.requestFocus()
                }
            }
        })

        // Resend calls the same login endpoint again with the current number and shows the loader
        // while it waits.
        buttonResendOtp?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            callLoginApi(mobileNumber)
        }

        buttonVerifyOtp?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedEnterData()
        }
    }

    //endregion
    // region ==============  VALIDATION  =========================

    private fun validatedEnterData() {

        val oneOTP: String = editTextOne?.text.toString()
        val twoOTP: String = editTextTwo?.text.toString()
        val threeOTP: String = editTextThree?.text.toString()
        val fourOTP: String = editTextFour?.text.toString()

        // When all four boxes are empty a distinct message is shown. Otherwise the first empty
        // box, checked in order from one to four, gets focus and the generic invalid-code message.
        if (oneOTP.isEmpty() && twoOTP.isEmpty() && threeOTP.isEmpty() && fourOTP.isEmpty()) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_otp_number))
            return
        }

        if (oneOTP.isEmpty()) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_valid_otp_number))
            editTextOne?.requestFocus()
           return
        }

        if (twoOTP.isEmpty()) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_valid_otp_number))
            editTextTwo?.requestFocus()
            return
        }

        if (threeOTP.isEmpty()) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_valid_otp_number))
            editTextThree?.requestFocus()
            return
        }

        if (fourOTP.isEmpty()) {
            AppAndroidUtils.showLongToastMessage(getString(R.string.error_valid_otp_number))
            editTextFour?.requestFocus()
            return
        }

        // Boxes holding "1", "2", "3" and "4" give "1234". Only emptiness is checked, not digits
        // or the length of each box.
        val enteredOtp = oneOTP + twoOTP + threeOTP + fourOTP

        // The token arrives asynchronously, and verify is called only in the completion callback,
        // so this method returns before any request starts. A failed task sends a fixed
        // placeholder string as the token, and a successful task with no result sends "".
        val firebaseInstanceId = FirebaseInstanceId.getInstance()
        firebaseInstanceId.instanceId
                .addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                    val notificationToken: String
                    if (!task.isSuccessful) {
                        notificationToken = "Token is not received"
                    } else {
                        notificationToken = task.result?.token ?: ""
                    }
                    // ANDROID_ID serves as the device id in the session payload.
                    val deviceId = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                    callVerifyOtpApi(mobileNumber!!, enteredOtp, deviceId, notificationToken)
                })


    }

    //endregion
    // region ================= call verify api ========================

    private fun callVerifyOtpApi(
            mobileNumber: String,
            otp: String,
            deviceId: String,
            notificationToken: String
    ) {
        // The receiver is unregistered before the request, so an SMS that arrives during the call
        // no longer reaches onOTPReceived.
        unregisterBroadcastReceiver()

        // This returns before showLoader, so no loader is left on screen when there is no
        // connection.
        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
            return
        }

        val session = Session(
                login = mobileNumber,
                otp = otp,
                device_id = deviceId,
                notification_token = notificationToken)

        val mobileVerifyRequest = SignInOtpRequest(session = session)

        // On success the loader stays up through openHomeScreenActivity and addAdminAsPatient
        // until one of them dismisses it. Every error branch below dismisses it immediately.
        showLoader()

        // subscribeOn applies to the source wherever it appears in the chain, so the request runs
        // on the io scheduler and results are delivered on the main thread.
        disposableVerifyOtp = RetrofitApiClient.createService(ApiInterface::class.java)
                .callVerifyOtp(mobileVerifyRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            if (response.isSuccessful) {
                                openHomeScreenActivity(response.body())
                            } else {
                                // A 401 here means the code was rejected, so a fixed invalid-OTP
                                // message is shown instead of the parsed error body.
                                if (response.code() == 401) {
                                    dismissLoader()
                                    showAPIErrorDialog(getString(R.string.hint_invaild_otp))
                                } else {
                                    dismissLoader()
                                    val error = ErrorUtils.parseError(response)
                                    showAPIErrorDialog(error.message)
                                }
                            }
                        },
                        { _ ->
                            dismissLoader()
                            // The throwable path covers transport or parsing failures and shows
                            // the base class's generic error dialog.
                            showErrorDialog()
                        }
                )
    }

    // Unregistering first ensures that repeated calls never leave the same receiver registered
    // twice.
    private fun registerBroadcastReceiver() {
        unregisterBroadcastReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION)
        registerReceiver(smsBroadcast, intentFilter)
    }

    // unregisterReceiver throws IllegalArgumentException, a RuntimeException, when the receiver is
    // not registered. Catching it lets the several call sites unregister without tracking state.
    private fun unregisterBroadcastReceiver() {
        try {
            unregisterReceiver(smsBroadcast)
        } catch (exception: RuntimeException) {
            exception.printStackTrace()
        }
    }

    //endregion
    // region ================= Open Home Screen Activity ========================

    private fun openHomeScreenActivity(body: SignInOtpResponse?) {
        val data = body?.data!!
        // The user info is stored before the key check, and addAdminAsPatient then reads the user
        // id through SharedPreferenceManager.getUserId.
        SharedPreferenceManager.setUserInfo(this, data)

        // The keys are held in App for later requests. The !! operators throw when a key is
        // absent, so the isEmpty check below only catches empty strings.
        App.apiKey = body.data?.api_key!!
        App.authToken = body.data?.auth_token!!

        if (!TextUtils.isEmpty(App.apiKey) && !TextUtils.isEmpty(App.authToken)) {
            // The login flag is set only when both the api key and the auth token are non-empty.
            SharedPreferenceManager.setUserLoginFlag(this, true)
            addAdminAsPatient(data)
        } else {
            dismissLoader()
            showToast("Login failed")
        }
    }

    //endregion
    // region ================= ADD ADMIN as USER  ========================

    private fun addAdminAsPatient(data: Data) {

        // The user id is passed to callAddPatient together with the request body.
        val userId = SharedPreferenceManager.getUserId(this)

        // Only screens that set isFrom create the patient record. Otherwise the loader is
        // dismissed and the dashboard opens directly.
        if (isFrom) {
            // The intent's date goes through getUTCDateFromyyyyMMdd, and a missing date is passed
            // as "". Name, gender, image and mobile come from the verify response, and the
            // relation is always "Self".
            val child = Child(
                dob = AppAndroidUtils.getUTCDateFromyyyyMMdd(dateOfBirth ?: ""),
                gender = data.gender,
                name = data.name,
                profile_image = data.profile_image,
                relation = "Self",
                mobile = data.mobile
            )

            val mobileVerifyRequest = AddPatientRequest(
                    child = child
            )

            disposableAddChild = RetrofitApiClient.createService(ApiInterface::class.java)
                    .callAddPatient(userId, mobileVerifyRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { response ->
                                dismissLoader()
                                // The loader is dismissed before branching, and
                                // openDashboardActivity dismisses it again on success.
                                if (response.isSuccessful) {
                                    openDashboardActivity()
                                } else {
                                    if (response.code() == 401) {
                                        // A 401 at this point means the newly issued keys were
                                        // rejected, and the base class's handleAuthorizationFailed
                                        // takes over.
                                        handleAuthorizationFailed()
                                    } else {
                                        val error = ErrorUtils.parseError(response)
                                        showAPIErrorDialog(error.message)
                                    }
                                }
                            },
                            { _ ->
                                dismissLoader()
                                // Login has already succeeded and the login flag is set when this
                                // toast appears, and the user stays on this screen.
                                showToast("Unable to create account")
                            }
                    )
        } else {
            dismissLoader()
            openDashboardActivity()
        }
    }

    //endregion
    // region ================= call Resend api ========================

    private fun callLoginApi(mobileNumber: String?) {
        // The first app signature is sent with the login request, so appSignatures[0] throws if
        // the helper returns an empty list. The SMS Retriever only delivers messages that carry
        // the app's hash.
        val appSignatureHelper = AppSignatureHelper(this)
        val appSignatures = appSignatureHelper.getAppSignatures()

        if (!NetworkUtilities.isInternet(this)) {
            showNoInternetDialog()
            return
        }

        showLoader()

        disposableResendOtp =
                RetrofitApiClient.createService(ApiInterface::class.java).callLogin(mobileNumber!!, appSignatures[0])
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                { response ->
                                    dismissLoader()
                                    if (response.isSuccessful) {
                                        showToast(response.body()?.message)
                                        // After a successful resend, the retriever is started
                                        // again and the receiver re-registered, since an earlier
                                        // verify or a received SMS unregistered it.
                                        startSMSListener()
                                        registerBroadcastReceiver()
                                        // When the server returns the code in the body, it is
                                        // written into the boxes. The setText on box four fires
                                        // that box's watcher, which validates and submits
                                        // automatically.
                                        if (!TextUtils.isEmpty(response.body()?.otp)) {
                                            editTextOne?.setText(response.body()?.otp?.substring(0))
                                            editTextTwo?.setText(response.body()?.otp?.substring(1))
                                            editTextThree?.setText(response.body()?.otp?.substring(2))
                                            editTextFour?.setText(response.body()?.otp?.substring(3))
                                        }
                                    } else {
                                        if (response.code() == 401) {
                                            showAPIErrorDialog(ErrorUtils.parseError(response).message)
                                        } else {
                                            val error = ErrorUtils.parseError(response)
                                            showAPIErrorDialog(error.message)
                                        }
                                    }
                                },
                                { _ ->
                                    dismissLoader()
                                    showErrorDialog()
                                }
                        )

    }

    //endregion
    // region ================= OPEN HOME ACTIVITY ================

    private fun openDashboardActivity() {
        dismissLoader()
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this activity and everything beneath it, so
        // pressing back in MainActivity cannot return to the OTP or sign-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        startFwdAnimation(this)
    }

    //endregion
    // region ==================  Dispose ===================
    override fun onRestart() {
        // onStop unregistered the receiver, so returning from the background re-arms both the
        // retriever and the receiver.
        super.onRestart()
        startSMSListener()
        registerBroadcastReceiver()
    }

    // Disposing drops any pending result, so no callback touches views or navigates after the
    // screen stops. A verify still in flight when the app is backgrounded is lost.
    override fun onStop() {
        unregisterBroadcastReceiver()
        disposableVerifyOtp?.dispose()
        disposableResendOtp?.dispose()
        disposableAddChild?.dispose()
        dismissLoader()
        super.onStop()
    }

    //endregion
    // region ================ OTP LISTENER =====================
    override fun onOTPReceived(otp: String) {
        // The receiver is unregistered first, so one SMS fills the boxes only once, and each
        // setText drives the watchers. A code shorter than four characters makes substring throw
        // part-way, and the catch absorbs that after some boxes are already filled.
        try {
            unregisterBroadcastReceiver()
            editTextOne?.setText(otp.substring(0))
            editTextTwo?.setText(otp.substring(1))
            editTextThree?.setText(otp.substring(2))
            editTextFour?.setText(otp.substring(3))
            if (editTextFour?.text.isNullOrEmpty() && AppAndroidUtils.isNetWorkAvailable()) {
                validatedEnterData()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    // Both listeners are empty, so a failure to start the retriever only disables auto-fill, and
    // the code can still be typed.
    private fun startSMSListener() {
        val client = SmsRetriever.getClient(this)
        client
                .startSmsRetriever()
                .addOnSuccessListener { }
                .addOnFailureListener { }
    }

    //endregion
    // region ==================  BACK BUTTON ===================

    override fun onBackPressed() {
        // The change-number link reuses this, returning to the previous screen with the back
        // animation.
        super.onBackPressed()
        startBackAnimation(this)
    }

    //endregion
}
