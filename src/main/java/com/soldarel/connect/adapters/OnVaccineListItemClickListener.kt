package com.soldarel.connect.adapters

/**
 * Row actions of VaccineListAdapter: a tap on the vaccine card, and the book-an-appointment button,
 * which passes the adapter position bound with the item.
 */
interface OnVaccineListItemClickListener<T> {
    fun onListItemClick(item: T)
    fun onBookAnAppointmentButtonClick(item: Pair<Int, T>)
}
