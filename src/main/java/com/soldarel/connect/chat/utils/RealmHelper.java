package com.soldarel.connect.chat.utils;

import com.soldarel.connect.chat.model.Chat;
import com.soldarel.connect.chat.model.DeletedMessage;
import com.soldarel.connect.chat.model.JobId;
import com.soldarel.connect.chat.model.Message;
import com.soldarel.connect.chat.model.UnUpdatedStat;
import com.soldarel.connect.chat.model.User;
import com.soldarel.connect.chat.model.constants.MessageStat;
import com.soldarel.connect.chat.model.constants.MessageType;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The chat's local store: users, messages, chats, scheduler job ids and message states that still
 * have to reach the Database. Writes run in Realm transactions.
 */
public class RealmHelper {
    private static RealmHelper instance;
    private final Realm realm;

    private RealmHelper() {
        realm = Realm.getDefaultInstance();
    }

    public static synchronized RealmHelper getInstance() {
        if (instance == null) instance = new RealmHelper();
        return instance;
    }

    public void refresh() {
        realm.refresh();
    }

    /** Saves object, replacing the stored one with the same primary key. */
    public void saveObjectToRealm(RealmObject object) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(object));
    }

    // ---- users

    /** The user with this server id (the "id" field, not the uid). */
    public User getUserById(String id) {
        return realm.where(User.class).equalTo("id", id).findFirst();
    }

    public User getUser(String uid) {
        return realm.where(User.class).equalTo("uid", uid).findFirst();
    }

    public void deleteUserTable() {
        realm.executeTransaction(r -> r.delete(User.class));
    }

    // ---- chats

    public Chat getChat(String chatId) {
        return realm.where(Chat.class).equalTo("chatId", chatId).findFirst();
    }

    public void setMuted(String chatId, boolean isMuted) {
        Chat chat = getChat(chatId);
        if (chat != null) realm.executeTransaction(r -> chat.setMuted(isMuted));
    }

    // ---- messages

    /** Saves a message of a conversation and creates its chat when it has none yet. */
    public void saveMessage(Message message) {
        realm.executeTransaction(r -> {
            r.copyToRealmOrUpdate(message);
            if (getChat(message.getChatId()) == null) r.copyToRealm(new Chat(message.getChatId()));
        });
    }

    public Message getMessage(String messageId) {
        return realm.where(Message.class).equalTo("messageId", messageId).findFirst();
    }

    public Message getMessage(String messageId, String chatId) {
        return realm.where(Message.class).equalTo("messageId", messageId).equalTo("chatId", chatId).findFirst();
    }

    /** The conversation's messages, oldest first, without call alerts and deleted messages. */
    public List<Message> getMessagesInChat(String chatId) {
        RealmResults<Message> results = realm.where(Message.class).equalTo("chatId", chatId)
                .sort("timestamp", Sort.ASCENDING).findAll();
        List<Message> messages = new ArrayList<>();
        for (Message message : results) {
            int type = message.getType();
            if (type == MessageType.SENT_CALL_ALERT || type == MessageType.RECEIVED_CALL_ALERT) continue;
            if (getDeletedMessage(message.getMessageId()) != null) continue;
            messages.add(message);
        }
        return messages;
    }

    /** The images and videos of the conversation, oldest first. */
    public List<Message> getMediaInChat(String chatId) {
        List<Message> media = new ArrayList<>();
        for (Message message : getMessagesInChat(chatId)) {
            if (MessageType.isMedia(message.getType())) media.add(message);
        }
        return media;
    }

    /** The messages the other user sent in this conversation that are not marked read yet. */
    public List<Message> getUnreadReceivedMessages(String chatId) {
        List<Message> unread = new ArrayList<>();
        for (Message message : realm.where(Message.class).equalTo("chatId", chatId).findAll()) {
            if (!MessageType.isSentType(message.getType()) && message.getMessageStat() != MessageStat.READ) {
                unread.add(message);
            }
        }
        return unread;
    }

    /** Marks the message deleted; it then stays out of the conversation, even if it arrives later. */
    public void setMessageDeleted(String messageId) {
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(new DeletedMessage(messageId)));
    }

    public DeletedMessage getDeletedMessage(String messageId) {
        return realm.where(DeletedMessage.class).equalTo("messageId", messageId).findFirst();
    }

    public void updateMessageStatLocally(String messageId, int stat) {
        Message message = getMessage(messageId);
        if (message != null) realm.executeTransaction(r -> message.setMessageStat(stat));
    }

    public void updateVoiceMessageStatLocally(String messageId) {
        Message message = getMessage(messageId);
        if (message != null) realm.executeTransaction(r -> message.setVoiceMessageSeen(true));
    }

    public void updateDownloadUploadStat(String messageId, int stat) {
        Message message = getMessage(messageId);
        if (message != null) realm.executeTransaction(r -> message.setDownloadUploadStat(stat));
    }

    /** Records where a downloaded file was saved and marks the transfer done. */
    public void setMessageLocalPath(String messageId, String localPath, int stat) {
        Message message = getMessage(messageId);
        if (message != null) realm.executeTransaction(r -> {
            message.setLocalPath(localPath);
            message.setDownloadUploadStat(stat);
        });
    }

    // ---- message states waiting for the Database

    public void saveUnUpdatedMessageStat(String myUid, String messageId, int stat) {
        saveUnUpdatedStat(new UnUpdatedStat(myUid, messageId, stat, false));
    }

    public void saveUnUpdatedVoiceMessageStat(String myUid, String messageId, boolean isVoiceMessage) {
        saveUnUpdatedStat(new UnUpdatedStat(myUid, messageId, MessageStat.READ, isVoiceMessage));
    }

    /** Keeps one waiting state per message and kind (text or voice): a newer one replaces it. */
    private void saveUnUpdatedStat(UnUpdatedStat stat) {
        boolean isVoiceMessage = stat.isVoiceMessage();
        realm.executeTransaction(r -> {
            r.where(UnUpdatedStat.class).equalTo("messageId", stat.getMessageId())
                    .equalTo("isVoiceMessage", isVoiceMessage).findAll().deleteAllFromRealm();
            r.copyToRealm(stat);
        });
    }

    public RealmResults<UnUpdatedStat> getUnUpdateMessageStat() {
        return realm.where(UnUpdatedStat.class).equalTo("isVoiceMessage", false).findAll();
    }

    public void deleteUnUpdateStat(String messageId) {
        deleteUnUpdatedStat(messageId, false);
    }

    public void deleteUnUpdatedVoiceMessageStat(String messageId) {
        deleteUnUpdatedStat(messageId, true);
    }

    private void deleteUnUpdatedStat(String messageId, boolean isVoiceMessage) {
        realm.executeTransaction(r -> r.where(UnUpdatedStat.class).equalTo("messageId", messageId)
                .equalTo("isVoiceMessage", isVoiceMessage).findAll().deleteAllFromRealm());
    }

    // ---- scheduler job ids

    /** A job id above every stored one (job ids are positive; SetLastSeenJob uses -5). */
    public int generateJobId() {
        Number max = realm.where(JobId.class).max("jobId");
        return max == null ? 1 : max.intValue() + 1;
    }

    public void saveJobId(JobId jobId) {
        realm.executeTransaction(r -> r.copyToRealm(jobId));
    }

    /** The scheduler job id stored for this message id, or -1. */
    public int getJobId(String id, boolean isVoiceMessage) {
        JobId jobId = realm.where(JobId.class).equalTo("id", id).equalTo("isVoiceMessage", isVoiceMessage).findFirst();
        return jobId == null ? -1 : jobId.getJobId();
    }

    /** The scheduler job id if an entry with it is still stored, or -1. */
    public int getJobId(int jobId, boolean isVoiceMessage) {
        JobId found = realm.where(JobId.class).equalTo("jobId", jobId).equalTo("isVoiceMessage", isVoiceMessage).findFirst();
        return found == null ? -1 : found.getJobId();
    }

    public void deleteJobId(String id, boolean isVoiceMessage) {
        realm.executeTransaction(r -> r.where(JobId.class).equalTo("id", id)
                .equalTo("isVoiceMessage", isVoiceMessage).findAll().deleteAllFromRealm());
    }
}
