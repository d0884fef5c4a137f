package com.soldarel.connect.interfaces

import com.soldarel.connect.model.handouts.HandoutData

/** The actions of a handout card: open, delete, like and favourite (with the card's position). */
interface OnSeparateHandoutItemClickListener {
    fun onSeparateHandoutItemClick(item: HandoutData)
    fun onDeleteHandoutCard(item: Pair<Int, HandoutData>)
    fun onClickOfLikeButton(isChecked: Boolean, item: Pair<Int, HandoutData>)
    fun onClickOfFavouriteButton(isChecked: Boolean, item: Pair<Int, HandoutData>)
}
