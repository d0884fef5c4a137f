package com.soldarel.connect.chat.utils;

import com.soldarel.connect.chat.model.Message;
import com.soldarel.connect.chat.model.User;
import com.soldarel.connect.chat.model.constants.MessageStat;

/**
 * Creates this user's outgoing messages to a chat user and stores them in Realm, where
 * NetworkJobService and the conversation find them; sending is a separate step.
 */
public class MessageCreator {
    public static class Builder {
        private final User user;
        private final int type;
        private String text;

        /** type is a sent MessageType, for example MessageType.SENT_CALL_ALERT (79). */
        public Builder(User user, int type) {
            this.user = user;
            this.type = type;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** A message of the conversation: stored with its chat. */
        public Message build() {
            Message message = create();
            RealmHelper.getInstance().saveMessage(message);
            return message;
        }

        /**
         * A call alert (its text carries the call type and meeting link): stored for sending, but
         * it opens no chat and stays out of the conversation.
         */
        public Message buildCallAlert() {
            Message message = create();
            RealmHelper.getInstance().saveObjectToRealm(message);
            return message;
        }

        private Message create() {
            Message message = new Message();
            message.setMessageId(FireConstants.messagesRef.push().getKey());
            message.setFromId(FireManager.getUid());
            message.setToId(user.getUid());
            message.setChatId(user.getUid());
            message.setType(type);
            message.setContent(text);
            message.setTimestamp(String.valueOf(System.currentTimeMillis()));
            message.setMessageStat(MessageStat.PENDING);
            message.setDownloadUploadStat(DownloadManager.STAT_DONE);
            return message;
        }
    }
}
