/*
 * Builds one ViewPrescriptionsFragment page per child, passing the whole Children object as the
 * Parcelable "MODEL" argument and using the child's name as the tab title. Only the visible page's
 * fragment is resumed, and off-screen pages may be destroyed with their state saved.
 */
package com.soldarel.connect.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.soldarel.connect.fragments.ViewPrescriptionsFragment
import com.soldarel.connect.model.dashboard.Children

class ViewPrescriptionPagerAdapter(
    fragmentManager: FragmentManager,
    private val childrenList: ArrayList<Children>
) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Creates a new fragment for each page request; the fragment reads its child back from the
     * "MODEL" key.
     */
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        val viewPrescriptionsFragment = ViewPrescriptionsFragment()
        bundle.putParcelable(
            "MODEL",
            childrenList[position]
        )
        viewPrescriptionsFragment.arguments = bundle
        return viewPrescriptionsFragment
    }

    override fun getCount(): Int {
        return childrenList.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return childrenList[position].name
    }
}
