/*
 * Shows purposes of visit as a single-choice list of checkable buttons, storing the choice in each
 * model's is_selected flag. prevSelection remembers the last selected row, so checking another row
 * can clear the old one and redraw it. getSelectedItem reads the result back from the flags.
 */
package com.soldarel.connect.adapters.appointment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.model.appointment.PurposeOfVisit

class PurposeOfVisitAdapter(
    private val itemList: ArrayList<PurposeOfVisit>
) : RecyclerView.Adapter<PurposeOfVisitViewHolder>() {
    /**
     * Index of the currently selected row; -1 means no row has been selected yet.
     */
    private var prevSelection = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurposeOfVisitViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_purpose_of_visit, parent, false)
        return PurposeOfVisitViewHolder(view)
    }

    override fun onBindViewHolder(holder: PurposeOfVisitViewHolder, position: Int) {
        val model = itemList[position]
        holder.buttonName.text = model.name
        // drop the listener of a recycled row so setting the checked state doesn't touch its old item
        holder.buttonName.setOnCheckedChangeListener(null)
        if (model.is_selected == true) {
            holder.buttonName.isChecked = true
            // Restores the tracked index from the data, for example when a row is already selected
            // before any click.
            prevSelection = position
        } else {
            holder.buttonName.isChecked = false
        }
        holder.buttonName
            .setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                if (isChecked) {
                    model.is_selected = true
                    // Example: with row 2 selected, checking row 5 sets row 2's flag to false,
                    // rebinds row 2 so it shows unchecked, then records 5.
                    if (prevSelection >= 0) {
                        itemList[prevSelection].is_selected = false
                        notifyItemChanged(
                            prevSelection
                        )
                    }
                    prevSelection = position
                } else {
                    model.is_selected = false
                }
            }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Returns the name of the first item flagged as selected, or null if none is flagged.
     */
    fun getSelectedItem (): String? {
        for (item in itemList) {
            if (item.is_selected == true) {
                return item.name
            }
        }
        return null
    }
}
