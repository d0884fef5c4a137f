/*
 * Feeds a view pager titled pages from a list of title and fragment pairs, resuming only the
 * current page's fragment.
 */
package com.soldarel.connect.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import kotlin.Pair

class MilestonePagerAdapter(
    fragmentManager: FragmentManager, val data: List<Pair<String, Fragment>>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Returns the fragment instance stored in the list rather than creating a new one.
     */
    override fun getItem(position: Int): Fragment {
        return data[position].second
    }

    override fun getCount(): Int = data.size

    override fun getPageTitle(position: Int): CharSequence {
        return data[position].first
    }
}
