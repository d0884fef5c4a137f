/*
 * Binds a list of handouts into row_discover rows for a RecyclerView, showing each item's name,
 * short description and banner. onCreateViewHolder inflates a row, onBindViewHolder fills it from
 * the item at that position and sets a click handler, and getItemCount reports the list size. The
 * adapter never changes its list after construction.
 */
package com.soldarel.connect.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.model.handouts.HandoutData

class DashboardHandoutAdapter(
    private val list: List<HandoutData>, private val onHandoutClickListener: OnHandoutClickListener
) : RecyclerView.Adapter<HomeHandoutViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeHandoutViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_discover, parent, false)
        return HomeHandoutViewHolder(view)
    }

    override fun onBindViewHolder(holder: HomeHandoutViewHolder, position: Int) {
        val data = list[position]
        holder.textViewTitle.text = data.name
        holder.textViewDescription.text = data.short_description
        // TextUtils.isEmpty is true for both null and "", so a missing banner loads the bundled
        // default banner. Otherwise the URL is center-cropped, with the thumbnail drawable shown
        // while loading and again if loading fails.
        if (TextUtils.isEmpty(data.banner)) {
            Glide.with(holder.itemView.context).load(R.drawable.handout_banner)
                .into(holder.imageViewHandout)
        } else {
            Glide.with(holder.itemView.context).load(data.banner)
                .apply(RequestOptions().centerCrop().placeholder(R.drawable.icon_photo_thumbnail)
                    .error(R.drawable.icon_photo_thumbnail)).into(holder.imageViewHandout)
        }
        // The lambda captures the position from this bind, so a click hands that item to the
        // listener.
        holder.itemView.setOnClickListener {
            this.onHandoutClickListener.onHandoutClick(list[position])
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
