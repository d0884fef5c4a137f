/*
 * Inflates the About us layout, titles the toolbar and fills the version label; back runs the
 * default handling, then the back transition.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity

/**
 * The drawer's About us page: the app's name, its version and what it offers.
 */
class AboutUsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        setUpActivityToolBar("About us")
        // The label is the version hint and the build's version name joined by one space; the safe
        // call skips it when the layout lacks this view.
        findViewById<TextView>(R.id.textViewVersion)?.text =
            "${getString(R.string.hint_version)} ${BuildConfig.VERSION_NAME}"
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {
        fun getIntent(activity: Activity): Intent = Intent(activity, AboutUsActivity::class.java)
    }
}
