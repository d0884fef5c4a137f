/*
 * Shows handouts as item_handout rows with a title, a banner and a favourite star. It uses the
 * Context passed to the constructor, not the parent's, both for inflating rows and for Glide
 * loads. Each bind fills the row from the item at that position and forwards clicks to the
 * listener.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.model.handouts.HandoutData

class DashboardHandoutListAdapter(
    private val list: List<HandoutData>, private val context: Context, private val onHandoutClickListener: OnHandoutClickListener
) : RecyclerView.Adapter<HandoutViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandoutViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_handout, parent, false)
        return HandoutViewHolder(view)
    }

    override fun onBindViewHolder(holder: HandoutViewHolder, position: Int) {
        val data = list[position]
        holder.textViewHandoutTitle.text = data.name
        // A null or empty banner loads the local placeholder image. Otherwise the URL is
        // center-cropped, with the thumbnail drawable used while loading and on error.
        if (TextUtils.isEmpty(data.banner)) {
            Glide.with(context).load(R.drawable.image_placeholder)
                .into(holder.imageViewHandout)
        } else {
            Glide.with(context).load(data.banner)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.icon_photo_thumbnail).error(R.drawable.icon_photo_thumbnail))
                .into(holder.imageViewHandout)
        }
        // Comparing with == true makes a null flag count as not favourite. Both branches set the
        // star, so a recycled row never keeps the previous item's state.
        if(data.mark_as_favourite == true) {
            holder.imageViewFavourite.setBackgroundResource(R.drawable.icon_star_selected)
        }else{
            holder.imageViewFavourite.setBackgroundResource(R.drawable.icon_star_unselected)
        }
        // Reports the item at the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            this.onHandoutClickListener.onHandoutClick(list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

}
