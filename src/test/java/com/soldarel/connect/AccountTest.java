package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.base.BaseFragment;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class AccountTest extends AppTestCase {

    @Test
    public void editMyAccountSavesTheNewNameAndPhoto() throws Exception {
        String mobile = newAccount("Asha Rao");
        MainActivity main = signIn(mobile);
        Activity account = openFromDrawer(main, main.getString(R.string.my_account), "MyAccountActivity");
        ((EditText) account.findViewById(R.id.editTextName)).setText("Asha R. Rao");
        pickPhoto(account, account.findViewById(R.id.profileBody), "profile-photo.jpg");
        waitFor(() -> String.valueOf(SharedPreferenceManager.INSTANCE.getUserInfo(account).getProfile_image()).endsWith("profile-photo.jpg"));
        assertTrue(SharedPreferenceManager.INSTANCE.getUserInfo(account).getProfile_image().endsWith("profile-photo.jpg"));
        click(account, "Save");
        waitFor(() -> "Asha R. Rao".equals(SharedPreferenceManager.INSTANCE.getUserInfo(account).getName()));

        JsonObject user = Backend.INSTANCE.getStore().userByMobile(mobile);
        assertEquals("Asha R. Rao", user.get("name").getAsString());
        assertTrue(user.get("profile_image").getAsString().endsWith("profile-photo.jpg"));
        MainActivity next = (MainActivity) follow(launch(), "MainActivity");
        next.findViewById(R.id.navigation_family).performClick();
        settle();
        assertNotNull(find(next.findViewById(R.id.list).getRootView(), "Asha R. Rao"));
    }

    @Test
    public void postalAddressTakesCountryAndStateFromTheServerAndIsKept() throws Exception {
        MainActivity main = signIn(newAccount("Leela Nair"));
        Activity account = openFromDrawer(main, main.getString(R.string.my_account), "MyAccountActivity");
        click(account, "Postal address");
        Activity address = follow(account, "AddressActivity");

        address.findViewById(R.id.editTextCountry).performClick();
        pickFromList(address, "India");
        assertEquals("India", ((EditText) address.findViewById(R.id.editTextCountry)).getText().toString());
        address.findViewById(R.id.editTextStates).performClick();
        pickFromList(address, "Karnataka");
        assertEquals("Karnataka", ((EditText) address.findViewById(R.id.editTextStates)).getText().toString());

        ((EditText) address.findViewById(R.id.editTextAddress1)).setText("12 Lake Road");
        ((EditText) address.findViewById(R.id.editTextAddress2)).setText("Flat 4");
        ((EditText) address.findViewById(R.id.editTextArea)).setText("Jayanagar");
        ((EditText) address.findViewById(R.id.editTextPinCode)).setText("56001");
        click(address, "Save");
        assertEquals(address.getString(R.string.error_pincode), ShadowToast.getTextOfLatestToast());

        ((EditText) address.findViewById(R.id.editTextPinCode)).setText("560011");
        ((EditText) address.findViewById(R.id.editTextCity)).setText("Bengaluru");
        click(address, "Save");
        assertTrue(address.isFinishing());
        click(account, "Postal address");
        Activity again = follow(account, "AddressActivity");
        assertEquals("560011", ((EditText) again.findViewById(R.id.editTextPinCode)).getText().toString());
        assertEquals("Karnataka", ((EditText) again.findViewById(R.id.editTextStates)).getText().toString());
        again.findViewById(R.id.editTextStates).performClick();
        pickFromList(again, "Karnataka");
    }

    @Test
    public void appearOnTopFollowsTheOverlayPermission() throws Exception {
        MainActivity main = signIn(newAccount("Divya Shah"));
        Activity settings = openFromDrawer(main, main.getString(R.string.menu_settings), "SettingsActivity");
        CompoundButton appearOnTop = settings.findViewById(R.id.switchAppearOnTop);
        assertFalse(appearOnTop.isChecked());
        assertFalse(settings.findViewById(R.id.rlPopUp).isShown());

        appearOnTop.performClick();
        Intent request = started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertEquals("package:" + settings.getPackageName(), request.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(request, Activity.RESULT_CANCELED, null);
        settings.finish();

        Activity again = openFromDrawer(main, main.getString(R.string.menu_settings), "SettingsActivity");
        assertTrue(((CompoundButton) again.findViewById(R.id.switchAppearOnTop)).isChecked());
    }

    @Test
    public void changeTheAccountMobileNumberWithAnOtp() throws Exception {
        String mobile = newAccount("Suresh Pillai");
        MainActivity main = signIn(mobile);
        addPatient("Suresh Pillai", "Self", mobile);
        main = (MainActivity) follow(launch(), "MainActivity");
        waitForFamily("Suresh Pillai");
        Activity family = openFromDrawer(main, main.getString(R.string.menu_my_family), "MyFamilyActivity");
        tap(family, "Suresh Pillai");
        Activity history = follow(family, "MedicalHistoryActivity");
        waitFor(() -> find(history.getWindow().getDecorView(), "Change mobile number") != null);
        click(history, "Change mobile number");
        Activity change = follow(history, "ChangeMobileNumberActivity");

        EditText newNumber = change.findViewById(R.id.editTextNewMobileNo);
        newNumber.setText("98765");
        click(change, "Send OTP");
        assertEquals("Please enter valid new mobile number", newNumber.getError().toString());

        String fresh = "6" + mobile.substring(1);
        newNumber.setText(fresh);
        click(change, "Send OTP");
        waitFor(() -> change.findViewById(R.id.llVerify).isShown());
        ((EditText) change.findViewById(R.id.editTextOTP)).setText(Backend.INSTANCE.getStore().getOtps().get(fresh));
        click(change, "Validate and update");
        tapDialogButton("OK");
        follow(change, "MainActivity");

        assertNull(Backend.INSTANCE.getStore().userByMobile(mobile));
        assertEquals("Suresh Pillai", Backend.INSTANCE.getStore().userByMobile(fresh).get("name").getAsString());
    }

    @Test
    public void mergeTwoFamilyMembersWithAnOtp() throws Exception {
        String mobile = newAccount("Farah Khan");
        signIn(mobile);
        long keep = addPatient("Zoya Khan", "Daughter", "");
        long merged = addPatient("Z. Khan", "Daughter", "");
        MainActivity main = (MainActivity) follow(launch(), "MainActivity");
        waitForFamily("Zoya Khan", "Z. Khan");
        Activity family = openFromDrawer(main, main.getString(R.string.menu_my_family), "MyFamilyActivity");
        click(family, "Merge patients");
        Activity merge = follow(family, "MergeFamilyMemberActivity");

        click(merge, "Send OTP");
        assertEquals("First Patient is required", ((TextView) merge.findViewById(R.id.autoCompleteFirstPatient)).getError().toString());

        pickPatient(merge, R.id.autoCompleteFirstPatient, "Zoya Khan");
        pickPatient(merge, R.id.autoCompleteSecondPatient, "Z. Khan");
        click(merge, "Send OTP");
        waitFor(() -> merge.findViewById(R.id.llValidate).isShown());
        ((EditText) merge.findViewById(R.id.editTextOTP)).setText(Backend.INSTANCE.getStore().getOtps().get(mobile));
        click(merge, "Validate and merge");
        tapDialogButton("Yes");
        follow(merge, "MainActivity");

        JsonObject gone = Backend.INSTANCE.getStore().getChildren().get(merged);
        assertFalse(gone.get("is_active").getAsBoolean());
        assertEquals(keep, gone.get("merged_into").getAsLong());
    }

    @Test
    public void patientQrCodeIsShownAndSaved() throws Exception {
        String mobile = newAccount("Priya Menon");
        signIn(mobile);
        addPatient("Anika Menon", "Daughter", "");
        MainActivity main = (MainActivity) follow(launch(), "MainActivity");
        waitForFamily("Anika Menon");
        Activity family = openFromDrawer(main, main.getString(R.string.menu_my_family), "MyFamilyActivity");
        click(family, "QR code");
        Activity qr = follow(family, "PatientQRCodeActivity");
        ImageView code = qr.findViewById(R.id.imageViewBarCode);
        waitFor(() -> code.getDrawable() instanceof BitmapDrawable);

        click(qr, "Download");
        String[] asked = shadowOf(qr).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        qr.onRequestPermissionsResult(shadowOf(qr).getLastRequestedPermission().requestCode, asked, new int[] {0});
        File[] saved = new File(Environment.getExternalStorageDirectory(), qr.getString(R.string.app_name)).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Anika Menon-barcode-"));
    }

    /** The next intent started with that action (others, such as Login's hint picker, are passed over). */
    private static Intent started(String action) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !action.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(action + " not started", intent);
        return intent;
    }

    /** Waits until Home has loaded the family with these members. */
    private static void waitForFamily(String... names) {
        waitFor(() -> BaseFragment.Companion.getChildrenList().stream().map(child -> child.getName())
                .collect(java.util.stream.Collectors.toList()).containsAll(java.util.Arrays.asList(names)));
    }


    /** Taps the row with that text in the picker the screen opened, and hands its result back. */
    private static void pickFromList(Activity from, String text) {
        Activity picker = follow(from, "SearchAddressActivity");
        Intent request = picker.getIntent();
        waitFor(() -> find(picker.getWindow().getDecorView(), text) != null);
        tap(picker, text);
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Types the name into the patient field and taps the first suggestion. */
    private static void pickPatient(Activity merge, int field, String name) {
        AutoCompleteTextView view = merge.findViewById(field);
        view.setText(name);
        ListAdapter suggestions = view.getAdapter();
        View row = suggestions.getView(0, null, (android.view.ViewGroup) view.getParent());
        row.performClick();
        assertEquals(name, view.getText().toString());
    }

    /** Adds a family member for the signed-in parent through the backend's add-patient call; returns its id. */
    private static long addPatient(String name, String relation, String mobile) throws Exception {
        String parentId = SharedPreferenceManager.INSTANCE.getUserId(RuntimeEnvironment.getApplication());
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_BASE_URL + "parents/" + parentId + "/children").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty(Backend.AUTH_TOKEN_HEADER, App.Companion.getAuthToken());
        connection.setRequestProperty(Backend.API_KEY_HEADER, App.Companion.getApiKey());
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"child\":{\"name\":\"" + name + "\",\"dob\":\"2015-03-02\",\"gender\":\"Female\",\"relation\":\""
                    + relation + "\",\"mobile\":\"" + mobile + "\"}}").getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("patient not added: " + connection.getResponseCode());
        }
        return Backend.INSTANCE.getStore().getChildren().values().stream()
                .filter(child -> name.equals(child.get("name").getAsString()))
                .mapToLong(child -> child.get("id").getAsLong()).max().getAsLong();
    }
}
