/*
 * Loads a URL given through getIntent into a WebView and titles the toolbar from the same intent.
 * A WebViewClient sends tel: links to the dialer and shows a loader from page start until the page
 * is committed or finished. Content whose type extra contains "pdf" is opened through a hosted
 * document viewer, and back steps through WebView history before leaving.
 */
package com.soldarel.connect.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    companion object{
        private const val ARG_URL="ARG_URL"
        private const val ARG_TITLE="ARG_TITLE"
        private const val HANDOUT_TYPE="HANDOUT_TYPE"

        /**
         * type defaults to empty, which never contains "pdf", so the URL is loaded as given.
         */
        fun getIntent(activity: Context?, url:String?, title:String, type:String = ""): Intent {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra(ARG_URL,url)
            intent.putExtra(ARG_TITLE,title)
            intent.putExtra(HANDOUT_TYPE,type)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        startFwdAnimation(this)
        // getString's default covers a missing or null key and the elvis covers missing extras, so
        // each value is a non-null string.
        val url = intent?.extras?.getString(ARG_URL, "") ?: ""
        val title = intent?.extras?.getString(ARG_TITLE, "") ?: ""
        val handOutType = intent?.extras?.getString(HANDOUT_TYPE, "") ?: ""
        val settings = webView.settings
        setUpActivityToolBar(title)
        settings.setSupportMultipleWindows(false)
        settings.builtInZoomControls = true
        settings.setLoadWithOverviewMode(true)
        // Caching is off, so every load goes to the network.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setAppCacheEnabled(false)
        settings.setUseWideViewPort(true)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setAllowFileAccess(true)
        settings.setDomStorageEnabled(true)
        settings.setDisplayZoomControls(false)
        settings.javaScriptEnabled = true
        webView.webViewClient = object  : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    // Returning true stops the WebView from loading the tel: URL; false lets it
                    // load every other URL itself.
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoader()
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                // Dismissed both here and in onPageFinished, so whichever comes first hides the
                // loader.
                dismissLoader()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoader()
            }
        }
        if (handOutType.contains("pdf",true)){
            // Only : and / stay unescaped, so the inner URL's query cannot merge with the
            // viewer's; a path ending a.pdf?id=5 is sent as a.pdf%3Fid%3D5.
            webView.loadUrl("https://docs.google.com/viewer?url=${Uri.encode(url, ":/")}")
        }else{
            webView.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        // Pages opened inside the WebView are unwound first; only with no history left does back
        // finish the activity with the exit animation.
        if (webView.canGoBack()) webView.goBack() else {
            super.onBackPressed()
            startBackAnimation(this)
        }
    }
}
