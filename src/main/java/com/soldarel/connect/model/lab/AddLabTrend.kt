/*
 * Mutable record of seven nullable properties, each null by default, so callers set only the
 * fields they have; being a data class, it compares by value.
 */
package com.soldarel.connect.model.lab

data class AddLabTrend(
    var parent_id: Int? = null,
    var child_id: Int? = null,
    var test_id: Int? = null,
    var unit: String? = null,
    var min_unit: Double? = null,
    var max_unit: Double? = null,
    var appointment_uuid: String? = null
)
