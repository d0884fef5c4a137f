/*
 * Lists handouts, each with a title, category, banner, like and favourite checkboxes, and share
 * and delete buttons. Each bind reads the HandoutData at its position and forwards user actions to
 * OnSeparateHandoutItemClickListener. Delete, like and favourite send the position together with
 * the item, so the listener can find the row. A plain card tap sends only the item. The list is
 * held as given and is never changed here.
 */
package com.soldarel.connect.adapters

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnSeparateHandoutItemClickListener
import com.soldarel.connect.model.handouts.HandoutData
import com.soldarel.connect.util.AppAndroidUtils
import androidx.recyclerview.widget.RecyclerView

class SearchHandoutListAdapter(
    private val list: List<HandoutData>,
    private val context: Activity,
    private val onHandoutClickListener: OnSeparateHandoutItemClickListener
) :
    RecyclerView.Adapter<SearchHandoutViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SearchHandoutViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_search_handout, parent, false)
        return SearchHandoutViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SearchHandoutViewHolder, position: Int) {

        holder.textViewHandoutTitle.text = list[position].name
        holder.textViewHandoutCategory.text = list[position].category_name

        if (TextUtils.isEmpty(list[position].banner)) {
            // With no banner, a fixed placeholder is shown. With a banner URL, the image is
            // center-cropped, and a thumbnail icon stands in while it loads or if it fails.
            Glide.with(context).load(R.drawable.image_placeholder)
                .into(holder.imageViewHandout)
        } else {
            Glide.with(context).load(list[position].banner)
                .apply(
                    RequestOptions().centerCrop()
                        .placeholder(R.drawable.icon_photo_thumbnail).error(R.drawable.icon_photo_thumbnail)
                ).into(holder.imageViewHandout)
        }

        // Detach listeners of a recycled row so restoring the state does not report a change
        holder.checkboxLike.setOnCheckedChangeListener(null)
        holder.checkboxFavourite.setOnCheckedChangeListener(null)
        // A null flag shows as unchecked. This must run after the listeners are cleared above and
        // before they are attached below.
        holder.checkboxLike.isChecked = list[position].mark_as_liked ?: false
        holder.checkboxFavourite.isChecked = list[position].mark_as_favourite ?: false

        if (TextUtils.isEmpty(list[position].shareable_link)) {
            // INVISIBLE keeps the button's space, so the row layout stays the same whether or not
            // a link exists.
            holder.buttonShare.visibility = View.INVISIBLE
        } else {
            holder.buttonShare.visibility = View.VISIBLE
        }

        // An empty string is passed when the link is null.
        holder.buttonShare.setOnClickListener {
            AppAndroidUtils.shareLink(
                context,
                list[position].shareable_link ?: ""
            )
        }


        holder.imageButtonDeleteCard.setOnClickListener {
            onHandoutClickListener.onDeleteHandoutCard(Pair(position, list[position]))
        }

        // These listeners are attached only after isChecked has been set, so restoring the state
        // above fires no callback. Only a user toggle reaches the listener.
        holder.checkboxFavourite.setOnCheckedChangeListener { _, isChecked ->
            onHandoutClickListener.onClickOfFavouriteButton(
                isChecked,
                Pair(position, list[position])
            )
        }

        holder.checkboxLike.setOnCheckedChangeListener { _, isChecked ->
            onHandoutClickListener.onClickOfLikeButton(isChecked, Pair(position, list[position]))
        }

        holder.cardViewHandout.setOnClickListener {
            onHandoutClickListener.onSeparateHandoutItemClick(list[position])
        }


    }


    override fun getItemCount(): Int {
        return list.count()
    }


}
