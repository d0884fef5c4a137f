/*
 * Covers picking a doctor for a child and browsing a doctor's profile and clinics, driving the
 * app's screens and checking both the UI and the stub store. Two static helpers are shared with
 * ClinicsTest. addChild writes a child and its "Child Added" feed card straight into the store,
 * and signInAndLoadHome signs in and waits until Home holds those children and the doctor list.
 * Store reads and writes take the store's lock. The test that changes shared doctor records
 * restores them in a finally block.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.connect.activity.AddDoctorActivity;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.base.BaseFragment;
import com.soldarel.connect.model.dashboard.Children;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Store;

/** Finding a doctor, adding one to a child, a doctor's profile and a doctor's clinics for a date. */
public class DoctorsTest extends AppTestCase {

    @Test
    public void searchDoctorThenPickChildOpensThatDoctorsClinicForTheChild() throws Exception {
        String mobile = newAccount("Meena Shah");
        addChild(mobile, "Ria");
        addChild(mobile, "Kabir");
        MainActivity main = signInAndLoadHome(mobile, "Ria", "Kabir");

        main.findViewById(R.id.cardViewSearchDoctor).performClick();
        Activity search = follow(main, "SearchDoctorActivity");
        ((EditText) search.findViewById(R.id.editTextSearchDoctor)).setText("neonat");
        RecyclerView doctors = search.findViewById(R.id.recyclerViewAddDoctor);
        assertEquals(1, doctors.getAdapter().getItemCount());
        tapRow(doctors, "Vikram Rao");
        Activity pickChild = follow(search, "DoctorWithChildListActivity");
        // With two children the app asks which child the visit is for, and the chosen child
        // travels to the clinic list as the ARG_CHILD parcelable.
        tapRow(pickChild.findViewById(R.id.recyclerViewChildrenList), "Kabir");

        Activity clinics = follow(pickChild, "DoctorWithClinicListActivity");
        assertEquals("Kabir", ((Children) clinics.getIntent().getParcelableExtra("ARG_CHILD")).getName());
        assertEquals("Dr. Vikram Rao", text(clinics, R.id.textViewDoctorName));
        waitFor(() -> find(clinics.getWindow().getDecorView(), "Soldarel Kids Centre, Bandra") != null);
    }

    @Test
    public void addDoctorFromTheChildAddedCardAssignsTheDoctorToTheChild() throws Exception {
        String mobile = newAccount("Farah Khan");
        long child = addChild(mobile, "Zoya");
        MainActivity main = signInAndLoadHome(mobile, "Zoya");

        main.<com.google.android.material.bottomnavigation.BottomNavigationView>findViewById(R.id.bottomNav)
                .setSelectedItemId(R.id.navigation_activities);
        // The Activities tab shows the child's "Child Added" card, written by addChild, with its
        // add-doctor action.
        waitFor(() -> find(main.getWindow().getDecorView(), "Add Zoya's doctor") != null);
        click(main, "Add Zoya's doctor");
        Activity addDoctor = follow(main, "AddDoctorActivity");
        ((EditText) addDoctor.findViewById(R.id.editTextSearchDoctor)).setText("Vikram");
        click(addDoctor, "Search");
        tapRow(addDoctor.findViewById(R.id.recyclerViewDoctors), "Vikram Rao");
        // Assigning needs a confirmation; afterwards the screen closes and the tapped doctor's id,
        // 102, is the first entry in the child's doctor_ids.
        confirm();

        waitFor(addDoctor::isFinishing);
        assertEquals(102L, doctorIdsOf(child).get(0).getAsLong());
    }

    @Test
    public void addDoctorAsksForANameAndRefusesADoctorTheChildAlreadyHas() throws Exception {
        String mobile = newAccount("Irfan Ali");
        long child = addChild(mobile, "Sara");
        synchronized (store()) {
            // Gson's add replaces the empty doctor_ids with [102], so the child already has the
            // doctor the test then tries to add again.
            store().getChildren().get(child).add("doctor_ids", JsonParser.parseString("[102]"));
        }
        MainActivity main = signInAndLoadHome(mobile, "Sara");
        // Builds the add-doctor screen directly for this child, passing the id as a string,
        // instead of going through the feed card.
        Activity addDoctor = Robolectric.buildActivity(AddDoctorActivity.class,
                AddDoctorActivity.Companion.getIntent(main, String.valueOf(child))).setup().get();

        // Searching with an empty box only toasts the prompt and leaves the result list empty.
        click(addDoctor, "Search");
        assertEquals(addDoctor.getString(R.string.search_doctor), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) addDoctor.findViewById(R.id.recyclerViewDoctors)).getAdapter().getItemCount());

        ((EditText) addDoctor.findViewById(R.id.editTextSearchDoctor)).setText("Vikram");
        click(addDoctor, "Search");
        tapRow(addDoctor.findViewById(R.id.recyclerViewDoctors), "Vikram Rao");
        confirm();
        // The duplicate is refused with a toast naming both doctor and child; the screen stays
        // open and doctor_ids still holds a single id.
        waitFor(() -> "Dr. Vikram Rao is already assigned to Sara".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(addDoctor.isFinishing());
        assertEquals(1, doctorIdsOf(child).size());
    }

    @Test
    public void doctorProfileShowsTheDoctorsTrendingHandouts() throws Exception {
        String mobile = newAccount("Lata Iyer");
        addChild(mobile, "Anu");
        MainActivity main = signInAndLoadHome(mobile, "Anu");

        tapRow(main.findViewById(R.id.recyclerViewDoctors), "Vikram Rao");
        Activity clinics = follow(main, "DoctorWithClinicListActivity");
        clinics.findViewById(R.id.doctorLayout).performClick();
        Activity profile = follow(clinics, "DoctorProfileActivity");

        assertEquals("Dr. Vikram Rao", text(profile, R.id.textViewDoctorName));
        assertEquals("Neonatologist", text(profile, R.id.textViewSpecialization));
        RecyclerView handouts = profile.findViewById(R.id.recyclerViewDoctorTrending);
        waitFor(() -> handouts.getAdapter() != null && handouts.getAdapter().getItemCount() == 2);
        // The unassign button is hidden on a profile opened this way.
        assertEquals(View.GONE, profile.findViewById(R.id.buttonUnAssignDoctor).getVisibility());
        tapRow(handouts, "Starting solid foods");
        // getNextStartedActivity removes the intent it returns from the queue, so each tap below
        // is checked against its own launch.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(web.getComponent().getClassName().endsWith(".WebViewActivity"));
        // A handout with a PDF address is passed on unchanged, while the other handout's address
        // is its public_handout page path.
        assertEquals("https://handouts.soldarel.example/starting-solid-foods.pdf", web.getStringExtra("ARG_URL"));
        tapRow(handouts, "Caring for your newborn");
        assertEquals("https://handouts.soldarel.example/public_handout/caring-for-your-newborn",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("ARG_URL"));
    }

    @Test
    public void doctorsClinicsForTodayThenAnotherDoctorShowsThatDoctorsClinics() throws Exception {
        String mobile = newAccount("Nikhil Joshi");
        addChild(mobile, "Tara");
        MainActivity main = signInAndLoadHome(mobile, "Tara");

        tapRow(main.findViewById(R.id.recyclerViewDoctors), "Asha Mehta");
        Activity list = follow(main, "DoctorClinicListActivity");
        RecyclerView clinicRows = list.findViewById(R.id.recyclerViewClinicList);
        // The doctor has two clinics; tapping the second one opens the pager on page 1.
        assertEquals(2, clinicRows.getAdapter().getItemCount());
        tapRow(clinicRows, "Soldarel Kids Centre, Bandra");
        Activity clinics = follow(list, "DoctorWithClinicListActivity");
        ViewPager pages = clinics.findViewById(R.id.viewPager);
        assertEquals(1, pages.getCurrentItem());
        settle();

        // Takes page 1's fragment view to reach its location icon and its doctor rows.
        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) pages.getAdapter()).getItem(1).requireView();
        page.findViewById(R.id.imageViewLocation).performClick();
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The location icon starts a maps intent whose query is the page's location text,
        // URI-encoded.
        assertEquals("http://maps.google.co.in/maps?q=" + android.net.Uri.encode(text(page, R.id.textViewLocation)), map.getDataString());

        ((View) find(page, "Vikram Rao").getParent()).findViewById(R.id.imageViewDoctorPic).performClick();
        waitFor(() -> "Dr. Vikram Rao".equals(text(clinics, R.id.textViewDoctorName)) && pages.getAdapter().getCount() == 1);
        waitFor(() -> find(clinics.getWindow().getDecorView(), "Soldarel Kids Centre, Bandra") != null);
        assertNull(find(clinics.getWindow().getDecorView(), "Soldarel Child Clinic, Andheri"));
    }

    @Test
    public void otherDoctorTapPicksTheTappedDoctorWhenAnInactiveOneIsHidden() throws Exception {
        // The clinic's side: Vikram Rao also sees patients at Andheri, and Asha Mehta is inactive.
        JsonObject asha = store().doctor(101L);
        JsonObject vikram = store().doctor(102L);
        String mobile = newAccount("Ritu Sen");
        addChild(mobile, "Mira");
        MainActivity main = signInAndLoadHome(mobile, "Mira");
        // The changes are made after Home has loaded its three doctors, under the store lock, so
        // only the clinic screens opened below see them.
        synchronized (store()) {
            asha.addProperty("is_active", false);
            vikram.add("clinic_ids", JsonParser.parseString("[12, 11]"));
        }
        try {
            Activity clinics = openDoctor(main, "Nisha Kulkarni", "Soldarel Child Clinic, Andheri");
            View page = clinics.getWindow().getDecorView();
            // The inactive doctor is left out of the clinic's doctor list.
            assertNull(find(page, "Asha Mehta"));

            ((View) find(page, "Vikram Rao").getParent()).findViewById(R.id.imageViewDoctorPic).performClick();
            // contains rather than equals checks that the header holds the tapped doctor's name,
            // whatever prefix comes before it.
            waitFor(() -> text(clinics, R.id.textViewDoctorName).contains("Vikram Rao"));
        } finally {
            // Runs even when an assertion fails. Removing is_active instead of setting it to true,
            // and putting [12] back, returns both records to their earlier state for the tests
            // that follow.
            synchronized (store()) {
                asha.remove("is_active");
                vikram.add("clinic_ids", JsonParser.parseString("[12]"));
            }
        }
    }

    // ---- helpers ----

    /** A child of the account, as the backend holds one added from the app, with its "Child Added" card. */
    static long addChild(String mobile, String name) {
        Store store = store();
        // Holding the store's lock keeps the id draw, the child insert and the card post together
        // with respect to other code that locks the store.
        synchronized (store) {
            long parentId = store.userByMobile(mobile).get("id").getAsLong();
            long id = store.nextId();
            // The record has a fixed birth date, gender Female, a uid of "SC" plus the id, the
            // parent as Mother under relations, and no doctors; for id 7 the uid is "SC7".
            JsonObject child = JsonParser.parseString("{\"id\":" + id + ",\"uid\":\"SC" + id + "\",\"name\":\"" + name
                    + "\",\"dob\":\"2021-03-04\",\"gender\":\"Female\",\"profile_image\":\"\",\"child_mobile\":\"\",\"relations\":{\""
                    + parentId + "\":\"Mother\"},\"doctor_ids\":[],\"allergies\":[],\"is_active\":true,\"is_member\":false,\"aadhaar_no\":\"\"}")
                    .getAsJsonObject();
            store.getChildren().put(id, child);
            JsonObject content = JsonParser.parseString("{\"id\":" + id + ",\"name\":\"" + name
                    + "\",\"gender\":\"Female\",\"profile_image\":\"\",\"relationship\":\"Mother\"}").getAsJsonObject();
            // The card's content embeds the store's summary of the child as seen by this parent.
            content.add("child", store.childSummary(child, parentId));
            store.addActivity(parentId, child, "Child Added", name + " was added to your family", "Child", id, content);
            return id;
        }
    }

    /**
     * Returns the store's own array, not a copy, so callers read it right away to see the current
     * ids.
     */
    static com.google.gson.JsonArray doctorIdsOf(long childId) {
        synchronized (store()) {
            return store().getChildren().get(childId).getAsJsonArray("doctor_ids");
        }
    }

    /** Signs in and waits until Home has loaded these children and the clinic's three doctors. */
    static MainActivity signInAndLoadHome(String mobile, String... children) {
        MainActivity main = signIn(mobile);
        // Home's children list holds one entry beyond the named children, and its first entry must
        // be children[0]; two names mean a size of 3. children must not be empty, or children[0]
        // throws.
        waitFor(() -> BaseFragment.Companion.getChildrenList().size() == children.length + 1
                && children[0].equals(BaseFragment.Companion.getChildrenList().get(0).getName())
                && BaseFragment.Companion.getDoctorList().size() == 3);
        settle();
        return main;
    }

}
