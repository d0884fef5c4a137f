/*
 * Realm record that pairs a string id with an integer scheduler job id and a flag marking
 * voice-message-state jobs. The integer comes from RealmHelper.generateJobId whenever an id-taking
 * constructor runs, so each new instance asks for a fresh value.
 */
package com.soldarel.connect.chat.model;

import com.soldarel.connect.chat.utils.RealmHelper;

import io.realm.RealmObject;

public class JobId extends RealmObject {
    private int jobId;
    private String id;
    private boolean isVoiceMessage;

    /**
     * Realm needs this no-argument constructor, which leaves jobId at 0 and the flag false.
     */
    public JobId() {
    }

    /**
     * Instances built by this constructor keep isVoiceMessage false.
     */
    public JobId(String id) {
        this.id = id;
        this.jobId = RealmHelper.getInstance().generateJobId();
    }

    public JobId(String id, boolean isVoiceMessage) {
        this.id = id;
        this.jobId = RealmHelper.getInstance().generateJobId();
        this.isVoiceMessage = isVoiceMessage;
    }

    public int getJobId() {
        return jobId;
    }

    public String getId() {
        return id;
    }

    public boolean isVoiceMessage() {
        return isVoiceMessage;
    }
}
