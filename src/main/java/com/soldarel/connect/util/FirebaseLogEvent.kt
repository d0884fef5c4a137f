package com.soldarel.connect.util

import android.os.Bundle
import timber.log.Timber

/**
 * Records an app event with its parameters. The app carries no analytics library, so the event is
 * written to the app log.
 */
object FirebaseLogEvent {

    private const val EVENT_NAME = "appointment_failed"

    fun saveFirebaseEvent(bundle: Bundle) {
        val parameters = bundle.keySet().joinToString(", ") { key -> "$key=${bundle.get(key)}" }
        Timber.i("event %s: %s", EVENT_NAME, parameters)
    }
}
