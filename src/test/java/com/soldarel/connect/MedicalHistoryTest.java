/*
 * Checks the medical history hub opened from Home: its case paper section, the mobile number
 * change, removing a member, the tele-consultation consent dialog, and the account page opened
 * from the drawer header. Children are added with RecordsTest.signInWithChild. The id it returns
 * keys the backend store's children map, so each UI action is checked against the stored record.
 * openHub taps the child's shown first name on Home and follows to the hub. openCasePaper clicks
 * the case paper card and waits until the hub's container holds a CasePaperFragment whose name
 * field shows the expected name. The local click takes any root view, so it can reach buttons
 * inside a dialog's window.
 */
package com.soldarel.connect;

import static com.soldarel.connect.RecordsTest.signInWithChild;
import static com.soldarel.connect.RecordsTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.soldarel.connect.activity.BuyOnlineConsultationActivity;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.MedicalHistoryActivity;
import com.soldarel.connect.fragments.AccountFragment;
import com.soldarel.connect.fragments.CasePaperFragment;
import com.soldarel.connect.fragments.ConsentFragment;
import com.soldarel.connect.fragments.GrowthChartFragment;
import com.soldarel.connect.fragments.HomeFragment;
import com.soldarel.connect.model.appointment.GetClinicListResponse;
import com.soldarel.connect.model.dashboard.ChildDoctor;
import com.soldarel.connect.model.dashboard.Children;
import com.soldarel.connect.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MedicalHistoryTest extends AppTestCase {

    @Test
    public void childOnHomeOpensTheHubWhoseCasePaperSavesTheNameAndReportsTheChange() throws Exception {
        long child = signInWithChild("Aarav Rao");
        MedicalHistoryActivity hub = openHub(startMain(), "Aarav");
        // The hub opens on the growth chart section before any card is chosen.
        waitFor(() -> section(hub) instanceof GrowthChartFragment);

        CasePaperFragment casePaper = openCasePaper(hub, "Aarav Rao");
        RecordsTest.row(casePaper.requireView().findViewById(R.id.recyclerViewFamily), 0);
        assertNotNull(find(casePaper.requireView(), "Parent of Aarav Rao"));
        // A tap on the gender, as a finger makes it, moves it on from Female and shows Save.
        android.view.View gender = hub.findViewById(R.id.radioGender);
        // A real down and up touch pair at (1, 1), with the same timestamp, is sent instead of
        // performClick; the main looper is then run so the queued click is handled.
        long now = android.os.SystemClock.uptimeMillis();
        gender.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        gender.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One tap moves the gender from Female to Unspecified.
        assertEquals("Unspecified", text(hub, R.id.radioGender));
        // Changing a field reveals the Save button.
        assertTrue(hub.findViewById(R.id.buttonSave).isShown());
        ((EditText) hub.findViewById(R.id.editTextName)).setText("Aarav Kumar Rao");
        click(hub, "Save");
        waitFor(() -> text(hub, R.id.toolbarTitle).startsWith("Aarav Kumar Rao "));
        assertEquals("Aarav Kumar Rao", store().getChildren().get(child).get("name").getAsString());
        // The gender shown as "Unspecified" is stored as "Undefined".
        assertEquals("Undefined", store().getChildren().get(child).get("gender").getAsString());

        hub.onBackPressed();
        // Leaving the hub after a change sets RESULT_OK for whichever screen opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
    }

    @Test
    public void casePaperRejectsAnEmptyNameDeletesThePhotoAndOpensTheMobileChange() throws Exception {
        long child = signInWithChild("Diya Rao");
        // The photo URL and mobile number are written into the store before the hub opens, so the
        // hub loads them.
        store().getChildren().get(child).addProperty("profile_image", "https://files.example/diya.jpg");
        store().getChildren().get(child).addProperty("child_mobile", "9123400001");
        MedicalHistoryActivity hub = openHub(startMain(), "Diya");
        openCasePaper(hub, "Diya Rao");

        ((EditText) hub.findViewById(R.id.editTextName)).setText("  ");
        // A name made only of spaces is rejected, and the stored name stays as it was.
        click(hub, "Save");
        assertEquals(hub.getString(R.string.error_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Diya Rao", store().getChildren().get(child).get("name").getAsString());

        click(hub, "Delete photo");
        confirm();
        // Deleting the photo stores an empty string; the property is not removed, so getAsString
        // still works.
        waitFor(() -> store().getChildren().get(child).get("profile_image").getAsString().isEmpty());

        click(hub, "Change mobile number");
        Activity change = follow(hub, "ChangeMobileNumberActivity");
        ((EditText) change.findViewById(R.id.editTextNewMobileNo)).setText("9123400002");
        click(change, "Send OTP");
        waitFor(() -> change.findViewById(R.id.llVerify).isShown());
        ((EditText) change.findViewById(R.id.editTextOTP)).setText(store().getOtps().get("9123400002"));
        click(change, "Validate and update");
        tapDialogButton("OK");
        // After the OK dialog, the flow returns to MainActivity, and the new number is stored on
        // the child.
        follow(change, "MainActivity");
        assertEquals("9123400002", store().getChildren().get(child).get("child_mobile").getAsString());
    }

    @Test
    public void removingTheMemberDeactivatesItAndReturnsToMain() throws Exception {
        long child = signInWithChild("Rohan Rao");
        MedicalHistoryActivity hub = openHub(startMain(), "Rohan");
        openCasePaper(hub, "Rohan Rao");
        click(hub, "Remove family member");
        confirm();
        // Removal sets is_active to false and leaves the entry in the store, so get(child) is
        // still non-null.
        waitFor(() -> !store().getChildren().get(child).get("is_active").getAsBoolean());
        follow(hub, "MainActivity");
    }

    @Test
    public void teleConsultationAsksForConsentOnceAndTheServerRecordsIt() throws Exception {
        long child = signInWithChild("Sara Rao");
        MainActivity main = startMain();
        ChildDoctor doctor = new ChildDoctor();
        doctor.setDoctor_id(String.valueOf(RecordsTest.doctorId()));
        Children patient = new Children();
        patient.setId(String.valueOf(child));
        // The intent is built directly, with an empty clinic response, the doctor from
        // RecordsTest.doctorId and the child's id as text, so Home is skipped.
        Intent intent = BuyOnlineConsultationActivity.Companion.getIntent(main, new GetClinicListResponse(), doctor, patient,
                "Tele-consultation", "");
        Activity buy = Robolectric.buildActivity(BuyOnlineConsultationActivity.class, intent).setup().get();
        // The consent dialog fragment is attached only after the activity's pending work has run.
        settle();
        ConsentFragment consent = (ConsentFragment) ((androidx.fragment.app.FragmentActivity) buy).getSupportFragmentManager()
                .findFragmentByTag(ConsentFragment.TAG);
        click(consent.getDialog().getWindow().getDecorView(), "I agree");
        // The agreement is written to the locally cached user info once the server call completes.
        waitFor(() -> Boolean.TRUE.equals(SharedPreferenceManager.INSTANCE.getUserInfo(buy).getConsent_form_agree()));
        JsonObject parent = store().getUsers().get(Long.parseLong(SharedPreferenceManager.INSTANCE.getUserId(buy)));
        // The backend records the agreement as the doctor's id, first in the parent's consents
        // array.
        assertEquals(RecordsTest.doctorId(), parent.getAsJsonArray("consents").get(0).getAsLong());

        // A second launch with the same intent finds consent already given, so no consent fragment
        // is attached.
        Activity again = Robolectric.buildActivity(BuyOnlineConsultationActivity.class, intent).setup().get();
        settle();
        assertNull(((androidx.fragment.app.FragmentActivity) again).getSupportFragmentManager().findFragmentByTag(ConsentFragment.TAG));
    }

    @Test
    public void accountSummaryFromTheDrawerHeaderShowsTheUserAndOpensItsRows() throws Exception {
        String mobile = newAccount("Leela Rao");
        signIn(mobile);
        // A fresh MainActivity is built after signIn and is the one the rest of the test drives.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        RecordsTest.openDrawer(main);
        main.findViewById(R.id.imageViewUser).performClick();
        settle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof AccountFragment);
        // The account page shows the mobile number the account was created with.
        assertNotNull(find(shown.requireView(), mobile));
        tap(main, "My Invoices");
        follow(main, "MyInvoicesActivity");

        // The tabs and Back leave the account page for their own pages.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.toString());
        main.findViewById(R.id.navigation_activities).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The Activities tab hides both the account page and Home.
        assertTrue(shown.isHidden() && home.isHidden());
        main.findViewById(R.id.navigation_home).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown.isHidden() && !home.isHidden());
        RecordsTest.openDrawer(main);
        main.findViewById(R.id.imageViewUser).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Opening the account page again from the header shows the same fragment instance.
        assertFalse(shown.isHidden());
        main.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Back from the account page returns to Home.
        assertTrue(shown.isHidden() && !home.isHidden());
    }

    // ---- helpers ----

    private static MedicalHistoryActivity openHub(MainActivity main, String shownName) {
        tap(main, shownName);
        MedicalHistoryActivity hub = (MedicalHistoryActivity) follow(main, "MedicalHistoryActivity");
        // Lets the hub finish loading before it is returned.
        settle();
        return hub;
    }

    static CasePaperFragment openCasePaper(MedicalHistoryActivity hub, String name) {
        hub.findViewById(R.id.cardCasePaper).performClick();
        // The name must match as well, because the fragment can be in place before its fields are
        // filled.
        waitFor(() -> section(hub) instanceof CasePaperFragment && hub.findViewById(R.id.editTextName) != null
                && name.equals(((EditText) hub.findViewById(R.id.editTextName)).getText().toString()));
        settle();
        return (CasePaperFragment) section(hub);
    }

    private static void click(android.view.View window, String text) {
        android.view.View view = find(window, text);
        assertNotNull("nothing shows " + text, view);
        view.performClick();
        // Runs the main looper so the effects of the click have happened by the time the method
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Fragment section(MedicalHistoryActivity hub) {
        // The hub's current section is whatever fragment sits in its frameLayoutMedicalHistory
        // container.
        return hub.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMedicalHistory);
    }
}
