/*
 * Holds the label, doctor name, type, degree and photo views of one doctor list row, looked up
 * once per holder.
 */
package com.soldarel.connect.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

class DoctorListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup throws if the inflated layout lacks that id, because the property types are
     * non-null.
     */
    val textViewLabel: TextView = view.findViewById(R.id.textViewLabel)
    val textViewDoctorName: TextView = view.findViewById(R.id.textViewDoctorName)
    val textViewDocType: TextView = view.findViewById(R.id.textViewDocType)
    val textViewDocDegree: TextView = view.findViewById(R.id.textViewDocDegree)
    val imageViewDocPic: ImageView = view.findViewById(R.id.imageViewDocPic)
}
