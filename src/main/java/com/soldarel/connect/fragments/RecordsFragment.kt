/*
 * Shows the medical history items whose record_type is "Record" as a grid, shows an empty-state
 * message when none match, and lets the user open a record or add a new one. onViewCreated reads
 * the item list and the add-button flag from the arguments, and then onActivityCreated builds the
 * screen from them. The filtered recordsList is the same list object given to both the adapter and
 * the detail screen. The adapter reports clicks as a Pair, and its first value is used as the
 * position in that list. The add screen and the detail screen are both started with request code
 * 1239.
 */
package com.soldarel.connect.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.AddRecordsActivity
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.activity.MedicalHistoryDetailActivity
import com.soldarel.connect.adapters.PrescriptionListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.util.AppAndroidUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton

class RecordsFragment : BaseFragment(), OnListItemClickListener<Pair<Int, HistoryData>> {
    /**
     * This stays null when no item matches, because the adapter is only built in the non-empty
     * branch.
     */
    private var mAdapter: PrescriptionListAdapter? = null
    private val recordsList = ArrayList<HistoryData>()
    private var data: List<HistoryData> = ArrayList()
    /**
     * This is set from the "tab_type" argument, and when it is true the add button is hidden.
     */
    private var hideAddFab = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_records, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the arguments or the "MODEL_LIST" key are missing, the list is empty and the screen
        // shows its empty state.
        data = arguments?.getParcelableArrayList<HistoryData>("MODEL_LIST") ?: ArrayList()
        hideAddFab = arguments?.getBoolean("tab_type") ?: false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        // The list is cleared first so that running this again does not add items twice. For
        // example, data typed "Record", "Prescription" and "record" leaves two items.
        recordsList.clear()
        data.map {
            if (it.record_type.equals("Record", ignoreCase = true)) {
                recordsList.add(it)
            }
        }
        if (recordsList.isEmpty()) {
            view?.findViewById<TextView>(R.id.textViewError)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recyclerViewRecords)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.textViewError)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(R.id.recyclerViewRecords)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.recyclerViewRecords)?.apply {
                // The column count comes from AppAndroidUtils for the host activity. With no
                // activity, the layout manager is set to null.
                layoutManager = activity?.let {
                    val columnCount: Int = AppAndroidUtils.calculateNoOfColumns(it)
                    GridLayoutManager(activity, columnCount, GridLayoutManager.VERTICAL, false)
                }
            }
            // Passing this fragment as the listener sends the adapter's clicks to onListItemClick.
            mAdapter = activity?.let { PrescriptionListAdapter(recordsList, it, this) }
            view?.findViewById<RecyclerView>(R.id.recyclerViewRecords)?.adapter = mAdapter
        }
        if (hideAddFab) {
            view?.findViewById<FloatingActionButton>(R.id.fabAddRecord)?.visibility = View.GONE
        } else {
            view?.findViewById<FloatingActionButton>(R.id.fabAddRecord)?.visibility = View.VISIBLE
        }
        // The click listener is attached whether the button is shown or hidden.
        view?.findViewById<FloatingActionButton>(R.id.fabAddRecord)!!.setOnClickListener {
            val mActivity: Activity = requireActivity()
            // The new record is added for the child held in MedicalHistoryActivity.selectedChild.
            startActivityForResult(
                AddRecordsActivity.getIntent(mActivity, MedicalHistoryActivity.selectedChild.id),
                1239
            )
            activity?.overridePendingTransition(R.anim.slide_up_info, R.anim.slide_up)
        }
    }

    override fun onListItemClick(item: Pair<Int, HistoryData>) {
        // item.first is the position within recordsList that the detail screen opens on.
        openMedicalHistoryDetailActivity(item.first)
    }

    private fun openMedicalHistoryDetailActivity(item: Int) {
        val intent = activity?.let {
            MedicalHistoryDetailActivity.getIntent(
                it,
                MedicalHistoryActivity.selectedChild.id ?: "",
                item,
                recordsList,
                true
            )
        }
        startActivityForResult(
            intent,
            1239
        )
    }
}
