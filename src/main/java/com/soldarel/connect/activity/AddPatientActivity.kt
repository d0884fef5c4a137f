/*
 * Runs the add-patient form: the user enters a name, gender, date of birth or age, relation, an
 * optional mobile number and an optional photo, and the screen registers the new child with the
 * backend. The date-of-birth field and the year/month age fields are kept in step by text
 * watchers, and two touch flags record which of them the user last touched. Saving calls the
 * add-patient API, then fetches a Firebase Instance ID token, signs in or creates a Firebase Auth
 * account for the child, and writes the child's profile to the Realtime Database. The resulting
 * Firebase uid is sent back to the server last. Every end of that chain dismisses the loader and
 * finishes with RESULT_OK, and a photo is uploaded through AWSFileUtils before saving so that its
 * URL is included.
 */
package com.soldarel.connect.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.aws.AWSFileUtils
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.chat.utils.ChatPreferencesManager
import com.soldarel.connect.chat.utils.FireConstants
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.ui.imagepicker.ImagePicker
import com.soldarel.connect.model.dashboard.AddPatientRequest
import com.soldarel.connect.model.dashboard.AddPatientResponse
import com.soldarel.connect.model.dashboard.Child
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboard.UpdateChild
import com.soldarel.connect.model.dashboard.UpdateChildRequest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppDateTimeUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_patient.*
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Response
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements the EasyPermissions callbacks for the storage permission prompt and the AWS upload
 * listener that delivers the profile picture URL.
 */
class AddPatientActivity : BaseActivity(),
    EasyPermissions.PermissionCallbacks, AWSFileUtils.OnAwsImageUploadListener {

    /**
     * Holds the add-patient request so that onStop can dispose it, and a reply that arrives after
     * the user leaves is then not handled.
     */
    private var disposableAddChild: Disposable? = null
    /**
     * Set by touching the year or month field. setMonthYear rewrites the date of birth from the
     * age only when this is true and isSelectDOB is false.
     */
    private var isEnterAgeDOB = false
    /**
     * Set by touching the date-of-birth field. It keeps the recalculated age from writing a new
     * date back over the one the user is typing.
     */
    private var isSelectDOB = false
    var loginAuth: FirebaseAuth? = null
    /**
     * Keeps its previous value when no gender radio button is checked, because the else branch in
     * onSaveButtonClick returns it unchanged.
     */
    private var gender = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_patient)
        loginAuth = FirebaseAuth.getInstance()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        setUpActivityToolBar(getString(R.string.add_patient))
        radioGroupGender?.clearCheck()
        startFwdAnimation(this)
        setRelationsToSpinner(AppAndroidUtils.getRelationList())

        // Each touch listener returns false, so the EditText still receives the event and gets
        // focus and the cursor as usual.
        editTextDob.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                isSelectDOB = true
                isEnterAgeDOB = false
                return false
            }
        })

        editTextYear?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                isSelectDOB = false
                isEnterAgeDOB = true
                return false
            }
        })
        editTextMonth?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                isSelectDOB = false
                isEnterAgeDOB = true
                return false
            }
        })
        // Formats typed digits as dd/MM/yyyy by inserting "/" after the day and the month, and
        // checks the day and month as soon as each divider appears.
        editTextDob?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // setText below re-enters onTextChanged. The edited flag lets that nested call
                // return at once instead of formatting the text again.
                if (edited) {
                    edited = false
                    return
                }
                // getEditText caps the text at 10 characters, which is the length of dd/MM/yyyy,
                // so extra typing is cut off when the text is written back.
                var working = getEditText()

                working = manageDateDivider(working, 2, start, before)
                working = manageDateDivider(working, 5, start, before)

                edited = true
                editTextDob?.setText(working)
                // Moves the cursor to the end, because setText would otherwise reset it.
                editTextDob?.setSelection(editTextDob.getText().length)
            }

            override fun afterTextChanged(editable: Editable?) {
                var currentText: String = editTextDob.getText().toString().trim()
                val currentTextLength: Int = currentText.length
                // With three characters, such as "35/", the first two are the day. 35 lies outside
                // 1..31, so the whole field is cleared.
                if (currentTextLength == 3) {
                    var enteredText: String = currentText.substring(0, 2)
                    if (!enteredText.contains(dividerCharacter)) {
                        val day: Int = enteredText.toInt()
                        if (day !in 1..31) {
                            editTextDob?.setText("")
                            editTextDob?.error = "Day should be less than 31"
                        }
                    }
                } else if (currentTextLength == 6) {
                    var month: String = currentText.substring(3, 5)
                    if (!month.contains(dividerCharacter)) {
                        val monthNumber: Int = month.toInt()
                        if (monthNumber !in 1..12) {
                            if (editTextDob != null) {
                                val txt: String =editTextDob.text.toString()
                                currentText = txt.substring(0, 3)
                                editTextDob?.setText(currentText)
                            }
                            editTextDob?.error = "Month should be less than 12"
                        }
                    }
                }
                // Only a complete ten-character date is turned into an age in the year and month
                // fields.
                if (currentText.length == 10) {
                    setMonthYearsInTextView(currentText)
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Runs only when the text is exactly position characters long. If the edit began
            // before that position it was typing, so "12" becomes "12/". Deleting the "/" of "12/"
            // leaves "12" with start 2, so the last digit is dropped too and the text becomes "1".
            private fun manageDateDivider(
                working: String,
                position: Int,
                start: Int,
                before: Int
            ): String {
                var working = working
                if (working.length == position) {
                    working = if (before <= position && start < position) {
                        working + dividerCharacter
                    } else {
                        working.dropLast(1)
                    }
                }
                return working
            }

            private fun getEditText(): String {
                return if (editTextDob.getText().length >= 10) {
                    editTextDob.getText().toString().substring(0, 10)
                } else editTextDob.getText().toString()
            }

            private val dividerCharacter = "/"
            private var edited = false
        })
        // Any non-empty year recomputes the date of birth. setMonthYear returns early when the
        // year equals the age already derived from the date, which stops the two fields from
        // rewriting each other without end.
        editTextYear?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val str: String = editTextYear?.getText().toString()
                if (str.trim().isNotEmpty()) {
                    setMonthYear("fromYear")
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }
        })
        editTextMonth?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val str: String = editTextMonth?.getText().toString()
                // toIntOrNull returns null on non-numeric text, so only a parsed value of 12 or
                // more clears the field. An empty field is neither rejected nor used to recompute.
                val enteredMonth: Int? = str.trim().toIntOrNull()
                if (enteredMonth != null && enteredMonth >= 12) {
                    editTextMonth?.error = "Month should be less than 12"
                    editTextMonth?.setText("")
                    return
                }
                if (str.trim().isNotEmpty()) {
                    setMonthYear("fromMonth")
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }
        })

    }

    /**
     * Uses the same dd/MM/yyyy pattern the text watcher builds, so a complete ten-character entry
     * parses, and computed dates are written back in the same shape.
     */
    @SuppressLint("SimpleDateFormat")
    private var displayFormat: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Called with a complete date. It rejects a date after now by clearing the field, otherwise it
     * fills the year and month fields from AppDateTimeUtils.calculateAge. A zero part is shown as
     * an empty field rather than "0".
     */
    private fun setMonthYearsInTextView(selectedDob: String?) {
        if (!selectedDob.isNullOrEmpty()) {
            var dob: Date = displayFormat.parse(selectedDob)
            val currentDate = Date()
            if (currentDate.before(dob)) {
                Toast.makeText(
                    applicationContext,
                    "You cannot select the feature date, please try again",
                    Toast.LENGTH_LONG
                ).show()
                editTextDob?.setText("")
                return
            }
            val age = AppDateTimeUtils.calculateAge(dob)
            if (age != null) {
                // Setting these fields fires their watchers. Each watcher then finds that its
                // value matches the date's age and returns without touching the date field.
                if (age.years > 0) {
                    editTextYear?.setText("" + age.years)
                } else {
                    editTextYear?.setText("")
                }
                if (age.months > 0) {
                    editTextMonth?.setText("" + age.months)
                } else {
                    editTextMonth?.setText("")
                }
                if (editTextYear != null) {
                    val str: String = editTextYear?.getText().toString()
                    editTextYear?.setSelection(str.trim().length)
                }
                if (editTextMonth != null) {
                    val str: String = editTextMonth?.getText().toString()
                    editTextMonth?.setSelection(str.trim().length)
                }
            }
        }
    }

    /**
     * Builds a date of birth that lies the entered years and months before now. For example, 5
     * years and 3 months moves the current calendar back 5 years and then 3 months. An empty field
     * counts as 0.
     */
    fun setMonthYear(dataFrom: String) {
        var year: String = editTextYear?.getText().toString()
        var month: String = editTextMonth?.getText().toString()
        var yearValue: Int = if (year.length > 0) year.toInt() else 0
        var monthValue: Int = if (month.length > 0) month.toInt() else 0
        // If a date is already entered, it is replaced only when the age field that changed
        // differs from that date's age and the user last touched an age field. Parse errors are
        // caught and only printed.
        if (editTextDob.getText().toString().isNotEmpty()) {
            try {
                val dob: Date? = displayFormat.parse(editTextDob.getText().toString())
                val age = AppDateTimeUtils.calculateAge(dob)
                if (age != null) {
                    if (dataFrom.equals("fromYear", ignoreCase = true)) {
                        if (yearValue == age.years) {
                            return
                        }
                    }
                    if (dataFrom.equals("fromMonth", ignoreCase = true)) {
                        if (monthValue == age.months) {
                            return
                        }
                    }
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.add(Calendar.YEAR, -yearValue)
                    calendar.add(Calendar.MONTH, -monthValue)
                    val monthYearDob: String = displayFormat.format(calendar.time)
                    if (isEnterAgeDOB && !isSelectDOB) editTextDob?.setText(monthYearDob)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val calendar: Calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -yearValue)
            calendar.add(Calendar.MONTH, -monthValue)
            val monthYearDob: String = displayFormat.format(calendar.time)
            if (editTextDob != null) editTextDob?.setText(monthYearDob)
        }

    }

    /**
     * Sets the relations data to spinner from the given list
     *
     * @param listRelations list of relations to be added
     */
    private fun setRelationsToSpinner(listRelations: MutableList<String>) {
        // Inserts a hint built from R.string.hint_relation_with and the logged-in user's name at
        // index 0. This mutates the passed list, so index 0 of the adapter is the hint and not a
        // relation.
        val hintRelationWith = getString(R.string.hint_relation_with)
        val user = SharedPreferenceManager.getUserInfo(this)
        listRelations.add(0, "$hintRelationWith ${user.name}")

        val dataAdapter = object : ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, listRelations
        ) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val rootView = super.getDropDownView(position, convertView, parent)

                // Hides the hint row in the dropdown so it can be shown as the closed spinner's
                // initial text but cannot be picked again.
                if (position == 0)
                    rootView.visibility = View.GONE
                else
                    rootView.visibility = View.VISIBLE

                return rootView
            }
        }

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerRelation.adapter = dataAdapter
    }

    /**
     * Method called when save button is clicked
     *
     * @param view of save button
     */
    fun onSaveButtonClick(view: View) {
        // Checks the fields in order and stops at the first failure with a toast, so only one
        // error is shown per tap.
        if (editTextFirstName.text.toString().trim().isEmpty()) {
            showToast("Please enter first name")
            return
        }
        if (editTextLastName.text.toString().trim().isEmpty()) {
            showToast("Please enter last name")
            return
        }
        if (!radioMale.isChecked && !radioFemale.isChecked && !radioUnspecified.isChecked) {
            showToast(getString(R.string.error_valid_gender))
            return
        }
        if (editTextDob.text.toString().isEmpty()) {
            showToast(getString(R.string.error_dob))
            return
        }
        // A date shorter than dd/MM/yyyy, such as "12/05/", fails here even though it is not
        // empty.
        if (editTextDob.text.toString().length != 10) {
            showToast(getString(R.string.error_valid_dob))
            return
        }

        // Treats any selected item whose text contains "Relation", ignoring case, as no relation
        // chosen. This check relies on the hint text at index 0.
        if (spinnerRelation.selectedItem.toString().contains("Relation", true)) {
            showToast(getString(R.string.error_select_relation))
            return
        }

        gender = when (radioGroupGender.checkedRadioButtonId) {
            R.id.radioFemale -> {
                getString(R.string.female)
            }
            R.id.radioMale -> {
                getString(R.string.male)
            }
            R.id.radioUnspecified -> {
                getString(R.string.undefined)
            }
            else -> {
                gender
            }
        }

        val relation = spinnerRelation.selectedItem.toString()
        val name = "${editTextFirstName.text.toString().trim()} ${editTextLastName.text.toString().trim()}"
        // imageUrl is empty until an AWS upload succeeds, so a save made before or without an
        // upload sends whatever value it holds at that moment.
        val profilePic = imageUrl
        val mobileNumber = editTextMobile.text.toString().trim()

        callAddPatientApi(relation, name, profilePic, gender, editTextDob.text.toString(), mobileNumber)
    }

    /**
     * Calls webservice to add patient/child
     *
     * @param relation    relation to be added with patient
     * @param name        name of patient
     * @param profilePic  profile pic of patient
     * @param gender      gender of patient
     * @param dob         date of birth of patient
     * @param mobile      mobile number of patient
     */
    private fun callAddPatientApi(
        relation: String,
        name: String,
        profilePic: String,
        gender: String,
        dob: String,
        mobile: String
    ) {

        // Returns before the loader is shown, so no loader needs dismissing when there is no
        // connection.
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }

        // The dd/MM/yyyy text is converted by AppAndroidUtils.getUTCDateFromDDMMYYYY before it is
        // sent.
        val request = AddPatientRequest(
            Child(
                AppAndroidUtils.getUTCDateFromDDMMYYYY(dob),
                gender, name, profilePic, relation, mobile
            )
        )

        showLoader()

        // The request runs on the io scheduler and its results arrive on the main thread, where
        // toasts and view calls are allowed.
        disposableAddChild = RetrofitApiClient.createService(ApiInterface::class.java)
            .callAddPatient(SharedPreferenceManager.getUserId(this), request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    when {
                        response.isSuccessful -> {
                            // The loader stays visible on success, because the Firebase steps that
                            // follow dismiss it when they end.
                            saveChildOnFirebase(response)
                        }
                        // A 401 goes to handleAuthorizationFailed instead of showing the parsed
                        // error body.
                        response.code() == 401 -> {
                            dismissLoader()
                            handleAuthorizationFailed()
                        }
                        else -> {
                            dismissLoader()
                            val error = ErrorUtils.parseError(response)
                            showToast(error.message)
                        }
                    }
                },
                {
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                }
            )
    }

    /**
     * The server has already added the child at this point, so a failure to get the Instance ID
     * token still finishes with RESULT_OK (-1) and shows the server's message. Only Firebase
     * registration is skipped.
     */
    private fun saveChildOnFirebase(response: Response<AddPatientResponse>?) {
        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        instanceId.getInstanceId()
            .addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                if (!task.isSuccessful) {
                    Timber.e("getInstanceId failed")
                    dismissLoader()
                    showToast(response?.body()?.message)
                    setResult(-1)
                    finish()
                    return@OnCompleteListener
                }
                // Get new Instance ID token
                val token: String? = task.getResult()?.getToken()
                if(token.isNullOrEmpty()){
                    dismissLoader()
                    showToast(response?.body()?.message)
                    setResult(-1)
                    finish()
                } else {
                    // The token is stored in the Firebase user record written by
                    // loginInUserInFirebaseDatabase.
                    loginInUserInFirebaseDatabase(response, token)
                }
            })
    }

    /**
     * Builds a Children object from the server's reply and derives a Firebase login from the child
     * id, using the same string as the email user part and as the password. It tries to sign in
     * first and creates the account only if sign-in fails.
     */
    private fun loginInUserInFirebaseDatabase(response: Response<AddPatientResponse>?, fcmToken: String) {
        val currentUser = Children()
        currentUser.id = response?.body()?.child?.id
        currentUser.name = response?.body()?.child?.name
        currentUser.profile_image = response?.body()?.child?.profile_image
        val userLogin = SharedPreferenceManager.getUserInfo(this)

        // For a child id of 42 the user name is "42_patient", or "42_patient_release" on the
        // staging build type.
        var userName = "${currentUser.id}_patient"
        if (BuildConfig.BUILD_TYPE == "staging") {
            userName = "${currentUser.id}_patient_release"
        }
        loginAuth?.signInWithEmailAndPassword(
            userName + "@patients.example",
            userName
        )
            ?.addOnCompleteListener(
                OnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // Falls back to an empty uid if the result carries no user. The record is
                        // then written under that key.
                        val uid = task.result?.user?.uid ?: ""

                        val userMap = FirebaseUserHelper.getUserInfoHashMap(currentUser, uid, userLogin, fcmToken)
                        // Merges the profile map into usersRef/uid and caches the user locally
                        // through saveUserIfHasId before the uid is sent to the server. A failed
                        // write still finishes with RESULT_OK, because the patient already exists
                        // on the server.
                        FireConstants.usersRef.child(uid)
                            .updateChildren(userMap)
                            .addOnSuccessListener {
                                Timber.e("FCM Login == success")
                                FirebaseUserHelper.saveUserIfHasId(FirebaseUserHelper.getUserInfo(currentUser, uid, userLogin))
                                updateFirebaseIdOnServer(response, currentUser, uid)
                            }
                            .addOnFailureListener {
                                dismissLoader()
                                showToast(response?.body()?.message)
                                setResult(-1)
                                finish()
                            }
                    } else {
                        // Reached when sign-in fails for any reason, not only when the account is
                        // missing. Creating the account then repeats the same write-and-update
                        // steps as a successful sign-in.
                        var createTask: Task<AuthResult>? = loginAuth?.createUserWithEmailAndPassword(
                            userName + "@patients.example",
                            userName
                        )
                        createTask?.addOnCompleteListener(
                            OnCompleteListener {
                                if (it.isSuccessful) {
                                    Timber.e("FCM register == created")
                                    val uid = it.result?.user?.uid ?: ""

                                    val userMap = FirebaseUserHelper.getUserInfoHashMap(currentUser, uid, userLogin, fcmToken)
                                    FireConstants.usersRef.child(uid)
                                        .updateChildren(userMap)
                                        .addOnSuccessListener {
                                            FirebaseUserHelper.saveUserIfHasId(FirebaseUserHelper.getUserInfo(currentUser, uid, userLogin))
                                            updateFirebaseIdOnServer(response, currentUser, uid)
                                        }
                                        .addOnFailureListener {
                                            dismissLoader()
                                            showToast(response?.body()?.message)
                                            setResult(-1)
                                            finish()
                                        }
                                } else {
                                    Timber.e("FCM register == Failed")
                                    dismissLoader()
                                    // Marks the chat token as not saved when account creation
                                    // fails.
                                    ChatPreferencesManager.setTokenSaved(false)
                                    showToast(response?.body()?.message)
                                    setResult(-1)
                                    finish()
                                }
                            })
                    }
                }
            )
    }

    /**
     * Last step of the save chain. It sends the Firebase uid to the server for this child id, and
     * both outcomes dismiss the loader and finish with RESULT_OK. The server's add-patient message
     * is shown on success, and a generic server error is shown on failure.
     */
    internal fun updateFirebaseIdOnServer(response: Response<AddPatientResponse>?, currentUser: Children, uid: String) {
        val id = SharedPreferenceManager.getUserId(this)
        val request = UpdateChildRequest(UpdateChild(uid))
        RetrofitApiClient.createService(ApiInterface::class.java).callUpdateChildForFirebase(id, currentUser.id ?: "", request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                dismissLoader()
                showToast(response?.body()?.message)
                setResult(-1)
                finish()
            }, {
                dismissLoader()
                showToast(getString(R.string.error_server_error_message))
                setResult(-1)
                finish()
            })
    }

    /**
     * Opens new activity as the dashboard activity
     */
    private fun openDashboardActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        startFwdAnimation(this)
    }


    /*
    * Methods used under code to get image from user and upload it on AWS
    * */

    /**
     * Method called when image view for profile pic is clicked
     *
     * @param view ImageView Profile pic
     */
    fun onProfilePicImageViewClick(view: View) {
        selectImage()
    }

    private var imageUrl = ""        //used as the url for selected image

    /**
     * Method to open gallery activity to get image selected from user
     */
    private fun selectImage() {
        val perms = arrayOf(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // The picker opens only once the permission is held. Otherwise EasyPermissions asks for
        // it, and onPermissionsGranted calls this method again.
        if (EasyPermissions.hasPermissions(this, *perms)) {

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
            EasyPermissions.requestPermissions(this, getString(R.string.msg_runtime_permission),
                    AppAndroidUtils.REQUEST_CODE_PERMISSION, *perms)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        selectImage()
    }

    /**
     * A denial does nothing, and the user can tap the photo again to be asked once more.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {}

    /**
     * Passes the system result on to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only a completed image-picker result. Any exception while reading the picked
        // paths is caught and printed, and nothing is uploaded.
        if (resultCode == RESULT_OK && requestCode == AppAndroidUtils.REQUEST_CODE_IMAGE) {
            //profile pic
            //to get selected image
            if (!NetworkUtilities.isInternet(this)) {
                showToast(getString(R.string.error_image_upload))
                return
            }
            try {
                val selectedImages = ArrayList<String>()
                //for multiple images
                selectedImages.addAll(0, ImagePicker.getImages(data)!!.map { it.path })

                if (selectedImages.isNotEmpty()) {
                    // Uploads only the first picked path. The upload reports back through
                    // onSuccess, onError and the progress callbacks below.
                    val awsFileUtils = AWSFileUtils(this, selectedImages[0], this)
                    awsFileUtils.beginUpload()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onSuccess(imgUrl: String) {
        // Stores the uploaded URL for onSaveButtonClick and shows it as a circular image.
        imageUrl = imgUrl
        loadCircularImage(imgUrl, imageViewProfilePic)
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

    /**
     * Method called when user press cancel button displayed on the screen
     *
     * @param view Button Cancel
     */
    fun onCancelButtonClick(view: View) {
        onBackPressed()
    }


    /**
     * Disposes the pending add-patient request and dismisses the loader when the screen stops. The
     * Firebase and update calls are not disposed here.
     */
    override fun onStop() {
        super.onStop()
        disposableAddChild?.dispose()
        dismissLoader()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the back transition after the activity has been asked to finish.
        startBackAnimation(this)
    }
}
