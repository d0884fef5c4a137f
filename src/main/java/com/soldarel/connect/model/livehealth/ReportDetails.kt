/*
 * Carries one test from a report with its ids, sample, amount, category, code, name and
 * department; every field is mutable, nullable and defaults to null.
 */
package com.soldarel.connect.model.livehealth

data class ReportDetails(
    var testID: Int? = null,
    var dictionaryId: String? = null,
    var CentreReportId: String? = null,
    var integrationCode: String? = null,
    var sampleId: String? = null,
    var testAmount: String? = null,
    var testCategory: String? = null,
    var testCode: String? = null,
    var testName: String? = null,
    var departmentName: String? = null
)
