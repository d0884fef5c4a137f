// Stand-in for the AWS Android SDK's
// com.amazonaws.mobileconnectors.s3.transferutility.TransferListener (the stand-in replaces the
// SDK): receives a transfer's state changes, progress and errors on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility

interface TransferListener {

    fun onStateChanged(id: Int, state: TransferState)

    fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long)

    fun onError(id: Int, ex: Exception?)
}
