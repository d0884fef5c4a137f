/*
 * Runs as a started service that takes a list of children from the launching intent and fetches
 * the device's FCM token. For each child it then signs in to, or creates, a Firebase Auth account,
 * writes the child's chat profile under the users reference and reports the resulting uid to the
 * backend. Children are handled one at a time: the nested next() function advances a shared index
 * and is re-invoked from completion callbacks. On Android O and later the service runs in the
 * foreground with a notification that onDestroy cancels.
 */
package com.soldarel.connect.chat.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.soldarel.connect.BuildConfig
import com.soldarel.connect.R
import com.soldarel.connect.chat.utils.ChatPreferencesManager
import com.soldarel.connect.chat.utils.FireConstants
import com.soldarel.connect.chat.utils.FirebaseUserHelper
import com.soldarel.connect.model.dashboard.Children
import com.soldarel.connect.model.dashboard.UpdateChild
import com.soldarel.connect.model.dashboard.UpdateChildRequest
import com.soldarel.connect.network.ApiInterface
import com.soldarel.connect.network.RetrofitApiClient
import com.soldarel.connect.util.SharedPreferenceManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class SaveChildListOnFirebaseService : Service() {
    /**
     * Filled from the intent extra in onStartCommand; it is nullable because
     * getParcelableArrayListExtra can return null, and a null or empty list makes
     * loginInUserInFirebaseDatabase stop the service at once.
     */
    private var childrenList: ArrayList<Children>? = ArrayList<Children>()
    /**
     * Assigned before the token listener is registered, so it is already set when
     * loginInUserInFirebaseDatabase runs.
     */
    private var loginAuth: FirebaseAuth? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // Only intents whose type extra equals MODEL_LIST start work; any other intent, or a
            // null one, ends the service.
            if (it.getStringExtra("type") == "MODEL_LIST") {
                childrenList = it.getParcelableArrayListExtra("MODEL_LIST")
                loginAuth = FirebaseAuth.getInstance()
                // Processing waits for the asynchronous token lookup; nothing is processed if the
                // task fails or yields a null or empty token.
                FirebaseInstanceId.getInstance().instanceId
                    .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                        override fun onComplete(task: Task<InstanceIdResult>) {
                            if (!task.isSuccessful) {
                                Timber.e("getInstanceId failed")
                                return
                            }
                            val fcmToken = task.result?.token
                            if (!fcmToken.isNullOrEmpty() ) {
                                loginInUserInFirebaseDatabase(fcmToken)
                            }
                        }
                    })
            } else {
                stopSelf()
            }
        } ?: stopSelf()
        // START_STICKY lets the system recreate the service after it is killed; a restart that
        // arrives with a null intent reaches the stopSelf above.
        return START_STICKY
    }

    /**
     * Walks childrenList with the local next() closure, which reads the item at count, increments
     * count, then either starts the async Firebase chain for that child or calls itself again at
     * once when the child is skipped. Example with three children where the second has an empty
     * name: index 0 runs and its write completion calls next(); index 1 is skipped synchronously;
     * index 2 runs; the fourth call reads null and stops the service.
     */
    private fun loginInUserInFirebaseDatabase(fcmToken: String) {
        var count = 0
        if (!childrenList.isNullOrEmpty()) {
            fun next() {
                // getOrNull returns null past the end of the list, and that null ends the loop.
                val children = childrenList?.getOrNull(count)
                if (children == null) {
                    stopSelf()
                    return
                }
                count += 1
                // Children with no name, a null id or an empty id fall through to the next() call
                // below without touching Firebase.
                if (!children.name.isNullOrEmpty()) {
                    children.id?.let { childId ->
                        if (childId.isNotEmpty()) {
                            val userInfo = SharedPreferenceManager.getUserInfo(this)
                            // Credentials depend only on the child id and build type, so the same
                            // child always produces the same email and password.
                            var childPassword = "${children.id}_patient"
                            if (BuildConfig.BUILD_TYPE == "staging") {
                                childPassword = "${children.id}_patient_release"
                            }
                            val childEmail = "$childPassword@patients.example"
                            // A failed sign-in leads to account creation with the same
                            // credentials.
                            loginAuth?.signInWithEmailAndPassword(childEmail, childPassword)
                                ?.addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        val uid = task.result?.user?.uid ?: ""
                                        // next() is attached to completion, not success, so a
                                        // failed profile write still advances to the next child;
                                        // saveUserIfHasId runs only after a successful write.
                                        FireConstants.usersRef.child(uid)
                                            .updateChildren(FirebaseUserHelper.getUserInfoHashMap(children, uid, userInfo, fcmToken)).addOnSuccessListener {
                                                // Code for register user in firebase for chat
                                                FirebaseUserHelper.saveUserIfHasId(FirebaseUserHelper.getUserInfo(children, uid, userInfo))
                                            }.addOnCompleteListener { next() }
                                        // The backend update runs alongside the database write and
                                        // does not hold back next().
                                        updateFirebaseIdOnServer(children, uid, this)
                                    } else {
                                        loginAuth?.createUserWithEmailAndPassword(childEmail, childPassword)?.addOnCompleteListener { createTask ->
                                            if (createTask.isSuccessful) {
                                                val uid = createTask.result?.user?.uid ?: ""
                                                FireConstants.usersRef.child(uid)
                                                    .updateChildren(FirebaseUserHelper.getUserInfoHashMap(children, uid, userInfo, fcmToken)).addOnSuccessListener {
                                                        // Code for register user in firebase for chat
                                                        FirebaseUserHelper.saveUserIfHasId(FirebaseUserHelper.getUserInfo(children, uid, userInfo))
                                                    }.addOnCompleteListener { next() }
                                                updateFirebaseIdOnServer(children, uid, this)
                                            } else {
                                                // When both sign-in and creation fail, the
                                                // token-saved flag is cleared and the loop moves on.
                                                ChatPreferencesManager.setTokenSaved(false)
                                                next()
                                            }
                                        }
                                    }
                                }
                            // Returning here keeps the fall-through next() below from running
                            // while the async chain controls when the loop advances.
                            return
                        }
                    }
                }
                next()
            }
            // Starts the first item; later calls come from callbacks or from the skip path.
            next()
        } else {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Below API 26 no channel or foreground notification is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // App icon in status bar
            val CHANNEL_ID = "my_doctor"
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)

            val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Updating data")
                .build()

            // Uses the same notification id that onDestroy cancels.
            startForeground(19099, notification)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationManagerCompat.from(this).cancel(19099)
        stopForeground(true)
    }

    /**
     * Sends this child's Firebase uid to the backend under the stored user id. A non-successful
     * response or a stream error clears the token-saved flag, while success leaves it unchanged.
     */
    fun updateFirebaseIdOnServer(children: Children, loggedUID: String?, context: Context) {
        val userId = SharedPreferenceManager.getUserId(context)
        val request = UpdateChildRequest(UpdateChild(loggedUID))
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // Work is subscribed on the io scheduler, and results are observed on the main thread.
        apiInterface.callUpdateChildForFirebase(userId, children.id ?: "", request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.isSuccessful) {} else ChatPreferencesManager.setTokenSaved(false)
            }) {
                ChatPreferencesManager.setTokenSaved(false)
            }
    }

}
