package com.soldarel.connect.aws

import com.amazonaws.regions.Regions

/**
 * Where uploaded files go: the bucket, its region and the folder keys. These are settings, not
 * credentials; the bucket name is a placeholder that names no real bucket.
 */
object AWSFileConstants {
    const val BUCKET_NAME = "soldarel-connect-uploads"
    const val FOLDER_BASE_PATH = "document/"
    const val FOLDER_IMAGE = "parent/"
    val COGNITO_REGION: Regions = Regions.AP_SOUTHEAST_1
}
