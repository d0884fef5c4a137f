/*
 * Schedules and runs one-off network jobs tied to a message id. schedule saves a JobId record that
 * maps the string id to an integer job id, then hands a persisted JobInfo carrying the extras to
 * the shared scheduler. onStartJob reads the "action-type" extra and pushes a message state,
 * pushes a voice-message state, sends a reply or downloads a message, and each branch ends in an
 * async callback. onFinishJob drops the stored mapping on success and calls jobFinished, asking
 * for a reschedule when the work failed. cancel reads the stored mapping to find which integer id
 * to cancel.
 */
package com.soldarel.connect.chat.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.soldarel.connect.chat.model.JobId;
import com.soldarel.connect.chat.model.Message;
import com.soldarel.connect.chat.model.UnUpdatedStat;
import com.soldarel.connect.chat.utils.DownloadManager;
import com.soldarel.connect.chat.utils.FireManager;
import com.soldarel.connect.chat.utils.JobSchedulerSingleton;
import com.soldarel.connect.chat.utils.RealmHelper;

import io.realm.RealmResults;

public class NetworkJobService extends JobService {
    /**
     * The extras must carry "action-type", because a null action makes the equals call below
     * throw.
     */
    public static void schedule(Context context, String id, PersistableBundle extras) {
        ComponentName componentName = new ComponentName(context, NetworkJobService.class);
        JobInfo.Builder builder;
        String action = extras.getString("action-type");
        // The JobId row is saved before scheduling so later calls can turn the string id back into
        // the generated integer job id. Voice-state jobs are flagged to keep them apart from other
        // jobs for the same id.
        JobId jobId = new JobId(id,action.equals("intent-action-update-voice-message-state"));
        RealmHelper.getInstance().saveJobId(jobId);

        // A 1 ms latency and 1 ms deadline ask for the job to run almost at once. The platform
        // runs a job at its override deadline even if the network constraint is not yet met.
        builder = new JobInfo.Builder(jobId.getJobId(), componentName)
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setExtras(extras);
        JobInfo info = builder.build();
        JobSchedulerSingleton.getInstance().schedule(info);
    }

    public static void cancel(String id) {
        // Only non-voice mappings are searched here, and -1 means no job id was stored for this
        // id, so nothing is cancelled.
        int jobId = RealmHelper.getInstance().getJobId(id, false);
        if (jobId != -1) JobSchedulerSingleton.getInstance().cancel(jobId);

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String action = extras.getString("action-type");
        boolean isVoiceMessage = isVoiceMessage(params);
        String id = extras.getString("messageId");
        String chatId = extras.getString("extra-chat-id");
        // Pushes this message's new state and records it locally on success, or queues it as an
        // un-updated stat on failure. It then retries every queued stat.
        if (action.equals("intent-action-update-message-state")) {
            String myUid = extras.getString("my_uid");
            int state = extras.getInt("stat", 0);


            FireManager.updateMessageStat(myUid, id, state, success -> {
                if (success) {
                    RealmHelper.getInstance().updateMessageStatLocally(id, state);
                    RealmHelper.getInstance().deleteUnUpdateStat(id);
                } else
                    RealmHelper.getInstance().saveUnUpdatedMessageStat(myUid, id, state);

                RealmResults<UnUpdatedStat> results = RealmHelper.getInstance().getUnUpdateMessageStat();
                // With nothing queued, the job ends as a success.
                if (results.isEmpty()) onFinishJob(params, false);
                else {
                    int i = 0;
                    int total = results.size();
                    for (UnUpdatedStat u : results) {
                        // finalI holds this item's 1-based position. With 3 queued stats, only the
                        // callback of the third in iteration order finishes the job, so the
                        // reschedule flag reflects that item's outcome alone.
                        int finalI = ++i;
                        FireManager.updateMessageStat(u.getMyUid(), u.getMessageId(), u.getStatToBeUpdated(), s -> {
                            if (s) {
                                RealmHelper.getInstance().updateMessageStatLocally(u.getMessageId(), u.getStatToBeUpdated());
                                RealmHelper.getInstance().deleteUnUpdateStat(u.getMessageId());
                                RealmHelper.getInstance().deleteJobId(u.getMessageId(), isVoiceMessage);
                            }
                            if (finalI == total) {
                                NetworkJobService.this.jobFinished(params, !s);
                            }
                        });
                    }
                }
            });
        } else if (action.equals("intent-action-update-voice-message-state")) {
            String myUid = extras.getString("my_uid");
            FireManager.updateVoiceMessageStat(myUid, id, success -> {
                if (success) {
                    RealmHelper.getInstance().updateVoiceMessageStatLocally(id);
                    RealmHelper.getInstance().deleteUnUpdatedVoiceMessageStat(id);

                } else
                    RealmHelper.getInstance().saveUnUpdatedVoiceMessageStat(myUid, id, true);
                onFinishJob(params, !success);
            });
        } else {
            // A reply sends the stored message, and in one-to-one chats it marks the chat read
            // after a successful send.
            if (action.equals("intent-action-handle-reply")) {
                Message message = RealmHelper.getInstance().getMessage(id, chatId);
                if (message != null) {
                    DownloadManager.sendMessage(message, success -> {
                        if (success && !message.isGroup())
                            FireManager.setMessagesAsRead(NetworkJobService.this, message.getChatId());
                        onFinishJob(params, !success);
                    });
                } else onFinishJob(params, false);
            } else {
                Message message = RealmHelper.getInstance().getMessage(id, chatId);
                if (message != null) {
                    // Any other action downloads the message's content, and a failure asks for a
                    // reschedule.
                    DownloadManager.request(message, success -> onFinishJob(params, !success));
                } else onFinishJob(params, false);
            }
        }
        // Returning true tells the system the work goes on after return, so jobFinished must be
        // called from the callbacks.
        return true;

    }

    private boolean isVoiceMessage(JobParameters params) {
        String action = params.getExtras().getString("action-type");
        return action.equals("intent-action-update-voice-message-state");
    }


    @Override
    public boolean onStopJob(JobParameters params) {
        int id = params.getJobId();
        boolean isVoiceMessage = isVoiceMessage(params);
        RealmHelper.getInstance().getJobId(id, isVoiceMessage);
        // Returning true asks the system to reschedule a job that was stopped early.
        return true;
    }

    private void onFinishJob(JobParameters params, boolean failed) {
        // Only successful runs drop the stored mapping. A failed run keeps it so the rescheduled
        // job can still be found by cancel.
        if (!failed) {
            String id = params.getExtras().getString("id");
            RealmHelper.getInstance().deleteJobId(id, isVoiceMessage(params));
        }
        jobFinished(params, failed);
    }
}
