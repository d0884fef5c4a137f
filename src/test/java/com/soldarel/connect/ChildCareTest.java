/*
 * Robolectric tests of a child's vaccines, lab values and handouts, each run on the child's hub
 * screen. The hub is opened through the GrowthTest helpers, which take an optional callback to
 * seed the backend for the child. Backend state is checked by reading the stub store, and every
 * read is synchronized on the store object. The handout test holds that same lock to keep the
 * backend from answering while the hub opens.
 */
package com.soldarel.connect;

import static com.soldarel.connect.GrowthTest.childId;
import static com.soldarel.connect.GrowthTest.mainWithChild;
import static com.soldarel.connect.GrowthTest.openChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.MedicalHistoryActivity;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** The vaccination schedule, lab values, the child's handouts, the milestone and lab forms and the lab-test order screen. */
public class ChildCareTest extends AppTestCase {

    @Test
    public void vaccineScheduleShowsAgeGroupsTheNextVaccineAndItsHandout() throws Exception {
        // Opens the hub for a child named Riya, created with the value 30.
        MedicalHistoryActivity hub = openChild("Riya", 30);
        tap(hub, "Vaccines");
        // The wait is for the last age group. "Birth" is then checked as the first group.
        waitFor(() -> shows(hub, "4-6 Years"));
        assertTrue(shows(hub, "Birth"));
        // count only sees visible views, so this asserts that exactly one visible "Book" button is
        // shown: the next vaccine's.
        assertEquals(1, count(hub.getWindow().getDecorView(), "Book"));

        tap(hub, "DTwP/DTaP booster 2");
        Intent handout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.soldarel.connect.activity.WebViewActivity", handout.getComponent().getClassName());
        // The handout URL may sit under any extra key, so every extra's value is checked.
        assertTrue(handout.getExtras().keySet().stream().anyMatch(key ->
                "https://handouts.soldarel.example/public_handout/why-vaccines-matter".equals(handout.getExtras().get(key))));
    }

    @Test
    public void labValueIsAddedEditedAndDeletedWithTheListFollowing() throws Exception {
        // The seeding callback adds lab test 1 to the child before the hub loads, so the Lab tests
        // section offers "Add value".
        MedicalHistoryActivity hub = openChild("Riya", 30, childId -> call("POST",
                "parents/" + parentId() + "/children/" + childId + "/child_lab_trends/add_child_test?test_id=1", "{}"));
        tap(hub, "Lab tests");
        waitFor(() -> shows(hub, "Add value"));
        click(hub, "Add value");
        Activity add = follow(hub, "AddLabValueActivity");
        RecyclerView rows = add.findViewById(R.id.recyclerViewValueList);
        // One value row per added test, and one test was seeded.
        waitFor(() -> rows.getChildCount() == 1);
        ((EditText) rows.getChildAt(0).findViewById(R.id.editTextTestValue)).setText("12.4");
        click(add, "Save");
        waitFor(() -> labValues().size() == 1);
        assertEquals("12.4", labValues().get(0).get("value").getAsString());
        returnResult(hub, add);
        // The hub lists the value with a unit appended, so "12.4" appears as "12.4 g/dL".
        waitFor(() -> shows(hub, "12.4 g/dL"));

        // Tapping a listed value opens the update screen, which serves both Update and Delete.
        tap(hub, "12.4 g/dL");
        Activity update = follow(hub, "UpdateLabTestValueActivity");
        ((EditText) update.findViewById(R.id.editTextValue)).setText("12.9");
        click(update, "Update");
        waitFor(update::isFinishing);
        assertEquals("12.9", labValues().get(0).get("value").getAsString());
        returnResult(hub, update);
        waitFor(() -> shows(hub, "12.9 g/dL"));

        tap(hub, "12.9 g/dL");
        Activity delete = follow(hub, "UpdateLabTestValueActivity");
        click(delete, "Delete");
        // Delete asks for confirmation, and only the positive button removes the value.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> labValues().isEmpty());
        returnResult(hub, delete);
        waitFor(() -> shows(hub, "Add value") && !shows(hub, "12.9 g/dL"));
    }

    @Test
    public void childsHandoutsOpenAndSearchResultsAreLikedFavouredSharedAndDeleted() throws Exception {
        // Assigns handout 2 to the child while holding the store lock, the same lock the backend's
        // handlers contend for.
        MainActivity main = mainWithChild("Riya", 30, childId -> {
            synchronized (Backend.INSTANCE.getStore()) {
                Backend.INSTANCE.getStore().assignHandout(Long.parseLong(childId), 2L);
            }
        });
        MedicalHistoryActivity hub;
        // The backend answers the hub's child information only after Handouts is tapped: the section stays.
        synchronized (Backend.INSTANCE.getStore()) {
            tap(main, "Riya");
            hub = (MedicalHistoryActivity) follow(main, "MedicalHistoryActivity");
            tap(hub, "Handouts");
        }
        waitFor(() -> shows(hub, "Fever in children"));
        tap(hub, "Fever in children");
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.soldarel.connect.activity.WebViewActivity", open.getComponent().getClassName());

        // A search with no hit says so and keeps the search box for the next search.
        EditText search = hub.findViewById(R.id.editTextSearchHandout);
        // "zebra" matches no handout, so the list shows the no-data string.
        search.setText("zebra");
        waitFor(() -> shows(hub, hub.getString(R.string.no_data_available)));
        assertTrue(search.isShown());
        search.setText("fever");
        waitFor(() -> shows(hub, "Common illness"));
        click(hub, "Like");
        // Like and Favourite each set their flag on the child's assignment of handout 2 in the
        // store.
        waitFor(() -> flags().get("mark_as_liked").getAsBoolean());
        click(hub, "Favourite");
        waitFor(() -> flags().get("mark_as_favourite").getAsBoolean());
        click(hub, "Share");
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser. The handout URL is the EXTRA_TEXT of the intent wrapped in it.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://handouts.soldarel.example/public_handout/fever-in-children",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        click(hub, "Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting removes handout 2 from the child's assignments, so flags() returns null.
        waitFor(() -> !shows(hub, "Common illness") && flags() == null);
    }

    static String parentId() {
        return SharedPreferenceManager.INSTANCE.getUserId(RuntimeEnvironment.getApplication());
    }

    static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /**
     * Counts text views whose text is exactly the given string. Hidden subtrees count 0, and a
     * match returns 1 without looking further down, so two visible "Book" buttons give 2.
     */
    static int count(View view, String text) {
        if (!view.isShown()) {
            return 0;
        }
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return 1;
        }
        int found = 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found += count(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    /**
     * Milestones are kept per child and then by milestone id. A child with no milestone map throws
     * NullPointerException here.
     */
    static JsonObject milestoneOf(long milestoneId) {
        synchronized (Backend.INSTANCE.getStore()) {
            return Backend.INSTANCE.getStore().getMilestones().get(Long.parseLong(childId())).get(milestoneId);
        }
    }

    /**
     * Compares child_id as a string with childId(), so a numeric JSON value still matches.
     */
    static List<JsonObject> labValues() {
        synchronized (Backend.INSTANCE.getStore()) {
            return Backend.INSTANCE.getStore().getChildLabValues().values().stream()
                    .filter(value -> value.get("child_id").getAsString().equals(childId()))
                    .collect(Collectors.toList());
        }
    }

    /** The child's flags for the "Fever in children" handout, or null once it is no longer the child's. */
    private static JsonObject flags() {
        synchronized (Backend.INSTANCE.getStore()) {
            java.util.Map<Long, JsonObject> assigned = Backend.INSTANCE.getStore().getHandoutAssignments().get(Long.parseLong(childId()));
            // Handout 2 is the one shown as "Fever in children". A child with no assignments at
            // all also gives null.
            return assigned == null ? null : assigned.get(2L);
        }
    }
}
