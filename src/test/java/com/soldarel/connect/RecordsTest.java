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
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;
import stub.backend.Store;

public class RecordsTest extends AppTestCase {

    @Test
    public void myPrescriptionsFromTheDrawerShowTheClinicsPrescriptionAndOpenIt() throws Exception {
        long child = signInWithChild("Kavya Rao");
        store().addPrescription(child, doctorId(), "https://files.example/rx-1.jpg", null);
        Activity list = openFromDrawer(startMain(), "My Prescriptions", "MyPrescriptionsActivity");
        RecyclerView rows = list.findViewById(R.id.recyclerViewMyPrescriptions);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        settle();

        row(rows, 0).performClick();
        Activity detail = follow(list, "MedicalHistoryDetailActivity");
        assertEquals("Prescription", text(detail, R.id.textViewRecordType));
        assertEquals(View.GONE, detail.findViewById(R.id.imageViewDeleteRecord).getVisibility());
    }

    @Test
    public void prescriptionsPerChildShowInTabsFromHome() throws Exception {
        long child = signInWithChild("Ishan Rao");
        store().addPrescription(child, doctorId(), "https://files.example/rx-2.pdf", null);
        MainActivity main = startMain();
        main.findViewById(R.id.cardViewViewPrescription).performClick();
        Activity tabs = follow(main, "ViewPrescriptionsActivity");
        waitFor(() -> {
            RecyclerView rows = tabs.findViewById(R.id.recyclerViewMyPrescriptions);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1;
        });
        assertNotNull(find(tabs.getWindow().getDecorView(), "Ishan Rao"));
    }

    @Test
    public void uploadedRecordIsSavedAndShowsInMyRecordsWhereItCanBeDeleted() throws Exception {
        long child = signInWithChild("Meera Rao");
        MainActivity main = startMain();
        main.findViewById(R.id.cardViewRecords).performClick();
        Activity add = follow(main, "AddRecordsActivity");

        // Image & Video asks for storage first; the grant opens that picker (the Matisse one).
        click(add, "Upload file");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertTrue(java.util.Arrays.stream(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).anyMatch(type -> type.startsWith("video/")));

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report-page.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        RecyclerView uploads = add.findViewById(R.id.recyclerViewRecords);
        waitFor(() -> uploads.getAdapter().getItemCount() == 1);
        click(add, "Save");
        waitFor(add::isFinishing);

        JsonObject saved = store().getRecords().values().stream()
                .filter(record -> record.get("child_id").getAsLong() == child).findFirst().get();
        assertTrue(saved.get("file").getAsString().endsWith("report-page.jpg"));
        assertTrue(saved.get("uploaded_by_user").getAsBoolean());

        Activity records = openFromDrawer(startMain(), "My Records", "MyRecordsActivity");
        RecyclerView rows = records.findViewById(R.id.recyclerViewRecords);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        settle();
        row(rows, 0).performClick();
        Activity detail = follow(records, "MedicalHistoryDetailActivity");
        detail.findViewById(R.id.imageViewDeleteRecord).performClick();
        confirm();
        waitFor(detail::isFinishing);
        assertFalse(store().getRecords().containsKey(saved.get("id").getAsLong()));
    }

    @Test
    public void uploadRulesAndAClinicsRecordCannotBeDeleted() throws Exception {
        long child = signInWithChild("Nila Rao");
        store().addCertificate(child, doctorId(), "Record", "https://files.example/xray.jpg");
        MainActivity main = startMain();
        main.findViewById(R.id.cardViewRecords).performClick();
        Activity add = follow(main, "AddRecordsActivity");
        click(add, "Save");
        assertEquals("Please select at least 1 record image.", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        Activity records = openFromDrawer(startMain(), "My Records", "MyRecordsActivity");
        RecyclerView rows = records.findViewById(R.id.recyclerViewRecords);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        settle();
        row(rows, 0).performClick();
        Activity detail = follow(records, "MedicalHistoryDetailActivity");
        assertEquals(View.GONE, detail.findViewById(R.id.imageViewDeleteRecord).getVisibility());
    }

    @Test
    public void myCertificatesShowTheDoctorsCertificate() throws Exception {
        long child = signInWithChild("Tara Rao");
        store().addCertificate(child, doctorId(), "Medical-certificate", "https://files.example/fit.pdf");
        Activity list = openFromDrawer(startMain(), "My Certificates", "MyCertificatesActivity");
        RecyclerView rows = list.findViewById(R.id.recyclerViewCertificate);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        settle();
        row(rows, 0).performClick();
        Activity detail = follow(list, "MedicalHistoryDetailActivity");
        assertEquals("Medical-certificate", text(detail, R.id.textViewRecordType));
    }

    @Test
    public void myInvoicesListTheClinicsInvoiceAndOpenIt() throws Exception {
        long child = signInWithChild("Dev Rao");
        JsonObject clinic = store().getSeed().getAsJsonArray("clinics").get(0).getAsJsonObject();
        store().addInvoice(child, doctorId(), clinic.get("id").getAsLong(), "500", "https://files.example/inv-1.jpg");
        Activity list = openFromDrawer(startMain(), "My Invoices", "MyInvoicesActivity");
        RecyclerView rows = list.findViewById(R.id.recyclerViewInvoices);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        settle();
        row(rows, 0).performClick();
        Activity detail = follow(list, "InvoiceDetailActivity");
        assertEquals("1 / 1", text(detail, R.id.textViewCount));
    }

    // ---- helpers (also used by MedicalHistoryTest) ----

    static Store store() {
        return Backend.INSTANCE.getStore();
    }

    static long doctorId() {
        return store().getSeed().getAsJsonArray("doctors").get(0).getAsJsonObject().get("id").getAsLong();
    }

    /** A new parent signed in through the app, with one family member added through the add-patient call. */
    static long signInWithChild(String childName) throws Exception {
        MainActivity main = signInSkippingTheHint(newAccount("Parent of " + childName));
        String body = "{\"child\":{\"name\":\"" + childName + "\",\"dob\":\"2019-04-10T00:00:00.000+0000\",\"gender\":\"Female\","
                + "\"relation\":\"Mother\"}}";
        JsonObject answer = call("POST", "parents/" + SharedPreferenceManager.INSTANCE.getUserId(main) + "/children", body);
        return answer.getAsJsonObject("child").get("id").getAsLong();
    }

    /**
     * AppTestCase.signIn, but the login screen's phone-number hint (an intent sender it starts 300 ms after
     * opening, with no component) is let through first, so that no later wait meets it.
     */
    static MainActivity signInSkippingTheHint(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Intent hint = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (hint != null && hint.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        ((EditText) login.findViewById(R.id.editTextMobileNo)).setText(mobile);
        click(login, "Request OTP");
        return (MainActivity) follow(follow(login, "OtpVerificationActivity"), "MainActivity");
    }

    /** The row at the position, once the list has laid it out. */
    static View row(RecyclerView rows, int position) {
        waitFor(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            return rows.findViewHolderForAdapterPosition(position) != null;
        });
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A call to the backend as the signed-in user, with the credentials the app sends. */
    static JsonObject call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("api-key", App.Companion.getApiKey());
        connection.setRequestProperty("Authorization", App.Companion.getAuthToken());
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonParser.parseString(scanner.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /** The app started again by a signed-in user: Main with its family list loaded. */
    static MainActivity startMain() {
        BaseFragment.Companion.getChildrenList().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> BaseFragment.Companion.getChildrenList().size() >= 2);
        settle();
        return main;
    }

    static Activity openFromDrawer(MainActivity main, String row, String screen) {
        openDrawer(main);
        RecyclerView menu = main.findViewById(R.id.list);
        for (int position = 0; find(main.getWindow().getDecorView(), row) == null && position < menu.getAdapter().getItemCount(); position++) {
            menu.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        tap(main, row);
        return follow(main, screen);
    }

    /** Opens the drawer with the toolbar's menu button. */
    static void openDrawer(MainActivity main) {
        for (int i = 0; i < ((Toolbar) main.findViewById(R.id.toolbar)).getChildCount(); i++) {
            View child = ((Toolbar) main.findViewById(R.id.toolbar)).getChildAt(i);
            if (child instanceof android.widget.ImageButton) {
                child.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers Yes in the confirmation dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
