package com.soldarel.connect.interfaces

/** A tap on a row of the family-members strip, by position. */
interface OnChildListItemClickListener {
    fun onListItemClickListener(position: Int)
}
