/*
 * Shows one child's name and picture, then loads that child's medical history records and, once
 * they arrive, the invoices, and fills a tabbed pager from both responses. setUpDataWithView
 * starts the chain, callGetMedicalHistoryRecordsList sends the first request, and getInvoiceList
 * sends the second and builds the adapter. The two subscriptions are kept in fields so that onStop
 * can dispose them and record in reloadOnStart whether a load was cut off. The host registers a
 * listener through setPatientHistoryCallbackListener, and taps on the picture or the name are
 * passed to it with an empty string.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soldarel.connect.R
import com.soldarel.connect.adapters.PatientHistoryPagerAdapter
import com.soldarel.connect.animation.ZoomOutPageTransformer
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.PatientHistoryCallbackListener
import com.soldarel.connect.model.dashboard.ChildParent
import com.soldarel.connect.model.medicalHistory.GetChildInfoResponse
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryRecords
import com.soldarel.connect.network.APIError
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.NetworkUtilities
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_patient_history.*

class PatientHistoryFragment : BaseFragment() {

    private var selectedTabIndex: Int = 0
    // Read from the "MODEL" argument, with an empty response as the fallback, so later reads of
    // name, id and image work without a null check.
    private var selectedChildren: GetChildInfoResponse = GetChildInfoResponse()
    private var disposableGetRecordsList: Disposable? = null
    private var disposableGetInvoiceList: Disposable? = null
    private var reloadOnStart = false
    // Stays null until the host calls setPatientHistoryCallbackListener, and clicks before then do
    // nothing.
    private var listener: PatientHistoryCallbackListener<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_patient_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedTabIndex = this.arguments?.getInt("type") ?: 0
        selectedChildren =
            arguments?.getParcelable("MODEL") ?: GetChildInfoResponse()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onViewCreated, so the index from "tab_type" replaces the
        // one read there. It falls back to 0 when there are no arguments.
        selectedTabIndex = this.arguments?.getInt("tab_type") ?: 0
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        textViewChildName?.text = selectedChildren.name
        // Only the first parent entry's relation is used. If the list is null or empty, the
        // default text is kept; if that first entry is null, relation becomes null and is passed
        // on as "".
        var relation: String? = "None of above"
        val childParentList: List<ChildParent?>? = selectedChildren.child_parent
        if (!childParentList.isNullOrEmpty()) {
            relation = childParentList[0]?.relation
        }
        AppAndroidUtils.setChildImage(
            context,
            selectedChildren.profile_image.orEmpty(),
            selectedChildren.gender.orEmpty(),
            relation.orEmpty(), imageViewChildProfile
        )
        callGetMedicalHistoryRecordsList(
            SharedPreferenceManager.getUserId(requireActivity()),
            selectedChildren.id.orEmpty()
        )

        imageViewChildProfile?.setOnClickListener {
            listener?.onPatientHistoryViewClick("")
        }
        textViewChildName?.setOnClickListener {
            listener?.onPatientHistoryViewClick("")
        }
    }

    fun setPatientHistoryCallbackListener(callListener: PatientHistoryCallbackListener<String>) {
        this.listener = callListener
    }


    private fun callGetMedicalHistoryRecordsList(parentId: String, childId: String) {
        // When offline, no request is sent and no disposable is stored. The error text takes the
        // place of the pager, tabs and progress bar.
        if (!NetworkUtilities.isInternet(requireActivity())) {
            showToast(getString(R.string.hint_networkError))
            viewPagerPatientHistory?.visibility = View.GONE
            progressBar?.visibility = View.GONE
            tabLayoutPatientHistory?.visibility = View.GONE
            textViewError?.visibility = View.VISIBLE
            textViewError?.text = getString(R.string.no_internet_connection)
        } else {
            showProgressBar()
            // The request runs on the IO scheduler and both callbacks run on the main thread, so
            // they can touch the views directly.
            disposableGetRecordsList =
                RetrofitApiClient.createService(ApiInterface::class.java)
                    .callGetMedicalHistoryRecords(parentId, childId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer { getChildInfoResponse ->
                        if (getChildInfoResponse.isSuccessful) {
                            // The pager is filled once the invoices have been loaded as well
                            getInvoiceList(parentId, childId, getChildInfoResponse.body())
                        } else {
                            // A 401 goes to handleAuthorizationFailed. Any other failed status has
                            // its body parsed by ErrorUtils, and the message from that is shown.
                            if (getChildInfoResponse.code() == 401) {
                                dismissProgressBar()
                                handleAuthorizationFailed()
                            } else {
                                dismissProgressBar()
                                val error: APIError = ErrorUtils.parseError(getChildInfoResponse)
                                showToast(error.message!!)

                            }
                        }
                    }, Consumer {
                        // A thrown error, such as a network failure, gets one generic server
                        // message, whatever the cause was.
                        showToast(getString(R.string.error_server_error_message))
                        dismissProgressBar()
                    })

        }
    }

    private fun getInvoiceList(
        parentId: String,
        childId: String,
        medicalHistoryRecords: GetMedicalHistoryRecords?
    ) {
        disposableGetInvoiceList =
            RetrofitApiClient.createService(ApiInterface::class.java)
                .callGetMedicalHistoryInvoice(parentId, childId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { getChildInfoResponse ->
                    dismissProgressBar()
                    // The progress bar has already been dismissed above for every outcome, so this
                    // branch only has to reveal the content or report the error.
                    if (getChildInfoResponse.isSuccessful) {
                        viewPagerPatientHistory?.visibility = View.VISIBLE
                        tabLayoutPatientHistory?.visibility = View.VISIBLE
                        textViewError?.visibility = View.GONE
                        val adapter = PatientHistoryPagerAdapter(
                            childFragmentManager,
                            medicalHistoryRecords!!,
                            getChildInfoResponse.body()!!,
                            false
                        )
                        viewPagerPatientHistory?.adapter = adapter
                        // The transformer is attached with reversed drawing order, and it is set
                        // again on every successful load.
                        viewPagerPatientHistory?.setPageTransformer(true, ZoomOutPageTransformer())
                        // The tabs are linked after the adapter is set, so the tab set comes from
                        // this adapter's pages.
                        tabLayoutPatientHistory?.setupWithViewPager(viewPagerPatientHistory)

                        // This is set last, after the tabs are linked, so the tab strip follows
                        // it. For example, a "tab_type" of 1 opens the second page.
                        viewPagerPatientHistory?.currentItem = selectedTabIndex
                    } else {
                        if (getChildInfoResponse.code() == 401
                        ) {
                            handleAuthorizationFailed()
                        } else {
                            val error: APIError = ErrorUtils.parseError(getChildInfoResponse)
                            showToast(error.message!!)

                        }
                    }
                }, Consumer {
                    showToast(getString(R.string.error_server_error_message))
                    dismissProgressBar()

                })
    }

    // Hides the pager, the tabs and the error text while a request is pending.
    private fun showProgressBar() {
        progressBar?.visibility = View.VISIBLE
        viewPagerPatientHistory?.visibility = View.GONE
        tabLayoutPatientHistory?.visibility = View.GONE
        textViewError?.visibility = View.GONE
    }

    // Makes the pager and tabs visible and hides the error, whether or not a load succeeded.
    private fun dismissProgressBar() {
        viewPagerPatientHistory?.visibility = View.VISIBLE
        tabLayoutPatientHistory?.visibility = View.VISIBLE
        textViewError?.visibility = View.GONE
        progressBar?.visibility = View.GONE

    }

    // A cancelled load is sent again when the fragment starts.
    override fun onStart() {
        super.onStart()
        if (reloadOnStart) {
            reloadOnStart = false
            callGetMedicalHistoryRecordsList(
                SharedPreferenceManager.getUserId(requireActivity()),
                selectedChildren.id.orEmpty()
            )
        }
    }

    // Both requests are disposed so their callbacks cannot reach the views after stop. onStart
    // sends a cancelled load again, and updateScreen reloads them too.
    override fun onStop() {
        super.onStop()
        // The flag is set if either subscription has not yet been disposed when the fragment
        // stops. For example, if the records have loaded but the invoice call is still pending,
        // the flag is true, and onStart restarts from the records request.
        reloadOnStart = disposableGetRecordsList?.isDisposed == false || disposableGetInvoiceList?.isDisposed == false
        disposableGetRecordsList?.dispose()
        disposableGetInvoiceList?.dispose()
        dismissLoader()
    }

    // Public entry point for a refresh. It reads "tab_type" again but keeps the same child, then
    // reruns the records and invoices chain.
    fun updateScreen() {
        selectedTabIndex = this.arguments?.getInt("tab_type") ?: 0
        callGetMedicalHistoryRecordsList(
            SharedPreferenceManager.getUserId(requireActivity()),
            selectedChildren.id.orEmpty()
        )
    }

}
