/*
 * Shows one growth chart in full screen, locked to landscape, inside a GrowthChartFragment.
 * getIntent packs a page position and a tab id; only the position is passed on, as the fragment
 * argument "position". Back returns RESULT_OK and finishes when isDataChanged is true; otherwise
 * it does a normal back.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import com.soldarel.connect.R
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.fragments.GrowthChartFragment
import com.soldarel.connect.model.CommonResponse

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import retrofit2.Response

class FullScreenGraphActivity : BaseActivity() {


    //Disposable
    private var disposableUploadWeightHeight: Disposable? = null

    //Observable
    private var addUpdateWeightHeightApi: Observable<Response<CommonResponse<Any>>>? = null

    private var isDataChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_graph)

        // Landscape is requested before the fragment is added, so the chart is created in
        // landscape.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // A missing extra or a missing Intent falls back to page 0.
        val pagePosition = intent?.extras?.getInt(ARG_PAGE_POSITION, 0) ?: 0
        val bundle = Bundle().apply {
            putInt("position",pagePosition)
        }
        val fragment = GrowthChartFragment().apply { arguments = bundle }
        // replace keeps only one chart fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    override fun onStop() {
        super.onStop()
        // Cancels any pending request held in the disposable and dismisses the loader.
        disposableUploadWeightHeight?.dispose()
        dismissLoader()
    }

    override fun onBackPressed() {
        // Returns RESULT_OK and finishes without calling super when isDataChanged is true.
        if (isDataChanged) {
            setResult(Activity.RESULT_OK)
            finish()
        } else
            super.onBackPressed()
    }

    companion object {

        private const val ARG_PAGE_POSITION = "ARG_PAGE_POSITION"
        private const val ARG_TAB_ID = "ARG_TAB_ID"

        fun getIntent(
            activity: Activity,
            selectedPagePosition: Int,
            selectedTabId: Int
        ): Intent {
            return Intent(activity, FullScreenGraphActivity::class.java).apply {
                putExtra(ARG_PAGE_POSITION, selectedPagePosition)
                putExtra(ARG_TAB_ID, selectedTabId)
            }
        }
    }

}
