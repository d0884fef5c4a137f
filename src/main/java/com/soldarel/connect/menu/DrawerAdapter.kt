/*
 * Wraps the drawer rows for RecyclerView. Each distinct row class gets one view type, and the
 * first row of that class builds the holders for all rows of it. Binding is left to the row
 * itself, so a row's look follows its checked flag, which setSelected flips before asking for a
 * rebind.
 */
package com.soldarel.connect.menu

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter of the side drawer's list. Positions are the indices of the given list, which
 * MainActivity matches against its MENU_* constants. A tap on a selectable row checks it
 * (unchecking the previous one) and reports its position to the listener.
 */
class DrawerAdapter(private val items: List<DrawerItem<*>>) :
    RecyclerView.Adapter<DrawerItem.ViewHolder>() {

    /**
     * Keyed by runtime class and numbered in order of first appearance: [SimpleItem, SpaceItem,
     * SimpleItem] gives types 0, 1, 0.
     */
    private val viewTypes = HashMap<Class<out DrawerItem<*>>, Int>()
    private val holderFactories = HashMap<Int, DrawerItem<*>>()

    private var listener: OnItemSelectedListener? = null

    init {
        for (item in items) {
            if (!viewTypes.containsKey(item.javaClass)) {
                val type = viewTypes.size
                viewTypes[item.javaClass] = type
                holderFactories[type] = item
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerItem.ViewHolder {
        val holder = holderFactories[viewType]!!.createViewHolder(parent)
        holder.itemView.setOnClickListener {
            // Read at click time, because a recycled holder may now show a different row.
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                setSelected(position)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: DrawerItem.ViewHolder, position: Int) {
        items[position].bind(holder)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = viewTypes[items[position].javaClass]!!

    fun setSelected(position: Int) {
        val newChecked = items[position]
        if (!newChecked.isSelectable) {
            return
        }
        // Only the first checked row found is cleared, which keeps at most one row checked.
        // Picking the row that is already checked unchecks it, checks it again and reports it
        // again.
        for (i in items.indices) {
            val item = items[i]
            if (item.isChecked) {
                item.setChecked(false)
                notifyItemChanged(i)
                break
            }
        }
        newChecked.setChecked(true)
        notifyItemChanged(position)
        listener?.onItemSelected(position)
    }

    fun setListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
