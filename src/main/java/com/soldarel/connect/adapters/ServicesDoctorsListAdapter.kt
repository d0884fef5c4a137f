/*
 * Fills rows of a doctor list from the ServicesDoctors entries passed in, showing each doctor's
 * picture, name, designation and fee, and reports row taps to the given listener. RecyclerView
 * calls onCreateViewHolder to inflate a row_services_doctors view, then onBindViewHolder for each
 * visible position, which reads doctorsList by index. getItemCount returns the list size, so the
 * list must not shrink without the adapter being notified.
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
import com.soldarel.connect.model.clinic.ServicesDoctors
import com.soldarel.connect.util.AppAndroidUtils

class ServicesDoctorsListAdapter(
    private val doctorsList: List<ServicesDoctors>,
    val onListItemClickListener: OnListItemClickListener<ServicesDoctors>
) : RecyclerView.Adapter<DoctorServicesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorServicesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_services_doctors, parent, false)
        return DoctorServicesViewHolder(view)
    }

    override fun onBindViewHolder(holder: DoctorServicesViewHolder, position: Int) {
        val servicesDoctors = doctorsList[position]
        // A case-insensitive compare picks the fallback image, so "MALE" or "Male" gives the male
        // icon. Any other value, including a null gender or null doctor_details, gives the female
        // icon.
        val defaultPic = if (servicesDoctors.doctor_details?.gender.equals("male", true)) {
            R.drawable.icon_default_male_doctor
        } else {
            R.drawable.icon_default_female_doctor
        }

        // TextUtils.isEmpty is true for both null and "", so a missing image URL loads the gender
        // default directly and no network request is made.
        if (TextUtils.isEmpty(servicesDoctors.doctor_details?.profile_image)) {
            Glide.with(holder.itemView.context).load(defaultPic).into(holder.imageViewDocPic)
        } else {
            // The remote image shows the same gender default while it loads and keeps it if the
            // load fails, so the picture slot is never left blank.
            Glide.with(holder.itemView.context)
                .load(servicesDoctors.doctor_details?.profile_image)
                .apply(
                    RequestOptions()
                        .placeholder(defaultPic)
                        .error(defaultPic)
                )
                .into(holder.imageViewDocPic)
        }

        // The shown name is whatever AppAndroidUtils.getDoctorNameWithDr builds from the name and
        // specialization; either may be null when doctor_details is missing.
        holder.textViewDoctorName
            .text = AppAndroidUtils.getDoctorNameWithDr(
                servicesDoctors.doctor_details?.name,
                servicesDoctors.doctor_details?.resource?.specialization
            )
        // Fixed designations for particular doctors; others show their specialization
        if(servicesDoctors.doctor_details?.name == "Jane Doe"){
            holder.textViewDocType.text = "Wellness & Lifestyle Consultant"
        }else if(servicesDoctors.doctor_details?.name?.trim() == "Mary Q Roe"){
            // This name and one later branch are trimmed before comparing, so stray spaces around
            // them still match; the other names must match exactly.
            holder.textViewDocType.text = "Infertility Specialist"
        }else if(servicesDoctors.doctor_details?.name == "Alex Sample"){
            holder.textViewDocType.text = "OBG Physiotherapist"
        }else if(servicesDoctors.doctor_details?.name == "Pathology"){
            holder.textViewDocType.text = "Pathologist"
        }else if(servicesDoctors.doctor_details?.name?.trim() == "John Q Public"){
            holder.textViewDocType.text = "Orthopaedic Surgeon | Knee Specialist"
        }else if(servicesDoctors.doctor_details?.name == "Demo Care Centre"){
            holder.textViewDocType.text = "Dermatologist | Cosmetologist | Sexologist"
        }
        else if(servicesDoctors.doctor_details?.name == "Chris Example"){
            holder.textViewDocType.text = "Functional Medicine"
        }
        else if(servicesDoctors.doctor_details?.name == "Pat Placeholder"){
            holder.textViewDocType.text = "Diabetes, Obesity and Sports Medicine"
        }
        else {
            // Every branch writes textViewDocType, so a recycled holder never keeps the previous
            // doctor's designation. A null specialization shows an empty label.
            holder.textViewDocType
                .text = servicesDoctors.doctor_details?.resource?.specialization
        }

        // The fee label shows a price only for a non-empty fee and is cleared otherwise. For example, a fee of "500" shows the
        // rupee hint string, a space, then 500.
        if (!servicesDoctors.fee.isNullOrEmpty()) {
            holder.textViewDoctorFee.text = holder.itemView.context
                .getString(R.string.hint_rupee) + " " + servicesDoctors.fee
        } else {
            // This clearing is needed because holders are reused; without it a doctor with no fee
            // would show the fee of the row bound before.
            holder.textViewDoctorFee.text = ""
        }

        // The lambda captures the entry bound here, and rebinding the holder replaces the
        // listener, so a tap reports the doctor currently shown.
        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(servicesDoctors)
        }
    }

    override fun getItemCount(): Int {
        return doctorsList.size
    }
}
