// Stand-in for the AWS Android SDK's
// com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver (the stand-in replaces the
// SDK): one transfer, passing what it reports to the listener set on it. Reports are delivered on
// the main thread, so a listener set right after upload() returns receives all of them.
package com.amazonaws.mobileconnectors.s3.transferutility

class TransferObserver internal constructor(val id: Int) {

    private var listener: TransferListener? = null

    fun setTransferListener(listener: TransferListener?) {
        this.listener = listener
    }

    internal fun stateChanged(state: TransferState) {
        listener?.onStateChanged(id, state)
    }

    internal fun progressChanged(bytesCurrent: Long, bytesTotal: Long) {
        listener?.onProgressChanged(id, bytesCurrent, bytesTotal)
    }

    internal fun error(ex: Exception) {
        listener?.onError(id, ex)
    }
}
