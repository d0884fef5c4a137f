package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

/**
 * Row of SearchAddressListAdapter, inflated from item_search_address.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 */
class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewRegion: TextView = view.findViewById(R.id.textViewRegion)
}
