/*
 * Checks the signed-in parent's Home screen, the Add family member form, My family and the Home
 * shortcut cards, all on a tall 411×1400dp screen. Each test signs in a fresh account and waits
 * for the first handout title before acting. Screens are then driven by their visible text, and
 * results are checked in three places: RecyclerView item counts, the stub backend's children
 * store, and the Firebase users node. fillAndSave and childNamed connect the form to the stored
 * record. A member is matched by full name and by the parent's id being a key of the member's
 * relations object.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.MedicalHistoryActivity;
import com.soldarel.connect.chat.utils.FireConstants;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** The Home dashboard, adding a family member, My family and the Home shortcut cards. */
@Config(qualifiers = "w411dp-h1400dp")
public class HomeTest extends AppTestCase {

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Fills the Add family member form and saves it; waits until the screen closes with its result. */
    static void fillAndSave(Activity form, String first, String last, String relation) {
        ((EditText) form.findViewById(R.id.editTextFirstName)).setText(first);
        ((EditText) form.findViewById(R.id.editTextLastName)).setText(last);
        // Gender is chosen by clicking the radio button, as a user would.
        form.findViewById(R.id.radioMale).performClick();
        ((EditText) form.findViewById(R.id.editTextDob)).setText("05/03/2020");
        Spinner relations = form.findViewById(R.id.spinnerRelation);
        // The spinner position is looked up from the label text, so the relation must match one of
        // the adapter's entries exactly.
        relations.setSelection(((ArrayAdapter<String>) relations.getAdapter()).getPosition(relation));
        click(form, "Save");
        // Only waits for the form to finish; the caller passes its result on with returnResult.
        waitFor(form::isFinishing);
    }

    /** The signed-in parent's family member of that name on the backend, or null. */
    static JsonObject childNamed(Activity activity, String name) {
        String parentId = SharedPreferenceManager.INSTANCE.getUserId(activity);
        // Takes the first match, and returns null when the parent has no member of that name,
        // which saveAsksForTheMissingFields relies on.
        return Backend.INSTANCE.getStore().getChildren().values().stream()
            .filter(child -> name.equals(child.get("name").getAsString()) && child.getAsJsonObject("relations").has(parentId))
            .findFirst().orElse(null);
    }

    static int rows(Activity activity, int list) {
        // Counts every adapter item, including entries that are not family members, such as the
        // "Add" card.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void homeShowsTheClinicDoctorsAndHandouts() throws Exception {
        MainActivity main = signIn(newAccount("Meera Iyer"));
        // The doctors and the first handout come from separate loads, so the test waits for both
        // texts.
        waitFor(() -> find(screen(main), "Caring for your newborn") != null && find(screen(main), "Dr. Asha Mehta") != null);
        // The clinic's handouts and the doctor's trending ones arrive by separate calls.
        waitFor(() -> rows(main, R.id.recyclerViewHandouts) > 0 && rows(main, R.id.recyclerViewTrendingHandouts) > 0);

        // A fresh account sees three doctors and three items in each handout list.
        assertEquals(3, rows(main, R.id.recyclerViewDoctors));
        assertEquals(3, rows(main, R.id.recyclerViewHandouts));
        assertEquals(3, rows(main, R.id.recyclerViewTrendingHandouts));
        // The family (its "Add" entry) arrives by a call of its own too.
        waitFor(() -> rows(main, R.id.recyclerViewChildren) > 0 && find(screen(main), "Add") != null);
        // Only the "Add" entry while the family is empty.
        assertEquals(1, rows(main, R.id.recyclerViewChildren));
        assertNotNull(find(screen(main), "Add"));
    }

    @Test
    public void addedMemberShowsOnHomeAndInMyFamilyWithoutDuplicatingHandouts() throws Exception {
        MainActivity main = signIn(newAccount("Meera Iyer"));
        waitFor(() -> find(screen(main), "Caring for your newborn") != null);

        tap(screen(main), "Add");
        Activity form = follow(main, "AddPatientActivity");
        fillAndSave(form, "Ravi", "Iyer", "Son");
        // The member is stored under the first and last name joined by a space.
        JsonObject child = childNamed(main, "Ravi Iyer");
        assertEquals("Male", child.get("gender").getAsString());

        // The chat account carries the member's name, not the id.
        AtomicReference<DataSnapshot> user = new AtomicReference<>();
        // A single read of the member's node under the Firebase users reference, keyed by the
        // firebase_id the backend stored.
        FireConstants.usersRef.child(child.get("firebase_id").getAsString()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                user.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fills the reference from its callback, so the test waits until the callback
        // has run.
        waitFor(() -> user.get() != null);
        assertEquals("Ravi Iyer", user.get().child("userName").getValue());

        // Home refreshes its family row only after the form's result has been delivered to
        // MainActivity.
        returnResult(main, form);
        waitFor(() -> find(screen(main), "Ravi") != null);
        // Two items: Ravi and the "Add" entry.
        assertEquals(2, rows(main, R.id.recyclerViewChildren));
        // Once the reload has settled, each handout list still holds three items, so reloading
        // Home did not append the handouts a second time.
        settle();
        assertEquals(3, rows(main, R.id.recyclerViewHandouts));
        assertEquals(3, rows(main, R.id.recyclerViewTrendingHandouts));

        tap(main, "Family");
        // The search is limited to the drawer's list, so the row text is matched only there.
        tap(main.findViewById(R.id.list), "My Family");
        Activity family = follow(main, "MyFamilyActivity");
        waitFor(() -> find(screen(family), "Ravi Iyer") != null);
        // My family shows the relation as separate text, in parentheses with a space on each side.
        assertNotNull(find(screen(family), " (Son) "));
        tap(screen(family), "Ravi Iyer");
        MedicalHistoryActivity hub = (MedicalHistoryActivity) follow(family, "MedicalHistoryActivity");
        // Waits until the case paper's name field shows the member's current full name before it
        // is edited.
        MedicalHistoryTest.openCasePaper(hub, "Ravi Iyer");
        ((EditText) hub.findViewById(R.id.editTextName)).setText("Ravi Kumar Iyer");
        click(hub, "Save");
        // The toolbar title begins with the new name followed by a space, with more text after it.
        waitFor(() -> text(hub, R.id.toolbarTitle).startsWith("Ravi Kumar Iyer "));
        hub.onBackPressed();
        // The result has to reach My family before its list shows the renamed member.
        returnResult(family, hub);
        waitFor(() -> find(screen(family), "Ravi Kumar Iyer") != null);
    }

    @Test
    public void memberAddedFromMyFamilyJoinsTheList() throws Exception {
        MainActivity main = signIn(newAccount("Meera Iyer"));
        waitFor(() -> find(screen(main), "Caring for your newborn") != null);
        tap(main, "Family");
        tap(main.findViewById(R.id.list), "My Family");
        Activity family = follow(main, "MyFamilyActivity");

        tap(screen(family), "Add family member");
        Activity form = follow(family, "AddPatientActivity");
        fillAndSave(form, "Anil", "Iyer", "Spouse");
        // My family refreshes only after the form's result has been delivered to it.
        returnResult(family, form);

        waitFor(() -> find(screen(family), "Anil Iyer") != null);
        assertNotNull(find(screen(family), " (Spouse) "));

        family.finish();
        // MainActivity is brought back to the front after My family closes, and Home then lists
        // the new member by first name.
        backToFront(main);
        assertNotNull(find(screen(main), "Anil"));
    }

    @Test
    public void saveAsksForTheMissingFields() throws Exception {
        MainActivity main = signIn(newAccount("Meera Iyer"));
        waitFor(() -> find(screen(main), "Caring for your newborn") != null);
        tap(screen(main), "Add");
        Activity form = follow(main, "AddPatientActivity");

        click(form, "Save");
        // The first name is the first field checked, so an empty form names it.
        assertEquals("Please enter first name", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.editTextFirstName)).setText("Ravi");
        ((EditText) form.findViewById(R.id.editTextLastName)).setText("Iyer");
        form.findViewById(R.id.radioMale).performClick();
        ((EditText) form.findViewById(R.id.editTextDob)).setText("05/03/2020");
        click(form, "Save");
        // Name, gender and date are filled in, so the relation is the next check that fails.
        assertEquals("Please select the relation", ShadowToast.getTextOfLatestToast());
        settle();
        // Neither rejected save created a member on the backend.
        assertEquals(null, childNamed(main, "Ravi Iyer"));
    }

    @Test
    public void shortcutCardsOpenTheirScreens() throws Exception {
        MainActivity main = signIn(newAccount("Meera Iyer"));
        waitFor(() -> find(screen(main), "Caring for your newborn") != null);
        // Pairs of card text and the activity each card should start; "Add records" and "Lab
        // results" both open the patient picker.
        String[][] cards = {{"Order Medicines", "OrderMedicinesActivity"}, {"Connect Devices", "ConnectDevicesActivity"},
            {"Prescriptions", "ViewPrescriptionsActivity"}, {"Search doctor", "SearchDoctorActivity"},
            {"Add records", "SelectPatientListActivity"}, {"Lab results", "SelectPatientListActivity"},
            {"Show all", "DiscoverActivity"}};
        for (String[] card : cards) {
            tap(screen(main), card[0]);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start caused by its own card.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The check is on "." plus the simple name, so a class whose name merely ends in the
            // same letters does not match.
            assertTrue(card[0], started.getComponent().getClassName().endsWith("." + card[1]));
        }

        // The first two cards are then opened for real, and the screen each one starts is checked
        // for its own title text.
        tap(screen(main), "Order Medicines");
        Activity medicines = follow(main, "OrderMedicinesActivity");
        assertNotNull(find(screen(medicines), "Order Medicines"));
        tap(screen(main), "Connect Devices");
        Activity devices = follow(main, "ConnectDevicesActivity");
        assertNotNull(find(screen(devices), "Connect Devices"));
    }
}
