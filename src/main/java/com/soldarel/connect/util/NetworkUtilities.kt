package com.soldarel.connect.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtilities {

    /** True when the device has a connected network. A missing context counts as offline. */
    fun isInternet(context: Context?): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
