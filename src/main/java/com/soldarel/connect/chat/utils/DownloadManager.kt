package com.soldarel.connect.chat.utils

import com.soldarel.connect.base.App
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.model.constants.MessageType
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Sends this user's messages and downloads the media of received ones (the message's content is
 * the media's URL) into the app's files, keeping each message's downloadUploadStat.
 */
object DownloadManager {
    const val STAT_DONE = 0
    const val STAT_LOADING = 1
    const val STAT_FAILED = 2
    const val STAT_NOT_STARTED = 3

    private val client = OkHttpClient()
    private val runningCalls = HashMap<String, Call>()

    @JvmStatic
    fun sendMessage(message: Message, onComplete: FireManager.OnComplete) {
        FireManager.sendMessage(message, onComplete)
    }

    /** The network work of a message: a sent message is sent, a received one downloaded. */
    @JvmStatic
    fun request(message: Message, onComplete: FireManager.OnComplete) {
        if (MessageType.isSentType(message.type)) {
            sendMessage(message, onComplete)
        } else {
            download(message, onComplete)
        }
    }

    @JvmStatic
    fun cancelUpload(messageId: String?) {
        cancel(messageId)
    }

    @JvmStatic
    fun cancelDownload(messageId: String?) {
        cancel(messageId)
    }

    private fun download(message: Message, onComplete: FireManager.OnComplete) {
        val messageId = message.messageId
        val url = message.content
        // Text has nothing to download; a voice message or audio is media as images and videos are.
        val hasMedia = MessageType.isMedia(message.type) || message.type == MessageType.RECEIVED_VOICE_MESSAGE
                || message.type == MessageType.RECEIVED_AUDIO
        if (!hasMedia || url.isNullOrEmpty()) {
            onComplete.onComplete(true)
            return
        }
        val folder = File(App.appContext!!.filesDir, "chat_media")
        folder.mkdirs()
        val target = File(folder, messageId + "." + url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "bin"))
        RealmHelper.getInstance().updateDownloadUploadStat(messageId, STAT_LOADING)
        val call = client.newCall(Request.Builder().url(url).build())
        synchronized(runningCalls) { runningCalls[messageId] = call }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                finish(messageId, null, onComplete)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    val body = it.body()
                    if (!it.isSuccessful || body == null) {
                        finish(messageId, null, onComplete)
                        return
                    }
                    try {
                        target.outputStream().use { out -> body.byteStream().copyTo(out) }
                        finish(messageId, target.absolutePath, onComplete)
                    } catch (e: IOException) {
                        target.delete()
                        finish(messageId, null, onComplete)
                    }
                }
            }
        })
    }

    private fun finish(messageId: String, localPath: String?, onComplete: FireManager.OnComplete) {
        val wasCancelled = synchronized(runningCalls) { runningCalls.remove(messageId) == null }
        if (wasCancelled) {
            // A cancelled transfer is not to be retried: the work ends as done.
            onComplete.onComplete(true)
            return
        }
        if (localPath != null) {
            RealmHelper.getInstance().setMessageLocalPath(messageId, localPath, STAT_DONE)
        } else {
            RealmHelper.getInstance().updateDownloadUploadStat(messageId, STAT_FAILED)
        }
        onComplete.onComplete(localPath != null)
    }

    /** Stops the message's transfer; it can be started again later. */
    private fun cancel(messageId: String?) {
        val call = synchronized(runningCalls) { runningCalls.remove(messageId) } ?: return
        call.cancel()
        RealmHelper.getInstance().updateDownloadUploadStat(messageId, STAT_NOT_STARTED)
    }
}
