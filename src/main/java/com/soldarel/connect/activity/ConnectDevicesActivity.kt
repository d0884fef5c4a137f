/*
 * Shows the connect-devices layout under a toolbar titled from R.string.connect_devices and plays
 * the back animation when the user leaves with back.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity

class ConnectDevicesActivity : BaseActivity() {


    companion object {
        /**
         * Takes no extras, so the screen needs nothing from its caller.
         */
        fun getIntent(activity: Activity?): Intent {
            return Intent(activity, ConnectDevicesActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_devices)

        val title = getString(R.string.connect_devices)
        setUpActivityToolBar(title)

        setUpDataWithView()
    }

    private fun setUpDataWithView() {

    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
