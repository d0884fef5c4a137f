package com.soldarel.connect.interfaces

/** A tap on one of several targets of a list row; type tells which (for example "doctor"). */
interface OnListItemClickTypeListener<T> {
    fun onListItemClick(item: T, type: String)
}
