package com.soldarel.connect.adapters.lab

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.soldarel.connect.fragments.LabTrendsFragment
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.lab.LabTrend

/**
 * One LabTrendsFragment per lab test of the patient, with the patient under "patient" and the test
 * under "MODEL". Each page shows the test's own name, so the pages carry no titles (the tab layout
 * is a page indicator).
 */
class LabTrendPagerAdapter(
    fragmentManager: FragmentManager,
    private val patient: Children,
    private val labTrendList: ArrayList<LabTrend>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        bundle.putParcelable("patient", patient)
        bundle.putParcelable("MODEL", labTrendList[position])
        val labTrendsFragment = LabTrendsFragment()
        labTrendsFragment.arguments = bundle
        return labTrendsFragment
    }

    override fun getCount(): Int = labTrendList.size
}
