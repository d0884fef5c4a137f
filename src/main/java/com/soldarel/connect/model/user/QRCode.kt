/*
 * Holds a QR code's data string and file name, both null by default.
 */
package com.soldarel.connect.model.user

data class QRCode(
    var data: String? = null,
    var file_name: String? = null,
)
