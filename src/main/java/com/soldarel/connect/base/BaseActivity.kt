/*
 * Serves as the shared parent for the app's screens, providing a progress loader, navigation
 * helpers, image loading, error dialogs, fragment switching and a clinic lookup. Every open*
 * helper starts another activity and then applies a slide-forward transition. Several helpers read
 * the lists held on BaseFragment, so those lists should be filled before a helper passes them on.
 * The tab methods record each new fragment in a field and then hand it to openFragment, which
 * hides the current primary fragment and shows or adds the requested one. The clinic request keeps
 * its Disposable so that onStop can cancel it and hide the loader.
 */
package com.soldarel.connect.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.activity.AboutUsActivity
import com.soldarel.connect.activity.AddRecordsActivity
import com.soldarel.connect.activity.ConnectDevicesActivity
import com.soldarel.connect.activity.DiscoverActivity
import com.soldarel.connect.activity.DoctorClinicListActivity
import com.soldarel.connect.activity.DoctorWithClinicListActivity
import com.soldarel.connect.activity.InvoicePrescriptionActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.MyAccountActivity
import com.soldarel.connect.activity.MyActivitiesActivity
import com.soldarel.connect.activity.MyCertificatesActivity
import com.soldarel.connect.activity.MyFamilyActivity
import com.soldarel.connect.activity.MyInvoicesActivity
import com.soldarel.connect.activity.MyPrescriptionsActivity
import com.soldarel.connect.activity.MyRecordsActivity
import com.soldarel.connect.activity.SearchDoctorActivity
import com.soldarel.connect.activity.SelectPatientListActivity
import com.soldarel.connect.activity.SettingsActivity
import com.soldarel.connect.activity.ViewPrescriptionsActivity
import com.soldarel.connect.activity.WebViewActivity
import com.soldarel.connect.activity.authentication.LoginActivity
import com.soldarel.connect.activity.medicine.OrderMedicinesActivity
import com.soldarel.connect.activity.test.OrderLabTestActivity
import com.soldarel.connect.chat.services.SaveChildListOnFirebaseService
import com.soldarel.connect.chat.utils.ChatPreferencesManager
import com.soldarel.connect.custom.CustomProgressDialog
import com.soldarel.connect.fragments.ActivitiesFragment
import com.soldarel.connect.fragments.DepartmentsFragment
import com.soldarel.connect.fragments.HomeFragment
import com.soldarel.connect.fragments.ServicesFragment
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar

/**
 * Open parent activity that also implements AppIActivity, so the fragment-switching and navigation
 * callbacks below are shared by every subclass.
 */
open class BaseActivity : AppCompatActivity(), AppIActivity {

    /**
     * Handle to the running clinic-list request, kept so onStop can cancel it; it stays null until
     * the first lookup.
     */
    private var disposableGetClinicList: Disposable? = null

    /**
     * Holds the instance created by the most recent replaceWithHomeFragment call, which
     * openFragment also uses to recognise the home tag.
     */
    var mHomeFragment: HomeFragment? = null
    var mActivitiesFragment: ActivitiesFragment? = null
    var mServicesFragment: ServicesFragment? = null
    var mDepartmentsFragment: DepartmentsFragment? = null
    /**
     * Set by each replaceWith* method to the fragment it just created.
     */
    var currentFragment: Fragment? = null

    /**
     * Created once in onCreate; showLoader and dismissLoader use safe calls, so they do nothing if
     * they run before onCreate.
     */
    private var spinningDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        spinningDialog = CustomProgressDialog.showProgressDialog(this)
    }

    /**
     * Both views are looked up with safe calls, so a layout without toolbarTitle or llBack simply
     * skips that part. The back tap goes through onBackPressed, so the back animation runs as
     * well.
     */
    fun setUpActivityToolBar(title: String) {
        findViewById<TextView>(R.id.toolbarTitle)?.text = title
        findViewById<LinearLayout>(R.id.llBack)?.setOnClickListener {
            onBackPressed()
        }
    }

    fun showLoader() {
        spinningDialog?.show()
    }

    fun dismissLoader() {
        spinningDialog?.dismiss()
    }

    /**
     * The animation is applied after super so that it overrides the default transition of the
     * finishing activity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    fun openMyAccountActivity() {
        startActivity(MyAccountActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openMyFamilyActivity() {
        startActivity(MyFamilyActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openMyPrescriptionsActivity() {
        startActivity(MyPrescriptionsActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openViewPrescriptionsActivity() {
        // Passes the shared patient list from BaseFragment as it stands when the tap happens.
        startActivity(ViewPrescriptionsActivity.getIntent(this, BaseFragment.childrenList))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openMyRecordsActivity() {
        startActivity(MyRecordsActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openMyInvoicesActivity() {
        startActivity(MyInvoicesActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openMyCertificatesActivity() {
        startActivity(MyCertificatesActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openMyActivitiesActivity() {
        startActivity(MyActivitiesActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openDiscoverActivity(type: String) {
        startActivity(DiscoverActivity.getIntent(this, type))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openAboutUsActivity(
    ) {
        startActivity(AboutUsActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openSettingsActivity(
    ) {
        startActivity(SettingsActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openWebViewActivity(url: String, title: String) {
        startActivity(WebViewActivity.getIntent(this, url, title))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openSearchDoctorActivity() {
        // Forwards both shared lists from BaseFragment to the search screen.
        startActivity(SearchDoctorActivity.getIntent(this, BaseFragment.doctorList, BaseFragment.childrenList))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openPatientListActivity(type: String) {
        // With exactly two entries in the list, the first entry is used directly and no selection
        // screen appears. For example, "VITALS" opens MedicalHistoryActivity in the growth entry
        // for childrenList[0] with request code 1239. A type that matches no branch does nothing
        // in this case. Any other list size shows SelectPatientListActivity with the type passed
        // through.
        if (BaseFragment.childrenList.size == 2) {
            when (type) {
                "LAB_TEST" -> {
                    startActivityForResult(
                        MedicalHistoryActivity.getIntent(this,
                            MedicalHistoryActivity.ENTRY_LAB_TESTS,
                            BaseFragment.childrenList[0]), 1239)
                }
                "VITALS" -> {
                    startActivityForResult(
                        MedicalHistoryActivity.getIntent(this,
                            MedicalHistoryActivity.ENTRY_GROWTH,
                            BaseFragment.childrenList[0]), 1239)
                }
                "UPLOAD_RECORD" -> {
                    // AddRecordsActivity receives only the id of the first entry, not the whole
                    // object.
                    startActivityForResult(AddRecordsActivity.getIntent(this, BaseFragment.childrenList[0].id),
                        1239)
                }
                "ORDER_LAB_TEST" -> {
                    startActivityForResult(OrderLabTestActivity.getIntent(this, BaseFragment.childrenList[0]),
                        1239)
                }
            }
        } else {
            startActivity(SelectPatientListActivity.getIntent(this, BaseFragment.childrenList, type))
            AppAndroidUtils.startFwdAnimation(this)
        }
    }

    fun openInvoicePrescriptionActivity(file: String, title: String) {
        startActivity(InvoicePrescriptionActivity.getIntent(this, file, title))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openOrderMedicinesActivity() {
        startActivity(OrderMedicinesActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    fun openConnectDevicesActivity() {
        startActivity(ConnectDevicesActivity.getIntent(this))
        AppAndroidUtils.startFwdAnimation(this)
    }

    /**
     * Uses a short toast unless the caller passes another duration.
     */
    protected fun showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
        Toast.makeText(this, message, duration).show()
    }

    /**
     * Same as showToast, but the default duration is long.
     */
    protected fun showToastLong(message: String?, duration: Int = Toast.LENGTH_LONG) {
        Toast.makeText(this, message, duration).show()
    }

    /**
     * Slides the new screen in from the right; like any pending transition, it must follow a
     * startActivity or finish call.
     */
    protected fun startFwdAnimation(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Mirror of the forward slide, used by onBackPressed on this activity.
     */
    fun startBackAnimation(activity: Activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    fun loadCircularImage(imageUrl: String?, imageView: ImageView?) {
        // A null or empty URL loads the default user drawable, circle-cropped. Otherwise that
        // drawable is both the placeholder and the error image, so a failed download still shows a
        // round default. A null imageView throws at the !! in either branch.
        if (imageUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(R.drawable.ic_user_default)
                .apply(RequestOptions().circleCrop())
                .into(imageView!!)
        } else {
            Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.ic_user_default)
                    .error(R.drawable.ic_user_default)
                ).into(imageView!!)
        }
    }

    // falls back to a gender-based default image when no URL is set
    fun loadDoctorImageGenderWise(imageUrl: String?, imageView: ImageView, isMale: Boolean) {

        // The drawable is picked once and used both as the direct image and as the placeholder and
        // error image.
        val errorInt = if (isMale) {
            R.drawable.icon_default_male_doctor
        } else {
            R.drawable.icon_default_female_doctor
        }

        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(errorInt).into(imageView)
        } else {
            // Even if a URL is given, a failed load falls back to the same gender drawable.
            val options: RequestOptions = RequestOptions()
                .placeholder(errorInt)
                .error(errorInt)

            Glide.with(this).load(imageUrl).apply(options).into(imageView)

        }
    }

    // save child data on firebase
    fun updateChildOnFirebase(children: ArrayList<Children>?) {
        // The list travels under the "MODEL_LIST" key, and the "type" extra carries that same key
        // name. A null list is put into the intent as is.
        val serviceIntent =
            Intent(this, SaveChildListOnFirebaseService::class.java).apply {
                putExtra("type", "MODEL_LIST")
                putParcelableArrayListExtra("MODEL_LIST", children)
            }
        // From Android O (API 26) onward, a background service cannot be started freely, so
        // startForegroundService is used. The platform then expects the service to call
        // startForeground within a short time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }

    /**
     * Written as an extension on FragmentManager, so findFragmentByTag, beginTransaction and
     * primaryNavigationFragment all act on the receiver. The tag is the key that lets a tab be
     * reused.
     */
    protected fun FragmentManager.openFragment(newFrag: Fragment?, tag: String) {
        AppAndroidUtils.hideKeyboard(this@BaseActivity)

        // The tag is compared with the class-name string of mHomeFragment. If that field is null,
        // the safe call yields null and toString gives "null", so only a tag containing that text
        // would match.
        if (tag.contains(mHomeFragment?.javaClass.toString())) {
            // the home tab sits at a different position in the main app flavor
            if (BuildConfig.FLAVOR == "soldarelConnect") {
                findViewById<BottomNavigationView>(R.id.bottomNav)?.menu?.getItem(1)?.isChecked =
                    true
            } else {
                findViewById<BottomNavigationView>(R.id.bottomNav)?.menu?.getItem(2)?.isChecked =
                    true
            }
        }

        // If a fragment already carries this tag, it is shown again and newFrag is left unused.
        // newFrag is only added when nothing with the tag exists yet.
        val frag: Fragment? = findFragmentByTag(tag)
        val transaction = beginTransaction()
            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
        // Hiding rather than removing the current primary fragment keeps it added, so its views
        // and state survive while another tab is visible.
        primaryNavigationFragment?.let { transaction.hide(it) }
        if (frag == null) {
            // A null newFrag with no existing fragment under the tag throws here.
            transaction.add(R.id.frame_container, newFrag!!, tag)
        } else {
            transaction.show(frag)
        }
        // Marking the shown fragment as primary lets the next call find it and hide it. The
        // synchronous commit makes the new tag visible to findFragmentByTag at once, and the call
        // is still allowed after state has been saved.
        transaction.setPrimaryNavigationFragment(frag ?: newFrag)
            .setReorderingAllowed(true)
            .commitNowAllowingStateLoss()
    }

    /**
     * Unlike openFragment, this puts the fragment on the back stack, so back pops it. The
     * container is added to when empty and replaced otherwise.
     */
    @SuppressLint("CommitTransaction")
    override fun replaceFragment(fragment: Fragment, backStackTag: String) {
        AppAndroidUtils.hideKeyboard(this)
        // Any exception, such as committing after state is saved, is printed and swallowed, so the
        // screen stays unchanged.
        try {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)

            if (supportFragmentManager.findFragmentById(R.id.frame_container) == null) {
                fragmentTransaction.add(R.id.frame_container, fragment)
            } else {
                fragmentTransaction.replace(R.id.frame_container, fragment)
            }
            fragmentTransaction.addToBackStack(null)
            // commit is asynchronous; the swap happens on a later main-thread pass.
            fragmentTransaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showErrorDialog() {
        AppAndroidUtils.showNeutralAlertDialog(
            this@BaseActivity, getString(R.string.error_server_error_message)
        )
    }

    fun showAPIErrorDialog(message: String?) {
        // A null or empty message falls back to the generic server error text.
        if (message.isNullOrEmpty()) {
            AppAndroidUtils.showNeutralAlertDialog(
                this@BaseActivity, getString(R.string.error_server_error_message)
            )
        } else {
            AppAndroidUtils.showNeutralAlertDialog(
                this@BaseActivity, message
            )
        }
    }

    fun showValidationDialog(message: String?) {
        AppAndroidUtils.showNeutralAlertDialog(
            this@BaseActivity, message
        )
    }

    fun showNoInternetDialog() {
        AppAndroidUtils.showNoInternetAlertDialog(this@BaseActivity)
    }

    fun getDoctorClinicList(doctor: ChildDoctor?, children: Children?) {
        // Without a network connection, no request is made and only the no-internet dialog
        // appears.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            val c: Calendar = Calendar.getInstance()
            val day = c.get(Calendar.DAY_OF_MONTH)
            // Calendar.MONTH counts from 0, so January gives 0 and the +1 turns it into 1 before
            // formatting.
            val month = c.get(Calendar.MONTH) + 1
            val year = c.get(Calendar.YEAR)
            callGetClinicList(AppAndroidUtils.getDateWithDashSeparator(day, month, year),
                doctor,
                children)
        } else {
            showNoInternetDialog()
        }
    }

    private fun callGetClinicList(
        currentDate: String, doctor: ChildDoctor?, children: Children?,
    ) {
        // The loader is shown before the request starts and dismissed in both the success and
        // error callbacks.
        showLoader()
        val api = RetrofitApiClient.createService(ApiInterface::class.java)
        // The request runs on the io scheduler, and its result is observed on the main thread, so
        // the dialogs and startActivity calls run on the UI thread. A null doctor sends an empty
        // id.
        disposableGetClinicList =
            api.callGetClinicList(
                doctor?.doctor_id ?: "",
                AppAndroidUtils.getUTCDateFromyyyyMMdd(currentDate)
            ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({ response ->
                if (response.isSuccessful) {
                    // An empty list shows a no-data dialog and opens no screen.
                    if (response.body()?.isEmpty() == true) {
                        showAPIErrorDialog(getString(R.string.no_data_available))
                    } else {
                        // More than one clinic opens the list screen. For example, 3 results go to
                        // DoctorClinicListActivity, while a single result goes straight to
                        // DoctorWithClinicListActivity with position 0.
                        if (!response.body().isNullOrEmpty() && response.body()?.size!! > 1) {
                            startActivity(DoctorClinicListActivity.getIntent(this,
                                doctor,
                                children,
                                response.body() as ArrayList<GetClinicListResponse>))
                        } else {
                            startActivity(DoctorWithClinicListActivity.getIntent(this,
                                doctor, children, 0,
                                response.body() as ArrayList<GetClinicListResponse>))
                        }
                    }
                } else if (response.code() == 401) {
                    // A 401 response signs the user out instead of showing an error message.
                    handleAuthorizationFailed()
                } else {
                    // For any other failing code, the server's error message is parsed and shown,
                    // or the generic text if that message is empty.
                    val error = ErrorUtils.parseError(response)
                    showAPIErrorDialog(error.message)
                }
                // This runs after every branch of a completed response, including the 401
                // sign-out.
                dismissLoader()
            }, { _ ->
                dismissLoader()
                showErrorDialog()
            })
    }

    fun handleAuthorizationFailed() {
        // Clears the in-memory credentials, the stored login flag and user info, and the chat
        // token flag before leaving.
        App.apiKey = ""
        App.authToken = ""
        SharedPreferenceManager.clearUserLoginFlag(this)
        SharedPreferenceManager.clearUserInfo(this)
        ChatPreferencesManager.setTokenSaved(false)
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the whole existing task, so back cannot return
        // to a signed-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onStop() {
        super.onStop()
        // If the request is still pending, its callbacks will never run after dispose, so the
        // loader is hidden here instead. Disposing an already finished or null handle does
        // nothing.
        if (disposableGetClinicList?.isDisposed == false) dismissLoader()
        disposableGetClinicList?.dispose()
    }

    /**
     * Has an empty body here; as an override it remains open, so a subclass can override it.
     */
    override fun setNavigationView(resId: Int) {}

    /**
     * Each replaceWith* method creates a fresh instance and passes its class-name string as the
     * tag, for example "class com.soldarel.connect.fragments.ActivitiesFragment". Because the tag
     * is the same for every instance of a class, a repeat call shows the fragment already added
     * under it.
     */
    override fun replaceWithActivitiesFragment() {
        mActivitiesFragment = ActivitiesFragment()
        currentFragment = mActivitiesFragment
        supportFragmentManager.openFragment(
            mActivitiesFragment, mActivitiesFragment?.javaClass.toString())
    }

    /**
     * Opening home also checks the home item in the bottom navigation, because this tag matches
     * the home check in openFragment.
     */
    override fun replaceWithHomeFragment() {
        mHomeFragment = HomeFragment()
        currentFragment = mHomeFragment
        supportFragmentManager.openFragment(
            mHomeFragment, mHomeFragment?.javaClass.toString())
    }

    override fun replaceWithServicesFragment() {
        mServicesFragment = ServicesFragment()
        currentFragment = mServicesFragment
        supportFragmentManager.openFragment(
            mServicesFragment, mServicesFragment?.javaClass.toString())
    }

    override fun replaceWithDepartmentsFragment() {
        mDepartmentsFragment = DepartmentsFragment()
        currentFragment = mDepartmentsFragment
        supportFragmentManager.openFragment(
            mDepartmentsFragment, mDepartmentsFragment?.javaClass.toString())
    }

}
