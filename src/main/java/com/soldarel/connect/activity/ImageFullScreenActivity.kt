/*
 * Shows a list of doctor pictures full screen in a swipeable pager, starting at a chosen index,
 * with an "n / total" counter that follows the visible page. The companion getIntent stores the
 * list and start index under the extras "MODEL_LIST" and "position", and onCreate reads them back
 * through setUpDataWithView. Each picture becomes its own ImageFullScreenFragment holding the
 * picture under "MODEL". After setup, only the page change listener updates the counter, and the
 * back label closes the screen.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.soldarel.connect.R
import com.soldarel.connect.adapters.ImageFullScreenPagerAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.ImageFullScreenFragment
import com.soldarel.connect.model.doctor.DoctorPictures
import com.soldarel.connect.util.AppAndroidUtils

class ImageFullScreenActivity : BaseActivity() {

    private lateinit var pagerAdapter : ImageFullScreenPagerAdapter

    private lateinit var imageList : ArrayList<DoctorPictures>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_full_screen)

        setUpDataWithView()
    }

    private fun setUpDataWithView() {

        // Falls back to 0 when the extra is missing. It is a var because onPageSelected overwrites
        // it, and the only other use of the new value is the counter text.
        var selectedPosition = intent?.getIntExtra("position", 0) ?: 0
        // A missing list yields an empty pager, and with the default index the counter then reads
        // "1 / 0".
        imageList = intent?.getParcelableArrayListExtra("MODEL_LIST") ?: ArrayList()

        val fragmentList = ArrayList<ImageFullScreenFragment>()
        imageList.forEach {

            // Builds one fragment per picture in list order, so pager index i shows imageList[i].
            ImageFullScreenFragment().apply {

                Bundle().apply {

                    putParcelable("MODEL", it)
                    arguments = this
                }
                fragmentList.add(this)
            }
        }
        findViewById<ViewPager>(R.id.viewPagerImageList)?.removeAllViews()
        findViewById<ViewPager>(R.id.viewPagerImageList)?.invalidate()
        pagerAdapter = ImageFullScreenPagerAdapter(supportFragmentManager,fragmentList)
        findViewById<ViewPager>(R.id.viewPagerImageList)?.adapter = pagerAdapter
        findViewById<ViewPager>(R.id.viewPagerImageList)?.currentItem = selectedPosition
        // The counter is 1-based: start index 2 in a list of 5 pictures reads "3 / 5".
        findViewById<TextView>(R.id.textViewCount)?.text = "${selectedPosition + 1} / ${fragmentList.size}"

        findViewById<ViewPager>(R.id.viewPagerImageList)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                findViewById<TextView>(R.id.textViewCount)?.text = "${selectedPosition + 1} / ${fragmentList.size}"
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        findViewById<TextView>(R.id.textViewBack)?.setOnClickListener {

            AppAndroidUtils.hideKeyboard(this)
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object{

        fun getIntent(activity: Activity,list:ArrayList<DoctorPictures>?,position:Int?) : Intent{

            return Intent(activity,ImageFullScreenActivity::class.java).apply {

                this.putExtra("position",position)
                this.putParcelableArrayListExtra("MODEL_LIST",list)
            }
        }
    }

}
