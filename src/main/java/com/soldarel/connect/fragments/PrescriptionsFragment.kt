/*
 * Picks the entries whose record type is "Prescription" out of the history list passed in the
 * arguments and shows them in a grid, or shows an error text when there are none. Taps on an entry
 * open the detail activity with the filtered list and the tapped position, so the list given to
 * the adapter and the one given to the activity must be the same.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryDetailActivity
import com.soldarel.connect.adapters.PrescriptionListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.util.AppAndroidUtils
import kotlinx.android.synthetic.main.fragment_prescriptions.*

class PrescriptionsFragment : BaseFragment(), OnListItemClickListener<Pair<Int, HistoryData>> {
    // The filtered list shared by the adapter and the detail intent, so a position reported by a
    // click points into this list and not into data.
    private val prescriptionList = ArrayList<HistoryData>()
    private var data: List<HistoryData> = ArrayList()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_prescriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        data = arguments?.getParcelableArrayList("MODEL_LIST") ?: ArrayList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // Cleared first so that running the setup again does not add the same entries twice.
        prescriptionList.clear()
        data.forEach {
            // The match ignores case, so "prescription" and "PRESCRIPTION" are both kept. An entry
            // whose record_type is null does not match.
            if (it.record_type.equals("Prescription", true)) {
                prescriptionList.add(it)
            }
        }
        if (prescriptionList.isEmpty()) {
            textViewError?.visibility = View.VISIBLE
            recyclerViewPrescriptions?.visibility = View.GONE
        } else {
            textViewError?.visibility = View.GONE
            recyclerViewPrescriptions?.visibility = View.VISIBLE
            // The column count comes from AppAndroidUtils for the current activity, and it is
            // worked out again each time the setup runs.
            recyclerViewPrescriptions?.layoutManager = GridLayoutManager(
                activity, AppAndroidUtils.calculateNoOfColumns(
                    requireActivity()
                ), RecyclerView.VERTICAL, false
            )
            recyclerViewPrescriptions?.adapter = PrescriptionListAdapter(
                prescriptionList, requireActivity(), this
            )
        }
    }

    // Only the position in the pair is used. The HistoryData part is ignored, because the activity
    // gets the whole list.
    override fun onListItemClick(item: Pair<Int, HistoryData>) {
        openMedicalHistoryDetailActivity(item.first)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        // The intent is null when the fragment is not attached to an activity. The "0" and false
        // are passed to getIntent as they are.
        val intent = activity?.let {

            MedicalHistoryDetailActivity.getIntent(
                it,
                "0",
                item, prescriptionList, false
            )
        }
        startActivity(intent)
    }

}
