/*
 * Stores day, month and year as separate integers; all default to zero, unchecked.
 */
package com.soldarel.connect.model.lab

data class YMDDate(
    var day: Int = 0,
    var month: Int = 0,
    var year: Int = 0
)
