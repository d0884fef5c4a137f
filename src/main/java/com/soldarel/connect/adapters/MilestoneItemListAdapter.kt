/*
 * Lists milestones with a name, an achieved switch and, when a date is recorded, the child's age
 * at that date, and reports the tapped position to the listener. The age is computed from the date
 * of birth of MedicalHistoryActivity.selectedChild. That shared value must therefore be set before
 * any row with a date is bound.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.activity.MedicalHistoryActivity
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.milestone.MilestoneData
import com.soldarel.connect.util.AppAndroidUtils

class MilestoneItemListAdapter(
    private val milestoneList: List<MilestoneData>, val context: Context, listener: OnListItemClickListener<Int>
) : RecyclerView.Adapter<MilestoneViewHolder>() {
    private val onListItemClickListener = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MilestoneViewHolder =
        MilestoneViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_milestone, parent, false)
        )

    override fun onBindViewHolder(holder: MilestoneViewHolder, position: Int) {

        holder.textViewMilestoneTitle.text = milestoneList[position].name

        // A null or empty date_achieved hides the age text. Rows are recycled, so the visible flag
        // is set in both branches.
        if (TextUtils.isEmpty(milestoneList[position].date_achieved)) {
            holder.textViewMilestoneDate.isVisible = false
        } else {
            holder.textViewMilestoneDate.isVisible = true
            val dateObject = AppAndroidUtils.getDateObjectFromUTC(MedicalHistoryActivity.selectedChild.dob!!)

            val reachedDate = AppAndroidUtils.getDateObjectFromUTC(
                milestoneList[position].date_achieved!!
            )
            // Both parsed dates must be non-null or the !! throws. The pair's first element is
            // shown as years and its second as months.
            val data = AppAndroidUtils.calculateYearsAndMonths(dateObject!!, reachedDate!!)

            holder.textViewMilestoneDate.text = "${data.first} years ${data.second} months"
        }

        // achieved must be non-null for every milestone, or binding throws.
        holder.switchMilestone.isChecked = milestoneList[position].achieved!!

        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(position)
        }
    }

    override fun getItemCount(): Int = milestoneList.size


}
