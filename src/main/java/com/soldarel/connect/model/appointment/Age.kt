package com.soldarel.connect.model.appointment

/**
 * An age split into whole days, months and years, as computed by AppDateTimeUtils.calculateAge.
 */
data class Age(
    val days: Int = 0,
    val months: Int = 0,
    val years: Int = 0
)
