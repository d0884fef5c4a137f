/*
 * Lists a parent's children with name and picture, and reports the tapped row's position to the
 * hosting context. Each row's fallback icon comes from AppAndroidUtils.getDefaultIconForChild,
 * using the child's gender and the first parent relation. That icon is shown alone when there is
 * no profile image. Otherwise it serves as placeholder and error image while the remote picture
 * loads.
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
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils

class DoctorWithChildListAdapter(
    private val childrenList: List<Children>, val context: Context
) : RecyclerView.Adapter<ChildViewHolder>() {
    /**
     * The context passed in must implement OnListItemClickListener<Int>; otherwise this cast
     * throws ClassCastException when the adapter is built.
     */
    private val onListItemClickListener = context as OnListItemClickListener<Int>
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder =
        ChildViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_doctor_with_child, parent, false)
        )

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {

        holder.textViewChildName.text = childrenList[position].name

        val defaultIcon: Int

        // With no parent entries the fixed relation "None of above" is used; otherwise only the
        // first entry's relation counts.
        if (childrenList[position].child_parent.isNullOrEmpty()) {
            defaultIcon = AppAndroidUtils.getDefaultIconForChild(
                childrenList[position].gender, "None of above"
            )
        } else {
            defaultIcon = AppAndroidUtils.getDefaultIconForChild(
                childrenList[position].gender,
                childrenList[position].child_parent!![0].relation
            )
        }


        // A null or empty profile_image gives a circle-cropped default icon. The remote image
        // branch applies no crop.
        if (TextUtils.isEmpty(childrenList[position].profile_image)) {
            Glide.with(context).load(defaultIcon)
                .apply(RequestOptions().circleCrop()).into(holder.imageViewChildPic)
        } else {
            Glide.with(context).load(childrenList[position].profile_image)
                .apply(
                    RequestOptions().placeholder(defaultIcon)
                        .error(defaultIcon)
                ).into(holder.imageViewChildPic)
        }

        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(position)
        }
    }

    override fun getItemCount(): Int = childrenList.size


}
