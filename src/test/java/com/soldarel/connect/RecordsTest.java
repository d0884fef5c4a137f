/*
 * Checks the records screens end to end: prescriptions, certificates, invoices, and records the
 * user uploads, each seeded into the stub store or uploaded through the app and then opened from
 * the drawer or the home cards. The static helpers below sign up a parent with one child, restart
 * Main, answer the upload pickers with real cache files, and lay out a RecyclerView until a row
 * can be clicked. MedicalHistoryTest reuses them, so changing their waits or their return values
 * affects both classes.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.base.BaseFragment;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Store;

public class RecordsTest extends AppTestCase {

    /** FileProvider keeps the folders it first resolved for the whole JVM; each test has folders of its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        // sCache is a private static map in FileProvider; reflection clears it before each test so
        // that getUriForFile resolves against the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void myPrescriptionsFromTheDrawerShowTheClinicsPrescriptionAndOpenIt() throws Exception {
        // Records are seeded straight into the store for the new child, tied to the first seeded
        // doctor.
        long child = signInWithChild("Kavya Rao");
        store().addPrescription(child, doctorId(), "https://files.example/rx-1.jpg", null);
        Activity list = openFromDrawer(startMain(), "My Prescriptions", "MyPrescriptionsActivity");
        Activity detail = openOnlyRow(list, R.id.recyclerViewMyPrescriptions, "MedicalHistoryDetailActivity");
        assertEquals("Prescription", text(detail, R.id.textViewRecordType));
        // A prescription that comes from the clinic opens with its delete button hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.imageViewDeleteRecord).getVisibility());
    }

    @Test
    public void prescriptionsPerChildShowInTabsFromHome() throws Exception {
        long child = signInWithChild("Ishan Rao");
        store().addPrescription(child, doctorId(), "https://files.example/rx-2.pdf", null);
        MainActivity main = startMain();
        main.findViewById(R.id.cardViewViewPrescription).performClick();
        Activity tabs = follow(main, "ViewPrescriptionsActivity");
        // The tab screen loads its list after it opens, so the test waits for exactly the one
        // seeded prescription before it looks for the child's name.
        waitFor(() -> {
            RecyclerView rows = tabs.findViewById(R.id.recyclerViewMyPrescriptions);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        });
        assertNotNull(find(tabs.getWindow().getDecorView(), "Ishan Rao"));
    }

    @Test
    public void uploadedRecordIsSavedAndShowsInMyRecordsWhereItCanBeDeleted() throws Exception {
        long child = signInWithChild("Meera Rao");
        Activity add = openAddRecords();

        Intent picker = openImagePicker(add);
        // The Image & Video picker must accept videos as well as images, so at least one requested
        // MIME type has to start with video/.
        assertTrue(java.util.Arrays.stream(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).anyMatch(type -> type.startsWith("video/")));
        answerWithFile(add, picker, "report-page.jpg", new byte[] {1, 2, 3, 4});
        RecyclerView uploads = add.findViewById(R.id.recyclerViewRecords);
        // The picked file appears as one pending row before Save is allowed to upload it.
        waitFor(() -> uploads.getAdapter().getItemCount() == 1);
        click(add, "Save");
        waitFor(add::isFinishing);

        // Finds the record by child id, because the store also holds records from other tests;
        // get() throws if none was saved.
        JsonObject saved = store().getRecords().values().stream()
                .filter(record -> record.get("child_id").getAsLong() == child).findFirst().get();
        assertTrue(saved.get("file").getAsString().endsWith("report-page.jpg"));
        // This flag is what separates a user's upload from a clinic's record, whose delete button
        // stays hidden.
        assertTrue(saved.get("uploaded_by_user").getAsBoolean());

        Activity records = openFromDrawer(startMain(), "My Records", "MyRecordsActivity");
        Activity detail = openOnlyRow(records, R.id.recyclerViewRecords, "MedicalHistoryDetailActivity");
        detail.findViewById(R.id.imageViewDeleteRecord).performClick();
        // Delete asks for confirmation first; only after Yes does the screen close and the record
        // leave the store.
        confirm();
        waitFor(detail::isFinishing);
        assertFalse(store().getRecords().containsKey(saved.get("id").getAsLong()));
    }

    @Test
    public void anImageAndThenAPdfAreSavedEachWithItsOwnFileType() throws Exception {
        long child = signInWithChild("Asha Rao");
        Activity add = openAddRecords();
        RecyclerView uploads = add.findViewById(R.id.recyclerViewRecords);

        answerWithFile(add, openImagePicker(add), "scan-page.jpg", new byte[] {1, 2, 3, 4});
        waitFor(() -> uploads.getAdapter().getItemCount() == 1);

        // Then a PDF through the system picker.
        click(add, "Upload file");
        // Item 1 of the Upload file dialog is the system file picker, and the intent it started is
        // taken from the activity's result queue.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        // The first bytes are a PDF header, so the content looks like a real PDF.
        answerWithFile(add, shadowOf(add).getNextStartedActivityForResult().intent, "lab-report.pdf",
                "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
        waitFor(() -> uploads.getAdapter().getItemCount() == 2);
        click(add, "Save");
        waitFor(add::isFinishing);

        Map<String, String> types = new HashMap<>();
        store().getRecords().values().stream().filter(record -> record.get("child_id").getAsLong() == child)
                .forEach(record -> types.put(new File(record.get("file").getAsString()).getName(), record.get("file_type").getAsString()));
        assertEquals(2, types.size());
        assertEquals("Image", types.get("scan-page.jpg"));
        assertEquals("PDF", types.get("lab-report.pdf"));
    }

    @Test
    public void uploadRulesAndAClinicsRecordCannotBeDeleted() throws Exception {
        long child = signInWithChild("Nila Rao");
        // A clinic record of type Record is seeded so that My Records holds a row this user did
        // not upload.
        store().addCertificate(child, doctorId(), "Record", "https://files.example/xray.jpg");
        Activity add = openAddRecords();
        click(add, "Save");
        // Save with nothing picked shows a toast and leaves the screen open.
        assertEquals("Please select at least 1 record image.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        Activity records = openFromDrawer(startMain(), "My Records", "MyRecordsActivity");
        Activity detail = openOnlyRow(records, R.id.recyclerViewRecords, "MedicalHistoryDetailActivity");
        assertEquals(View.GONE, detail.findViewById(R.id.imageViewDeleteRecord).getVisibility());
    }

    @Test
    public void myCertificatesShowTheDoctorsCertificate() throws Exception {
        long child = signInWithChild("Tara Rao");
        store().addCertificate(child, doctorId(), "Medical-certificate", "https://files.example/fit.pdf");
        Activity list = openFromDrawer(startMain(), "My Certificates", "MyCertificatesActivity");
        Activity detail = openOnlyRow(list, R.id.recyclerViewCertificate, "MedicalHistoryDetailActivity");
        assertEquals("Medical-certificate", text(detail, R.id.textViewRecordType));
    }

    @Test
    public void myInvoicesListTheClinicsInvoiceAndOpenIt() throws Exception {
        long child = signInWithChild("Dev Rao");
        JsonObject clinic = store().getSeed().getAsJsonArray("clinics").get(0).getAsJsonObject();
        store().addInvoice(child, doctorId(), clinic.get("id").getAsLong(), "500", "https://files.example/inv-1.jpg");
        Activity list = openFromDrawer(startMain(), "My Invoices", "MyInvoicesActivity");
        Activity detail = openOnlyRow(list, R.id.recyclerViewInvoices, "InvoiceDetailActivity");
        // The invoice detail counts its images; the one seeded image reads 1 / 1.
        assertEquals("1 / 1", text(detail, R.id.textViewCount));
    }

    // ---- helpers (also used by MedicalHistoryTest) ----

    /** Waits until the list shows its one row, taps it and returns the screen that opens. */
    /** Image & Video asks for storage first; the grant opens that picker (the Matisse one). */
    static Intent openImagePicker(Activity add) {
        // Item 0 of the Upload file dialog is Image & Video.
        click(add, "Upload file");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // Granting alone does not answer the request that was already made, so the request is read
        // back and answered with two grants (0 is PackageManager.PERMISSION_GRANTED), which lets
        // the activity start its picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        return shadowOf(add).getNextStartedActivityForResult().intent;
    }

    /** The picker answers with a content URI to a file of that name, as the system picker does. */
    static void answerWithFile(Activity add, Intent picker, String name, byte[] content) throws Exception {
        // The file is written to the app's cache dir; the URI returned below points at it.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(content);
        }
        // The authority must match the app's FileProvider; getUriForFile turns the cache file into
        // a content URI, and receiveResult delivers it to the pending picker request as RESULT_OK.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(add, "com.soldarel.connect.fileprovider", picked)));
    }

    /**
     * Waits until the adapter holds exactly one item, lets pending work run, clicks the laid-out
     * row and returns the activity that the click started.
     */
    static Activity openOnlyRow(Activity list, int listId, String screen) {
        RecyclerView rows = list.findViewById(listId);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        settle();
        row(rows, 0).performClick();
        return follow(list, screen);
    }

    /**
     * The id of the first doctor in the store's seed data; the seeded prescriptions, certificates
     * and invoices are tied to that doctor.
     */
    static long doctorId() {
        return store().getSeed().getAsJsonArray("doctors").get(0).getAsJsonObject().get("id").getAsLong();
    }

    /** A new parent signed in through the app, with one family member added through the add-patient call. */
    static long signInWithChild(String childName) throws Exception {
        // Creates an account for a fresh number and signs in through the app, so the user id and
        // token are those the app keeps.
        MainActivity main = signIn(newAccount("Parent of " + childName));
        String body = "{\"child\":{\"name\":\"" + childName + "\",\"dob\":\"2019-04-10T00:00:00.000+0000\",\"gender\":\"Female\","
                + "\"relation\":\"Mother\"}}";
        // The child is added with a direct call to the backend, signed in as the user the app
        // holds, and the child's id is read from the answer.
        JsonObject answer = call("POST", "parents/" + SharedPreferenceManager.INSTANCE.getUserId(main) + "/children", body);
        return answer.getAsJsonObject("child").get("id").getAsLong();
    }

    /** The row at the position, once the list has laid it out. */
    static View row(RecyclerView rows, int position) {
        // A RecyclerView creates row views only during layout, so each poll measures it at exactly
        // 1080 by 1920 and lays it out until the holder for that position exists.
        waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The app started again by a signed-in user: Main with its family list loaded. */
    static MainActivity startMain() {
        // The family list lives in a companion object that outlives activities, so it is cleared
        // here; otherwise the wait below would pass on the previous screen's list.
        BaseFragment.Companion.getChildrenList().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The setup is done once the family list holds at least two entries.
        waitFor(() -> BaseFragment.Companion.getChildrenList().size() >= 2);
        settle();
        return main;
    }

    /** Home's Records card opens the upload screen. */
    static Activity openAddRecords() {
        MainActivity main = startMain();
        main.findViewById(R.id.cardViewRecords).performClick();
        return follow(main, "AddRecordsActivity");
    }

    /** Opens the drawer with the toolbar's menu button. */
    static void openDrawer(MainActivity main) {
        // Clicks every ImageButton among the toolbar's children, which includes its navigation
        // button.
        for (int i = 0; i < ((Toolbar) main.findViewById(R.id.toolbar)).getChildCount(); i++) {
            View child = ((Toolbar) main.findViewById(R.id.toolbar)).getChildAt(i);
            if (child instanceof android.widget.ImageButton) {
                child.performClick();
            }
        }
        // Runs the queued main-thread work, so the drawer is open when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
