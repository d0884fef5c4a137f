package com.soldarel.connect.chat.utils

import android.content.Context
import android.os.PersistableBundle
import com.soldarel.connect.chat.job.NetworkJobService

/**
 * Starts the chat's background network work through NetworkJobService.
 */
object ServiceHelper {
    const val ACTION_NETWORK_REQUEST = "intent-action-network-request"
    const val ACTION_UPDATE_MESSAGE_STATE = "intent-action-update-message-state"

    /**
     * Schedules the network work of a stored message: a message of this user is sent, a received
     * one has its media downloaded (DownloadManager.request).
     */
    @JvmStatic
    fun startNetworkRequest(context: Context?, messageId: String?, chatId: String?) {
        val extras = PersistableBundle()
        extras.putString("action-type", ACTION_NETWORK_REQUEST)
        // NetworkJobService reads the message id as "messageId" and, when the job is done, as "id".
        extras.putString("messageId", messageId)
        extras.putString("id", messageId)
        extras.putString("extra-chat-id", chatId)
        NetworkJobService.schedule(context, messageId, extras)
    }

    /**
     * Schedules sending a message's state (MessageStat) that did not reach the Database; the job
     * sends it and every other state still waiting, and runs again while one fails.
     */
    @JvmStatic
    fun startUpdateMessageStatRequest(context: Context?, myUid: String, messageId: String, chatId: String?, stat: Int) {
        val extras = PersistableBundle()
        extras.putString("action-type", ACTION_UPDATE_MESSAGE_STATE)
        extras.putString("my_uid", myUid)
        extras.putString("messageId", messageId)
        extras.putString("id", messageId)
        extras.putString("extra-chat-id", chatId)
        extras.putInt("stat", stat)
        NetworkJobService.schedule(context, messageId, extras)
    }
}
