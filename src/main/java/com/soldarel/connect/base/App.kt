package com.soldarel.connect.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import com.soldarel.connect.chat.job.SetLastSeenJob
import com.soldarel.connect.chat.utils.FireManager
import com.soldarel.connect.util.SharedPreferenceManager
import io.realm.Realm

/**
 * The application. It keeps the application context and the signed-in user's credentials that
 * every API call sends, restoring them from the stored user on a cold start, and counts the
 * started activities so that the chat can tell whether the app is in the foreground.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext

        if (SharedPreferenceManager.getUserLoginFlag(this)) {
            val user = SharedPreferenceManager.getUserInfo(this)
            apiKey = user.api_key ?: ""
            authToken = user.auth_token ?: ""
        }

        // The chat keeps its users and messages in Realm.
        Realm.init(this)
        // Writes the chat presence (online / last seen) while the app comes and goes.
        SetLastSeenJob.schedule(this)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) FireManager.setOnlineStatus()
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedActivities > 0 && --startedActivities == 0) FireManager.setLastSeen()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    companion object {
        var appContext: Context? = null

        /** Sent as the "api-key" header; empty when no one is signed in. */
        var apiKey: String = ""

        /** Sent as the "Authorization" header; empty when no one is signed in. */
        var authToken: String = ""

        /** Plays the ring-back tone of outgoing calls. */
        val toneGenerator: ToneGenerator by lazy {
            ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME)
        }

        private var startedActivities = 0

        /** True while at least one of the app's activities is started (on screen). */
        fun isBaseActivityVisible(): Boolean = startedActivities > 0
    }
}
