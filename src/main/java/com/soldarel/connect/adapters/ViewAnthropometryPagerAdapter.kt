/*
 * Builds one page per ShowAnthropometry entry, each a new ViewAnthropometryFragment that receives
 * the entry's type and its measurement list as arguments. The type also serves as the tab title.
 * Being a FragmentStatePagerAdapter, it can destroy off-screen pages and save their state, and
 * only the current page's fragment is resumed.
 */
package com.soldarel.connect.adapters

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.soldarel.connect.fragments.ViewAnthropometryFragment
import com.soldarel.connect.model.graph.Anthropometry
import com.soldarel.connect.model.graph.ShowAnthropometry

class ViewAnthropometryPagerAdapter(
    fragmentManager: FragmentManager,
    private val list: ArrayList<ShowAnthropometry>
) : FragmentStatePagerAdapter(
    fragmentManager,
    BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {
    /**
     * A fresh fragment is built on each call; the pager decides when to call it and keeps state
     * across recreation.
     */
    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        val viewAnthropometryFragment = ViewAnthropometryFragment()
        bundle.putString("type", list[position].type)
        // The list is cast to ArrayList, so it must be one at runtime, or this throws
        // ClassCastException.
        bundle.putParcelableArrayList("MODEL_LIST", list[position].list as ArrayList<Anthropometry>)
        viewAnthropometryFragment.arguments=bundle
        return viewAnthropometryFragment
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].type
    }
}
