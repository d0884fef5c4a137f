/*
 * Shows clinics as row_clinics_list rows with a logo and a name. Binding picks a logo source, and
 * a click reports both the clinic and its adapter position to OnItemClickListener.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.model.appointment.GetClinicListResponse

class DoctorClinicListAdapter(
    private val itemList: ArrayList<GetClinicListResponse>, private val mListener: OnItemClickListener
) : RecyclerView.Adapter<DoctorClinicListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorClinicListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_clinics_list, parent, false)
        return DoctorClinicListViewHolder(view)
    }

    override fun onBindViewHolder(holder: DoctorClinicListViewHolder, position: Int) {
        val model = itemList[position]
        // A non-empty logo URL is loaded from the network. Without one, one of two bundled
        // drawables is loaded, chosen by comparing two fixed strings.
        if (!model.logo.isNullOrEmpty()) {
            Glide.with(holder.itemView.context).load(model.logo).into(holder.imageViewClinicPic)
        } else if("sampleclinic" != "soldarelConnect"){
            Glide.with(holder.itemView.context).load(R.drawable.app_icon).into(holder.imageViewClinicPic)
        }else{
            Glide.with(holder.itemView.context).load(R.drawable.icon_default_clinic_logo).into(holder.imageViewClinicPic)
        }
            holder.textViewClinicsName.text = model.name
        // Both the model and the position are the values captured at bind time.
        holder.itemView.setOnClickListener {
            mListener.onListItemClick(model,position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

}
