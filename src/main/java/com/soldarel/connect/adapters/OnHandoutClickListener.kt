package com.soldarel.connect.adapters

import com.soldarel.connect.model.handouts.HandoutData

/**
 * Receives the handout whose row was tapped in the handout lists.
 */
interface OnHandoutClickListener {
    fun onHandoutClick(item: HandoutData)
}
