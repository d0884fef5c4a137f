package com.soldarel.connect.interfaces

/** A tap on a list row, passing the row's item (or its position, as the adapter chooses). */
interface OnListItemClickListener<T> {
    fun onListItemClick(item: T)
}
