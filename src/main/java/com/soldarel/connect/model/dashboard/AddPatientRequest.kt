/*
 * Body of the add-patient call, wrapping the patient in one child field.
 */
package com.soldarel.connect.model.dashboard

data class AddPatientRequest(
    val child: Child? = null
)
