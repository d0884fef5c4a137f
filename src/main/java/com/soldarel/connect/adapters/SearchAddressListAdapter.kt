/*
 * Lists region names from a key-to-name map. Tapping a name sends its key-and-name pair to the
 * hosting context, which must implement the click listener.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener

class SearchAddressListAdapter(
    private val addressListWithKey: Map<String, String>,
    val context: Context
) : RecyclerView.Adapter<SearchViewHolder>() {
    /**
     * Values and keys are copied in the map's own iteration order, so index i in both lists
     * belongs to the same entry. For example, {"k1" to "North"} gives regionsList[0] = "North" and
     * regionsKeys[0] = "k1".
     */
    private val regionsList = ArrayList(addressListWithKey.values)
    private val regionsKeys = ArrayList(addressListWithKey.keys)
    /**
     * The cast runs at construction time. A context that does not implement
     * OnListItemClickListener throws ClassCastException here, and the generic type argument is not
     * checked.
     */
    private val onListItemClickListener: OnListItemClickListener<Pair<String, String>> =
        context as OnListItemClickListener<Pair<String, String>>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_search_address, parent, false)
        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.textViewRegion.text = regionsList[position]
        // Only the text view takes taps. The pair is built from the two lists at the position the
        // row was bound to.
        holder.textViewRegion.setOnClickListener {
            onListItemClickListener.onListItemClick(
                Pair(
                    regionsKeys[position],
                    regionsList[position]
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return addressListWithKey.size
    }
}
