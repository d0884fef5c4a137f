/*
 * Shows the prescriptions of the first entry in BaseFragment.childrenList. onCreate loads the
 * stored user and calls fetchDataFromAPI, which checks the network and the child id and then
 * either calls callRecordsList or shows the error layout with a message. The request runs on the
 * io scheduler and its reply comes back on the main thread. There setUpRecyclerView keeps only
 * records typed Prescription and binds them to PrescriptionListAdapter. Tapping a row opens
 * MedicalHistoryDetailActivity with the whole list and that row's index.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.adapters.PrescriptionListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryRecords
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_prescriptions.*

class MyPrescriptionsActivity : BaseActivity(), OnListItemClickListener<Pair<Int, HistoryData>> {

    // Set only by callRecordsList; it stays null when fetchDataFromAPI stops at the network or
    // child-id check.
    private var disposableAPI: Disposable? = null
    // Filled only by setUpRecyclerView and never cleared, so the adapter rows, the index given to
    // onListItemClick and the list handed to the detail screen all refer to the same entries.
    private val prescriptionList = ArrayList<HistoryData>()
    private var userData: Data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_prescriptions)
        // Must run before fetchDataFromAPI because userData.id is sent as the parent id; until
        // then userData is an empty Data().
        userData = SharedPreferenceManager.getUserInfo(this@MyPrescriptionsActivity)
        setUpActivityToolBar(getString(R.string.my_prescriptions))
        fetchDataFromAPI()
    }

    /**
     * check the internet connection and call the API server side.
     */
    private fun fetchDataFromAPI() {
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            // Only the first child in the shared list is used; an empty list and a blank id both
            // end in the same no-family-member message.
            if (BaseFragment.childrenList.isNotEmpty()) {
                val childSelected = BaseFragment.childrenList[0]
                if (childSelected.id.isNullOrEmpty().not()) {
                    callRecordsList(userData.id, childSelected.id)
                } else {
                    showErrorLayout(getString(R.string.hint_no_family_member_found))
                }
            } else {
                showErrorLayout(getString(R.string.hint_no_family_member_found))
            }
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    /**
     * Call the API server side to get medical history records and display the prescriptions to UI.
     * @parentId id of the parent/subscriber
     * @childId id of the child id
     */
    private fun callRecordsList(parentId: String?, childId: String?) {
        // The loader is dismissed on both the success and the error path of the subscription, and
        // again in onDestroy.
        showLoader()
        // subscribeOn moves the request to the io scheduler while observeOn delivers the reply on
        // the main thread, so both callbacks can update views directly.
        disposableAPI = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetMedicalHistoryRecords(parentId, childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    dismissLoader()
                    if (response.isSuccessful) {
                        setUpRecyclerView(response.body())
                    } else {
                        // A 401 is handled apart from other HTTP errors; any other failed code
                        // shows the message ErrorUtils parses from the response.
                        if (response.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val apiError: APIError = ErrorUtils.parseError(response)
                            showErrorLayout(apiError.message)
                        }
                    }
                }
            ) { throwable ->
                dismissLoader()
                // Any stream error, such as a failed connection, shows a fixed server-error
                // message; the throwable itself is not shown.
                showErrorLayout(getString(R.string.error_server_error_message))
            }
    }

    private fun setUpRecyclerView(body: GetMedicalHistoryRecords?) {
        // A null body or null data is treated as an empty list, which ends in the no-prescription
        // message.
        val data = body?.data ?: arrayListOf()
        data.forEach {
            // The match ignores case: records typed "Prescription" and "prescription" are kept,
            // and one typed "Record" is not.
            if (it.record_type.equals("Prescription", true)) {
                prescriptionList.add(it)
            }
        }
        if (prescriptionList.isNotEmpty()) {
            // The activity is passed as the click listener, so taps come back through
            // onListItemClick.
            val prescriptionListAdapter = PrescriptionListAdapter(prescriptionList, this@MyPrescriptionsActivity, this@MyPrescriptionsActivity)
            this.recyclerViewMyPrescriptions?.adapter = prescriptionListAdapter
            hideErrorLayout()
        } else {
            showErrorLayout(getString(R.string.no_prescription_recorded))
        }
    }

    override fun onListItemClick(item: Pair<Int, HistoryData>) {
        // first is the row index in prescriptionList; the HistoryData in second is not used.
        val position = item.first
        openMedicalHistoryDetailActivity(position)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        // Started without a result, so returning from the detail screen does not reload this list.
        startActivity(
            MedicalHistoryDetailActivity.getIntent(
                this@MyPrescriptionsActivity,
                "0",
                item,
                prescriptionList,
                false
            )
        )
    }

    private fun showErrorLayout(messages: String?) {
        this.recyclerViewMyPrescriptions?.visibility = View.GONE
        this.layoutNoInternet?.visibility = View.VISIBLE
        this.textViewNoData?.visibility = View.VISIBLE
        this.textViewNoData?.text = messages
        // Retry shows only when the text equals the no-internet string exactly; every other
        // message hides it.
        if (messages == getString(R.string.no_internet_connection)) {
            this.textViewRetry?.visibility = View.VISIBLE
        } else {
            this.textViewRetry?.visibility = View.GONE
        }
        // Setting the listener on each call replaces the previous one; a tap reruns the whole
        // check-and-fetch.
        this.textViewRetry?.setOnClickListener {
            fetchDataFromAPI()
        }
    }

    private fun hideErrorLayout() {
        this.recyclerViewMyPrescriptions?.visibility = View.VISIBLE
        this.layoutNoInternet?.visibility = View.GONE
    }

    /**
     * Dispose the API call while the activity is going to close.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the subscriber, so a response that arrives after onDestroy is never shown.
        dismissLoader()
        if (disposableAPI != null)
            disposableAPI?.dispose()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed(), which starts finishing the activity.
        startBackAnimation(this@MyPrescriptionsActivity)
    }

    companion object {
        /**
         * Use this function to open this activity.
         * @param activity This activity is used to start the new activity from this activity.
         */
        fun getIntent(activity: Activity): Intent {
            // The intent carries no extras; this screen reads the user and child itself.
            return Intent(activity, MyPrescriptionsActivity::class.java)
        }
    }
}
