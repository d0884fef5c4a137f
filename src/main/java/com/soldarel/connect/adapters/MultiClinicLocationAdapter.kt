/*
 * Shows each MultiClinicLocation as a row inflated from row_multi_clinic_location, filling in its
 * location and name. A tap on a row is passed to the listener, but only for locations marked
 * active. The time and contact fields are hidden in every row.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.MultiClinicLocation

class MultiClinicLocationAdapter(
    private val itemList: List<MultiClinicLocation>,
    private val mListener: OnListItemClickListener<MultiClinicLocation>
) :
    RecyclerView.Adapter<MultiClinicViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiClinicViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_multi_clinic_location,
                parent,
                false
            )
        return MultiClinicViewHolder(view)
    }

    override fun onBindViewHolder(holder: MultiClinicViewHolder, position: Int) {
        val currentItem = itemList[position]
        holder.textViewLocation.text = currentItem.location
        holder.textViewName.text = currentItem.name
        // Both names are fixed and differ, so time and contact are always hidden
        if ("sampleclinic" == "drSampleDoctor") {
            holder.textViewTime.text = currentItem.time
            holder.textViewContact.text = currentItem.contact
        } else {
            holder.textViewTime.visibility = View.GONE
            holder.textViewContact.visibility = View.GONE
        }
        // Inactive rows still take the tap but do nothing with it. The item is captured at bind
        // time, so the callback gets the object that was shown in that row.
        holder.itemView.setOnClickListener {
            if(currentItem.active)
                mListener.onListItemClick(currentItem)
        }

    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
