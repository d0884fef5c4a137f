/*
 * Builds the home dashboard: a row of family members, a paged row of doctors, two short handout
 * lists, and shortcut cards that open other screens through MainActivity. setUpDataWithView binds
 * each adapter to a list the fragment keeps and then calls fetchPatientList, which starts the
 * children, clinic-doctor and handout requests side by side. Each response refills its list in
 * place and notifies the matching adapter. The doctor list in turn starts a trending-handout
 * request for its first doctor. Results from the add-patient and medical-history screens rebuild
 * the whole dashboard, and onStop disposes unfinished requests and flags onStart to fetch again.
 */
package com.soldarel.connect.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.AddDoctorActivity
import com.soldarel.connect.activity.AddPatientActivity
import com.soldarel.connect.activity.DoctorWithChildListActivity
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.SelectChildAddDoctorActivity
import com.soldarel.connect.activity.WebViewActivity
import com.soldarel.connect.adapters.DashboardChildListAdapter
import com.soldarel.connect.adapters.DashboardDoctorListAdapter
import com.soldarel.connect.adapters.HomeHandoutAdapter
import com.soldarel.connect.adapters.OnDoctorCardClickListener
import com.soldarel.connect.adapters.OnHandoutClickListener
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnChildListItemClickListener
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboard.ClinicDoctor
import com.soldarel.connect.model.dashboard.ClinicDoctorResponse
import com.soldarel.connect.model.dashboard.GetChildrenDetailsResponse
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.model.handouts.HandoutsResponse
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.LinePagerIndicatorDecoration
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

/**
 * The fragment passes itself as the click listener to every adapter it creates, so child, doctor
 * and handout taps all come back to the overrides below.
 */
class HomeFragment : BaseFragment(), OnChildListItemClickListener, OnDoctorCardClickListener,
    OnHandoutClickListener {

    /**
     * Set in onCreate by casting the host activity, so the fragment must be hosted by MainActivity
     * or that cast throws.
     */
    private var mActivity: MainActivity? = null

    /**
     * Sent with the add-patient screen; a RESULT_OK reply under this code rebuilds the dashboard.
     */
    private val reqCodeAddPatient = 100
    /**
     * Sent with the medical-history screen; handled the same way as reqCodeAddPatient.
     */
    private val reqCodeUpdateScreen = 101

    /****** Disposable state of API calls ******/
    private var disposableGetDoctorList: Disposable? = null
    /**
     * Each disposable holds the latest subscription of its request, so onStop can tell which
     * requests are still running and cancel them.
     */
    private var disposableGetChildList: Disposable? = null
    private var disposableHandoutList: Disposable? = null
    private var disposableTrendingHandoutList: Disposable? = null
    /**
     * Set in onStop when a request was cut off, and cleared by onStart once it has started
     * fetchPatientList again.
     */
    private var reloadOnStart = false

    /******** Adapter ********/
    private var dashboardChildListAdapter: DashboardChildListAdapter? = null
    /**
     * The adapters are recreated on each setUpDataWithView, but always over the same list objects,
     * so later clear/addAll calls plus notifyDataSetChanged are enough to refresh them.
     */
    private var dashboardDoctorListAdapter: DashboardDoctorListAdapter? = null
    private var dashboardHandoutListAdapter: HomeHandoutAdapter? = null
    private var dashboardTrendingHandoutListAdapter: HomeHandoutAdapter? = null

    /**
     * Holds at most the first three entries of handoutList; this, not the full list, backs the
     * home handout adapter.
     */
    private var homeHandoutList: ArrayList<HandoutData> = arrayListOf()
    /**
     * Same three-item cap, taken from trendingHandoutList for the trending adapter.
     */
    private var homeTrendingHandoutList: ArrayList<HandoutData> = arrayListOf()

    /**
     * Read once in onCreate; its resource_id is the parent id for the children request, and "" is
     * sent when it is null.
     */
    private var userData = Data()

    /**
     * Both request codes lead to the same full rebuild, which clears the child and doctor lists
     * and fetches everything again; a cancelled result changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == reqCodeAddPatient && resultCode == Activity.RESULT_OK) {
            setUpDataWithView()
        }
        if (requestCode == reqCodeUpdateScreen && resultCode == Activity.RESULT_OK) {
            setUpDataWithView()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stored so the click handlers can call MainActivity's open... methods without casting
        // each time.
        mActivity = activity as MainActivity
        // Read before any view exists, so userData is ready by the time setUpDataWithView builds
        // the children request.
        userData = SharedPreferenceManager.getUserInfo(mActivity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * setUpDataWithView calls requireView, so it can only run from here, after onCreateView has
     * returned the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
        setUpViewListener()
    }

    /** The family may have changed meanwhile (My family refetches childrenList): the row shows it again. */
    override fun onStart() {
        super.onStart()
        dashboardChildListAdapter?.notifyDataSetChanged()
        // The flag is reset before fetching, so one stop leads to at most one refetch.
        if (reloadOnStart) {
            reloadOnStart = false
            fetchPatientList()
        }
    }

    /**
     * Each card first hides the keyboard and then routes. Where a card compares two fixed names,
     * the branch that matches picks between an in-app web view, an outside browser intent, or a
     * MainActivity screen.
     */
    private fun setUpViewListener() {
        requireView().findViewById<CardView>(R.id.cardViewViewPrescription)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            (mActivity)?.openViewPrescriptionsActivity()
        }

        requireView().findViewById<CardView>(R.id.cardViewMedicine)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // A matching name loads a fixed page in WebViewActivity; the last branch hands off to
            // MainActivity.
            if ("holyfamilyhospital" == "rxHpathy") {
                startActivity(
                    WebViewActivity.getIntent(
                        activity as Context,
                        "https://homeo-shop.example/?ref=partner",
                        "Order Medicine"
                    )
                )
            } else if ("holyfamilyhospital" == "twacha") {
                // This branch sends an ACTION_VIEW intent, so the page opens in whatever app
                // handles the URL, not in WebViewActivity.
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse("https://skin-clinic.example/get-meds")
                startActivity(i)
            } else {
                (mActivity)?.openOrderMedicinesActivity()
            }
        }

        // Picks among a web form, a web lab-test page, or MainActivity's patient list opened with
        // the "ORDER_LAB_TEST" mode string.
        requireView().findViewById<CardView>(R.id.cardViewLabTest)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            if ("holyfamilyhospital" == "rxHpathy") {
                startActivity(
                    WebViewActivity.getIntent(
                        activity as Context,
                        "https://www.homeo-clinic.example/onlinetreatment.aspx",
                        "History Taking Form"
                    )
                )
            } else if ("holyfamilyhospital" == "twacha") {
                startActivity(
                    WebViewActivity.getIntent(
                        activity as Context,
                        "https://www.skin-clinic.example/lab-tests",
                        "Order Lab Test"
                    )
                )
            } else {
                (mActivity)?.openPatientListActivity("ORDER_LAB_TEST")
            }
        }

        // The vitals, lab-test and records cards all open the same patient list and differ only in
        // the mode string they pass.
        requireView().findViewById<CardView>(R.id.cardViewRecordVital)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            (mActivity)?.openPatientListActivity("VITALS")
        }

        requireView().findViewById<CardView>(R.id.cardViewRecordLabTest)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            (mActivity)?.openPatientListActivity("LAB_TEST")
        }

        requireView().findViewById<CardView>(R.id.cardViewSearchDoctor)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            // A matching name runs the add-doctor flow for the family; otherwise MainActivity's
            // doctor search opens.
            if ("holyfamilyhospital" == "soldarelConnect") {
                openAddDoctorActivity()
            } else {
                (mActivity)?.openSearchDoctorActivity()
            }
        }

        requireView().findViewById<CardView>(R.id.cardViewRecords)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            mActivity?.openPatientListActivity("UPLOAD_RECORD")
        }

        requireView().findViewById<CardView>(R.id.cardViewDevice)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            (mActivity)?.openConnectDevicesActivity()
        }

        // The two "all" links open the same discover screen and differ only in the key they pass
        // ("handouts" or "trending_handouts").
        requireView().findViewById<TextView>(R.id.textViewShowAll)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            (mActivity)?.openDiscoverActivity("handouts")
        }

        requireView().findViewById<TextView>(R.id.textViewViewAll)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            (mActivity)?.openDiscoverActivity("trending_handouts")
        }

        requireView().findViewById<CardView>(R.id.cardViewShare)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity)
            AppAndroidUtils.shareApp(activity as Context)
        }

    }

    /**
     * Leaves out the trailing add-member entry, which is any child whose aadhaar_no equals
     * "Empty". Exactly one real child goes straight to AddDoctorActivity with that child's id (""
     * if null); zero or several go to the selection screen. Example: [A, B, add-entry] gives [A,
     * B], size 2, so the selection screen opens.
     */
    private fun openAddDoctorActivity() {
        val list: ArrayList<Children> = arrayListOf()
        childrenList.forEach {
            if (it.aadhaar_no != "Empty") {
                list.add(it)
            }
        }
        if (list.size == 1) {
            startActivity(AddDoctorActivity.getIntent(mActivity as Activity, list[0].id ?: ""))
        } else {
            startActivity(SelectChildAddDoctorActivity.getIntent(mActivity as Activity, list))
        }
    }

    /**
     * Runs on first creation and again after each RESULT_OK from a child screen. The two lists are
     * cleared before new adapters are bound, so the rows come up empty until the responses fill
     * them.
     */
    private fun setUpDataWithView() {
        childrenList.clear()
        doctorList.clear()

        // These checks restyle the shortcut cards only when the compared name matches: a different
        // label, a hidden prescription card, light green card backgrounds, or a different lab card
        // label.
        if ("holyfamilyhospital" == "soldarelConnect") {
            requireView().findViewById<TextView>(R.id.textViewSearchAddDoctor)?.text =
                getString(R.string.add_doctor)
        }

        if ("holyfamilyhospital" == "healthAvenue") {
            requireView().findViewById<CardView>(R.id.cardViewViewPrescription)?.visibility =
                View.GONE
        }

        if ("holyfamilyhospital" == "happierVaginas") {
            // Unlike the other lookups here, these calls have no ?. guard, so each of these
            // layouts has to be present in fragment_home when this branch runs.
            requireView().findViewById<LinearLayout>(R.id.llViewPrescription).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<LinearLayout>(R.id.llViewRecordVital).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<LinearLayout>(R.id.llViewRecordTest).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<LinearLayout>(R.id.llViewOrderMedicine).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<LinearLayout>(R.id.llViewOrderLabTest).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<LinearLayout>(R.id.llViewOrderSearchDoctor).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<RelativeLayout>(R.id.rlViewUploadRecords).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
            requireView().findViewById<RelativeLayout>(R.id.rlViewConnectDevice).setBackgroundColor(
                ContextCompat.getColor(requireContext(), R.color.very_light_green)
            )
        }

        if ("holyfamilyhospital" == "rxHpathy") {
            requireView().findViewById<TextView>(R.id.textViewLabText)?.setText("History Taking Form")
        }

        dashboardChildListAdapter =
            DashboardChildListAdapter(childrenList, this as OnChildListItemClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChildren)?.adapter =
            dashboardChildListAdapter

        dashboardDoctorListAdapter =
            DashboardDoctorListAdapter(doctorList, this as OnDoctorCardClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.adapter =
            dashboardDoctorListAdapter

        // SnapHelper.attachToRecyclerView throws if the RecyclerView already has an
        // OnFlingListener. Since this method can run again on the same view with a new
        // PagerSnapHelper, the old listener is cleared first.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.onFlingListener = null

        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors))

        // The indicator is added only when none is attached yet, so repeated setup does not stack
        // several pager indicators.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.let { rv ->
            if ((0 until rv.itemDecorationCount).none { rv.getItemDecorationAt(it) is LinePagerIndicatorDecoration }) {
                rv.addItemDecoration(LinePagerIndicatorDecoration())
            }
        }

        // Both handout adapters are bound to the three-item home lists; the full lists are kept
        // separately in handoutList and trendingHandoutList.
        dashboardHandoutListAdapter =
            HomeHandoutAdapter(homeHandoutList, this as OnHandoutClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHandouts)?.adapter =
            dashboardHandoutListAdapter

        dashboardTrendingHandoutListAdapter =
            HomeHandoutAdapter(homeTrendingHandoutList, this as OnHandoutClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.adapter =
            dashboardTrendingHandoutListAdapter

        // The fetch is started after every adapter is bound, so any response can notify its
        // adapter even if it arrives at once.
        fetchPatientList()

        updateDashboard()
    }

    /**
     * Both cards are forced visible after every rebuild, no matter how their click branches route.
     */
    private fun updateDashboard() {
        requireView().findViewById<CardView>(R.id.cardViewMedicine)?.visibility = View.VISIBLE
        requireView().findViewById<CardView>(R.id.cardViewLabTest)?.visibility = View.VISIBLE
    }

    /**
     * With no network, no request starts and the error layout with Retry is shown. Retry calls
     * back into this method, not setUpDataWithView, so the lists are not cleared first.
     */
    private fun fetchPatientList() {
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            callGetChildrenList(userData.resource_id ?: "")
            // When the name compared here is soldarelConnect, setChildrenAndDoctorData builds the
            // doctor list from the children's assigned doctors instead. This check uses the same
            // comparison, so only one source fills doctorList.
            if ("holyfamilyhospital" != "soldarelConnect") {
                callDoctorListAPI()
            }
            callHandoutList()
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    /**
     * Hides the family, doctor and handout sections and shows the message in their place. Retry is
     * shown only when the message equals the no-internet text, so the no-data case offers no
     * retry. Its click listener is attached either way.
     */
    private fun showErrorLayout(message: String) {
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.text = message
        requireView().findViewById<TextView>(R.id.textViewMyFamily)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChildren)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.viewPatientList)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textViewYourDoctor)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llHandoutTitle)?.visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHandouts)?.visibility = View.GONE
        if (message == getString(R.string.no_internet_connection)) {
            requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
        }
        // The listener is attached again on every call, and each new one replaces the previous one
        // on the same view.
        requireView().findViewById<TextView>(R.id.textViewRetry)?.setOnClickListener {
            fetchPatientList()
        }
    }

    /**
     * Undoes showErrorLayout section by section; only a successful children response calls it.
     */
    private fun hideErrorLayout() {
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.textViewMyFamily)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewChildren)?.visibility =
            View.VISIBLE
        requireView().findViewById<View>(R.id.viewPatientList)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewYourDoctor)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDoctors)?.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.llHandoutTitle)?.visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHandouts)?.visibility =
            View.VISIBLE
    }

    /********** Call child list API ********/
    private fun callGetChildrenList(parentId: String) {
        // Only this request and the trending and general handout requests dismiss the loader; the
        // doctor request never touches it.
        showLoader()
        disposableGetChildList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetChildrenDetails(parentId)
            // send results to the Main thread
            .observeOn(AndroidSchedulers.mainThread())
            // run the API call on the Background thread
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<Response<GetChildrenDetailsResponse>> { response ->
                dismissLoader()
                // Success hides any earlier error layout. A missing body becomes an empty
                // GetChildrenDetailsResponse, so the parsing below still runs.
                if (response.isSuccessful) {
                    hideErrorLayout()
                    setChildrenAndDoctorData(response.body() ?: GetChildrenDetailsResponse())
                } else if (response.code() == 401) {
                    // 401 is handled apart from other failures; any other status has its error
                    // body parsed and its message shown in a dialog.
                    handleAuthorizationFailed()
                } else { // analyze the error json object
                    val apiError: APIError = ErrorUtils.parseError(response)
                    showAPIErrorDialog(apiError.message)
                }
            }, Consumer { throwable ->
                dismissLoader()
                // Failures with no HTTP response, such as a network error, end up here and only
                // show the generic error dialog.
                showErrorDialog()
            })
    }

    /**
     * The family row is filled first and then updateChildOnFirebase gets the same list; the doctor
     * pager is built from the children only in the matching-name branch.
     */
    private fun setChildrenAndDoctorData(getChildrenDetailsResponse: GetChildrenDetailsResponse) {
        val childList = getChildrenDetailsResponse.data.children
        //Set children list
        mActivity?.runOnUiThread {
            updateChildrenList(childList)
        }
        //Update Children On Firebase
        mActivity?.runOnUiThread {
            updateChildOnFirebase(childList)
        }

        // Both branches append a default ChildDoctor at the end; onItemClickListener treats a
        // doctor with an empty or null doctor_name as the add-doctor card.
        if ("holyfamilyhospital" == "soldarelConnect") {
            val allDoctorsList = getAllDoctorsList(childList)
            if (allDoctorsList.isEmpty()) {
                allDoctorsList.add(ChildDoctor())
                updateDoctorList(allDoctorsList)
            } else {
                allDoctorsList.add(ChildDoctor())
                updateDoctorList(allDoctorsList)
            }
        }
    }

    /**
     * The add-member entry always goes last. onListItemClickListener relies on that and treats the
     * last position as "add patient".
     */
    private fun updateChildrenList(list: List<Children>) {
        childrenList.clear()
        childrenList.addAll(list)
        childrenList.add(Children("Empty"))
        dashboardChildListAdapter?.notifyDataSetChanged()
    }

    /**
     * Collects the assigned doctors of every child, one per doctor_id. mutableMapOf keeps
     * insertion order, and a repeated id replaces the stored doctor without moving it. Example:
     * child 1 has [D1, D2] and child 2 has [D2', D3], which gives [D1, D2', D3]. Doctors with a
     * null id all share the key "" and collapse into one.
     */
    private fun getAllDoctorsList(children: List<Children>): MutableList<ChildDoctor> {
        val doctorList: MutableList<ChildDoctor> = mutableListOf()
        val uniqueDoctors = mutableMapOf<String, ChildDoctor>()

        children.forEach { child ->
            child.assigned_child_doctors.forEach { doctor ->
                uniqueDoctors[doctor.doctor_id ?: ""] = doctor
            }
        }

        if (uniqueDoctors.isNotEmpty()) {
            doctorList.addAll(uniqueDoctors.values)
        }

        return doctorList
    }

    /********** Call doctor list API ********/
    private fun callDoctorListAPI() {
        // The list holds a single app id, so the joined value is just that id with no comma.
        val appIdList = arrayListOf<String>()
        appIdList.add(getString(R.string.app_id))
        val appIdListStr = TextUtils.join(",", appIdList)
        disposableGetDoctorList = RetrofitApiClient.createService(ApiInterface::class.java)
            .getClinicDoctorList(appIdListStr, false)
            // send results to the Main thread
            .observeOn(AndroidSchedulers.mainThread())
            // run the API call on the Background thread
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<Response<ClinicDoctorResponse>> { response ->
                if (response.isSuccessful) {
                    // A null body is passed on as null, and setClinicDoctorData then stores an
                    // empty clinic id and shows only the placeholder doctor.
                    setClinicDoctorData(response.body())
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else { // analyze the error json object
                    val apiError: APIError = ErrorUtils.parseError(response)
                    showAPIErrorDialog(apiError.message)
                }
            }, Consumer { throwable ->
                showErrorDialog()
            })
    }

    /**
     * The personal clinic id is saved whenever activity is attached, as "" when the response has
     * none.
     */
    private fun setClinicDoctorData(body: ClinicDoctorResponse?) {
        activity?.let {
            SharedPreferenceManager.setPersonalClinicId(
                it,
                body?.personalized_clinic_app?.id ?: ""
            )
        }
        val doctorsList: MutableList<ChildDoctor> =
            if ("holyfamilyhospital" == "guruNanakHospital") {
                AppAndroidUtils.sortDoctorListAsPerGivenList(getAllClinicDoctorsList(body?.clinic_doctors))
            } else {
                getAllClinicDoctorsList(body?.clinic_doctors)
            }
        // A default ChildDoctor is added only when no clinic doctors came back, unlike the
        // children path, which always appends one.
        if (doctorsList.isEmpty()) {
            doctorsList.add(ChildDoctor())
            updateDoctorList(doctorsList)
        } else {
            updateDoctorList(doctorsList)
        }
    }

    /**
     * Copies each clinic doctor's fields into a ChildDoctor, so the doctor adapter gets one type
     * from both sources. specialization and education_ary are null when resource is null, and null
     * or empty input gives an empty list.
     */
    private fun getAllClinicDoctorsList(clinicDoctors: List<ClinicDoctor>?): MutableList<ChildDoctor> {
        val doctorList: MutableList<ChildDoctor> = mutableListOf()

        if (!clinicDoctors.isNullOrEmpty()) {
            clinicDoctors.forEach { clinicDoctor ->
                val childDoctor = ChildDoctor()
                childDoctor.doctor_id = clinicDoctor.resource_id
                childDoctor.doctor_gender = clinicDoctor.gender
                childDoctor.doctor_name = clinicDoctor.name
                childDoctor.doctor_profile_img = clinicDoctor.profile_image
                childDoctor.specialization = clinicDoctor.resource?.specialization
                childDoctor.education_ary = clinicDoctor.resource?.education_ary
                childDoctor.address_attributes = clinicDoctor.address_attributes
                doctorList.add(childDoctor)
            }
        }

        return doctorList
    }

    /**
     * Replaces the pager's contents in place and decides the trending section from the first
     * doctor.
     */
    private fun updateDoctorList(list: List<ChildDoctor>) {
        doctorList.clear()
        doctorList.addAll(list)

        // Both callers add a default entry before calling, so in practice the list reaching here
        // is not empty.
        if (doctorList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llTrendingHandout)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.visibility =
                View.GONE
        } else {
            // Only the first doctor's trending handouts are fetched. When its doctor_id is null or
            // empty, no request starts and the trending section keeps whatever it last showed.
            val doctorId = doctorList[0].doctor_id
            if (!doctorId.isNullOrEmpty()) {
                fetchTrendingHandout(doctorId)
            }
        }

        dashboardDoctorListAdapter?.notifyDataSetChanged()
    }

    /*********** Fetch Trending Handout ***********/
    private fun fetchTrendingHandout(doctorId: String) {
        // Unlike the children request, errors here only raise a toast and do not block the screen
        // with a dialog.
        disposableTrendingHandoutList = RetrofitApiClient.createService(
            ApiInterface::class
                .java
        )
            .getDoctorTrendingHandouts(doctorId)
            // send results to the Main thread
            .observeOn(AndroidSchedulers.mainThread())
            // run the API call on the Background thread
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<Response<HandoutsResponse>> { response ->
                dismissLoader()
                if (response.isSuccessful) {
                    setUpTrendingHandoutData(response.body()?.result)
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else { // analyze the error json object
                    val apiError: APIError = ErrorUtils.parseError(response)
                    showToast(apiError.message)
                }
            }, Consumer { throwable ->
                dismissLoader()
                showToast(getString(R.string.error_server_error_message))
            })
    }

    /**
     * trendingHandoutList keeps the full response; the home list takes the first three. Example: 5
     * results copies indices 0–2, and 2 results copies both. A null or empty result hides the
     * trending header and list.
     */
    private fun setUpTrendingHandoutData(result: List<HandoutData>?) {
        trendingHandoutList.clear()
        homeTrendingHandoutList.clear()
        trendingHandoutList.addAll(result ?: arrayListOf())
        if (trendingHandoutList.isNotEmpty()) {
            if (trendingHandoutList.size > 3) {
                // subList is only a view, and addAll copies its items into the home list.
                homeTrendingHandoutList.addAll(trendingHandoutList.subList(0, 3))
            } else {
                homeTrendingHandoutList.addAll(trendingHandoutList)
            }
            requireView().findViewById<LinearLayout>(R.id.llTrendingHandout)?.visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.visibility =
                View.VISIBLE
            dashboardTrendingHandoutListAdapter?.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llTrendingHandout)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewTrendingHandouts)?.visibility =
                View.GONE
        }
    }

    /**
     * Started for a result so that a RESULT_OK reply triggers the dashboard rebuild in
     * onActivityResult.
     */
    private fun openAddPatientActivity() {
        startActivityForResult(
            Intent(mActivity as Context, AddPatientActivity::class.java),
            reqCodeAddPatient
        )
    }

    /**
     * Opens the growth entry of the medical history for this child; the slide animation is set
     * right after the launch so it applies to that transition.
     */
    private fun openMedicalHistoryActivity(child: Children) {
        startActivityForResult(
            MedicalHistoryActivity.getIntent(activity as Activity, MedicalHistoryActivity.ENTRY_GROWTH, child),
            reqCodeUpdateScreen
        )
        mActivity?.overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
    }

    /**
     * The last position is always the add-member entry appended by updateChildrenList. Example:
     * size 3 means positions 0 and 1 open medical history and position 2 opens add patient.
     */
    override fun onListItemClickListener(position: Int) {
        if (childrenList.size - 1 == position) {
            openAddPatientActivity()
        } else {
            val childData = childrenList[position]
            openMedicalHistoryActivity(childData)
        }
    }

    /**
     * The add-member entry is dropped first. A doctor with no name is the add-doctor card and
     * follows the same one-or-several-children rule as openAddDoctorActivity.
     */
    override fun onItemClickListener(childDoctor: ChildDoctor) {
        val list: ArrayList<Children> = arrayListOf()
        childrenList.forEach {
            if (it.aadhaar_no != "Empty") {
                list.add(it)
            }
        }
        if (childDoctor.doctor_name.isNullOrEmpty()) {
            if (list.size == 1) {
                startActivity(AddDoctorActivity.getIntent(mActivity as Activity, list[0].id ?: ""))
            } else {
                startActivity(SelectChildAddDoctorActivity.getIntent(mActivity as Activity, list))
            }
        } else {
            // A named doctor needs at least one real child. With one child MainActivity handles
            // the doctor and child directly; with several, the user picks a child in
            // DoctorWithChildListActivity.
            if (list.isEmpty()) {
                showToast(getString(R.string.error_no_child))
            } else {
                if (list.size == 1) {
                    (mActivity)?.getDoctorClinicList(childDoctor, list[0])
                } else {
                    startActivity(
                        DoctorWithChildListActivity.getIntent(
                            mActivity as Activity,
                            childDoctor,
                            list
                        )
                    )
                }
            }
        }
    }

    /*********** Fetch Handouts ***********/
    private fun callHandoutList() {
        disposableHandoutList = RetrofitApiClient.createService(ApiInterface::class.java)
            .callPreLoginHandouts()
            // send results to the Main thread
            .observeOn(AndroidSchedulers.mainThread())
            // run the API call on the Background thread
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<Response<HandoutsResponse>> { response ->
                dismissLoader()
                if (response.isSuccessful) {
                    // An empty result takes over the whole screen with the no-data message, hiding
                    // the family and doctor sections too. A null body or result goes to the else
                    // branch, where setUpDataHandoutData then hides the handout section.
                    if (response.body()?.result?.isEmpty() == true) {
                        showErrorLayout(getString(R.string.no_data_available))
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewHandouts)?.visibility =
                            View.VISIBLE
                        setUpDataHandoutData(response.body()?.result)
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else { // analyze the error json object
                    val apiError: APIError = ErrorUtils.parseError(response)
                    showToast(apiError.message)
                }
            }, Consumer { throwable ->
                dismissLoader()
                showErrorDialog()
            })
    }

    /**
     * Same three-item cap as the trending list, applied to handoutList and homeHandoutList, with
     * its own header.
     */
    private fun setUpDataHandoutData(result: List<HandoutData>?) {
        handoutList.clear()
        homeHandoutList.clear()
        handoutList.addAll(result ?: arrayListOf())
        if (handoutList.isNotEmpty()) {
            if (handoutList.size > 3) {
                homeHandoutList.addAll(handoutList.subList(0, 3))
            } else {
                homeHandoutList.addAll(handoutList)
            }
            requireView().findViewById<LinearLayout>(R.id.llHandoutTitle)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewHandouts)?.visibility =
                View.VISIBLE
            dashboardHandoutListAdapter?.notifyDataSetChanged()
        } else {
            requireView().findViewById<LinearLayout>(R.id.llHandoutTitle)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewHandouts)?.visibility =
                View.GONE
        }
    }

    /**
     * A missing link reaches the web view as no URL (it reads ""); a missing name or type as the
     * text "null".
     */
    override fun onHandoutClick(item: HandoutData) {
        startActivity(
            WebViewActivity.getIntent(
                activity as Context,
                item.shareable_link,
                item.name.toString(),
                item.handout_type.toString()
            )
        )
    }

    override fun onStop() {
        super.onStop()
        // The loader is dismissed here because, once the requests are disposed below, their
        // callbacks that would dismiss it never run.
        dismissLoader()
        // This must be worked out before the dispose calls, since every subscription reports
        // isDisposed true afterwards. The || keeps a flag that an earlier stop set and onStart has
        // not yet used.
        reloadOnStart = reloadOnStart || listOf(
            disposableGetChildList, disposableGetDoctorList,
            disposableHandoutList, disposableTrendingHandoutList
        ).any { it?.isDisposed == false }
        if (disposableGetChildList != null) {
            disposableGetChildList?.dispose()
        }
        if (disposableGetDoctorList != null) {
            disposableGetDoctorList?.dispose()
        }
        if (disposableHandoutList != null) {
            disposableHandoutList?.dispose()
        }
        if (disposableTrendingHandoutList != null) {
            disposableTrendingHandoutList?.dispose()
        }
    }
}
