/*
 * Fetches the selected child's milestones and shows one pager tab per age group, switching between
 * a progress bar, an error text and the pager. onActivityCreated sets up the pager and sends the
 * first request. A non-empty response is passed to setMilestoneListData, which builds a new
 * adapter. updateScreen sends the request again as a refresh, which keeps the tab the user last
 * viewed. onStop cancels a running request and onStart sends it again with the same refresh flag,
 * so callbacks never reach views while the fragment is stopped.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.adapters.MilestonePagerAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.milestone.GetMilestoneListResponse
import com.soldarel.connect.model.milestone.MilestoneData
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_milestone.*

class MilestoneFragment : BaseFragment() {

    // Kept so onStop can tell whether the request is still running and cancel it.
    private var disposableGetMilestoneList: Disposable? = null
    // Set by onStop only when it cut off a running request; onStart reads it and clears it.
    private var reloadOnStart = false
    // Refresh flag of the latest request, so the onStart resend picks the same tab as the
    // cancelled one would have.
    private var lastCallForRefresh = false

    companion object {
        /**
         * Lives in the companion object, so all instances share it and it outlasts the fragment;
         * the page listener and the first-load match in setMilestoneListData write it.
         */
        var selectedPagePosition = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_milestone, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {

        val childId = MedicalHistoryActivity.selectedChild?.id
        // A missing child id is sent as an empty string; false marks a first load, so the current
        // age group's tab gets selected.
        callMilestoneListApi(childId ?:"",false)

        // Remember the visible tab so a refresh reopens it
        viewPagerMilestone?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                selectedPagePosition = position
            }
        })
        // With clipping off, the 48-pixel side padding lets the neighbouring pages show at the
        // edges.
        viewPagerMilestone?.setClipToPadding(false)
        viewPagerMilestone?.setPadding(48, 0, 48, 0)
        viewPagerMilestone?.setPageMargin(20)
    }


    /**
     * Builds one tab per age group from the milestone response
     *
     * @param response
     */
    private fun setMilestoneListData(response: GetMilestoneListResponse?, callForRefresh: Boolean) {

        // If the response has no age group this is an empty string, and the tab selection is left
        // as it was.
        val currentAgeGroup : String = response?.current_age_group ?:""

        val fragmentList = ArrayList<Pair<String, MilestoneItemFragment>>()
        // Callers must have checked that milestones is non-null and non-empty, or the !! throws;
        // tabs follow the map's iteration order.
        response?.milestones!!.forEach { (key: String, value: ArrayList<MilestoneData>) ->

            val tabFragment = MilestoneItemFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("MODEL_LIST", value)
            tabFragment.arguments = bundle
            fragmentList.add(Pair(key,tabFragment))

            //only on the first load, not on refresh
            if(!callForRefresh) {
                if (key.equals(currentAgeGroup,true)) {
                    // This is the index of the tab just added; for example, with keys "A" and "B"
                    // and current group "b", the case-insensitive match sets position 1.
                    selectedPagePosition = fragmentList.size-1
                }
            }
        }

        val fragmentManager = childFragmentManager
        val adapter = MilestonePagerAdapter(fragmentManager, fragmentList)
        viewPagerMilestone.adapter = adapter
        (pagerTabStrip?.getChildAt(1) as TextView).setTextColor(resources.getColor(R.color.blue))
        (pagerTabStrip?.getChildAt(1) as TextView).textSize = 16f
        viewPagerMilestone?.offscreenPageLimit = 10

        // On a refresh this is still the tab the user last viewed, because the first-load match
        // was skipped.
        viewPagerMilestone?.currentItem = selectedPagePosition
    }

    //call get MilestoneList api
    private fun callMilestoneListApi(childId: String, isCallForRefresh: Boolean) {
        // Stored before the offline check, so a later resend repeats the same mode.
        lastCallForRefresh = isCallForRefresh

        // When offline, no request is sent, only the network error is shown, and the disposable is
        // left as it was.
        if (!NetworkUtilities.isInternet(requireActivity())) {
            progressBar?.visibility = View.GONE
            viewPagerMilestone?.visibility = View.GONE
            textViewError?.text = getString(R.string.hint_networkError)
            textViewError?.visibility = View.VISIBLE
            return
        }

        val userId = SharedPreferenceManager.getUserId(requireActivity())
        showProgressBar()
        // The request runs on the IO scheduler and its results are handled on the main thread,
        // where views can be changed.
        disposableGetMilestoneList = RetrofitApiClient.createService(ApiInterface::class.java).callGetMilestonesList(userId,childId)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe(Consumer { response ->
                dismissProgressBar()
                if (response.isSuccessful) {
                    // A missing body, missing milestones or an empty map all show the no-data text
                    // in place of the pager.
                    if(response.body()!= null && response.body()?.milestones!= null && response.body()?.milestones?.isNotEmpty()!!) {
                        setMilestoneListData(response.body(),isCallForRefresh)
                    }else {
                        viewPagerMilestone?.visibility = View.GONE
                        textViewError?.text = getString(R.string.no_data_available)
                        textViewError?.visibility = View.VISIBLE
                        progressBar?.visibility = View.GONE
                    }
                } else {
                    // A 401 goes to handleAuthorizationFailed; any other error code shows the
                    // parsed error message in a toast.
                    if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        showToast(error.message!!)
                    }
                }
            }, Consumer { throwable ->
                showToast(getString(R.string.error_server_error_message))
                // The pager is made visible again after a failure, still holding its previous
                // adapter, if any.
                dismissProgressBar()
            })
    }

    //Show Progress bar
    private fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
        textViewError?.visibility = View.GONE
        viewPagerMilestone?.visibility = View.GONE
    }

    //Hide Progress bar
    private fun dismissProgressBar() {
        progressBar?.visibility = View.GONE
        textViewError?.visibility = View.GONE
        viewPagerMilestone?.visibility = View.VISIBLE
    }

    // Entry point for reloading from outside; passing true keeps the saved tab instead of jumping
    // to the current age group.
    fun updateScreen() {
        val childId = MedicalHistoryActivity.selectedChild?.id
        callMilestoneListApi(childId ?:"",true)
    }

    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            reloadOnStart = false
            callMilestoneListApi(MedicalHistoryActivity.selectedChild?.id ?: "", lastCallForRefresh)
        }
    }

    override fun onStop() {
        super.onStop()
        // Drops an in-flight request so its callbacks do not touch views after the fragment stops;
        // onStart reissues it.
        reloadOnStart = disposableGetMilestoneList?.isDisposed == false
        // A null disposable gives false, so a reload is requested only when a request exists and
        // is not yet disposed.
        disposableGetMilestoneList?.dispose()
    }
}
