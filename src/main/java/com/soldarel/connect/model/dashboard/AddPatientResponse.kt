package com.soldarel.connect.model.dashboard

/**
 * Answer of add/update patient: the server's message and the stored child.
 */
data class AddPatientResponse(
    val message: String? = "",
    val child: Children? = null
)
