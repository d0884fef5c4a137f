/*
 * Declares every action an activity-feed card can raise, so the adapter can hand each button press
 * to its host together with the card's item.
 */
package com.soldarel.connect.interfaces

import com.soldarel.connect.model.dashboardNotifications.ActivitiesDashboard

/**
 * The actions of the activity-feed cards. Card-level actions that change the list (delete, like,
 * favourite) pass the card's position with it.
 */
interface OnDashboardNotificationItemClickListener {
    fun onAddDoctorButtonClick(item: ActivitiesDashboard)
    fun onBookAnAppointmentButtonClick(item: ActivitiesDashboard)
    fun onEditAppointmentButtonClick(item: ActivitiesDashboard)
    fun onCancelAppointmentButtonClick(item: ActivitiesDashboard)
    fun onHandoutItemClick(item: ActivitiesDashboard)
    fun onDeleteHandoutCard(item: Pair<Int, ActivitiesDashboard>)
    /**
     * isChecked is the toggle's new state, and the paired Int tells the host which card in the
     * list to update.
     */
    fun onClickOfLikeButton(isChecked: Boolean, item: Pair<Int, ActivitiesDashboard>)
    fun onClickOfFavouriteButton(isChecked: Boolean, item: Pair<Int, ActivitiesDashboard>)
    fun onConsultNowButtonClick(item: ActivitiesDashboard)
    fun onPayNowButtonClick(item: ActivitiesDashboard)
    /**
     * Chat is the only single-card action that also passes the position, as a separate argument
     * rather than as a Pair.
     */
    fun onChatNowButtonClick(item: ActivitiesDashboard, position: Int)
    fun onViewPrescriptionClick(item: ActivitiesDashboard)
    fun onViewInvoiceClick(item: ActivitiesDashboard)
}
