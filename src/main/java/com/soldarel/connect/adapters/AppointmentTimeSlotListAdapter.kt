/*
 * Shows appointment Slot entries as buttons labelled with a time range and keeps a single
 * selection in lastSelectedPosition. A tap records the row, reports its position to the hosting
 * context, and rebinds every row so that only the new choice is highlighted. Online clinics add a
 * video icon to each button.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.appointment.Slot
import com.soldarel.connect.util.AppAndroidUtils

class AppointmentTimeSlotListAdapter (
        private val timeSlotList: List<Slot>,
        val typeOfClinic: String,
        val context: Context

) : RecyclerView.Adapter<TimeSlotViewHolder>() {

    /**
     * -1 means no slot is highlighted. The field is public, so callers can preset or reset the
     * selection.
     */
    var lastSelectedPosition= -1
    /**
     * The context must implement OnListItemClickListener, otherwise this cast throws when the
     * adapter is built.
     */
    private val onListItemClickListener = context as OnListItemClickListener<Int>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeSlotViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_time_slot, parent, false)
        return TimeSlotViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimeSlotViewHolder, position: Int) {

        // start_time and end_time must be non-null. Each is converted with getTimeFromUTC and the
        // two are joined with "-".
        holder.buttonAvailableNextSlot.text =
                AppAndroidUtils.getTimeFromUTC(timeSlotList[position].start_time!!) + "-" +
                        AppAndroidUtils.getTimeFromUTC(timeSlotList[position].end_time!!)

        // The selected row gets the filled background and white text. All other rows get the blue
        // border and blue text.
        if (lastSelectedPosition==position) {
            holder.buttonAvailableNextSlot.setBackground(ContextCompat.getDrawable(context,R.drawable.selected_time_slot))
            holder.buttonAvailableNextSlot.setTextColor(ContextCompat.getColor(context,R.color.white))
        } else {
            holder.buttonAvailableNextSlot.setTextColor(ContextCompat.getColor(context,R.color.blue_text_color))
            holder.buttonAvailableNextSlot.setBackground(ContextCompat.getDrawable(context,R.drawable.rounded_blue_border))
        }

        // The comparison is exact and case-sensitive. The video icon goes in the end (right)
        // drawable slot.
        if (typeOfClinic=="ONLINE"){
            holder.buttonAvailableNextSlot.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_videocam_blue_24dp,0)
        }

        // notifyDataSetChanged comes last so that every row is rebound against the updated
        // lastSelectedPosition, which clears the previous highlight.
        holder.itemView.setOnClickListener {
            lastSelectedPosition = position
            onListItemClickListener.onListItemClick(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = timeSlotList.size

}
