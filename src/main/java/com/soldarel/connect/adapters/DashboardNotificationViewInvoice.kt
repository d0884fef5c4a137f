package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Row of DashboardNotificationListAdapter, inflated from item_dashboard_invoice.
 * The views are looked up once, when the holder is created; every id must exist in that layout.
 * Invoice card.
 */
class DashboardNotificationViewInvoice(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewInvoiceChildPic: CircleImageView = view.findViewById(R.id.imageViewInvoiceChildPic)
    val textViewInvoiceName: TextView = view.findViewById(R.id.textViewInvoiceName)
    val textViewInvoiceDate: TextView = view.findViewById(R.id.textViewInvoiceDate)
    val textViewInvoiceMessage: TextView = view.findViewById(R.id.textViewInvoiceMessage)
    val textViewViewInvoice: TextView = view.findViewById(R.id.textViewViewInvoice)
    val imageButtonDeleteViewInvoice: View = view.findViewById(R.id.imageButtonDeleteViewInvoice)
}
