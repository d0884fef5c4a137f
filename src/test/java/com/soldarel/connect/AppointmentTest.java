/*
 * End-to-end tests of booking, paying for, rescheduling and cancelling appointments, driving the
 * app's activities under Robolectric and then checking what the Backend store holds. Each test
 * first calls familyWithDoctor. It creates and signs in a parent, adds a child linked to a doctor
 * through the backend API, and records parentId and childId in static fields that lastAppointment
 * and the API helpers read later. The navigation helpers walk from the Home doctor card through
 * the clinic's pager page and booking option to the time-slot screen, then the purpose and preview
 * screens, settling the main looper between steps. A static Checkout flag decides whether a
 * checkout answers paid, and the @After method puts it back to unpaid after every test.
 */
package com.soldarel.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.razorpay.Checkout;
import com.soldarel.connect.activity.MainActivity;
import com.soldarel.connect.base.App;
import com.soldarel.connect.model.dashboard.ChildDoctor;
import com.soldarel.connect.util.SharedPreferenceManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

public class AppointmentTest extends AppTestCase {

    /**
     * Set by familyWithDoctor at the start of each test and read by lastAppointment and the
     * backend helpers. They are static so the static helpers can reach them, and each new family
     * overwrites the previous test's values.
     */
    static long parentId;
    static long childId;

    @After
    public void checkoutAnswersUnpaidAgain() {
        // The flag lives on Checkout itself, not on the test instance, so without this reset a
        // paid answer from one test would carry into the next, including the one that expects an
        // unpaid checkout.
        Checkout.setAnswersPaidForTests(false);
    }

    /**
     * Books the first free slot of a chosen day through the screens, checks the stored date, time
     * and purpose, expects a Reschedule card in the feed, and finally checks that the same slot is
     * no longer offered for that day.
     */
    @Test
    public void bookClinicVisitForPickedDateAndTheSlotIsTakenAfter() throws Exception {
        MainActivity main = familyWithDoctor("Meera Shah", 101);
        LocalDate day = weekdayAhead(9);
        Activity slots = openSlots(main, "Soldarel Child Clinic, Andheri", "Book an appointment", day);
        // The label is read before the tap so it can later be compared with the stored start and
        // end times, converted by timeRange into the same form.
        String slot = text(slots, R.id.buttonAvailableNextSlot);
        slots.findViewById(R.id.buttonAvailableNextSlot).performClick();
        click(slots, "Next");
        Activity purpose = follow(slots, "AppointmentPOVActivity");
        // A purpose the code treats as free text: the assertions below expect the backend to store
        // "Others" as the purpose and this text in other_purpose_of_visit.
        click(purpose, "Lactation support");
        click(purpose, "Next");
        Activity preview = follow(purpose, "AppointmentPreviewActivity");
        click(preview, "Book appointment");
        settle();
        // Booking completes asynchronously, so the appointment may not exist yet when polling
        // starts; the null check has to come before the status is read.
        waitFor(() -> lastAppointment() != null && "Confirmed".equals(lastAppointment().get("status").getAsString()));

        JsonObject appointment = lastAppointment();
        assertEquals("Confirmed", appointment.get("status").getAsString());
        // Only the first ten characters, the year-month-day part of the stored stamp, are parsed,
        // so the time and zone suffix cannot affect the comparison.
        assertEquals(day, LocalDate.parse(appointment.get("appointment_date").getAsString().substring(0, 10)));
        assertEquals(slot, timeRange(appointment));
        assertEquals("Others", appointment.get("purpose_of_visit").getAsString());
        assertEquals("Lactation support", appointment.get("other_purpose_of_visit").getAsString());
        // A freshly built Main screen loads the feed again, so the new appointment's card appears.
        MainActivity feed = restart();
        feed.findViewById(R.id.navigation_activities).performClick();
        settle();
        waitFor(() -> find(feed.getWindow().getDecorView(), "Reschedule") != null);
        assertNotNull(find(feed.getWindow().getDecorView(), "Reschedule"));

        Activity again = openSlots(restart(), "Soldarel Child Clinic, Andheri", "Book an appointment", day);
        // Slots load after the screen opens, so this waits until the next-slot button stops
        // showing the booked slot, which is now taken.
        waitFor(() -> !slot.equals(text(again, R.id.buttonAvailableNextSlot)));
        assertNotEquals(slot, text(again, R.id.buttonAvailableNextSlot));
    }

    @Test
    public void nextWithoutAChosenSlotAsksForOne() throws Exception {
        MainActivity main = familyWithDoctor("Lata Menon", 101);
        Activity slots = openSlots(main, "Soldarel Child Clinic, Andheri", "Book an appointment", weekdayAhead(8));
        click(slots, "Next");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please select a time slot"));
    }

    @Test
    public void anotherDoctorTappedOnTheBookingScreenIsTheOneBooked() throws Exception {
        MainActivity main = familyWithDoctor("Gita Rao", 101);
        Activity clinics = openDoctor(main, "Asha Mehta", "Soldarel Child Clinic, Andheri");
        clickOnPage(clinics, "Soldarel Child Clinic, Andheri", "Book an appointment");
        Activity book = follow(clinics, "BookAnAppointmentActivity");
        settle();
        ((View) find(book.getWindow().getDecorView(), "Nisha Kulkarni").getParent()).findViewById(R.id.imageViewDoctorPic).performClick();
        waitFor(() -> text(book, R.id.textViewDoctorName).contains("Nisha Kulkarni"));
        click(book, "Book now");
        Activity slots = follow(book, "AppointmentTimeSlotActivity");
        assertEquals("Nisha Kulkarni", ((ChildDoctor) slots.getIntent().getParcelableExtra("ARG_DOCTOR")).getDoctor_name());
    }

    @Test
    public void payUpFrontForAClinicVisitRecordsThePayment() throws Exception {
        // Doctor 102 is paired with the Bandra clinic by openSlots; its checkout is set to answer
        // paid before the preview is reached.
        MainActivity main = familyWithDoctor("Sara Khan", 102);
        Checkout.setAnswersPaidForTests(true);
        Activity preview = previewClinicVisit(main, "Soldarel Kids Centre, Bandra", weekdayAhead(10));
        click(preview, "Pay now");
        waitFor(() -> lastAppointment() != null && "Confirmed".equals(lastAppointment().get("status").getAsString()));

        // A delta of 0.0 demands an exact match with the stored payment amount.
        assertEquals(150.0, lastAppointment().getAsJsonObject("payment").get("amount").getAsDouble(), 0.0);
        // The payment must carry the id of the order the backend created, which links the two
        // records.
        assertEquals(lastAppointment().getAsJsonObject("order").get("id"), lastAppointment().getAsJsonObject("payment").get("order_id"));
    }

    @Test
    public void anUnpaidCheckoutShowsTheFailureAndLeavesTheAppointmentUnpaid() throws Exception {
        // The checkout is not switched to paid here, so the payment fails, the failure dialog
        // shows, and the stored status stays Payment Pending.
        MainActivity main = familyWithDoctor("Zoya Sen", 102);
        Activity preview = previewClinicVisit(main, "Soldarel Kids Centre, Bandra", weekdayAhead(10));
        click(preview, "Pay now");
        waitFor(() -> dialogShows("Appointment failed"));

        assertEquals("Payment Pending", lastAppointment().get("status").getAsString());
    }

    @Test
    public void bookAndPayForAVideoConsultation() throws Exception {
        // A video consultation skips the purpose screen: openSlots goes straight to the slot
        // screen, and Next leads directly to the preview.
        MainActivity main = familyWithDoctor("Farah Ali", 101);
        Checkout.setAnswersPaidForTests(true);
        Activity slots = openSlots(main, "Soldarel Child Clinic, Andheri", "Video consultation", weekdayAhead(11));
        slots.findViewById(R.id.buttonAvailableNextSlot).performClick();
        click(slots, "Next");
        Activity preview = follow(slots, "AppointmentPreviewActivity");
        click(preview, "Book appointment");
        waitFor(() -> lastAppointment() != null && "Confirmed".equals(lastAppointment().get("status").getAsString()));

        JsonObject appointment = lastAppointment();
        assertEquals("Video-consultation", appointment.get("purpose_of_visit").getAsString());
        // The appointment must be marked as a bought consultation and carry the video fee, checked
        // as exactly 500.0.
        assertTrue(appointment.get("buy_consultation").getAsBoolean());
        assertEquals(500.0, appointment.getAsJsonObject("payment").get("amount").getAsDouble(), 0.0);
    }

    @Test
    public void buyATeleConsultation() throws Exception {
        // The tele consultation option opens its own purchase screen, which first shows an
        // agreement dialog that must be accepted.
        MainActivity main = familyWithDoctor("Geeta Joshi", 101);
        Checkout.setAnswersPaidForTests(true);
        Activity clinics = openDoctor(main, "Asha Mehta", "Soldarel Child Clinic, Andheri");
        clickOnPage(clinics, "Soldarel Child Clinic, Andheri", "Tele consultation");
        Activity buy = follow(clinics, "BuyOnlineConsultationActivity");
        settle();
        assertTrue(dialogShows("I agree"));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "I agree").performClick();
        // Buy is tapped only once the agreement dialog has closed, so the tap reaches the screen
        // and not the dialog.
        waitFor(() -> !dialogShows("I agree"));
        click(buy, "Buy consultation");
        waitFor(() -> lastAppointment() != null && "Confirmed".equals(lastAppointment().get("status").getAsString()));

        JsonObject appointment = lastAppointment();
        assertEquals("Tele-consultation", appointment.get("purpose_of_visit").getAsString());
        assertEquals(300.0, appointment.getAsJsonObject("payment").get("amount").getAsDouble(), 0.0);
    }

    @Test
    public void rescheduleThenCancelFromTheFeedCard() throws Exception {
        MainActivity main = familyWithDoctor("Anita Das", 101);
        LocalDate day = weekdayAhead(12);
        // Takes the first in-clinic slot of doctor 101 at clinic 11 for that day.
        JsonObject slot = slots(101, 11, day).getAsJsonObject("appointment_slots").getAsJsonArray("slots").get(0).getAsJsonObject();
        // LocalDate prints as year-month-day, so appending the fixed midnight-UTC suffix gives a
        // full stamp; the slot's own start, end and schedule values are sent back unchanged.
        call("POST", "appointments", "{\"appointment\":{\"date\":\"" + day + "T00:00:00.000+0000\",\"child_id\":\"" + childId
                + "\",\"clinic_id\":\"11\",\"doctor_id\":\"101\",\"start_time\":\"" + slot.get("start_time").getAsString()
                + "\",\"end_time\":\"" + slot.get("end_time").getAsString() + "\",\"schedule\":\"" + slot.get("schedule").getAsString()
                + "\",\"purpose_of_visit\":\"Consultation\"}}");
        // The copy keeps the values as they were booked, so the comparisons below still hold even
        // if the store edits that same object in place.
        JsonObject booked = lastAppointment().deepCopy();

        main = restart();
        main.findViewById(R.id.navigation_activities).performClick();
        settle();
        click(main, "Reschedule");
        Activity slots = follow(main, "AppointmentTimeSlotActivity");
        settle();
        // The slot screen, opened from the card, labels its slot as confirmed, which shows it is
        // editing the existing booking.
        waitFor(() -> "Confirmed slot".equals(text(slots, R.id.textViewSlotLabel)));
        assertEquals("Confirmed slot", text(slots, R.id.textViewSlotLabel));
        androidx.recyclerview.widget.RecyclerView list = slots.findViewById(R.id.recyclerViewTimeSlots);
        // The last slot is chosen so the move differs from the first slot booked above.
        int last = list.getAdapter().getItemCount() - 1;
        // RecyclerView binds only rows near the visible range, so the list is scrolled there and
        // polled until that row's view holder exists.
        list.scrollToPosition(last);
        waitFor(() -> list.findViewHolderForAdapterPosition(last) != null);
        list.findViewHolderForAdapterPosition(last).itemView.performClick();
        click(slots, "Next");
        Activity preview = follow(slots, "AppointmentPreviewActivity");
        click(preview, "Book appointment");
        settle();
        // The wait ends once the stored start time differs from the booked one; the id must stay
        // equal, meaning the same appointment was moved and not replaced by a new one.
        waitFor(() -> !booked.get("start_time").equals(lastAppointment().get("start_time")));
        JsonObject moved = lastAppointment();
        assertEquals(booked.get("id"), moved.get("id"));
        assertNotEquals(booked.get("start_time"), moved.get("start_time"));

        main = restart();
        main.findViewById(R.id.navigation_activities).performClick();
        settle();
        click(main, "Cancel");
        // Cancel asks for confirmation first; only after confirming does the status change to
        // Cancelled on the same id.
        confirm();
        waitFor(() -> "Cancelled".equals(lastAppointment().get("status").getAsString()));
        assertEquals(booked.get("id"), lastAppointment().get("id"));
    }

    @Test
    public void payThroughThePaymentLinkOfTheFeedCard() throws Exception {
        familyWithDoctor("Rekha Nair", 101);
        // Takes the first slot of the online morning list.
        JsonObject slot = slots(101, 11, weekdayAhead(13)).getAsJsonObject("online_appointment_slots")
                .getAsJsonObject("morning_slot").getAsJsonArray("slots").get(0).getAsJsonObject();
        JsonObject order = buyVideoConsultation(101, 11, weekdayAhead(13), slot);
        String link = Backend.INSTANCE.getStore().requestPayment(order.getAsJsonObject("appointment").get("id").getAsLong());

        MainActivity main = restart();
        main.findViewById(R.id.navigation_activities).performClick();
        settle();
        click(main, "Pay now");
        Activity pay = follow(main, "PayNowActivity");
        android.webkit.WebView page = pay.findViewById(R.id.webView);
        // The payment screen must load exactly the link the store issued.
        assertEquals(link, shadowOf(page).getLastLoadedUrl());

        // the payment page, as the WebView shows it: it starts loading, the user pays, and the page
        // moves on to the completion address
        shadowOf(page).getWebViewClient().onPageStarted(page, link, null);
        // The screen shows a dialog while the page is loading and hides it once loading finishes,
        // as these two checks expect.
        assertTrue(dialogIsShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, link);
        assertTrue(!dialogIsShowing());
        // Requests the pay address over HTTP, the request the page itself would make, and expects
        // a 200 answer.
        page(link + "/pay");
        // Reaching the completion address makes the payment screen start the Main screen, which
        // follow then picks up.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link + "/tele-consultation-payment-completed");
        Activity back = follow(pay, "MainActivity");
        back.findViewById(R.id.navigation_activities).performClick();
        settle();
        waitFor(() -> find(back.getWindow().getDecorView(), "Consult now") != null);
        assertNotNull(find(back.getWindow().getDecorView(), "Consult now"));
    }

    // ---- the way there ----

    /** A parent with one patient who has the doctor, signed in; the Main screen opened again as after a restart. */
    static MainActivity familyWithDoctor(String name, long doctorId) throws Exception {
        // Signs in a new account and reads the parent id from the stored user info, because the
        // child and doctor calls use it in their paths.
        MainActivity first = signIn(newAccount(name));
        parentId = Long.parseLong(SharedPreferenceManager.INSTANCE.getUserInfo(first).getId());
        // Creates the child with fixed details and keeps its id from the response.
        JsonObject child = call("POST", "parents/" + parentId + "/children",
                "{\"child\":{\"name\":\"" + name + " Jr\",\"dob\":\"2021-03-04\",\"gender\":\"Female\",\"relation\":\"Daughter\"}}");
        childId = child.getAsJsonObject("child").get("id").getAsLong();
        // Links the doctor to the child; the restart that follows builds Home again so it loads
        // the new family.
        call("PUT", "parents/" + parentId + "/children/" + childId + "/add_doctor", "{\"doctor_id\":" + doctorId + "}");
        return restart();
    }

    /** The Main screen as the app opens it for the signed-in user. */
    static MainActivity restart() {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // A doctor card opens the clinics only for a family Home holds, and the family comes by its own call.
        waitFor(() -> com.soldarel.connect.base.BaseFragment.Companion.getChildrenList().size() > 1);
        return main;
    }

    /** Home doctor card → the doctor's clinic (its page) → the booking option → the slots of the picked day. */
    private static Activity openSlots(MainActivity main, String clinic, String option, LocalDate day) {
        // The doctor card is chosen by the clinic: a clinic whose name contains Bandra opens one
        // doctor, any other clinic the second.
        Activity clinics = openDoctor(main, clinic.contains("Bandra") ? "Vikram Rao" : "Asha Mehta", clinic);
        clickOnPage(clinics, clinic, option);
        Activity slots;
        // Only the in-clinic option passes through the booking screen and its Book now button;
        // other options open the slot screen directly.
        if ("Book an appointment".equals(option)) {
            Activity book = follow(clinics, "BookAnAppointmentActivity");
            settle();
            click(book, "Book now");
            slots = follow(book, "AppointmentTimeSlotActivity");
        } else {
            slots = follow(clinics, "AppointmentTimeSlotActivity");
        }
        settle();
        // The day is picked after the screen has settled, and the screen settles again afterwards
        // so the slots of that day can load.
        pickDate(slots, day);
        settle();
        return slots;
    }

    /** From Home to the preview of a clinic visit at the first free slot of the day, for a consultation. */
    private static Activity previewClinicVisit(MainActivity main, String clinic, LocalDate day) {
        Activity slots = openSlots(main, clinic, "Book an appointment", day);
        slots.findViewById(R.id.buttonAvailableNextSlot).performClick();
        click(slots, "Next");
        Activity purpose = follow(slots, "AppointmentPOVActivity");
        click(purpose, "Next");
        return follow(purpose, "AppointmentPreviewActivity");
    }

    /** Taps the text on the pager page of the clinic, as a user does after swiping to it. */
    static void clickOnPage(Activity screen, String clinic, String text) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Only pages the pager currently holds as children are searched; the first page showing
        // the clinic's name is used.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (find(page, clinic) != null) {
                // Switching without smooth scrolling makes the page current at once, as if the
                // user had swiped to it.
                pager.setCurrentItem(i, false);
                View view = find(page, text);
                // The matched text view may not handle clicks itself, so the loop climbs to the
                // nearest ancestor that has a click listener.
                while (!view.hasOnClickListeners()) {
                    view = (View) view.getParent();
                }
                view.performClick();
                // Runs the tasks queued by the click on the main looper before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no page shows " + clinic);
    }

    static LocalDate weekdayAhead(int days) {
        // Sundays are avoided: if the day falls on one, the following Monday is used, e.g. a
        // Sunday 9 days ahead becomes the Monday 10 days ahead; any other day is returned as is.
        LocalDate day = LocalDate.now().plusDays(days);
        return day.getDayOfWeek() == DayOfWeek.SUNDAY ? day.plusDays(1) : day;
    }

    /** Taps the date and picks the day in the date picker, as a user would. */
    private static void pickDate(Activity screen, LocalDate day) {
        screen.findViewById(R.id.textViewDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap opens a date picker dialog, taken here as the latest shown dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker counts months from zero while LocalDate counts from one, so March (3) is
        // passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // The positive button delivers the chosen date to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "09:00 AM-09:15 AM" as the screens show a slot. */
    private static String timeRange(JsonObject appointment) {
        // Converts the stored start and end times with the app's own UTC helper and joins them
        // with a dash, producing the same text the slot button shows.
        return com.soldarel.connect.util.AppAndroidUtils.INSTANCE.getTimeFromUTC(appointment.get("start_time").getAsString()) + "-"
                + com.soldarel.connect.util.AppAndroidUtils.INSTANCE.getTimeFromUTC(appointment.get("end_time").getAsString());
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; it must exist, be showing, and contain the text.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static boolean dialogIsShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    // ---- the backend ----

    /** The newest appointment of the patient, as the backend holds it. */
    static JsonObject lastAppointment() {
        JsonObject last = null;
        // Walks every stored appointment and keeps the last one belonging to the current child, in
        // the order the store's map yields them; returns null when the child has none.
        for (JsonObject appointment : Backend.INSTANCE.getStore().getAppointments().values()) {
            if (appointment.get("child_id").getAsLong() == childId) {
                last = appointment;
            }
        }
        return last;
    }

    static JsonObject slots(long doctorId, long clinicId, LocalDate day) throws Exception {
        // The plus of the zone offset is sent as %2B, since a raw plus in a query string is read
        // as a space; schedule is left empty and is_edit is false.
        return call("GET", "appointment_slots?doctor_id=" + doctorId + "&clinic_id=" + clinicId + "&appointment_date=" + day
                + "T00:00:00.000%2B0000&schedule=&is_edit=false", null);
    }

    /** Creates the video consultation with its payment order, as the booking screen does before the checkout. */
    static JsonObject buyVideoConsultation(long doctorId, long clinicId, LocalDate day, JsonObject slot) throws Exception {
        // The fee is read from the doctor's record in the store and is sent both as the purchase
        // amount and as the payment amount, with an empty order id.
        String fee = store().doctor(doctorId).get("video_consultation_fee").getAsString();
        return call("POST", "appointments/parent_buy_consultation", "{\"amount\":\"" + fee + "\",\"appointment\":{\"date\":\"" + day
                + "T00:00:00.000+0000\",\"child_id\":\"" + childId + "\",\"clinic_id\":\"" + clinicId + "\",\"doctor_id\":\"" + doctorId
                + "\",\"start_time\":\"" + slot.get("start_time").getAsString() + "\",\"end_time\":\"" + slot.get("end_time").getAsString()
                + "\",\"schedule\":\"" + slot.get("schedule").getAsString()
                + "\",\"purpose_of_visit\":\"Video-consultation\",\"video_consultation\":true},\"payment\":{\"amount\":\"" + fee + "\",\"order_id\":\"\"}}");
    }

    /** A booked and paid video consultation of the patient; returns the meeting link the feed gives it. */
    static String paidVideoConsultation(long doctorId, long clinicId) throws Exception {
        // Fourteen days ahead, after Sunday avoidance, keeps this booking on a different day from
        // the test bookings made nine to thirteen days ahead.
        LocalDate day = weekdayAhead(14);
        JsonObject slot = slots(doctorId, clinicId, day).getAsJsonObject("online_appointment_slots")
                .getAsJsonObject("morning_slot").getAsJsonArray("slots").get(0).getAsJsonObject();
        JsonObject order = buyVideoConsultation(doctorId, clinicId, day, slot);
        long id = order.getAsJsonObject("appointment").get("id").getAsLong();
        // Marks the appointment paid with the amount and id of the order the purchase returned.
        call("POST", "appointments/" + id + "/appointment_paid", "{\"payment\":{\"amount\":\"" + order.getAsJsonObject("order").get("amount").getAsString() + "\",\"order_id\":\""
                + order.getAsJsonObject("order").get("id").getAsString() + "\",\"id\":\"pay_test\"}}");
        // Searches the parent's activity feed for the card of this appointment; cards with no
        // appointment are skipped, and if none matches the helper fails.
        for (JsonElement card : call("GET", "parents/" + parentId + "/activities", null).getAsJsonArray("activities")) {
            JsonObject appointment = card.getAsJsonObject().getAsJsonObject("appointment");
            if (appointment != null && appointment.get("id").getAsLong() == id) {
                return appointment.get("show_video_consultation_link").getAsString();
            }
        }
        throw new AssertionError("no card for appointment " + id);
    }

    /** Opens a page of the backend as the WebView would. */
    private static void page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The URL is the assertion's message, so a failed request names the address that was
        // opened.
        assertEquals(url, 200, connection.getResponseCode());
    }
}
