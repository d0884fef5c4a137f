/*
 * Binds a list of DoctorPictures to rows inflated from row_clinic_images, loading each picture's
 * image with Glide and forwarding taps to the supplied listener. The adapter keeps a reference to
 * the list passed in at construction, so later changes to that list only appear once the owner
 * notifies the adapter.
 */
package com.soldarel.connect.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.soldarel.connect.R
import com.soldarel.connect.interfaces.OnListItemClickListener
import com.soldarel.connect.model.doctor.DoctorPictures

class ClinicImagesAdapter(
    private val itemList: ArrayList<DoctorPictures>,
    private val listener: OnListItemClickListener<DoctorPictures>
) : RecyclerView.Adapter<ClinicImagesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClinicImagesViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.row_clinic_images, parent, false)
        return ClinicImagesViewHolder(view)
    }

    override fun onBindViewHolder(holder: ClinicImagesViewHolder, position: Int) {
        val picture = itemList[position]
        Glide.with(holder.itemView.context).load(picture.image ?: "").into(holder.imageViewTrendingPic)
        // Stamps the row's current index onto the item, so the listener, which receives only the
        // picture, can tell which row was tapped.
        picture.position = position
        holder.itemView.setOnClickListener { listener.onListItemClick(picture) }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }
}
