package com.soldarel.connect.chat.utils

import android.app.job.JobScheduler
import android.content.Context
import com.soldarel.connect.base.App

/**
 * The system's JobScheduler, for the chat's jobs (NetworkJobService, SetLastSeenJob).
 */
object JobSchedulerSingleton {
    @JvmStatic
    fun getInstance(): JobScheduler =
        App.appContext!!.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
}
