/*
 * Turns Firebase Cloud Messaging payloads into local actions: chat message deletions, incoming
 * chat messages, consultation call signals, and prescription, invoice and handout notifications.
 * onMessageReceived acts only while the stored login flag is set, and routes on the payload. An
 * "event" key is acted on only when it equals "message_deleted". A "unique_key_2134" substring
 * means call signalling. Other payloads with "messageId" become chat messages, and the remaining
 * branches match text in the map's printed form. When the sender is missing from the local Realm
 * store or has an empty user name, it is read once from the "users" node of Firebase Realtime
 * Database, so the call or chat handler then runs later, inside that read's callback. Call signals
 * go out as broadcasts to the call receivers, and an incoming call also posts an ongoing
 * notification with accept and decline actions.
 */
package com.soldarel.connect.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.soldarel.connect.R
import com.soldarel.connect.activity.MainActivity
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.model.QuotedMessage
import com.soldarel.connect.chat.model.RealmContact
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.DBConstants
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.chat.utils.DownloadManager
import com.soldarel.connect.chat.utils.FireManager
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.chat.utils.JsonUtil
import com.soldarel.connect.chat.utils.NotificationHelper
import com.soldarel.connect.chat.utils.RealmHelper
import com.soldarel.connect.chat.utils.TimeHelper
import com.soldarel.connect.model.notifications.InvoiceNotification
import com.soldarel.connect.model.notifications.PrescriptionNotification
import com.soldarel.connect.receiver.AnswerCallReceiver
import com.soldarel.connect.receiver.CallActionReceiver
import com.soldarel.connect.receiver.DeclineCallReceiver
import com.soldarel.connect.receiver.EndCallReceiver
import com.soldarel.connect.receiver.IncomingCallReceiver
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Random

import timber.log.Timber

class NotificationMessagingService : FirebaseMessagingService() {

    /**
     * Handles one push payload. strData is the map's toString form, such as "{count=records,
     * message=...}", so a substring test like "count=records" matches a key and value as printed,
     * and can also match text inside any value. Any exception thrown synchronously in these
     * branches is caught below, so a malformed field drops the whole payload.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (SharedPreferenceManager.getUserLoginFlag(this)) {
            val strData = remoteMessage.data.toString()
            if (!TextUtils.isEmpty(strData)) {
                try {
                    if (SharedPreferenceManager.getUserLoginFlag(this)) {
                        // The branches are tested in order. Any payload whose printed form
                        // contains "messageId" takes this branch, and never reaches the
                        // prescription, invoice or handout branches, even if it also contains
                        // their text.
                        if (strData.contains("messageId") || strData.contains("event")) {
                            if (remoteMessage.data.containsKey("event")) {
                                val eventName = remoteMessage.data["event"]
                                if (eventName == "message_deleted") {
                                    val msgId = remoteMessage.data["messageId"]
                                    // getMessage can return null for an id that is not stored
                                    // locally. In that case only setMessageDeleted runs, and
                                    // nothing is cancelled or passed to NotificationHelper.
                                    val message = RealmHelper.getInstance().getMessage(msgId)
                                    RealmHelper.getInstance().setMessageDeleted(msgId)
                                    message?.let {
                                        // Only a stat of STAT_LOADING cancels a transfer. Sent types cancel
                                        // the upload, and received types cancel the download.
                                        if (it.downloadUploadStat == DownloadManager.STAT_LOADING) {
                                            if (MessageType.isSentType(it.type)) {
                                                DownloadManager.cancelUpload(it.messageId)
                                            } else {
                                                DownloadManager.cancelDownload(it.messageId)
                                            }
                                        }
                                        // Runs after any transfer for the message has been
                                        // cancelled. It receives the message object that was
                                        // looked up before setMessageDeleted was called.
                                        val notificationHelper = NotificationHelper(this)
                                        notificationHelper.messageDeleted(it)
                                    }
                                }
                            } else {
                                // Any payload whose printed map contains "unique_key_2134" is
                                // treated as call signalling. showCallNotification then looks for
                                // the full signal key inside the CONTENT field.
                                if (strData.contains("unique_key_2134")) {
                                    val sender = RealmHelper.getInstance().getUser(remoteMessage.data[DBConstants.FROM_ID])
                                    // An unknown or nameless sender is read from "users/<fromId>".
                                    // The !! throws if the payload has no FROM_ID key, and the
                                    // outer catch absorbs that.
                                    if (sender == null || TextUtils.isEmpty(sender.userName)) {
                                        val firebaseDatabase = FirebaseDatabase.getInstance()
                                        val databaseReference = firebaseDatabase.reference.child("users").child(remoteMessage.data[DBConstants.FROM_ID]!!)
                                        // addListenerForSingleValueEvent reads the node once and
                                        // calls back asynchronously. showCallNotification
                                        // therefore runs after onMessageReceived has returned, and
                                        // exceptions inside the callback are outside the
                                        // surrounding try.
                                        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
                                            override fun onDataChange(snapshot: DataSnapshot) {
                                                val user = FirebaseUserHelper.getUserFromDataSnapShot(snapshot)
                                                // A user fetched here goes straight to
                                                // showCallNotification without the doctor-role check
                                                // that a locally stored sender must pass.
                                                FirebaseUserHelper.saveUserIfHasId(user)
                                                showCallNotification(remoteMessage, user)
                                            }

                                            // A failed read ends handling here, so no call signal
                                            // is delivered for this payload.
                                            override fun onCancelled(error: DatabaseError) {

                                            }
                                        })

                                    } else {
                                        // The match ignores case, so "Doctor" and "DOCTOR" both
                                        // pass. Call signals from a locally known sender with any
                                        // other role are ignored.
                                        if (sender.role.equals("doctor", true)) {
                                            showCallNotification(remoteMessage, sender)
                                        }
                                    }
                                } else {
                                    // A non-null result from getDeletedMessage for this id ends
                                    // handling, so no chat notification is raised for a message
                                    // already recorded there.
                                    val msgId = remoteMessage.data[DBConstants.MESSAGE_ID]
                                    val message = RealmHelper.getInstance().getDeletedMessage(msgId)
                                    if (message != null) {
                                        return
                                    }
                                    val sender = RealmHelper.getInstance().getUser(remoteMessage.data[DBConstants.FROM_ID])
                                    if (sender == null || TextUtils.isEmpty(sender.userName)) {
                                        val firebaseDatabase = FirebaseDatabase.getInstance()
                                        val databaseReference = firebaseDatabase.reference.child("users").child(remoteMessage.data[DBConstants.FROM_ID]!!)
                                        databaseReference.addListenerForSingleValueEvent(object : ValueEventListener {
                                            override fun onDataChange(snapshot: DataSnapshot) {
                                                val user = FirebaseUserHelper.getUserFromDataSnapShot(snapshot)
                                                // Unlike the call path, which uses saveUserIfHasId,
                                                // the fetched user is written to Realm
                                                // unconditionally before the chat message is
                                                // handled.
                                                RealmHelper.getInstance().saveObjectToRealm(user)
                                                handleChatNotification(remoteMessage, msgId, user)
                                            }

                                            override fun onCancelled(error: DatabaseError) {

                                            }
                                        })

                                    } else {
                                        handleChatNotification(remoteMessage, msgId, sender)
                                    }
                                }
                            }
                        } else if (strData.contains("count=records") && strData.contains("prescription given")) {
                            val prescriptionData = PrescriptionNotification()
                            prescriptionData.file = remoteMessage.data["file"] ?: ""
                            prescriptionData.count = remoteMessage.data["count"] ?: ""
                            prescriptionData.image = remoteMessage.data["image"] ?: ""
                            // Absent numeric fields default to 0. A present value that is not
                            // numeric, such as "notId=abc", throws NumberFormatException, and the
                            // catch discards the notification.
                            prescriptionData.notId = remoteMessage.data["notId"]?.toLong() ?: 0L
                            // The title is fixed text and is not read from the payload. Only the
                            // message field supplies the body.
                            prescriptionData.title = "View Prescription"
                            prescriptionData.appointment_id = remoteMessage.data["appointment_id"]?.toLong() ?: 0L
                            prescriptionData.message = remoteMessage.data["message"] ?: ""
                            prescriptionData.child_id = remoteMessage.data["child_id"]?.toLong() ?: 0L
                            showPrescriptionNotification(prescriptionData)
                        } else if (strData.contains("count=appointments") && strData.contains("Bill of Rs")) {
                            val invoiceData = InvoiceNotification()
                            invoiceData.count = remoteMessage.data["count"] ?: ""
                            invoiceData.image = remoteMessage.data["image"] ?: ""
                            invoiceData.notId = remoteMessage.data["notId"]?.toLong() ?: 0L
                            invoiceData.title = "View Invoice"
                            invoiceData.doctor_name = remoteMessage.data["doctor_name"] ?: ""
                            invoiceData.doctor_id = remoteMessage.data["doctor_id"]?.toLong() ?: 0L
                            invoiceData.message = remoteMessage.data["message"] ?: ""
                            invoiceData.child_id = remoteMessage.data["child_id"]?.toLong() ?: 0L
                            invoiceData.clinic_name = remoteMessage.data["clinic_name"] ?: ""
                            invoiceData.appointment_time = remoteMessage.data["appointment_time"] ?: ""
                            showInvoiceNotification(invoiceData)
                        } else if (strData.contains("count=handouts") && strData.contains("read this article")) {
                            val message = remoteMessage.data["message"] ?: ""
                            showHandoutNotification(message)

                        }
                    }
                } catch (e: Exception) {
                    // The error is only printed. The payload is not kept or retried.
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Decodes a call signal from the CONTENT field and broadcasts it to the matching receiver. An
     * empty or missing content does nothing. A missing timestamp is passed to TimeHelper as 0.
     */
    private fun showCallNotification(remoteMessage: RemoteMessage, sender: User?) {
        val message = remoteMessage.data[DBConstants.CONTENT]
        val msgTimestamp = remoteMessage.data[DBConstants.TIMESTAMP]
        val requestFrom = remoteMessage.data["requestFrom"]
        if (!message.isNullOrEmpty()) {
            val timestamp = msgTimestamp?.toLong() ?: 0L
            val appCallTime = TimeHelper.getAppCallTime(timestamp)
            // Signals are acted on only when getAppCallTime returns less than 90. For example, a
            // result of 89 proceeds and a result of 120 is ignored.
            if (appCallTime < 90) {
                // Takes the text between the first "_8684_" and the next "_5179_":
                // "A_8684_B_5179_C" gives "B". Content without "_8684_" gives null, and an
                // unmatched result does nothing.
                val msg = message?.split("_8684_")?.getOrNull(1)?.split("_5179_")?.getOrNull(0)
                when (msg) {
                    "unique_key_2134_initiate_consultation_call" -> {
                        // The incoming signal is broadcast at once and is also posted by
                        // sendCallNotification as an ongoing notification. That notification's
                        // content intent carries these same extras.
                        val i = Intent(applicationContext, IncomingCallReceiver::class.java)
                        i.putExtra("incoming call initiate", "incoming call initiate")
                        i.putExtra("message", message)
                        i.putExtra("requestFrom", requestFrom)
                        i.putExtra("MODEL", sender)
                        i.action = "incoming call initiate"
                        sendBroadcast(i)

                        sendCallNotification(message, requestFrom ?: "", sender)
                    }

                    "unique_key_2134_initiate_consultation_call_decline" -> {
                        // Decline and end broadcasts carry no sender or message. Only the action
                        // string identifies them.
                        val intent = Intent(applicationContext, DeclineCallReceiver::class.java)
                        intent.putExtra("call decline", "call decline")
                        intent.action = "call decline"
                        sendBroadcast(intent)
                    }

                    "unique_key_2134_initiate_consultation_call_answer" -> {
                        // Unlike decline and end, the answer broadcast carries the sender and the
                        // raw content, the same as the incoming broadcast.
                        val intent = Intent(applicationContext, AnswerCallReceiver::class.java)
                        intent.putExtra("call answer", "call answer")
                        intent.putExtra("MODEL", sender)
                        intent.putExtra("message", message)
                        intent.action = "call answer"
                        sendBroadcast(intent)
                    }

                    "unique_key_2134_initiate_consultation_call_end" -> {
                        val intent = Intent(applicationContext, EndCallReceiver::class.java)
                        intent.putExtra("call end", "call end")
                        intent.action = "call end"
                        sendBroadcast(intent)
                    }

                }
            }
        }
    }

    /**
     * Posts a tap-to-open notification on the default channel. A random id per call lets
     * successive prescriptions stack instead of replacing each other, unless two random ids happen
     * to collide.
     */
    private fun showPrescriptionNotification(data: PrescriptionNotification?) {
        val notificationId = Random().nextInt()
        val contentIntent = getPrescriptionPendingIntent(notificationId, data)

        // All notifications in this class, call notifications included, share this one channel id.
        val channelId = getString(R.string.default_notification_channel_id)

        val builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(data?.title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(data?.message))
                .setContentText(data?.message)
                .setContentIntent(contentIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // When a channel with this id already exists, Android keeps its importance and only
            // updates its name, so calling this before every notify leaves its settings as first
            // created.
            val channel = NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Follows the same steps as showPrescriptionNotification, with the pending intent built from
     * invoice data.
     */
    private fun showInvoiceNotification(data: InvoiceNotification?) {
        val notificationId = Random().nextInt()
        val contentIntent = getInvoicePendingIntent(notificationId, data)

        val channelId = getString(R.string.default_notification_channel_id)

        val builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(data?.title)
                .setStyle(NotificationCompat.BigTextStyle().bigText(data?.message))
                .setContentText(data?.message)
                .setContentIntent(contentIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * The body comes from the payload text, and the title from the hint_handouts string.
     */
    private fun showHandoutNotification(message: String) {
        val notificationId = Random().nextInt()
        val contentIntent = getHandoutPendingIntent(notificationId)

        val channelId = getString(R.string.default_notification_channel_id)

        val builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.hint_handouts))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentIntent(contentIntent)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Below API 24, every prescription uses request code 1 with FLAG_UPDATE_CURRENT, so all such
     * notifications share one PendingIntent holding the latest extras. From API 24 on, the random
     * notification id is the request code, so each notification keeps its own intent.
     */
    private fun getPrescriptionPendingIntent(notId: Int, data: PrescriptionNotification?): PendingIntent {
        return if (NotificationHelper.isBelowApi24()) {

            if (data != null) {
                val intent = Intent(this, MainActivity::class.java)
                // "uid" carries child_id, which is 0 when the payload had none.
                intent.putExtra("uid", data.child_id)
                val stackBuilder = TaskStackBuilder.create(this)
                // The stack includes MainActivity's declared parent chain, so Back from the opened
                // screen follows that chain.
                stackBuilder.addNextIntentWithParentStack(intent)
                stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)!!
            } else {
                // With no data, MainActivity opens directly with no extras and no parent stack.
                PendingIntent.getActivity(this,
                        1, Intent(this, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT)
            }

        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("uid", data?.child_id)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            // FLAG_IMMUTABLE keeps the intent's contents fixed for other apps. FLAG_UPDATE_CURRENT
            // still replaces the extras when the same request code is reused.
            stackBuilder.getPendingIntent(notId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
        }
    }

    /**
     * Builds the invoice intent the same way as getPrescriptionPendingIntent, including the shared
     * request code 1 below API 24.
     */
    private fun getInvoicePendingIntent(notId: Int, data: InvoiceNotification?): PendingIntent {
        return if (NotificationHelper.isBelowApi24()) {

            if (data != null) {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("uid", data.child_id)
                val stackBuilder = TaskStackBuilder.create(this)
                stackBuilder.addNextIntentWithParentStack(intent)
                stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)!!
            } else {
                PendingIntent.getActivity(this,
                        1, Intent(this, MainActivity::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT)
            }

        } else {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("uid", data?.child_id)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            stackBuilder.getPendingIntent(notId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
        }
    }

    /**
     * Opens MainActivity with its parent stack and no extras. The request-code rule matches the
     * other intent builders.
     */
    private fun getHandoutPendingIntent(notId: Int): PendingIntent {
        return if (NotificationHelper.isBelowApi24()) {
            val intent = Intent(this, MainActivity::class.java)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT)!!
        } else {
            val intent = Intent(this, MainActivity::class.java)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            stackBuilder.getPendingIntent(notId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
        }
    }

    /**
     * Builds a received Message from the payload and passes it with its sender to
     * NotificationHelper.handleNewMessage. The sent type in the payload is converted to its
     * received counterpart.
     */
    private fun handleChatNotification(remoteMessage: RemoteMessage, messageId: String?, sender: User) {
        // Only the presence of the "isGroup" key counts. A payload with "isGroup=false" is still
        // treated as a group message.
        val isGroup = remoteMessage.data.containsKey("isGroup")
        val fromPhone = remoteMessage.data["phone"]
        val content = remoteMessage.data[DBConstants.CONTENT]
        val timestamp = remoteMessage.data[DBConstants.TIMESTAMP]
        // TYPE must be present and numeric. A missing key throws NullPointerException and "abc"
        // throws NumberFormatException. On the database-callback path, neither exception is inside
        // onMessageReceived's try.
        val type = Integer.parseInt(remoteMessage.data[DBConstants.TYPE]!!)
        val from = remoteMessage.data[DBConstants.FROM_ID]
        val to = remoteMessage.data["toId"]
        val metaData = remoteMessage.data["metadata"]
        val typeReceived = MessageType.convertSentToReceived(type)
        var mDownloadUploadStat = DownloadManager.STAT_NOT_STARTED
        // Messages whose FROM_ID equals the signed-in uid are dropped before any Message is built.
        if (from == FireManager.getUid()) {
            return
        }
        val message = Message().apply {
            this.content = content
            this.timestamp = timestamp
            fromId = from
            this.type = typeReceived
            messageId.let {
                this.messageId = it
            }
            this.metadata = metaData
            // Group chats are keyed by toId and one-to-one chats by the sender's id, which is why
            // chatId depends on isGroup.
            this.toId = to
            this.chatId = if (isGroup) to else from
            this.isGroup = isGroup


        }
        if (isGroup) {
            // The sender's phone is stored only on group messages.
            message.fromPhone = fromPhone
        }
        // Only the first matching branch applies. A payload carrying both "thumb" and "fileSize"
        // keeps only the thumb. Text, contact and location are marked STAT_DONE; everything else keeps the
        // default STAT_NOT_STARTED.
        if (MessageType.isSentText(type)) {
            mDownloadUploadStat = DownloadManager.STAT_DONE
        } else if (remoteMessage.data.containsKey("contact")) {
            mDownloadUploadStat = DownloadManager.STAT_DONE
            // The "contact" value is parsed as JSON into a phone list and stored with the content
            // text in a RealmContact.
            val phoneNumbers = JsonUtil.getPhoneNumbersList(remoteMessage.data["contact"])
            val contact = RealmContact(content, phoneNumbers)
            message.contact = contact
        } else if (remoteMessage.data.containsKey("location")) {
            mDownloadUploadStat = DownloadManager.STAT_DONE
            message.location = JsonUtil.getRealmLocationFromJson(remoteMessage.data["location"])
        } else if (remoteMessage.data.containsKey("thumb")) {
            val thumbnail = remoteMessage.data["thumb"]
            // In this branch mediaDuration is kept for any type. In the branch below it is kept
            // only for audio and voice types.
            if (remoteMessage.data.containsKey("mediaDuration")) {
                message.mediaDuration = remoteMessage.data["mediaDuration"]
            }
            message.thumb = thumbnail
        } else if (remoteMessage.data.containsKey("mediaDuration") && (type == MessageType.SENT_AUDIO || type == MessageType.SENT_VOICE_MESSAGE)) {
            message.mediaDuration = remoteMessage.data["mediaDuration"]
        } else if (remoteMessage.data.containsKey("fileSize")) {
            message.fileSize = remoteMessage.data["fileSize"]
        }
        if (remoteMessage.data.containsKey("quotedMessageId")) {
            val quotedMessageId = remoteMessage.data["quotedMessageId"]
            // refresh brings this Realm instance up to date with writes made elsewhere, so a
            // quoted message saved just before can be found. A quoted message that is not found is
            // left unset.
            RealmHelper.getInstance().refresh()
            val quotedMessageRealm = RealmHelper.getInstance().getMessage(quotedMessageId, from)
            if (quotedMessageRealm != null) {
                val quotedMessage = QuotedMessage.messageToQuotedMessage(quotedMessageRealm)
                message.quotedMessage = quotedMessage
            }
        }
        // The transfer state is set once, after the branch chain above has chosen it.
        message.downloadUploadStat = mDownloadUploadStat
        val notificationHelper = NotificationHelper(this)
        notificationHelper.handleNewMessage(sender, message)
    }

    /**
     * The refreshed token is only logged. This method neither stores it nor sends it anywhere.
     */
    override fun onNewToken(token: String) {

        Timber.d("Refreshed token")
    }


    /**
     * Posts the ongoing incoming-call notification under fixed id 1099. Decline and Accept both
     * broadcast to CallActionReceiver, told apart by the CALL_RECEIVE_ACTION extra and the intent
     * action. Tapping the notification body broadcasts the incoming-call intent to
     * IncomingCallReceiver.
     */
    private fun sendCallNotification(message: String?, requestFrom: String, sender: User?) {
        val i = Intent(applicationContext, IncomingCallReceiver::class.java)
        i.putExtra("incoming call initiate", "incoming call initiate")
        i.putExtra("message", message)
        i.putExtra("requestFrom", requestFrom)
        i.putExtra("MODEL", sender)
        i.action = "incoming call initiate"

        val answerIntent = Intent(baseContext, CallActionReceiver::class.java)
        answerIntent.putExtra("CALL_RECEIVE_ACTION", "CALL_RECEIVE_ACTION")
        answerIntent.putExtra("MODEL", sender)
        answerIntent.putExtra("message", message)
        answerIntent.putExtra("requestFrom", requestFrom)
        answerIntent.action = "RECEIVE_CALL"

        val cancelIntent = Intent(baseContext, CallActionReceiver::class.java)
        cancelIntent.putExtra("CALL_RECEIVE_ACTION", "CALL_CANCEL_ACTION")
        cancelIntent.putExtra("MODEL", sender)
        cancelIntent.putExtra("message", message)
        cancelIntent.putExtra("requestFrom", requestFrom)
        cancelIntent.action = "CANCEL_CALL"

        // The separate request codes 1200 and 1201, plus distinct actions, keep the two action
        // PendingIntents apart. FLAG_UPDATE_CURRENT refreshes their extras for each new call.
        val answerPendingIntent = PendingIntent.getBroadcast(baseContext, 1200, answerIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val cancelPendingIntent = PendingIntent.getBroadcast(baseContext, 1201, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // FLAG_ONE_SHOT lets this content intent be sent only once.
        val contentPendingIntent = PendingIntent.getBroadcast(baseContext,
                0,
                i,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
        val channelId = getString(R.string.default_notification_channel_id)
        // message is non-null here because showCallNotification checked it. The shown text is the
        // part before the first "_8684_": for example, "A_8684_B_5179_C" is shown as "Incoming A".
        val cMsg = message!!.split("_8684_")[0]

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        // The timeout is 60000 × 0.75 = 45000 ms, so the system removes the notification after 45
        // seconds on API 26 and above. setOngoing keeps the user from swiping it away. Each action
        // label is coloured through an HTML font tag holding the resolved colour int.
        val builder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(AppAndroidUtils.getDoctorNameWithDr(sender?.userName))
                .setStyle(NotificationCompat.BigTextStyle().bigText("Incoming $cMsg"))
                .setContentText("Incoming $cMsg")
                .setAutoCancel(false)
                .setOngoing(true)
                .setTimeoutAfter(60000.times(0.75).toLong())
                .addAction(
                        0,
                        HtmlCompat.fromHtml("<font color=\"" + ContextCompat.getColor(applicationContext, R.color.red) + "\">" + getString(R.string.hint_decline) + "</font>",
                                HtmlCompat.FROM_HTML_MODE_LEGACY),
                        cancelPendingIntent
                ) // #0
                .addAction(
                        0,
                        HtmlCompat.fromHtml("<font color=\"" + ContextCompat.getColor(applicationContext, R.color.blue_header_color) + "\">" + getString(R.string.hint_accept) + "</font>",
                                HtmlCompat.FROM_HTML_MODE_LEGACY),
                        answerPendingIntent
                )  // #1
                .setSound(soundUri)
                .setContentIntent(contentPendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
        // The fixed id 1099 makes a new incoming call replace any call notification still showing,
        // and the same id is needed to cancel it.
        notificationManager.notify(1099, builder.build())

    }

}
