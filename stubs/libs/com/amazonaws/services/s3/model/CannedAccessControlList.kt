// Stand-in for the AWS Android SDK's com.amazonaws.services.s3.model.CannedAccessControlList (the
// stand-in replaces the SDK): who may read an uploaded object.
package com.amazonaws.services.s3.model

enum class CannedAccessControlList {
    Private,
    PublicRead
}
