/*
 * Looks up doctor records in the Firebase Realtime Database, caches them in Realm, and opens chat
 * or outgoing-call screens for them; it also builds the patient's own chat profile as a map or a
 * User. Each lookup reads the "users" node filtered to role "doctor" once, then scans the children
 * for one whose id equals the wanted doctor id and whose api field matches the build ("stage" for
 * staging builds, "production" otherwise). A match is converted by getUserFromDataSnapShot and
 * saved through saveUserIfHasId, then the caller's path continues to ChatActivity or
 * CallerOutgoingActivity. The iOS-doctor path first calls the consultation-initiate endpoint. Wait
 * dialogs are shown when a remote step starts and hidden before any result dialog or screen.
 */
package com.soldarel.connect.chat.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.activity.CallerOutgoingActivity
import com.soldarel.connect.chat.activities.ChatActivity
import com.soldarel.connect.chat.model.Message
import com.soldarel.connect.chat.model.User
import com.soldarel.connect.chat.model.constants.MessageType
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboardNotifications.ActivitiesDashboard
import com.soldarel.connect.model.user.Data
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.ErrorUtils
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.AppAndroidUtils
import com.soldarel.connect.util.AppWaitDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object FirebaseUserHelper {
    /**
     * Users with a null or empty id are dropped without notice; any other user is written to
     * Realm.
     */
    fun saveUserIfHasId(user: User) {
        if (!user.id.isNullOrEmpty()) {
            RealmHelper.getInstance().saveObjectToRealm(user)
        }
    }

    /**
     * A Firebase fetch happens only when Realm has no user for this id or the cached user has an
     * empty uid. The fetch is asynchronous, so this returns before anything is cached.
     */
    fun checkUserSaveInRealm(id: String?) {
        if (!id.isNullOrEmpty()) {
            val user = RealmHelper.getInstance().getUserById(id)
            if (user == null || TextUtils.isEmpty(user.uid)) {
                getUserFromFirebase(id)
            }
        }
    }

    /**
     * Background variant of the doctor lookup: it shows no dialog and opens no screen, and
     * failures are only logged or printed.
     */
    private fun getUserFromFirebase(doctorId: String?) {
        try {
            val instance = FirebaseDatabase.getInstance()
            val myRef = instance.reference
            // The role filter runs in the query, but the loop below still checks role and api on
            // each child.
            val chatUserRef = myRef.child("users").orderByChild("role").equalTo("doctor")
            chatUserRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.d("UserFromFirebase = ", "Error: ${databaseError.message}")
                }

                override fun onDataChange(dataSnapshotList: DataSnapshot) {
                    Log.d("UserFromFirebase", "getting firebase data")
                    try {
                        // The return inside this inline forEach exits onDataChange, so scanning
                        // stops at the first matching child.
                        dataSnapshotList.children.forEach { dataSnapshot ->
                            val _id: String = ("${dataSnapshot.child("id").value}")
                            val _role: String = ("${dataSnapshot.child("role").value}")
                            val _api: String = ("${dataSnapshot.child("api").value}")
                            // Staging builds accept only "stage" records; every other build type
                            // accepts only "production" records.
                            val apiCompare = if (BuildConfig.BUILD_TYPE == "staging") "stage" else "production"

                            if (_id == doctorId.toString() && _role == "doctor" && _api == apiCompare) {
                                val userTemp = getUserFromDataSnapShot(dataSnapshot)
                                saveUserIfHasId(userTemp)
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the patient profile as a plain map with the same keys that getUserFromDataSnapShot
     * reads, plus notificationTokens and deviceName. Because id goes through a template, a null
     * children.id is stored as the text "null", whereas getUserInfo stores "" in that case.
     */
    fun getUserInfoHashMap(children: Children, loggedUID: String?, user: Data, fcmToken: String): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["id"] = "${children.id}"
        map["uid"] = loggedUID ?: ""
        map["userName"] = children.name ?: ""
        map["phone"] = user.mobile ?: ""
        map["email"] = user.email ?: ""
        // A null or empty profile image is replaced by the default image path.
        if (children.profile_image.isNullOrEmpty()) {
            map["imagePath"] = "https://cdn.example/default_user_img.png"
        } else {
            map["imagePath"] = children.profile_image ?: ""

        }
        map["role"] = "patient"
        map["status"] = "Hey there! I am using Soldarel"
        map["appVer"] = "1.56"
        map["platform"] = "android"
        // Uses the same build-type rule as the doctor lookups, so the record is tagged for the
        // matching environment.
        if (BuildConfig.BUILD_TYPE == "staging") {
            map["api"] = "stage"
        } else {
            map["api"] = "production"
        }
        map["dateTime"] = AppAndroidUtils.getCurrentDateYYYYMMDDHHMMSS()
        map["notificationTokens"] = fcmToken
        // Joined as model, manufacturer and OS release with hyphens, in that order.
        map["deviceName"] = "${Build.MODEL}-${Build.MANUFACTURER}-${Build.VERSION.RELEASE}"
        return map
    }

    /**
     * Returns the same profile as getUserInfoHashMap in User form. It has no token or device name,
     * the status text differs, and a null id becomes "".
     */
    fun getUserInfo(children: Children, loggedUID: String?, user: Data): User {
        val chatUser = User()
        chatUser.id = children.id ?: ""
        chatUser.uid = loggedUID ?: ""
        chatUser.userName = children.name ?: ""
        chatUser.phone = user.mobile ?: ""
        chatUser.email = user.email ?: ""
        if (children.profile_image.isNullOrEmpty()) {
            chatUser.imagePath = "https://cdn.example/default_user_img.png"
        } else {
            chatUser.imagePath = children.profile_image!!

        }
        chatUser.role = "patient"
        chatUser.status = "Hey there! I am using Soldarel Connect"
        chatUser.appVer = "1.56"
        chatUser.platform = "android"
        if (BuildConfig.BUILD_TYPE == "staging") {
            chatUser.api = "stage"
        } else {
            chatUser.api = "production"
        }
        chatUser.dateTime = AppAndroidUtils.getCurrentDateYYYYMMDDHHMMSS()
        return chatUser
    }

    private val defaultPermission = arrayOf(
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO"
    )

    /**
     * comingType "action_call" opens the call screen and "action_chat" opens the chat. Any other
     * value still caches the doctor and hides the dialog, but opens nothing. type is passed on to
     * openOutgoingCallActivity, where 1 means voice.
     */
    fun getUserFromFirebaseCallAndChat(context: AppCompatActivity?, comingType: String, doctorId: String?, meetingUrl: String?, type: Int, mWaitDialog: AppWaitDialog?) {
        mWaitDialog?.show()
        val instance = FirebaseDatabase.getInstance()
        val myRef = instance.reference
        val chatUserRef = myRef.child("users").orderByChild("role").equalTo("doctor")
        chatUserRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                mWaitDialog?.hide()
                AppAndroidUtils.showNeutralAlertDialog(context, context?.getString(R.string.error_something_went_wrong))
            }

            override fun onDataChange(dataSnapshotList: DataSnapshot) {
                // Set only when a child matches. The "doctor unavailable" dialog appears only when
                // the scan finishes without a match.
                var isSuccess = false
                dataSnapshotList.children.forEach { dataSnapshot ->
                    val _id: String = ("${dataSnapshot.child("id").value}")
                    val _role: String = ("${dataSnapshot.child("role").value}")
                    val _api: String = ("${dataSnapshot.child("api").value}")
                    val apiCompare = if (BuildConfig.BUILD_TYPE == "staging") "stage" else "production"

                    // A null doctorId never equals a String, so it always ends in the
                    // "unavailable" dialog.
                    if (_id == doctorId && _role == "doctor" && _api == apiCompare) {
                        isSuccess = true
                        val userTemp = getUserFromDataSnapShot(dataSnapshot)
                        saveUserIfHasId(userTemp)
                        mWaitDialog?.hide()
                        if (comingType == "action_call") {
                            openOutgoingCallActivity(context, userTemp, meetingUrl, type)
                        } else if (comingType == "action_chat") {
                            openChatActivity(context, userTemp.uid)
                        }
                        return
                    }
                }
                if (!isSuccess) {
                    mWaitDialog?.hide()
                    AppAndroidUtils.showNeutralAlertDialog(context, context?.getString(R.string.hint_we_are_sorry_doctor_is_currently_unavailable))
                }


            }
        })
    }

    /**
     * uid comes from the node key, not from a child field. Every other field goes through a
     * template, so a missing child becomes "null". A null snapshot gives "null" in every field and
     * a null uid.
     */
    fun getUserFromDataSnapShot(dataSnapshot: DataSnapshot?): User {
        val user = User()
        user.id = "${dataSnapshot?.child("id")?.value}"
        user.uid = dataSnapshot?.key
        user.userName = "${dataSnapshot?.child("userName")?.value}"
        user.email = "${dataSnapshot?.child("email")?.value}"
        user.phone = "${dataSnapshot?.child("phone")?.value}"
        user.imagePath = "${dataSnapshot?.child("imagePath")?.value}"
        user.role = "${dataSnapshot?.child("role")?.value}"
        user.status = "${dataSnapshot?.child("status")?.value}"
        user.appVer = "${dataSnapshot?.child("appVer")?.value}"
        user.platform = "${dataSnapshot?.child("platform")?.value}"
        user.api = "${dataSnapshot?.child("api")?.value}"
        user.dateTime = "${dataSnapshot?.child("dateTime")?.value}"

        return user
    }

    /**
     * type 1 gives "voice call"; any other value, including null, gives "video call". For example,
     * type 0 gives "video call". The call alert is handed off before the call screen is started.
     */
    fun openOutgoingCallActivity(context: Context?, chatUser: User, meetingUrl: String?, type: Int?) {
        var callType = "video call"
        if (type != null && type == 1) {
            callType = "voice call"
        }
        // The call alert text carries the call type and the meeting link joined by a fixed marker
        val msg: Message = MessageCreator.Builder(chatUser, MessageType.SENT_CALL_ALERT).text(callType + "_8684_unique_key_2134_initiate_consultation_call_5179_" + meetingUrl).buildCallAlert()
        // Passes the alert's message id and chat id to ServiceHelper.startNetworkRequest.
        ServiceHelper.startNetworkRequest(context, msg.messageId, msg.chatId)

        // The call screen receives the meeting link, the call type text and the doctor User under
        // these extra keys.
        val intent = Intent(context, CallerOutgoingActivity::class.java)
        intent.putExtra("meeting_link", meetingUrl)
        intent.putExtra("call_type", callType)
        intent.putExtra("MODEL", chatUser)
        // With a null context no screen opens, but the call alert has already been handed off
        // above.
        context?.startActivity(intent)
    }

    /**
     * The uid passed here is expected to be the doctor's Firebase node key, as set by
     * getUserFromDataSnapShot.
     */
    fun openChatActivity(context: AppCompatActivity?, uid: String?) {
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("uid", uid)
        context?.startActivity(intent)
    }

    /**
     * The doctor id comes from activitiesDashboard.content.doctor.id. If any part of that chain is
     * null, no child can match and the clinic-unavailable dialog is shown.
     */
    fun getIOSUserFromFirebaseCall(context: Context?, activitiesDashboard: ActivitiesDashboard, appointmentId: Long, type: Int, mWaitDialog: AppWaitDialog?) {
        mWaitDialog?.show()
        val instance = FirebaseDatabase.getInstance()
        val myRef = instance.reference
        val chatUserRef = myRef.child("users").orderByChild("role").equalTo("doctor")
        chatUserRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                mWaitDialog?.hide()
                AppAndroidUtils.showNeutralAlertDialog(context, context?.getString(R.string.error_something_went_wrong))
            }

            override fun onDataChange(dataSnapshotList: DataSnapshot) {
                val id = activitiesDashboard.content?.doctor?.id
                var isSuccess = false

                dataSnapshotList.children.forEach { dataSnapshot ->
                    val _id: String = ("${dataSnapshot.child("id").value}")
                    val _role: String = ("${dataSnapshot.child("role").value}")
                    val _api: String = ("${dataSnapshot.child("api").value}")
                    val apiCompare = if (BuildConfig.BUILD_TYPE == "staging") "stage" else "production"

                    if (_id == id && _role == "doctor" && _api == apiCompare) {
                        isSuccess = true
                        val userTemp = getUserFromDataSnapShot(dataSnapshot)
                        saveUserIfHasId(userTemp)
                        // The dialog is hidden here and then shown again at once by
                        // startOutGoingCallForIOSDoctor for the API call.
                        mWaitDialog?.hide()
                        startOutGoingCallForIOSDoctor(context, userTemp, activitiesDashboard, appointmentId, type, mWaitDialog)
                        return
                    }
                }

                if (!isSuccess) {
                    mWaitDialog?.hide()
                    AppAndroidUtils.showNeutralAlertDialog(context, context?.getString(R.string.hint_for_this_clinic_doctor_not_available))
                }
            }
        })
    }

    /**
     * Asks the server to initiate the consultation for appointment id before any call screen
     * opens. The request runs on the IO scheduler and its result is handled on the main thread.
     */
    fun startOutGoingCallForIOSDoctor(context: Context?, otherUser: User, activitiesDashboard: ActivitiesDashboard, id: Long, type: Int, mWaitDialog: AppWaitDialog?) {
        mWaitDialog?.show()
        val mobileApiService = RetrofitApiClient.createService(ApiInterface::class.java)
        val apiRequest = mobileApiService.getConsultationCallInitiate(id)
        apiRequest.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer { response ->
            if (response?.isSuccessful!!) {
                mWaitDialog?.hide()
                // On success, the meeting link comes from the appointment's
                // show_video_consultation_link, not from a caller argument. If that field is null,
                // the call screen gets a null link.
                openOutgoingCallActivity(context, otherUser, activitiesDashboard.appointment?.show_video_consultation_link, type)
            } else {
                mWaitDialog?.hide()
                // A non-success response is parsed for a server message. An empty or null message
                // falls back to the generic server-error text.
                val error = ErrorUtils.parseError(response)
                if (error.message.isNullOrEmpty())
                    AppAndroidUtils.showNeutralAlertDialog(context, context?.getString(R.string.error_server_error_message))
                else
                    AppAndroidUtils.showNeutralAlertDialog(context, error.message)
            }
        }, Consumer<Throwable> { throwable ->
            mWaitDialog?.hide()
            // Network or stream failures always show the generic server-error text.
            AppAndroidUtils.showNeutralAlertDialog(context, context?.getString(R.string.error_server_error_message))
        })
    }
}
