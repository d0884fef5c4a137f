/*
 * Shows invoices as record rows with a formatted date and either a PDF icon or a loaded image. It
 * reports the tapped row's position together with its invoice to the listener.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.Invoice
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppImagesUtils

import kotlin.Pair

class InvoicesListAdapter(
    private val invoiceList: List<Invoice>, val context: Context,
    val listener: OnListItemClickListener<Pair<Int, Invoice>>,
) : RecyclerView.Adapter<InvoicesViewHolder>() {
    private val onListItemClickListener = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoicesViewHolder =
        InvoicesViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_records_medical_history, parent, false)
        )

    override fun onBindViewHolder(holder: InvoicesViewHolder, position: Int) {
        val model = invoiceList[position]

        // invoice_date must be non-null or binding throws; AppAndroidUtils.getDateFromUTC turns
        // the UTC text into the shown date.
        holder.textViewDate.text = AppAndroidUtils.getDateFromUTC(
            model.invoice_date!!
        )


        // Any file whose text contains .pdf anywhere, such as report.pdf, counts as a PDF and
        // shows only the PDF icon. A null or empty file falls to the image branch.
        if (!model.file.isNullOrEmpty() && model.file!!.contains(".pdf")) {
            holder.imageViewRecord.visibility = View.GONE
            holder.progressBar.visibility = View.GONE
            holder.imageViewPDFRecord.visibility = View.VISIBLE
        } else {
            // Rows are recycled, so every visibility is set in both branches. The image view and
            // progress bar are shown and handed to fetchNormalImage, which receives an empty
            // string when the file is null.
            holder.imageViewRecord.visibility = View.VISIBLE
            holder.progressBar.visibility = View.VISIBLE
            holder.imageViewPDFRecord.visibility = View.GONE
            AppImagesUtils.fetchNormalImage(
                context,
                holder.imageViewRecord,
                holder.progressBar,
                model.file ?: ""
            )
        }

        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(Pair(position, model))
        }
    }

    override fun getItemCount(): Int = invoiceList.size


}
