/*
 * Holds a test's ids and codes; fields are nullable but start with non-null defaults.
 */
package com.soldarel.connect.model.livehealth

data class TestList(
    var testID: Int? = 0,
    var dictionaryId: String? = "",
    var testCode: String? = "",
    var integrationCode: String? = ""
)
