package com.soldarel.connect.network

/**
 * The error body the server sends with a failed call; message is shown to the user.
 */
data class APIError(
    val message: String? = null
)
