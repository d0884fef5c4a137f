/*
 * Shows the clinic's services in a searchable list and opens a service's detail screen when a row
 * is tapped. onCreate starts the load, which checks connectivity, calls the services endpoint on
 * an IO thread and handles the response on the main thread. The response either builds the adapter
 * or switches to an error layout. The search box filters the current adapter in place, so
 * searching only works once a list has loaded. The load's subscription is shared with the
 * lifecycle callbacks: onStop disposes it and marks a reload, and onStart performs that reload.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration

import com.soldarel.connect.R
import com.soldarel.connect.adapters.DashboardServicesListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.ClinicsServices
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_services.*

class ServicesActivity : BaseActivity(), OnListItemClickListener<ClinicsServices> {
    private var disposableGetServicesList: Disposable? = null
    // Set only by onStop when a load was still subscribed, and cleared by onStart.
    private var reloadOnStart = false
    // Replaced on each successful load and null until then, so search text typed before the first
    // list arrives does nothing.
    private var mAdapter: DashboardServicesListAdapter? = null

    // The list is fetched here; after that, the retry button or returning to a screen whose load
    // was interrupted starts a new load.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_services)
        setUpActivityToolBar(getString(R.string.hint_services))
        // The load runs before the text watcher is attached, so the setText("") inside it does not
        // trigger a filter on this first pass.
        fetchServicesList()
        setUpViewListener()
    }

    private fun setUpViewListener() {
        editTextSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Filtering runs on every edit, including the clear done at the start of each
                // load.
                callSearchServices(s.toString())
            }
        })
        textViewRetry?.setOnClickListener {
            fetchServicesList()
        }
    }

    private fun callSearchServices(searchString: String) {
        mAdapter?.filterItemList(searchString)
    }

    private fun fetchServicesList() {
        AppAndroidUtils.hideKeyboard(this)
        // When offline, no request is made and the error layout shows the no-internet message with
        // the retry button visible.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getClinicsServicesList()
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun getClinicsServicesList() {
        // Clearing the query first resets any filter on the previous adapter, so a reloaded list
        // does not start filtered.
        editTextSearch?.setText("")
        showLoader()
        // subscribeOn moves the request to an IO thread wherever it appears in the chain, while
        // observeOn delivers both callbacks on the main thread, where the views are changed.
        disposableGetServicesList = RetrofitApiClient.createService(ApiInterface::class.java)
            .getClinicServicesList(getString(R.string.app_id))
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeOn(Schedulers.io())
            ?.subscribe(
                {
                    dismissLoader()
                    if (it.isSuccessful) {
                        val response = it.body()
                        setUpDataWithView(response?.clinic_services)
                    } else if (it.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val errorResponse = ErrorUtils.parseError(it)
                        // A non-401 error whose body has no message is shown as "coming soon"
                        // rather than as a failure, and showErrorLayout then hides the retry
                        // button.
                        if (errorResponse.message.isNullOrEmpty()) {
                            showErrorLayout(getString(R.string.hint_clinic_services_coming_soon))
                        } else {
                            showErrorLayout(errorResponse.message)
                        }
                    }
                },
                {
                    // Network or parsing failures reach this callback instead of the response
                    // branch and show the generic server error text.
                    dismissLoader()
                    showErrorLayout(getString(R.string.error_server_error_message))
                }
            )
    }

    private fun showErrorLayout(errorMsg: String?) {
        recyclerViewServices?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        // The choice is made by comparing the shown text: only the coming-soon message hides
        // retry, so no-internet, server-error and empty-list messages all keep it visible.
        if (errorMsg != getString(R.string.hint_clinic_services_coming_soon)) {
            textViewRetry?.visibility = View.VISIBLE
        } else {
            textViewRetry?.visibility = View.GONE
        }
        textViewNoData?.text = errorMsg
    }

    private fun setUpDataWithView(serviceList: List<ClinicsServices>?) {
        // A null list and an empty one are handled alike, and the search box is hidden since there
        // is nothing to filter.
        if (serviceList.isNullOrEmpty()) {
            showErrorLayout(getString(R.string.hint_no_clinic_services))
            editTextSearch?.visibility = View.GONE
        } else {
            // The listed clinics keep the server's order, all others are sorted by service name
            val services = if ("clinicAlpha" == "clinicBeta" || "clinicAlpha" == "clinicGamma") {
                serviceList
            } else {
                serviceList.sortedBy { it.service_name }
            }

            val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_recycler_divider
                )!!
            )
            recyclerViewServices?.addItemDecoration(dividerItemDecoration)
            // This activity is passed as the click listener, so row taps come back to
            // onListItemClick.
            mAdapter = DashboardServicesListAdapter(services, this)
            recyclerViewServices?.adapter = mAdapter
            recyclerViewServices?.visibility = View.VISIBLE
            layoutNoInternet?.visibility = View.GONE
            editTextSearch?.visibility = View.VISIBLE
        }
    }

    override fun onListItemClick(item: ClinicsServices) {
        // The children list is read from BaseFragment's shared field at click time and forwarded
        // to the detail screen.
        startActivity(ServicesDetailsActivity.getIntent(this, item, BaseFragment.childrenList))
        AppAndroidUtils.startFwdAnimation(this)
    }

    companion object {
        fun getIntent(activity: Activity): Intent {
            return Intent(activity, ServicesActivity::class.java)
        }
    }

    override fun onStop() {
        super.onStop()
        dismissLoader()
        // A subscription that is not yet disposed means the load was still running, so it is
        // marked for reload because dispose on the next line drops its result.
        if (disposableGetServicesList?.isDisposed == false) {
            reloadOnStart = true
        }
        disposableGetServicesList?.dispose()
    }

    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            // Reset before reloading so that each interruption causes only one reload.
            reloadOnStart = false
            fetchServicesList()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }
}
