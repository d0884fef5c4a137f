/*
 * Shows the medicine-ordering screen: a static factory builds its intent, creation inflates the
 * layout and sets the toolbar title, and back navigation plays the base class's back animation.
 */
package com.soldarel.connect.activity.medicine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity

class OrderMedicinesActivity : BaseActivity() {

    companion object {
        /**
         * Builds an explicit intent with no extras, so the screen needs no input.
         */
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, OrderMedicinesActivity::class.java)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_medicines)
        val title = getString(R.string.order_medicines)
        setUpActivityToolBar(title)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this@OrderMedicinesActivity)

    }
}
