/*
 * Carries a parent_id and a child_id with a nullable list of LabTrend entries, all null by
 * default.
 */
package com.soldarel.connect.model.lab

data class AddLabTrendValueRequest(
    var parent_id: Int? = null,
    var child_id: Int? = null,
    var child_lab_trends: List<LabTrend>? = null
)
