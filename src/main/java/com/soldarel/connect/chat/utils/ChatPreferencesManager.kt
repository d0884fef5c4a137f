package com.soldarel.connect.chat.utils

import android.content.Context
import android.content.SharedPreferences
import com.soldarel.connect.base.App

/**
 * The chat's own preferences: whether the push token reached the chat user's record, and which
 * presence (LastSeenStates) this user last wrote.
 */
object ChatPreferencesManager {
    private const val PREFERENCES_NAME = "chat_preferences"
    private const val KEY_TOKEN_SAVED = "token_saved"
    private const val KEY_LAST_SEEN_STATE = "last_seen_state"

    private val preferences: SharedPreferences
        get() = App.appContext!!.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun setTokenSaved(isSaved: Boolean) {
        preferences.edit().putBoolean(KEY_TOKEN_SAVED, isSaved).apply()
    }

    @JvmStatic
    fun getLastSeenState(): Int = preferences.getInt(KEY_LAST_SEEN_STATE, 0)

    @JvmStatic
    fun setLastSeenState(state: Int) {
        preferences.edit().putInt(KEY_LAST_SEEN_STATE, state).apply()
    }
}
