/*
 * Drives two child-record forms and the lab-order screen through the UI, using call and labValues
 * for setup and checks against the stubbed backend. Each form test opens a child with the
 * GrowthTest helpers and taps into a form. It then submits missing input and asserts both the
 * on-screen refusal and that the stored data has not changed.
 */
package com.soldarel.connect;

import static com.soldarel.connect.GrowthTest.childId;
import static com.soldarel.connect.GrowthTest.mainWithChild;
import static com.soldarel.connect.GrowthTest.openChild;
import static com.soldarel.connect.ChildCareTest.labValues;
import static com.soldarel.connect.ChildCareTest.parentId;
import static com.soldarel.connect.ChildCareTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.activity.MedicalHistoryActivity;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/** The milestone and lab-value forms' checks and the lab-test order screen (apart from ChildCareTest: a fresh process each). */
public class ChildFormsTest extends AppTestCase {

    @Test
    public void milestoneAndLabValueFormsRefuseMissingInput() throws Exception {
        // The callback gets the new child's id and adds lab test 1 to that child before the hub
        // opens, so the Lab tests list has a row to fill in later.
        MedicalHistoryActivity hub = openChild("Riya", 30, childId -> call("POST",
                "parents/" + parentId() + "/children/" + childId + "/child_lab_trends/add_child_test?test_id=1", "{}"));
        tap(hub, "Milestones");
        waitFor(() -> shows(hub, "Kicks a ball"));
        tap(hub, "Kicks a ball");
        Activity milestone = follow(hub, "AddUpdateMilestoneActivity");
        // Saving without turning the milestone switch on must raise the error toast and leave the
        // screen open instead of finishing it.
        click(milestone, "Save");
        assertEquals(milestone.getString(R.string.error_switch_milestone), ShadowToast.getTextOfLatestToast());
        assertFalse(milestone.isFinishing());

        // Stores 11.2 for test 1, which the list then renders with its unit as "11.2 g/dL".
        call("POST", "parents/" + parentId() + "/children/" + childId() + "/child_lab_trends",
                "{\"child_lab_trends\":[{\"test_id\":1,\"value\":\"11.2\"}]}");
        tap(hub, "Lab tests");
        waitFor(() -> shows(hub, "11.2 g/dL"));
        tap(hub, "11.2 g/dL");
        Activity update = follow(hub, "UpdateLabTestValueActivity");
        ((EditText) update.findViewById(R.id.editTextValue)).setText("");
        click(update, "Update");
        // Clearing the field makes Update fail on the field's own error, and the stored value
        // still reads "11.2", so nothing reached the backend.
        assertEquals("Value is required", ((EditText) update.findViewById(R.id.editTextValue)).getError().toString());
        assertEquals("11.2", labValues().get(0).get("value").getAsString());
    }


    @Test
    public void orderLabTestsShowsComingSoonInThisFlavor() throws Exception {
        // The empty callback adds no backend data for the child.
        MainActivity main = mainWithChild("Riya", 30, childId -> { });
        tap(main, "Order Lab Tests");
        Activity order = follow(main, "OrderLabTestActivity");
        // Ordering is switched off here, so the coming-soon block shows and the list stays gone.
        assertEquals(View.VISIBLE, order.findViewById(R.id.llComingSoon).getVisibility());
        assertTrue(shows(order, "Lab test ordering is not available yet."));
        assertEquals(View.GONE, order.findViewById(R.id.recyclerViewList).getVisibility());
    }
}
