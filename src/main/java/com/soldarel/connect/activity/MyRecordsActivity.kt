/*
 * Loads medical-history records for the first entry in BaseFragment.childrenList and lists those
 * typed Record. fetchDataFromAPI checks the network and the child id, callRecordsList fetches on
 * the io scheduler and handles the reply on the main thread, and setUpRecyclerView appends the
 * matches to recordsList. That list is shared with the adapter and the detail screen, and it must
 * be cleared before each refetch because setUpRecyclerView only appends. A row opens the detail
 * screen for a result and the list reloads on return. onStop disposes the call and flags a reload,
 * which onStart performs if the call had not finished.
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
import kotlinx.android.synthetic.main.activity_my_records.*

class MyRecordsActivity : BaseActivity(), OnListItemClickListener<Pair<Int, HistoryData>> {

    private var disposableAPI: Disposable? = null
    // Set in onStop when the fetch was still pending, and read once in onStart to redo it.
    private var reloadOnStart = false
    // Shared by setUpRecyclerView, the adapter and the detail screen; setUpRecyclerView only
    // appends, so every refetch path clears this list first.
    private var recordsList = ArrayList<HistoryData>()
    private var userData: Data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_records)
        userData = SharedPreferenceManager.getUserInfo(this@MyRecordsActivity)
        setUpActivityToolBar(getString(R.string.my_records))
        fetchDataFromAPI()
    }

    /**
     * check the internet connection and call the API server side.
     */
    private fun fetchDataFromAPI() {
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            // Every failure path ends in showErrorLayout; retry is shown only for the no-internet
            // message.
            if (BaseFragment.childrenList.isNullOrEmpty().not()) {
                // Only the first child is shown; its id is also passed to the detail screen.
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
     * Call the API server side to get records and display it to UI.
     * @parentId id of the parent/subscriber
     * @childId id of the child id
     */
    private fun callRecordsList(parentId: String?, childId: String?) {
        showLoader()
        // The request runs on the io scheduler and both callbacks run on the main thread, where
        // they update views.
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
                        // A 401 goes to handleAuthorizationFailed; other failed codes show the
                        // message ErrorUtils parses from the response.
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
                // Any stream error shows a fixed server-error message; the throwable is not shown.
                showErrorLayout(getString(R.string.error_server_error_message))
            }
    }

    private fun setUpRecyclerView(body: GetMedicalHistoryRecords?) {
        // A null body or null data becomes an empty list, which ends in the no-data message.
        val data = body?.data ?: arrayListOf()
        data.forEach {
            // Case is ignored, so a record typed "record" is kept while one typed "Prescription"
            // is dropped.
            if (it.record_type.equals("Record", true)) {
                recordsList.add(it)
            }
        }
        if (recordsList.isNotEmpty()) {
            // The activity serves as the click listener, so a tap comes back to onListItemClick
            // with the row index.
            val prescriptionListAdapter = PrescriptionListAdapter(recordsList, this@MyRecordsActivity, this@MyRecordsActivity)
            this.recyclerViewRecords?.adapter = prescriptionListAdapter
            hideErrorLayout()
        } else {
            showErrorLayout(getString(R.string.no_data_available))
        }
    }

    override fun onListItemClick(item: Pair<Int, HistoryData>) {
        // The index refers to recordsList, the same list given to the adapter.
        val position = item.first
        openMedicalHistoryDetailActivity(position)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        // the list is reloaded when the detail screen returns
        startActivityForResult(
            MedicalHistoryDetailActivity.getIntent(
                this@MyRecordsActivity,
                BaseFragment.childrenList[0].id ?: "",
                item,
                recordsList,
                true
            ),
            1239
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The code must match the 1239 passed to startActivityForResult; resultCode is not
        // checked, so every return from that screen reloads.
        if (requestCode == 1239) {
            // Without this clear, setUpRecyclerView would add the fetched records again and show
            // each one twice.
            disposableAPI?.dispose()
            recordsList.clear()
            // Any earlier call was disposed above, so only this fetch's reply appends to the
            // cleared list.
            fetchDataFromAPI()
        }
    }

    private fun showErrorLayout(messages: String?) {
        this.recyclerViewRecords?.visibility = View.GONE
        this.layoutNoInternet?.visibility = View.VISIBLE
        this.textViewNoData?.visibility = View.VISIBLE
        this.textViewNoData?.text = messages
        // Retry shows only for the exact no-internet string; every other message hides it.
        if (messages == getString(R.string.no_internet_connection)) {
            this.textViewRetry?.visibility = View.VISIBLE
        } else {
            this.textViewRetry?.visibility = View.GONE
        }
        // Each call replaces the previous listener; a tap reruns the whole check-and-fetch.
        this.textViewRetry?.setOnClickListener {
            fetchDataFromAPI()
        }
    }

    private fun hideErrorLayout() {
        this.recyclerViewRecords?.visibility = View.VISIBLE
        this.layoutNoInternet?.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // False on the first start, so the fetch from onCreate is not repeated; it is true only
        // after onStop cut off a pending call.
        if (reloadOnStart) {
            reloadOnStart = false
            // Cleared because setUpRecyclerView appends to the existing list.
            recordsList.clear()
            fetchDataFromAPI()
        }
    }

    /**
     * Dispose the API call while the activity is going to close or stop.
     */
    override fun onStop() {
        super.onStop()
        // The loader is closed here too, because the disposed call never reaches the callbacks
        // that would dismiss it.
        dismissLoader()
        if (disposableAPI != null) {
            // A subscription that has already delivered its result or error is disposed, so
            // isDisposed is false only while the call is pending. For example, stopping mid-load
            // sets the flag to true, and stopping after the list loaded leaves it false.
            reloadOnStart = disposableAPI?.isDisposed == false
            disposableAPI?.dispose()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super.onBackPressed(), which starts finishing the activity.
        startBackAnimation(this@MyRecordsActivity)
    }

    companion object {
        /**
         * Use this function to open this activity.
         * @param activity This activity is used to start the new activity from this activity.
         */
        fun getIntent(activity: Activity): Intent {
            // The intent carries no extras; this screen reads the user and child itself.
            return Intent(activity, MyRecordsActivity::class.java)
        }
    }
}
