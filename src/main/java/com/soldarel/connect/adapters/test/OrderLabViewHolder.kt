/*
 * Caches the views of one orderable-test row: lab image, name, subtitle, price, original price and
 * discount labels, and the add and remove buttons.
 */
package com.soldarel.connect.adapters.test

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.soldarel.connect.R

class OrderLabViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageViewLab: ImageView = view.findViewById(R.id.imageViewLab)
    val textViewTestName: TextView = view.findViewById(R.id.textViewTestName)
    val textViewTestSubName: TextView = view.findViewById(R.id.textViewTestSubName)
    val textViewPrice: TextView = view.findViewById(R.id.textViewPrice)
    val textViewOriginalPrice: TextView = view.findViewById(R.id.textViewOriginalPrice)
    val textViewDiscount: TextView = view.findViewById(R.id.textViewDiscount)
    /**
     * Add and remove share one row and are shown one at a time by the adapter, following the
     * test's selected flag.
     */
    val buttonAdd: AppCompatButton = view.findViewById(R.id.buttonAdd)
    val buttonRemove: AppCompatButton = view.findViewById(R.id.buttonRemove)
}
