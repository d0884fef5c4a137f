/*
 * Pairs an optional value string with an optional updated_by_id number.
 */
package com.soldarel.connect.model.lab

data class UpdateLabTrendValue(
        var value: String? = null,
        var updated_by_id: Int? = null
)
