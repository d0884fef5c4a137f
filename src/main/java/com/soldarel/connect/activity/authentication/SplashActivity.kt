/*
 * Shows a branded splash screen and, after a delay, sends the user on. With network it first asks
 * the server for a forced-update version; without network it goes straight to the next screen.
 * setUpDataWithView sets the branding and version text, clears the Realm user table once, and
 * posts splashRunnable. The runnable calls checkForceUpdate, which either shows a blocking update
 * dialog or goes on to openNextActivity. splashPending links the lifecycle hooks: onStop cancels
 * both the post and the request, and onRestart posts again only while no result has come back.
 */
package com.soldarel.connect.activity.authentication

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View

import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.activity.MultiClinicLocationActivity
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.soldarel.connect.util.version.VersionComparator

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    // Holds the force-update subscription so onStop can dispose it. It stays null unless the
    // runnable has run with network available.
    private var disposableForceUpdate: Disposable? = null

    // The delayed start is held so onStop can remove it and onRestart can post it again while
    // the splash flow has not yet reached a result.
    private val splashHandler = Handler()
    // True from posting the runnable until the force-update call delivers a response or an error.
    // On the no-network path it is never cleared, but openNextActivity finishes the activity
    // there.
    private var splashPending = false
    // Runs on the main thread after the delay. The no-message network check decides whether the
    // server is asked at all.
    private val splashRunnable = Runnable {
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            checkForceUpdate()
        } else {
            openNextActivity()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // The build flavor picks the branding: soldarelConnect shows the app name text, every other
        // flavor shows the llPower row instead.
        if (BuildConfig.FLAVOR == "soldarelConnect") {
            llPower?.visibility = View.GONE
            textViewAppName?.visibility = View.VISIBLE
        } else {
            llPower?.visibility = View.VISIBLE
            textViewAppName?.visibility = View.GONE
        }

        // This is separate from the branding choice above: fitSolClinic also swaps the splash
        // logo, and other flavors keep the layout's image.
        if (BuildConfig.FLAVOR == "fitSolClinic") {
            splashimage?.setImageResource(R.drawable.logo_name1)
        }


        // The installed versionName is appended to the app name, e.g. app name "Soldarel" and
        // version "2.1" show as "Soldarel 2.1".
        val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
        val appVersion = pInfo.versionName

        textViewAppName.text = "${resources.getString(R.string.app_name)} $appVersion"

        /*
            Deletes the user table once; the stored flag marks it as done.
         */
        if (SharedPreferenceManager.getRealmDelete(this).isEmpty()) {
            // This runs before the delayed navigation is posted, so the table is already emptied
            // by the time any later screen opens.
            RealmHelper.getInstance().deleteUserTable()
            SharedPreferenceManager.setRealmDelete(this, "user_table_deleted")
        }

        // The one-second delay keeps the splash visible. Without a network, or when the check
        // fails or gives no version, the next screen opens directly.
        splashPending = true
        splashHandler.postDelayed(splashRunnable, 1000)
    }

    private fun checkForceUpdate() {
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // dialog and navigation can touch views. The disposable is kept for onStop.
        disposableForceUpdate = RetrofitApiClient.createService(ApiInterface::class.java)
                .getForceUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    splashPending = false

                    // Any non-successful HTTP response is handled like "no update needed" and
                    // moves on.
                    if (response.isSuccessful) {

                        if (!response.body()?.version.isNullOrEmpty()) {
                            // Only a compare result strictly above zero against the built-in
                            // "1.56" shows the update dialog. Zero or below opens the next screen.
                            if (VersionComparator()
                                            .compare(
                                                    response.body()?.version,
                                                    "1.56"
                                            ) > 0
                            ) {
                                // An exception while building or showing the dialog is only
                                // logged.
                                try {
                                    showVersionUpdateDialog()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                openNextActivity()
                            }
                        } else {
                            openNextActivity()
                        }
                    } else {
                        openNextActivity()
                    }
                }, { throwable ->
                    splashPending = false
                    throwable.printStackTrace()
                    openNextActivity()
                })
    }

    // setCancelable(false) means back and outside touches cannot dismiss the dialog, so the user
    // must press one of its two buttons.
    private fun showVersionUpdateDialog() {
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
        builder.setTitle(getString(R.string.version_update_title))
        builder.setMessage(getString(R.string.version_check_message))
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.update)) { _, _ ->
            try {
                val intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                )
                // These flags launch the store view in its own task, resetting that task if needed
                // and clearing activities above the target there.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                // finish is reached only if startActivity did not throw ActivityNotFoundException.
                // If it throws, the catch does nothing and the dialog closes.
                finish()
            } catch (anfe: ActivityNotFoundException) {
            }
        }
        // Cancel ends the splash without opening any other screen, so the user cannot continue
        // into the app from this dialog.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
            dialog.cancel()
            finish()
        }
        builder.create().show()
    }

    // Only the stored login flag decides the destination. Both branches end by finishing the
    // splash, so pressing back does not return to it.
    private fun openNextActivity() {
        if (SharedPreferenceManager.getUserLoginFlag(this)) {
            openDashboardActivity()
        } else {
            // Unlike the dashboard path, PreLoginActivity is started with no flags and no forward
            // animation.
            val intent = Intent(this, PreLoginActivity::class.java)
            startActivity(intent)
        }
        finish()
    }

    // Six named flavors open MultiClinicLocationActivity and every other flavor opens
    // MainActivity. Each branch uses NEW_TASK with CLEAR_TASK so the new screen becomes the task
    // root, then calls startFwdAnimation.
    private fun openDashboardActivity() {
        if (BuildConfig.FLAVOR == "drAlphaClinic") {
            val intent = Intent(this, MultiClinicLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        } else if (BuildConfig.FLAVOR == "drBetaClinic") {
            val intent = Intent(this, MultiClinicLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        } else if (BuildConfig.FLAVOR == "drGammaClinic") {
            val intent = Intent(this, MultiClinicLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        } else if (BuildConfig.FLAVOR == "deltaClinic") {
            val intent = Intent(this, MultiClinicLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        } else if (BuildConfig.FLAVOR == "heddacliniconline") {
            val intent = Intent(this, MultiClinicLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        } else if (BuildConfig.FLAVOR == "epsilonClinic") {
            val intent = Intent(this, MultiClinicLocationActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this)
        }
    }

    // Removing the callback and disposing the request means a backgrounded splash never navigates.
    // Since no subscriber callback ran, splashPending stays true and onRestart resumes the flow.
    override fun onStop() {
        super.onStop()
        splashHandler.removeCallbacks(splashRunnable)
        disposableForceUpdate?.dispose()
    }

    // Posts again with the same one-second delay, so the whole check restarts, including a fresh
    // force-update request.
    override fun onRestart() {
        super.onRestart()
        if (splashPending) {
            splashHandler.postDelayed(splashRunnable, 1000)
        }
    }
}
