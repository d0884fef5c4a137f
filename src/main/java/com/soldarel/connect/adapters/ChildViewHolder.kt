/*
 * Holds a child row's circular picture, name text and card. Each view is looked up once, and the
 * !! makes construction fail if an id is missing from the layout.
 */
package com.soldarel.connect.adapters

import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R
import de.hdodenhof.circleimageview.CircleImageView

class ChildViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val imageViewChildPic = view.findViewById<CircleImageView>(R.id.imageViewChildPic)!!
    val textViewChildName = view.findViewById<TextView>(R.id.textViewChildName)!!
    val cardViewDoctor = view.findViewById<CardView>(R.id.cardViewDoctor)!!
}
