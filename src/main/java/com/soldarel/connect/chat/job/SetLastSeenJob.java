/*
 * Keeps the user's presence in the backend in line with whether the app's base activity is on
 * screen. It runs every five minutes while any network is available and is persisted across
 * reboots. Each run compares visibility with the last state saved in chat preferences and writes
 * only when they differ.
 */
package com.soldarel.connect.chat.job;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.soldarel.connect.base.App;
import com.soldarel.connect.chat.model.constants.LastSeenStates;
import com.soldarel.connect.chat.utils.ChatPreferencesManager;
import com.soldarel.connect.chat.utils.FireManager;
import com.soldarel.connect.chat.utils.JobSchedulerSingleton;

import java.util.concurrent.TimeUnit;

public class SetLastSeenJob extends JobService {
    /**
     * A fixed id means scheduling again replaces the existing periodic job instead of adding
     * another one.
     */
    public static final int JOB_ID_SET_LAST_SEEN = -5;

    public static void schedule(Context context) {
        ComponentName componentName = new ComponentName(context, SetLastSeenJob.class);

        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID_SET_LAST_SEEN, componentName)
                .setPersisted(true)
                .setPeriodic(TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        JobSchedulerSingleton.getInstance().schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        int lastSeenState = ChatPreferencesManager.getLastSeenState();
        // Visible but not stored as ONLINE sets online, and hidden but not stored as LAST_SEEN
        // sets last seen. When the stored state already matches, nothing is written.
        if (App.Companion.isBaseActivityVisible() && lastSeenState != LastSeenStates.ONLINE)
            FireManager.setOnlineStatus();
        else if (!App.Companion.isBaseActivityVisible() && lastSeenState != LastSeenStates.LAST_SEEN)
            FireManager.setLastSeen();

        // Returning false marks the run as finished on return, so no jobFinished call follows.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false means a stopped run is not retried, and the next period runs as usual.
        return false;
    }
}
