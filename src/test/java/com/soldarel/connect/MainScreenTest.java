/*
 * Checks MainActivity's shell: the bottom tabs, what each drawer row starts, the intents built for
 * sharing, feedback, review and the web pages, and the back-press sequence. drawerRow first
 * empties Robolectric's queue of started intents, then opens the drawer with the Family tab and
 * taps the row inside the drawer list. It returns the single intent that tap started, or null if
 * the tap started nothing. The tests compare target class names, intent actions, data and extras
 * against the values the screen should produce. They also check the stored login flag after
 * logout.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;
import com.soldarel.connect.util.SharedPreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The main shell: bottom tabs, the drawer and what each drawer row opens, leaving with back twice. */
@Config(qualifiers = "w411dp-h1400dp")
public class MainScreenTest extends AppTestCase {

    /** Opens the drawer with the Family tab and taps the row; returns what that row started. */
    private static Intent drawerRow(MainActivity main, String row) {
        // Each call pops one queued intent, so the loop runs until the queue is empty; whatever is
        // queued afterwards comes from this tap alone.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier starts are not this row's
        }
        tap(main, "Family");
        // Searching only inside the drawer's list keeps text elsewhere on the screen from being
        // tapped.
        tap(main.findViewById(R.id.list), row);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void drawerRowsOpenTheirScreens() throws Exception {
        MainActivity main = signIn(newAccount("Kavya Shah"));
        String[][] rows = {{"My Account", "MyAccountActivity"}, {"My Family", "MyFamilyActivity"},
            {"My Prescriptions", "MyPrescriptionsActivity"}, {"My Records", "MyRecordsActivity"},
            {"My Invoices", "MyInvoicesActivity"}, {"My Certificates", "MyCertificatesActivity"},
            {"My Activities", "MyActivitiesActivity"}, {"Settings", "SettingsActivity"}, {"About Us", "AboutUsActivity"}};
        for (String[] row : rows) {
            Intent started = drawerRow(main, row[0]);
            assertNotNull(row[0], started);
            assertTrue(row[0], started.getComponent().getClassName().endsWith("." + row[1]));
        }

        // The version row starts nothing; Logout asks first, then signs out to the Login screen.
        assertEquals(null, drawerRow(main, "Version"));
        assertEquals(null, drawerRow(main, "Logout"));
        // Confirms the logout prompt; until then, no Login start is expected.
        confirm();
        waitFor(() -> {
            // peekNextStartedActivity leaves the intent in the queue, so the condition can be
            // polled repeatedly without using it up.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith(".LoginActivity");
        });
        // Logging out clears the stored login flag.
        assertFalse(SharedPreferenceManager.INSTANCE.getUserLoginFlag(main));
    }

    @Test
    public void shareFeedbackRateTermsAndPrivacyBuildTheirIntents() throws Exception {
        MainActivity main = signIn(newAccount("Kavya Shah"));
        // The Play Store listing URL, built from the package name; it is expected both in the
        // shared text and as the review link.
        String store = "https://play.google.com/store/apps/details?id=" + main.getPackageName();

        Intent invite = drawerRow(main, "Invite Your Friends");
        // The invite is a chooser, and the real ACTION_SEND intent sits inside it as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        Intent send = invite.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        Intent feedback = ((Intent) drawerRow(main, "Feedback").getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("feedback@example.com", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the account's name followed by " - Feedback".
        assertEquals("Kavya Shah - Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent review = drawerRow(main, "Write a Review");
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals(store, review.getDataString());

        Intent terms = drawerRow(main, "Terms & Conditions");
        assertTrue(terms.getComponent().getClassName().endsWith(".WebViewActivity"));
        // The page URLs come from string resources, so they are compared with those resources
        // rather than with literal text.
        assertEquals(main.getString(R.string.hint_app_terms_url), terms.getStringExtra("ARG_URL"));
        Intent privacy = drawerRow(main, "Privacy Policy");
        assertEquals(main.getString(R.string.hint_app_privacy), privacy.getStringExtra("ARG_URL"));
        assertEquals("Privacy Policy", privacy.getStringExtra("ARG_TITLE"));

        // The Home card shares the app as the drawer row does.
        tap(main, "Share the app");
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenLeavesOnTheSecondPress() throws Exception {
        MainActivity main = signIn(newAccount("Kavya Shah"));
        BottomNavigationView nav = main.findViewById(R.id.bottomNav);
        // Home is the selected tab when the shell first opens.
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());

        tap(main, "Activities");
        waitFor(() -> find(main.getWindow().getDecorView(), "You don't have any notification yet") != null);
        // The Home family list is hidden while another tab is shown.
        assertFalse(main.findViewById(R.id.recyclerViewChildren).isShown());

        // On a tab other than Home, back returns to Home and does not leave the app.
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.recyclerViewChildren).isShown());
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());

        // Waits until the drawer is closed, when its Logout row can no longer be found.
        waitFor(() -> find(main.findViewById(R.id.list), "Logout") == null);
        tap(main, "Family");
        assertNotNull(find(main.findViewById(R.id.list), "Logout"));
        // With the drawer open, back only closes the drawer.
        main.onBackPressed();
        waitFor(() -> find(main.findViewById(R.id.list), "Logout") == null);
        assertFalse(main.isFinishing());

        // With Home showing and the drawer closed, the first back press only shows a hint; the
        // second one finishes the activity.
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
