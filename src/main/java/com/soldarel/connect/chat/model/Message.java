/*
 * A Realm model made of private fields with matching getters and setters and no logic, so all
 * meaning comes from the code that fills and reads it. The chat screens read type to pick the
 * layout and video marker, content for the text or media source, localPath for the copy on the
 * device, and timestamp as a number held in a string.
 */
package com.soldarel.connect.chat.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One chat message, kept in Realm keyed by messageId. For a one-to-one chat, chatId is the uid of
 * the other user. type is a MessageType value (sent types for this user's own messages),
 * messageStat a MessageStat value and downloadUploadStat a DownloadManager state.
 */
public class Message extends RealmObject {
    /**
     * Primary key, so no two stored messages can share a messageId.
     */
    @PrimaryKey
    private String messageId;
    private String chatId;
    /**
     * Holds the text of a text message. For media it is the source that readers load when
     * localPath is null.
     */
    private String content;
    /**
     * Kept as a string. Readers parse it with toLongOrNull, so "1700000000000" gives a time, while
     * an empty or non-numeric value shows none.
     */
    private String timestamp;
    private String fromId;
    private String toId;
    /**
     * A plain int, so any value is accepted. MessageType.isSentType and isMedia decide how a
     * message is shown.
     */
    private int type;
    private String metadata;
    private boolean isGroup;
    private String fromPhone;
    /**
     * Linked Realm objects, which stay null when the message has no contact, location or quote.
     */
    private RealmContact contact;
    private RealmLocation location;
    private String mediaDuration;
    private String thumb;
    private String fileSize;
    private QuotedMessage quotedMessage;
    /**
     * Two separate int states: the file transfer state here, and the message state in messageStat.
     */
    private int downloadUploadStat;
    private int messageStat;
    private boolean voiceMessageSeen;
    /**
     * Path of the media on the device. When it is null, readers fall back to content.
     */
    private String localPath;

    /**
     * Realm requires a no-arg constructor.
     */
    public Message() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public String getFromPhone() {
        return fromPhone;
    }

    public void setFromPhone(String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public RealmContact getContact() {
        return contact;
    }

    public void setContact(RealmContact contact) {
        this.contact = contact;
    }

    public RealmLocation getLocation() {
        return location;
    }

    public void setLocation(RealmLocation location) {
        this.location = location;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public QuotedMessage getQuotedMessage() {
        return quotedMessage;
    }

    public void setQuotedMessage(QuotedMessage quotedMessage) {
        this.quotedMessage = quotedMessage;
    }

    public int getDownloadUploadStat() {
        return downloadUploadStat;
    }

    public void setDownloadUploadStat(int downloadUploadStat) {
        this.downloadUploadStat = downloadUploadStat;
    }

    public int getMessageStat() {
        return messageStat;
    }

    public void setMessageStat(int messageStat) {
        this.messageStat = messageStat;
    }

    public boolean isVoiceMessageSeen() {
        return voiceMessageSeen;
    }

    public void setVoiceMessageSeen(boolean voiceMessageSeen) {
        this.voiceMessageSeen = voiceMessageSeen;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
