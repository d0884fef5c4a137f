/*
 * Loads the clinic's services from the API and shows them in a searchable, divided list. If
 * nothing can be shown, it shows an error layout, with a retry control unless the message is the
 * "coming soon" hint. onActivityCreated starts a fetch and wires up the search box and the retry
 * text. A fetch checks connectivity, clears the search text, shows the loader, and subscribes on
 * the IO scheduler with results delivered on the main thread. The subscription is kept so that
 * onStop can dispose it and flag a reload for onStart. Tapping a service opens its detail screen
 * together with BaseFragment.childrenList.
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

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.activity.ServicesDetailsActivity
import com.soldarel.connect.adapters.DashboardServicesListAdapter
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

class ServicesFragment : BaseFragment(), OnListItemClickListener<ClinicsServices> {
    private var mAdapter: DashboardServicesListAdapter? = null
    /**
     * This is assigned in onCreate from the host activity cast to MainActivity. It is used to
     * start the detail screen and its forward animation.
     */
    private lateinit var mActivity: MainActivity
    private var disposableGetServicesList: Disposable? = null
    /**
     * This is set in onStop only when a request was still pending, and onStart clears it before
     * fetching again.
     */
    private var reloadOnStart = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity as MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_services, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fetchServicesList()
        setUpViewListener()
    }

    private fun setUpViewListener() {
        view?.findViewById<EditText>(R.id.editTextSearch)
            ?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Every edit filters the list, including the setText("") that each fetch makes.
                // Before the first successful load there is no adapter, so nothing happens.
                override fun afterTextChanged(s: Editable?) {
                    callSearchServices(s.toString())
                }
            })
        view?.findViewById<TextView>(R.id.textViewRetry)?.setOnClickListener {
            fetchServicesList()
        }
    }

    private fun callSearchServices(searchString: String) {
        // The adapter filters its own items in place, and a null adapter makes this a no-op.
        mAdapter?.filterItemList(searchString)
    }

    private fun fetchServicesList() {
        // The keyboard is hidden before every fetch, retries included.
        AppAndroidUtils.hideKeyboard(requireActivity())
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            getClinicsServicesList()
        } else {
            // The no-internet message is not the coming-soon text, so the retry control is shown.
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun getClinicsServicesList() {
        // Clearing the search first keeps a reloaded list from being filtered by old text.
        view?.findViewById<EditText>(R.id.editTextSearch)?.setText("")
        showLoader()
        val mApiService = RetrofitApiClient.createService(ApiInterface::class.java)
        // Subscribing on IO keeps the network call off the main thread, while observing on the
        // main thread lets the callbacks change views.
        disposableGetServicesList = mApiService.getClinicServicesList(getString(R.string.app_id))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                dismissLoader()
                if (response.isSuccessful) {
                    setUpDataWithView(response.body()?.clinic_services)
                } else {
                    // A 401 response hands off to handleAuthorizationFailed and does not show the
                    // error layout.
                    if (response.code() == 401) {
                        handleAuthorizationFailed()
                        return@subscribe
                    }
                    val error = ErrorUtils.parseError(response)
                    // A failed response with no parsed message shows the coming-soon hint, which
                    // also hides retry.
                    if (error.message.isNullOrEmpty()) {
                        showErrorLayout(getString(R.string.hint_clinic_services_coming_soon))
                        return@subscribe
                    }
                    showErrorLayout(error.message)
                }
            }, {
                // Any error raised by the request itself, such as a network failure, shows the
                // generic server message with retry.
                dismissLoader()
                showErrorLayout(getString(R.string.error_server_error_message))
            })
    }

    private fun showErrorLayout(messages: String?) {
        view?.findViewById<RecyclerView>(R.id.recyclerViewServices)?.visibility = View.GONE
        view?.findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        // Retry is hidden only when the message text equals the coming-soon string. Every other
        // message, including the no-services one, keeps it visible.
        if (messages != getString(R.string.hint_clinic_services_coming_soon)) {
            view?.findViewById<TextView>(R.id.textViewRetry)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
        }
        view?.findViewById<TextView>(R.id.textViewNoData)?.text = messages
    }

    private fun setUpDataWithView(clinicServices: List<ClinicsServices>?) {
        if (clinicServices.isNullOrEmpty()) {
            // A null or empty list also hides the search box, since there is nothing to filter.
            showErrorLayout(getString(R.string.hint_no_clinic_services))
            view?.findViewById<EditText>(R.id.editTextSearch)?.visibility = View.GONE
        } else {

            // Some app flavors keep the server's order; the rest sort by service name
            val services = if ("demoClinicOne" == "demoClinicTwo" || "demoClinicOne" == "demoClinicThree") {
                clinicServices
            } else {
                // The sort uses the natural order of service_name. For example, "X-ray" and
                // "Dental" become "Dental", "X-ray".
                clinicServices.sortedBy {
                    it.service_name
                }
            }

            // Dividers are drawn between rows using the ic_recycler_divider drawable.
            val divider = DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
            val dividerDrawable =
                ContextCompat.getDrawable(requireActivity(), R.drawable.ic_recycler_divider)!!
            divider.setDrawable(dividerDrawable)
            view?.findViewById<RecyclerView>(R.id.recyclerViewServices)?.addItemDecoration(divider)
            // A new adapter replaces any earlier one, and the search box filters whichever adapter
            // is current.
            mAdapter = DashboardServicesListAdapter(services, this)
            view?.findViewById<RecyclerView>(R.id.recyclerViewServices)?.adapter = mAdapter
            view?.findViewById<RecyclerView>(R.id.recyclerViewServices)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
            view?.findViewById<EditText>(R.id.editTextSearch)?.visibility = View.VISIBLE
        }
    }

    override fun onListItemClick(item: ClinicsServices) {
        // The selected service and the shared childrenList from BaseFragment are both passed to
        // the detail screen.
        val intent = ServicesDetailsActivity.getIntent(mActivity, item, BaseFragment.childrenList)
        startActivity(intent)
        AppAndroidUtils.startFwdAnimation(mActivity)
    }

    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            // The flag is cleared before fetching, so each stop leads to at most one reload.
            reloadOnStart = false
            fetchServicesList()
        }
    }

    override fun onStop() {
        super.onStop()
        // Disposing here stops a late response from updating views after the fragment stops. The
        // loader is dismissed here because the subscriber will no longer do it; onStart sends a
        // request cancelled here again.
        reloadOnStart = disposableGetServicesList?.isDisposed == false
        disposableGetServicesList?.dispose()
        dismissLoader()
    }
}
