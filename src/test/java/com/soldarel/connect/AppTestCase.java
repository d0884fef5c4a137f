package com.soldarel.connect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;
import com.soldarel.connect.base.App;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;
import stub.backend.Store;

/** The app under Robolectric against the backend stand-in, which listens where BuildConfig.API_BASE_URL points. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    private static final AtomicLong NUMBERS = new AtomicLong(System.nanoTime() % 100_000_000L);

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Each test starts from an empty chat database and the backend's seed (which writes the doctors' chat users). */
    @Before
    public void resetServers() {
        FirebaseDatabase.getInstance().clear();
        Backend.reset();
    }

    /** As on a device: the app is signed (AppSignatureHelper hashes its certificate) and the device has an id. */
    @Before
    public void setUpDevice() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d4e6b708");
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.signatures = new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f003082010a0282010100")};
    }

    /** Lets the screen settle: runs the main looper for a while, so that the calls it started come back. */
    public static void settle() {
        long end = System.nanoTime() + 1_500_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    /** Runs the main looper and its clock on until the condition holds; the IO work runs on its own threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A new parent account on the backend, made by the create-account call the app makes; returns its mobile number. */
    public static String newAccount(String name) throws Exception {
        String mobile = "9" + String.format("%09d", NUMBERS.incrementAndGet() % 1_000_000_000L);
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_BASE_URL + "non_members_from_mobile").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"user\":{\"name\":\"" + name + "\",\"mobile\":\"" + mobile + "\",\"gender\":\"Female\"}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError("account not created: " + connection.getResponseCode());
        }
        return mobile;
    }

    /** Signs in with the mobile number and the OTP through the Login and OTP screens; returns the Main screen it opens. */
    public static MainActivity signIn(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextMobileNo)).setText(mobile);
        click(login, "Request OTP");
        MainActivity main = (MainActivity) follow(follow(login, "OtpVerificationActivity"), "MainActivity");
        // Login asks Google for the phone number 300 ms after it opens; that is due by now however fast the sign-in was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        dropIntentsForOtherApps();
        return main;
    }

    /** Starts the manifest's launcher activity as Android would. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets go of the started intents that name no screen of the app (the phone-number hint picker, a chooser): nothing answers them here. */
    public static void dropIntentsForOtherApps() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null && next.getComponent() == null) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }

    /** Waits until the activity starts another of the given class, then starts that one as Android would. */
    public static Activity follow(Activity from, String simpleName) {
        waitFor(() -> {
            dropIntentsForOtherApps();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("." + simpleName);
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the shown view whose text is the given one, as a user would. */
    public static void click(Activity activity, String text) {
        View view = shown(activity.getWindow().getDecorView(), text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with the text, or the nearest view around it that takes taps (a list row, a card, a tab). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View view = shown(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view with the text, once it shows: the call that fills the screen may still be under way. */
    private static View shown(View root, String text) {
        try {
            waitFor(() -> find(root, text) != null);
        } catch (AssertionError timedOut) {
            throw new AssertionError("nothing shows " + text);
        }
        return find(root, text);
    }

    /** Taps the view that opens the image picker (storage granted), picks a new photo file there and lets its upload end. */
    public static void pickPhoto(Activity screen, View opener, String fileName) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        opener.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), fileName);
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
    }

    /** Brings the activity back to the front, as Android does when the screen over it closes: it stops, then starts again. */
    public static void backToFront(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished activity's result back to the one that started it, as Android would. */
    public static void returnResult(Activity caller, Activity finished) {
        waitFor(finished::isFinishing);
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the drawer from the bottom bar's family tab, scrolls its list to the item with that title and taps it. */
    public static void tapDrawerItem(MainActivity main, String title) {
        main.findViewById(R.id.navigation_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.list);
        String[] titles = main.getResources().getStringArray(R.array.ld_activityScreenTitles);
        for (int i = 0; i < titles.length; i++) {
            if (title.equals(titles[i])) {
                list.scrollToPosition(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        tap(main, title);
    }

    public static Activity openFromDrawer(MainActivity main, String title, String screen) {
        tapDrawerItem(main, title);
        return follow(main, screen);
    }

    /**
     * Taps the doctor's card on Home: the doctor's clinics open, one page each (through the list of
     * the doctor's clinics, where the clinic is tapped, when there are several).
     */
    public static Activity openDoctor(MainActivity main, String doctor, String clinic) {
        tapRow(main.findViewById(R.id.recyclerViewDoctors), doctor);
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().contains("Clinic");
        });
        Activity from = main;
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName().endsWith(".DoctorClinicListActivity")) {
            from = follow(main, "DoctorClinicListActivity");
            tapRow(from.findViewById(R.id.recyclerViewClinicList), clinic);
        }
        Activity clinics = follow(from, "DoctorWithClinicListActivity");
        settle();
        return clinics;
    }

    /** Scrolls the list until a row shows the text, then taps that row. */
    public static void tapRow(View list, String text) {
        RecyclerView recycler = (RecyclerView) list;
        int[] next = {0};
        waitFor(() -> {
            if (row(recycler, text) != null) {
                return true;
            }
            if (recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0) {
                next[0] = (next[0] + 1) % recycler.getAdapter().getItemCount();
                recycler.scrollToPosition(next[0]);
            }
            return false;
        });
        row(recycler, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown row of the list that holds the text anywhere in it, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holdsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean holdsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        return view instanceof ViewGroup && row((ViewGroup) view, text) != null;
    }

    /** Answers Yes (the positive button) in the confirmation dialog on screen. */
    public static void confirm() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    public static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button with that text on the dialog shown last. */
    public static void tapDialogButton(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("the dialog shows no " + text);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Store store() {
        return Backend.INSTANCE.getStore();
    }

    /** A call to the backend as the signed-in parent, with the credentials the app sends; returns the answer's JSON. */
    public static JsonObject call(String method, String path, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BuildConfig.API_BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty(Backend.AUTH_TOKEN_HEADER, App.Companion.getAuthToken());
        connection.setRequestProperty(Backend.API_KEY_HEADER, App.Companion.getApiKey());
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + ": " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The shown view whose text is the given one (any case), or null. */
    public static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
