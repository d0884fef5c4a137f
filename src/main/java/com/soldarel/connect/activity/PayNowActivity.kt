/*
 * Hosts a payment page in a WebView and sends the user to MainActivity once the page navigates to
 * a completion address. The URL comes from the ARG_URL extra, and the web client shows the loader
 * while each page loads. It also checks every navigation for the completion marker. Cancel and
 * back give two ways out: cancel asks for confirmation, while back first walks the web history.
 */
package com.soldarel.connect.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.util.AppAndroidUtils

class PayNowActivity : BaseActivity() {

    private var mWebURL: String = ""
    /**
     * Last URL seen by shouldOverrideUrlLoading; it is used only for the completion check.
     */
    private var redirectURL: String = ""
    /**
     * Runs the delayed switch to the dashboard; its callbacks are cleared in onDestroy.
     */
    private val mHandler = Handler()

    companion object {
        private const val ARG_URL: String = "ARG_URL"
        private const val ARG_TITLE: String = "ARG_TITLE"
        fun getIntent(activity: Context?, url: String, title: String): Intent {
            val intent = Intent(activity, PayNowActivity::class.java)
            intent.putExtra(ARG_URL, url)
            intent.putExtra(ARG_TITLE, title)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_now)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // Transition
        startFwdAnimation(this)
        // Get Intents
        mWebURL = intent?.extras?.getString(ARG_URL, "") ?: ""
        intent?.extras?.getString(ARG_TITLE, "")
        val myWebViewChat = findViewById<WebView>(R.id.webView)
        val webSettings = myWebViewChat.settings
        // JavaScript, DOM storage and script-opened windows are on while multiple windows stay
        // off, and caching is disabled so each load fetches the page again.
        webSettings.setSupportMultipleWindows(false)
        webSettings.builtInZoomControls = true
        webSettings.loadWithOverviewMode = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.setAppCacheEnabled(false)
        webSettings.useWideViewPort = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.displayZoomControls = false
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoader()
            }

            // The loader is dismissed at the first visible commit and again on finish, so it goes
            // as soon as content shows.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                dismissLoader()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoader()
            }

            // Returning false lets the WebView load every URL itself, the completion page
            // included; a match only schedules the dashboard switch while the page keeps loading.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                redirectURL = url
                if (redirectURL.contains("tele-consultation-payment-completed")) {
                    openDashboardActivity()
                }
                return false
            }
        }
        findViewById<WebView>(R.id.webView).loadUrl(mWebURL)

        findViewById<TextView>(R.id.textViewCancel)?.setOnClickListener {
            // Only a positive answer closes the screen; otherwise the payment page stays.
            AppAndroidUtils.openAlertDialog(this, "Transaction Alert!", "Do you really want to cancel this transaction", object : AppAndroidUtils.OnAlertDialogSelectListener {
                override fun onPositiveButtonClick() {
                    finish()
                    startBackAnimation(this@PayNowActivity)
                }
            })
        }


    }

    private fun openDashboardActivity() {
        // After 3000 ms MainActivity starts with NEW_TASK and CLEAR_TASK, which replaces the whole
        // back stack, so back cannot return to the payment page.
        mHandler.postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            startFwdAnimation(this@PayNowActivity)
        }, 3000.toLong())
    }

    override fun onDestroy() {
        // Clearing all callbacks keeps a pending dashboard switch from firing after this screen is
        // gone.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first steps through the web history and makes the cancel button visible; only when
        // no history is left does it leave the screen.
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<TextView>(R.id.textViewCancel)?.visibility = View.VISIBLE
            findViewById<WebView>(R.id.webView).goBack()
        } else {
            super.onBackPressed()
            startBackAnimation(this@PayNowActivity)
        }
    }
}
