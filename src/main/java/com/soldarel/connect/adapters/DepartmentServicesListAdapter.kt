/*
 * Shows clinic services as row_clinic_services rows with a name, a description and an icon. Clicks
 * are reported through ServiceItemClickListener.onItemClickListener. Unlike
 * DashboardServicesListAdapter, the list is fixed at construction and cannot be filtered, so
 * positions always refer to the original list.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

import com.soldarel.connect.R
import com.soldarel.connect.interfaces.ServiceItemClickListener
import com.soldarel.connect.model.clinic.ClinicsServices
import com.soldarel.connect.util.AppImagesUtils

class DepartmentServicesListAdapter(
    private val itemList: List<ClinicsServices>,private val mListener: ServiceItemClickListener
) : RecyclerView.Adapter<DepartmentServicesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentServicesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_clinic_services, parent, false)
        return DepartmentServicesViewHolder(view)
    }

    override fun onBindViewHolder(holder: DepartmentServicesViewHolder, position: Int) {
        val model = itemList[position]
        holder.textViewServiceName.text = model.service_name
        holder.textViewServiceDescription.text = model.description
        // A missing icon hides the progress bar and clears whatever image the recycled view last
        // held. Otherwise the bar is shown and AppImagesUtils.fetchNormalImage loads the icon URL.
        if (model.service?.icon.isNullOrEmpty()) {
            holder.progressBar.visibility = View.GONE
            Glide.with(holder.itemView.context).clear(holder.imageViewServicePic)
        } else {
            holder.progressBar.visibility = View.VISIBLE
            AppImagesUtils.fetchNormalImage(
                holder.itemView.context, holder.imageViewServicePic, holder.progressBar, model.service?.icon ?: "")
        }

        // Passes the service object captured for this row.
        holder.itemView.setOnClickListener {
            mListener.onItemClickListener(model)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }


}
