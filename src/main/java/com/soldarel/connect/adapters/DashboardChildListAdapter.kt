/*
 * Builds the dashboard's row of children: each Children entry becomes a circular picture with a
 * short name, and an entry whose aadhaar_no is the literal "Empty" becomes an add button instead.
 * Pictures come from the child's profile_image URL when there is one, and otherwise from a default
 * icon chosen by gender and parent relation. Tapping a real child saves its name and id through
 * SharedPreferenceManager before the listener gets the position, while tapping the add row only
 * calls the listener.
 */
package com.soldarel.connect.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnChildListItemClickListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager

class DashboardChildListAdapter(
    private val childrenList: List<Children>,
    private val mListener: OnChildListItemClickListener
) : RecyclerView.Adapter<ChildViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dashboard_child, parent, false)
        return ChildViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        // The add row is marked by this sentinel value rather than by a separate view type, so it
        // shares the child layout and holder.
        if (childrenList[position].aadhaar_no == "Empty") {
            Glide.with(holder.itemView.context)
                .load(R.drawable.icon_add)
                .into(holder.imageViewChildPic)

            holder.imageViewChildPic.setCircleBackgroundColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.blue
                )
            )

            holder.textViewChildName.text = holder.itemView.context.getString(R.string.add)

        } else {
            // With no profile image, the default icon depends on the first parent's relation; a
            // null or empty parent list falls back to the "None of above" relation.
            if (TextUtils.isEmpty(childrenList[position].profile_image)) {
                Glide.with(holder.itemView.context)
                    .load(
                        if (childrenList[position].child_parent == null || childrenList[position].child_parent!!.isEmpty()) {
                            AppAndroidUtils.getDefaultIconForChild(
                                childrenList[position].gender,
                                "None of above"
                            )
                        } else {
                            AppAndroidUtils.getDefaultIconForChild(
                                childrenList[position].gender,
                                childrenList[position].child_parent!![0].relation
                            )
                        }
                    )
                    .into(holder.imageViewChildPic)

                // A transparent circle background undoes the blue set for the add row, because
                // RecyclerView reuses holders for both kinds of entry.
                holder.imageViewChildPic.setCircleBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        android.R.color.transparent
                    )
                )
            } else {
                // The default user icon shows while the URL loads and stays in place if loading
                // fails.
                Glide.with(holder.itemView.context).load(childrenList[position].profile_image)
                    .apply(
                        RequestOptions().placeholder(R.drawable.ic_user_default)
                            .error(R.drawable.ic_user_default)
                    ).into(holder.imageViewChildPic)

                holder.imageViewChildPic.setCircleBackgroundColor(
                    ContextCompat.getColor(
                        holder.itemView.context,
                        android.R.color.transparent
                    )
                )


            }

            val childName = childrenList[position].name

            // A name of exactly two space-separated words shows only the first, so "First Last"
            // shows "First". One word, or three or more, show in full, and a null name shows
            // nothing.
            holder.textViewChildName.text = if (childName?.split(" ") == null) {
                ""
            } else if (childName.split(" ").size == 2) {
                childName.split(" ")[0]
            } else {
                childrenList[position].name ?: ""
            }
        }

        // The stored name and id are those of the child row the user taps; the add row stores nothing.
        holder.itemView.setOnClickListener {
            if (childrenList[position].aadhaar_no != "Empty") {
                SharedPreferenceManager.setSelectedChildName(
                    childrenList[position].name ?: "",
                    childrenList[position].id ?: ""
                )
            }
            // The listener receives only the index, both for the add row and for child rows.
            mListener.onListItemClickListener(position)
        }
    }

    override fun getItemCount(): Int {
        return childrenList.size
    }
}
