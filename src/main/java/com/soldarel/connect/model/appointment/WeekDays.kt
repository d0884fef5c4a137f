package com.soldarel.connect.model.appointment

/**
 * One flag per weekday; true means the clinic works on that day (morning or evening).
 */
data class WeekDays(
    var monday: Boolean = false,
    var tuesday: Boolean = false,
    var wednesday: Boolean = false,
    var thursday: Boolean = false,
    var friday: Boolean = false,
    var saturday: Boolean = false,
    var sunday: Boolean = false
)
