/*
 * Shows medical-history records (HistoryData) as a date plus a thumbnail chosen by file_type. A
 * tap sends the row position together with the record to the listener.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.medicalHistory.HistoryData
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppImagesUtils

class PrescriptionListAdapter(
    private val prescriptionList: List<HistoryData>,
    val context: Context,
    private val onListItemClickListener: OnListItemClickListener<in Pair<Int, HistoryData>>
) :
    RecyclerView.Adapter<PrescriptionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrescriptionViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_records_medical_history, parent, false)
        return PrescriptionViewHolder(view)
    }

    override fun onBindViewHolder(holder: PrescriptionViewHolder, position: Int) {

        // A null or empty date clears the text view.
        if(!prescriptionList[position].test_date.isNullOrEmpty())
            holder.textViewDate.text =
                AppAndroidUtils.getDateFromUTC(prescriptionList[position].test_date)
        else
            holder.textViewDate.text = ""


        // The file_type match ignores case. "Image" goes through AppImagesUtils with the progress
        // bar shown, and a null file is passed on as "". "Video" lets Glide load the file directly
        // with no progress bar. Any other value gets the PDF icon.
        if (prescriptionList[position].file_type.equals("Image", ignoreCase = true)) {
            holder.progressBar.visibility = View.VISIBLE
            AppImagesUtils.fetchNormalImage(
                context,
                holder.imageViewRecord,
                holder.progressBar,
                prescriptionList[position].file?:""
            )

        } else if (prescriptionList[position].file_type.equals("Video", ignoreCase = true)) {
            holder.progressBar.visibility = View.GONE
            Glide.with(context).load(prescriptionList[position].file)
                .into(holder.imageViewRecord)

        } else {
            holder.progressBar.visibility = View.GONE
            Glide.with(context).load(R.drawable.icon_pdf_thumbnail)
                .into(holder.imageViewRecord)

        }
        // The pair holds the position the row had when it was bound, along with the record at that
        // position. For example, tapping the third row sends Pair(2, record).
        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(Pair(position, prescriptionList[position]))

        }
    }

    override fun getItemCount(): Int {
        return prescriptionList.size
    }
}
