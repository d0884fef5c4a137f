package com.soldarel.connect.model.clinic

/**
 * One location of a multi-location clinic app. appId is the app id of that location's clinic;
 * only active locations can be chosen.
 */
data class MultiClinicLocation(
    val appId: String,
    val name: String,
    val location: String,
    val time: String,
    val contact: String,
    val active: Boolean
)
