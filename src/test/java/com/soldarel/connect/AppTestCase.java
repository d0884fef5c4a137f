package com.soldarel.connect;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stub.backend.Backend;

/** The app under Robolectric against the backend stand-in, which listens where BuildConfig.API_BASE_URL points. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestCase {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    /** Lets the screen settle: runs the main looper for a while, so that the calls it started come back. */
    public static void settle() {
        long end = System.nanoTime() + 1_500_000_000L;
        waitFor(() -> System.nanoTime() > end);
    }

    /** Runs the main looper and its clock on until the condition holds; the IO work runs on its own threads meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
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
}
