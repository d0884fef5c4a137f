/*
 * Lists handouts already held in BaseFragment's shared lists, choosing the list from the "type"
 * extra. No request is made here; the connectivity check only decides whether the list or the
 * no-internet message is shown. Tapping a handout opens it in a web view.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DashboardHandoutAdapter
import com.soldarel.connect.adapters.OnHandoutClickListener
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.util.AppAndroidUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_discover.*

/**
 * class for displaying user Handouts List
 */
class DiscoverActivity : BaseActivity(), OnHandoutClickListener {

    private var disposableHandouts: Disposable? = null
    // Overwritten in onCreate. A missing extra becomes the text "null", which matches no list and
    // shows the no-data message.
    private var mType: String = "handouts"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discover)
        mType = intent?.extras?.getString("type").toString()
        setUpActivityToolBar(getString(R.string.title_discover))
        fetchHandoutData()
    }

    /**
     * Method to show the already loaded Handouts List when the network is available.
     */
    private fun fetchHandoutData() {
        // Connectivity only gates display, because the lists come from BaseFragment rather than
        // the network.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg())
            setUpDataWithView()
        else
            showErrorLayout(getString(R.string.no_internet_connection))
    }

    /*
    * Method for setup the data with views.
    */
    private fun setUpDataWithView() {
        val handoutsList = ArrayList<HandoutData>()
        // Any type other than the two known values leaves the list empty.
        when (mType) {
            "handouts" -> {
                handoutsList.addAll(BaseFragment.handoutList)
            }
            "trending_handouts" -> {
                handoutsList.addAll(BaseFragment.trendingHandoutList)
            }
        }

        if (handoutsList.isEmpty()) {
            showErrorLayout(getString(R.string.no_data_available))
        } else {
            recyclerViewHandouts?.adapter = DashboardHandoutAdapter(handoutsList, this)
            recyclerViewHandouts?.visibility = View.VISIBLE
            layoutNoInternet?.visibility = View.GONE
        }
    }

    private fun showErrorLayout(messages: String?) {
        recyclerViewHandouts?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        textViewNoData?.text = messages
        // Retry appears only for the no-internet message, since retrying cannot fill an empty
        // list.
        if (messages == getString(R.string.no_internet_connection))
            textViewRetry?.visibility = View.VISIBLE
        else
            textViewRetry?.visibility = View.GONE

        // Set again on each call, replacing the earlier listener, and it repeats the connectivity
        // check.
        textViewRetry?.setOnClickListener {
            fetchHandoutData()
        }
    }

    override fun onHandoutClick(item: HandoutData) {
        // A null link reaches the web view as no URL; a null name or type as the text "null".
        startActivity(WebViewActivity.getIntent(this@DiscoverActivity,
            item.shareable_link, item.name.toString(),
            item.handout_type.toString()))
    }

    override fun onStop() {
        super.onStop()
        disposableHandouts?.dispose()
        dismissLoader()
    }

    companion object {
        fun getIntent(activity: Activity?, type: String): Intent {
            // The type chooses which shared handout list is shown, either "handouts" or
            // "trending_handouts".
            return Intent(activity, DiscoverActivity::class.java).putExtra("type", type)
        }
    }
}
