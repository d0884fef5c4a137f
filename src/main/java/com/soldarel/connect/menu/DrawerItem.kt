package com.soldarel.connect.menu

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * One row of the side drawer (MainActivity). A row builds its own holder and binds itself;
 * DrawerAdapter gives each row class its own view type. Only checkable rows take the selection.
 */
abstract class DrawerItem<T : DrawerItem.ViewHolder> {

    var isChecked: Boolean = false

    abstract fun createViewHolder(parent: ViewGroup): T

    abstract fun bindViewHolder(holder: T)

    open val isSelectable: Boolean = true

    fun setChecked(checked: Boolean): DrawerItem<T> {
        isChecked = checked
        return this
    }

    @Suppress("UNCHECKED_CAST")
    internal fun bind(holder: RecyclerView.ViewHolder) {
        bindViewHolder(holder as T)
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
