/*
 * Drives the milestone and vaccine screens of one child from the medical-history hub, using
 * helpers shared with GrowthTest and ChildCareTest. The milestone test marks a milestone achieved,
 * checks the stored record, and then attaches a photo through the picker and checks that the
 * stored file path follows it. The vaccine test only checks that the Book button starts the clinic
 * list screen.
 */
package com.soldarel.connect;

import static com.soldarel.connect.GrowthTest.childId;
import static com.soldarel.connect.GrowthTest.mainWithChild;
import static com.soldarel.connect.GrowthTest.openChild;
import static com.soldarel.connect.ChildCareTest.count;
import static com.soldarel.connect.ChildCareTest.milestoneOf;
import static com.soldarel.connect.ChildCareTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

/** Milestones and booking a due vaccine (apart from ChildCareTest, so that each runs in a fresh process). */
public class MilestoneAndVaccineTest extends AppTestCase {

    @Test
    public void milestoneMarkedAchievedIsSavedAndTheListShowsIt() throws Exception {
        // The hub is opened with a child named Riya; the helper's 30 is passed unchanged.
        MedicalHistoryActivity hub = openChild("Riya", 30);
        tap(hub, "Milestones");
        waitFor(() -> shows(hub, "Kicks a ball"));

        tap(hub, "Kicks a ball");
        // Tapping the milestone row starts the edit screen, and follow hands back that started
        // activity so the test can act on it.
        Activity milestone = follow(hub, "AddUpdateMilestoneActivity");
        ((CompoundButton) milestone.findViewById(R.id.switchMilestone)).setChecked(true);
        click(milestone, "Save");
        // The saved record is read only after the screen has finished, so the first save has
        // reached the stub backend by then.
        waitFor(milestone::isFinishing);
        assertTrue(milestoneOf(19L).get("achieved").getAsBoolean());

        // Hands the edit screen's result back to the hub, so the hub can refresh before the row is
        // tapped again.
        returnResult(hub, milestone);
        waitFor(() -> shows(hub, "2 years 6 months"));

        tap(hub, "Kicks a ball");
        Activity update = follow(hub, "AddUpdateMilestoneActivity");
        // The storage permission is granted before the tap, so the tap can start the picker at
        // once and its intent can be taken just below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.imageViewMilestonePic).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "first-kick.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Delivers RESULT_OK with a plain file URI to the picker's request, as if a photo had been
        // chosen.
        shadowOf(update).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        click(update, "Save");
        // This is polled rather than asserted once, because the second save lands in the store
        // some time after the click.
        waitFor(() -> milestoneOf(19L).get("file").getAsString().endsWith("/first-kick.jpg"));
        waitFor(update::isFinishing);
    }

    @Test
    public void bookingTheNextVaccineLooksUpTheDoctorsClinics() throws Exception {
        MedicalHistoryActivity hub = openChild("Riya", 30);
        tap(hub, "Vaccines");
        waitFor(() -> shows(hub, "Book"));
        click(hub, "Book");
        waitFor(() -> {
            // peek leaves the intent queued, and the null checks cover an activity that has not
            // started yet and an intent with no component.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("ClinicListActivity");
        });
    }

}
