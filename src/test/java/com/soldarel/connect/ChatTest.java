/*
 * Robolectric tests of the chat with the doctor, run against the stub backend and a Firebase
 * Realtime Database. Children are added through the add-patient screen, and their chat
 * registration service is then run by hand. That order is required, because backToHome replays the
 * result of the screen that addChild stored in addScreen. The doctor's side is simulated by
 * writing messages and presence straight into the Database. Reads of the Database go through
 * valueAt, which waits for a single-value listener.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;
import com.soldarel.connect.chat.activities.ChatActivity;
import com.soldarel.connect.chat.job.SetLastSeenJob;
import com.soldarel.connect.chat.model.constants.MessageStat;
import com.soldarel.connect.chat.model.constants.MessageType;
import com.soldarel.connect.chat.services.SaveChildListOnFirebaseService;
import com.soldarel.connect.chat.utils.FireManager;
import com.soldarel.connect.chat.utils.RealmHelper;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/**
 * The addScreen field is per-test state. addChild sets it, and backToHome and tapChatCard depend
 * on it.
 */
public class ChatTest extends AppTestCase {

    /**
     * Kept as a string and parsed to a long where a doctor id is needed.
     */
    private static final String DOCTOR_ID = "101";

    /** The doctor's chat account, as the backend's seed holds it. */
    private static final String DOCTOR_UID = "Xq3doctor101uidR7pLm2Va9sKc0";

    /** The add-patient screen last used. */
    private Activity addScreen;

    @Test
    public void childGetsOneChatAccountWhicheverPathCreatesIt() throws Exception {
        MainActivity main = signIn(newAccount("Meera Iyer"));
        String childId = addChild(main, "Kabir", "Iyer");
        // Waits until the backend has stored the child's firebase_id. The account node at
        // users/<uid> must carry the child's full name.
        String uid = childFirebaseId(childId);
        assertEquals("Kabir Iyer", ((Map<?, ?>) valueAt("users/" + uid)).get("userName"));

        // Home then registers its children again, by the other path: the same account and node.
        backToHome(main);
        // After re-registration the signed-in chat user is the child's account, and the backend's
        // id for the child is unchanged.
        assertEquals(uid, FireManager.getUid());
        assertEquals(uid, childFirebaseId(childId));
        // Counts user nodes whose id field is the child's id. A second registration path that
        // created a new account would make this 2.
        int nodes = 0;
        for (Object node : ((Map<?, ?>) valueAt("users")).values()) {
            if (childId.equals(((Map<?, ?>) node).get("id"))) nodes++;
        }
        assertEquals(1, nodes);
    }

    @Test
    public void messagesSentAndReceivedShowInTheChatWithTheDoctor() throws Exception {
        MainActivity main = signIn(newAccount("Neha Joshi"));
        String childId = addChild(main, "Aarav", "Joshi");
        ChatActivity chat = openChatFromFeed(main, childId);
        String myUid = FireManager.getUid();

        // Blank text is not sent.
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("   ");
        // Whitespace-only text is not sent, so nothing is written under the sender's messages
        // node.
        chat.findViewById(R.id.btn_chat_send).performClick();
        settle();
        assertNull(valueAt("messages/" + myUid));

        ((EditText) chat.findViewById(R.id.et_chat_message)).setText("Fever since morning");
        chat.findViewById(R.id.btn_chat_send).performClick();
        waitFor(() -> find(chat.getWindow().getDecorView(), "Fever since morning") != null);
        // A sent message is also copied into the doctor's conversation at messages/<doctor>/<me>.
        // The first entry there is the one just sent.
        Map<?, ?> doctorCopy = (Map<?, ?>) valueAt("messages/" + DOCTOR_UID + "/" + myUid);
        assertEquals("Fever since morning", ((Map<?, ?>) doctorCopy.values().iterator().next()).get("content"));

        // The doctor's reply is written into both conversation copies, so it reaches the open chat
        // through its listener.
        String messageId = doctorWrites(myUid, "Give paracetamol and rest", MessageType.SENT_TEXT);
        waitFor(() -> find(chat.getWindow().getDecorView(), "Give paracetamol and rest") != null);
        // Read while the conversation is open: the state reaches the Database.
        assertEquals((long) MessageStat.READ, valueAt("messageStat/" + messageId + "/" + myUid));
    }

    @Test
    public void contactDetailsShowTheChildOfTheChatItsMediaAndMute() throws Exception {
        MainActivity main = signIn(newAccount("Pooja Nair"));
        String childId = addChild(main, "Ishaan", "Nair");
        // Gives the child a prescription from doctor 101, for the details screen's history to
        // show.
        Backend.INSTANCE.getStore().addPrescription(Long.parseLong(childId), 101L, "https://files.soldarel.example/rx-ishaan.pdf", null);
        ChatActivity chat = openChatFromFeed(main, childId);
        String myUid = FireManager.getUid();
        // One image and one text message. Only the image counts as media, which is why the count
        // below is "1".
        doctorWrites(myUid, "https://files.soldarel.example/rash.jpg", MessageType.SENT_IMAGE);
        doctorWrites(myUid, "Please share the reports", MessageType.SENT_TEXT);
        // Waiting for the later text message gives both writes time to reach the screen.
        waitFor(() -> find(chat.getWindow().getDecorView(), "Please share the reports") != null);

        chat.findViewById(R.id.layout_chat_toolbar).performClick();
        Activity details = follow(chat, "UserDetailsActivity");
        // The number and the medical history title come from the doctor and the child of this
        // chat.
        assertEquals("9810000101", text(details, R.id.tv_number_details));
        assertEquals("Ishaan Nair Medical History", ((TextView) details.findViewById(R.id.tvMedicalHistory)).getText().toString());
        waitFor(() -> details.findViewById(R.id.viewPagerPatientHistory).getVisibility() == View.VISIBLE);

        assertEquals("1", ((TextView) details.findViewById(R.id.tv_count_media)).getText().toString());
        details.findViewById(R.id.rlMedia).performClick();
        Activity gallery = follow(details, "MediaGalleryActivity");
        assertEquals(1, ((RecyclerView) gallery.findViewById(R.id.rv_media_gallery)).getAdapter().getItemCount());

        ((SwitchCompat) details.findViewById(R.id.switch_mute)).performClick();
        assertTrue(RealmHelper.getInstance().getChat(DOCTOR_UID).isMuted());

        details.findViewById(R.id.user_image_toolbar).performClick();
        Activity photo = follow(details, "ProfilePhotoActivity");
        // The photo screen's action bar title is the doctor's display name.
        assertEquals("Asha Mehta", ((androidx.appcompat.app.AppCompatActivity) photo).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void presenceIsWrittenAndTheDoctorsShows() throws Exception {
        MainActivity main = signIn(newAccount("Kavya Menon"));
        String childId = addChild(main, "Diya", "Menon");
        ChatActivity chat = openChatFromFeed(main, childId);
        String myUid = FireManager.getUid();

        // Sets the doctor's presence with a capital letter, while the chat toolbar shows it as
        // "online".
        FirebaseDatabase.getInstance().getReference().child("presence").child(DOCTOR_UID).setValue("Online");
        waitFor(() -> find(chat.getWindow().getDecorView(), "online") != null);

        // The presence job the app schedules at its start writes this user online while the app is in front.
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = null;
        for (JobInfo pending : scheduler.getAllPendingJobs()) {
            if (pending.getId() == SetLastSeenJob.JOB_ID_SET_LAST_SEEN) job = pending;
        }
        assertNotNull(job);
        // Runs the job service directly with null parameters instead of waiting for JobScheduler
        // to start it.
        Robolectric.buildService(SetLastSeenJob.class).create().get().onStartJob(null);
        waitFor(() -> "Online".equals(valueAt("presence/" + myUid)));
    }

    @Test
    public void aDoctorWithoutAChatUserIsReportedUnavailable() throws Exception {
        MainActivity main = signIn(newAccount("Ritu Das"));
        String childId = addChild(main, "Om", "Das");
        // Doctor 102 is used here. The dialog text below shows that the app finds no chat user for
        // this doctor.
        tapChatCard(main, childId, 102L);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("We are sorry, the doctor is currently unavailable",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage)).getText().toString());
        // Once these intents are dropped no activity is queued, so the chat screen was never
        // opened.
        dropIntentsForOtherApps();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void askQueryOnTheDoctorsPageOpensTheChat() throws Exception {
        MainActivity main = AppointmentTest.familyWithDoctor("Sana Khan", 101);
        // This family is seeded instead of being added through the add-patient screen, so the chat
        // registration is run here directly.
        registerChildren();
        // Ask query needs the chat user's uid, so the test waits for registration to sign in.
        waitFor(() -> FireManager.getUid() != null);
        Activity clinics = openDoctor(main, "Asha Mehta", "Soldarel Child Clinic, Andheri");
        AppointmentTest.clickOnPage(clinics, "Soldarel Child Clinic, Andheri", "Ask query");
        ChatActivity chat = (ChatActivity) follow(clinics, "ChatActivity");
        waitFor(() -> find(chat.getWindow().getDecorView(), "Asha Mehta") != null);
    }

    // ---- helpers

    /** Adds a family member on the add-patient screen, opened from the home screen's last row; returns the child's id. */
    private String addChild(MainActivity main, String firstName, String lastName) {
        RecyclerView children = main.findViewById(R.id.recyclerViewChildren);
        waitFor(() -> children.getAdapter() != null && children.getAdapter().getItemCount() > 0);
        // The last row of the children list opens the add-patient screen.
        children.findViewHolderForAdapterPosition(children.getAdapter().getItemCount() - 1).itemView.performClick();
        addScreen = follow(main, "AddPatientActivity");
        Spinner relation = addScreen.findViewById(R.id.spinnerRelation);
        // Selects "Son" when the spinner offers it. Otherwise the spinner keeps its default
        // relation.
        for (int i = 0; i < relation.getCount(); i++) {
            if ("Son".equals(relation.getItemAtPosition(i))) relation.setSelection(i);
        }
        ((EditText) addScreen.findViewById(R.id.editTextFirstName)).setText(firstName);
        ((EditText) addScreen.findViewById(R.id.editTextLastName)).setText(lastName);
        addScreen.findViewById(R.id.radioMale).performClick();
        ((EditText) addScreen.findViewById(R.id.editTextDob)).setText("01/02/2020");
        click(addScreen, "Save");
        // Save is finished once the screen is finishing, because the screen only closes after the
        // backend answer.
        waitFor(addScreen::isFinishing);
        String parentId = SharedPreferenceManager.INSTANCE.getUserId(main);
        // Finds the stored child by full name among the children related to this parent. get()
        // throws if none matches, and the first match wins if two do.
        return Backend.INSTANCE.getStore().getChildren().values().stream()
                .filter(child -> (firstName + " " + lastName).equals(child.get("name").getAsString())
                        && child.getAsJsonObject("relations").has(parentId))
                .findFirst().get().get("id").getAsString();
    }

    /** Taps a tab of the Main screen's bottom bar. */
    private static void tapTab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNav)).setSelectedItemId(id);
        // Selecting the item alone does not run the tab's pending work, so the test settles
        // afterwards.
        settle();
    }

    /**
     * The add-patient screen's result reaches home, which loads the children again and registers
     * them as chat users; that service runs as Android would run it.
     */
    private void backToHome(MainActivity main) {
        // Registrations home asked for before (none of them with this child) are left out.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            settle();
        }
        // Hands the add-patient screen's result code and data back to Main, as if that screen had
        // returned. Main then reloads the family.
        shadowOf(main).receiveResult(addScreen.getIntent(), shadowOf(addScreen).getResultCode(), shadowOf(addScreen).getResultIntent());
        registerChildren();
    }

    /** Runs the latest chat registration of the family that Home asks for (Robolectric starts no service by itself). */
    private static void registerChildren() {
        // peekNextStartedService does not consume the queue, so the test polls until a
        // registration request is next.
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return next != null && next.getComponent().getClassName().equals(SaveChildListOnFirebaseService.class.getName());
        });
        // Home asks again each time it loads the family; the last request holds the newest list.
        Intent intent = null;
        // Consumes every queued service start but keeps only the last registration intent. Other
        // services are dropped without running.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(SaveChildListOnFirebaseService.class.getName())) intent = next;
        }
        // The service is created and started by hand with the intent found. The wait above
        // guarantees that intent is not null.
        Robolectric.buildService(SaveChildListOnFirebaseService.class, intent).create().startCommand(0, 1);
        settle();
    }

    /** The chat account id the backend holds for the child, once it has learnt one. */
    private static String childFirebaseId(String childId) {
        // The store object is fetched once and then polled. The id is seen only if the store sets
        // firebase_id on that same object.
        JsonObject child = Backend.INSTANCE.getStore().getChildren().get(Long.parseLong(childId));
        waitFor(() -> child.has("firebase_id") && !child.get("firebase_id").getAsString().isEmpty());
        return child.get("firebase_id").getAsString();
    }

    /** The clinic puts the doctor's chat card in the family's feed; the child is registered, and the card's "Chat now" is tapped. */
    private void tapChatCard(MainActivity main, String childId, long doctorId) {
        // The chat card reaches the feed only after home reloads and the child is registered,
        // which is why both steps come before the tab is opened.
        Backend.INSTANCE.getStore().addChatNotification(Long.parseLong(childId), doctorId, "The doctor sent you a message");
        backToHome(main);
        childFirebaseId(childId);
        tapTab(main, R.id.navigation_activities);
        waitFor(() -> find(main.getWindow().getDecorView(), "Chat now") != null);
        click(main, "Chat now");
    }

    private ChatActivity openChatFromFeed(MainActivity main, String childId) {
        tapChatCard(main, childId, Long.parseLong(DOCTOR_ID));
        return (ChatActivity) follow(main, "ChatActivity");
    }

    /** The doctor's side writes a message (a sent type of MessageType) into both copies of the conversation; returns its id. */
    private static String doctorWrites(String childUid, String content, int type) {
        // push().getKey() makes a new Database key on the client without writing anything.
        String messageId = FirebaseDatabase.getInstance().getReference().push().getKey();
        Map<String, Object> message = new HashMap<>();
        message.put("messageId", messageId);
        message.put("fromId", DOCTOR_UID);
        message.put("toId", childUid);
        message.put("content", content);
        message.put("timestamp", System.currentTimeMillis());
        message.put("type", type);
        Map<String, Object> update = new HashMap<>();
        // Both copies go in one updateChildren call, which writes all the paths in a single atomic
        // update.
        update.put(DOCTOR_UID + "/" + childUid + "/" + messageId, message);
        update.put(childUid + "/" + DOCTOR_UID + "/" + messageId, message);
        FirebaseDatabase.getInstance().getReference().child("messages").updateChildren(update);
        return messageId;
    }

    /** What the Database holds at the path now. */
    private static Object valueAt(String path) {
        // One-element arrays let the anonymous listener write results that the enclosing method
        // then reads.
        Object[] value = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read leaves the value null, the same result as a path that holds
                // nothing.
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return value[0];
    }
}
