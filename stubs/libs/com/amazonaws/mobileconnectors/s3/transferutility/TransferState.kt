// Stand-in for the AWS Android SDK's com.amazonaws.mobileconnectors.s3.transferutility.TransferState
// (the stand-in replaces the SDK): the states a transfer reports to its TransferListener.
package com.amazonaws.mobileconnectors.s3.transferutility

enum class TransferState {
    IN_PROGRESS,
    COMPLETED,
    CANCELED,
    FAILED
}
