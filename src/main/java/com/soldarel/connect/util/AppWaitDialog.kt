package com.soldarel.connect.util

import android.app.Activity
import android.app.Dialog
import com.soldarel.connect.custom.CustomProgressDialog

/**
 * A wait spinner bound to one activity: show() while work runs, hide() when it ends. Nothing is
 * shown once the activity is finishing.
 */
class AppWaitDialog(private val activity: Activity) {

    private val dialog: Dialog? = CustomProgressDialog.showProgressDialog(activity)

    fun show() {
        if (!activity.isFinishing && dialog?.isShowing == false) {
            dialog.show()
        }
    }

    fun hide() {
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }
}
