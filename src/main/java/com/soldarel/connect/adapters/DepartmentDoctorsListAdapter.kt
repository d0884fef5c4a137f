/*
 * Shows a department's doctors in row_department_doctor rows. Each row has a profile photo with a
 * gender-based fallback, a fixed "like" drawable in the speciality image, and a display name built
 * by AppAndroidUtils.getDoctorNameWithDr from the doctor's name and specialization. Tapping a row
 * passes that doctor to the listener.
 */
package com.soldarel.connect.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.ClinicDoctor
import com.soldarel.connect.util.AppAndroidUtils

class DepartmentDoctorsListAdapter(
    private val doctorsList: List<ClinicDoctor>, val onListItemClickListener: OnListItemClickListener<ClinicDoctor>
) :
    RecyclerView.Adapter<DoctorDepartmentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorDepartmentViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_department_doctor, parent, false)
        return DoctorDepartmentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DoctorDepartmentViewHolder, position: Int) {
        val selectedDoctor: ClinicDoctor = doctorsList[position]
        // The comparison ignores case, so "MALE" picks the male default. Any other value, such as
        // "female" or "male " with a trailing space, picks the female default.
        val placeHolderResource = if (selectedDoctor.gender.equals("male", ignoreCase = true)) R.drawable.icon_default_male_doctor else R.drawable.icon_default_female_doctor
        // With no profile image URL, the default drawable is shown directly. Otherwise the URL is
        // loaded with the same default as both placeholder and error image.
        if (TextUtils.isEmpty(selectedDoctor.profile_image)) {
            Glide.with(holder.itemView.context).load(placeHolderResource).into(holder.imageViewDoctorPic)
        } else {
            Glide.with(holder.itemView.context).load(selectedDoctor.profile_image)
                .apply(RequestOptions().placeholder(placeHolderResource).error(placeHolderResource)).into(holder.imageViewDoctorPic)
        }

        // This is the same drawable for every doctor and does not depend on the bound item.
        Glide.with(holder.itemView.context).load(R.drawable.icon_like_selected).into(holder.imageViewDoctorSpeciality)
        // When resource is null, a null specialization is passed through instead of throwing.
        holder.textViewDoctorName.text = AppAndroidUtils.getDoctorNameWithDr(
            selectedDoctor.name, selectedDoctor.resource?.specialization
        )
        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(selectedDoctor)
        }
    }

    override fun getItemCount(): Int {
        return doctorsList.size
    }
}
