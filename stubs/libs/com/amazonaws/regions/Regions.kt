// Stand-in for the AWS Android SDK's com.amazonaws.regions.Regions (the SDK's Cognito and S3
// services can't be reached from here; the stand-in replaces the SDK): the region the app's
// storage is in.
package com.amazonaws.regions

enum class Regions(private val regionName: String) {
    AP_SOUTHEAST_1("ap-southeast-1");

    fun getName(): String = regionName
}
