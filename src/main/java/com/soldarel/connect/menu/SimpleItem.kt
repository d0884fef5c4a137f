/*
 * Builds and binds one icon-and-title drawer row. The four with* setters return the item so its
 * tints can be chained while the drawer list is built. They only store values and do not rebind,
 * so a change shows on the next bind.
 */
package com.soldarel.connect.menu

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.soldarel.connect.R

/**
 * A drawer row with an icon and a title (from ld_activityScreenIcons / ld_activityScreenTitles).
 * The tints switch to the selected ones while the row is checked.
 */
class SimpleItem(private val icon: Drawable?, private val title: String?) :
    DrawerItem<SimpleItem.ViewHolder>() {

    /**
     * Colour ints, all 0 until a setter runs. An unset text tint of 0 is fully transparent, which
     * draws the title invisibly.
     */
    private var selectedItemIconTint: Int = 0
    private var selectedItemTextTint: Int = 0
    private var normalItemIconTint: Int = 0
    private var normalItemTextTint: Int = 0

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_option, parent, false)
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: ViewHolder) {
        holder.textViewDrawerTitle.text = title
        holder.imageViewDrawerIcon.setImageDrawable(icon)
        // The colours are picked from isChecked at bind time, so a selection change shows only
        // after DrawerAdapter notifies this row.
        holder.textViewDrawerTitle.setTextColor(if (isChecked) selectedItemTextTint else normalItemTextTint)
        holder.imageViewDrawerIcon.setColorFilter(if (isChecked) selectedItemIconTint else normalItemIconTint)
    }

    fun withSelectedIconTint(selectedItemIconTint: Int): SimpleItem {
        this.selectedItemIconTint = selectedItemIconTint
        return this
    }

    fun withSelectedTextTint(selectedItemTextTint: Int): SimpleItem {
        this.selectedItemTextTint = selectedItemTextTint
        return this
    }

    fun withIconTint(normalItemIconTint: Int): SimpleItem {
        this.normalItemIconTint = normalItemIconTint
        return this
    }

    fun withTextTint(normalItemTextTint: Int): SimpleItem {
        this.normalItemTextTint = normalItemTextTint
        return this
    }

    class ViewHolder(itemView: View) : DrawerItem.ViewHolder(itemView) {
        /**
         * Looked up once per holder, not on every bind.
         */
        val imageViewDrawerIcon: ImageView = itemView.findViewById(R.id.imageViewDrawerIcon)
        val textViewDrawerTitle: TextView = itemView.findViewById(R.id.textViewDrawerTitle)
    }
}
