/*
 * Starts the app from the launch intent that the package manager resolves, builds that activity,
 * and waits for the splash to request its next screen. Robolectric only records started
 * activities, so the recorded intent is built into an activity by hand and allowed to settle. The
 * resulting screen's visible texts are printed depth-first and its decor view is drawn into a
 * bitmap saved as PNG.
 */
package com.soldarel.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the manifest's launcher activity as Android would, lets the splash route
 * on, then prints the texts the screen shows and writes a screenshot to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher activity declared in the manifest, so no class
        // name is hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launchActivity(launch);
        // The splash routes on after some delay, so this polls until an activity start has been
        // recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity screen = launchActivity(shadowOf(app).getNextStartedActivity());
        settle();

        View root = screen.getWindow().getDecorView();
        System.out.println("== " + splash.getClass().getSimpleName() + " led to " + screen.getClass().getSimpleName());
        printTexts(root);
        // The decor view has its size from setup; native graphics mode is what lets draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory of the test run.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static Activity launchActivity(Intent intent) throws ClassNotFoundException {
        // The class named in the intent's component is loaded and must be an Activity, or
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped along with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text when there is any; otherwise it prints the hint in brackets, and
            // prints nothing when there is no hint either.
            if (text.length() > 0) {
                System.out.println(text);
            } else if (hint != null) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
