/*
 * Serves a fixed list of full-screen image fragments, one per page in list order.
 */
package com.soldarel.connect.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.soldarel.connect.fragments.ImageFullScreenFragment

/**
 * One full-screen picture per page, in the order ImageFullScreenActivity built the fragments.
 */
class ImageFullScreenPagerAdapter(
    fragmentManager: FragmentManager,
    private val fragmentList: List<ImageFullScreenFragment>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns the list's own instance for position, which must lie in 0 until getCount(); nothing
     * is created here.
     */
    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size
}
