/*
 * Shows one age group's milestones as a vertical list and opens the edit screen for a tapped row.
 * The parent puts the list under "MODEL_LIST". onViewCreated reads that list before
 * onActivityCreated builds the adapter, so the adapter gets the real data.
 */
package com.soldarel.connect.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.activity.AddUpdateMilestoneActivity
import com.soldarel.connect.adapters.MilestoneItemListAdapter
import com.soldarel.connect.base.BaseFragment
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.milestone.MilestoneData
import kotlinx.android.synthetic.main.fragment_milestone_item.*

class MilestoneItemFragment : BaseFragment(),OnListItemClickListener<Int> {

    // Starts empty, so the adapter gets an empty list if the argument is missing.
    private var value: ArrayList<MilestoneData> = ArrayList()

    companion object {
        val reqMilestone = 139
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_milestone_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument falls back to an empty list rather than null.
        value = arguments?.getParcelableArrayList("MODEL_LIST") ?: ArrayList()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpDataWithView()
    }

    private fun setUpDataWithView() {
        val mLayoutManager = LinearLayoutManager(activity);
        recyclerViewMilestones?.layoutManager = mLayoutManager as RecyclerView.LayoutManager?
        val milestoneAdapter = MilestoneItemListAdapter(value,requireActivity(),this)
        recyclerViewMilestones?.adapter = milestoneAdapter
    }

    override fun onListItemClick(item: Int) {
        val activity = requireActivity()
        // item is used as an index into value, so the adapter must pass a row position within the
        // list.
        startActivityForResult(AddUpdateMilestoneActivity.getIntent(activity = activity, children = value[item]), reqMilestone)
    }
}
