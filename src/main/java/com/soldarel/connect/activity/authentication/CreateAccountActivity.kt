/*
 * Collects sign-up details (name, mobile number, optional email, language, gender, date of birth
 * and an optional profile photo), validates them, and posts a create-account request. On success
 * it opens OTP verification with the returned code. On creation it loads language names from the
 * server into a spinner. The photo goes through a storage permission check, the image picker,
 * onActivityResult and an upload whose callbacks store the resulting URL for the request. Both
 * network calls run on an IO thread and report on the main thread, each wrapped by the shared
 * loader, and onStop disposes them while remembering an unfinished language load so onRestart can
 * retry it.
 */
package com.soldarel.connect.activity.authentication

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker

import com.soldarel.connect.R
import com.soldarel.connect.aws.AWSFileUtils
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.model.Image
import com.soldarel.connect.imagepicker.ui.imagepicker.ImagePicker
import com.soldarel.connect.model.user.CreateAccountRequest
import com.soldarel.connect.model.user.User
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppSignatureHelper
import com.soldarel.connect.util.NetworkUtilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_create_account.*

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the permission callbacks for the storage request and the upload listener, whose
 * onSuccess, onError and progress methods receive the photo upload outcome.
 */
class CreateAccountActivity : BaseActivity(), EasyPermissions.PermissionCallbacks
        , AWSFileUtils.OnAwsImageUploadListener {

    // Handle for the create-account call; it is disposed in onStop.
    private var disposableCreateAccount: Disposable? = null
    private var disposableLanguages: Disposable? = null
    // Set in onStop when the language request was still in flight, so onRestart knows to issue it
    // again.
    private var isLanguagesInterrupted = false
    // Map of language names to values as returned by the server; it is cleared and refilled on
    // each successful load.
    private val availableLanguages = HashMap<String, String>()
    // URL of the uploaded profile photo; it stays empty unless onSuccess runs, and is sent as-is
    // in the request.
    private var imageUrl = ""
    // Holds the chosen date as yyyy-MM-dd once picked. Before that it holds the placeholder string
    // set in setUpDataWithView, which both the picker and onRegisterButtonClick check for.
    var dateOfBirth = ""
    // Pattern applied in onRegisterButtonClick only when the email field is not blank; otherwise
    // the email is optional.
    val mEmailValidate =
                "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z\u200c\u200b]{2,4})\$"
    companion object {

        private const val ARG_MOBILE_NO = "ARG_MOBILE_NO"

        /**
         * Builds the launch intent carrying the mobile number, which setUpDataWithView prefills
         * into the mobile field.
         */
        fun getIntent(activity: Activity, mobileNumber : String): Intent {
            val intent = Intent(activity, CreateAccountActivity::class.java)
            intent.putExtra(ARG_MOBILE_NO, mobileNumber)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        setUpActivityToolBar(getString(R.string.create_an_account))
        setUpDataWithView()
    }

    private fun setUpDataWithView(){
        AppSignatureHelper(applicationContext).appSignatures
        this.radioGroupGender?.clearCheck()
        callAvailableLanguagesApi()
        // If the extra is absent the field ends up empty, and the 10-character check in
        // onRegisterButtonClick rejects it.
        this.editTextMobileNo?.setText(intent.getStringExtra(ARG_MOBILE_NO))

        this.dateOfBirth = getString(R.string.select_date_of_birth)
        this.textViewDob?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                AppAndroidUtils.hideKeyboard(this@CreateAccountActivity)
                val calendar = Calendar.getInstance()
                var mYear = calendar.get(Calendar.YEAR)
                var mMonth = calendar.get(Calendar.MONTH)
                var mDay = calendar.get(Calendar.DAY_OF_MONTH)
                // Reopening the picker starts from the previously picked date. For "2001-03-05"
                // the parts give year 2001, month 3-1=2 (DatePicker months are zero-based) and day
                // 5.
                if (dateOfBirth.isNotEmpty() && dateOfBirth != getString(R.string.select_date_of_birth)){
                    mYear = dateOfBirth.split("-")[0].toInt()
                    mMonth = dateOfBirth.split("-")[1].toInt() -1
                    mDay = dateOfBirth.split("-")[2].toInt()
                }

                val datePickerDialog = DatePickerDialog(this@CreateAccountActivity,
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(
                                    view: DatePicker?,
                                    year: Int,
                                    monthOfYear: Int,
                                    dayOfMonth: Int
                            ) {
                                // Converts the zero-based month back to 1..12 and pads month and
                                // day to two digits. Picking 5 March 2001 gives monthOfYear 2 and
                                // dayOfMonth 5, so the label shows "05/03/2001" and dateOfBirth
                                // becomes "2001-03-05".
                                val monthValue = if (monthOfYear < 9) "0" + (monthOfYear + 1) else (monthOfYear + 1).toString()
                                val dayValue = if (dayOfMonth < 10) "0" +dayOfMonth else dayOfMonth.toString()
                                this@CreateAccountActivity.textViewDob?.text = "$dayValue/$monthValue/$year"
                                this@CreateAccountActivity.dateOfBirth = "$year-$monthValue-$dayValue"
                            }
                        }, mYear, mMonth, mDay
                )
                // Caps selection at the current moment so no future birth date can be chosen.
                datePickerDialog.getDatePicker()?.maxDate =Calendar.getInstance().getTimeInMillis()
                datePickerDialog.show()
            }
        })
    }

    // Loads language names for the spinner. When offline it returns early with a toast, which
    // leaves the spinner without an adapter.
    private fun callAvailableLanguagesApi() {
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        showLoader()
        // subscribeOn moves the request to the IO scheduler, while observeOn delivers both the
        // response and any error on the main thread, where views and toasts are touched.
        disposableLanguages =
            RetrofitApiClient.createService(ApiInterface::class.java)
                .callAvailableLanguages(AppAndroidUtils.AVAILABLE_LANG)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        availableLanguages.clear()
                        val languages = ArrayList<String>()
                        // The spinner entries are the map's keys (language names); the full map is
                        // kept in availableLanguages.
                        languages.addAll(response.body()?.available_languages!!.keys)
                        availableLanguages.putAll(response.body()?.available_languages!!)
                        setLanguagesToSpinner(languages)
                    } else if (response.code() == 401) {
                        // A 401 is handed to the base activity's handleAuthorizationFailed instead
                        // of showing a parsed error.
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showToast(error.message)
                    }
                    // The loader is dismissed on every response branch and also in the error
                    // handler below, since showLoader was called before subscribing.
                    dismissLoader()
                }) {
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                }
    }

    // Sorts names alphabetically, then inserts the placeholder at index 0 so it shows first but
    // takes no part in the sort.
    private fun setLanguagesToSpinner(languages: MutableList<String>) {
        languages.sort()
        languages.add(0, getString(R.string.select_language))

        val langAdapter = object : ArrayAdapter<String>(
                this@CreateAccountActivity,
                android.R.layout.simple_spinner_item, languages
        ) {
            // Hides the placeholder entry in the drop-down list
            override fun getDropDownView(
                    position: Int, convertView: View?,
                    parent: ViewGroup
            ): View {
                val view = super.getDropDownView(position, convertView, parent)
                // Position 0 is the placeholder; hiding its drop-down row keeps it from being
                // picked from the list, and onRegisterButtonClick still rejects it by its text if
                // it stays selected.
                if (position == 0) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                }
                return view
            }
        }

        langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        this.spinnerLanguage?.adapter = langAdapter
        this.spinnerLanguage?.setSelection(3)
    }

    // Wraps the fields in a User plus the hash key. The date string must be yyyy-MM-dd, since it
    // is converted by getUTCDateFromyyyyMMdd.
    private fun callCreateAccountApi(
            name: String, mobileNumber: String, emailId: String, languageCode: String
            , imageUrl: String, selectedGender: String, dateOfBirth: String, hashkey: String
    ) {
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        val request = CreateAccountRequest(
                User(name, mobileNumber, languageCode, imageUrl
                        , emailId, selectedGender, AppAndroidUtils.getUTCDateFromyyyyMMdd(dateOfBirth), 91), hashkey
        )
        showLoader()
        disposableCreateAccount = RetrofitApiClient.createService(ApiInterface::class.java)
                .callCreateAccount(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    if (response.isSuccessful) {
                        showToast(response.body()?.message)
                        // On success the server message is shown and the returned otp, possibly
                        // null, is forwarded to the verification screen.
                        openOtpVerificationActivity(mobileNumber, response.body()?.otp)
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showToast(error.message)
                    }
                    dismissLoader()
                }) {
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                }
    }

    // Validates in a fixed order and stops at the first failure with a toast. The order is: name
    // non-blank, mobile exactly 10 characters after trimming, email blank or matching
    // mEmailValidate, a language other than the placeholder, one gender radio checked, and a
    // picked date of birth.
    fun onRegisterButtonClick(view: View) {
        if (TextUtils.isEmpty(editTextName?.text.toString().trim())) {
            showToast(getString(R.string.error_name))
            return
        } else if(editTextMobileNo?.text.toString().trim().length!=10){
            showToast(getString(R.string.error_invaild_mobile_no))
            return
        }
        else if("northwindclinic"  == "contosoLabs"  && editTextEmail?.text.toString().length ==0){
            editTextEmail?.error =getString(R.string.error_empty_email_id) ;
            return
        }
        else if(!TextUtils.isEmpty(editTextEmail?.text.toString().trim())
            && !(editTextEmail?.text.toString().trim().matches(Regex(mEmailValidate)))){
            showToast(getString(R.string.error_valid_email))
            return
        }else if (this.spinnerLanguage?.selectedItem.toString() ==
                getString(R.string.select_language)) {
            showToast(getString(R.string.error_select_language))
            return
        }
        else if(!radioMale.isChecked && !radioFemale.isChecked && !radioUnspecified.isChecked){
            showToast(getString(R.string.error_valid_gender))
            return
        }
        // The radio check above guarantees that one of the first three branches matches, so the
        // empty string is not reached here.
        val selectedGender : String = when {
            radioMale.isChecked -> {
                getString(R.string.male)
            }
            radioFemale.isChecked -> {
                getString(R.string.female)
            }
            radioUnspecified.isChecked -> {
                getString(R.string.undefined)
            }
            else -> {
                ""
            }
        }
        if (dateOfBirth == getString(R.string.select_date_of_birth)){
          showToast(getString(R.string.error_dob))
            return
        }

        // Only the first computed signature is passed on as the hash key.
        var hashKey = AppSignatureHelper(this).appSignatures
        var languageCode = getLanguageCode(spinnerLanguage?.selectedItem.toString())
        callCreateAccountApi(editTextName?.text?.trim().toString()
            , editTextMobileNo?.text?.trim().toString()
            , editTextEmail?.text?.trim().toString()
            , languageCode, imageUrl,selectedGender, dateOfBirth, hashKey[0]);
    }

    // Maps a spinner display name to a language tag by exact, case-sensitive match; any other
    // name, including one the server adds, falls back to "en".
    private fun getLanguageCode(language: String): String =
            when (language) {
                "English" -> {
                    "en"
                }
                "Hindi" -> {
                    "hi-IN"
                }
                "Kannada" -> {
                    "kn-IN"
                }
                "Assamese" -> {
                    "as-IN"
                }
                "Telugu" -> {
                    "te-IN"
                }
                "Marathi" -> {
                    "mr-IN"
                }
                "Oriya" -> {
                    "or-IN"
                }
                "Punjabi" -> {
                    "pa-IN"
                }
                "Malayalam" -> {
                    "ml-IN"
                }
                "Gujarati" -> {
                    "gu-IN"
                }
                "Bengali" -> {
                    "bn-IN"
                }
                "Tamil" -> {
                    "ta-IN"
                }
                else -> {
                    "en"
                }


            }


    // Click handler referenced from the layout; it starts the permission-gated image pick.
    fun onProfilePicImageViewClick(view: View) {
       selectImage()
    }

    // Opens the picker only when storage write permission is held; otherwise it asks
    // EasyPermissions, whose grant callback calls selectImage again. A max size of 1 limits
    // selection to a single image despite multiple mode.
    private fun selectImage() {
        val permissions = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            ImagePicker.with(this)
                    .setFolderMode(true)
                    .setFolderTitle("Album")
                    .setRootDirectoryName(Config.ROOT_DIR_DCIM)
                    .setDirectoryName("Profile Photo")
                    .setMultipleMode(true)
                    .setShowNumberIndicator(true)
                    .setMaxSize(1)
                    .setLimitMessage("You can not select multiple images")
                    .setRequestCode(AppAndroidUtils.REQUEST_CODE_IMAGE)
                    .start()
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.msg_runtime_permission), AppAndroidUtils.REQUEST_CODE_PERMISSION, *permissions)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        selectImage()
    }

    // Denial is ignored; the user stays on the form with no photo.
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>, grantResults: IntArray
    ) {
        // Forwards the system result to EasyPermissions so it can invoke onPermissionsGranted or
        // onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only a successful return for the picker's request code, and checks connectivity
        // first because the upload needs the network.
        if (resultCode == Activity.RESULT_OK && requestCode == AppAndroidUtils.REQUEST_CODE_IMAGE) {

            if (!NetworkUtilities.isInternet(this)) {
                showToast(getString(R.string.error_image_upload))
                return
            }
            val images = ArrayList<Image>()
            images.addAll(ImagePicker.getImages(data)!!)
            if (images.isNotEmpty()){
                var imagePaths = ArrayList<String>()
                for (image in images) {
                    imagePaths.addAll(listOf(image.path))
                }
                // Only the first selected path is uploaded; the result arrives in onSuccess or
                // onError.
                AWSFileUtils(this, imagePaths[0], this).beginUpload()
            }
        }
    }

    override fun onSuccess(imgUrl: String) {

        // Stores the uploaded URL for the next create-account request and shows it as a circular
        // avatar.
        this.imageUrl = imgUrl
        loadCircularImage(imgUrl, imageViewProfilePic)
    }

    override fun onError(errorMsg: String) {
        showToast(errorMsg)
    }
    // Passes dateOfBirth and true to the verification screen alongside the number and otp.
    private fun openOtpVerificationActivity(mobileNumber: String, otp : String?) {
        startActivity(OtpVerificationActivity.getIntent(this
                , mobileNumber, otp, dateOfBirth, true))
        startFwdAnimation(this)
    }

    // Upload progress reported through the listener reuses the same loader as the network calls.
    override fun showProgressDialog() {
        showLoader()
    }

    override fun hideProgressDialog() {
        dismissLoader()
    }
    override fun onStop() {
        super.onStop()
        // Checked before dispose, since dispose makes isDisposed true. A still-running language
        // load is remembered for onRestart, while an interrupted create-account call is not
        // retried.
        if (disposableLanguages?.isDisposed == false) isLanguagesInterrupted = true
        disposableLanguages?.dispose()
        disposableCreateAccount?.dispose()
        dismissLoader()
    }

    override fun onRestart() {
        super.onRestart()
        // Reissues the language request once per interruption, clearing the flag first.
        if (isLanguagesInterrupted) {
            isLanguagesInterrupted = false
            callAvailableLanguagesApi()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Applies the slide-down animation when leaving the screen.
        overridePendingTransition( R.anim.slide_down, R.anim.slide_down_info)
    }
}
