/*
 * Wraps a test list, with code defaulting to 200 and the list to null.
 */
package com.soldarel.connect.model.livehealth

import java.util.ArrayList

data class LiveHealthTestResponse(
    var code: Int =200,
    var testList: ArrayList<LiveHealthTest>? =null
)
