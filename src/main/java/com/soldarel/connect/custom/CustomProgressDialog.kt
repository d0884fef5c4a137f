package com.soldarel.connect.custom

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * The loader of the screens: a spinner on a transparent, non-cancelable dialog. The dialog is
 * returned unshown; the caller shows and dismisses it around its work.
 */
object CustomProgressDialog {

    fun showProgressDialog(context: Context?): Dialog? {
        if (context == null) return null
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(ProgressBar(context).apply { isIndeterminate = true })
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
