/*
 * Loads the clinic departments for this app's id and lists them, sorted by name, in a searchable
 * RecyclerView; tapping a department opens its details. A fetch first checks the network, clears
 * the search box and shows the loader. It then requests on the io thread and either builds a new
 * adapter or swaps the list for a message panel. Typing filters whichever adapter the last
 * successful load created. Stopping disposes the request, and onStart repeats it if it had not
 * finished.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.DepartmentDetailsActivity
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.adapters.DashboardDepartmentListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.ClinicsDepartment
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class DepartmentsFragment : BaseFragment(), OnListItemClickListener<ClinicsDepartment> {

    /**
     * Set by casting the host in onCreate, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private lateinit var mActivity: MainActivity
    private var mAdapter: DashboardDepartmentListAdapter? = null
    private var disposableGetDepartmentList: Disposable? = null
    /**
     * Set only by onStop when it interrupts an unfinished load, and cleared by onStart before
     * reloading.
     */
    private var reloadOnStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_departments, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On the first load the search text is cleared before the watcher below is attached. On
        // later reloads, clearing it fires a filter with an empty string on the existing adapter,
        // if one exists.
        fetchDepartmentsList()
        setUpViewListener()
    }

    private fun setUpViewListener() {
        requireView().findViewById<EditText>(R.id.editTextSearch)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every text change filters the current adapter; before the first successful load
                // mAdapter is null and typing does nothing.
                callSearchDepartment(s.toString())
            }
        })
        requireView().findViewById<TextView>(R.id.textViewRetry)?.setOnClickListener {
            fetchDepartmentsList()
        }
    }

    private fun callSearchDepartment(searchString: String) {
        mAdapter?.filterItemList(searchString)
    }

    private fun fetchDepartmentsList() {
        AppAndroidUtils.hideKeyboard(requireActivity())
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getClinicsDepartmentsList()
        } else {
            // Without a network, no request is made and the error panel is shown with its retry
            // link.
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun getClinicsDepartmentsList() {
        requireView().findViewById<EditText>(R.id.editTextSearch)?.setText("")
        showLoader()
        disposableGetDepartmentList = RetrofitApiClient.createService(ApiInterface::class.java)
            .getClinicDepartmentsList(getString(R.string.app_id))
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                // The loader is closed first, so every outcome leaves it hidden.
                dismissLoader()
                if (it.isSuccessful) {
                    setUpDataWithView(it.body()?.clinic_departments)
                } else if (it.code() == 401) {
                    handleAuthorizationFailed()
                } else {
                    val pError = ErrorUtils.parseError(it)
                    // An error with no message is shown as the coming-soon hint, which
                    // showErrorLayout treats as final by hiding retry.
                    if (pError.message.isNullOrEmpty()) {
                        showErrorLayout(getString(R.string.hint_clinic_departments_coming_soon))
                    } else {
                        showErrorLayout(pError.message)
                    }
                }
            }, {
                dismissLoader()
                showErrorLayout(getString(R.string.error_server_error_message))
            })
    }

    private fun setUpDataWithView(departmentList: List<ClinicsDepartment>?) {
        // A null or empty list shows the no-data hint with retry and hides the search box, since
        // there is nothing to filter.
        if (departmentList.isNullOrEmpty()) {
            showErrorLayout(getString(R.string.hint_no_clinic_departments))
            requireView().findViewById<EditText>(R.id.editTextSearch)?.visibility = View.GONE
        } else {
            val listTemp =
                departmentList.sortedBy { it.department_name }
            // Each successful load builds a fresh adapter, so any filter from the previous adapter
            // is lost.
            mAdapter = DashboardDepartmentListAdapter(listTemp, this@DepartmentsFragment)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewDepartments)?.adapter = mAdapter

            requireView().findViewById<RecyclerView>(R.id.recyclerViewDepartments)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
            requireView().findViewById<EditText>(R.id.editTextSearch)?.visibility = View.VISIBLE
        }
    }

    private fun showErrorLayout(messages: String) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewDepartments)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        // Retry is chosen by text: any message other than the coming-soon string shows it, and
        // that includes server messages. A server message equal to that string hides it too.
        if (messages != getString(R.string.hint_clinic_departments_coming_soon)) {
            requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.textViewNoData)?.text = messages
    }

    override fun onListItemClick(item: ClinicsDepartment) {
        // Details are built from the tapped item and opened with the forward transition animation.
        startActivity(DepartmentDetailsActivity.getIntent(mActivity, item))
        AppAndroidUtils.startFwdAnimation(mActivity)
    }

    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            // The flag is cleared before fetching, so one interrupted load causes only one reload.
            reloadOnStart = false
            fetchDepartmentsList()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing stops callbacks from touching views after the fragment stops. A load still in
        // flight is started again in onStart.
        if (disposableGetDepartmentList?.isDisposed == false) {
            // isDisposed is still false only when the subscription has neither been disposed nor
            // finished, so only an interrupted load sets the flag.
            reloadOnStart = true
        }
        disposableGetDepartmentList?.dispose()
        dismissLoader()
    }
}
