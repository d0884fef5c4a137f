/*
 * Fetches a patient's medical history records, keeps only those of type "Prescription" and lists
 * them. Tapping a row opens the detail screen with the filtered list and the tapped position. The
 * parent id comes from stored user info in onCreate and the patient from the "MODEL" argument in
 * onViewCreated, so both are ready before onActivityCreated starts the fetch. Every failure path
 * ends in the same in-layout message area, which shows a retry button only for the no-internet
 * case. onStop and onStart work together through reloadOnStart to repeat a request that was cut
 * off when the fragment stopped.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryDetailActivity
import com.soldarel.connect.adapters.PrescriptionListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryRecords
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ViewPrescriptionsFragment : BaseFragment(), OnListItemClickListener<Any?> {
    /**
     * Holds the latest records request, and onStop checks whether it is still pending.
     */
    private var disposableAPI: Disposable? = null
    /**
     * Written only in onStop and consumed once in onStart.
     */
    private var reloadOnStart = false
    /**
     * The list is cleared and refilled in place on each successful load, and the same object goes
     * to both the adapter and the detail screen.
     */
    private val prescriptionList: ArrayList<HistoryData> = ArrayList()

    /**
     * Stays an empty Children if the argument is missing, and its id is then passed on as is, even
     * when null.
     */
    private var patient = Children()
    private var userData = Data()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The id of this stored user is sent as the parentId of the records request.
        userData = SharedPreferenceManager.getUserInfo(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_prescriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            patient = it.getParcelable<Children>("MODEL") ?: Children()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fetchPrescriptionData()
    }

    private fun fetchPrescriptionData() {
        // When offline, the layout shows no_internet_connection with a retry button. Without a
        // parent id no request is made and the no-prescription message is shown.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            val parentId = userData.id
            if (!parentId.isNullOrEmpty())
                callRecordsList(parentId, patient.id)
            else
                showErrorLayout(getString(R.string.no_prescription_recorded))
        } else {
            showErrorLayout(getString(R.string.no_internet_connection))
        }
    }

    private fun callRecordsList(parentId: String?, childId: String?) {
        showLoader()
        val service = RetrofitApiClient.createService(ApiInterface::class.java)
        disposableAPI = service.callGetMedicalHistoryRecords(parentId, childId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<Response<GetMedicalHistoryRecords>> {
                override fun accept(res: Response<GetMedicalHistoryRecords>) {
                    dismissLoader()
                    // Success hands the body to the filter. A 401 triggers authorization handling.
                    // Any other code puts the parsed error message into the layout rather than
                    // into a dialog.
                    if (res.isSuccessful) {
                        setUpRecyclerView(res.body())
                    } else if (res.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val e = ErrorUtils.parseError(res)
                        showErrorLayout(e.message)
                    }
                }
            }, object : Consumer<Throwable?> {
                // For transport failures the message differs from the no-internet text, so no
                // retry button is shown.
                @Throws(Exception::class)
                override fun accept(e: Throwable?) {
                    dismissLoader()
                    showErrorLayout(getString(R.string.error_server_error_message))
                }
            })
    }

    private fun setUpRecyclerView(body: GetMedicalHistoryRecords?) {
        // A null body or null data is treated as empty, which ends in the no-prescription message.
        val data = body?.data ?: arrayListOf()
        prescriptionList.clear()
        for (data1 in data) {
            // The match ignores case, so "prescription" and "PRESCRIPTION" are kept, while null or
            // other record types are dropped.
            if (data1.record_type.equals("Prescription", true))
                prescriptionList.add(data1)
        }
        if (prescriptionList.isNotEmpty()) {
            // If the fragment has no activity, the adapter is null and the RecyclerView is left
            // without an adapter.
            val prescriptionAdapter = activity?.let {
                PrescriptionListAdapter(
                    prescriptionList, it,
                    this
                )
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPrescriptions)?.adapter = prescriptionAdapter
            hideErrorLayout()
        } else {
            showErrorLayout(getString(R.string.no_prescription_recorded))
        }
    }

    override fun onListItemClick(item: Any?) {
        // The adapter must deliver a Pair whose first element is the Int row position. Any other
        // object fails this cast.
        @Suppress("UNCHECKED_CAST")
        onListItemClick(item as Pair<Int, HistoryData>)
    }

    fun onListItemClick(item: Pair<Int, HistoryData>) {
        //Open Medical History Detail Screen
        openMedicalHistoryDetailActivity(item.first)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        val intent = activity?.let {
            // The position indexes into the filtered prescriptionList, not into the full records
            // response. For example, a tap on the third row passes 2.
            MedicalHistoryDetailActivity.getIntent(
                it,
                "0",
                item,
                prescriptionList,
                false
            )
        }
        startActivity(intent)
    }

    private fun showErrorLayout(messages: String?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPrescriptions)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.text = messages
        // The retry button is shown by comparing the message text with the no-internet string. A
        // server error message therefore hides it.
        if (messages == getString(R.string.no_internet_connection))
            requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
        // The listener is reset on each call, and a tap reruns the whole fetch, including the
        // network and parent id checks.
        requireView().findViewById<TextView>(R.id.textViewRetry)?.setOnClickListener {
            fetchPrescriptionData()
        }
    }

    private fun hideErrorLayout() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMyPrescriptions)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The list is fetched again only when onStop cut off a pending request. Otherwise the list
        // from the last load stays on screen.
        if (reloadOnStart) {
            reloadOnStart = false
            fetchPrescriptionData()
        }
    }

    override fun onStop() {
        super.onStop()
        dismissLoader()
        // Disposing stops the callbacks from touching the view after the fragment stops; onStart
        // sends a request cancelled here again.
        reloadOnStart = disposableAPI?.isDisposed == false
        disposableAPI?.dispose()
    }
}
