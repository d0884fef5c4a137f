/*
 * Shows a child's recorded growth and vital-sign measurements as tabbed pages and lets an entry
 * recorded by a parent have its weight and height edited. Loading runs from fetchAnthroDetails,
 * which checks the network, to callGetUploadWeightHeightListApi, and then either to
 * setUpDataWithView, which splits the returned records into one ShowAnthropometry page per
 * measurement, or to showErrorLayout. Editing runs from onEditClick to showAddUpdateRecordDialog,
 * then validateData and callUpdateUploadWeightHeightApi, which reloads the list on success. The
 * child and the age in months come from the shared companion state of MedicalHistoryActivity. Both
 * requests store their subscription in one field, which onStop disposes and onStart uses to decide
 * whether to reload.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView

import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity.Companion.patientAgeInMonth
import com.soldarel.connect.activity.MedicalHistoryActivity.Companion.selectedChild
import com.soldarel.connect.adapters.ViewAnthropometryPagerAdapter
import com.soldarel.connect.animation.ZoomOutPageTransformer
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.CommonResponse
import com.soldarel.connect.model.graph.AddAnthropometry
import com.soldarel.connect.model.graph.AddWeightHeightRequest
import com.soldarel.connect.model.graph.Anthropometry
import com.soldarel.connect.model.graph.GetUploadWeightHeightListResponse
import com.soldarel.connect.model.graph.ShowAnthropometry
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_view_anthropometry.*

import retrofit2.Response

/***
 * This activity use for show the anthropometric details of child
 */
class ViewAnthropometryActivity : BaseActivity() {

    /**
     * Holds the subscription of whichever request was started last, the list fetch or the update.
     * Each new call overwrites it, so onStop can dispose only the most recent one.
     */
    private var disposableUploadWeightHeight: Disposable? = null

    /**
     * Set in onStop when the subscription had not yet been disposed, and cleared in onStart just
     * before the list is fetched again.
     */
    private var reloadOnStart = false

    companion object {
        /**
         * Builds a plain intent that carries no extras; the child to show is read from
         * MedicalHistoryActivity.selectedChild, not from the intent.
         */
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, ViewAnthropometryActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_anthropometry)
        setUpActivityToolBar(getString(R.string.hint_growth_and_vitals))
        // The first load happens here; later loads come from retry, onActivityResult, onStart and
        // a successful update.
        fetchAnthroDetails()
    }

    /**
     * Call the api to get the anthropometric details
     */
    fun fetchAnthroDetails() {
        // With no connection, no request is made; the error layout shows the no-internet text,
        // which is the one message that also shows the retry link.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            // A null child id is sent as an empty string instead of skipping the call.
            callGetUploadWeightHeightListApi(selectedChild.id ?: "")
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1239 triggers a reload; any other result is passed to the base class
        // and otherwise ignored.
        if (requestCode == 1239) {
            fetchAnthroDetails()
        }
    }

    /**
     * Create a list according Anthropometric category(Weight, Height etc) and set the adapter
     * with view pager
     */
    private fun setUpDataWithView(response: GetUploadWeightHeightListResponse) {
        val list = arrayListOf<ShowAnthropometry>()

        //Weight
        val weightList = arrayListOf<Anthropometry>()
        // Each category below scans every record, so a record with both weight and height lands in
        // both lists, and the server's order is kept within each list. TextUtils.isEmpty treats
        // only null or zero-length text as missing, so a value of " " still counts as present.
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.weight)) {
                weightList.add(i)
            }
        }

        //Height
        val heightList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.height)) {
                heightList.add(i)
            }
        }

        //Head Circumference
        val headCircumferenceList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.head_circumference)) {
                headCircumferenceList.add(i)
            }
        }

        //Temperature
        val temperatureList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.temperature)) {
                temperatureList.add(i)
            }
        }

        //Pulse i.e. heart rate
        val pulseList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.heart_rate)) {
                pulseList.add(i)
            }
        }

        //Respiratory Rate
        val respiratoryRateList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.respiratory_rate)) {
                respiratoryRateList.add(i)
            }
        }

        //Blood Pressure
        val bloodPressureList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.blood_pressure)) {
                bloodPressureList.add(i)
            }
        }

        //Oxygen Saturation
        val oxygenSaturationList = arrayListOf<Anthropometry>()
        for (i in response.anthropometries) {
            if (!TextUtils.isEmpty(i.oxygen_saturation)) {
                oxygenSaturationList.add(i)
            }
        }
        // The pager's old views are cleared before the new adapter is set, so a reload after an
        // update rebuilds all pages.
        list.clear()
        viewPager?.removeAllViews()
        viewPager?.invalidate()
        list.add(ShowAnthropometry("Weight", weightList))
        list.add(ShowAnthropometry("Height", heightList))
        // Age decides which tabs appear. For example, 61 months gives seven tabs: Weight, Height,
        // Temperature, Pulse, Respiratory Rate, Blood Pressure and Oxygen Saturation. 60 months or
        // less gives three: Weight, Height and Head Circumference. The lists not chosen are built
        // but not shown.
        if (patientAgeInMonth > 60) {
            list.add(ShowAnthropometry("Temperature", temperatureList))
            list.add(ShowAnthropometry("Pulse", pulseList))
            list.add(ShowAnthropometry("Respiratory Rate", respiratoryRateList))
            list.add(ShowAnthropometry("Blood Pressure", bloodPressureList))
            list.add(ShowAnthropometry("Oxygen Saturation", oxygenSaturationList))
        } else {
            list.add(
                ShowAnthropometry(
                    "Head Circumference",
                    headCircumferenceList
                )
            )
        }
        val adapter: ViewAnthropometryPagerAdapter =
            ViewAnthropometryPagerAdapter(supportFragmentManager, list)
        viewPager?.adapter = adapter
        viewPager?.setPageTransformer(true, ZoomOutPageTransformer())
        // The limit equals the page count (7 or 3), so every tab's page is kept alive instead of
        // being recreated when the user swipes.
        viewPager.offscreenPageLimit = list.size
        // The tab titles come from the pager adapter, so the tabs are linked only after the
        // adapter is set.
        tabLayout?.setupWithViewPager(viewPager)
        hideErrorLayout()
    }

    /**
     * API call to get the list of uploaded weight and height
     */
    private fun callGetUploadWeightHeightListApi(
        childId: String
    ) {
        // The loader is dismissed in both the success and the error callbacks, and also in onStop.
        showLoader()
        // The work runs on the IO scheduler and the results arrive on the main thread, so the
        // callbacks may touch views directly.
        disposableUploadWeightHeight = (RetrofitApiClient.createService(
            ApiInterface::class.java
        )
            .callGetUploadWeightHeightList(
                childId = childId
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()))
            .subscribe(object : Consumer<Response<GetUploadWeightHeightListResponse>> {
                override fun accept(weightHeightResponse: Response<GetUploadWeightHeightListResponse>) {
                    dismissLoader()
                    if (weightHeightResponse.isSuccessful) {
                        // A successful response with no body falls back to a newly built response
                        // object instead of failing.
                        setUpDataWithView(
                            weightHeightResponse.body() ?: GetUploadWeightHeightListResponse()
                        )
                    } else {
                        // A 401 goes to the base class's authorization handling; other HTTP errors
                        // show the parsed server message in a dialog.
                        if (weightHeightResponse.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val error =
                                ErrorUtils.parseError(weightHeightResponse)
                            showAPIErrorDialog(
                                error.message!!
                            )
                        }
                    }
                }
            }, object : Consumer<Throwable?> {
                // Network or parsing failures give a generic error dialog and leave the current
                // layout as it is.
                override fun accept(throwable: Throwable?) {
                    dismissLoader()
                    showErrorDialog()
                }
            })
    }

    /**
     * Show the error layout if anything went wrong
     */
    private fun showErrorLayout(messages: String) {
        tabLayout?.visibility = View.GONE
        viewPager?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        textViewNoData?.text = messages
        // The retry link appears only when the message is exactly the no-internet string; any
        // other message hides it. The click listener is set again on every call and just restarts
        // fetchAnthroDetails.
        if (messages == getString(R.string.no_internet_connection)) {
            textViewRetry?.visibility = View.VISIBLE
        } else {
            textViewRetry?.visibility = View.GONE
        }
        textViewRetry?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ViewAnthropometryActivity.fetchAnthroDetails()
            }
        })
    }

    /**
     * Hide the error layout when data is received successfully
     */
    private fun hideErrorLayout() {
        // This undoes showErrorLayout, except for textViewNoData, which stays inside the now
        // hidden layoutNoInternet.
        tabLayout?.visibility = View.VISIBLE
        viewPager?.visibility = View.VISIBLE
        layoutNoInternet?.visibility = View.GONE
    }

    /**
     * When user click on the edit of the listed anthropometric then this function is called
     */
    private fun onEditClick(anthropometry: Anthropometry) {
        if (!TextUtils.isEmpty(anthropometry.recorded_by_role)) {
            // The role is compared in lower case, so "Parent" and "PARENT" both open the dialog.
            // Records with any other role, or with no role, do nothing on edit.
            when (anthropometry.recorded_by_role?.toLowerCase()) {
                "parent" -> {
                    // Missing weight or height becomes an empty field. The capture date and id are
                    // required for a parent's record.
                    showAddUpdateRecordDialog(
                        weight = anthropometry.weight ?: "",
                        height = anthropometry.height ?: "",
                        dateUtc = anthropometry.capture_date!!,
                        anthropometricId = anthropometry.id!!
                    )
                }
            }
        }
    }

    /**
     * Show the dialog to edit the anthropometric data
     */
    private fun showAddUpdateRecordDialog(
        weight: String = "",
        height: String = "",
        dateUtc: String = "",
        anthropometricId: String = "",
    ) {
        // The dialog is not cancelable, so it closes only through Cancel or a successful update.
        val context = this
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_edit_upload_weight_height, null)
        val builder = AlertDialog.Builder(context, R.style.AlertDialogTheme)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.create()
        val textViewHeader = dialogView.findViewById<TextView>(R.id.textViewHeader)
        val editTextWeight = dialogView.findViewById<EditText>(R.id.editTextWeight)
        val editTextHeight = dialogView.findViewById<EditText>(R.id.editTextHeight)
        val textViewDate = dialogView.findViewById<TextView>(R.id.textViewDate)
        val buttonCancel = dialogView.findViewById<Button>(R.id.buttonCancelDialog)
        val buttonAdd = dialogView.findViewById<Button>(R.id.buttonUpdateDialog)

        textViewHeader.text = getString(R.string.edit_anthropometry_detail)
        buttonAdd.text = getString(R.string.update)
        // Starts as the recorded date in year-month-day form, so an update keeps the original date
        // unless the picker sets a new one.
        var captureDate: String = ""
        val calendar = Calendar.getInstance()
        // Drop a trailing ".0" left by whole-number values
        editTextWeight.setText(weight.removeSuffix(".0"))
        // Height gets the same treatment: for example "104.0" shows as "104", while "104.5" is
        // unchanged.
        editTextHeight.setText(height.removeSuffix(".0"))
        captureDate = AppAndroidUtils.getDateFromUTCyyyyMMdd(utcDateTime = dateUtc)
        textViewDate.text = AppAndroidUtils.getDateFromUTCddMMyyyy(utcDateTime = dateUtc)
        textViewDate.isFocusableInTouchMode = false
        textViewDate.isFocusable = false
        // The date is shown disabled and grayed out, which makes it read-only in this edit dialog.
        textViewDate.isEnabled = false
        textViewDate.setBackgroundResource(R.color.light_gray)
        // The picker opens on today unless a date was already chosen; onDateSet updates these
        // values so a later opening starts on the last pick.
        var selectedYear = calendar[Calendar.YEAR]
        var selectedMonth = calendar[Calendar.MONTH]
        var selectedDay = calendar[Calendar.DAY_OF_MONTH]

        textViewDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val datePickerDialog: DatePickerDialog = DatePickerDialog(
                    context,
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(
                            view: DatePicker?,
                            year: Int,
                            monthOfYear: Int,
                            dayOfMonth: Int
                        ) {
                            // monthOfYear starts at zero, so 1 is added. The same day, month and
                            // year are used for both the day/month/year label and the
                            // year-month-day captureDate.
                            val dateString: String =
                                AppAndroidUtils.checkDigit(dayOfMonth) + "/" +
                                        AppAndroidUtils.checkDigit(monthOfYear + 1) + "/" + year
                            textViewDate.text = dateString
                            captureDate =
                                year.toString() + "-" + AppAndroidUtils.checkDigit(monthOfYear + 1) + "-" + AppAndroidUtils.checkDigit(
                                    dayOfMonth
                                )
                            selectedYear = year
                            selectedMonth = monthOfYear
                            selectedDay = dayOfMonth
                        }
                    }, selectedYear, selectedMonth, selectedDay
                )
                val cal = Calendar.getInstance()
                // The picker's range runs from the child's date of birth to the current moment.
                cal.time = selectedChild.dob?.let {
                    AppAndroidUtils.getDateObjectFromUTC(it)
                }
                datePickerDialog.datePicker.minDate = cal.timeInMillis
                datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
                datePickerDialog.show()
            }
        })

        buttonAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Trimmed field text is read only when the user taps, so edits made after the
                // dialog opened are the ones checked and sent.
                this@ViewAnthropometryActivity.validateData(
                    alertDialog = alertDialog,
                    weight = editTextWeight.text.trim().toString(),
                    height = editTextHeight.text.trim().toString(),
                    selectedDate = captureDate,
                    anthropometricId = anthropometricId
                )
            }
        })

        buttonCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                alertDialog.dismiss()
            }
        })
        alertDialog.show()
    }

    /**
     * This function used for check that all fields is valid or not
     */
    private fun validateData(
        alertDialog: AlertDialog,
        weight: String,
        height: String,
        selectedDate: String,
        anthropometricId: String,
    ) {
        // Only one of weight or height is needed; the request fails this check only when both are
        // empty.
        if (TextUtils.isEmpty(weight) && TextUtils.isEmpty(height)) {
            showToast(getString(R.string.error_weight_or_height))
            return
        }

        // The date checked is the year-month-day captureDate from the dialog.
        if (TextUtils.isEmpty(selectedDate)) {
            showToast(getString(R.string.error_select_date))
            return
        }

        // The date is converted back to UTC, and both fields are sent as typed, so an empty one
        // goes as an empty string.
        val weightHeightRequest = AddWeightHeightRequest(
            anthropometry = AddAnthropometry(
                child_id = selectedChild.id,
                weight = weight,
                height = height,
                capture_date = AppAndroidUtils.getUTCDateFromyyyyMMdd(selectedDate)
            )
        )
        // The same child id appears in both the request body and the call's path arguments.
        this@ViewAnthropometryActivity.callUpdateUploadWeightHeightApi(
            alertDialog,
            selectedChild.id ?: "",
            weightHeightRequest,
            anthropometricId
        )
    }

    /**
     * API call to update upload weight and height data
     */
    private fun callUpdateUploadWeightHeightApi(
        alertDialog: AlertDialog,
        childId: String,
        addWeightHeightRequest: AddWeightHeightRequest,
        anthropometricId: String
    ) {

        // Unlike the list fetch, a missing connection here gives only a toast and leaves the
        // dialog open so the user can try again.
        if (!NetworkUtilities.isInternet(this)) {
            showToast(getString(R.string.hint_networkError))
            return
        }
        showLoader()
        disposableUploadWeightHeight = (RetrofitApiClient.createService(
            ApiInterface::class.java
        )
            .callUpdateUploadWeightHeight(
                childId = childId,
                id = anthropometricId,
                updateWeightHeightRequest = addWeightHeightRequest
            )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()))
            .subscribe(object : Consumer<Response<CommonResponse<Any>>> {
                override fun accept(weightHeightResponse: Response<CommonResponse<Any>>) {
                    dismissLoader()
                    if (weightHeightResponse.isSuccessful) {
                        // The dialog closes only on success. After that the list is fetched again,
                        // which replaces this subscription with the new fetch.
                        alertDialog.dismiss()
                        showToast(weightHeightResponse.body()?.message)
                        callGetUploadWeightHeightListApi(
                            selectedChild.id ?: ""
                        )
                    } else {
                        // Failures keep the dialog open: a 401 goes to the authorization handler,
                        // and other HTTP errors show the parsed message.
                        if (weightHeightResponse.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val error =
                                ErrorUtils.parseError(weightHeightResponse)
                            showAPIErrorDialog(error.message)
                        }
                    }
                }
            }, object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                    dismissLoader()
                    showErrorDialog()
                }
            })
    }

    override fun onStop() {
        super.onStop()
        // An undisposed subscription means a request may still be running, so a reload is
        // scheduled. Because this field may hold an update, stopping during an update makes
        // onStart fetch the list again instead of sending the update again.
        if (disposableUploadWeightHeight?.isDisposed == false) {
            reloadOnStart = true
        }
        disposableUploadWeightHeight?.dispose()
        // The loader is dismissed here because the disposed request will never reach its own
        // dismissLoader calls.
        dismissLoader()
    }

    override fun onStart() {
        super.onStart()
        // A request cancelled at stop is made again when the screen returns.
        if (reloadOnStart) {
            reloadOnStart = false
            // The flag is cleared first, so only one reload happens per stop.
            fetchAnthroDetails()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition animation is started after the base class has handled the back press.
        startBackAnimation(this)
    }
}
