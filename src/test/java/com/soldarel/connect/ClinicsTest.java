/*
 * Walks from Home to a clinic's profile, then through the departments and services tabs, and on to
 * booking and paying for a service. Each step asserts what the screen shows and the intent extras
 * each hop carries. Setup comes from DoctorsTest: addChild writes a child into the stub store, and
 * signInAndLoadHome waits for Home's lists. The pay test makes the Checkout stub answer paid, and
 * the @After hook turns that off again so the flag does not carry into the next test. Backend
 * effects are read back from store() after the UI flow.
 */
package com.soldarel.connect;

import static com.soldarel.connect.DoctorsTest.addChild;
import static com.soldarel.connect.DoctorsTest.signInAndLoadHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.soldarel.connect.activity.MainActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A clinic's profile and photos, the clinic's departments and its services. */
public class ClinicsTest extends AppTestCase {

    /**
     * Runs after every test, pass or fail, so only the test that sets the paid answer ever sees
     * it.
     */
    @After
    public void checkoutAnswersUnpaidAgain() {
        Checkout.setAnswersPaidForTests(false);
    }

    @Test
    public void clinicProfileShowsContactsTestimonialsAndPhotosFullScreenFromTheTappedOne() throws Exception {
        String mobile = newAccount("Kavita Das");
        addChild(mobile, "Ishaan");
        MainActivity main = signInAndLoadHome(mobile, "Ishaan");

        Activity clinics = openDoctor(main, "Asha Mehta", "Soldarel Child Clinic, Andheri");
        waitFor(() -> find(clinics.getWindow().getDecorView(), "Soldarel Child Clinic, Andheri") != null);
        click(clinics, "Soldarel Child Clinic, Andheri");
        Activity profile = follow(clinics, "ClinicProfileActivity");

        // The website field fills only once the profile call has returned, so waiting on it gates
        // every field check below.
        waitFor(() -> "https://asha-mehta.example".equals(text(profile, R.id.textViewWebsite)));
        assertEquals("Soldarel Child Clinic, Andheri", text(profile, R.id.textViewClinicName));
        assertEquals("9800000011", text(profile, R.id.textViewLandline));
        assertEquals("02226000011", text(profile, R.id.textViewLandline2));
        assertEquals("andheri@soldarel.example", text(profile, R.id.textViewMail));
        RecyclerView testimonials = profile.findViewById(R.id.recyclerViewPatientTestimonials);
        // Testimonials load separately from the contact fields, hence their own wait, and two rows
        // are expected.
        waitFor(() -> testimonials.getAdapter() != null && testimonials.getAdapter().getItemCount() == 2);
        assertNotNull(find(profile.getWindow().getDecorView(), "Patient and thorough with our newborn."));

        RecyclerView photos = profile.findViewById(R.id.recyclerViewDoctorTrending);
        assertEquals(2, photos.getAdapter().getItemCount());
        // The second photo's row may not be laid out yet; scrolling and then waiting makes its
        // view holder exist before it is clicked.
        photos.scrollToPosition(1);
        waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null);
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity fullScreen = follow(profile, "ImageFullScreenActivity");
        // The counter is one-based while the pager index is zero-based: tapping photo index 1 of 2
        // shows "2 / 2" with current item 1.
        assertEquals("2 / 2", text(fullScreen, R.id.textViewCount));
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) fullScreen.findViewById(R.id.viewPagerImageList)).getCurrentItem());
    }

    @Test
    public void departmentsListThenADepartmentsDoctorOpensThatDoctorsClinic() throws Exception {
        String mobile = newAccount("Gita Pillai");
        addChild(mobile, "Dev");
        MainActivity main = signInAndLoadHome(mobile, "Dev");

        main.<BottomNavigationView>findViewById(R.id.bottomNav).setSelectedItemId(R.id.navigation_departments);
        RecyclerView departments = main.findViewById(R.id.recyclerViewDepartments);
        waitFor(() -> departments.getAdapter() != null && departments.getAdapter().getItemCount() == 2);
        ((EditText) main.findViewById(R.id.editTextSearch)).setText("paed");
        assertEquals(1, departments.getAdapter().getItemCount());
        tapRow(departments, "Paediatrics");
        Activity department = follow(main, "DepartmentDetailsActivity");

        assertEquals("Well-baby visits, illness care and growth monitoring from birth to 18 years.",
                text(department, R.id.textViewDeptDescription));
        assertEquals(2, ((RecyclerView) department.findViewById(R.id.recyclerViewServices)).getAdapter().getItemCount());
        RecyclerView doctors = department.findViewById(R.id.recyclerViewDoctors);
        assertEquals(2, doctors.getAdapter().getItemCount());
        // Tapping a doctor in a department opens that doctor's clinic list, headed with the "Dr."
        // prefix.
        tapRow(doctors, "Vikram Rao");
        Activity clinics = follow(department, "DoctorWithClinicListActivity");
        assertEquals("Dr. Vikram Rao", text(clinics, R.id.textViewDoctorName));
        waitFor(() -> find(clinics.getWindow().getDecorView(), "Soldarel Kids Centre, Bandra") != null);
    }

    @Test
    public void servicesListThenAServiceDoctorOpensTheClinicForBookingTheService() throws Exception {
        String mobile = newAccount("Hema Reddy");
        addChild(mobile, "Avi");
        MainActivity main = signInAndLoadHome(mobile, "Avi");

        main.<BottomNavigationView>findViewById(R.id.bottomNav).setSelectedItemId(R.id.navigation_services);
        RecyclerView services = main.findViewById(R.id.recyclerViewServices);
        waitFor(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 3);
        tapRow(services, "Newborn check-up");
        Activity service = follow(main, "ServicesDetailsActivity");

        RecyclerView doctors = service.findViewById(R.id.recyclerViewDoctors);
        assertEquals(2, doctors.getAdapter().getItemCount());
        tapRow(doctors, "Vikram Rao");
        Activity clinic = follow(service, "DoctorClinicDetailsActivity");
        // The service booking carries its terms in the intent: booking type "both", the fee as the
        // string "600", and clinic service 1. A result of 0, the default of getIntExtra, would
        // mean that extra was missing.
        assertEquals("both", clinic.getIntent().getStringExtra("booking_type"));
        assertEquals("600", clinic.getIntent().getStringExtra("service_fee"));
        assertEquals(1, clinic.getIntent().getIntExtra("clinic_service_id", 0));
        waitFor(() -> find(clinic.getWindow().getDecorView(), "Soldarel Kids Centre, Bandra") != null);
    }

    @Test
    public void payingNowForAServiceAtAClinicWithAMinimumPaysTheServiceFeeOfTheOrder() throws Exception {
        String mobile = newAccount("Uma Iyer");
        long child = addChild(mobile, "Tara");
        MainActivity main = signInAndLoadHome(mobile, "Tara");
        // From here the payment stub reports success, which the @After hook undoes.
        Checkout.setAnswersPaidForTests(true);
        // The clinic's minimum is 150 while the service fee is 600; the asserts at the end show
        // that Pay now charges the full 600, not the minimum.
        assertEquals(150.0, store().clinic(12L).get("minimum_amt_to_pay_before_appt").getAsDouble(), 0.0);

        main.<BottomNavigationView>findViewById(R.id.bottomNav).setSelectedItemId(R.id.navigation_services);
        RecyclerView services = main.findViewById(R.id.recyclerViewServices);
        waitFor(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 3);
        tapRow(services, "Newborn check-up");
        Activity service = follow(main, "ServicesDetailsActivity");
        tapRow(service.findViewById(R.id.recyclerViewDoctors), "Vikram Rao");
        Activity clinic = follow(service, "DoctorClinicDetailsActivity");
        ViewPager pages = clinic.findViewById(R.id.viewPager);
        waitFor(() -> find(clinic.getWindow().getDecorView(), "Soldarel Kids Centre, Bandra") != null);

        // a day ahead on which the clinic is open in the morning; its clinic page comes by a new call
        Object todaysPages = pages.getAdapter();
        LocalDate day = AppointmentTest.weekdayAhead(10);
        clinic.findViewById(R.id.textViewAppointmentDate).performClick();
        // Idling the main looper lets the date picker dialog show before it is fetched as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11, so a LocalDate month of 3 goes in as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> pages.getAdapter() != todaysPages);
        click(clinic, "Book now");
        Activity slots = follow(clinic, "AppointmentTimeSlotActivity");
        waitFor(() -> slots.findViewById(R.id.buttonAvailableNextSlot).isShown());
        // Takes the next free slot offered for the chosen day, then moves on to the preview.
        slots.findViewById(R.id.buttonAvailableNextSlot).performClick();
        click(slots, "Next");
        Activity preview = follow(slots, "AppointmentPreviewActivity");
        click(preview, "Pay now");
        // The result dialog counts as ready only once it is showing and its layout holds the title
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.textViewTitle) != null);

        Dialog answer = ShadowDialog.getLatestDialog();
        // Picks this child's appointment out of all stored ones; get() throws if the booking never
        // reached the store.
        JsonObject appointment = store().getAppointments().values().stream()
                .filter(booked -> booked.get("child_id").getAsLong() == child).findFirst().get();
        // The dialog's message is the failure text, so a wrong status reports what the app told
        // the user.
        assertEquals(text(answer.getWindow().getDecorView(), R.id.textViewMessage), "Confirmed", appointment.get("status").getAsString());
        assertEquals("Payment received", text(answer.getWindow().getDecorView(), R.id.textViewTitle));
        assertEquals(1, appointment.get("clinic_service_id").getAsInt());
        assertEquals(600.0, appointment.getAsJsonObject("order").get("amount").getAsDouble(), 0.0);
        assertEquals(600.0, appointment.getAsJsonObject("payment").get("amount").getAsDouble(), 0.0);
        // The payment carries the order's id, tying the 600 charge to the order made for this
        // booking.
        assertEquals(appointment.getAsJsonObject("order").get("id"), appointment.getAsJsonObject("payment").get("order_id"));
    }
}
