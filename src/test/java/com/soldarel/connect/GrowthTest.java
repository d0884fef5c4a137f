/*
 * Drives the growth feature from seeded backend data through to the weight chart. Each test adds a
 * parent and a child through backend calls, restarts the app, opens the child's medical history
 * hub from Home, and then uses the vitals form, the weight chart and the history and edit screens.
 * Every check is made in two places: the anthropometry rows in the backend store, and the data
 * sets of the weight chart. The chart is read by finding the pager page whose name label reads
 * "weight" and keeping only the data set named after the selected child. ChildSetUp runs after the
 * child exists but before MainActivity is rebuilt, so anything it records is there when the app
 * first loads.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.MedicalHistoryActivity;
import com.soldarel.connect.activity.authentication.LoginActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** Record vitals, the growth charts (also full screen), and the vitals history with edit and delete. */
public class GrowthTest extends AppTestCase {

    @Test
    public void recordedVitalsReachTheBackendAndTheWeightChart() throws Exception {
        // A two-year-old with no setup step, so the child has no measurements yet; the form fields
        // are looked up only after the hub has laid them out.
        MedicalHistoryActivity hub = openChild("Riya", 24);
        waitFor(() -> hub.findViewById(R.id.editTextWeight) != null);
        ((EditText) hub.findViewById(R.id.editTextWeight)).setText("12.5");
        ((EditText) hub.findViewById(R.id.editTextHeight)).setText("86");
        click(hub, "Save");

        // Saving completes after the click, so the store is polled until a row for this child
        // exists before row 0 is read.
        waitFor(() -> !measurements(childId()).isEmpty());
        JsonObject saved = measurements(childId()).get(0);
        // The backend keeps the weight and height as the strings the form sent, so they are
        // compared as text.
        assertEquals("12.5", saved.get("weight").getAsString());
        assertEquals("86", saved.get("height").getAsString());
        // The chart refreshes later than the store; the float 12.5f matches exactly because 12.5
        // is a binary fraction.
        waitFor(() -> childPoints(hub).contains(12.5f));
    }

    @Test
    public void growthChartShowsPercentileCurvesAndTheChildAlsoFullScreen() throws Exception {
        // The weight is recorded before the app starts, so it is already part of the first chart
        // load.
        MedicalHistoryActivity hub = openChild("Riya", 24, childId -> recordThroughBackend(childId, "11.8"));
        waitFor(() -> childPoints(hub).contains(11.8f));
        // Five percentile curves come first, from 50th down to 3rd, and the child's own data set,
        // labelled with the child's name, comes last.
        assertEquals(List.of("50th", "25th", "10th", "5th", "3rd", "Riya"), chartLabels(hub));

        hub.findViewById(R.id.imageBtnFullScreen).performClick();
        Activity full = follow(hub, "FullScreenGraphActivity");
        waitFor(() -> childPoints(full).contains(11.8f));
        // The full screen view hides the record form and shows only the chart.
        assertEquals(View.GONE, full.findViewById(R.id.recordLayout).getVisibility());
    }

    @Test
    public void vitalsHistoryEditsAndDeletesAndTheChartsFollow() throws Exception {
        MedicalHistoryActivity hub = openChild("Riya", 24, childId -> recordThroughBackend(childId, "12.5"));
        waitFor(() -> childPoints(hub).contains(12.5f));
        hub.findViewById(R.id.buttonEditRecord).performClick();
        Activity history = follow(hub, "ViewAnthropometryActivity");
        // The history list shows each reading as the weight followed by " kg".
        waitFor(() -> find(history.getWindow().getDecorView(), "12.5 kg") != null);

        tap(history, "12.5 kg");
        Activity edit = follow(history, "EditAnthropometryActivity");
        ((EditText) edit.findViewById(R.id.editTextWeight)).setText("13.1");
        click(edit, "Update");
        waitFor(edit::isFinishing);
        // The update rewrites the existing row rather than adding one, so row 0 holds the new
        // weight.
        assertEquals("13.1", measurements(childId()).get(0).get("weight").getAsString());
        // The history list is checked for the new value only after the edit screen's result has
        // been handed back to it.
        returnResult(history, edit);
        waitFor(() -> find(history.getWindow().getDecorView(), "13.1 kg") != null);

        click(history, "Delete");
        // Confirms the delete through the dialog's positive button.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> measurements(childId()).isEmpty());
        history.onBackPressed();
        returnResult(hub, history);
        // With no measurement left, the child's own data set is dropped and only the five
        // percentile curves remain.
        waitFor(() -> chartLabels(hub).size() == 5 && !childPoints(hub).contains(13.1f));
    }

    @Test
    public void aReadingWithZeroAfterItsPointShowsAndEditsAsStoredAndADecimalOxygenUpdates() throws Exception {
        // The stored weight 10.05 has a zero right after the decimal point; the test checks that
        // it is neither trimmed nor rounded on the chart or in the edit form.
        MedicalHistoryActivity hub = openChild("Kabir", 72, childId -> recordThroughBackend(childId, "10.05"));
        waitFor(() -> childPoints(hub).contains(10.05f));
        hub.findViewById(R.id.buttonEditRecord).performClick();
        Activity history = follow(hub, "ViewAnthropometryActivity");
        tap(history, "10.05 kg");
        Activity edit = follow(history, "EditAnthropometryActivity");
        // The edit form is prefilled with the stored text exactly.
        assertEquals("10.05", text(edit, R.id.editTextWeight));

        // The form takes one decimal digit for weight, so the weight is set to one it accepts.
        ((EditText) edit.findViewById(R.id.editTextWeight)).setText("10.1");
        ((EditText) edit.findViewById(R.id.editTextOXSat)).setText("97.5");
        click(edit, "Update");
        waitFor(edit::isFinishing);
        JsonObject saved = measurements(childId()).get(0);
        assertEquals("10.1", saved.get("weight").getAsString());
        // A decimal oxygen saturation such as "97.5" is saved as entered, under the key
        // oxygen_saturation.
        assertEquals("97.5", saved.get("oxygen_saturation").getAsString());
    }

    @Test
    public void vitalsFormChecksItsFieldsAndShowsBmiFromFiveYears() throws Exception {
        // 72 months is six years, which is past the five-year mark from which the form shows BMI.
        MedicalHistoryActivity hub = openChild("Kabir", 72);
        waitFor(() -> hub.findViewById(R.id.editTextWeight) != null);
        EditText weight = hub.findViewById(R.id.editTextWeight);
        EditText height = hub.findViewById(R.id.editTextHeight);

        click(hub, "Save");
        // Both fields are empty, so Save stops at the first check.
        assertEquals("Weight or Height is required", ShadowToast.getTextOfLatestToast());

        weight.setText("20");
        height.setText("110");
        // BMI is calculated as the fields change, without a save: 20 / (1.10 × 1.10) = 20 / 1.21 =
        // 16.52892…. Only the leading digits are compared, so the number of decimals shown does
        // not matter.
        assertTrue(((EditText) hub.findViewById(R.id.editTextBMI)).getText().toString().startsWith("16.5289"));
        ((EditText) hub.findViewById(R.id.editTextBP)).setText("120-80");
        click(hub, "Save");
        // A hyphen is rejected; blood pressure must use a slash.
        assertEquals("Blood Pressure should be like 120/80", ShadowToast.getTextOfLatestToast());
        // Pending work is allowed to run first, so the empty store shows that nothing was saved,
        // not merely that the save had not happened yet.
        settle();
        assertTrue(measurements(childId()).isEmpty());
    }

    // ---- helpers shared with ChildCareTest ----

    /** What the clinic's side does for a new child before the app opens it; gets the child's id. */
    interface ChildSetUp {
        /**
         * Receives the id the backend gave the new child; a throw here aborts the test setup.
         */
        void run(String childId) throws Exception;
    }

    static MedicalHistoryActivity openChild(String name, int months) throws Exception {
        // The overload for a test that needs no data seeded before the app opens.
        return openChild(name, months, childId -> { });
    }

    /**
     * A new parent, signed in, with one child born [months] months ago (added through the
     * backend's add-patient call); the app is started again as for a signed-in user, the child is
     * tapped on Home and the medical history hub it opens is returned.
     */
    static MedicalHistoryActivity openChild(String name, int months, ChildSetUp setUp) throws Exception {
        MainActivity main = mainWithChild(name, months, setUp);
        tap(main, name);
        // The hub is started by the tap on Home; follow returns it so the caller can act on it.
        return (MedicalHistoryActivity) follow(main, "MedicalHistoryActivity");
    }

    /** The Main screen of a new parent with one child, once Home shows the child. */
    static MainActivity mainWithChild(String name, int months, ChildSetUp setUp) throws Exception {
        // Each call signs in a fresh account, so earlier tests' children never show up on this
        // Home screen.
        MainActivity first = signIn(newAccount("Meera Iyer"));
        Calendar dob = Calendar.getInstance();
        // The birth date is set months back from now; for example, 24 gives the same day two years
        // ago.
        dob.add(Calendar.MONTH, -months);
        // ISO-style text with milliseconds and a numeric zone offset; Locale.US keeps the digits
        // ASCII whatever the default locale is.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(dob.getTime());
        // The child is added under the signed-in user's id; gender and relation are always Female
        // and Daughter.
        JsonObject added = call("POST", "parents/" + SharedPreferenceManager.INSTANCE.getUserId(first) + "/children",
                "{\"child\":{\"name\":\"" + name + "\",\"dob\":\"" + date + "\",\"gender\":\"Female\",\"relation\":\"Daughter\"}}");
        // The new id is read from child.id in the reply and handed to the setup step before the
        // app restarts.
        setUp.run(added.getAsJsonObject("child").get("id").getAsString());
        // A new MainActivity is built because the one from signIn loaded Home before the child
        // existed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(main.getWindow().getDecorView(), name) != null);
        return main;
    }

    /** A weight measured today, recorded for the child by the parent. */
    static void recordThroughBackend(String childId, String weight) throws Exception {
        call("POST", "children/" + childId + "/anthropometries", "{\"anthropometry\":{\"weight\":\"" + weight + "\"}}");
    }

    static String childId() {
        // Reads the child the hub opened last; it is only meaningful once a hub has opened a
        // child.
        return MedicalHistoryActivity.Companion.getSelectedChild().getId();
    }

    static List<JsonObject> measurements(String childId) {
        // The scan runs while holding the store object's monitor, and the matching rows are
        // collected into a list before the lock is released.
        synchronized (Backend.INSTANCE.getStore()) {
            return Backend.INSTANCE.getStore().getAnthropometries().values().stream()
                    .filter(entry -> entry.get("child_id").getAsString().equals(childId))
                    .collect(Collectors.toList());
        }
    }

    /** The labels of the data sets on the weight chart. */
    static List<String> chartLabels(Activity activity) {
        List<String> labels = new ArrayList<>();
        for (ILineDataSet set : weightChartData(activity)) {
            labels.add(set.getLabel());
        }
        return labels;
    }

    /** The child's own dots on the weight chart (the data set named after the child). */
    static List<Float> childPoints(Activity activity) {
        List<Float> points = new ArrayList<>();
        for (ILineDataSet set : weightChartData(activity)) {
            // Only data sets whose label equals the selected child's name are kept; the percentile
            // curves carry other labels.
            if (MedicalHistoryActivity.Companion.getSelectedChild().getName().equals(set.getLabel())) {
                for (int e = 0; e < set.getEntryCount(); e++) {
                    // The Y value of each entry is the weight; X is not read.
                    points.add(set.getEntryForIndex(e).getY());
                }
            }
        }
        return points;
    }

    /** The data sets the weight chart page of the growth pager was given (none yet: empty). */
    static List<ILineDataSet> weightChartData(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPagerGraph);
        // A missing pager ends the loop at once, and only pages that the pager currently holds as
        // child views are searched.
        for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView name = page.findViewById(R.id.chartName);
            CombinedChart chart = page.findViewById(R.id.chart);
            // Each link in the chain is checked for null, so a chart that is still loading reads
            // as an empty list rather than throwing while a waitFor condition is polled.
            if (name != null && "weight".equals(name.getText().toString()) && chart != null
                    && chart.getData() != null && chart.getData().getLineData() != null) {
                return chart.getData().getLineData().getDataSets();
            }
        }
        return new ArrayList<>();
    }
}
