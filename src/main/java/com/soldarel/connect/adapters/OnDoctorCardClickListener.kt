package com.soldarel.connect.adapters

import com.soldarel.connect.model.dashboard.ChildDoctor

/**
 * Receives the doctor whose card was tapped in DashboardDoctorListAdapter.
 */
interface OnDoctorCardClickListener {
    fun onItemClickListener(childDoctor: ChildDoctor)
}
