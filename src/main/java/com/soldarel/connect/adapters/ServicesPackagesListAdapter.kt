/*
 * Shows a list of ServicesPackages as rows of row_services_packages, with each row showing only
 * one text value. onCreateViewHolder inflates a row and onBindViewHolder reads packagesList by
 * position.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.model.clinic.ServicesPackages

class ServicesPackagesListAdapter(
    private val packagesList: List<ServicesPackages>
) : RecyclerView.Adapter<ServicesPackagesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServicesPackagesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_services_packages, parent, false)
        return ServicesPackagesViewHolder(view)
    }

    override fun onBindViewHolder(holder: ServicesPackagesViewHolder, position: Int) {
        val packages = packagesList[position]
        // The service-name label takes the package's doctor_name, and a null value shows an empty
        // label.
        holder.textViewServiceName.text = packages.doctor_name
        holder.itemView.setOnClickListener {

        }
    }

    override fun getItemCount(): Int {
        return packagesList.size
    }
}
