/*
 * Binds handouts to discovery cards showing title, short description and banner, and forwards the
 * tapped handout to OnHandoutClickListener.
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

class HomeHandoutAdapter(
    private val list: List<HandoutData>,
    private val onHandoutClickListener: OnHandoutClickListener
) :
    RecyclerView.Adapter<DashboardHandoutViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): DashboardHandoutViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return DashboardHandoutViewHolder(
            inflater.inflate(R.layout.item_home_discover, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DashboardHandoutViewHolder, position: Int) {
        val datum = list[position]
        holder.textViewTitle.text = datum.name
        holder.textViewDescription.text = datum.short_description

        // An empty or null banner shows the bundled handout banner. A set banner is
        // center-cropped, and the photo thumbnail shows while it loads and if loading fails.
        if (TextUtils.isEmpty(datum.banner)) {
            Glide.with(holder.itemView.context).load(R.drawable.handout_banner)
                .into(holder.imageViewHandout)
        } else {

            Glide.with(holder.itemView.context).load(datum.banner)
                .apply(
                    RequestOptions().centerCrop().placeholder(R.drawable.icon_photo_thumbnail)
                        .error(R.drawable.icon_photo_thumbnail)
                ).into(holder.imageViewHandout)
        }

        // On tap, the handout is read from the list at the position captured during this bind.
        holder.itemView.setOnClickListener {
            onHandoutClickListener.onHandoutClick(list[position])
        }
    }

    override fun getItemCount(): Int {
        return (list.size)
    }
}
