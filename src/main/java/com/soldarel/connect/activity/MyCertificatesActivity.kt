/*
 * Shows the certificates of the first family member. onCreate loads the stored user and runs
 * fetchDataFromAPI, which checks the network and the shared BaseFragment.childrenList and then
 * requests medical history records for the user's id and the first child's id. On success,
 * setUpRecyclerView keeps only medical and leave certificate records in certificateList and shows
 * them. Any failure or empty result shows the error layout instead. A tap opens the detail screen
 * at that position. onStop disposes a request that is still running and flags it, so onRestart can
 * request it again.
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

import kotlin.Pair

import kotlinx.android.synthetic.main.activity_my_certificates.*

class MyCertificatesActivity : BaseActivity(), OnListItemClickListener<Pair<Int, HistoryData>> {

    companion object {
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, MyCertificatesActivity::class.java)
        }
    }

    // Holds the running records request so onStop can dispose it.
    private var disposableAPI: Disposable? = null
    // Set by onStop only when the request was still running when it was disposed; onRestart reads
    // it, clears it and fetches again.
    private var requestCancelled = false
    // Filled by setUpRecyclerView; the same list goes to the adapter and to the detail screen, so
    // a tapped position indexes into it.
    private var certificateList: ArrayList<HistoryData> = ArrayList()
    private var userData: Data = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_certificates)
        // userData.id is sent as the parent id of the records request.
        userData = SharedPreferenceManager.getUserInfo(this)
        val title = getString(R.string.my_certificates)
        setUpActivityToolBar(title)
        fetchDataFromAPI()
    }

    // Has three outcomes: without network it shows the no internet message with retry, with an
    // empty childrenList or a first member without id it shows the no family member hint,
    // otherwise it starts the request. Only index 0 of childrenList is ever used.
    private fun fetchDataFromAPI() {
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            if (!BaseFragment.childrenList.isNullOrEmpty() && !BaseFragment.childrenList[0].id.isNullOrEmpty()) {
                callRecordsList(
                    userData.id,
                    BaseFragment.childrenList[0].id
                )
            } else {
                showErrorLayout(getString(R.string.hint_no_family_member_found))
            }
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun callRecordsList(parentId: String?, childId: String?) {
        showLoader()
        // The call runs on the io scheduler and its callbacks arrive on the main thread, where
        // views are touched.
        disposableAPI = RetrofitApiClient
            .createService(ApiInterface::class.java)
            .callGetMedicalHistoryRecords(parentId, childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    setUpRecyclerView(response.body())
                } else {
                    // A 401 goes to handleAuthorizationFailed; any other unsuccessful code shows
                    // the message parsed from the error response.
                    if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error: APIError = ErrorUtils.parseError(response)
                        showErrorLayout(error.message)
                    }
                }
            }, { error ->
                dismissLoader()
                // Any error the call emits, such as a lost connection, shows the generic server
                // error text and not its details.
                showErrorLayout(getString(R.string.error_server_error_message))
            })
    }

    private fun setUpRecyclerView(body: GetMedicalHistoryRecords?) {
        // A null body or null certificates list loops over nothing and ends in the no data
        // message.
        for (data in body?.certificates ?: ArrayList()) {
            // Matching ignores case, so "medical-certificate" and "LEAVE-CERTIFICATE" both pass;
            // every other record type is skipped.
            if (data.record_type.equals("Medical-certificate", ignoreCase = true) ||
                data.record_type.equals("Leave-certificate", ignoreCase = true)
            ) {
                certificateList.add(data)
            }
        }
        if (certificateList.isNotEmpty()) {
            val patientListAdapter = PrescriptionListAdapter(
                certificateList,
                this,
                this
            )
            recyclerViewCertificate?.adapter = patientListAdapter
            hideErrorLayout()
        } else {
            showErrorLayout(getString(R.string.no_data_available))
        }
    }

    // item.first is the tapped position in certificateList.
    override fun onListItemClick(item: Pair<Int, HistoryData>) {
        openMedicalHistoryDetailActivity(item.first)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        val medicalHistoryDetailActivityIntent =
            MedicalHistoryDetailActivity.getIntent(
                this,
                "0",
                item,
                certificateList, true
            )
        startActivityForResult(medicalHistoryDetailActivityIntent, 29)
    }

    // Only the exact no internet string shows textViewRetry. Every call sets a new click listener
    // that runs fetchDataFromAPI, replacing the previous one.
    private fun showErrorLayout(messages: String?) {
        recyclerViewCertificate?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        textViewNoData?.text = messages
        if (messages == getString(R.string.no_internet_connection)) {
            textViewRetry?.visibility = View.VISIBLE
        } else {
            textViewRetry?.visibility = View.GONE
        }
        textViewRetry?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                fetchDataFromAPI()
            }
        })
    }

    private fun hideErrorLayout() {
        recyclerViewCertificate?.visibility = View.VISIBLE
        layoutNoInternet?.visibility = View.GONE
    }

    // A request still running (isDisposed false) is marked in requestCancelled before dispose,
    // because dispose stops its callbacks and the result would otherwise be lost.
    override fun onStop() {
        super.onStop()
        dismissLoader()
        if (disposableAPI?.isDisposed == false) {
            requestCancelled = true
        }
        disposableAPI?.dispose()
    }

    // onRestart runs only when the activity comes back from stopped, so a request cut off by
    // onStop is repeated once.
    override fun onRestart() {
        super.onRestart()
        if (requestCancelled) {
            requestCancelled = false
            fetchDataFromAPI()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
