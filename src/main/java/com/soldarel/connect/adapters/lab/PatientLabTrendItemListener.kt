package com.soldarel.connect.adapters.lab

import com.soldarel.connect.model.lab.LabTrend

/**
 * Called by LabTrendPatientValueAdapter with the tapped value row and the action type
 * (e.g. "update_value").
 */
interface PatientLabTrendItemListener {
    fun updateLabTrend(labTrend: LabTrend, type: String)
}
