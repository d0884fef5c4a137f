/*
 * Turns a message that arrived by push into a stored message, an optional media download and a
 * notification. Each chat id maps to one notification id and one PendingIntent request code. As a
 * result, a chat shows at most one notification, which the newest message replaces.
 * cancelNotification and messageDeleted remove it by that same id.
 */
package com.soldarel.connect.chat.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.soldarel.connect.R;
import com.soldarel.connect.chat.activities.ChatActivity;
import com.soldarel.connect.chat.model.Chat;
import com.soldarel.connect.chat.model.Message;
import com.soldarel.connect.chat.model.User;
import com.soldarel.connect.chat.model.constants.MessageType;

/**
 * Chat notifications: one per chat (its id from the chat id), opening the conversation.
 */
public class NotificationHelper {
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * API 24 is Android N.
     */
    public static boolean isBelowApi24() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Stores a message that arrived by push and, unless its chat is muted, shows it. A received
     * image or video is then downloaded through ServiceHelper.
     */
    public void handleNewMessage(User user, Message message) {
        // The message is saved before the mute check, so a muted chat still receives and stores
        // it.
        RealmHelper.getInstance().saveMessage(message);
        // Only images and videos still waiting for a download start one. Voice messages and audio
        // do not start one here.
        if (MessageType.isMedia(message.getType()) && message.getDownloadUploadStat() == DownloadManager.STAT_NOT_STARTED) {
            ServiceHelper.startNetworkRequest(context, message.getMessageId(), message.getChatId());
        }
        Chat chat = RealmHelper.getInstance().getChat(message.getChatId());
        // A chat missing from Realm counts as unmuted, so the notification is shown.
        if (chat != null && chat.isMuted()) return;

        Intent intent = new Intent(context, ChatActivity.class);
        // ChatActivity receives the chat id under the key "uid".
        intent.putExtra("uid", message.getChatId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the chat's notification id as the request code gives each chat its own
        // PendingIntent. FLAG_UPDATE_CURRENT then refreshes that chat's intent instead of reusing
        // stale extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, getNotificationId(message.getChatId()),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = context.getString(R.string.default_notification_channel_id);
        // Channels exist only from Android O. Creating one that already exists with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String text = getNotificationText(message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(user.getUserName())
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        // Notifying with the chat's id replaces any notification already shown for that chat.
        NotificationManagerCompat.from(context).notify(getNotificationId(message.getChatId()), builder.build());
    }

    /**
     * Media messages get a fixed label because their content is a URL. All other types, text
     * included, show their content as it is.
     */
    private static String getNotificationText(Message message) {
        switch (message.getType()) {
            case MessageType.RECEIVED_IMAGE:
                return "Photo";
            case MessageType.RECEIVED_VIDEO:
                return "Video";
            case MessageType.RECEIVED_VOICE_MESSAGE:
                return "Voice message";
            case MessageType.RECEIVED_AUDIO:
                return "Audio";
            default:
                return message.getContent();
        }
    }

    /** A deleted message no longer shows: its chat's notification is removed. */
    public void messageDeleted(Message message) {
        // The whole chat's notification is removed, not just the line for this message.
        cancelNotification(message.getChatId());
    }

    public void cancelNotification(String chatId) {
        NotificationManagerCompat.from(context).cancel(getNotificationId(chatId));
    }

    private static int getNotificationId(String chatId) {
        // A null chat id maps to notification id 0.
        return chatId == null ? 0 : chatId.hashCode();
    }
}
