/*
 * Shows a doctor's profile for one child, built from the ChildDoctor and Children passed in
 * through getIntent. onCreate fills the header from those extras. When online, it then chains two
 * requests: trending handouts first, and once they arrive, the doctor info that drives the
 * LinkedIn icon; one loader stays up across both. An unassign button, shown only in one build
 * flavor, sends a delete request and on success restarts the app at MainActivity. The disposable
 * fields are shared with onStop and onRestart, which cancel in-flight work and reload the handouts
 * when a load was cut short.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DoctorTrendingAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.doctor.DoctorDetails
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.model.handouts.HandoutsResponse
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_doctor_profile.*

class DoctorProfileActivity : BaseActivity(), OnListItemClickListener<HandoutData> {

    // Holds the unassign request so onStop can cancel it.
    private var disposableAPI: Disposable? = null
    // Shared by both the trending-handouts request and the doctor-info request, so onStop tracks
    // whichever of the two was started last.
    private var disposableTrendingHandout: Disposable? = null
    // Set in onStop when the request in disposableTrendingHandout was still running, and cleared
    // in onRestart when it triggers a reload.
    private var isTrendingLoadInterrupted: Boolean = false

    // True when this doctor's id matches any entry in the child's assigned_child_doctors; it
    // decides whether the unassign button can show.
    private var isAssignDoctor: Boolean = false
    private var doctor: ChildDoctor = ChildDoctor()
    private var children = Children()

    companion object {
        const val ARG_DOCTOR = "ARG_DOCTOR"
        const val ARG_CHILD = "ARG_CHILD"

        // Builds the launch intent; both extras are read back with getParcelableExtra in
        // setUpDataWithView, so they must keep these keys.
        fun getIntent(
            activity: Activity,
            doctor: ChildDoctor,
            children: Children
        ): Intent {
            return Intent(activity, DoctorProfileActivity::class.java).apply {
                putExtra(ARG_DOCTOR, doctor)
                putExtra(ARG_CHILD, children)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_profile)
        val title = getString(R.string.hint_doctor_profile)
        setUpActivityToolBar(title)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {

        // A missing extra falls back to an empty ChildDoctor or Children instead of null, so the
        // code below never has to null-check the objects themselves.
        doctor = intent?.getParcelableExtra(ARG_DOCTOR) ?: ChildDoctor()
        children = intent?.getParcelableExtra(ARG_CHILD) ?: Children()
        // There is no break, so matching entries that repeat later in the list just set the flag
        // to true again.
        for (assignDoctor in children.assigned_child_doctors) {
            if (doctor.doctor_id == assignDoctor.doctor_id) {
                isAssignDoctor = true
            }
        }

        // The gender check ignores case, so "MALE" also counts as male; any other value takes the
        // non-male branch.
        loadDoctorImageGenderWise(
            doctor.doctor_profile_img,
            imageViewProfilePic,
            doctor.doctor_gender.equals("male", true)
        )

        textViewDoctorName?.text = AppAndroidUtils.getDoctorNameWithDr(
            doctor.doctor_name,
            doctor.specialization
        )

        // Some doctors get fixed profile details; all others use the doctor data
        when (doctor.doctor_name) {
            "Neil Example" -> {
                textViewSpecialization.text = "Functional Medicine"
                textViewEducation.text = "MBBS"
            }

            "Jatin Example" -> {
                textViewSpecialization?.text = "Paediatrician"
                textViewEducation?.text = "MBBS, MRCPCH, DCH (UK)"
            }

            "Manish Example" -> {
                textViewSpecialization?.text = "Paediatrician"
                textViewEducation?.text = "MBBS, DCH, MRCPCH, PGDPN"
            }

            "Esha Example" -> {
                textViewSpecialization?.text = "Wellness & Lifestyle Consultant"
                textViewEducation?.text = "B.D.S, B.C.S.T, Msc(Yoga), O.F.I Member"
            }
            "Isha Example" -> {
                textViewSpecialization?.text = "OBG Physiotherapist"
                textViewEducation?.text = "BPT, MPT (OBG), MIAP"
            }

            "Om Example" -> {
                textViewSpecialization?.text = "Paediatrician"
                textViewEducation?.text = "MBBS, DCH, FIAMS"
            }

            "Pooja Example" -> {
                textViewSpecialization?.text = "Infertility Specialist"
                textViewEducation?.text = "MBBS, DGO, FAGE"
            }

            "Farhan Example" -> {
                textViewSpecialization?.text = "Orthopaedic Surgeon | Knee Specialist"
                textViewEducation?.text = "MBBS, DNB"
            }

            "Kiran Example" -> {
                textViewSpecialization?.text = "General Physician"
                textViewEducation?.text = "MBBS, FRSH, CCEBDM, CCGDM, ACMDC"
            }

            "Deepak Example" -> {
                textViewSpecialization?.text = "Diabetes, Obesity and Sports Medicine"
                textViewEducation?.text = ""
            }

            "Gopal Example" -> {
                textViewSpecialization?.text = "General Physician"
                textViewEducation?.text = "MBBS, Diploma in Diabetes Mellitus"
            }

            "Chitra Example" -> {
                textViewSpecialization?.text = "Obstetrician & Gynecologist"
                textViewEducation?.text = "MBBS, DGO"
            }

            "Amit Example" -> {
                textViewSpecialization?.text = "Orthipaedic and Spine Surgeon"
                textViewEducation?.text = "MBBS, MS, DNB, MNAMS, FISS Korea"
            }

            "Bilal Example" -> {
                textViewSpecialization?.text = "Internal Medicine"
                textViewEducation?.text = "MBBS, FCCCM, MRCP, PGP"
            }

            "Harish Example" -> {
                textViewSpecialization?.text = "Internal Medicine"
                textViewEducation?.text = "MBBS, MD, FRCP Edin"
            }

            "Lalit Example" -> {
                textViewSpecialization?.text = "Psychiatrist"
                textViewEducation?.text = "D.N.B. (Psych.), D.P.M., MNAMS"
            }

            "Example Skin Centre" -> {
                textViewSpecialization?.text = "Dermatologist | Cosmetologist | Sexologist"
                textViewEducation?.text = ""
            }

            "Rita Example" -> {
                textViewSpecialization.text = "Ophthalmologist"
                textViewEducation.text = "MBBS, DRCOphth (UK)"
            }

            "Pathology" -> {
                textViewSpecialization?.text = "Pathologist"
                textViewEducation?.text = ""
            }

            else -> {
                // Default path: the education list is joined by AppAndroidUtils into one
                // comma-separated line.
                textViewSpecialization?.text = doctor.specialization
                textViewEducation?.text =
                    AppAndroidUtils.convertStringArrayListToCommaSeparatedString(doctor.education_ary)
            }
        }

        // The listener is always attached, but the checks below decide whether the button can be
        // seen.
        buttonUnAssignDoctor?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@DoctorProfileActivity)
            callUnAssignDoctorAPI()
        }

        // The button shows only when all three conditions hold: the flavor matches, the doctor is
        // assigned, and the child id is non-empty. For example, an assigned doctor with an empty
        // child id stays GONE, because the delete request needs that id.
        if (BuildConfig.FLAVOR == "exampleFlavor") {
            if (isAssignDoctor) {
                if (!children.id.isNullOrEmpty()) {
                    buttonUnAssignDoctor?.visibility = View.VISIBLE
                } else {
                    buttonUnAssignDoctor?.visibility = View.GONE
                }
            } else {
                buttonUnAssignDoctor?.visibility = View.GONE
            }
        } else {
            buttonUnAssignDoctor?.visibility = View.GONE
        }

        if(BuildConfig.FLAVOR == "exampleDoctorFlavor"){
            textViewDoctorInfo?.visibility = View.VISIBLE
        }else{
            textViewDoctorInfo?.visibility = View.GONE
        }

        // Starts the handout and doctor-info chain only when online; offline, neither list nor
        // LinkedIn icon is loaded and no loader is shown.
        if(AppAndroidUtils.isNetWorkAvailable()) {
            fetchDoctorTrendingHandouts()
        }
    }

    // Second step of the chain, called from setUpTrendingHandoutWithList. It shows the loader
    // again and dismisses it on any outcome.
    private fun fetchDoctorInfo(){

        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // subscribeOn runs the request on the io scheduler wherever it sits in the chain, while
        // observeOn delivers the result on the main thread so views can be touched.
        disposableTrendingHandout = apiInterface.getDoctorInfo(doctor.doctor_id ?: "")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    setUpDoctorInfo(response.body())
                } else if (response.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val apiError = ErrorUtils.parseError(response)
                    showToast(apiError.message)
                }
            }, { throwable: Throwable ->
                showToast(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    private fun setUpDoctorInfo(doctorDetails: DoctorDetails?){

        // The icon is hidden when the link is null or empty; otherwise it shows.
        if(doctorDetails?.linkedin.isNullOrEmpty()){
            imageViewLinkedInIcon?.visibility = View.GONE
        }else{
            imageViewLinkedInIcon?.visibility = View.VISIBLE
        }

        // If the LinkedIn app is installed, a VIEW intent for the link is assigned to the
        // activity's own intent property and started. Otherwise the link opens inside
        // WebViewActivity.
        imageViewLinkedInIcon?.setOnClickListener {
            val isInstalled = AppAndroidUtils.appInstalledOrNot(this@DoctorProfileActivity,"com.linkedin.android")

            if(isInstalled) {
                try {
                    packageManager.getPackageInfo("com.linkedin.android", 0) // fetching LinkedIn details
                    intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(doctorDetails?.linkedin ?: null))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                finally {
                    startActivity(intent)
                }
            }else {
                startActivity(
                    WebViewActivity.getIntent(
                        this@DoctorProfileActivity,
                        doctorDetails?.linkedin,
                        getString(R.string.hint_linkedin)
                    )
                )
            }
        }
    }


    // First step of the chain. On success the loader is deliberately left up, because
    // setUpTrendingHandoutWithList goes on to fetchDoctorInfo or dismisses it.
    private fun fetchDoctorTrendingHandouts() {
        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        disposableTrendingHandout =
            apiInterface.getDoctorTrendingHandouts(doctor.doctor_id ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ response ->

                    if (response.isSuccessful) {
                        setUpTrendingHandoutWithList(response.body())
                    } else if (response.code() == 401) {
                        dismissLoader()
                        handleAuthorizationFailed()
                    } else {
                        dismissLoader()
                        val apiError = ErrorUtils.parseError(response)
                        showToast(apiError.message)
                    }

                }, { throwable: Throwable ->
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                })
    }

    // A null response or an empty result hides both the divider view and the list; otherwise the
    // adapter is built with this activity as its click listener.
    private fun setUpTrendingHandoutWithList(response: HandoutsResponse?) {
        if (response?.result.isNullOrEmpty()) {
            viewList?.visibility = View.GONE
            recyclerViewDoctorTrending?.visibility = View.GONE
        } else {
            recyclerViewDoctorTrending
                .setAdapter(
                    DoctorTrendingAdapter(
                        response?.result ?: arrayListOf(),
                        this@DoctorProfileActivity
                    )
                )
            viewList?.visibility = View.VISIBLE
            recyclerViewDoctorTrending?.visibility = View.VISIBLE
        }

        // This continues the chain in both branches. Online, fetchDoctorInfo takes over the
        // loader; offline, the loader is dismissed here, since the trending success path never
        // dismissed it.
        if(AppAndroidUtils.isNetWorkAvailable()) {
            fetchDoctorInfo()
        } else {
            dismissLoader()
        }
    }

    // Opens the handout's file in WebViewActivity; a null file is passed on as an empty string.
    override fun onListItemClick(item: HandoutData) {
        val title = getString(R.string.hint_handout_detail)
        startActivity(WebViewActivity.getIntent(this, item.file ?: "", title))
    }

    // Sends the child id and doctor id, using empty strings when they are null. Success shows the
    // server message and leads to openDashboardActivity; every outcome ends by dismissing the
    // loader.
    private fun callUnAssignDoctorAPI() {
        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        disposableAPI =
            apiInterface.callDeleteUnAssignDoctor(childId = children.id ?: "",
                id = doctor.doctor_id ?: ""
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({ response ->

                    if (response.isSuccessful) {
                        showToast(response.body()?.message)
                        openDashboardActivity()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val apiError = ErrorUtils.parseError(response)
                        showToast(apiError.message)
                    }
                    dismissLoader()
                }, { throwable: Throwable ->
                    showToast(getString(R.string.error_server_error_message))
                    dismissLoader()
                })
    }

    // Waits 800 ms on the main looper, then starts MainActivity. NEW_TASK with CLEAR_TASK empties
    // the existing task, so back cannot return to this profile.
    private fun openDashboardActivity() {
        Handler().postDelayed({
            val intent = Intent(
                this@DoctorProfileActivity,
                MainActivity::class.java
            ).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
            startFwdAnimation(this)
        }, 800)
    }

    // Public with a single View parameter, the signature that a layout's onClick attribute calls.
    fun onCancelButtonClick(view: View) {
        this.onBackPressed()
    }

    // isDisposed is false only when a request was started and has not been disposed, so only that
    // case marks the load as interrupted. A completed Rx request also reports disposed, which
    // keeps a finished load from being repeated.
    override fun onStop() {
        super.onStop()
        disposableAPI?.dispose()
        // The flag must be set before the dispose on the next line, since after it isDisposed is
        // always true.
        if (disposableTrendingHandout?.isDisposed == false) isTrendingLoadInterrupted = true
        disposableTrendingHandout?.dispose()
        dismissLoader()
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads only when a load was cut short and the network is up. The flag is cleared first,
        // so a further stop during the reload can set it again.
        if (isTrendingLoadInterrupted && AppAndroidUtils.isNetWorkAvailable()) {
            isTrendingLoadInterrupted = false
            fetchDoctorTrendingHandouts()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs the base activity's back animation after the default back handling finishes this
        // screen.
        startBackAnimation(this)
    }
}
