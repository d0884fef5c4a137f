/*
 * Shows five onboarding slides in a ViewPager with a row of dot indicators and a button that opens
 * LoginActivity. setUpPreLoginSlider builds the slide items, attaches the adapter, draws the dots
 * for page 0 and registers the page listener. Each page selection records the position and redraws
 * the dots. When scrolling comes to rest on the first or last page, the listener jumps without
 * animation to the opposite end. mCurrentPosition and mScrollState are written by the listener
 * callbacks and read by its helpers.
 */
package com.soldarel.connect.activity.authentication

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.soldarel.connect.R
import com.soldarel.connect.adapters.PreLoginPagerAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.other.PreLogin
import kotlinx.android.synthetic.main.activity_pre_login.*

class PreLoginActivity : BaseActivity() {

    // Replaced with a new array sized to layouts on every addBottomDots call.
    private var dots = arrayOfNulls<TextView>(5)
    // Only its size is used, to set the dot count, so it must be assigned before addBottomDots
    // first runs.
    private var layouts: IntArray? = null
    // The last position reported by onPageSelected, read by the wrap-around logic.
    private var mCurrentPosition: Int = 0
    // Stored after handleScrollState runs, so during that call it still holds the previous state.
    private var mScrollState: Int = 0
    private val launcherList = ArrayList<PreLogin>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_login)
        setUpDataWithView()
    }


    //<editor-fold desc="Set UP Data With View">

    private fun setUpDataWithView() {
        startFwdAnimation(this)

        setUpPreLoginSlider()
    }

    //</editor-fold>


    //<editor-fold desc="View Click Events">

    fun onLoginButtonClick(view: View) {
        val intent = Intent(this@PreLoginActivity, LoginActivity::class.java)
        startActivity(intent)
        this.overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
    }

    //</editor-fold>


    //<editor-fold desc="Pre Login Slider">

    private fun setUpPreLoginSlider() {
        // All five slides share the logo drawable, and only their title and description strings
        // differ.
        val preLogin1 = PreLogin()
        preLogin1.drawable = ContextCompat.getDrawable(this, R.drawable.logo)
        preLogin1.title = getString(R.string.msg_slide_1_title)
        preLogin1.description = getString(R.string.msg_slide_1_description)

        val preLogin2 = PreLogin()
        preLogin2.drawable = ContextCompat.getDrawable(this, R.drawable.logo)
        preLogin2.title = getString(R.string.msg_slide_2_title)
        preLogin2.description = getString(R.string.msg_slide_2_description)

        val preLogin3 = PreLogin()
        preLogin3.drawable = ContextCompat.getDrawable(this, R.drawable.logo)
        preLogin3.title = getString(R.string.msg_slide_3_title)
        preLogin3.description = getString(R.string.msg_slide_3_description)

        val preLogin4 = PreLogin()
        preLogin4.drawable = ContextCompat.getDrawable(this, R.drawable.logo)
        preLogin4.title = getString(R.string.msg_slide_4_title)
        preLogin4.description = getString(R.string.msg_slide_4_description)

        val preLogin5 = PreLogin()
        preLogin5.drawable = ContextCompat.getDrawable(this, R.drawable.logo)
        preLogin5.title = getString(R.string.msg_slide_5_title)
        preLogin5.description = getString(R.string.msg_slide_5_description)

        launcherList.add(preLogin1)
        launcherList.add(preLogin2)
        launcherList.add(preLogin3)
        launcherList.add(preLogin4)
        launcherList.add(preLogin5)

        // Create Adapter With Pre Login Item
        val preLoginAdapter = PreLoginPagerAdapter(launcherList)
        // launcherList must be filled before this point because the adapter is built from it.
        viewPager.adapter = preLoginAdapter

        layouts = intArrayOf(
            R.layout.row_pre_login,
            R.layout.row_pre_login,
            R.layout.row_pre_login,
            R.layout.row_pre_login,
            R.layout.row_pre_login
        )

        // adding bottom dots
        addBottomDots(0)
        this.viewPager.addOnPageChangeListener(viewPagerPageChangeListener)
    }

    private fun addBottomDots(currentPage: Int) {
        // The dot count follows layouts, not launcherList, and both hold five entries here.
        dots = arrayOfNulls(layouts!!.size)

        // Both colour arrays are indexed by page number, so each needs at least as many entries as
        // there are pages.
        val colorsActive = resources.getIntArray(R.array.array_white_active)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)

        // The whole row is removed and rebuilt on every page change rather than recoloured.
        layoutDots.removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]!!.text = Html.fromHtml("&#8226;")
            dots[i]!!.textSize = 35f
            // Every dot starts in the current page's inactive colour, and then only the current
            // page's dot gets the active colour.
            dots[i]!!.setTextColor(colorsInactive[currentPage])
            layoutDots.addView(dots[i])
        }

        // Guards dots[currentPage] against an empty array.
        if (dots.isNotEmpty())
            dots[currentPage]!!.setTextColor(colorsActive[currentPage])

    }

    private val viewPagerPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
            // Because the handler runs before mScrollState is updated, it sees the previous state.
            // A SETTLING to IDLE change skips the wrap, while a DRAGGING to IDLE change, such as a
            // drag at an edge that moves nowhere, lets it run.
            handleScrollState(state)
            mScrollState = state
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            mCurrentPosition = position
            // The dots are redrawn in full for every selection.
            addBottomDots(position)
        }

        private fun handleScrollState(state: Int) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                setNextItemIfNeeded()
            }
        }

        private fun setNextItemIfNeeded() {
            if (!isScrollStateSettling) {
                handleSetNextItem()
            }
        }

        private val isScrollStateSettling: Boolean get() = mScrollState == ViewPager.SCROLL_STATE_SETTLING

        // Wraps around between the first and last page
        private fun handleSetNextItem() {
            // With five items lastPage is 4, so coming to rest on page 0 jumps to 4, resting on 4
            // jumps to 0, and pages 1 to 3 stay put.
            val lastPage = viewPager.adapter!!.count - 1
            if (mCurrentPosition == 0) {
                viewPager.setCurrentItem(lastPage, false)
            } else if (mCurrentPosition == lastPage) {
                viewPager.setCurrentItem(0, false)
            }
        }
    }

    //</editor-fold>
}
