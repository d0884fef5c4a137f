/*
 * Shows the height and weight records handed in through the fragment arguments and lets the user
 * edit or delete them. onActivityCreated reads the list and the type, and setUpRecyclerView builds
 * an adapter that calls back into onEditClick and onDeleteClick. An edit opens
 * EditAnthropometryActivity with request code 1239, and its result makes the host activity reload.
 * A delete asks for confirmation, calls the API off the main thread, and on success also asks the
 * host to reload. The host activity must be a ViewAnthropometryActivity, because onCreate casts to
 * it.
 */
package com.soldarel.connect.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.EditAnthropometryActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.ViewAnthropometryActivity
import com.soldarel.connect.adapters.OnUploadHeightWeightItemClickListener
import com.soldarel.connect.adapters.UploadGraphHeightWeightAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.model.CommonResponse
import com.soldarel.connect.model.graph.Anthropometry
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class ViewAnthropometryFragment : BaseFragment(), OnUploadHeightWeightItemClickListener {

    /**
     * Holds only the latest delete request, so that onStop can dispose of it.
     */
    private var disposableUploadWeightHeight: Disposable? = null

    /**
     * Set once in onCreate and used to call fetchAnthroDetails after an edit result or a
     * successful delete.
     */
    private var mActivity: ViewAnthropometryActivity? = null

    private var anthroList: ArrayList<Anthropometry> = arrayListOf()

    private var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This hard cast throws ClassCastException if any other activity hosts this fragment.
        mActivity = (activity as ViewAnthropometryActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_anthropometry, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // A missing or null list becomes empty, which setUpRecyclerView turns into the no-data
            // message.
            anthroList = it.getParcelableArrayList<Anthropometry>("MODEL_LIST") ?: arrayListOf()
            type = it.getString("type") ?: ""
        }
        // This runs after the arguments are read, because the adapter needs both the list and the
        // type.
        setUpRecyclerView()
    }

    private fun setUpRecyclerView() {
        // With an empty list the RecyclerView is hidden and no_data_available is shown without a
        // retry, since there is nothing to fetch here.
        if (anthroList.isNotEmpty()) {
            val pGraphAdapter = UploadGraphHeightWeightAdapter(anthroList, type, this)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewRecords)?.adapter = pGraphAdapter
            hideErrorLayout()
        } else {
            showErrorLayout(getString(R.string.no_data_available))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // This code matches the one in onEditClick. The result code is not checked, so even a
            // cancelled edit triggers a reload.
            1239 -> {
                mActivity?.fetchAnthroDetails()
            }
            else -> {}
        }
    }

    override fun onEditClick(anthropometry: Anthropometry) {
        // Only records whose role equals "parent", ignoring case, open the editor. For example,
        // "Parent" opens it, while "doctor", null or an empty role makes the click do nothing.
        if (!anthropometry.recorded_by_role.isNullOrEmpty()
            && anthropometry.recorded_by_role?.lowercase() == "parent"
        ) {
            startActivityForResult(
                EditAnthropometryActivity.getIntent(activity, anthropometry),
                1239
            )
            AppAndroidUtils.startFwdAnimation(activity)
        }
    }

    override fun onDeleteClick(anthropometry: Anthropometry) {
        // When offline, no confirmation is shown and the no-internet dialog appears instead.
        if (AppAndroidUtils.isNetWorkAvailableNoMsg()) {
            activity?.let {
                AppAndroidUtils.openAlertDialog(it,
                    getString(R.string.popup_delete_record_title),
                    getString(R.string.popup_delete_record_msg),
                    object : AppAndroidUtils.OnAlertDialogSelectListener {
                        override fun onPositiveButtonClick() {
                            // The child id comes from MedicalHistoryActivity.selectedChild, not
                            // from this fragment's arguments, and a null id is sent as an empty
                            // string. The record id must be non-null because of the !! operator.
                            val childId = MedicalHistoryActivity.selectedChild.id ?: ""
                            callDeleteUploadWeightHeightApi(childId, anthropometry.id!!)
                        }
                    })
            }
        } else {
            showNoInternetDialog()
        }
    }

    private fun callDeleteUploadWeightHeightApi(childId: String, anthropometricId: String) {
        showLoader()
        val service = RetrofitApiClient.createService(ApiInterface::class.java)
        // The request runs on the io scheduler and results are observed on the main thread, so the
        // callbacks can touch views and show toasts.
        disposableUploadWeightHeight = service.callDeleteUploadWeightHeight(childId, anthropometricId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<Response<CommonResponse<Any>>> {
                override fun accept(response: Response<CommonResponse<Any>>) {
                    dismissLoader()
                    // On success the server message is shown as a toast and the host reloads. A
                    // 401 goes to authorization handling, and any other code shows the parsed
                    // error message in a dialog.
                    if (response.isSuccessful) {
                        showToast(response.body()?.message)
                        mActivity?.fetchAnthroDetails()
                    } else if (response.code() == 401) {
                        handleAuthorizationFailed()
                    } else {
                        val e = ErrorUtils.parseError(response)
                        showAPIErrorDialog(e.message!!)
                    }
                }
            }, object : Consumer<Throwable> {
                // This is reached when no HTTP response arrives at all, so a generic error dialog
                // is shown.
                override fun accept(e: Throwable) {
                    dismissLoader()
                    showErrorDialog()
                }
            })
    }

    private fun showErrorLayout(messages: String?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewRecords)?.visibility = View.GONE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData)?.text = messages
        requireView().findViewById<TextView>(R.id.textViewRetry)?.visibility = View.GONE
    }

    private fun hideErrorLayout() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewRecords)?.visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutNoInternet)?.visibility = View.GONE
    }

    override fun onStop() {
        super.onStop()
        // After disposal a late response is dropped, so no toast or reload follows once the
        // fragment has stopped.
        disposableUploadWeightHeight?.dispose()
        dismissLoader()
    }

}
