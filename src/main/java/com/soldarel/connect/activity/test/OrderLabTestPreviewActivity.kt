/*
 * Shows a cart of lab tests handed over through an Intent, lets the user remove tests, shows the
 * totals and books the remaining tests as an appointment through a remote service. getIntent packs
 * the patient and the test list into extras, and onCreate reads them back. The same list object is
 * shared by the adapter, the two total routines and the request builder, so a removal changes what
 * is totalled and sent. Placing an order builds the request from the stored user info and the
 * patient, then posts it on an IO thread and handles the reply on the main thread. Leaving the
 * screen hands the current list back to the caller with result code 1239.
 */
package com.soldarel.connect.activity.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.adapters.test.OrderMedicinePreviewAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.livehealth.BillDetails
import com.soldarel.connect.model.livehealth.LiveHealthBookTestRequest
import com.soldarel.connect.model.livehealth.LiveHealthBookTestResponse
import com.soldarel.connect.model.livehealth.LiveHealthTest
import com.soldarel.connect.model.livehealth.TestList
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.LiveHealthApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppDateTimeUtils
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * The activity passes itself to the adapter as the listener, so item clicks reported by the
 * adapter arrive in onListItemClick.
 */
class OrderLabTestPreviewActivity : BaseActivity(), OnListItemClickListener<LiveHealthTest> {

    /**
     * Starts as an empty Children so it is never null; onCreate replaces it with the "MODEL" extra
     * when one is present.
     */
    private var mPatient: Children = Children()
    /**
     * Must be set in onCreate before an order is placed; only its mobile and email are read.
     */
    private lateinit var userData: Data
    private var mAdapter: OrderMedicinePreviewAdapter? = null

    /**
     * Holds the pending booking subscription so onStop can dispose it.
     */
    private var disposableList: Disposable? = null
    /**
     * Nullable because onCreate overwrites it with getParcelableArrayListExtra, which yields null
     * when the extra is missing; every reader either falls back to an empty list or returns early.
     */
    private var liveHealthTestList: ArrayList<LiveHealthTest>? = ArrayList()

    companion object {
        // The extra keys must match the ones read in onCreate; "MODEL_LIST" is also the key
        // onBackPressed uses for the result.
        fun getIntent(activity: Activity, children: Children?, labTestList: ArrayList<LiveHealthTest>?): Intent {
            val intent = Intent(activity, OrderLabTestPreviewActivity::class.java)
            intent.putExtra("MODEL", children)
            intent.putParcelableArrayListExtra("MODEL_LIST", labTestList)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_lab_test_preview)
        userData = SharedPreferenceManager.getUserInfo(this)
        mPatient = intent?.getParcelableExtra<Children>("MODEL") ?: Children()
        liveHealthTestList = intent?.getParcelableArrayListExtra("MODEL_LIST")
        setUpActivityToolBar(getString(R.string.item_in_your_cart))
        // The extras must be read first, because the adapter is built around the list loaded
        // above.
        setUpDataWithView()
        initItemTotal()
        initListener()
    }

    /**
     * The item is removed from the shared list and the totals are recomputed. An emptied cart
     * closes the screen and returns an empty list to the caller.
     */
    override fun onListItemClick(item: LiveHealthTest) {
        liveHealthTestList?.remove(item)
        initItemTotal()
        if (liveHealthTestList.isNullOrEmpty()) {
            onBackPressed()
        }
    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.llAddMoreTest)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.buttonPlaceOrder)?.setOnClickListener {
            // With no network the tap does nothing.
            if (AppAndroidUtils.isNetWorkAvailable()) {
                prepareAppointmentData()
            }
        }
    }

    private fun prepareAppointmentData() {
        if (liveHealthTestList.isNullOrEmpty()) return
        // Both !! operators throw if the patient has no dob or it cannot be parsed, which ends the
        // click handler with an exception.
        val date = AppAndroidUtils.getDateObjectFromUTC(mPatient.dob!!)!!
        val age = AppAndroidUtils.calculateAge(date)


        val requestTest = LiveHealthBookTestRequest()
        requestTest.mobile = userData.mobile
        requestTest.email = userData.email
        requestTest.designation = ""
        requestTest.fullName = mPatient.name
        requestTest.age = age.first
        // Normalises the case, e.g. "MALE" becomes "Male"; an empty gender string makes
        // substring(0, 1) throw.
        requestTest.gender = mPatient.gender?.let { it.substring(0, 1).toUpperCase() + it.substring(1).toLowerCase() } ?: ""
        requestTest.area = ""
        requestTest.city = ""
        requestTest.patientType = ""
        requestTest.dob = AppDateTimeUtils.getDOBYYYYMMDD(mPatient.dob)
        requestTest.isAppointmentRequest = 1
        requestTest.startDate = AppDateTimeUtils.getStartDateTimeLiveHealth()
        requestTest.endDate = AppDateTimeUtils.getEndDateTimeLiveHealth()

        val billDetails = BillDetails()
        // Uses the integer sum from getItemTotal, not the formatted float shown on screen.
        billDetails.totalAmount = getItemTotal().toString()
        billDetails.advance = "0"
        billDetails.billDate = ""
        billDetails.paymentType = ""
        // toInt throws NumberFormatException if this resource is not numeric.
        billDetails.organizationIdLH = (getString(R.string.organization_Id)).toInt()
        billDetails.comments = "Patient Registration From App " + getString(R.string.app_name)

        val testList = ArrayList<TestList>()
        liveHealthTestList?.let { testArr ->
            for (item in testArr) {
                val testObj = TestList()
                testObj.testID = item.testID

                // A "-" placeholder is treated like an empty value; the same rule applies to all
                // three codes below. For example, a testCode of "-" is sent as "".
                if (!TextUtils.isEmpty(item.dictionaryId) && item.dictionaryId != "-") {
                    testObj.dictionaryId = item.dictionaryId
                } else {
                    testObj.dictionaryId = ""
                }

                if (!TextUtils.isEmpty(item.testCode) && item.testCode != "-") {
                    testObj.testCode = item.testCode
                } else {
                    testObj.testCode = ""
                }

                if (!TextUtils.isEmpty(item.integrationCode) && item.integrationCode != "-") {
                    testObj.integrationCode = item.integrationCode
                } else {
                    testObj.integrationCode = ""
                }
                testList.add(testObj)
            }
        }
        billDetails.testList = testList
        billDetails.paymentList = ""
        requestTest.billDetails = billDetails
        postBookLiveHealthTest(requestTest)
    }

    private fun postBookLiveHealthTest(requestTest: LiveHealthBookTestRequest) {
        showLoader()
        // Because of subscribeOn the request runs on the IO scheduler, and observeOn delivers both
        // callbacks on the main thread.
        disposableList = LiveHealthApiClient.createService(ApiInterface::class.java)
            .postBookAppointmentWithTest(getString(R.string.lab_token),requestTest)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(
                Consumer<Response<LiveHealthBookTestResponse>> { response ->
                    dismissLoader()
                    if (response.isSuccessful) {
                        val bookAppointment = response.body()
                        // An HTTP success still needs code 200 in the body to count as booked; a
                        // null body or any other code shows the generic error.
                        if (bookAppointment?.code == 200) {
                            AppAndroidUtils.showLongToastMessage("Test successfully booked.")
                            openDashboardActivity()
                        } else AppAndroidUtils.showLongToastMessage(getString(R.string.error_something_went_wrong))
                    } else if (response.code() == 401) {
                        // The 401 case goes to the base class handler, and no message is shown
                        // from here.
                        handleAuthorizationFailed()
                    } else {
                        // For other HTTP errors the parsed server message is shown, or a no-data
                        // text when that message is empty.
                        val error = ErrorUtils.parseError(response)
                        if (error.message.isNullOrEmpty()) AppAndroidUtils.showLongToastMessage(
                            getString(R.string.no_data_available)
                        ) else AppAndroidUtils.showLongToastMessage(
                            error.message
                        )
                    }
                }, Consumer<Throwable> {
                    // Covers transport or conversion failures, where no HTTP response exists.
                    dismissLoader()
                    AppAndroidUtils.showLongToastMessage(getString(R.string.error_server_error_message))
                })

    }

    private fun setUpDataWithView() {
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val mDivider = ContextCompat.getDrawable(this, R.drawable.ic_recycler_divider)
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(mDivider!!)
        findViewById<RecyclerView>(R.id.recyclerViewList)?.addItemDecoration(dividerItemDecoration)


        mAdapter = OrderMedicinePreviewAdapter(
            liveHealthTestList ?: ArrayList(),
            this
        )
        findViewById<RecyclerView>(R.id.recyclerViewList)?.adapter = mAdapter
    }

    private fun initItemTotal() {

        var itemTotalAmount = 0f

        val testArray:ArrayList<LiveHealthTest> = liveHealthTestList ?: ArrayList()

        // A null amount counts as zero. For example, amounts 250 and 199 display as "₹ 449.00",
        // and the payable amount below shows the same value.
        for(test in testArray){ itemTotalAmount += test.testAmount?.toFloat() ?: 0f }

        findViewById<TextView>(R.id.textViewItemTotal)?.text = "₹ " + String.format("%.2f", itemTotalAmount)

        // The discount is a fixed text and is never computed.
        findViewById<TextView>(R.id.textViewDiscount)?.text = "₹ 00.00"

        // No discount is applied, so the payable amount equals the item total
        findViewById<TextView>(R.id.textViewPayableAmount)?.text = "₹ " + String.format("%.2f", itemTotalAmount)
    }

    /**
     * Same sum as initItemTotal, but integer-valued; this is the figure sent as totalAmount in the
     * booking.
     */
    private fun getItemTotal(): Int {
        var itemTotalAmount = 0
        val testArray:ArrayList<LiveHealthTest> = liveHealthTestList ?: ArrayList()
        for(test in testArray){
            itemTotalAmount += test.testAmount ?: 0
        }
        return itemTotalAmount
    }

    private fun openDashboardActivity() {
        val mainActivity = Intent(this, MainActivity::class.java)
        // Clearing the task removes this cart and the screens below it, so Back from the dashboard
        // cannot return here.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainActivity)
        startFwdAnimation(this)
    }

    /**
     * Both Back and the add-more button end here, so the caller always receives the list as it
     * stands after any removals.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putParcelableArrayListExtra("MODEL_LIST", liveHealthTestList)
        setResult(1239, intent)
        finish()
        startBackAnimation(this)
    }

    override fun onStop() {
        super.onStop()
        // Leaving mid-request disposes the subscription, so the booking reply is never handled;
        // the loader is also dismissed so it does not outlive the request.
        disposableList?.dispose()
        dismissLoader()
    }
}
