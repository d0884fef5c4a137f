/*
 * Lets the user enter values for a list of lab tests and post them for one parent and child id
 * pair. The ids come from the launch intent, the rows from
 * MedicalHistoryActivity.getFinalTestList, and AddLabTrendValueAdapter holds the edited values. On
 * save, each row with a non-empty value becomes a LabTrend stamped with the chosen date, and the
 * batch is posted in one request. On success the activity returns result code 1239 and finishes.
 * onStop disposes the request and dismisses the loader.
 */
package com.soldarel.connect.activity.lab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.adapters.lab.AddLabTrendValueAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.lab.AddLabTrendValueRequest
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppDateTimeUtils
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_lab_value.*

class AddLabValueActivity : BaseActivity() {

    private var labTrend: LabTrend? = null
    private var mAdapter: AddLabTrendValueAdapter? = null
    // Both ids default to 0 when not supplied. They are sent in the request path, in the request
    // body and in each row.
    private var parentId: Int = 0
    private var childId: Int = 0
    private var disposableAddLabTrend: Disposable? = null
    private var userData: Data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_lab_value)
        userData = SharedPreferenceManager.getUserInfo(this)
        setUpActivityToolBar(getString(R.string.hint_add_lab_value))
        getBundleData()
    }

    private fun getBundleData() {
        // The elvis operator covers a null intent, while getIntExtra itself returns the default 0
        // when the key is missing.
        parentId = intent?.getIntExtra("parent_id", 0) ?: 0
        childId = intent?.getIntExtra("child_id", 0) ?: 0
        labTrend = intent?.getParcelableExtra<LabTrend>("MODEL") ?: LabTrend()

        setUpDataWithRecyclerView()

        setUpViewListener()
    }

    private fun setUpViewListener() {
        // A picked date is shown with this pattern in the device locale. The save step converts
        // whatever text the field holds at that moment.
        val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())

        textViewTestDate?.text = AppDateTimeUtils.getCurrentMMMDDYYYYDate()

        textViewTestDate?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            AppDateTimeUtils.openDatePicker(
                    this,
                    false,
                    textViewTestDate.text.toString(),
                    object : AppDateTimeUtils.OnDatePickerDialogListener {
                        override fun onDateSelectionClick(newTime: Date) {
                            textViewTestDate.text = dateFormat.format(newTime)
                        }
                    }
            )
        }

        buttonSave.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)

            // The field is pre-filled at start and changed only by the picker, so this check
            // matters only if the initial text came back empty.
            if (textViewTestDate.text.isEmpty()) {
                AppAndroidUtils.showLongToastMessage("Recorded on date is required")
                return@setOnClickListener
            }

            val labTrendList = mAdapter?.getItemList()

            val addLabTrendValueRequest = AddLabTrendValueRequest()
            addLabTrendValueRequest.parent_id = parentId
            addLabTrendValueRequest.child_id = childId

            val requestList = arrayListOf<LabTrend>()

            // Rows with a null or empty value are skipped, so only entered tests are sent; if none
            // were entered, the request still goes out with an empty list. Each row's id becomes
            // test_id, and parentId is used as updated_by_id.
            labTrendList?.forEach { item ->
                if (!item.value.isNullOrEmpty()) {
                    val labTrendTestRequest = LabTrend()
                    // The same field text is converted for every row, so all rows in one save
                    // share a single timestamp.
                    labTrendTestRequest.date = AppDateTimeUtils.formatMMMDDYYYYInToYYYYMMDDHHMMSSSSS(textViewTestDate.text.toString())
                    labTrendTestRequest.test_id = item.id
                    labTrendTestRequest.value = item.value
                    labTrendTestRequest.child_id = childId
                    labTrendTestRequest.updated_by_id = parentId
                    requestList.add(labTrendTestRequest)
                }
            }

            addLabTrendValueRequest.child_lab_trends = requestList

            // Without network nothing is sent and the screen stays open.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                callPostAddLabTrendTestValues(addLabTrendValueRequest)
            }
        }
    }

    private fun callPostAddLabTrendTestValues(addLabTrendRequest: AddLabTrendValueRequest) {
        showLoader()

        // The parent id passed in is the path's parent, as for the list. A 401 response goes to
        // handleAuthorizationFailed rather than the generic error dialog.
        disposableAddLabTrend = RetrofitApiClient.createService(ApiInterface::class.java)
                .postAddLabTrendTestValuesList(parentId, childId, addLabTrendRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->

                    dismissLoader()

                    // On success the server message is toasted and the result is returned. Other
                    // non-401 codes are parsed by ErrorUtils into an APIError whose message fills
                    // the dialog.
                    if (response.isSuccessful) {
                        AppAndroidUtils.showLongToastMessage(response.body()?.message)
                        onBackActivity()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val apiError: APIError = ErrorUtils.parseError(response)
                        showAPIErrorDialog(apiError.message)
                    }
                }, {
                    // Failures with no HTTP response dismiss the loader and show the generic error
                    // dialog instead.
                    dismissLoader()
                    showErrorDialog()
                })
    }

    private fun setUpDataWithRecyclerView() {
        // Reads the list held by MedicalHistoryActivity. A null or empty list hides the save
        // button and leaves mAdapter null.
        MedicalHistoryActivity.getFinalTestList().let {
            if (it.isNullOrEmpty()) {
                buttonSave.visibility = View.GONE
                return
            }
            mAdapter = AddLabTrendValueAdapter(it)
            recyclerViewValueList?.adapter = mAdapter
            recyclerViewValueList?.setHasFixedSize(true)
            buttonSave.visibility = View.VISIBLE
        }
    }

    private fun onBackActivity() {
        val returnIntent = Intent()
        // Returns the fixed result code 1239 with an empty intent. This happens only after a
        // successful save.
        setResult(1239, returnIntent)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppAndroidUtils.hideKeyboard(this)
    }

    // Disposing drops any in-flight response, so no toast, result or dialog follows once the
    // screen stops. The loader is dismissed in case the request was still running.
    override fun onStop() {
        super.onStop()
        disposableAddLabTrend?.dispose()
        dismissLoader()
    }

    companion object {

        /**
         * Writes parent_id, child_id and MODEL under the keys getBundleData reads.
         */
        fun getLaunchIntent(
                context: Context?,
                monthsDiff: Int?,
                parentId: Int?,
                childId: Int?,
                labTrend: LabTrend?,
        ) =
                Intent(context, AddLabValueActivity::class.java).apply {
                    putExtra("month", monthsDiff)
                    putExtra("parent_id", parentId)
                    putExtra("child_id", childId)
                    putExtra("MODEL", labTrend)
                }
    }
}
