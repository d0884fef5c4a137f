/*
 * Shows one pager page and tab per Children entry handed in through the launch intent, skipping
 * entries whose aadhaar_no equals the literal "Empty". getIntent stores the list under
 * "MODEL_LIST" and onCreate reads it from the same key, so the two must stay in step. When
 * filtering leaves nothing, the pager and tabs are hidden and a no-data text is shown.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.adapters.ViewPrescriptionPagerAdapter
import com.soldarel.connect.animation.ZoomOutPageTransformer
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.model.dashboard.Children
import kotlinx.android.synthetic.main.activity_view_prescription.*

class ViewPrescriptionsActivity : BaseActivity() {

    companion object {
        fun getIntent(activity: Activity?,childrenList:ArrayList<Children>):Intent{
            val intent = Intent(activity,ViewPrescriptionsActivity::class.java)
            intent.putParcelableArrayListExtra("MODEL_LIST", childrenList)
            return intent
        }
    }

    private var childrenList = arrayListOf<Children>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_prescription)
        val title = getString(R.string.prescriptions)
        setUpActivityToolBar(title)
        // A missing extra yields an empty list, which leads to the no-data view.
        childrenList = intent?.getParcelableArrayListExtra("MODEL_LIST") ?: arrayListOf()
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        val finalList = arrayListOf<Children>()
        for (children in childrenList ){
            // The compare is exact and case-sensitive, so "empty" or "" are kept.
            if(children.aadhaar_no != "Empty"){
                finalList.add(children)
            }
        }
        if (finalList.isNotEmpty()) {
            val adapter = ViewPrescriptionPagerAdapter(supportFragmentManager, finalList)
            viewPager?.adapter = adapter
            viewPager?.setPageTransformer(true, ZoomOutPageTransformer())
            // Keeps every page retained while swiping; with 3 entries the limit is 3, so no page
            // is torn down and rebuilt.
            viewPager.offscreenPageLimit = finalList.size
            // Must follow setting the adapter, since the tabs are built from its pages.
            tabLayout?.setupWithViewPager(viewPager)
            viewPager?.visibility= View.VISIBLE
            tabLayout?.visibility= View.VISIBLE
            textViewNoData?.visibility= View.GONE
        } else {
            viewPager?.visibility= View.GONE
            tabLayout?.visibility= View.GONE
            textViewNoData?.visibility= View.VISIBLE
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
