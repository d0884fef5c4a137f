/*
 * Shows and edits one family member's profile inside a case-paper screen: name, gender, date of
 * birth, relation, mobile number and photo. The member arrives as a parcelable under "MODEL".
 * After the view exists, setUpDataWithView wires the listeners and fetches fresh details, and the
 * response fills the views through setExistingData and setDatePickerData. Any edit reveals the
 * save button. Saving, or a finished photo upload, builds a Child request and sends it with
 * callUpdatePatient, then mirrors the change into MedicalHistoryActivity's static selectedChild.
 * Photo deletion and family removal use their own calls. onStop disposes all four subscriptions
 * and records an unfinished fetch so that onStart can repeat it.
 */
package com.soldarel.connect.fragments

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.soldarel.connect.R
import com.soldarel.connect.activity.ChangeMobileNumberActivity
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.adapters.CasePaperFamilyAdapter
import com.soldarel.connect.aws.AWSFileUtils
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.ui.imagepicker.ImagePicker
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.interfaces.SimpleCallbackListener
import com.soldarel.connect.model.CommonResponse
import com.soldarel.connect.model.dashboard.AddPatientRequest
import com.soldarel.connect.model.dashboard.Child
import com.soldarel.connect.model.medicalHistory.GetChildInfoResponse
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_case_paper.*

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Response

/**
 * The fragment is its own permission callback, AWS upload listener and family-list click receiver,
 * so EasyPermissions, AWSFileUtils and CasePaperFamilyAdapter all report back here.
 */
class CasePaperFragment : BaseFragment(), EasyPermissions.PermissionCallbacks, AWSFileUtils.OnAwsImageUploadListener,
    OnListItemClickListener<Int> {

    /**
     * Read from shared preferences in onCreate; its resource_id is the first argument of the
     * remove-family request.
     */
    private var userData: Data = Data()
    /**
     * 0 is male, 1 is female and 2 is undefined. The gender toggle cycles it, and it is mapped
     * back to a gender string before every update.
     */
    private var genderState: Int = 0
    /**
     * Receives the new name after a successful update, but only when the host is
     * MedicalHistoryActivity.
     */
    private var listener: SimpleCallbackListener<String>? = null
    /**
     * Current profile image URL. Empty means no photo, which hides the delete link. It is sent as
     * profilePic with every update, so a save keeps the current photo.
     */
    private var imageUrl = ""
    /**
     * One disposable per request, so that onStop can cancel each of them separately.
     */
    private var disposableGetChildInfo: Disposable? = null
    private var disposableUpdateChild: Disposable? = null
    private var disposableDeleteProfilePic: Disposable? = null
    private var disposableRemoveFamily: Disposable? = null
    /**
     * Set in onStop when the child fetch was still running, and consumed by onStart to repeat that
     * fetch.
     */
    private var reloadChildInfo = false

    /**
     * The member passed in the arguments; its id addresses every request. The fetched response is
     * not stored here, and only gender is written back after a save.
     */
    private var selectedChildren: GetChildInfoResponse = GetChildInfoResponse()
    /**
     * Date of birth as year-month-day text joined by dashes, for example 2015-03-07. It is filled
     * from the server and from the date picker, and converted to UTC before sending.
     */
    private var dateOfBirth = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userData = SharedPreferenceManager.getUserInfo(requireActivity())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_case_paper, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a "MODEL" argument this falls back to an empty response whose null id becomes an
        // empty child id in the fetch.
        selectedChildren = arguments?.getParcelable<GetChildInfoResponse>("MODEL") ?: GetChildInfoResponse()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so selectedChildren is already set when setUpDataWithView uses
        // its id.
        setUpDataWithView()
    }

    /**
     * Also called again from isShowMainLayout. It first removes the watcher that setExistingData
     * adds, so repeated calls do not stack duplicate watchers.
     */
    private fun setUpDataWithView() {
        if (editTextName != null)
            editTextName.removeTextChangedListener(showSaveOnEdit)

        // Save stays hidden until the user touches or edits something.
        setSaveButtonVisibility(false)

        callGetChildInfoApi(selectedChildren.id.orEmpty())

        imageViewProfilePic?.setOnClickListener {
            selectImage()
        }

        buttonSave?.setOnClickListener {
            validateDataAndUpdateChild()
        }

        textViewDeletePhoto?.setOnClickListener {
            // The delete runs only after the user confirms. activity!! throws if the fragment is
            // detached when the button is pressed.
            AppAndroidUtils.openAlertDialog(requireActivity(), "Delete photo?",
                "Are you sure want to delete the profile photo?",
                object : AppAndroidUtils.OnAlertDialogSelectListener {
                    override fun onPositiveButtonClick() {
                        callDeleteProfilePic(
                            SharedPreferenceManager.getUserId(activity!!),
                            selectedChildren.id.orEmpty()
                        )
                    }
                }
            )
        }

        editTextName?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                setSaveButtonVisibility(true)
            }
        }

        // The listener only marks the form as edited. It returns the view's own onTouchEvent
        // result, so the spinner still opens normally.
        spinnerRelation?.setOnTouchListener { view, event ->
            setSaveButtonVisibility(true)
            view?.onTouchEvent(event) ?: true
        }

        // Touching the date text shows save even before a date is picked; the click listener that
        // opens the picker is attached later, in setDatePickerData.
        textViewDob?.setOnTouchListener { view, event ->
            setSaveButtonVisibility(true)
            view?.onTouchEvent(event) ?: true
        }

        // Passes the argument copy of the member, not the freshly fetched one.
        buttonChangeMobileNumber?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(requireActivity())
            startActivity(ChangeMobileNumberActivity.getIntent(requireActivity(), selectedChildren))
            AppAndroidUtils.startFwdAnimation(requireActivity())
        }

        buttonRemoveFamilyMember?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(requireActivity())
            showConfirmRemoveFamilyMemberDialog()
        }
    }

    private fun showConfirmRemoveFamilyMemberDialog() {

        // The member's name is placed between bold tags in the dialog message.
        AppAndroidUtils.openAlertDialog(
            requireActivity(),
            "Remove Family Member?",
            """Do you want to remove <b>${selectedChildren.name}</b> from your family.""",
            object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    callRemoveFamilyMemberAPI()
                }
            }
        )
    }

    /**
     * There is no connectivity check here. A network failure therefore reaches the error callback
     * and shows the generic server error text.
     */
    private fun callRemoveFamilyMemberAPI() {
        showLoader()
        disposableRemoveFamily = RetrofitApiClient.createService(ApiInterface::class.java)
            .putRemoveFamilyMember(userData.resource_id, selectedChildren.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<CommonResponse<Any>> ->
                if (response.isSuccessful) {
                    showToast(response.body()?.message)
                    // After a successful removal, this member's screen has nothing left to show,
                    // so the app restarts at the dashboard.
                    openDashboardActivity()
                } else if (response.code() == 401) {
                    // 401 means the session is no longer authorised, and the BaseFragment handler
                    // takes over.
                    handleAuthorizationFailed()
                } else {
                    val error = ErrorUtils.parseError(response)
                    showToast(error.message)
                }
                // The loader is dismissed after every branch of the success callback, as well as
                // in the error callback.
                dismissLoader()
            },
                { throwable ->
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                })
    }

    private fun openDashboardActivity() {
        val i = Intent(requireActivity(), MainActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, so
            // Back cannot return to the removed member.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(i)
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so toggling it does not
     * shift the other views.
     */
    fun setSaveButtonVisibility(isSetVisible: Boolean) {
        buttonSave?.visibility = if (isSetVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Kept as a field so that the same instance can be removed in setUpDataWithView; only
     * afterTextChanged acts.
     */
    val showSaveOnEdit = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // isShown is also false while any ancestor is hidden, in which case the visibility is
            // simply set again.
            if (!buttonSave.isShown) {
                setSaveButtonVisibility(true)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    fun setSimpleCallBackListener(callListener: SimpleCallbackListener<String>) {
        this.listener = callListener
    }

    /**
     * Offline, the content is replaced by the network error message and no request is made.
     */
    private fun callGetChildInfoApi(childId: String) {
        if (!NetworkUtilities.isInternet(requireActivity())) {
            progressBar?.visibility = View.GONE
            mainLayout?.visibility = View.GONE
            textViewNoData?.text = getString(R.string.hint_networkError)
            textViewNoData?.visibility = View.VISIBLE
            return
        }

        val userId = SharedPreferenceManager.getUserId(requireActivity())

        // Hides the form and the no-data text until the response arrives.
        showProgressBar()

        disposableGetChildInfo = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetPatientInfo(userId, childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<GetChildInfoResponse> ->
                dismissProgressBar()
                // dismissProgressBar has just shown mainLayout; an empty body hides it again
                // behind the no-data message.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // Both helpers read the same body. setDatePickerData force-unwraps dob, so
                        // a body without dob throws inside this callback.
                        setExistingData(response.body())
                        setDatePickerData(response.body()?.dob)
                    } else {
                        mainLayout?.visibility = View.GONE
                        textViewNoData?.text = getString(R.string.no_data_available)
                        textViewNoData?.visibility = View.VISIBLE
                    }
                    // Loading leaves the form in its unedited state, with save hidden.
                    setSaveButtonVisibility(false)
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error = ErrorUtils.parseError(response)
                    showToast(error.message!!)
                }
            },
                { throwable ->
                    showToast(getString(R.string.error_server_error_message))
                    dismissProgressBar()
                })
    }

    /*
         For Delete the picture
    */
    fun callDeleteProfilePic(parentId: String, childId: String) {
        // Offline only produces a toast; the photo and the view are left unchanged.
        if (!NetworkUtilities.isInternet(requireActivity())) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        showLoader()

        disposableDeleteProfilePic = RetrofitApiClient.createService(ApiInterface::class.java)
            .callDeleteChildProfilePic(parentId, childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<CommonResponse<Any>> ->
                if (response.isSuccessful) {

                    showToast(response.body()?.message ?: "")

                    // The relation comes from the first child_parent entry, or "None of above"
                    // when the list is empty. Together with the gender, setChildImage uses it with
                    // an empty URL to choose the placeholder image.
                    val relation =
                        if (selectedChildren.child_parent.isNullOrEmpty()) "None of above" else selectedChildren.child_parent?.get(
                            0
                        )?.relation

                    AppAndroidUtils.setChildImage(
                        context,
                        "",
                        selectedChildren.gender.orEmpty(),
                        relation.orEmpty(),
                        imageViewProfilePic
                    )
                    textViewDeletePhoto?.visibility = View.GONE
                    // Cleared so that later updates send no picture and the delete link stays
                    // hidden.
                    imageUrl = ""
                    // Tells the host activity that the profile changed.
                    MedicalHistoryActivity.profileUpdated = true
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error = ErrorUtils.parseError(response)
                    showToast(error.message!!)
                }
                dismissLoader()
            }, {
                showToast(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    /**
     * The parameter shadows the field, so every read here uses the fetched response, while the
     * field keeps the argument copy.
     */
    private fun setExistingData(selectedChildren: GetChildInfoResponse?) {

        imageUrl = selectedChildren?.profile_image ?: ""

        // The delete link is shown only when a photo URL exists.
        if (TextUtils.isEmpty(imageUrl)) {
            textViewDeletePhoto?.visibility = View.GONE
        } else {
            textViewDeletePhoto?.visibility = View.VISIBLE
        }

        // Computed once and reused below: for the placeholder image, for the spinner selection,
        // and to lock the spinner for "Self".
        val relation = if (selectedChildren?.child_parent.isNullOrEmpty())
            "None of above"
        else selectedChildren?.child_parent?.get(0)?.relation

        AppAndroidUtils.setChildImage(
            requireActivity(),
            selectedChildren?.profile_image ?: "",
            selectedChildren?.gender ?: "",
            relation.orEmpty(),
            imageViewProfilePic
        )
        // Called only after a non-null body check, so the !! holds.
        editTextName?.setText(selectedChildren!!.name)

        // The match is case-insensitive against the male, female and undefined strings. A value
        // matching none of them leaves genderState and the radio label as they were. Note that the
        // undefined case displays the unspecified string.
        if (selectedChildren?.gender.equals(getString(R.string.male), true)) {
            genderState = 0    //Male
            radioGender?.text = getString(R.string.male)
            radioGender?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_male_white_24dp, 0, 0)
        } else if (selectedChildren?.gender.equals(getString(R.string.female), true)) {
            genderState = 1   //FeMale
            radioGender?.text = getString(R.string.female)
            radioGender?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_female_white_24dp, 0, 0)
        } else if (selectedChildren?.gender.equals(getString(R.string.undefined), true)) {
            genderState = 2   //Undefined
            radioGender?.text = getString(R.string.unspecified)
            radioGender?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_netural_gender_white, 0, 0)
        }

        // Every check change advances genderState in the cycle 0→1→2→0, whatever isChecked is. For
        // example, starting at male, two taps give unspecified. Setting the listener again on each
        // load replaces the previous one.
        radioGender?.setOnCheckedChangeListener { buttonView, isChecked ->
            setSaveButtonVisibility(true)
            when (genderState) {
                0 -> {
                    genderState = 1
                    radioGender?.text = getString(R.string.female)
                    radioGender?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_female_white_24dp, 0, 0)
                }
                1 -> {
                    genderState = 2
                    radioGender?.text = getString(R.string.unspecified)
                    radioGender?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_netural_gender_white, 0, 0)
                }
                2 -> {
                    genderState = 0
                    radioGender?.text = getString(R.string.male)
                    radioGender?.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_male_white_24dp, 0, 0)
                }
            }
        }

        // The watchers are attached only after the fields are filled, so the loaded values do not
        // reveal the save button.
        editTextName?.addTextChangedListener(showSaveOnEdit)

        editTextChildMobile?.addTextChangedListener(showSaveOnEdit)

        // The same UTC dob yields two forms: day/month/year for display and year-month-day for
        // dateOfBirth. dob!! throws if the server omits it.
        textViewDob?.text = AppAndroidUtils.getDateFromUTCddMMyyyy(selectedChildren!!.dob!!)
        dateOfBirth = AppAndroidUtils.getDateFromUTCyyyyMMdd(selectedChildren!!.dob!!)

        if (dateOfBirth.isNotEmpty()) {
            val calendar = Calendar.getInstance()
            val splitDob = dateOfBirth.split("-").toTypedArray()
            // dateOfBirth holds a 1-based month, Calendar expects a 0-based one
            calendar.set(splitDob[0].toInt(), splitDob[1].toInt() - 1, splitDob[2].toInt())

            // The pair is completed years first, then the remaining months.
            val result: Pair<Int, Int> = AppAndroidUtils.calculateAge(calendar.time)

            // Example: 18 years 3 months gives 18*12+3 = 219, which is greater than 216, so the
            // row is shown. Exactly 18 years 0 months gives 216, so the row is hidden.
            val totalMonths =
                result.first * 12 + result.second //Total months includes year*12 as total months and then onwards add month to it

            // The mobile row appears only when a mobile number is stored and the member is older
            // than 216 months.
            if (!selectedChildren.child_mobile.isNullOrEmpty() &&
                totalMonths > 18 * 12
            ) {

                editTextChildMobile?.setText(selectedChildren.child_mobile)
                llChildMobile?.visibility = View.VISIBLE
            } else {
                llChildMobile?.visibility = View.GONE
            }
        }

        // The text is filled whenever a number exists, even while the row is hidden, so an update
        // still sends the stored number.
        if (!selectedChildren.child_mobile.isNullOrBlank()) {
            editTextChildMobile?.setText(selectedChildren.child_mobile)
        }

        if (selectedChildren.uid.isNullOrEmpty()) {
            textViewUID?.visibility = View.GONE
        } else {
            // Without a UID the label is hidden; otherwise it reads "UID: " followed by the value.
            textViewUID?.text = """UID: ${selectedChildren.uid.orEmpty()}"""
        }
        val membershipDateText = selectedChildren.subscription_info?.joining_date ?: ""
        if (TextUtils.isEmpty(membershipDateText)) {
            layoutMemberShipDate?.visibility = View.GONE
            layoutMemberShipExpiryDate?.visibility = View.GONE
        } else {
            layoutMemberShipDate?.visibility = View.GONE
            layoutMemberShipExpiryDate?.visibility = View.GONE

            // Both texts are formatted from the UTC joining and expiry dates, and only when a
            // joining date exists.
            textViewMembershipDate?.text =
                AppAndroidUtils.getMemberShipDateFromUTC(selectedChildren.subscription_info?.joining_date)
            textViewMembershipExpDate?.text =
                AppAndroidUtils.getMemberShipDateFromUTC(selectedChildren.subscription_info?.expiry_date)
        }

        if (selectedChildren.child_parent.isNullOrEmpty()) {
            dividerParent?.visibility = View.GONE
            labelParent?.visibility = View.GONE
            recyclerViewFamily?.visibility = View.GONE
        } else {
            dividerParent?.visibility = View.VISIBLE
            labelParent?.visibility = View.VISIBLE
            recyclerViewFamily?.visibility = View.VISIBLE

            recyclerViewFamily?.layoutManager = LinearLayoutManager(requireActivity())
            // This fragment is passed as the click listener, so item clicks arrive in
            // onListItemClick.
            val adapter = CasePaperFamilyAdapter(selectedChildren.child_parent ?: mutableListOf(), this, requireActivity())
            recyclerViewFamily?.adapter = adapter
        }

        // Copies the anthropometric parameters and the chart type into the host's static
        // selectedChild, so other screens read the fetched values.
        MedicalHistoryActivity.selectedChild.relevant_anthropometical_parameters =
            selectedChildren.relevant_anthropometical_parameters
        MedicalHistoryActivity.selectedChild.assigned_chart_type = selectedChildren?.assigned_chart_type

        // The spinner is rebuilt on every load and preselects the fetched relation.
        setRelationsToSpinner(AppAndroidUtils.getRelationList(),relation)

        // A member whose relation is "Self" cannot change it.
        spinnerRelation?.isEnabled = relation != "Self"

    }

    /*
          For Date Picker
    */
    private fun setDatePickerData(dob: String?) {
        // Both dob and the parsed date are force-unwrapped, so a missing or unparsable dob throws.
        val dateTemp = AppAndroidUtils.getDateObjectFromUTC(dob!!)
        val calendar = Calendar.getInstance()

        textViewAge?.apply {
            // The age text has the form "5 years  3 months", with two spaces before the months.
            text =
                """${AppAndroidUtils.calculateAge(dateTemp!!).first} years  ${AppAndroidUtils.calculateAge(dateTemp).second} months"""
        }

        calendar.time = dateTemp

        // The picker opens at the stored date of birth; these values are captured once per load.
        var year = calendar[Calendar.YEAR]
        var month = calendar[Calendar.MONTH]
        var day = calendar[Calendar.DAY_OF_MONTH]

        textViewDob?.apply {
            setOnClickListener {

                val datePicker =
                    DatePickerDialog(requireActivity(), DatePickerDialog.OnDateSetListener() { view, yearOfDate, monthOfYear, dayOfMonth ->
                        setSaveButtonVisibility(true)
                        // DatePickerDialog reports a 0-based month, so 1 is added for display and
                        // for dateOfBirth. For example, March arrives as 2 and is stored as 3.
                        val i = monthOfYear + 1
                        val dateToDisplay = """${AppAndroidUtils.checkDigit(dayOfMonth)}/${AppAndroidUtils.checkDigit(
                            i
                        )}/$yearOfDate"""
                        textViewDob?.text = dateToDisplay
                        // Built in the same year-month-day order that setExistingData produces,
                        // because callUpdatePatientApi converts it with getUTCDateFromyyyyMMdd.
                        dateOfBirth = yearOfDate.toString() + "-" + AppAndroidUtils.checkDigit(i)
                            .toString() + "-" + AppAndroidUtils.checkDigit(dayOfMonth)

                        val currentDate = Calendar.getInstance()
                        // Calendar also counts months from 0, so the picker's month is used here
                        // without the +1.
                        currentDate[yearOfDate, monthOfYear] = dayOfMonth
                        textViewAge?.apply {
                            text =
                                """${AppAndroidUtils.calculateAge(currentDate.time).first} years  ${AppAndroidUtils.calculateAge(currentDate.time).second} months"""
                        }

                    }, year, month, day)
                val now = Calendar.getInstance()
                // Setting maxDate to now keeps future birth dates out of the picker.
                datePicker.datePicker.maxDate = now.timeInMillis
                datePicker.show()
            }
        }
    }

    private fun validateDataAndUpdateChild() {

        // If genderState is outside 0..2, the male default is kept.
        var gender = getString(R.string.male)

        when (genderState) {
            0 -> {
                gender = getString(R.string.male)
            }
            1 -> {
                gender = getString(R.string.female)
            }
            2 -> {
                gender = getString(R.string.undefined)
            }
        }

        // The name is trimmed before the check, so an input of only spaces is rejected with the
        // name error.
        if (TextUtils.isEmpty(editTextName.text.trim().toString())) {
            showToast(getString(R.string.error_name))
            return
        }

        val name = editTextName?.text.toString().trim()

        // Sends the current imageUrl, so a plain save keeps the existing photo.
        callUpdatePatientApi(name, imageUrl, gender, dateOfBirth, editTextChildMobile?.text.toString().trim())
    }

    /**
     * Shared by the save button and by a finished photo upload, so both send every form field.
     */
    private fun callUpdatePatientApi(
        name: String,
        profilePic: String,
        gender: String,
        dateOfBirth: String,
        childMobile: String
    ) {
        if (!NetworkUtilities.isInternet(requireActivity())) {
            showToast(getString(R.string.hint_networkError))
            return
        }

        val userId = SharedPreferenceManager.getUserId(requireActivity())

        // The year-month-day text is converted to UTC before sending.
        val utcDate = AppAndroidUtils.getUTCDateFromyyyyMMdd(dateOfBirth)

        // If there is no spinner or no selection, toString on null yields the text "null".
        val relation = spinnerRelation?.selectedItem.toString()

        val child = Child(utcDate, gender, name, profilePic, relation, childMobile)
        val request = AddPatientRequest(child)

        showLoader()

        disposableUpdateChild = RetrofitApiClient.createService(ApiInterface::class.java)
            .callUpdatePatient(userId, selectedChildren.id ?: "", request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: Response<CommonResponse<Any>> ->
                if (response.isSuccessful) {
                    // Clearing focus lets the name's focus listener show save again on the next
                    // tap.
                    setSaveButtonVisibility(false)
                    editTextName?.clearFocus()
                    showToast(response.body()?.message!!)
                    // Only gender is written back to selectedChildren, which the later placeholder
                    // images use.
                    selectedChildren.gender = gender

                    // The static selectedChild is updated and the listener is called only under
                    // MedicalHistoryActivity; under other hosts a success just shows the toast.
                    if (activity is MedicalHistoryActivity) {

                        MedicalHistoryActivity.profileUpdated = true
                        MedicalHistoryActivity.selectedChild.name = name
                        MedicalHistoryActivity.selectedChild.profile_image = profilePic
                        MedicalHistoryActivity.selectedChild.dob =
                            AppAndroidUtils.getUTCDateFromyyyyMMdd(dateOfBirth)
                        MedicalHistoryActivity.selectedChild.gender = gender

                        val relation = if (selectedChildren.child_parent.isNullOrEmpty())
                            "None of above"
                        else selectedChildren.child_parent?.get(0)?.relation

                        // imageUrl and profilePic carry the same value in both callers, so the
                        // redrawn image matches what was sent.
                        AppAndroidUtils.setChildImage(
                            context,
                            imageUrl,
                            gender,
                            relation.orEmpty(),
                            imageViewProfilePic
                        )

                        listener?.setData(name)
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error = ErrorUtils.parseError(response)
                    showToast(error.message!!)
                }
                dismissLoader()
            },
                {
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                })
    }

    /*
           For Select the image
    */
    private fun selectImage() {
        // Without the storage permission, the request below triggers onPermissionsGranted, which
        // calls this method again.
        val perms =
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(requireActivity(), *perms)) {
            // Request code REQUEST_CODE_IMAGE must match the check in onActivityResult. With max size 1, only one
            // image can be taken.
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
                this, getString(R.string.msg_runtime_permission),
                AppAndroidUtils.REQUEST_CODE_PERMISSION,
                *perms
            )
        }
    }

    /**
     * Re-entering selectImage opens the picker now that the permission is held.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        selectImage()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result so that EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with the image request code continues.
        if (resultCode == Activity.RESULT_OK && requestCode == AppAndroidUtils.REQUEST_CODE_IMAGE) {
            // A picked image is dropped while offline, since it could not be uploaded.
            if (!NetworkUtilities.isInternet(requireActivity())) {
                showToast(getString(R.string.error_image_upload))
                return
            }
            try {
                val imagePathList: ArrayList<String> = ArrayList()
                // Any exception, including a null image list, is caught below and only printed.
                val images = ImagePicker.getImages(data)!!
                for (img in images) {
                    imagePathList.add(img.path)
                }
                if (imagePathList.isNotEmpty()) {
                    // Only the first path is uploaded; AWSFileUtils reports back through
                    // onSuccess, onError and the progress callbacks.
                    AWSFileUtils(requireActivity(), imagePathList[0], this).beginUpload()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * After an upload, the update is sent at once with the current form values, so any unsaved
     * name, gender, date or mobile edits are saved together with the photo.
     */
    override fun onSuccess(imgUrl: String) {
        imageUrl = imgUrl

        // Same relation fallback as in setExistingData, used to pick the image.
        val relation = if (selectedChildren.child_parent.isNullOrEmpty())
            "None of above"
        else selectedChildren.child_parent?.get(0)?.relation

        AppAndroidUtils.setChildImage(
            context,
            imageUrl,
            selectedChildren.gender.orEmpty(),
            relation.orEmpty(),
            imageViewProfilePic
        )

        if (TextUtils.isEmpty(imageUrl)) {
            textViewDeletePhoto?.visibility = View.GONE
        } else {
            textViewDeletePhoto?.visibility = View.VISIBLE
        }

        // Same gender mapping as in validateDataAndUpdateChild. That method's empty-name check is
        // not repeated here.
        var gender = getString(R.string.male)

        when (genderState) {
            0 -> {
                gender = getString(R.string.male)
            }
            1 -> {
                gender = getString(R.string.female)
            }
            2 -> {
                gender = getString(R.string.undefined)
            }
        }

        val name = editTextName?.text.toString().trim()
        callUpdatePatientApi(name, imageUrl, gender, dateOfBirth, editTextChildMobile?.text.toString().trim())
    }

    override fun onError(errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * AWSFileUtils upload progress is shown with the same loader that the requests use.
     */
    override fun showProgressDialog() {
        showLoader()
    }

    override fun hideProgressDialog() {
        dismissLoader()
    }

    /**
     * Show progress bar
     */
    private fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
        mainLayout?.visibility = View.GONE
        textViewNoData?.visibility = View.GONE
    }

    /**
     * Dismiss progress bar
     */
    private fun dismissProgressBar() {
        // The form is shown again and the no-data text is hidden, whatever the outcome.
        progressBar?.visibility = View.GONE
        mainLayout?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The flag is cleared first, so the refetch happens only once per interrupted stop.
        if (reloadChildInfo) {
            reloadChildInfo = false
            callGetChildInfoApi(selectedChildren.id.orEmpty())
        }
    }

    override fun onStop() {
        super.onStop()
        // Read before disposing. A finished request already reports disposed, so only an in-flight
        // fetch sets the flag.
        reloadChildInfo = disposableGetChildInfo?.isDisposed == false
        disposableGetChildInfo?.dispose()
        disposableUpdateChild?.dispose()
        disposableDeleteProfilePic?.dispose()
        disposableRemoveFamily?.dispose()

        // Clears the loader in case a request was cancelled before its callback could dismiss it.
        dismissLoader()
    }

    override fun onListItemClick(item: Int) {

    }

    /**
     * If the relation is not among the items, indexOf returns -1 and that index is passed to
     * setSelection.
     */
    private fun setRelationsToSpinner(items: MutableList<String>, selectedRelation: String?) {
        val dataAdapter = object : ArrayAdapter<String>(
            requireActivity(), R.layout.simple_spinner_item,
            items
        ) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val mView = super.getDropDownView(position, convertView, parent)

                if (position == 0) {
                    mView.visibility = View.VISIBLE
                } else {
                    mView.visibility = View.VISIBLE
                }
                return mView
            }
        }

        // Closed rows use the app's simple_spinner_item, while open rows use the platform dropdown
        // layout.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinnerRelation?.adapter = dataAdapter

        spinnerRelation?.setSelection(items.indexOf(selectedRelation))

    }

    fun isShowMainLayout(show: Boolean) {
        // Does nothing while the fragment is not attached, because the views and requireActivity
        // need it attached.
        if (isAdded){
            setSaveButtonVisibility(false)
            if (show){
                // Showing rewires the listeners and fetches the member again before the parent
                // layout appears.
                setUpDataWithView()
                parentLayout?.visibility = View.VISIBLE
            } else{
                parentLayout?.visibility = View.GONE
            }
        }
    }
}
