/*
 * Fetches the selected child's vaccine schedule and shows it as one list with age-group headers,
 * scrolling to the current age group. onActivityCreated starts the fetch through Retrofit and
 * RxJava, and the main-thread callback either fills the RecyclerView or shows a message layout.
 * Clicking an item opens its handout in a web view, and the booking button hands the child and the
 * first shared doctor to the host activity. onStop cancels a pending fetch and sets a flag, and
 * onStart uses that flag to fetch again. The child comes from the static
 * MedicalHistoryActivity.selectedChild, which must be set before this fragment starts.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.WebViewActivity
import com.soldarel.connect.adapters.OnVaccineListItemClickListener
import com.soldarel.connect.adapters.VaccineListAdapter
import com.soldarel.connect.animation.ViewPropertyObjectAnimator
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.vaccine.VaccineItem
import com.soldarel.connect.model.vaccine.VaccineListResponse
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.NetworkUtilities

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class VaccineFragment : BaseFragment(), OnVaccineListItemClickListener<VaccineItem> {

    /*fragment life cycle...*/
    private var disposableGetVaccineList: Disposable? = null
    /**
     * Set in onStop when the fetch was still running; onStart clears it before reloading, so each
     * stop triggers at most one reload.
     */
    private var reloadVaccineListOnStart = false
    private var mActivity: MedicalHistoryActivity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hosting by any other activity makes this cast throw; the activity is used later for
        // booking.
        mActivity = activity as MedicalHistoryActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vaccine, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    /*set data with views...*/
    private fun setUpDataWithView() {
        // A missing child id is sent as an empty string; the call still goes out.
        callVaccineListApi(MedicalHistoryActivity.selectedChild.id.orEmpty())
    }

    /*call vaccine list api...*/
    private fun callVaccineListApi(childId: String) {
        // With no connection, no request is made: the spinner and list are hidden and the message
        // layout shows the network error text.
        if (NetworkUtilities.isInternet(requireActivity()).not()) {
            requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewVaccine)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewNoData)?.text = getString(R.string.hint_networkError)
            requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
            return
        }
        // Hides the list and the message layout while loading; dismissProgressBar undoes this at
        // the start of both callbacks below.
        showProgressBar()
        // The request runs on the IO scheduler and both callbacks run on the main thread, so they
        // can touch views directly.
        disposableGetVaccineList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetVaccineList(childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissProgressBar()
                if (response.isSuccessful) {
                    // A missing body or an empty non_one_off_vaccines map both fall through to the
                    // no-data message.
                    if (response.body() != null && response.body()?.non_one_off_vaccines.orEmpty().isNotEmpty()) {
                        try {
                            // Any exception while building the list becomes a generic toast
                            // instead of a crash.
                            setVaccineListData(response)
                        } catch (exception: Exception) {
                            showToast(getString(R.string.error_something_went_wrong))
                        }
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewVaccine)?.visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.textViewNoData)?.text = getString(R.string.no_data_available)
                        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val apiError: APIError = ErrorUtils.parseError(response)
                    showToast(apiError.message!!)
                }
            }, {
                // Failures that produce no HTTP response, such as network errors, end here with a
                // generic server-error toast.
                showToast(getString(R.string.error_server_error_message))
                dismissProgressBar()
            })
    }

    /*set vaccine list data to show on screen...*/
    private fun setVaccineListData(response: Response<VaccineListResponse>) {
        val currentAgeGroup = response.body()?.current_age_group.orEmpty()
        // Index to scroll to, which is the row just after the current group's header. With groups
        // A holding 2 vaccines and then B as the current group, A's header is at 0, its vaccines
        // at 1 and 2, B's header at 3, so position is 4, the first vaccine under B. If no key
        // matches, case-insensitively, it stays 0.
        var position = 0
        val vaccineItemList: MutableList<VaccineItem> = ArrayList()
        // Ensures that only the first vaccine in the whole list, taken in key order, whose status
        // equals the "still have time" text ignoring case gets isFirstFutureVaccine.
        var isFirstFutureVaccineDone = false
        response.body()?.non_one_off_vaccines?.keys!!.forEach {
            // Each age-group key becomes a header row followed by its vaccines, which flattens the
            // map in its iteration order.
            vaccineItemList.add(VaccineItem(true, headerName = it))
            if (it.equals(currentAgeGroup, true)) position = vaccineItemList.size
            response.body()?.non_one_off_vaccines!![it]!!.forEach { vaccineListItem ->
                if (!TextUtils.isEmpty(vaccineListItem.status) && vaccineListItem.status.equals("Still have time for immunization", true)) {
                    if (!isFirstFutureVaccineDone) {
                        vaccineListItem.isFirstFutureVaccine = true
                        isFirstFutureVaccineDone = true
                    }
                }
                // Every vaccine from the response is marked as a non-header row, whatever the
                // response held.
                vaccineListItem.isHeader = false
                vaccineItemList.add(vaccineListItem)
            }
        }
        val layoutManager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVaccine)?.layoutManager = layoutManager
        val vaccineListAdapter = VaccineListAdapter(vaccineItemList, requireActivity(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVaccine)?.adapter = vaccineListAdapter

        // Posted so the RecyclerView has laid out its children before their offsets are read.
        // By then the section may have been left and the fragment's view destroyed: nothing to scroll.
        Handler(Looper.getMainLooper()).post {
            val view = view ?: return@post
            val foodIntoleranceViewY = view.findViewById<RecyclerView>(R.id.recyclerViewVaccine)!!.y
            // Scroll target: the RecyclerView's top within the scroll content plus the selected
            // row's top within the RecyclerView.
            val foodIntoleranceSelectedViewY: Float = foodIntoleranceViewY + view.findViewById<RecyclerView>(R.id.recyclerViewVaccine)!!.getChildAt(position).y
            ViewPropertyObjectAnimator.animate(view.findViewById<NestedScrollView>(R.id.nestedScrollView)).scrollY(foodIntoleranceSelectedViewY.toInt()).start()
        }
    }

    /*vaccine list item click callback...*/
    override fun onListItemClick(vaccineItem: VaccineItem) {
        if (TextUtils.isEmpty(vaccineItem.handout_url).not() && URLUtil.isValidUrl(vaccineItem.handout_url.orEmpty())) {
            startActivity(
                WebViewActivity.getIntent(
                    requireActivity(),
                    vaccineItem.handout_url.orEmpty(), getString(R.string.hint_handout_detail)
                )
            )
        } else {
            showToast(getString(R.string.error_vaccine_no_handouts))
        }
    }

    override fun onBookAnAppointmentButtonClick(item: Pair<Int, VaccineItem>) {
        // With no doctor in the shared list, booking stops with a toast naming the child.
        if (BaseFragment.doctorList.isNullOrEmpty()) {
            showToast("Please assign at least one doctor to ${MedicalHistoryActivity.selectedChild.name}")
        } else {
            // Copies the selected child's fields into a new Children object for the activity; the
            // first doctor in the list is always the one used.
            val children = Children()
            children.dob = MedicalHistoryActivity.selectedChild.dob
            children.gender = MedicalHistoryActivity.selectedChild.gender
            children.id = MedicalHistoryActivity.selectedChild.id
            children.name = MedicalHistoryActivity.selectedChild.name
            children.child_mobile = MedicalHistoryActivity.selectedChild.child_mobile
            children.profile_image = MedicalHistoryActivity.selectedChild.profile_image
            children.relevant_anthropometical_parameters = MedicalHistoryActivity.selectedChild.relevant_anthropometical_parameters
            children.assigned_chart_type = MedicalHistoryActivity.selectedChild.assigned_chart_type
            children.child_doctors = MedicalHistoryActivity.selectedChild.child_doctors
            mActivity?.getDoctorClinicList(BaseFragment.doctorList!![0], children)
        }
    }

    /*show hide progressbar...*/
    private fun showProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVaccine)?.visibility = View.GONE
    }

    private fun dismissProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewVaccine)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        if (reloadVaccineListOnStart) {
            reloadVaccineListOnStart = false
            setUpDataWithView()
        }
    }

    override fun onStop() {
        super.onStop()
        if (disposableGetVaccineList != null) {
            // Records whether the subscription was still undisposed at stop, then cancels it;
            // onStart fetches again only when this was true.
            reloadVaccineListOnStart = disposableGetVaccineList?.isDisposed == false
            disposableGetVaccineList?.dispose()
        }
    }
}
