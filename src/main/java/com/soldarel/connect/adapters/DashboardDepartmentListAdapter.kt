/*
 * Lists clinic departments, each with a banner image and a name, and narrows the list by a
 * case-insensitive search on department_name. The constructor's list is kept as the full source,
 * while itemList holds whatever is currently shown. filterItemList always scans the full source,
 * so a longer query after a shorter one, or a cleared query, is checked against every department.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.clinic.ClinicsDepartment
import com.soldarel.connect.util.AppImagesUtils

class DashboardDepartmentListAdapter(
    private var itemList: List<ClinicsDepartment>,
    private val onListItemClickListener: OnListItemClickListener<ClinicsDepartment>
) : RecyclerView.Adapter<DepartmentViewHolder>() {

    /**
     * This is never reassigned, so each filter starts from the complete list rather than from the
     * previous result.
     */
    private var mItemMainList: List<ClinicsDepartment> = itemList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_clinics_departments, parent, false)
        return DepartmentViewHolder(view)
    }

    private fun filterList(filteredNamesList: List<ClinicsDepartment>) {
        itemList = filteredNamesList

        // Notify the adapter
        notifyDataSetChanged()
    }

    fun filterItemList(text: String) {
        val filteredNamesList: MutableList<ClinicsDepartment> = ArrayList()
        for (item in this.mItemMainList) {
            // An empty query matches every department with a non-null name. A department whose
            // name is null is dropped by any query, including an empty one.
            if (item.department_name != null && item.department_name!!.contains(text, true)) {
                filteredNamesList.add(item)
            }
        }

        filterList(filteredNamesList)
    }

    override fun onBindViewHolder(holder: DepartmentViewHolder, position: Int) {
        val clinicDepartment = itemList[position]

        val bannerImgUrl = getDepartmentBannerUrl(clinicDepartment)

        // An empty URL means neither the department nor its nested department has a banner, so the
        // spinner is hidden and no load is started.
        if (bannerImgUrl.isEmpty()) {
            holder.progressBar.visibility = View.GONE
        } else {
            // The spinner is shown before the fetch and is handed to AppImagesUtils along with the
            // target view.
            holder.progressBar.visibility = View.VISIBLE
            AppImagesUtils.fetchNormalImage(
                holder.itemView.context,
                holder.imageViewDeptBanner,
                holder.progressBar,
                bannerImgUrl
            )
        }

        holder.textViewServiceName.text = clinicDepartment.department_name
        holder.itemView.setOnClickListener { onListItemClickListener.onListItemClick(clinicDepartment) }
    }

    /**
     * The banner image can come in 2 different ways:
     *
     * 1. banner_image inside the clinic department itself
     * 2. banner_image inside its nested department
     *
     * The clinic department's own banner is preferred; the nested department's is the fallback.
     */
    private fun getDepartmentBannerUrl(clinicDepartment: ClinicsDepartment): String {
        // For example, a department with a null banner_image whose nested department has a URL
        // returns the nested URL; if both are null or empty, the result is an empty string.
        return when {
            clinicDepartment.banner_image.isNullOrEmpty() -> { // Clinic department has no banner image

                if (clinicDepartment.department?.banner_image.isNullOrEmpty()) { // Nested department has none either
                    return ""
                }

                // Fall back to the nested department's banner image
                clinicDepartment.department?.banner_image ?: return ""
            }

            else -> {
                clinicDepartment.banner_image ?: return ""
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
