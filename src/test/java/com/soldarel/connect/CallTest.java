/*
 * Robolectric tests of consultation calls, run against the app's own screens and its push-handling
 * service. Outgoing calls start from "Consult now" on the Activities tab, and incoming ones are
 * simulated by feeding data intents straight to the messaging service. The app's replies to the
 * doctor are checked by reading pending JobScheduler jobs. Each job's messageId extra is resolved
 * to a stored message through RealmHelper. The set-up method runs before every test and puts the
 * phone in a state in which the call screens can start.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.chat.model.Message;
import com.soldarel.connect.chat.utils.RealmHelper;
import com.soldarel.connect.notification.NotificationMessagingService;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Every call assertion goes through lastAlert, which only considers messages whose chat id is the
 * doctor's uid. Alerts queued for any other chat never satisfy it.
 */
public class CallTest extends AppTestCase {

    /** Dr. Asha Mehta's chat account, as the backend's seed holds it. */
    private static final String DOCTOR_UID = "Xq3doctor101uidR7pLm2Va9sKc0";

    /**
     * The phone as the call screens find it: locked (they ask to dismiss the lock) and with a ringtone
     * to play.
     */
    @Before
    public void setUpPhone() {
        Context context = RuntimeEnvironment.getApplication();
        // Locks the shadowed KeyguardManager so that it reports the device as locked.
        shadowOf((android.app.KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // ShadowMediaPlayer rejects a data source it has no MediaInfo for. The default ringtone
        // URI is therefore registered with an empty MediaInfo, so a screen that plays the ringtone
        // can prepare it without failing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void consultNowCallsTheDoctorWithTheMeetingLink() throws Exception {
        // Doctor 101 is one of the two doctor ids these tests use. The helper has already checked
        // that the call screen carries the consultation's link.
        Activity call = consultNow("Kavya Iyer", 101);
        String link = call.getIntent().getStringExtra("meeting_link");

        // For doctor 101 the backend's appointment never receives video_call_initiated_at. The
        // next test asserts the opposite for doctor 103.
        assertNull(AppointmentTest.lastAppointment().get("video_call_initiated_at"));
        // The alert text is a fixed tag, a fixed number and then the meeting link. Matching on the
        // suffix ties the alert to this call's link.
        assertTrue(lastAlert().endsWith("_initiate_consultation_call_5179_" + link));

        // Ending the call queues a second alert with the same link and an "_end" tag, and closes
        // the call screen.
        call.findViewById(R.id.imageViewCallEnd).performClick();
        settle();
        assertTrue(lastAlert().endsWith("_initiate_consultation_call_end_5179_" + link));
        assertTrue(call.isFinishing());
    }

    @Test
    public void consultNowWithTheIosAppDoctorTellsTheBackendFirst() throws Exception {
        consultNow("Kiran Iyer", 103);
        // The only difference from the previous test is the doctor id, and here the appointment
        // gains video_call_initiated_at.
        assertNotNull(AppointmentTest.lastAppointment().get("video_call_initiated_at"));
    }

    /**
     * A family with the doctor and a paid video consultation at clinic 11; "Consult now" on the Activities tab of a
     * fresh Main screen, confirmed: the call screen it opens, which carries the consultation's meeting link.
     */
    private static Activity consultNow(String parent, long doctorId) throws Exception {
        // Seeds a parent whose family has this doctor, then a paid video consultation at clinic
        // 11. The consultation's meeting link is returned so the call screen can be checked
        // against it.
        AppointmentTest.familyWithDoctor(parent, doctorId);
        String link = AppointmentTest.paidVideoConsultation(doctorId, 11);
        // Main is restarted so that it loads the seeded family and consultation.
        MainActivity main = AppointmentTest.restart();
        main.findViewById(R.id.navigation_activities).performClick();
        settle();
        click(main, "Consult now");
        // "Consult now" asks for confirmation first, and only the confirmed dialog opens the
        // outgoing call screen.
        confirm();
        Activity call = follow(main, "CallerOutgoingActivity");
        assertEquals(link, call.getIntent().getStringExtra("meeting_link"));
        return call;
    }

    @Test
    public void incomingCallPushRingsAndAcceptJoinsTheMeeting() throws Exception {
        MainActivity main = signIn(newAccount("Ritu Bose"));
        String link = "https://meet.soldarel.example/consultation-incoming";
        // The content field follows the doctor's call-alert format: a call kind, ids, the initiate
        // tag and the link. The timestamp is now, so the alert is fresh enough to ring.
        push(main, "video call_8684_unique_key_2134_initiate_consultation_call_5179_" + link, System.currentTimeMillis());
        Activity incoming = follow(main, "CallerIncomingActivity");

        incoming.findViewById(R.id.imageViewVideoCallAccept).performClick();
        // Runs the work the accept click posted to the main looper, so the answer alert and the
        // meeting intent exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastAlert().endsWith("_initiate_consultation_call_answer_5179_" + link));
        // The meeting opens as an ACTION_VIEW intent. Its data is the link followed by a config
        // fragment with startAudioOnly=false, which is a video start even though the push said
        // "video call".
        Intent meeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertTrue(meeting.getDataString().startsWith(link + "#config.startAudioOnly=false"));
        assertTrue(incoming.isFinishing());
    }

    @Test
    public void declineFromTheCallNotificationTellsTheDoctorAndAStaleCallDoesNotRing() throws Exception {
        MainActivity main = signIn(newAccount("Neha Pillai"));
        String link = "https://meet.soldarel.example/consultation-declined";
        // a call alert older than 90 s is stale: no ringing
        push(main, "voice call_8684_unique_key_2134_initiate_consultation_call_5179_" + link, System.currentTimeMillis() - 120_000);
        settle();
        // Drains every activity started so far. Intents without a component are allowed, but none
        // may target the incoming call screen.
        for (Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); started != null;
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            assertTrue(started.getComponent() == null || !started.getComponent().getClassName().endsWith(".CallerIncomingActivity"));
        }

        // The same alert with a current timestamp does ring. Its messageId differs from the stale
        // one because push builds it from the timestamp.
        push(main, "voice call_8684_unique_key_2134_initiate_consultation_call_5179_" + link, System.currentTimeMillis());
        Activity incoming = follow(main, "CallerIncomingActivity");
        // Decline on the call notification
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push is handled on its own thread, which posts the call notification after the broadcast that opens the screen.
        waitFor(() -> shadowOf(notifications).getNotification(1099) != null);
        // 1099 is the notification id under which the call notification is looked up.
        android.app.Notification call = shadowOf(notifications).getNotification(1099);
        assertEquals("Decline", call.actions[0].title.toString());
        // Sending the action's PendingIntent stands in for the user tapping Decline on the
        // notification.
        call.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastAlert().endsWith("_initiate_consultation_call_decline_5179_" + link));
        assertTrue(incoming.isFinishing());
        // Declining also cancels the call notification, so no notification is left behind.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void otherPushesBuildTheirNotificationsAndOpenTheirScreens() throws Exception {
        MainActivity main = signIn(newAccount("Pooja Rane"));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Each "count" push names a section and carries a message, and two of them also carry a
        // child id. Every one of them builds its own notification.
        deliver(main, "count", "records", "child_id", "7", "message", "Dr. Asha Mehta: prescription given for Tara");
        deliver(main, "count", "appointments", "child_id", "7", "message", "Bill of Rs 600 for Tara's visit");
        deliver(main, "count", "handouts", "message", "Dr. Asha Mehta wants you to read this article");
        // The three notifications are built off the main thread, so the test polls until all three
        // exist.
        waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 3);
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            // Every notification's content intent opens MainActivity, whatever section it is
            // about.
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        }
        assertTrue(titles(notifications).containsAll(java.util.Arrays.asList("View Prescription", "View Invoice", "Handouts")));

        // A chat push with type "1". Its notification is titled with the sender's name, which the
        // app resolves from the doctor's uid.
        deliver(main, "messageId", "chat-1", "fromId", DOCTOR_UID, "toId", "me", "type", "1", "content", "Give her plenty of water",
                "timestamp", String.valueOf(System.currentTimeMillis()));
        waitFor(() -> titles(notifications).contains("Asha Mehta"));
        // A message_deleted event refers back to the chat message above by its id. Handling it
        // records a deleted-message entry in Realm under that id.
        deliver(main, "event", "message_deleted", "messageId", "chat-1");
        waitFor(() -> RealmHelper.getInstance().getDeletedMessage("chat-1") != null);
    }

    // ---- helpers ----

    private static java.util.List<String> titles(NotificationManager notifications) {
        // Titles are read from EXTRA_TITLE. String.valueOf turns a missing title into the string
        // "null" rather than throwing.
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (android.app.Notification notification : shadowOf(notifications).getAllNotifications()) {
            titles.add(String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** A push with the given data (key, value, key, value...), delivered as firebase-messaging delivers it. */
    private static void deliver(Activity from, String... data) {
        // The intent carries the action FirebaseMessagingService listens for, so the service
        // treats the extras as a data message.
        Intent intent = new Intent(from, NotificationMessagingService.class).setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // data must have an even length, because each key is followed by its value. An odd count
        // throws when data[i + 1] is read.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // Builds a fresh service instance for every push and passes the intent to onStartCommand
        // with flags 0 and start id 1, as the system would.
        Robolectric.buildService(NotificationMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** A call alert pushed from the doctor's phone. */
    private static void push(Activity from, String content, long timestamp) {
        // The id is "m" plus the timestamp, so two pushes in the same millisecond would share an
        // id.
        deliver(from, "messageId", "m" + timestamp, "fromId", DOCTOR_UID, "content", content, "timestamp", String.valueOf(timestamp));
    }

    /** The text of the last call alert queued (as a send job) for the doctor. */
    private static String lastAlert() {
        // Pending jobs are the send queue. Each job's extras hold the id of the stored message it
        // will send.
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        Message last = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            Message message = RealmHelper.getInstance().getMessage(job.getExtras().getString("messageId"));
            // The >= comparison lets a later job in iteration order win a timestamp tie. The
            // timestamps are strings, and a non-numeric one would throw NumberFormatException.
            if (message != null && DOCTOR_UID.equals(message.getChatId())
                    && (last == null || Long.parseLong(message.getTimestamp()) >= Long.parseLong(last.getTimestamp()))) {
                last = message;
            }
        }
        // Fails the test when no job for the doctor's chat is queued.
        assertNotNull(last);
        return last.getContent();
    }
}
