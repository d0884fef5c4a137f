/*
 * Pairs a message with ChangeMobileDataResponse; either may stay null if absent.
 */
package com.soldarel.connect.model.user

data class ChangeMobileResponse(
    var message: String? = null,
    var data: ChangeMobileDataResponse? = null
)
