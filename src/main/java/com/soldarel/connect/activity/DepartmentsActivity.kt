/*
 * Loads the clinic's departments from the server, sorts them by name and lists them, with a search
 * box that filters the current adapter. Each load checks connectivity, clears the search text,
 * shows the loader and subscribes on an IO thread. Results come back on the main thread as a list,
 * an auth failure, a server message or a generic error. Every failure goes through one error
 * layout, whose retry link reruns the whole load. Stopping the screen cancels a running request
 * and records it, so that restarting the screen loads again.
 */
package com.soldarel.connect.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.soldarel.connect.R
import com.soldarel.connect.adapters.DashboardDepartmentListAdapter
import com.soldarel.connect.base.BaseActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.ClinicsDepartment
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_departments.*

class DepartmentsActivity : BaseActivity(), OnListItemClickListener<ClinicsDepartment> {

    // Held so onStop can cancel a request still in flight.
    private var disposableGetDepartmentList: Disposable? = null
    private var mAdapter: DashboardDepartmentListAdapter? = null
    // Set in onStop only when a request was cut off, and cleared in onRestart before reloading.
    private var isDepartmentListInterrupted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_departments)
        setUpActivityToolBar(getString(R.string.hint_departments))
        fetchDepartmentsList()
        setUpViewListener()
    }

    private fun setUpViewListener() {
        editTextSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Runs after each edit. It does nothing until an adapter exists, and a null
                // Editable becomes the text "null".
                callSearchDepartment(p0.toString())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        // Retry repeats the connectivity check, so offline it just shows the no-internet message
        // again.
        textViewRetry?.setOnClickListener {
            fetchDepartmentsList()
        }
    }

    private fun callSearchDepartment(searchString: String) {
        mAdapter?.filterItemList(searchString)
    }


    private fun fetchDepartmentsList() {
        AppAndroidUtils.hideKeyboard(this)
        // When offline, no request is made and the error layout shows the no-internet text with
        // retry visible.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg())
            getClinicsDepartmentsList()
        else
            showErrorLayout(getString(R.string.no_internet_connection))
    }

    private fun getClinicsDepartmentsList() {
        // Clearing the query fires the text watcher, which filters the current adapter with an
        // empty string, so a new list never starts under an old search.
        editTextSearch?.setText("")
        showLoader()
        // subscribeOn puts the network call on the IO scheduler wherever it appears in the chain,
        // while observeOn delivers both callbacks on the main thread for view updates.
        disposableGetDepartmentList = RetrofitApiClient.createService(ApiInterface::class.java)
                .getClinicDepartmentsList(getString(R.string.app_id))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { successResponse ->
                            dismissLoader()
                            // Non-success codes split into two cases: 401 goes to the shared auth
                            // handler, and anything else shows the server's parsed message.
                            if (successResponse.isSuccessful) {
                                setUpDataWithView(successResponse.body()?.clinic_departments)
                            } else
                            //  error responses
                                if (successResponse.code() == 401)
                                // UnAuthorized
                                    handleAuthorizationFailed()
                                else {
                                    val error = ErrorUtils.parseError(successResponse)
                                    // getting error message from server
                                    if (error.message.isNullOrEmpty()) {
                                        // An empty server message is shown as the coming-soon
                                        // text, which showErrorLayout shows without retry.
                                        showErrorLayout(getString(R.string.hint_clinic_departments_coming_soon))
                                    } else
                                        showErrorLayout(error.message)
                                }
                        },
                        { failedResponse ->
                            dismissLoader()
                            // Thrown errors, such as network or parsing failures, all show the
                            // generic server message with retry.
                            showErrorLayout(getString(R.string.error_server_error_message))
                        })
    }

    private fun setUpDataWithView(departmentList: List<ClinicsDepartment>?) {
        // A null or empty list hides the search box too, since there is nothing to filter.
        if (departmentList.isNullOrEmpty()) {
            showErrorLayout(getString(R.string.hint_no_clinic_departments))
            editTextSearch?.visibility = View.GONE
        } else {
            // Sorting uses case-sensitive string order with null names first, e.g. "Radiology",
            // null, "Cardiology" becomes null, "Cardiology", "Radiology".
            val updatedDeptList: List<ClinicsDepartment> = departmentList.sortedBy { it.department_name }
            // A fresh adapter is built on each load, and mAdapter is what the search box filters
            // from then on.
            mAdapter = DashboardDepartmentListAdapter(updatedDeptList, this)
            recyclerViewDepartments?.adapter = mAdapter
            recyclerViewDepartments?.visibility = View.VISIBLE
            layoutNoInternet?.visibility = View.GONE
            editTextSearch?.visibility = View.VISIBLE
        }
    }

    private fun showErrorLayout(messages: String?) {
        recyclerViewDepartments?.visibility = View.GONE
        layoutNoInternet?.visibility = View.VISIBLE
        textViewNoData?.visibility = View.VISIBLE
        // Retry is hidden only when the text equals the coming-soon string exactly. Every other
        // message offers it.
        if (messages != getString(R.string.hint_clinic_departments_coming_soon))
            textViewRetry?.visibility = View.VISIBLE
        else
            textViewRetry?.visibility = View.GONE
        textViewNoData?.text = messages
    }

    override fun onListItemClick(item: ClinicsDepartment) {
        startActivity(DepartmentDetailsActivity.getIntent(this@DepartmentsActivity, item))
        AppAndroidUtils.startFwdAnimation(this)
    }

    override fun onStop() {
        super.onStop()
        dismissLoader()
        // Disposing here drops an in-flight request so its callbacks don't touch views after the
        // screen stops. A request dropped this way is reissued when the screen restarts.
        if (disposableGetDepartmentList?.isDisposed == false)
            // A null disposable, when no request ever started, leaves the flag unset.
            isDepartmentListInterrupted = true
        disposableGetDepartmentList?.dispose()
    }

    override fun onRestart() {
        super.onRestart()
        // onRestart follows only an onStop, so this reloads just what onStop cut off.
        if (isDepartmentListInterrupted) {
            isDepartmentListInterrupted = false
            fetchDepartmentsList()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startBackAnimation(this)
    }

    companion object {
        fun getIntent(activity: Activity?): Intent {
            return Intent(activity, DepartmentsActivity::class.java)
        }
    }
}
