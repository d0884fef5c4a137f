package com.soldarel.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

import stub.backend.Backend;

/** The app under Robolectric against the backend stand-in, which listens where BuildConfig.API_BASE_URL points. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    private static final AtomicLong NUMBERS = new AtomicLong(System.nanoTime() % 100_000_000L);

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Each test starts from the backend's seed and an empty chat database. */
    @Before
    public void resetServers() {
        Backend.reset();
        FirebaseDatabase.getInstance().clear();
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
        return (MainActivity) follow(follow(login, "OtpVerificationActivity"), "MainActivity");
    }

    /** Waits until the activity starts another of the given class, then starts that one as Android would. */
    public static Activity follow(Activity from, String simpleName) {
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // a system screen (the phone-number hint picker, a chooser): no app of ours answers it here
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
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
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with the text, or the nearest view around it that takes taps (a list row, a card, a tab). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
