/*
 * Binds SearchDoctorResponse results to doctor cards with a name, a specialization and a picture.
 * Tapping a card passes the whole doctor object, not its position, to the listener. The picture
 * falls back to a gender-based default icon when there is no URL or the load fails.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.searchAndAddDoctor.SearchDoctorResponse
import com.soldarel.connect.util.AppAndroidUtils

class AddDoctorListAdapter (
    private val doctorsList: List<SearchDoctorResponse>,
    val context: Context,
    val onListItemClickListener: OnListItemClickListener<SearchDoctorResponse>

): RecyclerView.Adapter<AddDoctorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddDoctorViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_add_doctor_card, parent, false)
        return AddDoctorViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddDoctorViewHolder, position: Int) {
        val selectedDoctor = doctorsList[position]

        // The specialization is passed as null when resource is null. The formatted text comes
        // from AppAndroidUtils.
        holder.textViewDoctorName.text = AppAndroidUtils.getDoctorNameWithDr(selectedDoctor.name, selectedDoctor.resource?.specialization)
        // Shows an empty string when either resource or specialization is null.
        holder.textViewDocType.text = selectedDoctor.resource?.specialization ?: ""

        // Only "male", in any letter case, picks the male icon. Every other value picks the female
        // icon.
        val placeHolderImage= if (selectedDoctor.gender.equals("male", ignoreCase = true)) {
            R.drawable.icon_default_male_doctor
        } else {
            R.drawable.icon_default_female_doctor
        }
        // An empty URL skips the network load. Otherwise the chosen icon is shown while loading
        // and if the load fails.
        if (selectedDoctor.profile_image.isNullOrEmpty()) {
            Glide.with(context).load(placeHolderImage).into(holder.imageViewDocPic)
        } else {
            Glide.with(context).load(selectedDoctor.profile_image)
                .apply(RequestOptions().placeholder(placeHolderImage).error(placeHolderImage)).into(holder.imageViewDocPic)
        }

        // The whole card is the tap target. It sends the doctor captured at bind time.
        holder.itemView.setOnClickListener{
            onListItemClickListener.onListItemClick(selectedDoctor)
        }
    }

    override fun getItemCount() = doctorsList.size

}
