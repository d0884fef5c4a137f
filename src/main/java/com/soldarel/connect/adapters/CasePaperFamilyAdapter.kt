/*
 * Lists family members (ChildParent) for the case paper, with each row showing a name, email,
 * mobile number and profile picture. Tapping anywhere on a row sends its position to the listener
 * passed in the constructor. Empty names and emails hide their views, while the mobile number is
 * always shown. The relation text is filled in but kept hidden. Profile pictures always go through
 * Glide, with a default user icon covering both loading and failure.
 */
package com.soldarel.connect.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.dashboard.ChildParent

class CasePaperFamilyAdapter(
    private val familyMemberList: List<ChildParent>,
    listener: OnListItemClickListener<Int>,
    private val context: Context,
) :
    RecyclerView.Adapter<CasePaperFamilyViewHolder>() {

    /**
     * Holds the constructor listener that row taps report to.
     */
    private val onListItemClickListener: OnListItemClickListener<Int> = listener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CasePaperFamilyViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_case_paper_family, parent, false)
        return CasePaperFamilyViewHolder(view)
    }

    override fun onBindViewHolder(holder: CasePaperFamilyViewHolder, position: Int) {
        holder.textViewName.text = familyMemberList[position].name
        // A row whose name is null or empty collapses the name view with GONE rather than showing
        // blank text.
        if (familyMemberList[position].name.isNullOrEmpty()) {
            holder.textViewName.visibility = View.GONE
        } else {
            holder.textViewName.text = familyMemberList[position].name
            holder.textViewName.visibility = View.VISIBLE
        }
        // The relation is wrapped in brackets, for example "Mother" becomes "(Mother)". A null
        // relation would show as "(null)". The view is hidden on every bind regardless.
        holder.textViewRelation.text = "(" + familyMemberList[position].relation + ")"
        holder.textViewRelation.visibility = View.GONE
        holder.textViewEmailId.text = familyMemberList[position].email
        holder.textViewMobNumber.text = familyMemberList[position].mobile

        // TextUtils.isEmpty is true for both null and "", so either case hides the email line.
        if (TextUtils.isEmpty(familyMemberList[position].email)) {
            holder.textViewEmailId.visibility = View.GONE
        } else {
            holder.textViewEmailId.visibility = View.VISIBLE
        }
        // profile_image is loaded without an emptiness check. ic_user_default stays as the
        // placeholder and is used as the error image when the load fails.
        val placeHolderImage = R.drawable.ic_user_default
        Glide.with(context)
            .load(familyMemberList[position].profile_image)
            .apply(
                RequestOptions()
                    .placeholder(placeHolderImage)
                    .error(placeHolderImage)
            )
            .into(holder.imageViewProfilePic)
        holder.itemView.setOnClickListener {
            onListItemClickListener.onListItemClick(position)
        }
    }
    override fun getItemCount() = familyMemberList.size

}
