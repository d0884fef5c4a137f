/*
 * Exercises the Activities feed, the My Activities timeline and the handout pages. Tests seed data
 * either through the app's endpoints via call or straight into the stub store, then tap through
 * the screens. Launches are checked from Robolectric's queue of started intents or by following
 * into the opened activity. Every test starts from a new account.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.Store;

/** The activity feed (Activities tab), the My activities timeline and reading handouts. */
@Config(qualifiers = "w411dp-h1400dp")
public class FeedTest extends AppTestCase {

    static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Adds a family member as the Add family member screen does; returns its id. */
    static long addMember(MainActivity main, String name, String relation) throws Exception {
        // Posts the same body the add-member screen sends, with a fixed birth date and gender, and
        // returns the new child's id from the response's child object.
        return call("POST", "parents/" + SharedPreferenceManager.INSTANCE.getUserId(main) + "/children",
            "{\"child\":{\"name\":\"" + name + "\",\"dob\":\"2020-03-05T00:00:00.000+0000\",\"gender\":\"Female\",\"relation\":\""
                + relation + "\"}}").getAsJsonObject("child").get("id").getAsLong();
    }

    static Intent started() {
        // Removes and returns the next queued launch, so two calls in a row give two different
        // intents, or null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void feedShowsCardsLikesFavouritesOpensAndDeletes() throws Exception {
        MainActivity main = signIn(newAccount("Leela Nair"));
        long child = addMember(main, "Tara Nair", "Daughter");
        // Assigns handout 1 to the child so that its card appears in the feed.
        store().assignHandout(child, 1L);

        tap(screen(main), "Activities");
        waitFor(() -> find(screen(main), "Caring for your newborn") != null);
        // The feed card names the child it belongs to.
        assertEquals("Tara Nair", text(main, R.id.textViewKidName));

        tap(screen(main), "Like");
        // Like and Favourite each wait until the backend flag is set, because the tap's effect
        // arrives through a call.
        waitFor(() -> store().getHandoutAssignments().get(child).get(1L).get("mark_as_liked").getAsBoolean());
        tap(screen(main), "Favourite");
        waitFor(() -> store().getHandoutAssignments().get(child).get(1L).get("mark_as_favourite").getAsBoolean());

        tap(screen(main), "Caring for your newborn");
        // Tapping the handout card opens its public_handout page, passed in the ARG_URL extra.
        assertTrue(started().getStringExtra("ARG_URL").endsWith("/public_handout/caring-for-your-newborn"));

        tap(screen(main), "Add Tara Nair's doctor");
        // The add-doctor card hands the child id on as a string extra.
        assertEquals(String.valueOf(child), started().getStringExtra("child_id"));

        tap(screen(main), "Delete");
        confirm();
        waitFor(() -> find(screen(main), "Add Tara Nair's doctor") == null);
        JsonObject card = store().getActivities().values().stream()
            .filter(c -> "Child Added".equals(c.get("title").getAsString()) && c.get("child_id").getAsLong() == child).findFirst().get();
        // Deleting marks the stored card as deleted instead of removing it, while the feed stops
        // showing it.
        assertTrue(card.get("deleted").getAsBoolean());
    }

    @Test
    public void timelineOpensPrescriptionsAndInvoices() throws Exception {
        MainActivity main = signIn(newAccount("Leela Nair"));
        long child = addMember(main, "Tara Nair", "Daughter");
        // A prescription and an invoice for the child, each with a file URL, give the timeline one
        // row of each kind.
        store().addPrescription(child, 101L, "https://files.soldarel.example/rx-1.pdf", null);
        store().addInvoice(child, 101L, 11L, "500", "https://files.soldarel.example/invoice-1.pdf");

        tap(main, "Family");
        tap(main.findViewById(R.id.list), "My Activities");
        Activity timeline = follow(main, "MyActivitiesActivity");
        waitFor(() -> find(screen(timeline), "View prescription") != null);
        assertEquals("Tara Nair", text(timeline, R.id.textViewPrescribeName));
        assertEquals("Tara Nair", text(timeline, R.id.textViewInvoiceName));

        tap(screen(timeline), "View prescription");
        Intent prescription = started();
        assertTrue(prescription.getComponent().getClassName().endsWith(".InvoicePrescriptionActivity"));
        // The document screen receives the file URL in its MODEL extra.
        assertEquals("https://files.soldarel.example/rx-1.pdf", prescription.getStringExtra("MODEL"));
        tap(screen(timeline), "View invoice");
        assertEquals("https://files.soldarel.example/invoice-1.pdf", started().getStringExtra("MODEL"));
    }

    @Test
    public void doctorCardBooksTheFirstAppointment() throws Exception {
        MainActivity main = signIn(newAccount("Leela Nair"));
        long child = addMember(main, "Tara Nair", "Daughter");
        call("PUT", "parents/" + SharedPreferenceManager.INSTANCE.getUserId(main) + "/children/" + child + "/add_doctor", "{\"doctor_id\":101}");

        tap(screen(main), "Activities");
        waitFor(() -> find(screen(main), "Book your first appointment") != null);
        tap(screen(main), "Book your first appointment");
        waitFor(() -> {
            // peek leaves the intent in the queue, so repeated polls inside waitFor do not use it
            // up.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().contains("ClinicListActivity");
        });
    }

    @Test
    public void emptyFeedSaysSo() throws Exception {
        MainActivity main = signIn(newAccount("Leela Nair"));
        tap(main, "Family");
        tap(main.findViewById(R.id.list), "My Activities");
        Activity timeline = follow(main, "MyActivitiesActivity");
        // An account with no activity gets the empty-timeline message.
        waitFor(() -> find(screen(timeline), "You don't have any notification yet") != null);
    }

    @Test
    public void discoverListsOpenHandoutPages() throws Exception {
        MainActivity main = signIn(newAccount("Leela Nair"));
        waitFor(() -> find(screen(main), "Caring for your newborn") != null);
        // Discover shows the handouts Home got by their own call; the text above may have come with the trending ones.
        waitFor(() -> HomeTest.rows(main, R.id.recyclerViewHandouts) > 0);

        // "Show all" and "View all" each open a Discover screen, but on different lists.
        tap(screen(main), "Show all");
        Activity discover = follow(main, "DiscoverActivity");
        waitFor(() -> find(screen(discover), "Fever in children") != null);
        // Show all lists the general handouts, without the PDF one from the doctor's trending
        // list.
        assertNull(find(screen(discover), "Starting solid foods"));
        tap(screen(discover), "Fever in children");
        Activity page = follow(discover, "WebViewActivity");
        // The WebView loads the public handout page directly.
        assertEquals("https://handouts.soldarel.example/public_handout/fever-in-children",
            shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        // The first doctor's list holds a PDF handout: it opens in the document viewer.
        tap(screen(main), "View all");
        Activity trending = follow(main, "DiscoverActivity");
        waitFor(() -> find(screen(trending), "Starting solid foods") != null);
        tap(screen(trending), "Starting solid foods");
        Activity pdf = follow(trending, "WebViewActivity");
        // A PDF opens through a document-viewer URL that wraps the handout's address.
        assertEquals("https://docs.google.com/viewer?url=https://handouts.soldarel.example/public_handout/starting-solid-foods",
            shadowOf((WebView) pdf.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
