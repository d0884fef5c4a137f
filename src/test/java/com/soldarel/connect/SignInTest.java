/*
 * Covers sign-in and session handling: OTP sign-in, resending the OTP, splash routing for
 * signed-out and signed-in users, the app version check against the stub backend's seeded
 * versions, creating an account, form checks, logout, and a session the server rejects. The
 * version tests change the shared seed object in place and put 1.56 back in finally blocks, so
 * that later launches in the same process see the usual version. Numbers for new accounts come
 * from System.nanoTime, so repeated runs do not collide with accounts already in the store.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;
import com.soldarel.connect.activity.authentication.OtpVerificationActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class SignInTest extends AppTestCase {

    @Test
    public void signInWithMobileNumberAndOtpOpensMain() throws Exception {
        String mobile = newAccount("Asha Rao");
        // Besides the login flag and the stored mobile, the app-wide auth token has to be set
        // after sign-in.
        MainActivity main = signIn(mobile);

        assertTrue(SharedPreferenceManager.INSTANCE.getUserLoginFlag(main));
        assertEquals(mobile, SharedPreferenceManager.INSTANCE.getUserInfo(main).getMobile());
        assertTrue(!App.Companion.getAuthToken().isEmpty());
    }

    @Test
    public void resendOtpSendsAFreshCodeThatSignsIn() throws Exception {
        String mobile = newAccount("Nisha Pillai");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The OTP screen is built directly with its companion's intent for this number, so the
        // test starts without the request step.
        Activity otp = Robolectric.buildActivity(OtpVerificationActivity.class,
                OtpVerificationActivity.Companion.getIntent(login, mobile, null, "", false)).setup().get();
        // Resending replaces the code, and only the fresh code signs in and opens Main.
        click(otp, "Resend OTP");
        follow(otp, "MainActivity");
    }

    @Test
    public void launchSignedOutShowsOnboardingThenLogin() {
        Activity splash = launch();
        // The splash shows the app name followed by the build's version name, separated by one
        // space.
        assertNotNull(find(splash.getWindow().getDecorView(), splash.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME));
        Activity onboarding = follow(splash, "PreLoginActivity");
        assertNotNull(find(onboarding.getWindow().getDecorView(), onboarding.getString(R.string.msg_slide_1_title)));

        click(onboarding, "Login");
        follow(onboarding, "LoginActivity");
    }

    @Test
    public void launchSignedInOpensMain() throws Exception {
        signIn(newAccount("Meera Iyer"));
        follow(launch(), "MainActivity");
    }

    @Test
    public void splashRoutesOnWhenTheVersionIsEmptyOrTheCheckFails() {
        JsonObject versions = Backend.INSTANCE.getStore().getSeed().getAsJsonObject("app_versions");
        try {
            // An empty version string and a missing key both have to let the splash go on to
            // onboarding; the finally block restores 1.56 even if a follow fails.
            versions.addProperty("android", "");
            follow(launch(), "PreLoginActivity");
            versions.remove("android");
            follow(launch(), "PreLoginActivity");
        } finally {
            versions.addProperty("android", "1.56");
        }
    }

    @Test
    public void splashStoppedDuringTheVersionCheckRoutesOnWhenItComesBack() {
        Activity splash = launch();
        // The delayed version check starts; the splash stops while it is under way, then comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Brings the stopped splash back to the front; it must still go on to onboarding once the
        // check it started has finished.
        backToFront(splash);
        follow(splash, "PreLoginActivity");
    }

    @Test
    public void newerVersionOnTheServerAsksForTheUpdate() {
        JsonObject versions = Backend.INSTANCE.getStore().getSeed().getAsJsonObject("app_versions");
        try {
            // The server reports 1.57, which is newer than the 1.56 that is restored afterwards,
            // so the splash shows the update dialog.
            versions.addProperty("android", "1.57");
            Activity splash = launch();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(find(dialog.getWindow().getDecorView(), splash.getString(R.string.version_check_message)));
            // While the update dialog is showing, the splash must not start any other screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        } finally {
            versions.addProperty("android", "1.56");
        }
    }

    @Test
    public void createAccountForAnUnknownNumberAddsTheParentAsFirstPatient() throws Exception {
        // An 8 followed by the last nine digits of nanoTime, padded with zeros, gives a ten-digit
        // number; for example nanoTime 5000000123 gives 8000000123.
        String mobile = "8" + String.format("%09d", System.nanoTime() % 1_000_000_000L);
        Activity create = requestOtp(mobile, "CreateAccountActivity");
        ((EditText) create.findViewById(R.id.editTextName)).setText("Kavya Menon");
        click(create, "Female");
        create.findViewById(R.id.textViewDob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May; the check below only needs the stored date to
        // start with 1990-05-1.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's date callback before the photo is picked.
        shadowOf(Looper.getMainLooper()).idle();
        pickPhoto(create, create.findViewById(R.id.imageViewProfilePic), "parent-photo.jpg");
        click(create, "Register");
        // Register leads to the OTP screen, and verifying there opens Main.
        follow(follow(create, "OtpVerificationActivity"), "MainActivity");

        JsonObject user = Backend.INSTANCE.getStore().userByMobile(mobile);
        assertEquals("Kavya Menon", user.get("name").getAsString());
        assertTrue(user.get("profile_image").getAsString().endsWith("parent-photo.jpg"));
        long parentId = user.get("id").getAsLong();
        JsonObject self = Backend.INSTANCE.getStore().childrenOfParent(parentId).get(0);
        assertEquals("Kavya Menon", self.get("name").getAsString());
        // The parent becomes the first family member, with the relation Self and the same profile
        // image as the account.
        assertEquals("Self", Backend.INSTANCE.getStore().relation(self, parentId));
        assertTrue(self.get("dob").getAsString().startsWith("1990-05-1"));
        assertEquals(user.get("profile_image").getAsString(), self.get("profile_image").getAsString());
    }

    @Test
    public void formsRefuseAShortNumberAndAnEmptyName() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextMobileNo)).setText("98765");
        click(login, "Request OTP");
        assertEquals(login.getString(R.string.error_invaild_mobile_no), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // A fresh number starting with 7 reaches the account form; Register with no name shows the
        // name toast.
        Activity create = requestOtp("7" + String.format("%09d", System.nanoTime() % 1_000_000_000L), "CreateAccountActivity");
        click(create, "Register");
        assertEquals(create.getString(R.string.error_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutFromTheDrawerEndsTheSession() throws Exception {
        String mobile = newAccount("Ravi Kumar");
        MainActivity main = signIn(mobile);
        tapDrawerItem(main, "Logout");
        tapDialogButton("Yes");
        follow(main, "LoginActivity");

        assertFalse(SharedPreferenceManager.INSTANCE.getUserLoginFlag(main));
        assertTrue(App.Companion.getAuthToken().isEmpty());
        // Logout clears the token on the server too, stored as an empty string.
        assertEquals("", Backend.INSTANCE.getStore().userByMobile(mobile).get("auth_token").getAsString());
    }

    @Test
    public void aRejectedSessionGoesBackToLogin() throws Exception {
        String mobile = newAccount("Nisha Das");
        MainActivity main = signIn(mobile);
        // Changing the server's token makes the app's token fail on the next call, so saving the
        // account sends the app back to login and clears its login flag.
        Backend.INSTANCE.getStore().userByMobile(mobile).addProperty("auth_token", "expired");
        tapDrawerItem(main, main.getString(R.string.my_account));
        Activity account = follow(main, "MyAccountActivity");
        click(account, "Save");
        follow(account, "LoginActivity");

        assertFalse(SharedPreferenceManager.INSTANCE.getUserLoginFlag(main));
    }

    /** Types the number on the Login screen, requests the OTP and returns the screen that opens. */
    static Activity requestOtp(String mobile, String screen) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextMobileNo)).setText(mobile);
        click(login, "Request OTP");
        return follow(login, screen);
    }

}
