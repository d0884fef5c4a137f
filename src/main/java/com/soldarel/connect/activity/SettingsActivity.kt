/*
 * Presents two permission switches: one mirrors the system draw-over-other-apps permission, the
 * other a pop-up window permission whose row is shown only when the device reports a MIUI version.
 * At creation the switches are filled from Settings.canDrawOverlays and from the flag kept by
 * SharedPreferenceManager, and only then are click listeners attached. A tap on either switch
 * forces it on and opens a permission screen. The overlay switch is re-read in onActivityResult
 * through the shared request code, while the pop-up switch relies on the stored flag alone.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.util.SharedPreferenceManager
import kotlinx.android.synthetic.main.activity_settings.*
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class SettingsActivity : BaseActivity() {

    companion object {
        fun getIntent(activity: Activity?): Intent {
            return Intent(activity, SettingsActivity::class.java)
        }

        /**
         * Request code passed to startActivityForResult and matched in onActivityResult; any value
         * works as long as both sides use this constant.
         */
        const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setUpDataWithView()
        setUpViewListener()
    }

    private fun setUpDataWithView() {
        val title = getString(R.string.menu_settings)
        setUpActivityToolBar(title)

        // canDrawOverlays exists only from API 23; below that the switch keeps its layout default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switchAppearOnTop?.isChecked = Settings.canDrawOverlays(this)
        }

        if (isMiUi()) {
            switchPopWindow?.isChecked = SharedPreferenceManager.getAppPopUpWindow()
        } else {
            rlPopUp?.visibility = View.GONE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switchPopWindow?.isChecked = SharedPreferenceManager.getAppPopUpWindow()
        }
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Overlay permission is granted in system settings, so it is re-read on return and the
        // switch is set to match it.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switchAppearOnTop?.isChecked = Settings.canDrawOverlays(this)
            }
        }
    }

    private fun isMiUi(): Boolean {
        val miuiVersion = getSystemProperty("ro.miui.ui.version.name")
        // A null result from a failed read, or blank output, both count as not MIUI.
        return miuiVersion != null && !miuiVersion.isBlank()
    }

    private fun goToXiaomiPermissions(context: Context?) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
        // With a null context the extra is null and no activity is started.
        intent.putExtra("extra_pkgname", context?.packageName)
        context?.startActivity(intent)
    }

    // Reads a system property through the getprop shell command; null when it cannot be read
    private fun getSystemProperty(propName: String): String? {
        // Declared outside the try so the finally block can close it if reading fails after it was
        // created.
        var reader: BufferedReader? = null
        var line: String
        return try {
            val process = Runtime.getRuntime().exec("getprop $propName")
            reader = BufferedReader(InputStreamReader(process.inputStream), 1024)
            // Only the first output line is kept as the property value.
            line = reader.readLine()
            reader.close()
            line
        } catch (ex: IOException) {
            null
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun setUpViewListener() {
        switchAppearOnTop.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The switch is forced on before leaving; onActivityResult later sets it to the
                // real permission state.
                switchAppearOnTop.isChecked = true
                val overlaySettingsIntent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                startActivityForResult(overlaySettingsIntent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
            }
        }

        switchPopWindow.setOnClickListener {
            switchPopWindow.isChecked = true
            // Stores true before opening the editor; setUpDataWithView reads this flag to check
            // the switch, and nothing here stores false.
            SharedPreferenceManager.setAppPopUpWindow(true)
            goToXiaomiPermissions(this)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
