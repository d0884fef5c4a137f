/*
 * Base class for fragments that forwards image loading, the loader and authorization-failure
 * handling to the host activity, and shows toasts and dialogs through AppAndroidUtils. The
 * forwarding methods cast the activity to BaseActivity, so they require the fragment to be
 * attached to one and throw otherwise. The dialog methods use activity?.let and do nothing when
 * the fragment is detached. The companion lists are shared by every fragment in the process.
 */
package com.soldarel.connect.base

import android.content.Intent
import android.os.Build
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.soldarel.connect.R
import com.soldarel.connect.chat.services.SaveChildListOnFirebaseService
import com.soldarel.connect.model.dashboard.ChildDoctor
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.util.AppAndroidUtils

import java.util.ArrayList

abstract class BaseFragment : Fragment()
{

    protected fun showToast(message: String?)
    {
        Toast.makeText(this@BaseFragment.activity, message, Toast.LENGTH_SHORT).show()
    }

    fun loadCircularImage(imageUrl: String?, imageView: ImageView?, isCircularImage: Boolean)
    {
        (activity as BaseActivity).loadCircularImage(imageUrl, imageView)
    }

    fun loadDoctorImageGenderWise(
        imageUrl: String?, imageView: ImageView, isMale: Boolean
    )
    {
        (activity as BaseActivity).loadDoctorImageGenderWise(imageUrl, imageView, isMale)
    }

    fun showLoader()
    {
        (activity as BaseActivity).showLoader()
    }

    fun dismissLoader()
    {
        (activity as BaseActivity).dismissLoader()
    }

    fun handleAuthorizationFailed()
    {
        (activity as BaseActivity).handleAuthorizationFailed()
    }

    fun updateChildOnFirebase(childList: ArrayList<Children>?)
    {
        // Sends the list as a parcelable extra under MODEL_LIST, with the type extra set to the
        // same string; a null list is put as a null extra.
        val serviceIntent = Intent(activity, SaveChildListOnFirebaseService::class.java)
        serviceIntent.putExtra("type", "MODEL_LIST")
        serviceIntent.putParcelableArrayListExtra("MODEL_LIST", childList)
        // From Android O, background apps may not start plain services, so startForegroundService
        // is used; the service must then call startForeground promptly or the system stops it. If
        // the fragment is detached, activity is null and nothing starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            activity?.startForegroundService(serviceIntent)
        }
        else
        {
            activity?.startService(serviceIntent)
        }
    }

    fun showErrorDialog()
    {
        activity?.let { AppAndroidUtils.showNeutralAlertDialog(it, getString(R.string.error_server_error_message)) }
    }

    fun showAPIErrorDialog(message: String?)
    {
        activity?.let { AppAndroidUtils.showNeutralAlertDialog(it, message) }
    }

    fun showValidationDialog(message: String?)
    {
        activity?.let { AppAndroidUtils.showNeutralAlertDialog(it, message) }
    }

    fun showNoInternetDialog()
    {
        activity?.let { AppAndroidUtils.showNoInternetAlertDialog(it) }
    }

    companion object
    {
        // childrenList is a val, so it can be cleared or filled but not replaced, while the other
        // three lists can be reassigned; all outlive any single fragment.
        val childrenList: ArrayList<Children> = ArrayList()
        var doctorList: ArrayList<ChildDoctor> = ArrayList()
        var handoutList: ArrayList<HandoutData> = ArrayList()
        var trendingHandoutList: ArrayList<HandoutData> = ArrayList()
    }

}
