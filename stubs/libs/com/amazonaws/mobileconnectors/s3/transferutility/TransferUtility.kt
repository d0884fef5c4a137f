// Stand-in for the AWS Android SDK's
// com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility (S3 can't be reached from
// here; the stand-in replaces the SDK). upload() copies the file on a background thread to the
// app's files folder, under s3/<bucket>/<key>, and reports IN_PROGRESS, the progress, then
// COMPLETED, or an error and FAILED, to the observer's listener on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class TransferUtility(val s3Client: AmazonS3Client, context: Context) {

    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Where an object is kept: <files dir>/s3/<bucket>/<key>. */
    private fun localFile(bucket: String, key: String): File =
        File(File(File(appContext.filesDir, STORAGE_FOLDER), bucket), key)

    /** Starts copying [file] to [bucket]/[key]; the access list is not checked by local storage. */
    fun upload(bucket: String, key: String, file: File?, cannedAcl: CannedAccessControlList): TransferObserver {
        val observer = TransferObserver(nextId.incrementAndGet())
        executor.execute {
            try {
                if (file == null || !file.isFile) {
                    throw IllegalArgumentException("No file to upload: $file")
                }
                val total = file.length()
                mainHandler.post { observer.stateChanged(TransferState.IN_PROGRESS) }
                val target = localFile(bucket, key)
                target.parentFile?.mkdirs()
                var copied = 0L
                file.inputStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            copied += read
                            val current = copied
                            mainHandler.post { observer.progressChanged(current, total) }
                        }
                    }
                }
                mainHandler.post { observer.stateChanged(TransferState.COMPLETED) }
            } catch (e: Exception) {
                mainHandler.post {
                    observer.error(e)
                    observer.stateChanged(TransferState.FAILED)
                }
            }
        }
        return observer
    }

    companion object {
        private const val STORAGE_FOLDER = "s3"
        private const val BUFFER_SIZE = 64 * 1024
        private val nextId = AtomicInteger()
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "TransferUtility").apply { isDaemon = true }
        }
    }
}
