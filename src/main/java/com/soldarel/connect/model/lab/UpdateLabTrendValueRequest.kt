/*
 * Bundles three nullable integer ids with an UpdateLabTrendValue payload, all defaulting to null.
 */
package com.soldarel.connect.model.lab

data class UpdateLabTrendValueRequest(
    var parent_id: Int? = null,
    var child_id: Int? = null,
    var id: Int? = null,
    var child_lab_trend: UpdateLabTrendValue? = null
)
