/*
 * Looks up the clinic name text and the circular logo image once per inflated row, so
 * DoctorClinicListAdapter can bind recycled rows without repeating findViewById.
 */
package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

class DoctorClinicListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewClinicsName: TextView = view.findViewById(R.id.textViewName)
    val imageViewClinicPic: CircleImageView = view.findViewById(R.id.imageViewClinicPic)
}
