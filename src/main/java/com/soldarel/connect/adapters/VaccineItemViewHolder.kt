package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of VaccineListAdapter, inflated from item_vaccine.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class VaccineItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cardLayout: CardView = view.findViewById(R.id.cardLayout)
    val textViewVaccineTitle: TextView = view.findViewById(R.id.textViewVaccineTitle)
    val textViewVaccineDueDate: TextView = view.findViewById(R.id.textViewVaccineDueDate)
    val buttonBookAnAppointment: View = view.findViewById(R.id.buttonBookAnAppointment)
}
