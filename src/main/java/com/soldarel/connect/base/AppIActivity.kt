package com.soldarel.connect.base

import androidx.fragment.app.Fragment

/**
 * What the main shell offers its fragments: swapping the shown fragment, selecting a bottom
 * navigation item and switching to one of the four tabs.
 */
interface AppIActivity {
    fun replaceFragment(fragment: Fragment, backStackTag: String)
    fun setNavigationView(resId: Int)
    fun replaceWithActivitiesFragment()
    fun replaceWithHomeFragment()
    fun replaceWithServicesFragment()
    fun replaceWithDepartmentsFragment()
}
