/*
 * Carries three optional LabTrend lists and a message; any absent part stays null.
 */
package com.soldarel.connect.model.lab

data class LabTrendPatientResponse(
  var child_lab_trends: List<LabTrend>? = null,
  var child_tests: ArrayList<LabTrend>? = null,
  var doctor_lab_trend_tests: ArrayList<LabTrend>? = null,
  var message: String? = null
)
