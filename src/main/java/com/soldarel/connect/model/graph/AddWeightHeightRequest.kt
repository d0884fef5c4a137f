/*
 * Wraps one AddAnthropometry, which defaults to a record whose fields are all null.
 */
package com.soldarel.connect.model.graph

data class AddWeightHeightRequest(
    val anthropometry: AddAnthropometry = AddAnthropometry()
)
