package com.soldarel.connect.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of SearchHandoutListAdapter, inflated from item_search_handout.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class SearchHandoutViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewHandoutTitle: TextView = view.findViewById(R.id.textViewHandoutTitle)
    val textViewHandoutCategory: TextView = view.findViewById(R.id.textViewHandoutCategory)
    val imageViewHandout: ImageView = view.findViewById(R.id.imageViewHandout)
    val checkboxLike: CompoundButton = view.findViewById(R.id.checkboxLike)
    val checkboxFavourite: CompoundButton = view.findViewById(R.id.checkboxFavourite)
    val imageButtonDeleteCard: View = view.findViewById(R.id.imageButtonDeleteCard)
    val buttonShare: View = view.findViewById(R.id.buttonShare)
    val cardViewHandout: View = view.findViewById(R.id.cardViewHandout)
}
