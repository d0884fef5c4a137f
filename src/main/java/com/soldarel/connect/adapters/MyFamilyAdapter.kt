/*
 * Lists family members (Children) with a name, an optional relation label and an avatar. Row taps
 * and barcode taps are sent to the same listener, with a different type string for each. The
 * avatar falls back to a default icon chosen from gender and relation.
 */
package com.soldarel.connect.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickTypeListener
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.util.AppAndroidUtils

class MyFamilyAdapter(
    private val childrenList: List<Children>,
    private val mListener: OnListItemClickTypeListener<Children>
) :
    RecyclerView.Adapter<MyFamilyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyFamilyViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_my_family, parent, false)
        return MyFamilyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyFamilyViewHolder, position: Int) {
        holder.textViewChildName.text = childrenList[position].name
        // The relation is shown only when a first child_parent entry exists and its relation is
        // not "None of above". For example, "Father" becomes " (Father) ". Every other case clears
        // the label, so a recycled row does not keep the previous child's relation.
        if (childrenList[position].child_parent != null && childrenList[position].child_parent!!.isNotEmpty() && childrenList[position].child_parent!![0].relation != "None of above")
            holder.textViewRelation.text = " (${childrenList[position].child_parent!![0].relation}) "
        else
            holder.textViewRelation.text = ""

        // If there are no parent entries, the code uses "None of above" as the relation, so
        // getDefaultIconForChild always gets a relation string.
        val defaultImg = if (childrenList[position].child_parent == null || childrenList[position].child_parent!!.isEmpty())
            AppAndroidUtils.getDefaultIconForChild(childrenList[position].gender , "None of above")
        else
            AppAndroidUtils.getDefaultIconForChild(childrenList[position].gender , childrenList[position].child_parent!![0].relation)


        // A null or empty profile_image shows the default icon with a circle crop. Otherwise the
        // remote image is loaded with the default icon as both placeholder and error fallback.
        // That second path applies no circle crop.
        if (TextUtils.isEmpty(childrenList[position].profile_image)) {
            Glide.with(holder.itemView.context).load(defaultImg)
                .apply(RequestOptions().circleCrop())
                .into(holder.imageViewChildPic)
        } else {
            Glide.with(holder.itemView.context).load(childrenList[position].profile_image)
                .apply(
                    RequestOptions().placeholder(defaultImg).error(defaultImg)
                )
                .into(holder.imageViewChildPic)
        }



        // A tap anywhere on the row sends "doctor", while a tap on the barcode text sends
        // "patient". Both send the item at the position captured when the row was bound.
        holder.itemView.setOnClickListener {
            mListener.onListItemClick(childrenList[position] , "doctor")
        }

        holder.textViewBarcode.setOnClickListener {
            mListener.onListItemClick(childrenList[position] , "patient")
        }
    }


    override fun getItemCount(): Int {
        return childrenList.size
    }
}
