/*
 * Binds each Children item to a row showing a circular picture and a name, and reports taps on the
 * picture to the supplied listener by position. Each bind chooses the border colour by comparing
 * the row with lastSelectedPosition, loads the picture through Glide, and shortens the name. A tap
 * records the tapped position as the selected one, so that row gets the green border the next time
 * it is bound.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children

class AddDoctorChildListAdapter (
    private val childrenList: List<Children>,
    val context: Context,
    val onListItemClickListener: OnListItemClickListener<in Int>

): RecyclerView.Adapter<AddDoctorChildViewHolder>() {
    /**
     * -1 means no child is selected, because adapter positions start at 0.
     */
    private var lastSelectedPosition=-1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddDoctorChildViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_select_child_add_doctor, parent, false)
        return AddDoctorChildViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddDoctorChildViewHolder, position: Int) {
        // Every non-selected row is set to transparent so that a recycled holder does not keep an
        // earlier green border.
        if (lastSelectedPosition == position) {
            holder.imageViewChildPic.setBorderColor(ContextCompat.getColor(context, R.color.true_green))
        } else {
            holder.imageViewChildPic.setBorderColor(ContextCompat.getColor(context, android.R.color.transparent))
        }

        // A null or empty profile_image loads the placeholder directly. A URL is loaded with
        // placeHolderImage shown while loading and on error, so placeHolderImage must be non-null
        // on that path.
        if (childrenList[position].profile_image.isNullOrEmpty()) {
            Glide.with(context).load(childrenList[position].placeHolderImage).into(holder.imageViewChildPic)
        } else {
            Glide.with(context).load(childrenList[position].profile_image)
                .apply(RequestOptions().placeholder(childrenList[position].placeHolderImage!!)
                    .error(childrenList[position].placeHolderImage!!)).into(holder.imageViewChildPic)
        }
        holder.imageViewChildPic.setCircleBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))


        // A two-part name shows only its first part
        val tempName=childrenList[position].name?.split(" ") ?: ArrayList()

        // Other cases keep the full name: "Asha" and "Asha K Rao" are shown whole. A null name
        // gives an empty list, so the else branch shows "".
        holder.textViewChildName.text = if (tempName.size == 2) {
            tempName[0]
        } else {
            childrenList[position].name ?: ""
        }

        // position is the value captured when this row was bound.
        holder.imageViewChildPic.setOnClickListener {
            lastSelectedPosition = position
            onListItemClickListener.onListItemClick(position)
        }
    }

    override fun getItemCount() = childrenList.size

}
