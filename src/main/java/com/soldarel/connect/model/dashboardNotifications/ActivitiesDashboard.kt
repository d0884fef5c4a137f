/*
 * Holds one dashboard activity entry as a Parcelable value, joining an appointment, content and
 * handout flags with ids, timestamps, a doctor count and read and deleted-handout flags.
 */
package com.soldarel.connect.model.dashboardNotifications

import android.os.Parcelable
import com.soldarel.connect.model.handouts.HandoutFlags
import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so an empty entry can be built with no arguments; content, title,
 * description, both timestamps and handout are var and can be replaced after construction.
 */
@Parcelize
data class ActivitiesDashboard(
    val appointment: AppointmentDashboard? = AppointmentDashboard(),
    val child_id: String? = "",
    var content: Content? = Content(),
    var created_at: String? = "",
    var description: String? = "",
    val id: String? = "",
    val parent_id: String? = "",
    val read: Boolean? = false,
    val deleted_handout: Boolean? = false,
    val resource_id: String? = "",
    val resource_type: String? = "",
    var title: String? = "",
    var updated_at: String? = "",
    val assigned_doctors_count: Int? = 0,
    var handout: HandoutFlags? = HandoutFlags()
) : Parcelable
