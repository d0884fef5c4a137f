/*
 * Shows an overlay-permission switch and a pop-up-window switch, and keeps them in step with the
 * device. Listeners are wired once in onActivityCreated, and the switch states are re-read on
 * every onResume, so changes made in a system screen show up on return. The overlay switch opens
 * the system overlay settings screen for this package, and onActivityResult turns the switch on
 * once the permission is granted. The pop-up switch stores a preference and opens a permission
 * editor activity. The pop-up row is shown only when isMiUi finds a non-blank system property.
 */
package com.soldarel.connect.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.SwitchCompat

import com.soldarel.connect.R
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.util.SharedPreferenceManager

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class SettingsFragment : BaseFragment(){
    /**
     * Set in onCreate by casting the host activity, so the fragment must be hosted by MainActivity
     * or onCreate throws; it serves as the context for the overlay check and the permission
     * editor.
     */
    private var mActivity: MainActivity? = null

    companion object {
        /**
         * Request code sent with the overlay settings intent and checked again in
         * onActivityResult.
         */
        const val ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpViewListener()
    }

    private fun setUpViewListener() {
        requireView().findViewById<SwitchCompat>(R.id.switchAppearOnTop)?.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The switch is shown on at once; the real permission state is written back in
                // onActivityResult and again by setUpDataWithView on resume.
                requireView().findViewById<SwitchCompat>(R.id.switchAppearOnTop)?.isChecked = true
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${activity?.packageName}")
                )
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE)
            }
        }

        requireView().findViewById<SwitchCompat>(R.id.switchPopWindow)?.setOnClickListener {
            requireView().findViewById<SwitchCompat>(R.id.switchPopWindow)?.isChecked = true
            // The preference is set to true as soon as the editor is opened; nothing in this class
            // reads back the choice made there.
            SharedPreferenceManager.appPopUpWindow = true
            goToXiaomiPermissions(mActivity)
        }
    }

    private fun setUpDataWithView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            // Reflects the live overlay permission, so a change made in system settings appears
            // whenever the fragment resumes.
            requireView().findViewById<SwitchCompat>(R.id.switchAppearOnTop)?.isChecked = Settings.canDrawOverlays(mActivity)
        if (isMiUi()) {
            requireView().findViewById<SwitchCompat>(R.id.switchPopWindow)?.isChecked = SharedPreferenceManager.appPopUpWindow
        } else {
            // On devices where isMiUi is false, the whole pop-up row is hidden.
            requireView().findViewById<RelativeLayout>(R.id.rlPopUp)?.visibility = View.GONE
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requireView().findViewById<SwitchCompat>(R.id.switchPopWindow)?.isChecked = SharedPreferenceManager.appPopUpWindow
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only a granted permission turns the switch on here; a denial leaves it as the
                // click set it until the next onResume syncs it.
                if (Settings.canDrawOverlays(mActivity)) {
                    requireView().findViewById<SwitchCompat>(R.id.switchAppearOnTop)?.isChecked = true
                }
            }
        }
    }

    /*check whether the device runs miui...*/
    private fun isMiUi(): Boolean {
        // Any non-blank property value counts as true; a failed read yields null and so false.
        return !getSystemProperty("ro.miui.ui.version.name").isNullOrBlank()
    }

    private fun goToXiaomiPermissions(context: Context?) {
        val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
        intent.putExtra("extra_pkgname", context?.packageName)
        context?.startActivity(intent)
    }

    private fun getSystemProperty(propName: String): String? {
        var reader: BufferedReader? = null
        return try {
            // Runs getprop in a separate process and keeps only the first line of its output; end
            // of stream gives null, and an IOException also gives null.
            val p = Runtime.getRuntime().exec("getprop $propName")
            reader = BufferedReader(InputStreamReader(p.inputStream), 1024)
            val line = reader.readLine()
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

    override fun onResume() {
        super.onResume()
        setUpDataWithView()
    }
}
