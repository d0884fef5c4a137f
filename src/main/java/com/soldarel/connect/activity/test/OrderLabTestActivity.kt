/*
 * Lets the user pick lab tests from a remote list, filter them, and send the selection to a
 * preview screen. On creation it reads a Children extra. Only the two diagnostics flavours fetch
 * the list; the request runs through RxJava on an IO thread, and the result is bound to an
 * OrderLabTestAdapter on the main thread. Other flavours show only a coming-soon panel. Item
 * clicks read the selection from the adapter to show or hide a cart bar with a count, and tapping
 * the cart opens the preview for a result that is merged back into testList by testID. A load that
 * onStop cuts off is restarted in onStart.
 */
package com.soldarel.connect.activity.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.adapters.test.OrderLabTestAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.livehealth.LiveHealthTest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.LiveHealthApiClient
import com.soldarel.connect.util.AppAndroidUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class OrderLabTestActivity : BaseActivity(), OnListItemClickListener<LiveHealthTest> {
    /**
     * Handle to the running list request, disposed in onStop.
     */
    private var disposableList: Disposable? = null
    /**
     * Set when onStop cuts off an unfinished request, so that onStart knows to fetch again.
     */
    private var loadCancelled = false
    private var mAdapter: OrderLabTestAdapter? = null
    private var children: Children = Children()
    /**
     * Backing list handed to the adapter; the response list replaces it, and onActivityResult
     * replaces its entries.
     */
    private var testList: ArrayList<LiveHealthTest>? = ArrayList()
    /**
     * Selection returned by the preview screen, used only inside onActivityResult.
     */
    private var selectedTestList: ArrayList<LiveHealthTest>? = ArrayList()

    companion object {
        // Stores children under "MODEL", the key that initToolBar reads back; a null value there
        // falls back to an empty Children.
        fun getIntent(activity: Activity, children: Children?): Intent {
            val intent = Intent(activity, OrderLabTestActivity::class.java)
            intent.putExtra("MODEL", children)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_lab_test)
        initToolBar()
        initDataWithView()
        initListener()
    }

    private fun initDataWithView() {
        // Lab test ordering is only offered by the diagnostics flavours; others show "coming soon"
        if (BuildConfig.FLAVOR == "odishaDiagnostics" || BuildConfig.FLAVOR == "medilabDiagnostics") {
            fetchLabList()
            findViewById<RelativeLayout>(R.id.rlSearch)?.visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewList).visibility = View.VISIBLE
            findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llComingSoon).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rlSearch)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewList).visibility = View.GONE
            findViewById<View>(R.id.layoutNoInternet).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llComingSoon).visibility = View.VISIBLE
        }
    }

    /**
     * Entry point for the first load and for the retry button. It hides the keyboard, then loads
     * only when the network check passes, and otherwise shows the no-internet message with retry
     * visible.
     */
    private fun fetchLabList() {
        AppAndroidUtils.hideKeyboard(this@OrderLabTestActivity)
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getLabList()
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun getLabList() {
        showLoader()
        // The request runs on an IO thread and both callbacks run on the main thread, so they can
        // change views directly.
        disposableList = LiveHealthApiClient.createService(ApiInterface::class.java)
                .getLiveHealthLabTestList(getString(R.string.lab_token))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    dismissLoader()
                    // Four outcomes. HTTP success with body code 200 fills the list. HTTP success
                    // with any other body code, or a null body, shows no data. HTTP 401 goes to
                    // handleAuthorizationFailed. Any other HTTP error shows the parsed message, or
                    // no data when that message is null or empty.
                    if (response.isSuccessful) {
                        if (response.body()?.code == 200) {
                            testList = response.body()?.testList
                            initItemList()
                        } else {
                            showErrorLayout(getString(R.string.no_data_available))
                        }
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val error = ErrorUtils.parseError(response)
                        if (error.message.isNullOrEmpty()) {
                            showErrorLayout(getString(R.string.no_data_available))
                        } else
                            showErrorLayout(error.message)

                    }
                }, { t: Throwable? ->
                    dismissLoader()
                    // Network and conversion failures end here; dismissLoader runs first, so the
                    // loader also closes on this path.
                    showErrorLayout(getString(R.string.error_server_error_message))
                })
    }

    private fun initItemList() {
        // A null list and an empty list both show the no-data message instead of an empty list.
        if (testList.isNullOrEmpty()) {
            showErrorLayout(getString(R.string.no_data_available))
        } else {
            val dividerItemDecoration = DividerItemDecoration(this@OrderLabTestActivity, DividerItemDecoration.VERTICAL)
            val dividerDrawable = ContextCompat.getDrawable(this@OrderLabTestActivity, R.drawable.ic_recycler_divider)
            dividerItemDecoration.setDrawable(dividerDrawable!!)
            findViewById<RecyclerView>(R.id.recyclerViewList)?.addItemDecoration(dividerItemDecoration)
            // The adapter receives the same testList reference, with this activity as its click
            // listener.
            mAdapter = OrderLabTestAdapter(testList ?: ArrayList(), this@OrderLabTestActivity)
            findViewById<RecyclerView>(R.id.recyclerViewList)?.adapter = mAdapter
            findViewById<RecyclerView>(R.id.recyclerViewList)?.setHasFixedSize(true)
            findViewById<RecyclerView>(R.id.recyclerViewList)?.visibility = View.VISIBLE
            findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
        }
    }

    /**
     * The clicked item itself is not used; the cart reflects the adapter's whole selection. For
     * example, three checked tests show the bar with "3", and none checked hides it.
     */
    override fun onListItemClick(item: LiveHealthTest) {
        val selectedList = mAdapter?.getSelectedList()
        if (selectedList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.rlCart).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.rlCart).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewCount)?.text = selectedList.count().toString()
        }
    }

    /**
     * Hides the list and shows the message panel; retry is visible for every message except the
     * hint_no_lab string.
     */
    private fun showErrorLayout(messages: String?) {
        findViewById<RecyclerView>(R.id.recyclerViewList)?.visibility = View.GONE
        findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        if (messages != getString(R.string.hint_no_lab))
            findViewById<TextView>(R.id.textViewRetry)?.visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE

        findViewById<TextView>(R.id.textViewNoData)?.text = messages
    }

    private fun initListener() {
        findViewById<EditText>(R.id.editTextSearch)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Filters on every edit. Clearing the field through the close button also runs this,
            // passing an empty string to the adapter.
            override fun afterTextChanged(s: Editable?) {
                mAdapter?.filterItemList(s.toString())
            }

        })
        findViewById<LinearLayout>(R.id.llBack)?.setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.textViewRetry)?.setOnClickListener { fetchLabList() }
        findViewById<ImageView>(R.id.imageViewSearch)?.setOnClickListener {
            findViewById<EditText>(R.id.editTextSearch)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageViewClose)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.imageViewSearch)?.visibility = View.GONE
        }
        findViewById<ImageView>(R.id.imageViewClose)?.setOnClickListener {
            AppAndroidUtils.hideKeyboard(this@OrderLabTestActivity)
            findViewById<EditText>(R.id.editTextSearch)?.setText("")
            findViewById<EditText>(R.id.editTextSearch)?.visibility = View.GONE
            findViewById<ImageView>(R.id.imageViewClose)?.visibility = View.GONE
            findViewById<ImageView>(R.id.imageViewSearch)?.visibility = View.VISIBLE
        }
        findViewById<LinearLayout>(R.id.rlCart)?.setOnClickListener {
            // Request code 1239 ties this launch to onActivityResult; the preview receives
            // children and the adapter's current selection.
            startActivityForResult(OrderLabTestPreviewActivity.getIntent(this@OrderLabTestActivity, children, mAdapter?.getSelectedList()), 1239)
            AppAndroidUtils.startBottomToTopAnimation(this@OrderLabTestActivity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked; the merge needs only a non-null data intent.
        if (requestCode == 1239) {
            if (data != null) {
                // Sync the selection made on the preview screen back into the list
                selectedTestList = data.getParcelableArrayListExtra("MODEL_LIST")
                // When the returned list is empty or missing, this block is skipped, so the list
                // and the cart bar keep their earlier state.
                if (!selectedTestList.isNullOrEmpty() && !testList.isNullOrEmpty()) {
                    // Clears every flag first, so tests dropped on the preview end up unselected.
                    testList?.forEach { test ->
                        test.selected = false
                        testList?.set(testList?.indexOf(test) ?: -1, test)
                    }
                    selectedTestList?.forEach { test ->
                        // Matched by testID, since LiveHealthTest equality also compares the
                        // selected flag just cleared; the returned object replaces the entry
                        // together with its selected value.
                        val index = testList?.indexOfFirst { it.testID == test.testID } ?: -1
                        if (index >= 0) {
                            testList?.set(index, test)
                        }
                    }
                    mAdapter?.notifyDataSetChanged()
                    // Counts from testList after the merge. For example, if the preview returns
                    // three tests and two have selected true, the bar shows "2"; a count of zero
                    // hides the bar.
                    val selectedCount = testList?.count { it.selected == true } ?: 0
                    findViewById<LinearLayout>(R.id.rlCart).visibility = if (selectedCount > 0) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.textViewCount)?.text = selectedCount.toString()
                }
            }
        }
    }

    private fun initToolBar() {
        // Falls back to an empty Children when the extra is absent, so the non-null field is
        // always set before the preview launch.
        children = intent?.getParcelableExtra("MODEL") ?: Children()
        findViewById<TextView>(R.id.toolbarTitle)?.text = getString(R.string.order_lab_tests)
    }

    override fun onStart() {
        super.onStart()
        // Resumes only a load that onStop cut short; a load that already finished is not repeated.
        if (loadCancelled) {
            loadCancelled = false
            fetchLabList()
        }
    }

    override fun onStop() {
        super.onStop()
        // A subscription that is not yet disposed counts as an unfinished load and is flagged for
        // restart before it is disposed.
        if (disposableList?.isDisposed == false) loadCancelled = true
        disposableList?.dispose()
        // Closes the loader here because the disposed request delivers no callback that would
        // dismiss it.
        dismissLoader()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this@OrderLabTestActivity)

    }

}
