/*
 * Shows vaccines as a RecyclerView list that mixes header rows and vaccine rows, choosing the row
 * type from each item's isHeader flag and inflating a different layout for each. For vaccine rows,
 * binding derives the date line from the given, date_unknown, vaccination_date and status fields,
 * and the card colour and the booking button from status. Rows are recycled, so every bind first
 * resets the visibility, colour and button state that an earlier item may have changed. Clicks on
 * a card or its booking button go to the listener passed in.
 */
package com.soldarel.connect.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldarel.connect.R
import com.soldarel.connect.model.vaccine.VaccineItem
import com.soldarel.connect.util.AppAndroidUtils

class VaccineListAdapter(
    private val vaccineList: MutableList<VaccineItem>,
    private val context: Context,
    private val listener: OnVaccineListItemClickListener<VaccineItem>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder; header is 1 and
     * a vaccine row is 2.
     */
    private val header = 1
    private val item = 2
    /**
     * Card background read from the first vaccine card inflated, so binds can restore it before
     * applying a status colour.
     */
    private var defaultCardColor: ColorStateList? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == item) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_vaccine, parent, false)
            val itemHolder = VaccineItemViewHolder(view)
            // Captured only once, before any status colour has been set on a card, so it holds the
            // layout's own colour.
            if (defaultCardColor == null) defaultCardColor = itemHolder.cardLayout.cardBackgroundColor
            viewHolder = itemHolder
        } else {
            // Every view type other than item, which in practice is header, gets the header
            // layout.
            val view = LayoutInflater.from(context).inflate(R.layout.item_vaccine_header, parent, false)
            viewHolder = VaccineHeaderViewHolder(view)
        }
        return viewHolder
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The same list holds headers and vaccines, so position indexes both kinds and the holder
        // type decides which fields are read.
        val vaccineItem = vaccineList[position]
        if (holder is VaccineHeaderViewHolder) {
            holder.textViewHeader.text = vaccineItem.headerName
        } else {
            holder as VaccineItemViewHolder
            holder.textViewVaccineTitle.text = vaccineItem.display_name
            // given is nullable, so null counts as not given and falls to the status branch.
            if (vaccineItem.given != null && vaccineItem.given==true) {
                if (vaccineItem.date_unknown != null && vaccineItem.date_unknown==true)
                    // With an unknown date the line is removed entirely; below, an empty date uses
                    // INVISIBLE instead, which keeps the line's space.
                    holder.textViewVaccineDueDate.visibility = View.GONE
                else {
                    // Forced visible first because a recycled row may still carry GONE or
                    // INVISIBLE from the item it showed before.
                    holder.textViewVaccineDueDate.visibility = View.VISIBLE
                    if (TextUtils.isEmpty(vaccineItem.vaccination_date))
                        holder.textViewVaccineDueDate.visibility = View.INVISIBLE
                    else
                        holder.textViewVaccineDueDate.text = "Given On\n${
                            AppAndroidUtils.getDateFromUTC(
                                vaccineItem.vaccination_date ?: ""
                            )
                        }"

                }

            } else {
                // For items not given, an empty status hides the date line. A due status shows
                // "Due On" with the date. Any other status shows "Pending".
                if (!TextUtils.isEmpty(vaccineItem.status)) {
                    holder.textViewVaccineDueDate.visibility = View.VISIBLE
                    if (vaccineItem.status.equals(
                            "Still have time for immunization",
                            ignoreCase = true
                        )
                    ) {
                        if (TextUtils.isEmpty(vaccineItem.vaccination_date))
                            holder.textViewVaccineDueDate.visibility =
                                View.INVISIBLE
                        else
                            holder.textViewVaccineDueDate.text = "Due On\n${
                                AppAndroidUtils.getDateFromUTC(
                                    vaccineItem.vaccination_date ?: ""
                                )
                            }"
                    } else {
                        holder.textViewVaccineDueDate.text = "Pending"
                    }
                } else {
                    holder.textViewVaccineDueDate.visibility = View.GONE
                }
            }
            // Hidden by default on every bind; only the due-status branch below can show it again.
            holder.buttonBookAnAppointment.visibility = View.GONE
            // Restores the default colour so a recycled card does not keep the status colour of
            // its previous item.
            defaultCardColor?.let { holder.cardLayout.setCardBackgroundColor(it) }
            // Status picks the colour: "Not immunized on time" gives the pending colour,
            // "immunized" the given colour and "Still have time for immunization" the due colour.
            // Matching ignores case, and any other status keeps the default.
            if (!TextUtils.isEmpty(vaccineItem.status)) {
                if (vaccineItem.status.equals(
                        "Not immunized on time",
                        ignoreCase = true
                    )
                ) {
                    holder.cardLayout.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.vaccine_pending_bg
                        )
                    )
                } else if (vaccineItem.status.equals(
                        "immunized",
                        ignoreCase = true
                    )
                ) {
                    holder.cardLayout.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.vaccine_given_bg
                        )
                    )
                } else if (vaccineItem.status.equals(
                        "Still have time for immunization",
                        ignoreCase = true
                    )
                ) {
                    holder.cardLayout.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.vaccine_due_bg
                        )
                    )
                    // The booking button appears only on a due vaccine whose isFirstFutureVaccine
                    // is true.
                    holder.buttonBookAnAppointment.visibility =
                        if (vaccineItem.isFirstFutureVaccine!!) View.VISIBLE else View.GONE
                }
            }
            holder.cardLayout.setOnClickListener { listener.onListItemClick(vaccineItem) }
            // The listener gets the position captured at bind time together with the item, as a
            // Pair.
            holder.buttonBookAnAppointment.setOnClickListener {
                listener.onBookAnAppointmentButtonClick(Pair(position, vaccineItem))
            }
        }
    }

    override fun getItemCount(): Int {
        return vaccineList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Picks the row layout: header rows get header (1), every other row gets item (2).
        return if (vaccineList[position].isHeader) {
            header
        } else {
            item
        }
    }


}
