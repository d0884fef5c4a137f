/*
 * Lists clinic services and filters them by name. mItemMainList keeps the full list given at
 * construction, and itemList is the subset currently shown. filterItemList scans the full list,
 * replaces itemList and calls notifyDataSetChanged, so onBindViewHolder and getItemCount then work
 * on the filtered list.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.ClinicsServices
import com.soldarel.connect.util.AppImagesUtils

class DashboardServicesListAdapter(
    private var itemList: List<ClinicsServices>,private val onListItemClickListener: OnListItemClickListener<ClinicsServices> ) : RecyclerView.Adapter<DashboardServicesViewHolder>() {

    /**
     * Every filter starts from this full list, so widening a query after narrowing it brings
     * earlier items back.
     */
    private var mItemMainList: List<ClinicsServices> = ArrayList()

    init {
        mItemMainList = itemList
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashboardServicesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_clinic_services, parent, false)
        return DashboardServicesViewHolder(view)
    }

    private fun filterList(filteredNamesList: List<ClinicsServices>) {
        itemList = filteredNamesList
        notifyDataSetChanged()
    }

    /**
     * Matches are case-insensitive substring matches on service_name. An empty text matches every
     * item whose name is non-null, and items with a null name never match. For example, "lab"
     * keeps "Blood Lab" and drops "X-Ray".
     */
    fun filterItemList(text: String) {
        val filteredNamesList = ArrayList<ClinicsServices>()
        for (item in mItemMainList) {
            if (item.service_name?.contains(text, ignoreCase = true) == true) {
                filteredNamesList.add(item)
            }
        }
        filterList(filteredNamesList)
    }

    override fun onBindViewHolder(holder: DashboardServicesViewHolder, position: Int) {
        val model = itemList[position]
        holder.textViewServiceName.text = model.service_name
        // With no icon, the progress bar is hidden and any image Glide loaded into this recycled
        // view is cleared. With an icon, the progress bar is shown and loading is left to
        // AppImagesUtils.fetchNormalImage, which also receives the bar.
        if (model.service?.icon.isNullOrEmpty()) {
            holder.progressBar.visibility = View.GONE
            Glide.with(holder.itemView.context).clear(holder.imageViewServicePic)
        } else {
            holder.progressBar.visibility = View.VISIBLE
            AppImagesUtils.fetchNormalImage(holder.itemView.context, holder.imageViewServicePic, holder.progressBar, model.service?.icon ?: "")
        }

        // The click reports the model object captured at bind time.
        holder.itemView.setOnClickListener {
            this.onListItemClickListener.onListItemClick(model)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
