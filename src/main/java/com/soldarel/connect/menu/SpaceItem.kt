package com.soldarel.connect.menu

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * An empty gap of the given height (in dp) between groups of drawer rows. It cannot be selected.
 */
class SpaceItem(private val spaceDp: Int) : DrawerItem<SpaceItem.ViewHolder>() {

    override val isSelectable: Boolean = false

    override fun createViewHolder(parent: ViewGroup): ViewHolder {
        val height = (spaceDp * parent.resources.displayMetrics.density).toInt()
        val view = View(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        return ViewHolder(view)
    }

    override fun bindViewHolder(holder: ViewHolder) {
        // An empty view has nothing to bind.
    }

    class ViewHolder(itemView: View) : DrawerItem.ViewHolder(itemView)
}
