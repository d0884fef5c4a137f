/*
 * Shows a full-screen, non-cancelable dialog with a bundled HTML consent page in a WebView.
 * Tapping Agree sends the stored user id and the doctor id to the server. On success it sets
 * consent_form_agree in the locally stored user info and closes the dialog. display() must be used
 * to open it, because it sets the companion doctor id that saveConsentAgreement reads. A 401
 * restarts at login with the task cleared, other failures show a toast, and onStop drops any
 * pending request.
 */
package com.soldarel.connect.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.soldarel.connect.R
import com.soldarel.connect.activity.authentication.LoginActivity
import com.soldarel.connect.custom.CustomProgressDialog
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ConsentFragment : DialogFragment() {

    private var disposableSaveConsent: Disposable? = null

    private var spinningDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is built, which is why it sits in onCreate rather
        // than in a later callback.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // The progress dialog is built once against the host activity and reused by showLoader and
        // dismissLoader for the whole fragment lifetime.
        spinningDialog = CustomProgressDialog.showProgressDialog(activity)
    }

    override fun onStart() {
        super.onStart()
        // The window is sized here because the dialog window exists by onStart; MATCH_PARENT on
        // both axes makes the dialog fill the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setWindowAnimations(R.style.AppTheme_Slide)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_consent, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.imageViewCancel)?.setOnClickListener {
            dialog?.cancel()
            requireActivity().onBackPressed()
        }
        // Back is forwarded to the activity after cancelling; returning true consumes the key so
        // the dialog's own back handling does not also run.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog?.cancel()
                requireActivity().onBackPressed()
                true
            } else {
                false
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Overview mode plus a wide viewport make the page zoom out to fit the screen width.
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.loadWithOverviewMode = true
        requireView().findViewById<WebView>(R.id.mWebView)?.settings?.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.mWebView)?.loadUrl("file:///android_asset/consent_for_teleconsultation.html")

        requireView().findViewById<Button>(R.id.buttonAgree)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(requireActivity())
            saveConsentAgreement()
        }
    }

    private fun saveConsentAgreement() {
        val userId = SharedPreferenceManager.getUserId(requireActivity())
        showLoader()
        // The call runs on the io scheduler and its result is delivered on the main thread, so the
        // callbacks can touch views and show toasts.
        disposableSaveConsent = RetrofitApiClient.createService(ApiInterface::class.java)
            .updateUserConsentAgreement(userId.toLong(), mDoctorId)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                // Each branch closes the loader before acting, so it never stays up after a
                // response.
                if (it.isSuccessful) {
                    dismissLoader()
                    updateUserData()
                } else if (it.code() == 401) {
                    dismissLoader()
                    handleAuthorizationFailed()
                } else {
                    dismissLoader()
                    val pError = ErrorUtils.parseError(it)
                    // If the error body yields no message, the generic server error text is shown
                    // instead.
                    if (pError.message.isNullOrEmpty()) {
                        AppAndroidUtils.showLongToastMessage(getString(R.string.error_server_error_message))
                    } else {
                        AppAndroidUtils.showLongToastMessage(pError.message)
                    }
                }
            }, {
                // This runs for exceptions such as network failures, where there is no response to
                // parse.
                AppAndroidUtils.showLongToastMessage(getString(R.string.error_server_error_message))
                dismissLoader()
            })
    }

    /**
     * Persisting the flag lets later readers of the stored user info see that consent was given;
     * unlike the close icon, this path does not call onBackPressed.
     */
    private fun updateUserData() {
        AppAndroidUtils.showLongToastMessage("Consent accepted")
        val user = SharedPreferenceManager.getUserInfo(requireActivity())
        user.consent_form_agree = true
        SharedPreferenceManager.setUserInfo(requireActivity(), user)
        dialog?.cancel()
    }

    private fun handleAuthorizationFailed() {
        try {
            val intent = Intent(requireActivity(), LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the back stack, so login becomes the only activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        // A request still in flight has its result dropped here, so nothing is saved locally and
        // the user must tap Agree again.
        disposableSaveConsent?.dispose()
        dismissLoader()
    }

    fun showLoader() {
        try {
            // Exceptions from showing or dismissing are printed and swallowed, so a dialog failure
            // cannot crash a network callback.
            spinningDialog?.show()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    fun dismissLoader() {
        try {
            spinningDialog?.dismiss()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    companion object {

        const val TAG = "consent_dialog"

        /**
         * Shared by every instance, this holds the id from the most recent display() call and is
         * sent as-is, null included.
         */
        var mDoctorId: String? = null

        fun display(fragmentManager: FragmentManager?, doctorId: String?): ConsentFragment? {
            mDoctorId = doctorId
            val consentDialog = ConsentFragment()
            // A null fragmentManager throws here because of the non-null assertion.
            consentDialog.show(fragmentManager!!, TAG)
            return consentDialog
        }
    }
}
