/*
 * Shows the signed-in user's account screen and handles its actions, including logout. The user
 * record is read from shared preferences once in onCreate. onActivityCreated then fills the
 * avatar, name, mobile and version label, and wires every row to an activity opener or an
 * AppAndroidUtils action. Logout goes through a confirmation dialog, then a Retrofit call run with
 * RxJava. The subscription is kept in disposableLogout so onStop can cancel it.
 */
package com.soldarel.connect.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.CommonResponse
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.firebase.auth.FirebaseAuth
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class AccountFragment : BaseFragment() {

    /**
     * Holds the logout request's subscription so onStop can dispose it. It stays null until the
     * first logout confirmation.
     */
    private var disposableLogout: Disposable? = null
    private var loginAuth: FirebaseAuth? = null
    /**
     * Starts as an empty Data and is replaced in onCreate. It is assigned nowhere else, so profile
     * changes made elsewhere appear only when the fragment is created again.
     */
    private var userData = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loginAuth = FirebaseAuth.getInstance()
        userData = SharedPreferenceManager.getUserInfo(activity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView() returns the inflated fragment_account layout.
        // setUpUserProfile relies on userData having been loaded in onCreate.
        setUpUserProfile()
        setUpDataWithView()
        setUpViewListener()
    }


    private fun setUpViewListener() {
        //edit profile click
        requireView().findViewById<ImageView>(R.id.imageViewEditProfile)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            (activity as BaseActivity).openMyAccountActivity()
        }
        //my prescription click
        requireView().findViewById<TextView>(R.id.textViewMyPrescription)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            (activity as BaseActivity).openMyPrescriptionsActivity()
        }
        //my records click
        requireView().findViewById<TextView>(R.id.textViewMyRecords)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            (activity as BaseActivity).openMyRecordsActivity()
        }
        //my invoices click
        requireView().findViewById<TextView>(R.id.textViewMyInvoices)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            (activity as BaseActivity).openMyInvoicesActivity()
        }
        //my certificates click
        requireView().findViewById<TextView>(R.id.textViewMyCertificates)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            (activity as BaseActivity).openMyCertificatesActivity()
        }
        //feedback click
        requireView().findViewById<TextView>(R.id.textViewFeedback)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            AppAndroidUtils.sendFeedback(activity)
        }
        //invite click
        requireView().findViewById<TextView>(R.id.textViewInvite)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            AppAndroidUtils.shareApp(activity)
        }
        //rate us click
        requireView().findViewById<TextView>(R.id.textViewRateView)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            AppAndroidUtils.rateApp(activity)
        }
        //term and condition click
        requireView().findViewById<TextView>(R.id.textViewTermsCondition)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            (activity as BaseActivity).openWebViewActivity(getString(R.string.hint_app_terms_url), getString(R.string.hint_terms_amp_conditions))
        }
        //logout click
        requireView().findViewById<TextView>(R.id.textViewLogout)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(activity as Activity)
            showLogoutDialog()
        }
    }

    private fun setUpDataWithView() {
        // The label is the hint_version string plus a fixed " 1.56" suffix, not a value read from
        // the installed package.
        requireView().findViewById<TextView>(R.id.textViewAppVersion)?.text = getString(R.string.hint_version) + " 1.56"
    }

    private fun setUpUserProfile() {
        // A null or empty image URL falls back to the bundled user_img drawable, so Glide always
        // loads something into the avatar.
        if (!userData.profile_image.isNullOrEmpty()) {
            Glide.with(this).load(userData.profile_image).into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))
        } else {
            Glide.with(this).load(R.drawable.user_img).into(requireView().findViewById<CircleImageView>(R.id.imageViewProfile))
        }
        // A missing or empty name is shown as the admin string instead of a blank label.
        if (!userData.name.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewName)?.text = userData.name
        } else {
            requireView().findViewById<TextView>(R.id.textViewName)?.text = getString(R.string.admin)
        }
        // An empty mobile number hides the row entirely. The else branch sets VISIBLE explicitly,
        // so the row comes back if it was hidden before.
        if (userData.mobile.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewMobileNumber)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textViewMobileNumber)?.text = userData.mobile
            requireView().findViewById<TextView>(R.id.textViewMobileNumber)?.visibility = View.VISIBLE
        }
    }

    private fun showLogoutDialog() {
        activity?.let {
            // Only the positive button is handled, so cancelling the dialog leaves the session
            // untouched.
            AppAndroidUtils.openAlertDialog(it, "Logout?", "Are you sure want to logout?", object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    callLogoutAPI()
                }

            })
        }
    }

    private fun callLogoutAPI() {
        showLoader()
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // subscribeOn puts the request on the io scheduler wherever it sits in the chain.
        // observeOn delivers results on the main thread, so dialogs and toasts can be shown. If
        // callLogout() returns null, nothing subscribes and the loader stays up until onStop
        // dismisses it.
        disposableLogout = apiInterface.callLogout()?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())
                ?.subscribe({ response: Response<CommonResponse<Any>> ->
                    dismissLoader()
                    // Firebase sign-out happens for any HTTP response before the status is
                    // checked. For example, a 500 still signs the user out of Firebase and then
                    // shows the parsed error dialog.
                    loginAuth?.signOut()
                    if (response.isSuccessful) {
                        val data = response.body()
                        showToast(data?.message)
                        handleAuthorizationFailed()
                    } else {
                        // A 401 is routed the same way as a successful logout. Any other error
                        // code is parsed into a message for the API error dialog.
                        if (response.code() == 401) {
                            handleAuthorizationFailed()
                        } else {
                            val apiError = ErrorUtils.parseError(response)
                            showAPIErrorDialog(apiError.message)
                        }
                    }
                }
                ) {
                    // Transport or parsing failures land here without a Firebase sign-out, and
                    // only the generic error dialog is shown.
                    dismissLoader()
                    showErrorDialog()
                }
    }

    override fun onStop() {
        super.onStop()
        // Disposing here drops any pending logout result, so its callbacks never run on a stopped
        // fragment. A logout left in flight when the app goes to the background is simply
        // abandoned.
        dismissLoader()
        disposableLogout?.dispose()
    }
}
