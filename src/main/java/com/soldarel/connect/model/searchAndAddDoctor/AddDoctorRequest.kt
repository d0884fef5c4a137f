package com.soldarel.connect.model.searchAndAddDoctor

/**
 *
 * @property doctor_id String
 * @constructor
 */
data class AddDoctorRequest(
    private var doctor_id: String = "",
)
