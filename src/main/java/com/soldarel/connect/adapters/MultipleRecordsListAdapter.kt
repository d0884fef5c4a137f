/*
 * Shows a list of record strings as thumbnails. Any string that looks like a PDF gets a fixed PDF
 * icon, and every other string is loaded by Glide as an image source.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R

class MultipleRecordsListAdapter(private val records: List<String>, val context: Context) :
    RecyclerView.Adapter<RecordsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordsViewHolder {
        // Inflates with the constructor's context instead of the parent's, so that context has to
        // stay valid for as long as the list is shown.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_records_multile, parent, false)
        return RecordsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordsViewHolder, position: Int) {
        val item = records[position]

            // This is a substring test on the whole string. For example, both ".../scan.pdf" and
            // ".../pdfs/photo.jpg" get the PDF icon.
            if (item.contains("pdf")) {
                Glide.with(context).load(R.drawable.icon_pdf_thumbnail)
                    .into(holder.imageViewRecord)
            } else {
                // While the image loads, the placeholder appears in its slot.
                Glide.with(context).load(item).apply(RequestOptions().placeholder(R.drawable.icon_placeholder_record)).into(holder.imageViewRecord)
            }
        }

    override fun getItemCount(): Int {
        return records.size
    }
}
