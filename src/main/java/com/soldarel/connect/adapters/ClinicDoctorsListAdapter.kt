/*
 * Shows the doctors of a clinic (OtherDoctor), each with a picture and a name. The picture's
 * border colour shows whether that doctor is available for the day. Only a tap on the picture, not
 * the whole row, reports the row position to the listener.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.appointment.OtherDoctor

class ClinicDoctorsListAdapter (
    private val doctorsList: List<OtherDoctor>,
    val context: Context,
    val onListItemClickListener: OnListItemClickListener<Int>

): RecyclerView.Adapter<ClinicViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClinicViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doctor_clinic, parent, false)
        return ClinicViewHolder(view)
    }

    override fun onBindViewHolder(holder: ClinicViewHolder, position: Int) {
        // Only "male", in any letter case, selects the male default icon. Every other value
        // selects the female default icon.
        val placeHolderImage= if (doctorsList[position].gender.equals("male", ignoreCase = true)) {
            R.drawable.icon_default_male_doctor
        } else {
            R.drawable.icon_default_female_doctor
        }
        // With no URL the default icon is loaded directly. Otherwise it is shown while loading and
        // on error.
        if (doctorsList[position].profile_image.isNullOrEmpty()) {
            Glide.with(context).load(placeHolderImage).into(holder.imageViewDoctorPic)
        } else {
            Glide.with(context).load(doctorsList[position].profile_image)
                .apply(RequestOptions().placeholder(placeHolderImage).error(placeHolderImage)).into(holder.imageViewDoctorPic)
        }
        holder.textViewDoctorName.text = doctorsList[position].name

        // Both true and null count as available and get the green border. Only an explicit false
        // gets red.
        if (doctorsList[position].is_available_for_day!=false) {
            holder.imageViewDoctorPic.setBorderColor(ContextCompat.getColor(context, R.color.true_green))
        } else {
            holder.imageViewDoctorPic.setBorderColor(ContextCompat.getColor(context, R.color.red_text))
        }

        holder.imageViewDoctorPic.setOnClickListener{
            onListItemClickListener.onListItemClick(position)
        }
    }

    override fun getItemCount() = doctorsList.size

}
