package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.CasePaperFragment
import com.soldarel.connect.fragments.GrowthChartFragment
import com.soldarel.connect.fragments.HandoutFragment
import com.soldarel.connect.fragments.LabTestsFragment
import com.soldarel.connect.fragments.MilestoneFragment
import com.soldarel.connect.fragments.PatientHistoryFragment
import com.soldarel.connect.fragments.VaccineFragment
import com.soldarel.connect.interfaces.PatientHistoryCallbackListener
import com.soldarel.connect.interfaces.SimpleCallbackListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.medicalHistory.GetChildInfoResponse
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * A child's medical-history hub. It loads the child's information
 * (GET /parents/{pid}/child_info/{cid}) and then shows one section at a time; the seven section
 * cards below the content open them:
 * entry 0 history tabs (cardHistory), 1 case paper (cardCasePaper), 2 growth and vitals
 * (cardDetails), 3 lab tests (cardDiagnose), 4 milestones (cardPrescribe), 5 vaccines (cardInstruct),
 * 6 handouts (cardSummary).
 * The type passed to getIntent picks the section opened first (ENTRY_* below; 2 = growth and
 * vitals, 3 = lab tests). The child's state is kept in the companion for the hosted fragments. When
 * a fragment changed the profile (profileUpdated), the screen finishes with RESULT_OK so the
 * caller reloads.
 */
class MedicalHistoryActivity : BaseActivity(), SimpleCallbackListener<String>,
    PatientHistoryCallbackListener<String> {

    var historyOpened = false
    var casePaperOpened = false
    var growthOpened = false
    var labTestsOpened = false
    var milestonesOpened = false
    var vaccinesOpened = false

    val screenHeight: Int
        get() = resources.displayMetrics.heightPixels

    private var childInfo: GetChildInfoResponse = GetChildInfoResponse()
    private var currentEntry = -1
    private var disposableChildInfo: Disposable? = null

    private val cardIds = intArrayOf(
        R.id.cardHistory, R.id.cardCasePaper, R.id.cardDetails, R.id.cardDiagnose,
        R.id.cardPrescribe, R.id.cardInstruct, R.id.cardSummary
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_history)
        profileUpdated = false
        labTestCurrentIndex = 0
        finalTestList = ArrayList()

        val child: Children = intent.getParcelableExtra(ARG_CHILD) ?: Children()
        selectedChild = child
        selectedPatient = child
        patientAgeInMonth = AppAndroidUtils.getTotalMonthsFromUTCdate(child.dob)
        setUpActivityToolBar("${child.name.orEmpty()} ${getString(R.string.hint_medical_history)}".trim())

        for (entry in cardIds.indices) {
            findViewById<LinearLayout>(cardIds[entry])?.setOnClickListener { setTransitionEntry(entry) }
        }
        casePaperCardHeaderSetup()
        callGetChildInfoApi(child.id.orEmpty())
    }

    /**
     * The first section opens only once the child's information is loaded, because the case paper
     * and the history tabs are built from it.
     */
    private fun callGetChildInfoApi(childId: String) {
        if (!NetworkUtilities.isInternet(this)) {
            showError(getString(R.string.no_internet_connection))
            return
        }
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        disposableChildInfo = RetrofitApiClient.createService(ApiInterface::class.java)
            .callGetPatientInfo(SharedPreferenceManager.getUserId(this), childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    childInfo = response.body() ?: GetChildInfoResponse()
                    updateSelectedChild(childInfo)
                    findViewById<TextView>(R.id.textViewError)?.visibility = View.GONE
                    // A section the user opened meanwhile stays; one built from this information is rebuilt with it.
                    when (currentEntry) {
                        -1 -> setTransitionEntry(entryForType(intent.getIntExtra(ARG_TYPE, ENTRY_CASE_PAPER)))
                        ENTRY_HISTORY, ENTRY_CASE_PAPER -> setTransitionEntry(currentEntry)
                    }
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val error: APIError = ErrorUtils.parseError(response)
                    showError(error.message)
                }
            }, {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                showError(getString(R.string.error_server_error_message))
            })
    }

    /**
     * The server's answer completes the child passed in (doctors, chart type, parameters).
     */
    private fun updateSelectedChild(info: GetChildInfoResponse) {
        val child = selectedChild
        child.id = info.id ?: child.id
        child.name = info.name ?: child.name
        child.dob = info.dob ?: child.dob
        child.gender = info.gender ?: child.gender
        child.profile_image = info.profile_image ?: child.profile_image
        child.child_mobile = info.child_mobile ?: child.child_mobile
        child.relevant_anthropometical_parameters = info.relevant_anthropometical_parameters
        child.assigned_chart_type = info.assigned_chart_type ?: child.assigned_chart_type
        child.child_doctors = info.child_doctors
        selectedChild = child
        selectedPatient = child
        patientAgeInMonth = AppAndroidUtils.getTotalMonthsFromUTCdate(child.dob)
        casePaperCardHeaderSetup()
    }

    private fun showError(message: String?) {
        findViewById<TextView>(R.id.textViewError)?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    private fun entryForType(type: Int): Int = if (type in cardIds.indices) type else ENTRY_CASE_PAPER

    /**
     * Opens section [entry] (0 to 6) in the content area and marks its card as opened. The case
     * paper is reloaded each time it is shown; the other sections are rebuilt.
     */
    fun setTransitionEntry(entry: Int) {
        when (entry) {
            ENTRY_HISTORY -> historyOpened = true
            ENTRY_CASE_PAPER -> casePaperOpened = true
            ENTRY_GROWTH -> growthOpened = true
            ENTRY_LAB_TESTS -> labTestsOpened = true
            ENTRY_MILESTONES -> milestonesOpened = true
            ENTRY_VACCINES -> vaccinesOpened = true
        }
        currentEntry = entry
        showFragment(createFragment(entry))
        for (index in cardIds.indices) {
            findViewById<LinearLayout>(cardIds[index])?.setBackgroundColor(
                ContextCompat.getColor(this, if (index == entry) R.color.colorPrimary else R.color.light_gray)
            )
        }
    }

    private fun createFragment(entry: Int): Fragment {
        val bundle = Bundle()
        val fragment: Fragment = when (entry) {
            ENTRY_HISTORY -> {
                bundle.putParcelable("MODEL", childInfo)
                bundle.putInt("tab_type", intent.getIntExtra(ARG_TAB_TYPE, 0))
                PatientHistoryFragment().apply { setPatientHistoryCallbackListener(this@MedicalHistoryActivity) }
            }
            ENTRY_CASE_PAPER -> {
                bundle.putParcelable("MODEL", childInfo)
                CasePaperFragment().apply { setSimpleCallBackListener(this@MedicalHistoryActivity) }
            }
            ENTRY_GROWTH -> {
                bundle.putInt("position", 0)
                GrowthChartFragment()
            }
            ENTRY_LAB_TESTS -> LabTestsFragment()
            ENTRY_MILESTONES -> MilestoneFragment()
            ENTRY_VACCINES -> VaccineFragment()
            else -> {
                bundle.putParcelable("selected_child", selectedChild)
                HandoutFragment()
            }
        }
        fragment.arguments = bundle
        return fragment
    }

    private fun showFragment(fragment: Fragment) {
        AppAndroidUtils.hideKeyboard(this)
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayoutMedicalHistory, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * The case paper card shows whose case paper it opens.
     */
    fun casePaperCardHeaderSetup() {
        val firstName = selectedChild.name?.trim()?.split(" ")?.firstOrNull().orEmpty()
        findViewById<TextView>(R.id.textViewCardCasePaper)?.text =
            if (firstName.isEmpty()) "Case paper" else "$firstName's case paper"
    }

    /**
     * Slides [view] up from where it is to the screen position [toY], then runs [onEnd].
     */
    fun slideUpSingleView(view: View, toY: Int, onEnd: (() -> Unit)? = null) {
        val fromY = view.y
        val animation = TranslateAnimation(0f, 0f, 0f, toY - fromY)
        animation.duration = SLIDE_DURATION_MS
        animation.setAnimationListener(SlideUpAnimationListener {
            view.clearAnimation()
            view.y = toY.toFloat()
            onEnd?.invoke()
        })
        view.visibility = View.VISIBLE
        view.startAnimation(animation)
    }

    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * The case paper reports the child's new name after a profile change.
     */
    override fun setData(data: String) {
        selectedChild.name = data
        setUpActivityToolBar("$data ${getString(R.string.hint_medical_history)}".trim())
        casePaperCardHeaderSetup()
    }

    /**
     * A tap on the child in the history tabs opens the case paper.
     */
    override fun onPatientHistoryViewClick(data: String) {
        setTransitionEntry(ENTRY_CASE_PAPER)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Milestone edits and added records come back here; the open milestone or history
        // section reloads, on the history tab the result names (AddRecordsActivity's "tab_type").
        val fragment = supportFragmentManager.findFragmentById(R.id.frameLayoutMedicalHistory)
        if (fragment is MilestoneFragment) {
            fragment.updateScreen()
        } else if (fragment is PatientHistoryFragment) {
            data?.takeIf { it.hasExtra(ARG_TAB_TYPE) }?.let { fragment.arguments?.putInt(ARG_TAB_TYPE, it.getIntExtra(ARG_TAB_TYPE, 0)) }
            fragment.updateScreen()
        }
    }

    override fun onBackPressed() {
        if (profileUpdated) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
        startBackAnimation(this)
    }

    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            disposableChildInfo?.dispose()
        }
    }

    override fun onDestroy() {
        disposableChildInfo?.dispose()
        super.onDestroy()
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_TAB_TYPE = "tab_type"
        private const val ARG_CHILD = "child"
        private const val SLIDE_DURATION_MS = 300L

        const val ENTRY_HISTORY = 0
        const val ENTRY_CASE_PAPER = 1
        const val ENTRY_GROWTH = 2
        const val ENTRY_LAB_TESTS = 3
        const val ENTRY_MILESTONES = 4
        const val ENTRY_VACCINES = 5
        const val ENTRY_HANDOUTS = 6

        var selectedChild: Children = Children()
        var selectedPatient: Children = Children()
        var patientAgeInMonth: Int = 0
        var profileUpdated: Boolean = false
        var labTestCurrentIndex: Int = 0

        @get:JvmName("finalTestListOfPatient")
        var finalTestList: ArrayList<LabTrend> = ArrayList()

        fun getFinalTestList(): List<LabTrend>? = finalTestList

        /**
         * Rebuilds the lab tests section, e.g. after a value was added or updated.
         */
        fun openLabTestFragment(activity: MedicalHistoryActivity) {
            activity.setTransitionEntry(ENTRY_LAB_TESTS)
        }

        /**
         * [type] is the section opened first (ENTRY_*).
         */
        fun getIntent(activity: Activity, type: Int, child: Children?): Intent =
            getIntent(activity, type, 0, child)

        /**
         * [tabType] is the history tab selected when the history section opens.
         */
        fun getIntent(activity: Activity, type: Int, tabType: Int, child: Children?): Intent {
            return Intent(activity, MedicalHistoryActivity::class.java).apply {
                putExtra(ARG_TYPE, type)
                putExtra(ARG_TAB_TYPE, tabType)
                putExtra(ARG_CHILD, child)
            }
        }
    }
}
