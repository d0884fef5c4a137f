/*
 * Shows a clinic profile screen. Clinic contact details come from the clinic passed in the
 * launching intent. The doctor's website, social links, picture carousel and patient testimonials
 * are fetched from the server for the doctor passed with it. onCreate reads both objects and, when
 * a network is available, starts fetchDoctorInfo; only its success fills the views through
 * setUpDataWithView and then requests testimonials, so testimonials never load after a failed
 * doctor request. Both requests keep their Disposables so onStop can cancel them and record which
 * to resend from onStart, and tapping a carousel picture returns through onListItemClick to open a
 * full-screen viewer.
 */
package com.soldarel.connect.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.PagerSnapHelper

import com.bumptech.glide.Glide
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.adapters.ClinicImagesAdapter
import com.soldarel.connect.adapters.PatientTestimonialsAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.doctor.DoctorDetails
import com.soldarel.connect.model.doctor.DoctorPictures
import com.soldarel.connect.model.doctor.DoctorTestimonials
import com.soldarel.connect.model.doctor.DoctorTestimonialsResponse
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.DotsIndicatorDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_clinic_profile.*

import retrofit2.Response

/**
 * Acts as its own picture click listener: setUpDataWithView passes this to ClinicImagesAdapter,
 * and taps arrive in onListItemClick.
 */
class ClinicProfileActivity : BaseActivity(), OnListItemClickListener<DoctorPictures> {

    /**
     * Starts empty and is replaced only when getDoctorInfo succeeds; a successful response with no
     * body also yields an empty DoctorDetails, so every field read later may be null.
     */
    private var mDoctorDetails: DoctorDetails = DoctorDetails()

    /**
     * Replaced wholesale by each successful testimonials response; a failed or unsuccessful
     * response leaves the previous list in place.
     */
    private var mDoctorTestimonialsList: ArrayList<DoctorTestimonials> = ArrayList()

    /**
     * Both are filled from the launching intent in onCreate and fall back to empty objects when an
     * extra is missing, in which case both requests send an empty doctor id.
     */
    private var mClinic: GetClinicListResponse = GetClinicListResponse()
    private var mDoctor: ChildDoctor = ChildDoctor()

    /**
     * Kept so onStop can check whether each request is still running and cancel it.
     */
    private var disposableDoctorInfo: Disposable? = null
    private var disposableTestimonials: Disposable? = null

    /**
     * Set in onStop for each request cancelled mid-flight and cleared again in onStart when that
     * request is resent.
     */
    private var restartDoctorInfo = false
    private var restartTestimonials = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clinic_profile)
        setUpActivityToolBar(getString(R.string.hint_clinic_profile))

        // These keys must match the ones getIntent writes.
        mClinic = intent?.getParcelableExtra("MODEL") ?: GetClinicListResponse()
        mDoctor = intent?.getParcelableExtra("child_doctor") ?: ChildDoctor()

        // Without a network nothing is requested, and since scrollView is only made visible at the
        // end of setUpDataWithView, nothing in this class reveals it in that case.
        if (AppAndroidUtils.isNetWorkAvailable()) {
            fetchDoctorInfo()
        }
    }

    private fun fetchDoctorInfo() {
        // The loader is dismissed on every outcome of the request, and by onStop if the request is
        // cancelled, because a disposed request never calls back.
        showLoader()
        val apiInterface: ApiInterface = RetrofitApiClient.createService(
            ApiInterface::class.java
        )
        // Work runs on the io scheduler and both callbacks run on the main thread, so they can
        // update views directly; a null doctor id is sent as an empty string.
        disposableDoctorInfo = apiInterface.getDoctorInfo(mDoctor.doctor_id ?: "").observeOn(
            AndroidSchedulers.mainThread()
        ).subscribeOn(Schedulers.io()).subscribe({ t: Response<DoctorDetails> ->
            dismissLoader()
            if (t.isSuccessful) {
                mDoctorDetails = t.body() ?: DoctorDetails()
                // Views are filled before testimonials are requested, so a testimonials request is
                // only ever made after a successful doctor-info response.
                setUpDataWithView()
                fetchPatientTestimonials()
            } else {
                // A 401 goes to handleAuthorizationFailed instead of an error dialog; every other
                // non-success status is parsed by ErrorUtils for the message shown.
                if (t.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val mError = ErrorUtils.parseError(t)
                    showAPIErrorDialog(mError.message)
                }
            }
        }) {
            // Reached on a thrown error, such as a network failure, rather than an HTTP error
            // status.
            dismissLoader()
            showErrorDialog()
        }
    }

    private fun fetchPatientTestimonials() {
        val apiInterface: ApiInterface = RetrofitApiClient.createService(
            ApiInterface::class.java
        )
        // Failures here are silent: a non-success status and a thrown error both leave the screen
        // unchanged and show no dialog.
        disposableTestimonials = apiInterface.getDoctorTestimonials(mDoctor.doctor_id ?: "")
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribeOn(Schedulers.io()).subscribe({ t: Response<DoctorTestimonialsResponse> ->
                if (t.isSuccessful) {
                    mDoctorTestimonialsList = t.body()?.result ?: ArrayList()
                    setUpTestimonialsList()
                }
            }) {
                //do nothing
            }

    }

    /**
     * Shows testimonials as a swipeable pager, or hides the list when there are none.
     */
    private fun setUpTestimonialsList() {
        val searchMargin: Int = resources.getDimensionPixelSize(R.dimen.margin_3)
        val dotsHeight: Int = resources.getDimensionPixelSize(R.dimen.margin_6)
        val inactiveColor: Int = ContextCompat.getColor(this, R.color.gray)

        if (mDoctorTestimonialsList.isEmpty()) {
            recyclerViewPatientTestimonials?.visibility = View.GONE
        } else {
            val snapHelper = PagerSnapHelper()
            // PagerSnapHelper makes each fling settle on a single item, so swiping moves one
            // testimonial at a time.
            snapHelper.attachToRecyclerView(recyclerViewPatientTestimonials)
            recyclerViewPatientTestimonials?.adapter =
                PatientTestimonialsAdapter(mDoctorTestimonialsList)
            // The same gray is passed for both of the last two arguments, and searchMargin is
            // passed once as is and once doubled.
            recyclerViewPatientTestimonials?.addItemDecoration(
                DotsIndicatorDecoration(
                    searchMargin,
                    searchMargin * 2, dotsHeight, inactiveColor, inactiveColor
                )
            )
            recyclerViewPatientTestimonials?.visibility = View.VISIBLE
        }
    }

    /**
     * Uses mClinic for the logo and contact lines and mDoctorDetails for website, social icons and
     * pictures; it runs once per successful doctor-info response and ends by revealing scrollView.
     */
    private fun setUpDataWithView() {
        if (!mClinic.logo.isNullOrEmpty()) {
            Glide.with(this).load(mClinic.logo)
                .into(imageViewClinicPic)
        } else {
            // Only in the soldarelConnect flavor is no placeholder loaded when the clinic has no
            // logo. Other flavors show app_icon.
            if (BuildConfig.FLAVOR != "soldarelConnect")
                Glide.with(this)
                    .load(R.drawable.app_icon)
                    .into(imageViewClinicPic)
        }

        textViewClinicName?.text = mClinic.name
        // The mobile number goes into textViewLandline and the landline into textViewLandline2;
        // each view is hidden when its value is null or empty.
        if (mClinic.mobile.isNullOrEmpty().not())
            textViewLandline?.text = mClinic.mobile
        else
            textViewLandline?.visibility = View.GONE

        if (mClinic.landline.isNullOrEmpty().not())
            textViewLandline2?.text = mClinic.landline
        else
            textViewLandline2?.visibility = View.GONE

        // When both numbers are present and equal, for example mobile "12345" and landline
        // "12345", the second line is hidden so the number appears only once.
        if (mClinic.mobile.isNullOrEmpty().not()) {
            if (mClinic.landline.isNullOrEmpty().not()
            ) {
                if (mClinic.mobile == mClinic.landline) {
                    textViewLandline2?.visibility = View.GONE
                }
            }
        }


        if (mClinic.email.isNullOrEmpty().not())
            textViewMail?.text = mClinic.email
        else
            textViewMail?.visibility = View.GONE



        if (mDoctorDetails.website_url.isNullOrEmpty().not())
            textViewWebsite?.text = mDoctorDetails.website_url
        else
            textViewWebsite?.visibility = View.GONE

        // Each icon is shown only when its URL is non-empty, so the click listeners below can only
        // be reached for links that exist.
        if (mDoctorDetails.twitter.isNullOrEmpty().not()) {
            imageViewTwitter?.visibility = View.VISIBLE
        } else {
            imageViewTwitter?.visibility = View.GONE
        }
        if (mDoctorDetails.facebook.isNullOrEmpty().not()) {
            imageViewFacebook?.visibility = View.VISIBLE
        } else {
            imageViewFacebook?.visibility = View.GONE
        }
        if (mDoctorDetails.instagram.isNullOrEmpty().not()) {
            imageViewInstagram?.visibility = View.VISIBLE
        } else {
            imageViewInstagram?.visibility = View.GONE
        }
        if (mDoctorDetails.linkedin.isNullOrEmpty().not()) {
            imageViewLinkedIn?.visibility = View.VISIBLE
        } else {
            imageViewLinkedIn?.visibility = View.GONE
        }
        if (mDoctorDetails.youtube_channel.isNullOrEmpty().not()) {
            imageViewYoutube?.visibility = View.VISIBLE
        } else {
            imageViewYoutube?.visibility = View.GONE
        }

        imageViewTwitter?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // With the app installed, setPackage sends the ACTION_VIEW intent straight to that
            // app; otherwise the URL opens in WebViewActivity under the matching title string.
            if (AppAndroidUtils.appInstalledOrNot(this, "com.twitter.android")) {
                val intent =
                    Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(mDoctorDetails.twitter)
                intent.setPackage("com.twitter.android")
                startActivity(intent)
            } else {
                startActivity(
                    WebViewActivity.getIntent(
                        this, mDoctorDetails.twitter, getString(R.string.hint_twitter)
                    )
                )
            }
        }
        // Facebook never checks for an installed app and always opens in WebViewActivity.
        imageViewFacebook?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            startActivity(
                WebViewActivity.getIntent(
                    this, mDoctorDetails.facebook, getString(R.string.hint_facebook)
                )
            )
        }
        imageViewInstagram?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            if (AppAndroidUtils.appInstalledOrNot(this, "com.instagram.android")) {
                val intent =
                    Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(mDoctorDetails.instagram)
                intent.setPackage("com.instagram.android")
                startActivity(intent)
            } else {
                startActivity(
                    WebViewActivity.getIntent(
                        this, mDoctorDetails.instagram, getString(R.string.hint_instagram)
                    )
                )
            }
        }
        imageViewLinkedIn?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            // Unlike the other branches, this intent names no package, so the system chooses which
            // app handles the URL; any exception thrown here is only printed.
            if (AppAndroidUtils.appInstalledOrNot(this, "com.linkedin.android")) {
                try {
                    packageManager.getPackageInfo("com.linkedin.android", 0)
                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(mDoctorDetails.linkedin))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                startActivity(
                    WebViewActivity.getIntent(
                        this, mDoctorDetails.linkedin, getString(R.string.hint_linkedin)
                    )
                )
            }
        }
        imageViewYoutube?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this)
            if (AppAndroidUtils.appInstalledOrNot(this, "com.google.android.youtube")) {
                val intent =
                    Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(mDoctorDetails.youtube_channel)
                intent.setPackage("com.google.android.youtube")
                startActivity(intent)
            } else {
                startActivity(
                    WebViewActivity.getIntent(
                        this, mDoctorDetails.youtube_channel, getString(R.string.hint_youtube)
                    )
                )
            }
        }

        // The heading and the icon row are hidden together only when all five links are null or
        // empty; a single link is enough to show both.
        if (mDoctorDetails.twitter.isNullOrEmpty() && mDoctorDetails.facebook.isNullOrEmpty() &&
            mDoctorDetails.instagram.isNullOrEmpty() && mDoctorDetails.linkedin.isNullOrEmpty() &&
            mDoctorDetails.youtube_channel.isNullOrEmpty()
        ) {
            textViewFollowUs?.visibility = View.GONE
            llFollowUs?.visibility = View.GONE
        } else {
            textViewFollowUs?.visibility = View.VISIBLE
            llFollowUs?.visibility = View.VISIBLE
        }

        val searchMargin: Int = resources.getDimensionPixelSize(R.dimen.margin_3)
        val dotsHeight: Int = resources.getDimensionPixelSize(R.dimen.margin_6)
        val inactiveColor: Int = ContextCompat.getColor(this, R.color.gray)
        // Pictures get the same snapping carousel and dots decoration as the testimonials, and the
        // list is hidden when it is null or empty.
        if (mDoctorDetails.pictures.isNullOrEmpty()) {
            recyclerViewDoctorTrending?.visibility = View.GONE
        } else {
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(recyclerViewDoctorTrending)
            recyclerViewDoctorTrending?.adapter = ClinicImagesAdapter(mDoctorDetails.pictures ?: ArrayList<DoctorPictures>(), this)
            recyclerViewDoctorTrending?.addItemDecoration(
                DotsIndicatorDecoration(
                    searchMargin,
                    searchMargin * 2, dotsHeight, inactiveColor, inactiveColor
                )
            )
            recyclerViewDoctorTrending?.visibility = View.VISIBLE
        }
        scrollView?.visibility = View.VISIBLE
    }

    /**
     * Passes the whole picture list together with the tapped item's position to
     * ImageFullScreenActivity, then starts the forward transition animation after the launch.
     */
    override fun onListItemClick(item: DoctorPictures) {
        startActivity(
            ImageFullScreenActivity.getIntent(
                this, mDoctorDetails.pictures, item.position
            )
        )
        startFwdAnimation(this)
    }

    override fun onStart() {
        super.onStart()
        // Doctor info takes priority: a successful refetch already chains a testimonials request,
        // so that flag is cleared too. If both requests were cancelled, only fetchDoctorInfo runs
        // here.
        if (restartDoctorInfo) {
            restartDoctorInfo = false
            restartTestimonials = false
            fetchDoctorInfo()
        } else if (restartTestimonials) {
            restartTestimonials = false
            fetchPatientTestimonials()
        }
    }

    /**
     * Disposing here cancels requests still in flight, and their callbacks never run. Requests
     * cancelled here are sent again in onStart when the activity restarts.
     */
    override fun onStop() {
        super.onStop()
        // isDisposed is false only for a request that has neither finished nor been cancelled, so
        // completed requests are not repeated; the checks must come before dispose, which makes it
        // true.
        if (disposableDoctorInfo?.isDisposed == false) restartDoctorInfo = true
        if (disposableTestimonials?.isDisposed == false) restartTestimonials = true
        disposableDoctorInfo?.dispose()
        disposableTestimonials?.dispose()
        // Without this the loader shown by fetchDoctorInfo would stay up, because the cancelled
        // request never reaches its own dismissLoader calls.
        dismissLoader()
    }

    /**
     * The back animation is started after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    /**
     * The view argument is unused; the method has the shape an android:onClick handler needs, and
     * it goes through onBackPressed so the back animation plays as well.
     */
    fun onCancelButtonClick(view: View) {
        onBackPressed()
    }

    companion object {
        /**
         * Writes the clinic and doctor under the same keys onCreate reads them from.
         */
        fun getIntent(activity: Context?, clinic: GetClinicListResponse, doctor: ChildDoctor): Intent {
            val intent = Intent(activity, ClinicProfileActivity::class.java)
            intent.putExtra("MODEL", clinic)
            intent.putExtra("child_doctor", doctor)
            return intent
        }
    }
}
