/*
 * Loads the selected patient's lab tests and recorded results from the server and shows one pager
 * page per test, with tabs. A fetch starts in onActivityCreated or on a retry tap, passes a
 * network check in fetchLabTestList, sends the request in getLabTestList, and setUpDataWithView
 * merges doctor unit and range definitions and dated values into the tests before building the
 * pager. State is shared through MedicalHistoryActivity: selectedPatient supplies the request
 * arguments, finalTestList receives the merged tests, and labTestCurrentIndex picks the opening
 * page. Failures and empty results go through showErrorLayout, and onStop cancels a pending
 * request that onStart sends again.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.adapters.lab.LabTrendPagerAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.lab.GetLabTrend
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.lab.LabTrendPatientResponse
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_lab_tests.*

class LabTestsFragment : BaseFragment() {
    // Holds a default Data until onCreate loads the stored user; its resource_id is the first
    // request argument.
    private var userData: Data = Data()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userData = SharedPreferenceManager.getUserInfo(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_lab_tests, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fetchLabTestList()
        // Retry goes back through the network check, not straight to the request.
        textViewRetry?.setOnClickListener {
            fetchLabTestList()
        }
        viewPagerLabTrends?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }

        })
    }


    private fun fetchLabTestList() {
        AppAndroidUtils.hideKeyboard(requireActivity())
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getLabTestList()
        } else {
            // No request is sent offline; the retry link stays visible because this message is not
            // the coming-soon text.
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun getLabTestList() {
        val doctorIds = ArrayList<String>()
        // Doctors with a null doctor_id are skipped, so three doctors with one null id send two
        // ids, and the list can be empty.
        MedicalHistoryActivity.selectedPatient.child_doctors.forEach {
            it.doctor_id?.let {
                doctorIds.add(it)
            }
        }
        val reqBody = GetLabTrend()
        reqBody.doctor_ids = doctorIds
        showLoader()
        // The subscription is kept so onStop can cancel it; the request runs on the io scheduler
        // and results arrive on the main thread, where views can be changed.
        disposableLabTrends = RetrofitApiClient.createService(
            ApiInterface::class.java)
            .fetchLabTrendPatientList(userData.resource_id, MedicalHistoryActivity.selectedPatient.id, reqBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    dismissLoader()
                    if (response.isSuccessful) {
                        val result: LabTrendPatientResponse? = response.body()
                        // A successful response with a null body becomes an empty response, which
                        // ends in the no-result message.
                        setUpDataWithView(result ?: LabTrendPatientResponse())
                    } else if (response.code() == 401) {
                        // A 401 goes to handleAuthorizationFailed and shows no error panel here.
                        handleAuthorizationFailed()
                    } else {
                        val result = ErrorUtils.parseError(response)
                        // The server's message is shown when present; a null or empty one falls
                        // back to the generic server error.
                        if (result.message.isNullOrEmpty())
                            showErrorLayout(getString(R.string.error_server_error_message)) else
                            showErrorLayout(result.message)
                    }
                },
                {
                    dismissLoader()
                    // Any error raised by the request, such as a dropped connection, gets the
                    // generic message.
                    showErrorLayout(getString(R.string.error_server_error_message))
                }
            )
    }

    private fun setUpDataWithView(response: LabTrendPatientResponse) {
        val childTestList = response.child_tests ?: arrayListOf()
        val doctorLabTrends = response.doctor_lab_trend_tests ?: arrayListOf()
        // Copy unit and range details from the doctor's test definitions onto the patient's tests
        if (childTestList.isNotEmpty() && doctorLabTrends.isNotEmpty()) {
            // Every test is compared with every definition, so 5 tests and 4 definitions make 20
            // comparisons; if two definitions share a test_id, the later one wins.
            childTestList.forEach { childTest ->
                doctorLabTrends.forEach { doctor ->
                    if (childTest.id == doctor.test_id) {
                        childTest.parent_test_id = doctor.id
                        childTest.unit = doctor.unit
                        childTest.min_unit = doctor.min_unit
                        childTest.max_unit = doctor.max_unit
                    }
                }
            }
        }
        // Attach recorded values that have both a value and a date to each test
        if (!response.child_lab_trends.isNullOrEmpty()) {
            childTestList.forEach { childIt ->
                val tempList = arrayListOf<LabTrend>()
                // Trends keep response order, and one with an empty or null value or date is
                // dropped, so three trends for a test, one without a date, leave two.
                response.child_lab_trends?.forEach { childTrend ->
                    if (childIt.id == childTrend.test_id && !childTrend.value.isNullOrEmpty() && !childTrend.date.isNullOrEmpty()) {
                        tempList.add(childTrend)
                    }
                }
                childIt.valuesList = tempList
                childTestList[childTestList.indexOf(childIt)] = childIt
            }
        }
        // Replaces any earlier list on the activity, even with an empty one, so the adapter and
        // the activity share the same list.
        MedicalHistoryActivity.finalTestList = childTestList
        if (MedicalHistoryActivity.finalTestList.isNullOrEmpty())
            showErrorLayout(getString(R.string.hint_no_result_found)) else {
            val pagerAdapter = LabTrendPagerAdapter(
                childFragmentManager,
                MedicalHistoryActivity.selectedPatient,
                MedicalHistoryActivity.finalTestList
            )

            viewPagerLabTrends?.adapter = pagerAdapter
            tabLayoutLabTrend?.setupWithViewPager(viewPagerLabTrends, true)
            recyclerViewServices?.visibility = View.VISIBLE
            layoutNoInternet?.visibility = View.GONE
            viewPagerLabTrends?.invalidate()
            // A limit equal to the test count keeps every page alive, so swiping back does not
            // rebuild pages.
            viewPagerLabTrends?.offscreenPageLimit = MedicalHistoryActivity.finalTestList.size
            // ViewPager clamps an index past the last page to the last page.
            viewPagerLabTrends?.currentItem = MedicalHistoryActivity.labTestCurrentIndex
        }
    }

    // Shared by the offline, server-error and empty-result paths; a null message leaves the text
    // empty.
    private fun showErrorLayout(messages: String?) {
        recyclerViewServices?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        // Only the coming-soon text hides retry; every other message, including no result found,
        // offers it.
        if (messages != getString(R.string.hint_clinic_services_coming_soon))
            textViewRetry?.visibility = View.VISIBLE else textViewRetry?.visibility =
            View.GONE
        textViewNoData?.text = messages
    }

    private var disposableLabTrends: Disposable? = null
    // Set in onStop and read and cleared in onStart.
    private var reloadOnStart = false

    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            // Cleared before fetching, so one stop and start pair causes a single reload.
            reloadOnStart = false
            fetchLabTestList()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing stops the callbacks from touching views after the fragment stops. The loader
        // is dismissed here because those callbacks will no longer run to do it; onStart sends
        // a request cancelled here again.
        reloadOnStart = disposableLabTrends?.isDisposed == false
        disposableLabTrends?.dispose()
        dismissLoader()
    }

}
