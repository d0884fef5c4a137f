/*
 * Holds a parent id, two child ids, an otp and a mobile number, all null by default.
 */
package com.soldarel.connect.model.user

data class VerifyMobileMerge(

    var parent_id: Int? = null,
    var source_child: Int? = null,
    var child_to_be_merged: Int? = null,
    var otp: Int? = null,
    var mobile_no:String?=null
)
