package com.soldarel.connect.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.soldarel.connect.base.App
import com.soldarel.connect.model.dashboardNotifications.AddressAttributes
import com.soldarel.connect.model.user.Data
import java.util.UUID

/**
 * The app's stored settings and signed-in user, in one SharedPreferences file. The user is kept as
 * JSON. Members without a context use App.appContext.
 */
object SharedPreferenceManager {

    private const val PREFERENCES_NAME = "com.soldarel.connect.util.SharedPreferenceManager.prefs"

    private const val KEY_USER_LOGIN_FLAG = "user_login_flag"
    private const val KEY_USER_INFO = "user_info"
    private const val KEY_POSTAL_ADDRESS = "postal_address"
    private const val KEY_PERSONAL_CLINIC_ID = "personal_clinic_id"
    private const val KEY_REALM_DELETE = "realm_delete"
    private const val KEY_SELECTED_CHILD_NAME = "selected_child_name"
    private const val KEY_SELECTED_CHILD_ID = "selected_child_id"
    private const val KEY_SELECTED_CLINIC_APP_ID = "selected_clinic_app_id"
    private const val KEY_APP_POP_UP_WINDOW = "app_pop_up_window"
    private const val KEY_UNIQUE_ID = "unique_id"

    private val gson = Gson()

    private fun preferences(context: Context?): SharedPreferences {
        val ctx = context ?: App.appContext
            ?: throw IllegalStateException("No context: the application has not been created yet")
        return ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    // Signed-in flag

    fun getUserLoginFlag(context: Context?): Boolean =
        preferences(context).getBoolean(KEY_USER_LOGIN_FLAG, false)

    fun setUserLoginFlag(context: Context?, value: Boolean) {
        preferences(context).edit().putBoolean(KEY_USER_LOGIN_FLAG, value).apply()
    }

    fun clearUserLoginFlag(context: Context?) {
        preferences(context).edit().remove(KEY_USER_LOGIN_FLAG).apply()
    }

    // Signed-in user

    /** The stored user, or an empty Data when none is stored. */
    fun getUserInfo(context: Context?): Data {
        val json = preferences(context).getString(KEY_USER_INFO, null) ?: return Data()
        return try {
            gson.fromJson(json, Data::class.java) ?: Data()
        } catch (e: JsonParseException) {
            Data()
        }
    }

    fun setUserInfo(context: Context?, data: Data) {
        preferences(context).edit().putString(KEY_USER_INFO, gson.toJson(data)).apply()
    }

    fun clearUserInfo(context: Context?) {
        preferences(context).edit().remove(KEY_USER_INFO).remove(KEY_POSTAL_ADDRESS).apply()
    }

    /** The signed-in user's postal address as AddressActivity saved it, or null. */
    fun getPostalAddress(context: Context?): AddressAttributes? =
        preferences(context).getString(KEY_POSTAL_ADDRESS, null)?.let {
            try {
                gson.fromJson(it, AddressAttributes::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }

    fun setPostalAddress(context: Context?, address: AddressAttributes) {
        preferences(context).edit().putString(KEY_POSTAL_ADDRESS, gson.toJson(address)).apply()
    }

    /** The signed-in parent's id (the stored user's resource_id); "" when no one is signed in. */
    fun getUserId(context: Context?): String = getUserInfo(context).resource_id ?: ""

    // Personal clinic

    fun getPersonalClinicId(context: Context?): String =
        preferences(context).getString(KEY_PERSONAL_CLINIC_ID, "") ?: ""

    fun setPersonalClinicId(context: Context?, id: String) {
        preferences(context).edit().putString(KEY_PERSONAL_CLINIC_ID, id).apply()
    }

    // One-time local database clean-up marker

    fun getRealmDelete(context: Context?): String =
        preferences(context).getString(KEY_REALM_DELETE, "") ?: ""

    fun setRealmDelete(context: Context?, value: String) {
        preferences(context).edit().putString(KEY_REALM_DELETE, value).apply()
    }

    // Child chosen last (for the chat and booking screens)

    fun setSelectedChildName(name: String, id: String) {
        preferences(null).edit()
            .putString(KEY_SELECTED_CHILD_NAME, name)
            .putString(KEY_SELECTED_CHILD_ID, id)
            .apply()
    }

    fun getSelectedChildName(): String =
        preferences(null).getString(KEY_SELECTED_CHILD_NAME, "") ?: ""

    fun getSelectedChildID(): String =
        preferences(null).getString(KEY_SELECTED_CHILD_ID, "") ?: ""

    // Clinic location chosen in multi-location builds

    fun setSelectedClinicAppId(context: Context?, appId: String) {
        preferences(context).edit().putString(KEY_SELECTED_CLINIC_APP_ID, appId).apply()
    }

    // MIUI pop-up window permission, as last granted from the settings screens

    var appPopUpWindow: Boolean
        @JvmName("readAppPopUpWindow")
        get() = preferences(null).getBoolean(KEY_APP_POP_UP_WINDOW, false)
        @JvmName("writeAppPopUpWindow")
        set(value) {
            preferences(null).edit().putBoolean(KEY_APP_POP_UP_WINDOW, value).apply()
        }

    fun getAppPopUpWindow(): Boolean = appPopUpWindow

    fun setAppPopUpWindow(value: Boolean) {
        appPopUpWindow = value
    }

    // This installation's id

    /** A random id made on first use and kept for this installation. */
    fun getUniqueId(context: Context?): String {
        val prefs = preferences(context)
        prefs.getString(KEY_UNIQUE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_UNIQUE_ID, id).apply()
        return id
    }
}
