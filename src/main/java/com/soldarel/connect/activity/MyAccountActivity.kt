/*
 * Lets the signed-in user edit name, email, gender, date of birth and profile photo. The form is
 * filled from the user record loaded from SharedPreferenceManager. On save, the form values are
 * copied back into that same object, sent as a UserUpdate through Retrofit and RxJava, and written
 * to preferences only on a successful response. The photo path runs from a storage permission
 * check to ImagePicker, then to onActivityResult and an AWSFileUtils upload. The upload's
 * callbacks land on this activity, which stores the returned URL and persists it at once. Running
 * requests are disposed in onStop.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.aws.AWSFileUtils
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.model.Image
import com.soldarel.connect.imagepicker.ui.imagepicker.ImagePicker
import com.soldarel.connect.model.CommonResponse
import com.soldarel.connect.model.dashboard.UpdateUserProfile
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.model.user.UserUpdate
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_account.*
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Response

class MyAccountActivity : BaseActivity(), EasyPermissions.PermissionCallbacks,
    AWSFileUtils.OnAwsImageUploadListener {
    private var disposableDeleteProfilePic: Disposable? = null
    /**
     * Holds the profile update subscription so that onStop can dispose it.
     */
    private var disposableUpdateProfile: Disposable? = null
    /**
     * Assigned in onCreate before any form setup reads it. The form and the upload callback both
     * mutate this single object, and it is then written back to preferences.
     */
    private  lateinit var userData: Data
    private var dateOfBirth=""
    private var imageUrl=""

    companion object {
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, MyAccountActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        // Must load before setUpDataWithView and the listeners, since both read userData.
        userData = SharedPreferenceManager.getUserInfo(this)
        setUpActivityToolBar(getString(R.string.my_account))
        setUpDataWithView()
        setUpViewListener()
    }

    private fun setUpDataWithView() {
        dateOfBirth = getString(R.string.select_date_of_birth)
        editTextName?.setText(userData.name)
        editTextEmail?.setText(userData.email)
        editTextMobileNo?.setText(userData.mobile)

        // Gender is matched case-insensitively against the localized strings. If nothing matches,
        // for example an unexpected value, all three radios keep their layout defaults.
        if (userData.gender.equals(getString(R.string.male), true)) {
            radioMale?.isChecked = true
            radioFemale?.isChecked = false
            radioUnspecified?.isChecked = false
        } else if (userData.gender.equals(getString(R.string.female), true)) {
            radioMale?.isChecked = false
            radioFemale?.isChecked = true
            radioUnspecified?.isChecked = false
        } else if (userData.gender.equals(getString(R.string.undefined), true)) {
            radioMale?.isChecked = false
            radioFemale?.isChecked = false
            radioUnspecified?.isChecked = true
        }
        // When there is no stored date of birth, the text view is hidden.
        if (userData.dob.isNullOrEmpty()) {
            textViewDob?.visibility = View.GONE
        } else {
            textViewDob?.text = userData.dob
            textViewDob?.visibility = View.VISIBLE
        }
        loadCircularImage(userData.profile_image, imageViewProfilePic)
    }

    private fun setUpViewListener() {
        profileBody?.setOnClickListener {
            // The keyboard is hidden first so it does not sit over the picker.
            AppAndroidUtils.hideKeyboard(this)
            selectImage()
        }
        textViewPostalAddress?.setOnClickListener { startActivity(Intent(this, AddressActivity::class.java)) }
        buttonProfile?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // Saving only starts when the network is available. validatedEnterData checks again,
            // without a message, just before the call.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                validatedEnterData()
            }
        }
    }

    private fun selectImage() {
        val perms = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Max size 1 limits the multi-select picker to a single image, and the limit message
            // is shown on any attempt to pick more.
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
            // Request code REQUEST_CODE_PERMISSION is not checked when permission is granted, so any grant reopens the
            // picker.
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.msg_runtime_permission),
                AppAndroidUtils.REQUEST_CODE_PERMISSION,
                *perms
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding to EasyPermissions is what makes it call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // REQUEST_CODE_IMAGE is the request code given to the picker; other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == AppAndroidUtils.REQUEST_CODE_IMAGE) {
            // When offline, the picked images are dropped and nothing is uploaded.
            if (!NetworkUtilities.isInternet(this)) {
                showNoInternetDialog()
                return
            }
            try {
                val list = java.util.ArrayList<String>()
                // The !! turns a null result into an exception, which the catch below only logs.
                val images: java.util.ArrayList<Image> = ImagePicker.getImages(data)!!
                for (image in images) {
                    list.add(image.path)
                }
                // Only the first path is uploaded; with one image picked, that is list[0].
                if (list.size > 0) {
                    // This activity is passed as the listener, so the upload reports back through
                    // onSuccess and onError and drives the loader through showProgressDialog and
                    // hideProgressDialog.
                    AWSFileUtils(
                        this, list[0], this
                    ).beginUpload()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        };   }

    override fun onSuccess(imgUrl: String) {
        // The URL is stored locally without calling the update API. It reaches the server on the
        // next save, through userUpdate.profile_image.
        userData.profile_image = imgUrl
        loadCircularImage(userData.profile_image, imageViewProfilePic)
        SharedPreferenceManager.setUserInfo(this, userData)
    }

    override fun onError(errorMsg: String) {
        showToast(errorMsg)
    }

    override fun showProgressDialog() {
        showLoader()
    }

    override fun hideProgressDialog() {
        dismissLoader()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        selectImage()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

    private fun validatedEnterData() {
        // A name is always required, but an email is required only in the odishaDiagnostics build.
        // Any failure sets a field error and returns before userData is touched.
        if (editTextName.text.toString().isEmpty()) {
            editTextName.error = getString(R.string.error_name)
            return
        }
        if (BuildConfig.APP_NAME == "odishaDiagnostics") {
            if (editTextEmail.text.toString().isEmpty()) {
                editTextEmail.error = getString(R.string.error_empty_email_id)
                return
            }
        }
        // From here userData is changed in memory before the request. If the request fails, the
        // object keeps the edits, but preferences still hold the old values.
        userData.name = editTextName.text.toString()
        userData.email = editTextEmail.text.toString()
        userData.dob = textViewDob.text.toString()

        val userUpdate = UserUpdate()
        // The dob is only sent when textViewDob has text; otherwise UserUpdate keeps its default.
        if (textViewDob.text.toString().isNotEmpty()) {
            userUpdate.dob = userData.dob
        }
        when {
            // There is no else branch, so if no radio is checked, gender keeps its previous value.
            radioMale.isChecked -> userData.gender = getString(R.string.male)
            radioFemale.isChecked -> userData.gender = getString(R.string.female)
            radioUnspecified.isChecked -> userData.gender = getString(R.string.undefined)
        }
        if (imageUrl.isNotEmpty()) {
            userData.profile_image = imageUrl
        }

        userUpdate.gender = userData.gender
        userUpdate.name = userData.name
        userUpdate.email = userData.email
        userUpdate.profile_image = userData.profile_image
        // When offline, the no-internet dialog is shown instead and no request is made.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            callUpdateUserProfileApi(userUpdate)
        } else {
            showNoInternetDialog()
        }
    }

    private fun callUpdateUserProfileApi(userUpdate: UserUpdate) {
        val updateUserProfile = UpdateUserProfile(userUpdate)
        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // subscribeOn(io) runs the network call off the main thread. observeOn(mainThread)
        // delivers both callbacks where views and dialogs can be used.
        disposableUpdateProfile =
            apiInterface.callUpdateUserProfile(userData.id, updateUserProfile)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response: Response<CommonResponse<Any>> ->
                    dismissLoader()
                    // A 2xx response saves userData, and a 401 goes to the authorization handler.
                    // Any other code is parsed into an APIError whose message is shown. A thrown
                    // error, such as a network failure, shows the generic error dialog. Both
                    // callbacks dismiss the loader first.
                    if (response.isSuccessful) {
                        SharedPreferenceManager.setUserInfo(this, userData)
                        AppAndroidUtils.showLongToastMessage("Profile successfully update")
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val apiError: APIError = ErrorUtils.parseError(response)
                        showAPIErrorDialog(apiError.message)
                    }
                }, { throwable: Throwable ->
                    dismissLoader()
                    showErrorDialog()
                })
    }

    override fun onStop() {
        super.onStop()
        // Disposing here drops any response that arrives after the screen stops. In that case
        // userData is not persisted, even if the server applied the update.
        dismissLoader()
        disposableUpdateProfile?.dispose()
        disposableDeleteProfilePic?.dispose()
    }
    override fun onBackPressed() {
        super.onBackPressed()
        // The back transition animation runs after the activity finishes.
        startBackAnimation(this)
    }
}
