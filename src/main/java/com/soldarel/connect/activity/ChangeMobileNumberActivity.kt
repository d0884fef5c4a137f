/*
 * Lets the signed-in user move their account to a new mobile number in two steps: first send an
 * OTP for the new number, then verify it and update. onCreate loads the stored user and the child
 * model passed in the intent, and setUpDataWithView wires one button to each step. A successful
 * send-OTP call saves its response in mChangeMobileResponse, locks the new-number field and
 * reveals llVerify. The verify step reads that saved response to show the patients on both
 * numbers, and only the dialog's OK button sends the update. Both requests keep their Disposable
 * so onStop can dispose of them.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.medicalHistory.GetChildInfoResponse
import com.soldarel.connect.model.user.ChangeMobile
import com.soldarel.connect.model.user.ChangeMobileResponse
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.model.user.VerifyMobile
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_change_mobile_number.*

class ChangeMobileNumberActivity : BaseActivity() {


    companion object {
        /**
         * The child model travels under the "MODEL" key, which onCreate reads back, so the two
         * keys must match.
         */
        fun getIntent(activity: Activity?, children: GetChildInfoResponse): Intent {
            val intent = Intent(activity, ChangeMobileNumberActivity::class.java)
            intent.putExtra("MODEL", children)
            return intent
        }
    }

    // Child passed in by the caller; its id becomes child_id in the send-OTP request.
    private var mChildren: GetChildInfoResponse = GetChildInfoResponse()
    // Stored user. Its id is sent with both requests, and its mobile fills the old-number field.
    private var userData: Data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_mobile_number)

        val title = getString(R.string.hint_change_mobile)
        setUpActivityToolBar(title)

        userData = SharedPreferenceManager.getUserInfo(this)

        // A missing extra falls back to an empty model, so mChildren itself is never null.
        mChildren = intent?.getParcelableExtra("MODEL")?: GetChildInfoResponse()


        setUpDataWithView()
    }


    private fun setUpDataWithView() {

        editTextOldMobileNo?.setText(userData.mobile)

        // Each button hides the keyboard and then runs its own checks; a failed check sets an
        // error on the field and stops there.
        buttonSendOTP?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedEnterData()
        }

        buttonValidateUpdate?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            validatedVerifyOTPData()
        }

    }

    private fun validatedVerifyOTPData() {

        // The checks run in order: empty first, then exact length. For example, "123" passes the
        // first check but fails the second with "Please enter valid OTP".
        if (editTextOTP.text.toString().isEmpty()) {
            editTextOTP.error = "OTP is required"
            editTextOTP.requestFocus()
            return
        }

        if (editTextOTP.text.toString().length != 4) {
            editTextOTP.error = "Please enter valid OTP"
            editTextOTP.requestFocus()
            return
        }

        // The dialog, and so the update, goes ahead only when isNetWorkAvailable() returns true.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            showOldAndNewChildDialog()
        }
    }


    // Shows the patients linked to the old and the new number before the update is confirmed
    private fun showOldAndNewChildDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_old_child_new_child, null)
        val builder = AlertDialog.Builder(this,R.style.AlertDialogTheme)
        builder.setView(view)
        // The dialog can't be cancelled, and the only button wired here is buttonOK, which always
        // goes on to the update call.
        builder.setCancelable(false)
        val alertDialog = builder.create()


        val textViewOldMobile: TextView = view.findViewById(R.id.textViewOldMobile)
        val textViewOldMobilePatient: TextView = view.findViewById(R.id.textViewOldMobilePatient)
        val textViewNewMobile: TextView = view.findViewById(R.id.textViewNewMobile)
        val textViewNewMobilePatient: TextView = view.findViewById(R.id.textViewNewMobilePatient)
        val buttonOK: Button = view.findViewById(R.id.buttonOK)

        textViewOldMobile.text = "Patients belonging to ${editTextOldMobileNo.text} (Old Number)"

        val sValueOld = StringBuilder()
        // The list comes from the saved send-OTP response. Each child becomes "name (gender)" plus
        // a break, so two children give two lines, and a null list leaves the text blank.
        for (items in mChangeMobileResponse.data?.old_user_children?: ArrayList()) {
            sValueOld.append(items.name).append(" (").append(items.gender).append(")")
                    .append("<br></br>")
        }
        // Html.fromHtml turns the break tags into line breaks.
        textViewOldMobilePatient.text = Html.fromHtml(sValueOld.toString())


        textViewNewMobile.text = "Patients belonging to ${editTextNewMobileNo.text} (New Number)"

        val sValueNew = StringBuilder()
        for (items in mChangeMobileResponse.data?.new_mobile_no_children?: ArrayList()) {
            sValueNew.append(items.name).append(" (").append(items.gender).append(")")
                    .append("<br></br>")
        }
        textViewNewMobilePatient.text = Html.fromHtml(sValueNew.toString())

        buttonOK.setOnClickListener {
            alertDialog.dismiss()
            AppAndroidUtils.hideKeyboard(this)
            callValidatedAndUpdateAPI()
        }

        alertDialog.show()
    }


    private fun callValidatedAndUpdateAPI() {
        showLoader()

        val data= VerifyMobile()
        // The fields are re-read and parsed here. The checks above only made sure they are 4 and
        // 10 characters long.
        data.otp= editTextOTP.text.toString().toInt()
        data.new_mobile_no = editTextNewMobileNo.text.toString().toLong()

        // The request runs on the io scheduler and its result is handled on the main thread.
        // Success shows a toast and opens the dashboard. A 401 goes to handleAuthorizationFailed,
        // other errors show the message parsed by ErrorUtils, and a thrown error shows the generic
        // dialog. The loader is dismissed on every path.
        disposableVerifyMobile = RetrofitApiClient.createService(ApiInterface::class.java)
                .putValidateOtpAndUpdateUser(userData.id,data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {

                        showToastLong("Mobile Number successfully updated")
                        openDashboardActivity()

                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showAPIErrorDialog(error.message)
                    }
                    dismissLoader()
                }, { throwable ->
                    dismissLoader()
                    showErrorDialog()

                })
    }

    private fun openDashboardActivity() {
        val dashboardIntent= Intent(this,MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK clears the existing task, so MainActivity starts as
        // the only screen and back can't return here.
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(dashboardIntent)
        startFwdAnimation(this)
    }

    private fun validatedEnterData() {
        if (editTextNewMobileNo.text.toString().isEmpty()) {
            editTextNewMobileNo.error = "New Mobile Number is required"
            editTextNewMobileNo.requestFocus()
            return
        }

        // The number must be exactly 10 characters long, so a 9-digit entry is rejected.
        if (editTextNewMobileNo.text.toString().length != 10) {
            editTextNewMobileNo.error = "Please enter valid new mobile number"
            editTextNewMobileNo.requestFocus()
            return
        }

        if (AppAndroidUtils.isNetWorkAvailable()) {
            callSendOTPAPI()
        }
    }

    // Set by a successful send-OTP call and read by the confirmation dialog. Until then it is the
    // empty default, so the dialog lists no patients.
    private var mChangeMobileResponse: ChangeMobileResponse = ChangeMobileResponse()
    // Both disposables are kept only so that onStop can cancel pending requests.
    private var disposableSendOTP: Disposable? = null
    private var disposableVerifyMobile: Disposable? = null

    private fun callSendOTPAPI() {
        showLoader()

        val data= ChangeMobile()
        // The id is converted to Int for the request, and doctor_id is sent as an explicit null.
        data.child_id = mChildren.id?.toInt()
        data.old_mobile_no = editTextOldMobileNo.text.toString()
        data.new_mobile_no = editTextNewMobileNo.text.toString().toLong()
        data.doctor_id = null

        disposableSendOTP = RetrofitApiClient.createService(ApiInterface::class.java)
                .putSendOtpToPortMobileNo(userData.id,data)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {

                        showToastLong(response.body()?.message)

                        // A null body is replaced by an empty response, so the dialog still has an
                        // object to read.
                        mChangeMobileResponse = response.body() ?: ChangeMobileResponse()


                        // The update request re-reads this field, so locking it keeps the number
                        // being updated the same as the one the OTP was sent for.
                        editTextNewMobileNo?.isEnabled = false
                        buttonSendOTP?.visibility = View.GONE
                        llVerify?.visibility = View.VISIBLE

                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showAPIErrorDialog(error.message)
                    }
                    dismissLoader()
                }, { throwable ->
                    dismissLoader()
                    showErrorDialog()

                })
    }

    override fun onStop() {
        super.onStop()
        // Disposing stops the result callbacks from running after the screen stops. Those
        // callbacks would have dismissed the loader, so it is dismissed here directly.
        disposableSendOTP?.dispose()
        disposableVerifyMobile?.dispose()
        dismissLoader()
    }

    override fun onBackPressed() {
        // The back animation runs after the default back handling.
        super.onBackPressed()
        startBackAnimation(this)
    }
}
