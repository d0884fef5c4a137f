/*
 * Shows certificate records in a grid, picked from a list of medical history entries handed in
 * through the fragment arguments. The full list is read in onViewCreated, which runs before
 * onActivityCreated filters it. Tapping a card opens the detail screen with the filtered list.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryDetailActivity
import com.soldarel.connect.adapters.PrescriptionListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.util.AppAndroidUtils
import kotlin.Pair

class CertificateFragment : BaseFragment(), OnListItemClickListener<Pair<Int, HistoryData>> {
    /**
     * Replaced from the arguments each time the view is created.
     */
    private var data: ArrayList<HistoryData> = ArrayList()
    /**
     * A val that survives view recreation, which is why it is cleared before each refill.
     */
    private val certificateList: ArrayList<HistoryData> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_certificate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing "MODEL_LIST" key give an empty list, which leads to the
        // empty-state text.
        data = (arguments?.getParcelableArrayList("MODEL_LIST")) ?: ArrayList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // Without this clear, a second run would append the same certificates again.
        certificateList.clear()
        for (item in data) {
            // The match ignores case. For example, types ["Prescription", "MEDICAL-CERTIFICATE",
            // "Leave-certificate"] keep 2 items.
            if (item.record_type.equals("Medical-certificate", true) || item.record_type.equals("Leave-certificate", true)) {
                certificateList.add(item)
            }
        }
        if (certificateList.isEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewError)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCertificate)?.visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.textViewError)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCertificate)?.visibility = View.VISIBLE
            // The column count comes from calculateNoOfColumns for the current context. If the
            // fragment is detached, the layout manager is set to null.
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCertificate)?.layoutManager = activity?.let { context ->
                GridLayoutManager(context, AppAndroidUtils.calculateNoOfColumns(context), GridLayoutManager.VERTICAL, false)
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCertificate)?.adapter = activity?.let { context ->
                PrescriptionListAdapter(certificateList, context, this)
            }
        }
    }

    override fun onListItemClick(item: Pair<Int, HistoryData>) {
        // Only the Int half of the pair is used; the HistoryData element is ignored.
        openMedicalHistoryDetailActivity(item.first)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        val intent = activity?.let { context ->
            MedicalHistoryDetailActivity.getIntent(context, "0", item, certificateList, true)
        }
        // 29 is the request code this fragment's result callback would receive.
        startActivityForResult(intent, 29)
    }
}
