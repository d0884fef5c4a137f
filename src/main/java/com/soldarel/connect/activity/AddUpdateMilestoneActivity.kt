/*
 * Lets the user mark a milestone received through the intent as achieved, set the date it
 * happened, attach a photo and save it through an add or edit API call. setUpDataWithView wires
 * everything from onCreate. The date dialog, the two age fields (years and months since the
 * child's date of birth) and updateDate all rewrite textViewMilestoneDate and milestoneDate,
 * bounded by MedicalHistoryActivity.selectedChild's date of birth and today. Photos are uploaded
 * by AWSFileUtils, which reports back through this activity's listener methods and fills imageUrl.
 * A successful save sets isDataChanged, so leaving the screen returns RESULT_OK.
 */
package com.soldarel.connect.activity

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.DatePicker

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.soldarel.connect.R
import com.soldarel.connect.aws.AWSFileUtils
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.imagepicker.model.Config
import com.soldarel.connect.imagepicker.ui.imagepicker.ImagePicker
import com.soldarel.connect.model.milestone.AddUpdateMilestoneRequest
import com.soldarel.connect.model.milestone.AddUpdateMilestoneResponse
import com.soldarel.connect.model.milestone.MilestoneData
import com.soldarel.connect.model.milestone.MilestoneRequest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_add_update_milestone.*

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Response

class AddUpdateMilestoneActivity : BaseActivity(), EasyPermissions.PermissionCallbacks,
    AWSFileUtils.OnAwsImageUploadListener {

    /**
     * URL of the milestone photo, sent with the save request; an empty string means no photo. Set
     * from the existing milestone, by onSuccess after an upload, and cleared by the delete dialog.
     */
    private var imageUrl = ""
    /**
     * Date in year-month-day form, written by updateDate or taken from date_achieved;
     * onSaveButtonClick converts it back to UTC.
     */
    private var milestoneDate = ""

    /**
     * Holds either the add or the edit call, as chosen in callAddOrUpdateMilestoneApi.
     */
    private var milestoneApi: Observable<Response<AddUpdateMilestoneResponse>>? = null
    private var milestoneSwitch = false

    private lateinit var milestoneData: MilestoneData

    /**
     * The typed age is capped so it cannot lead past today. maxYearValue is the child's current
     * age in full years. maxMonthValue is 11, except when the years field equals that age; then it
     * is the months part of the current age. For example, at an age of 2 years 5 months, years 2
     * allows up to 5 months and years 1 allows up to 11.
     */
    private var minYearValue = 0
    var maxYearValue = 0
    private var minMonthValue = 0
    var maxMonthValue = 0
    /**
     * The child's current age as (years, months), computed once in setUpDataWithView.
     */
    lateinit var yearMonthFromChildDOB: Pair<Int, Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_update_milestone)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        setUpActivityToolBar(getString(R.string.milestones))
        // Falls back to an empty MilestoneData when the intent carries no milestone.
        milestoneData = intent.getParcelableExtra(ARG_MILESTONE) ?: MilestoneData()
        textViewMilestoneText.text = milestoneData.name
        // Requires achieved to be non-null; the !! throws otherwise.
        switchMilestone.isChecked = milestoneData.achieved!!
        imageUrl = milestoneData.file ?: ""
        if (!TextUtils.isEmpty(imageUrl)) {
            loadCircularImage(milestoneData.file, imageViewMilestonePic)
        }

        // Requires selectedChild's dob to be set and parseable; each !! on it in this class throws
        // otherwise.
        yearMonthFromChildDOB = AppAndroidUtils.calculateAge(
            AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)!!
        )
        minYearValue = 0
        maxYearValue = yearMonthFromChildDOB.first
        minMonthValue = 0
        maxMonthValue = 11

        // The dialog's starting date is the saved achieved date, if any. Otherwise it is today,
        // and updateDate also writes today into the text and milestoneDate, so a new milestone
        // starts out dated today.
        val today = Calendar.getInstance()
        if (milestoneData.date_achieved != null && milestoneData.date_achieved!!.isNotEmpty()) {
            textViewMilestoneDate.text =
                AppAndroidUtils.getDateFromUTCddMMyyyy(milestoneData.date_achieved!!)
            milestoneDate =
                AppAndroidUtils.getDateFromUTCyyyyMMdd(milestoneData.date_achieved!!)
            today.time =
                AppAndroidUtils.getDateObjectFromUTC(milestoneData.date_achieved!!)!!
        } else {
            updateDate(
                today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.MONTH),
                today.get(Calendar.YEAR)
            )
        }

        // Captured and reassigned by the dialog listener and both text watchers; the dialog itself
        // is moved with dpd.updateDate.
        var year = today.get(Calendar.YEAR)
        var month = today.get(Calendar.MONTH)
        var day = today.get(Calendar.DAY_OF_MONTH)

        val dpd =
            DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    view: DatePicker, selectedYear: Int, selectedMonth: Int, selectedDay: Int
                ) {
                    val selectedDate = Calendar.getInstance()
                    selectedDate.set(selectedYear, selectedMonth, selectedDay)
                    // Turns the picked date into an age at that date. Setting the two fields fires
                    // their watchers, which derive a date from the age.
                    val yearMonthPair = AppAndroidUtils.calculateYearsAndMonths(
                        AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)!!,
                        selectedDate.time
                    )
                    // Reads the years field before the next line overwrites it; the years watcher
                    // fired by that setText then sets maxMonthValue again from the new value.
                    maxMonthValue =
                        if (editTextYears.text.toString().toIntOrNull() == maxYearValue) yearMonthFromChildDOB.second else 11
                    editTextYears.setText(yearMonthPair.first.toString())
                    editTextMonths.setText(yearMonthPair.second.toString())
                    // Runs after the setText calls, so the exact picked day replaces the date the
                    // watchers derived from the age.
                    updateDate(selectedDay, selectedMonth, selectedYear)
                    year = selectedYear
                    month = selectedMonth
                    day = selectedDay
                }

            }, year, month, day)
        val minCalendar = Calendar.getInstance()
        minCalendar.time =
            AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)
        // The dialog only offers dates from the child's birth up to now.
        dpd.datePicker.minDate = minCalendar.timeInMillis
        dpd.datePicker.maxDate = Calendar.getInstance().timeInMillis
        // Prefills the age fields from the starting date. This runs before the watchers are
        // attached below, so these setText calls do not recompute the date.
        val yearMonthPair = AppAndroidUtils.calculateYearsAndMonths(
            AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)!!,
            today.time
        )
        editTextYears.setText(yearMonthPair.first.toString())
        editTextMonths.setText(yearMonthPair.second.toString())
        maxMonthValue =
            if (yearMonthFromChildDOB.first == editTextYears.text.toString().toInt()) yearMonthFromChildDOB.second else 11

        textViewMilestoneDate.setOnClickListener { dpd.show() }

        imageViewMilestonePic.setOnClickListener { selectImage() }

        editTextYears.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Rebuilds the date as date of birth plus the typed years and months, then adjusts the
            // day so it stays between birth and today.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    return
                }
                var inputYear = s.toString().toInt()
                // Going over the maximum replaces the text. setText("") re-enters this watcher
                // with empty text, which returns at once. append re-enters it with the maximum,
                // and this call then carries on with inputYear set to the maximum.
                if (inputYear > maxYearValue) {
                    showToast("You can't add milestone for the future date.")
                    editTextYears.setText("")
                    editTextYears.append(maxYearValue.toString())
                    inputYear = maxYearValue
                }
                // At the maximum age in years, the months field is forced to the months part of
                // the current age; that setText fires the months watcher.
                if (yearMonthFromChildDOB.first == inputYear) {
                    maxMonthValue = yearMonthFromChildDOB.second
                    editTextMonths.setText(maxMonthValue.toString())
                } else {
                    maxMonthValue = 11
                }
                // For example, dob 2020-03-15 with 1 year and 2 months gives 2021-05-15; its day
                // of month is always the birth day, or earlier when that month is shorter.
                var selectedDate = Calendar.getInstance()
                val date =
                    AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)
                selectedDate.time = date!!
                selectedDate.add(Calendar.YEAR, inputYear)
                // Relies on the months field holding a number at this point.
                selectedDate.add(Calendar.MONTH, editTextMonths.text.toString().toInt())
                // The day comes from the dialog's current selection; only the month and year come
                // from the age.
                var dayOfMonth = dpd.datePicker.dayOfMonth
                // At age 0 years 0 months the date lies in the birth month. A dialog day before
                // the birth day is moved to the birth day: with dob on the 20th, a dialog day of 5
                // becomes 20.
                if (editTextYears.text.toString().toInt() == 0) {
                    if (editTextMonths.text.toString().toInt() == 0) {
                        dayOfMonth =
                            if (dayOfMonth < selectedDate.get(Calendar.DAY_OF_MONTH)) {
                                val lastMonthDate = Calendar.getInstance()
                                lastMonthDate.time = date
                                lastMonthDate.get(Calendar.DAY_OF_MONTH)
                            } else {
                                dpd.datePicker.dayOfMonth
                            }
                    }
                }
                // At the current age the date lies in the current month, and a dialog day past the
                // birth day becomes today's day. Example: dob 2022-01-10, today 2024-03-25, age 2
                // years 2 months; a dialog day of 20 becomes 25, while 5 stays 5.
                if (editTextYears.text.toString()
                        .toInt() == yearMonthFromChildDOB.first && editTextMonths.text.toString()
                        .toInt() == yearMonthFromChildDOB.second
                ) {
                    dayOfMonth =
                        if (dayOfMonth > selectedDate.get(Calendar.DAY_OF_MONTH)) Calendar.getInstance().get(
                            Calendar.DAY_OF_MONTH
                        ) else dpd.datePicker.dayOfMonth
                }
                // The local updateDate takes (day, month, year), but the dialog's updateDate takes
                // (year, month, day).
                updateDate(
                    dayOfMonth,
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.YEAR)
                )
                dpd.updateDate(
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    dayOfMonth
                )
                year = selectedDate.get(Calendar.YEAR)
                month = selectedDate.get(Calendar.MONTH)
                day = dayOfMonth
            }
        })

        editTextMonths.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Same steps as the years watcher, driven by the typed months. It uses the years field
            // as it stands and leaves maxMonthValue unchanged.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s)) {
                    return
                }
                var inputMonth = s.toString().toInt()
                // maxMonthValue comes from the years watcher or the dialog listener, so which cap
                // applies depends on the years last entered.
                if (inputMonth > maxMonthValue) {
                    showToast(getString(R.string.error_future_milestone))
                    editTextMonths.setText("")
                    editTextMonths.append(maxMonthValue.toString())
                    inputMonth = maxMonthValue
                }
                var selectedDate = Calendar.getInstance()
                val date =
                    AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)
                selectedDate.time = date!!
                selectedDate.add(Calendar.YEAR, editTextYears.text.toString().toInt())
                selectedDate.add(Calendar.MONTH, inputMonth)
                var dayOfMonth = dpd.datePicker.dayOfMonth
                // The birth-month day rule, as in the years watcher.
                if (editTextYears.text.toString().toInt() == 0 && inputMonth == 0) {
                    dayOfMonth =
                        if (dayOfMonth < selectedDate.get(Calendar.DAY_OF_MONTH)) {
                            val lastMonthDate = Calendar.getInstance()
                            lastMonthDate.time = date
                            lastMonthDate.get(Calendar.DAY_OF_MONTH)
                        } else {
                            dpd.datePicker.dayOfMonth
                        }
                }
                // The current-month day rule, as in the years watcher.
                if (editTextYears.text.toString()
                        .toInt() == yearMonthFromChildDOB.first && inputMonth == yearMonthFromChildDOB.second
                ) {
                    dayOfMonth =
                        if (dayOfMonth > selectedDate.get(Calendar.DAY_OF_MONTH)) Calendar.getInstance().get(
                            Calendar.DAY_OF_MONTH
                        ) else dpd.datePicker.dayOfMonth
                }
                updateDate(
                    dayOfMonth,
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.YEAR)
                )
                dpd.updateDate(
                    selectedDate.get(Calendar.YEAR),
                    selectedDate.get(Calendar.MONTH),
                    dayOfMonth
                )
                year = selectedDate.get(Calendar.YEAR)
                month = selectedDate.get(Calendar.MONTH)
                day = dayOfMonth
            }
        })
        // Leaving an empty age field writes "0", which fires its watcher and recomputes the date.
        editTextYears.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    val ageValue = editTextYears.text.toString()
                    if (TextUtils.isEmpty(ageValue.trim())) {
                        editTextYears.setText("0")
                    }
                }
            }
        editTextMonths.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) {
                    val ageValue = editTextMonths.text.toString()
                    if (TextUtils.isEmpty(ageValue.trim())) {
                        editTextMonths.setText("0")
                    }
                }
            }
    }

    /**
     * month is 0-based as in Calendar, so 1 is added. Day 5, month 0, year 2023 shows
     * checkDigit(5)/checkDigit(1)/2023 and stores 2023-checkDigit(1)-checkDigit(5).
     */
    fun updateDate(day: Int, month: Int, year: Int) {
        textViewMilestoneDate.text =
            "${AppAndroidUtils.checkDigit(day)}/${AppAndroidUtils.checkDigit(month + 1)}/$year"
        milestoneDate =
            "${year}-${AppAndroidUtils.checkDigit(month + 1)}-${AppAndroidUtils.checkDigit(day)}"
    }

    /** Opens the image picker, asking for storage permission first if needed */
    private fun selectImage() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            // The picker runs in multiple mode but with a maximum size of 1, so only one image can
            // come back; request code REQUEST_CODE_IMAGE is the one onActivityResult checks.
            ImagePicker.with(this).setFolderMode(true)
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
            // Request code REQUEST_CODE_PERMISSION; on a grant, onPermissionsGranted calls selectImage again, and the
            // permission check then passes.
            EasyPermissions.requestPermissions(
                this, getString(R.string.msg_runtime_permission)
                , AppAndroidUtils.REQUEST_CODE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Called back after a grant through the EasyPermissions forwarding below, and starts the
     * picker.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        selectImage()
    }

    /**
     * A denial does nothing, so no picker opens.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /** Uploads the picked milestone image to AWS */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with the image request code is handled. With no connection the
        // user is told and nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AppAndroidUtils.REQUEST_CODE_IMAGE) {
                if (!NetworkUtilities.isInternet(this)) {
                    showToast(getString(R.string.error_image_upload))
                    return
                }
                val result = ArrayList<String>()
                // Requires getImages to return a list for this result; only the first path is
                // uploaded.
                for (image in ImagePicker.getImages(data)!!) {
                    result.add(image.path)
                }
                if (result.isNotEmpty()) {
                    // The upload reports through onSuccess, onError, showProgressDialog and
                    // hideProgressDialog on this activity.
                    AWSFileUtils(
                        this@AddUpdateMilestoneActivity,
                        result[0], this
                    ).beginUpload()
                }
            }
        }
    }

    /**
     * Only the local URL and preview change here; the server sees the new photo only when the
     * milestone is saved.
     */
    override fun onSuccess(imgUrl: String) {
        imageUrl = imgUrl
        loadCircularImage(imgUrl, imageViewMilestonePic)
    }

    /**
     * Saving needs the switch on and a date shown. The select_date text appears only after
     * onClearButtonClick, since setup always writes a date. The request combines milestoneData's
     * id, name and age with milestoneDate converted to UTC.
     */
    fun onSaveButtonClick(view: View) {
        milestoneSwitch = switchMilestone.isChecked
        if (!milestoneSwitch) {
            showToast(getString(R.string.error_switch_milestone))
            return
        }
        if (textViewMilestoneDate.text == getString(R.string.select_date)) {
            showToast(getString(R.string.error_milestone_date))
            return
        }
        val milestoneModel = MilestoneRequest(
            milestoneData.id, milestoneData.name,
            milestoneData.age, AppAndroidUtils.getUTCDateFromyyyyMMdd(milestoneDate), milestoneSwitch,
            imageUrl
        )
        callAddOrUpdateMilestoneApi(AddUpdateMilestoneRequest(milestoneModel))
    }

    /**
     * Each setText("0") fires its watcher, which writes a derived date. The date text is reset
     * last, so it shows select_date, while milestoneDate keeps what the watchers wrote.
     */
    fun onClearButtonClick(view: View) {
        switchMilestone.isChecked = false
        editTextMonths.setText("0")
        editTextYears.setText("0")
        textViewMilestoneDate.text = getString(R.string.select_date)
    }

    private var disposableAddUpdateMilestone: Disposable? = null
    /**
     * A milestone whose child_id is null or empty is added; one with a child_id is edited. Both
     * paths require milestone_id to be non-null.
     */
    private fun callAddOrUpdateMilestoneApi(addUpdateMilestoneRequest: AddUpdateMilestoneRequest) {
        if (!NetworkUtilities.isInternet(this@AddUpdateMilestoneActivity)) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        // The loader stays up until a result or error callback dismisses it, or onStop does.
        showLoader()

        val userId = SharedPreferenceManager.getUserId(this@AddUpdateMilestoneActivity)
        if (milestoneData.child_id == null || milestoneData.child_id!!.isEmpty()) {
            val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
            milestoneApi = apiService.callAddMilestone(
                userId, MedicalHistoryActivity.selectedChild.id ?: "", addUpdateMilestoneRequest,
                addUpdateMilestoneRequest.milestone?.milestone_id!!
            )
        } else {
            val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
            milestoneApi = apiService.callEditMilestone(
                userId, MedicalHistoryActivity.selectedChild.id ?: "",
                addUpdateMilestoneRequest.milestone?.milestone_id!!, addUpdateMilestoneRequest
            )
        }
        // The request runs on the IO scheduler and results arrive on the main thread. On success
        // the activity marks the data changed, shows the server message and closes with RESULT_OK.
        // A 401 goes to handleAuthorizationFailed, and any other failure shows the parsed error
        // message. The loader is dismissed on every outcome.
        disposableAddUpdateMilestone = milestoneApi!!.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    if (response.isSuccessful) {
                        isDataChanged = true
                        showToast(response.body()?.message)
                        onBackPressed()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showToast(error.message)
                    }
                    dismissLoader()

                },
                { error -> //Throwable
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                })
    }

    /**
     * After confirmation, only imageUrl and the preview are cleared; the removal reaches the
     * server with the next save.
     */
    fun onDeletePhotoButtonClick(view: View) {
        if (TextUtils.isEmpty(imageUrl)) {
            showToast(getString(R.string.error_no_image))
            return
        }
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle(getString(R.string.milestones))
        dialog.setMessage(getString(R.string.popup_msg_delete_image))
        dialog.setButton(
            AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes)
        ) { dialog, whichButton ->
            imageUrl = ""
            imageViewMilestonePic.setImageDrawable(
                ContextCompat.getDrawable(
                    this@AddUpdateMilestoneActivity,
                    R.drawable.icon_add_image
                )
            )
        }

        dialog.setButton(
            AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.no)
        ) { dialog, whichButton -> dialog.dismiss() }
        dialog.show()
    }

    override fun onError(errorMsg: String) {
        showToast(errorMsg)
    }

    /**
     * Called during the AWS upload to show and hide the same loader that is used for the save
     * request.
     */
    override fun showProgressDialog() {
        showLoader()
    }

    override fun hideProgressDialog() {
        dismissLoader()
    }

    /**
     * Set only after a successful save; onBackPressed reads it.
     */
    private var isDataChanged = false
    /**
     * Disposing drops a request still in flight when the screen stops, so its callbacks never run
     * after the stop.
     */
    override fun onStop() {
        super.onStop()
        if (disposableAddUpdateMilestone != null && !disposableAddUpdateMilestone!!.isDisposed) {
            disposableAddUpdateMilestone!!.dispose()
        }
        dismissLoader()
    }

    /**
     * After a save the caller gets RESULT_OK; otherwise the activity leaves through the normal
     * back behaviour, with no result set here.
     */
    override fun onBackPressed() {
        if (isDataChanged) {
            setResult(RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }
    }

    companion object {

        private const val ARG_MILESTONE = "ARG_MILESTONE"

        /**
         * Builds the intent that opens this screen for a milestone; setUpDataWithView reads it
         * back with getParcelableExtra under ARG_MILESTONE.
         */
        fun getIntent(activity: Activity, children: MilestoneData): Intent {
            val intent = Intent(activity, AddUpdateMilestoneActivity::class.java)
            intent.putExtra(ARG_MILESTONE, children)
            return intent
        }
    }
}
