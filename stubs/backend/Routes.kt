/*
 * The endpoint table of the backend stand-in (see Backend.kt): one route per method of
 * network/ApiInterface.kt plus the two LiveHealth lab-order calls, each with a small handler
 * that works on the Store.
 */
package stub.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import javax.imageio.ImageIO
import stub.backend.Store.Companion.ageInDays
import stub.backend.Store.Companion.dateOf
import stub.backend.Store.Companion.fileType
import stub.backend.Store.Companion.instant
import stub.backend.Store.Companion.monthsBetween
import stub.backend.Store.Companion.now
import stub.backend.Store.Companion.zone

object Routes {
    private val table = ArrayList<Route>()

    private fun get(path: String, auth: Auth = Auth.USER, handler: (Store, Request) -> Reply) = table.add(Route("GET", path, auth, handler))
    private fun post(path: String, auth: Auth = Auth.USER, handler: (Store, Request) -> Reply) = table.add(Route("POST", path, auth, handler))
    private fun put(path: String, auth: Auth = Auth.USER, handler: (Store, Request) -> Reply) = table.add(Route("PUT", path, auth, handler))
    private fun delete(path: String, auth: Auth = Auth.USER, handler: (Store, Request) -> Reply) = table.add(Route("DELETE", path, auth, handler))

    fun all(): List<Route> {
        if (table.isNotEmpty()) return table
        // sign-in and account
        get("/home/get_app_version", Auth.NONE) { s, r ->
            val os = r.query("os") ?: throw HttpError(400, "os is required")
            val version = s.seed.objOf("app_versions")?.str(os) ?: throw HttpError(404, "No version for $os")
            ok("message" to "Current $os version", "version" to version)
        }
        get("/sessions/send_otp", Auth.NONE, ::sendOtp)
        post("/sessions/sign_in", Auth.NONE, ::signIn)
        post("/non_members_from_mobile", Auth.NONE, ::createAccount)
        delete("/sessions/sign_out") { _, r -> r.me().put("auth_token", ""); ok("message" to "Signed out") }
        put("/users/{id}", handler = ::updateUser)
        put("/users/{id}/send_otp_to_port_mobile_no", handler = ::sendOtpToPortMobile)
        put("/users/{id}/validate_otp_and_update_user", handler = ::validateOtpAndUpdateUser)
        put("/users/{id}/send_otp_to_merge_child", handler = ::sendOtpToMergeChild)
        post("/children/merge_children", handler = ::mergeChildren)
        get("/parents/{parentId}/accept_consent_agreement", handler = ::acceptConsent)
        get("/countries", Auth.NONE) { s, _ -> ok("countries" to s.seed.get("countries")) }
        get("/states", Auth.NONE) { s, r ->
            val country = r.query("country") ?: throw HttpError(400, "country is required")
            ok("states" to (s.seed.objOf("states")?.objOf(country) ?: throw HttpError(404, "No states for $country")))
        }
        // the pages the app's Terms & Conditions and Privacy Policy rows open
        get("/terms_and_conditions", Auth.NONE) { _, _ -> page("Terms &amp; Conditions", "<p>Use of the app is subject to the clinic's terms of service.</p>") }
        get("/privacy_policy", Auth.NONE) { _, _ -> page("Privacy Policy", "<p>Your family's records are shared only with your clinic's doctors.</p>") }
        get("/home/get_constants", Auth.NONE) { s, r ->
            val keys = r.query("keys")?.split(",")?.map { it.trim() } ?: throw HttpError(400, "keys is required")
            val constants = s.seed.objOf("constants")!!
            ok(json(keys.associateWith { constants.get(it) ?: throw HttpError(404, "No constant $it") }))
        }
        // dashboard and children
        get("/parents/{parent_id}/activities", handler = ::activities)
        delete("/parents/{parent_id}/activities/{activity_id}", handler = ::deleteActivity)
        get("/parents/{parent_id}/children/dashboard_details") { s, r ->
            val parentId = s.ownParent(r, r.param("parent_id"))
            ok("message" to "", "data" to obj("children" to s.childrenOfParent(parentId).map { s.childView(it, parentId) }))
        }
        post("/parents/{parent_id}/children", handler = ::addPatient)
        put("/parents/{parent_id}/children/{child_id}", handler = ::updatePatient)
        delete("/parents/{parent_id}/children/{child_id}/delete_profile_image") { s, r ->
            s.ownParent(r, r.param("parent_id"))
            s.childOf(r, r.param("child_id")).put("profile_image", "")
            ok("message" to "Profile picture removed")
        }
        put("/parents/{parentId}/children/{childId}/deactivate_child") { s, r ->
            s.ownParent(r, r.param("parentId"))
            val child = s.childOf(r, r.param("childId"))
            if (s.relation(child, r.me().long("id")!!).equals("Self", true)) throw HttpError(422, "You can't remove your own profile")
            child.put("is_active", false)
            ok("message" to "${child.str("name")} was removed from your family")
        }
        get("/parents/{parent_id}/child_info/{child_id}") { s, r ->
            val parentId = s.ownParent(r, r.param("parent_id"))
            ok(s.childView(s.childOf(r, r.param("child_id")), parentId).put("subscription_info", null))
        }
        get("/children/{childId}/generate_qr_code", handler = ::qrCode)
        get("/qr_codes/{file}", Auth.NONE, ::qrImage)
        // doctors and clinics
        get("/users/search", handler = ::searchDoctors)
        put("/parents/{parent_id}/children/{id}/add_doctor", handler = ::addDoctor)
        delete("/children/{child_id}/assigned_doctors/{doctor_id}") { s, r ->
            val child = s.childOf(r, r.param("child_id"))
            val doctorId = s.doctorOrFail(r.param("doctor_id").toLongOrNull()).long("id")!!
            val ids = child.arrayOf("doctor_ids").map { it.asLong }
            if (doctorId !in ids) throw HttpError(404, "This doctor is not assigned to ${child.str("name")}")
            child.put("doctor_ids", ids - doctorId)
            ok("message" to "Doctor removed")
        }
        get("/clinics_for_doctor/{doctor_id}") { s, r ->
            val doctor = s.doctorOrFail(r.param("doctor_id").toLongOrNull())
            val day = dateOf(r.query("date")) ?: LocalDate.now(zone)
            ok(json(doctor.arrayOf("clinic_ids").mapNotNull { s.clinic(it.asLong) }.map { s.clinicView(it, doctor, day) }))
        }
        get("/doctor_info/{doctorId}", Auth.NONE) { s, r ->
            val doctor = s.doctorOrFail(r.param("doctorId").toLongOrNull())
            ok(obj("id" to doctor.long("id"), "name" to doctor.str("name")).merge(doctor, "facebook", "instagram", "linkedin", "twitter",
                "youtube_channel", "website_url", "pictures").put("contact", obj("mobile" to doctor.str("mobile"),
                "landline" to s.clinic(doctor.arrayOf("clinic_ids").firstOrNull()?.asLong)?.str("landline"), "email" to doctor.str("email"))))
        }
        get("/doctors/{doctorId}/testimonials", Auth.NONE) { s, r ->
            ok("result" to s.doctorOrFail(r.param("doctorId").toLongOrNull()).get("testimonials"))
        }
        get("/doctors/{doctorId}/trending_handouts", Auth.NONE) { s, r ->
            val doctorId = s.doctorOrFail(r.param("doctorId").toLongOrNull()).long("id")
            ok("result" to s.seed.objects("handouts").filter { h -> h.arrayOf("doctor_ids").any { it.asLong == doctorId } }.map { s.handoutView(it, null) })
        }
        get("/patient_app/clinic_services", Auth.NONE) { s, r ->
            val app = s.clinicApp(r.query("app_id"))
            ok("clinic_services" to services(s, app, s.seed.objects("services")))
        }
        get("/patient_app/clinic_departments", Auth.NONE) { s, r ->
            val app = s.clinicApp(r.query("app_id"))
            val doctorIds = app.arrayOf("doctor_ids").map { it.asLong }
            ok("clinic_departments" to s.seed.objects("departments").map { department ->
                val ids = department.arrayOf("service_ids").map { it.asLong }
                obj().merge(department, "id", "department_name", "description", "banner_image", "department")
                    .put("doctors", department.arrayOf("doctor_ids").map { it.asLong }.filter { it in doctorIds }.mapNotNull { s.doctor(it) }.map { s.clinicDoctorView(it) })
                    .put("clinic_services", services(s, app, s.seed.objects("services").filter { it.long("id") in ids }))
            })
        }
        get("/patient_app/clinic_doctors", Auth.NONE) { s, r ->
            val apps = r.query("app_id")?.split(",")?.map { s.clinicApp(it.trim()) } ?: throw HttpError(400, "app_id is required")
            val multiple = r.query("is_multiple_clinic") == "true"
            val doctors = apps.flatMap { it.arrayOf("doctor_ids") }.map { it.asLong }.distinct().mapNotNull { s.doctor(it) }
            ok("clinic_doctors" to doctors.map { s.clinicDoctorView(it) },
                "personalized_clinic_app" to if (multiple) null else apps.first().let { obj().merge(it, "id", "name", "email", "mobile") })
        }
        // appointments
        get("/appointment_slots", handler = ::appointmentSlots)
        post("/appointments", handler = ::createAppointment)
        put("/appointments/{id}", handler = ::updateAppointment)
        delete("/appointments/{id}", handler = ::cancelAppointment)
        post("/appointments/parent_buy_consultation", handler = ::buyConsultation)
        post("/appointments/{id}/appointment_paid", handler = ::appointmentPaid)
        post("/appointments/verify_buy_consultation_slot") { s, r ->
            val booking = booking(s, r)
            videoFee(s, booking.doctor)
            ok("message" to "The slot is available", "available" to true, "amount" to r.body.str("amount"))
        }
        post("/appointments/buy_consultation_available") { s, r ->
            val appointment = appointmentBody(r.body)
            val doctor = s.doctorOrFail(appointment.long("doctor_id", "resource_id"))
            if (appointment.str("purpose_of_visit").equals("Tele-consultation", true)) {
                teleFee(s, doctor)
                return@post ok("message" to "Tele consultation is available", "available" to true, "buy_consultation_available" to true,
                    "tele_consultation_fee" to s.fee(doctor, "tele_consultation_fee"))
            }
            val fee = s.fee(doctor, "video_consultation_fee")
            val available = fee != null && doctor.bool("block_video_consultation") != true
            ok("message" to if (available) "Video consultation is available" else "Video consultation is not available",
                "available" to available, "buy_consultation_available" to available, "video_consultation_fee" to fee)
        }
        post("/appointments/get_razorpay_order_id") { s, r ->
            val appointment = appointmentBody(r.body)
            val doctor = s.doctorOrFail(appointment.long("doctor_id"))
            val amount = r.body.str("amount") ?: videoFee(s, doctor).toString()
            val order = order(s, amount)
            ok("message" to "Order created", "order_id" to order.str("id"), "order" to order)
        }
        // the clinic's payment page for a payment link (Store.requestPayment): Pay marks the
        // appointment paid and moves on to the completion page the app watches for
        get("/payment_links/{token}", Auth.NONE) { s, r ->
            val appointment = s.appointmentForPaymentLink(r.param("token"))
            val doctor = s.doctor(appointment.long("doctor_id"))!!
            page("Pay Rs ${appointment.str("amount")} for the ${appointment.str("purpose_of_visit")} with Dr. ${doctor.str("name")}",
                "<a id=\"pay\" href=\"/payment_links/${r.param("token")}/pay\">Pay</a>")
        }
        get("/payment_links/{token}/pay", Auth.NONE) { s, r ->
            val appointment = s.appointmentForPaymentLink(r.param("token"))
            if (appointment.str("status") != "Payment Pending") throw HttpError(422, "This appointment is ${appointment.str("status")}")
            appointment.put("status", "Confirmed").put("payment", obj("amount" to appointment.str("amount"), "id" to "pay_${s.token().take(14)}"))
            appointmentCard(s, appointment, "Appointment Created", "booked and paid")
            page("Payment received", "<meta http-equiv=\"refresh\" content=\"0; url=/payment_links/${r.param("token")}/tele-consultation-payment-completed\">")
        }
        get("/payment_links/{token}/tele-consultation-payment-completed", Auth.NONE) { s, r ->
            s.appointmentForPaymentLink(r.param("token"))
            page("Payment completed", "You can go back to the app")
        }
        get("/appointments/{appointmentId}/notify_on_video_call_initiation") { s, r ->
            val appointment = ownAppointment(s, r, r.param("appointmentId"))
            if (appointment.bool("buy_consultation") != true || appointment.str("status") != "Confirmed")
                throw HttpError(422, "This appointment has no paid video consultation")
            appointment.put("video_call_initiated_at", now())
            ok("message" to "The doctor has been told you are calling")
        }
        // medical history
        get("/parents/{parent_id}/children/{child_id}/records") { s, r ->
            s.ownParent(r, r.param("parent_id"))
            val childId = s.childOf(r, r.param("child_id")).long("id")
            val all = s.records.values.filter { it.long("child_id") == childId }.sortedByDescending { it.str("test_date") }
            val (certificates, records) = all.partition { it.str("record_type")!!.endsWith("certificate", true) }
            ok("data" to records, "certificates" to certificates)
        }
        post("/parents/{parent_id}/children/{child_id}/records/create_multiple", handler = ::addRecords)
        delete("/parents/{parent_id}/children/{child_id}/records/{record_id}") { s, r ->
            s.ownParent(r, r.param("parent_id"))
            val childId = s.childOf(r, r.param("child_id")).long("id")
            val record = s.records[r.param("record_id").toLongOrNull()]?.takeIf { it.long("child_id") == childId } ?: throw HttpError(404, "Record not found")
            if (record.bool("uploaded_by_user") != true) throw HttpError(403, "Only records you uploaded can be deleted")
            s.records.remove(record.long("id"))
            ok("message" to "Record deleted")
        }
        get("/parents/{parent_id}/children/{child_id}/invoices") { s, r ->
            s.ownParent(r, r.param("parent_id"))
            val childId = s.childOf(r, r.param("child_id")).long("id")
            ok("data" to s.invoices.values.filter { it.long("child_id") == childId }.sortedByDescending { it.str("invoice_date") })
        }
        // growth
        post("/children/{child_id}/anthropometries") { s, r ->
            val child = s.childOf(r, r.param("child_id"))
            val id = s.nextId()
            val entry = measurement(r, obj("id" to id, "child_id" to child.long("id"), "created_at" to now(),
                "recorded_by_id" to r.me().long("id"), "recorded_by_role" to "Parent"))
            s.anthropometries[id] = entry
            ok("message" to "Saved")
        }
        get("/children/{child_id}/anthropometries") { s, r ->
            val child = s.childOf(r, r.param("child_id"))
            val list = s.anthropometries.values.filter { it.long("child_id") == child.long("id") }.sortedByDescending { it.str("capture_date") }
            when (val purpose = r.query("for") ?: "list") {
                "list" -> ok("anthropometries" to list)
                "chart" -> ok("chart_data" to growthChart(s, child, r.query("chart_type") ?: throw HttpError(400, "chart_type is required"), list))
                else -> throw HttpError(400, "Unknown for=$purpose")
            }
        }
        put("/children/{child_id}/anthropometries/{anthropometry_id}") { s, r ->
            val entry = ownMeasurement(s, r)
            measurement(r, entry).put("updated_at", now())
            ok("message" to "Updated")
        }
        delete("/children/{child_id}/anthropometries/{anthropometry_id}") { s, r ->
            s.anthropometries.remove(ownMeasurement(s, r).long("id"))
            ok("message" to "Deleted")
        }
        // milestones and vaccines
        get("/parents/{parent_id}/children/{child_id}/milestones", handler = ::milestones)
        post("/parents/{parent_id}/children/{child_id}/milestones/milestone_achieved") { s, r -> saveMilestone(s, r, r.query("milestone_id")) }
        put("/parents/{parent_id}/children/{child_id}/milestones/{milestone_id}/update_child_milestone") { s, r ->
            val childId = s.childOf(r, r.param("child_id")).long("id")
            if (s.milestones[childId]?.containsKey(r.param("milestone_id").toLongOrNull()) != true) throw HttpError(404, "This milestone has not been recorded yet")
            saveMilestone(s, r, r.param("milestone_id"))
        }
        get("/vaccinations/{child_id}", handler = ::vaccinations)
        // handouts
        get("/trending_handouts", Auth.NONE) { s, _ -> ok("result" to s.seed.objects("handouts").filter { it.bool("trending") == true }.map { s.handoutView(it, null) }) }
        get("/parents/{parent_id}/children/{child_id}/handouts") { s, r ->
            s.ownParent(r, r.param("parent_id"))
            val childId = s.childOf(r, r.param("child_id")).long("id")!!
            val assigned = s.handoutAssignments[childId]?.keys?.mapNotNull { s.handout(it) }?.map { s.handoutView(it, childId) } ?: emptyList()
            ok("child_handouts" to assigned, "favourites" to assigned.filter { it.bool("mark_as_favourite") == true })
        }
        get("/handouts/search") { s, r ->
            val childId = s.childOf(r, r.query("child_id")).long("id")
            val text = r.query("query")?.lowercase() ?: ""
            ok("result" to s.seed.objects("handouts").filter { h ->
                listOf("name", "category_name", "short_description").any { h.str(it)?.lowercase()?.contains(text) == true }
            }.map { s.handoutView(it, childId) })
        }
        post("/handouts/{handout_id}/assign_handout_to_child") { s, r ->
            val handout = s.handout(r.param("handout_id").toLongOrNull()) ?: throw HttpError(404, "Handout not found")
            val childId = s.childOf(r, r.body.str("child_id")).long("id")!!
            val flags = s.handoutAssignments.getOrPut(childId) { LinkedHashMap() }
                .getOrPut(handout.long("id")!!) { obj("mark_as_liked" to false, "mark_as_favourite" to false) }
            val changed = listOf("mark_as_liked", "mark_as_favourite").filter { r.body.has(it) }
            if (changed.isEmpty()) throw HttpError(400, "mark_as_liked or mark_as_favourite is required")
            changed.forEach { flags.put(it, r.body.bool(it)) }
            ok("message" to "Handout updated", "handout" to flags.copy())
        }
        delete("/parents/{parent_id}/children/{child_id}/handouts/{handout_id}") { s, r ->
            s.ownParent(r, r.param("parent_id"))
            val childId = s.childOf(r, r.param("child_id")).long("id")
            s.handoutAssignments[childId]?.remove(r.param("handout_id").toLongOrNull()) ?: throw HttpError(404, "This handout is not in the list")
            ok("message" to "Handout removed")
        }
        // lab results
        get("/tests/doctor_tests") { s, r ->
            val text = r.query("query")?.lowercase() ?: ""
            ok(json(s.seed.objects("lab_trend_tests").filter { it.str("name")!!.lowercase().contains(text) }.map {
                it.copy().put("test_name", it.str("name")).put("test_id", it.long("id"))
            }))
        }
        put("/doctors/{doctorId}/doctor_lab_trend_tests/{labId}") { s, r ->
            val doctorId = s.doctorOrFail(r.param("doctorId").toLongOrNull()).long("id")
            val test = s.doctorLabTests[r.param("labId").toLongOrNull()]?.takeIf { it.long("doctor_id") == doctorId } ?: throw HttpError(404, "Lab test not found")
            val change = r.body.objOf("doctor_lab_trend_test", "add_lab_trend_") ?: throw HttpError(400, "doctor_lab_trend_test is required")
            test.merge(change, "unit", "min_unit", "max_unit")
            ok("message" to "Lab test updated")
        }
        post("/parents/{parentId}/children/{childId}/child_lab_trends/patient_lab_tests") { s, r ->
            s.ownParent(r, r.param("parentId"))
            ok(labState(s, s.childOf(r, r.param("childId")), r.body.strings("doctor_ids").mapNotNull { it.toLongOrNull() }))
        }
        post("/parents/{parentId}/children/{childId}/child_lab_trends/add_child_test", handler = ::addChildLabTest)
        delete("/parents/{parentId}/children/{childId}/child_lab_trends/delete_child_test") { s, r ->
            s.ownParent(r, r.param("parentId"))
            val child = s.childOf(r, r.param("childId"))
            val uuid = r.query("appointment_uuid")
            val testId = r.query("test_id")?.toLongOrNull()
            val gone = s.childLabTests.values.filter {
                it.long("child_id") == child.long("id") && (uuid == null || it.str("appointment_uuid") == uuid) && (testId == null || it.long("test_id") == testId)
            }
            if (gone.isEmpty()) throw HttpError(404, "No such test for ${child.str("name")}")
            gone.forEach { test ->
                s.childLabTests.remove(test.long("id"))
                s.childLabValues.values.removeIf { it.long("child_id") == child.long("id") && it.long("test_id") == test.long("test_id") }
            }
            ok(labState(s, child, emptyList()).put("message", "Test removed"))
        }
        post("/parents/{parentId}/children/{childId}/child_lab_trends", handler = ::addLabValues)
        put("/parents/{parentId}/children/{childId}/child_lab_trends/{testId}") { s, r ->
            val value = ownLabValue(s, r)
            val change = r.body.objOf("child_lab_trend") ?: throw HttpError(400, "child_lab_trend is required")
            value.put("value", change.str("value") ?: throw HttpError(400, "value is required"))
                .put("updated_by_id", change.long("updated_by_id") ?: r.me().long("id")).put("updated_by", r.me().str("name"))
            ok("message" to "Value updated")
        }
        delete("/parents/{parentId}/children/{childId}/child_lab_trends/{testId}") { s, r ->
            s.childLabValues.remove(ownLabValue(s, r).long("id"))
            ok("message" to "Value deleted")
        }
        // LiveHealth lab-order service, reached both at the host root and under /lab
        for (prefix in listOf("", "/lab")) {
            get("$prefix/getAllTestsAndProfiles", Auth.NONE) { s, r ->
                labToken(s, r.query("token"))
                ok("code" to 200, "testList" to s.seed.get("lab_tests"))
            }
            post("$prefix/LHRegisterBillAPI/{labToken}", Auth.NONE, ::registerLabBill)
        }
        // Firebase REST calls declared in ApiInterface (not called by the app today)
        post("/v1/accounts:signInWithPassword", Auth.NONE) { s, r ->
            val user = s.users.values.firstOrNull { it.str("email").equals(r.body.str("email"), true) && !it.str("email").isNullOrEmpty() }
                ?: return@post Reply(400, obj("error" to obj("code" to 400, "message" to "EMAIL_NOT_FOUND")))
            // The password this stand-in accepts is the api key the backend gave the user at sign-in.
            if (r.body.str("password") != user.str("api_key")) return@post Reply(400, obj("error" to obj("code" to 400, "message" to "INVALID_PASSWORD")))
            // The idToken given back is the backend's own auth_token, not a Firebase token, and
            // the reply has no expiresIn, registered or displayName fields. Firebase's
            // signInWithPassword returns those fields and checks the password stored for a
            // Firebase account; this stub ignores any key query parameter and looks the email up
            // among the backend's users.
            ok("kind" to "identitytoolkit#VerifyPasswordResponse", "localId" to user.long("id").toString(), "email" to user.str("email"),
                "idToken" to user.str("auth_token"), "refreshToken" to s.token())
        }
        get("/users.json", Auth.NONE) { s, r ->
            if (s.users.values.none { it.str("auth_token") == r.query("auth") }) return@get Reply(401, obj("error" to "Permission denied"))
            // The Firebase Realtime Database REST API rejects an orderBy value that is not a
            // quoted JSON string. This stub strips any quotes and accepts either form. It only
            // matches auth against the users' auth_tokens, with no database security rules
            // applied.
            val field = r.query("orderBy")?.trim('"') ?: throw HttpError(400, "orderBy must be defined when other query parameters are defined")
            // A numeric equalTo also matches the same digits stored as text here, because of the
            // str comparison below. The Firebase database compares the value together with its
            // type.
            val wanted = r.query("equalTo")?.let { JsonParser.parseString(it) }
            // The stub answers from the backend's own users, keyed by id and cut to a fixed set of
            // fields, and it ignores startAt, endAt and limitTo parameters. The real database
            // honours those parameters and returns whatever is stored under users, which
            // Backend.reset writes keyed by firebase_id.
            ok(json(s.users.values.filter { wanted == null || it.get(field) == wanted || it.str(field) == wanted.asString }
                .associate { it.long("id").toString() to obj().merge(it, "id", "name", "mobile", "email", "profile_image", "role_name", "firebase_id") }))
        }
        return table
    }

    // ---- accounts ----

    private fun sendOtp(s: Store, r: Request): Reply {
        val mobile = r.query("mobile")?.let { s.normalizeMobile(it) }?.takeIf { it.length == 10 } ?: throw HttpError(422, "Enter a valid 10-digit mobile number")
        s.userByMobile(mobile) ?: throw HttpError(401, "No account is registered with $mobile")
        val otp = s.otp()
        s.otps[mobile] = otp
        return ok("message" to "OTP sent to $mobile", "otp" to otp)
    }

    private fun signIn(s: Store, r: Request): Reply {
        val session = r.body.objOf("session") ?: throw HttpError(400, "session is required")
        val mobile = s.normalizeMobile(session.str("login", "mobile_number") ?: "")
        val user = s.userByMobile(mobile) ?: throw HttpError(401, "No account is registered with $mobile")
        if (s.otps[mobile] == null || s.otps[mobile] != session.str("otp")) throw HttpError(401, "The OTP is not valid")
        s.otps.remove(mobile)
        user.put("auth_token", s.token()).put("device_id", session.str("device_id")).put("os_type", session.str("os_type"))
            .put("notification_token", session.str("notification_token", "notification_id"))
            .put("sign_in_count", (user.long("sign_in_count") ?: 0) + 1)
        if (user.str("api_key").isNullOrEmpty()) user.put("api_key", s.token())
        return ok("message" to "Signed in", "data" to s.userView(user))
    }

    private fun createAccount(s: Store, r: Request): Reply {
        val body = r.body.objOf("user") ?: throw HttpError(400, "user is required")
        val mobile = s.normalizeMobile(body.str("mobile") ?: "").takeIf { it.length == 10 } ?: throw HttpError(422, "Enter a valid 10-digit mobile number")
        val name = body.str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Name is required")
        if (s.userByMobile(mobile) != null) throw HttpError(422, "An account with $mobile already exists")
        val id = s.nextId()
        s.users[id] = obj("id" to id, "resource_id" to id, "resource_type" to "Parent", "role_name" to "parent", "username" to mobile,
            "name" to name, "mobile" to mobile, "consents" to emptyList<Any>(), "created_at" to now(), "sign_in_count" to 0,
            "preferred_languages" to listOfNotNull(body.str("preferred_language")?.takeIf { it.isNotEmpty() }),
            "profile_complete" to true, "terms_and_conditions" to true, "consent_form_agree" to false, "password_reset_required" to false,
            "auth_token" to "", "api_key" to "")
            .merge(body, "email", "gender", "dob", "profile_image", "country_code", "preferred_language")
        val otp = s.otp()
        s.otps[mobile] = otp
        return ok("message" to "Account created. OTP sent to $mobile", "otp" to otp)
    }

    private fun updateUser(@Suppress("UNUSED_PARAMETER") s: Store, r: Request): Reply {
        val me = r.me()
        if (r.param("id").toLongOrNull() != me.long("id")) throw HttpError(403, "You can only change your own profile")
        val change = r.body.objOf("user") ?: throw HttpError(400, "user is required")
        if (change.str("name")?.isBlank() == true) throw HttpError(422, "Name is required")
        me.merge(change, "name", "profile_image", "email", "gender", "dob")
        return ok("message" to "Profile updated")
    }

    private fun childLite(child: JsonObject) = obj().merge(child, "id", "name", "dob", "gender", "profile_image", "child_mobile")

    private fun sendOtpToPortMobile(s: Store, r: Request): Reply {
        val me = r.me()
        if (r.param("id").toLongOrNull() != me.long("id")) throw HttpError(403, "You can only change numbers in your own family")
        val child = s.childOf(r, r.body.str("child_id"))
        val newMobile = s.normalizeMobile(r.body.str("new_mobile_no") ?: "").takeIf { it.length == 10 } ?: throw HttpError(422, "Enter a valid new mobile number")
        val current = child.str("child_mobile")?.takeIf { it.isNotEmpty() } ?: me.str("mobile")!!
        if (s.normalizeMobile(r.body.str("old_mobile_no") ?: "") != me.str("mobile")) throw HttpError(422, "The old mobile number does not match")
        if (newMobile == current) throw HttpError(422, "The new number is the same as the old one")
        val otp = s.otp()
        s.otps[newMobile] = otp
        s.mobileChanges[me.long("id")!!] = obj("child_id" to child.long("id"), "new_mobile_no" to newMobile, "old_mobile_no" to current)
        val newOwner = s.userByMobile(newMobile)
        return ok("message" to "OTP sent to $newMobile", "otp" to otp, "data" to obj(
            "old_user_children" to s.childrenOfParent(me.long("id")!!).filter { (it.str("child_mobile")?.ifEmpty { null } ?: me.str("mobile")) == current }.map { childLite(it) },
            "new_mobile_no_children" to (newOwner?.let { s.childrenOfParent(it.long("id")!!) } ?: s.children.values.filter { it.str("child_mobile") == newMobile && it.bool("is_active") != false }).map { childLite(it) }))
    }

    private fun validateOtpAndUpdateUser(s: Store, r: Request): Reply {
        val me = r.me()
        if (r.param("id").toLongOrNull() != me.long("id")) throw HttpError(403, "You can only change numbers in your own family")
        val pending = s.mobileChanges[me.long("id")] ?: throw HttpError(422, "Ask for an OTP first")
        val newMobile = pending.str("new_mobile_no")!!
        if (s.normalizeMobile(r.body.str("new_mobile_no") ?: "") != newMobile) throw HttpError(422, "The OTP was sent to another number")
        if (s.otps[newMobile] == null || s.otps[newMobile] != r.body.str("otp")) throw HttpError(422, "The OTP is not valid")
        val child = s.children[pending.long("child_id")] ?: throw HttpError(404, "Patient not found")
        child.put("child_mobile", newMobile)
        if (s.relation(child, me.long("id")!!).equals("Self", true) && me.str("mobile") == pending.str("old_mobile_no")) {
            if (s.userByMobile(newMobile) != null) throw HttpError(422, "Another account already uses $newMobile")
            me.put("mobile", newMobile).put("username", newMobile)
        }
        s.otps.remove(newMobile)
        s.mobileChanges.remove(me.long("id"))
        return ok("message" to "Mobile number changed to $newMobile")
    }

    private fun sendOtpToMergeChild(s: Store, r: Request): Reply {
        if (r.param("id").toLongOrNull() != r.me().long("id")) throw HttpError(403, "You can only merge in your own family")
        // The app confirms the merge with the number of the member to be merged (new_mobile_no).
        val mobile = s.normalizeMobile(r.body.str("new_mobile_no", "mobile_no") ?: "").takeIf { it.length == 10 } ?: throw HttpError(422, "Enter a valid mobile number")
        val name = r.body.str("child_name") ?: throw HttpError(422, "child_name is required")
        val otp = s.otp()
        s.otps[mobile] = otp
        return ok("message" to "OTP sent to $mobile to merge $name", "otp" to otp)
    }

    private fun mergeChildren(s: Store, r: Request): Reply {
        val me = r.me().long("id")!!
        if (r.body.long("parent_id") != me) throw HttpError(403, "You can only merge in your own family")
        val source = s.childOf(r, r.body.str("source_child"))
        val merged = s.childOf(r, r.body.str("child_to_be_merged"))
        if (source === merged) throw HttpError(422, "Choose two different family members")
        val mobile = s.normalizeMobile(r.body.str("mobile_no") ?: "")
        if (s.otps[mobile] == null || s.otps[mobile] != r.body.str("otp")) throw HttpError(422, "The OTP is not valid")
        s.otps.remove(mobile)
        val from = merged.long("id")!!
        val to = source.long("id")!!
        listOf(s.appointments, s.records, s.invoices, s.anthropometries, s.childLabTests, s.childLabValues, s.activities).forEach { table ->
            table.values.filter { it.long("child_id") == from }.forEach { it.put("child_id", to) }
        }
        s.milestones.remove(from)?.forEach { (k, v) -> s.milestones.getOrPut(to) { LinkedHashMap() }.putIfAbsent(k, v.put("child_id", to)) }
        s.handoutAssignments.remove(from)?.forEach { (k, v) -> s.handoutAssignments.getOrPut(to) { LinkedHashMap() }.putIfAbsent(k, v) }
        source.put("doctor_ids", (source.arrayOf("doctor_ids") + merged.arrayOf("doctor_ids")).map { it.asLong }.distinct())
        merged.put("is_active", false).put("merged_into", to)
        return ok("message" to "${merged.str("name")} was merged into ${source.str("name")}")
    }

    private fun acceptConsent(s: Store, r: Request): Reply {
        s.ownParent(r, r.param("parentId"))
        val doctor = s.doctorOrFail(r.query("doctorId")?.toLongOrNull())
        val me = r.me()
        me.put("consent_form_agree", true).put("consents", (me.arrayOf("consents").map { it.asLong } + doctor.long("id")!!).distinct())
        return ok("message" to "Consent recorded for Dr. ${doctor.str("name")}")
    }

    // ---- dashboard and children ----

    private fun activities(s: Store, r: Request): Reply {
        val parentId = s.ownParent(r, r.param("parent_id"))
        val timeline = r.query("timeline") == "true"
        val cards = s.activities.values.filter { it.long("parent_id") == parentId && (timeline || it.bool("deleted") != true) &&
            s.children[it.long("child_id")]?.bool("is_active") != false }
            .sortedByDescending { it.long("id") }
        return ok("activities" to cards.map { s.activityView(it) },
            "trending_handouts" to s.seed.objects("handouts").filter { it.bool("trending") == true }.map { s.handoutView(it, null) },
            "parent_children" to s.childrenOfParent(parentId).map { s.childView(it, parentId) })
    }

    private fun deleteActivity(s: Store, r: Request): Reply {
        val parentId = s.ownParent(r, r.param("parent_id"))
        val card = s.activities[r.param("activity_id").toLongOrNull()]?.takeIf { it.long("parent_id") == parentId && it.bool("deleted") != true }
            ?: throw HttpError(404, "Activity not found")
        card.put("deleted", true).put("updated_at", now())
        return ok("message" to "Removed from your dashboard")
    }

    private fun addPatient(s: Store, r: Request): Reply {
        val parentId = s.ownParent(r, r.param("parent_id"))
        val body = r.body.objOf("child") ?: throw HttpError(400, "child is required")
        val name = body.str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Name is required")
        val dob = body.str("dob")?.takeIf { dateOf(it) != null } ?: throw HttpError(422, "Date of birth is required")
        val id = s.nextId()
        val relation = body.str("relation", "relationship") ?: ""
        val child = obj("id" to id, "uid" to "SC%06d".format(id), "name" to name, "dob" to dob, "gender" to (body.str("gender") ?: ""),
            "profile_image" to (body.str("profile_image") ?: ""), "child_mobile" to s.normalizeMobile(body.str("child_mobile", "mobile") ?: ""),
            "relations" to mapOf(parentId.toString() to relation), "doctor_ids" to emptyList<Any>(), "allergies" to emptyList<Any>(),
            "is_active" to true, "is_member" to false, "registered_on" to now(), "aadhaar_no" to "",
            "relevant_anthropometical_parameters" to s.seed.get("default_anthropometric_parameters"),
            "assigned_chart_type" to s.seed.str("default_chart_type"))
        s.children[id] = child
        s.addActivity(parentId, child, "Child Added", "$name was added to your family", "Child", id,
            obj("id" to id, "name" to name, "gender" to child.str("gender"), "profile_image" to child.str("profile_image"), "relationship" to relation,
                "child" to s.childSummary(child, parentId)))
        return ok("message" to "$name was added", "child" to s.childView(child, parentId))
    }

    private fun updatePatient(s: Store, r: Request): Reply {
        val parentId = s.ownParent(r, r.param("parent_id"))
        val child = s.childOf(r, r.param("child_id"))
        val change = r.body.objOf("child") ?: throw HttpError(400, "child is required")
        if (change.has("name") && change.str("name").isNullOrBlank()) throw HttpError(422, "Name is required")
        if (change.has("dob") && dateOf(change.str("dob")) == null) throw HttpError(422, "Date of birth is not valid")
        child.merge(change, "name", "dob", "gender", "profile_image", "firebase_id")
        change.str("child_mobile", "mobile")?.let { child.put("child_mobile", s.normalizeMobile(it)) }
        change.str("relation", "relationship")?.let { child.objOf("relations")!!.addProperty(parentId.toString(), it) }
        return ok("message" to "${child.str("name")} was updated")
    }

    private fun qrCode(s: Store, r: Request): Reply {
        s.ownParent(r, r.query("parent_id") ?: throw HttpError(400, "parent_id is required"))
        val child = s.childOf(r, r.param("childId"))
        val file = "${child.str("uid")}.png"
        return ok("data" to "http://127.0.0.1:${Backend.port}/qr_codes/$file", "file_name" to file)
    }

    /** The patient card image: the patient's uid and name drawn on a PNG (no QR matrix encoding). */
    private fun qrImage(s: Store, r: Request): Reply {
        val uid = r.param("file").removeSuffix(".png")
        val child = s.children.values.firstOrNull { it.str("uid") == uid && it.bool("is_active") != false } ?: throw HttpError(404, "No patient $uid")
        val image = BufferedImage(360, 160, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, 360, 160)
            color = Color.BLACK; font = Font(Font.MONOSPACED, Font.BOLD, 32); drawString(uid, 20, 70)
            font = Font(Font.SANS_SERIF, Font.PLAIN, 20); drawString(child.str("name") ?: "", 20, 115)
            dispose()
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return Reply(200, obj(), bytes, "image/png")
    }

    // ---- doctors ----

    private fun searchDoctors(s: Store, r: Request): Reply {
        val text = r.query("search_val")?.lowercase() ?: ""
        if (r.query("resource_type") != null && r.query("resource_type") != "Doctor") return ok(json(emptyList<Any>()))
        val field = when (r.query("search_by") ?: "name") {
            "mobile" -> "mobile"; "specialization" -> "specialization"; "email" -> "email"; else -> "name"
        }
        val today = LocalDate.now(zone)
        return ok(json(s.seed.objects("doctors").filter { it.str(field)?.lowercase()?.contains(text) == true }.map { doctor ->
            obj("id" to doctor.long("id"), "is_active" to true).merge(doctor, "name", "gender", "profile_image", "resource_id")
                .put("resource", obj("specialization" to doctor.str("specialization"), "education_ids" to doctor.get("qualifications")))
                .put("active_clinics", doctor.arrayOf("clinic_ids").mapNotNull { s.clinic(it.asLong) }.map { s.clinicView(it, doctor, today) })
        }))
    }

    private fun addDoctor(s: Store, r: Request): Reply {
        val parentId = s.ownParent(r, r.param("parent_id"))
        val child = s.childOf(r, r.param("id"))
        val doctor = s.doctorOrFail(r.body.long("doctor_id"))
        val ids = child.arrayOf("doctor_ids").map { it.asLong }
        if (doctor.long("id") in ids) throw HttpError(422, "Dr. ${doctor.str("name")} is already assigned to ${child.str("name")}")
        child.put("doctor_ids", ids + doctor.long("id")!!)
        s.addActivity(parentId, child, "Doctor added", "Dr. ${doctor.str("name")} was added as ${child.str("name")}'s doctor", "Doctor", doctor.long("id"),
            obj("id" to doctor.long("id"), "name" to child.str("name"), "gender" to child.str("gender"), "profile_image" to child.str("profile_image"),
                "relationship" to s.relation(child, parentId), "child" to s.childSummary(child, parentId), "doctor" to s.doctorSummary(doctor)))
        return ok("message" to "Dr. ${doctor.str("name")} was added")
    }

    private fun services(s: Store, app: JsonObject, list: List<JsonObject>): List<JsonObject> {
        val doctorIds = app.arrayOf("doctor_ids").map { it.asLong }
        return list.map { service ->
            obj().merge(service, "id", "service_name", "description", "banner_image", "booking_type", "service", "clinic_department_id")
                .put("doctors", service.objects("doctors").filter { it.long("doctor_id") in doctorIds }.map { link ->
                    obj("id" to link.long("id"), "clinic_department_id" to service.long("clinic_department_id"), "doctor_id" to link.long("doctor_id"),
                        "fee" to link.str("fee"), "doctor_details" to s.doctor(link.long("doctor_id"))?.let { s.clinicDoctorView(it) })
                })
        }
    }

    // ---- appointments ----

    private class Booking(val child: JsonObject, val doctor: JsonObject, val clinic: JsonObject, val day: LocalDate, val slot: JsonObject, val fields: JsonObject)

    /** The appointment object of a request body, whatever the request class names its field. */
    private fun appointmentBody(body: JsonObject) = body.objOf("appointment", "editappointment", "tele_video_appointment")
        ?: body.entrySet().firstOrNull { it.value.isJsonObject && it.key != "payment" }?.value?.asJsonObject
        ?: throw HttpError(400, "appointment is required")

    private fun findSlot(s: Store, clinic: JsonObject, doctorId: Long?, day: LocalDate, start: String?, schedule: String?, video: Boolean, ignore: Long? = null): JsonObject {
        val wanted = instant(start) ?: throw HttpError(422, "start_time is required")
        val sessions = listOf("Morning", "Evening").filter { schedule.isNullOrEmpty() || it.equals(schedule, true) }
        val slot = sessions.flatMap { s.slots(clinic, doctorId, day, if (video) "video_timings" else "timings", it) }
            .firstOrNull { instant(it.str("start_time")) == wanted } ?: throw HttpError(422, "The clinic has no such slot on $day")
        val takenByOther = slot.bool("booked") == true && s.activeAppointments(doctorId, clinic.long("id"), day)
            .any { it.long("id") != ignore && instant(it.str("start_time")) == wanted }
        if (takenByOther) throw HttpError(422, "This slot has just been booked. Please choose another one")
        if (instant(slot.str("start_time"))!!.isBefore(java.time.Instant.now())) throw HttpError(422, "This slot has already started")
        return slot
    }

    private fun booking(s: Store, r: Request): Booking {
        val fields = appointmentBody(r.body)
        val child = s.childOf(r, fields.str("child_id", "patient_id"))
        val doctor = s.doctorOrFail(fields.long("doctor_id"))
        val clinic = s.clinicOrFail(fields.long("clinic_id"))
        if (doctor.arrayOf("clinic_ids").none { it.asLong == clinic.long("id") }) throw HttpError(422, "Dr. ${doctor.str("name")} does not practise at ${clinic.str("name")}")
        val day = dateOf(fields.str("appointment_date", "date", "selected_date") ?: fields.str("start_time")) ?: throw HttpError(422, "appointment_date is required")
        val video = fields.bool("buy_consultation", "is_video", "is_video_consultation", "video_consultation") == true &&
            !fields.str("purpose_of_visit").equals("Service", true) && (s.clinic(clinic.long("id"))!!.objects("video_timings").isNotEmpty())
        // A tele (phone) consultation has no slot: the clinic calls on the chosen day.
        val tele = fields.str("purpose_of_visit").equals("Tele-consultation", true)
        val slot = if (tele) obj("start_time" to null, "end_time" to null, "schedule" to null)
            else findSlot(s, clinic, doctor.long("id"), day, fields.str("start_time"), fields.str("schedule"), video)
        return Booking(child, doctor, clinic, day, slot, fields)
    }

    private fun videoFee(s: Store, doctor: JsonObject): Long {
        if (doctor.bool("block_video_consultation") == true) throw HttpError(422, "Dr. ${doctor.str("name")} does not offer video consultations")
        return s.fee(doctor, "video_consultation_fee") ?: throw HttpError(422, "Dr. ${doctor.str("name")} has no video consultation fee")
    }

    private fun teleFee(s: Store, doctor: JsonObject): Long {
        if (doctor.bool("block_tele_consultation") == true) throw HttpError(422, "Dr. ${doctor.str("name")} does not offer tele consultations")
        return s.fee(doctor, "tele_consultation_fee") ?: throw HttpError(422, "Dr. ${doctor.str("name")} has no tele consultation fee")
    }

    private fun saveAppointment(s: Store, r: Request, booking: Booking, status: String, paid: Boolean): JsonObject {
        val id = s.nextId()
        val fields = booking.fields
        val appointment = obj("id" to id, "uuid" to java.util.UUID.randomUUID().toString(), "status" to status, "parent_id" to r.me().long("id"),
            "child_id" to booking.child.long("id"), "doctor_id" to booking.doctor.long("id"), "clinic_id" to booking.clinic.long("id"),
            "appointment_date" to Store.stamp(booking.day, "00:00"), "start_time" to booking.slot.str("start_time"),
            "end_time" to booking.slot.str("end_time"), "schedule" to booking.slot.str("schedule"),
            "purpose_of_visit" to fields.str("purpose_of_visit"), "other_purpose_of_visit" to fields.str("other_purpose_of_visit"),
            "clinic_service_id" to fields.long("clinic_service_id"), "personalized_clinic_app_id" to fields.str("personalized_clinic_app_id", "personal_clinic_id"),
            "buy_consultation" to (fields.bool("buy_consultation", "is_video", "is_video_consultation", "video_consultation") == true),
            "amount" to r.body.str("amount"), "created_at" to now())
        s.appointments[id] = appointment
        if (paid) appointmentCard(s, appointment, "Appointment Created", "booked")
        return appointment
    }

    /** The feed card of an appointment for each parent of its patient (also used by Store.requestPayment). */
    fun appointmentCard(s: Store, appointment: JsonObject, title: String, verb: String, description: String? = null) {
        val child = s.children[appointment.long("child_id")]!!
        val doctor = s.doctor(appointment.long("doctor_id"))!!
        val clinic = s.clinic(appointment.long("clinic_id"))!!
        child.objOf("relations")!!.keySet().forEach { parent ->
            val parentId = parent.toLong()
            s.addActivity(parentId, child, title, description ?: "Appointment $verb with Dr. ${doctor.str("name")} for ${child.str("name")} at ${clinic.str("name")}",
                "Appointment", appointment.long("id"), obj("id" to appointment.long("id"), "name" to child.str("name"),
                    "child" to s.childSummary(child, parentId), "doctor" to s.doctorSummary(doctor),
                    "clinic" to obj("id" to clinic.long("id"), "name" to clinic.str("name"), "mobile" to clinic.str("mobile"),
                        "landline" to clinic.str("landline"), "address_attributes" to s.address(clinic))))
        }
    }

    private fun page(title: String, body: String) =
        Reply(200, obj(), "<html><head><title>$title</title></head><body><h1>$title</h1>$body</body></html>".toByteArray(), "text/html; charset=utf-8")

    private fun ownAppointment(s: Store, r: Request, id: String): JsonObject {
        val appointment = s.appointments[id.toLongOrNull()] ?: throw HttpError(404, "Appointment not found")
        s.childOf(r, appointment.str("child_id"))
        return appointment
    }

    private fun appointmentSlots(s: Store, r: Request): Reply {
        val doctor = s.doctorOrFail(r.query("doctor_id")?.toLongOrNull())
        val clinic = s.clinicOrFail(r.query("clinic_id")?.toLongOrNull())
        val day = dateOf(r.query("appointment_date")) ?: throw HttpError(422, "appointment_date is required")
        val schedule = r.query("schedule") ?: ""
        val edit = r.query("is_edit") == "true"
        val now = java.time.Instant.now()
        // A booked slot is not offered again; when editing it is listed as unavailable so the
        // current booking can be shown.
        fun offer(timingKey: String, session: String) = s.slots(clinic, doctor.long("id"), day, timingKey, session)
            .filter { instant(it.str("start_time"))!!.isAfter(now) && (edit || it.bool("booked") != true) }
            .map { it.copy().apply { remove("booked") } }
        val sessions = listOf("Morning", "Evening").filter { schedule.isEmpty() || it.equals(schedule, true) }
        return ok("clinic" to s.clinicView(clinic, doctor, day),
            "appointment_slots" to obj("slots" to sessions.flatMap { offer("timings", it) }),
            "online_appointment_slots" to obj("morning_slot" to obj("slots" to offer("video_timings", "Morning")),
                "evening_slot" to obj("slots" to offer("video_timings", "Evening"))))
    }

    private fun createAppointment(s: Store, r: Request): Reply {
        val booking = booking(s, r)
        if (booking.clinic.bool("pay_at_clinic") == false && booking.fields.str("purpose_of_visit") != "Service")
            throw HttpError(422, "${booking.clinic.str("name")} takes bookings only with payment")
        saveAppointment(s, r, booking, "Confirmed", true)
        return ok("message" to "Appointment booked")
    }

    private fun order(s: Store, amount: String): JsonObject {
        val value = amount.toDoubleOrNull()?.takeIf { it > 0 } ?: throw HttpError(422, "The amount is not valid")
        return obj("id" to "order_${s.token().take(14)}", "amount" to value.toString(), "currency" to "INR", "status" to "created")
    }

    private fun buyConsultation(s: Store, r: Request): Reply {
        val me = r.me().long("id")
        r.body.objOf("payment")?.str("order_id")?.takeIf { it.isNotEmpty() }?.let { orderId ->
            s.appointments.values.firstOrNull { it.objOf("order")?.str("id") == orderId && it.long("parent_id") == me && it.str("status") == "Payment Pending" }
                ?.let { return ok("message" to "Order already created", "appointment" to obj().merge(it, "id", "clinic_id", "doctor_id"), "order" to it.get("order")) }
        }
        val booking = booking(s, r)
        val minimum = booking.clinic.get("minimum_amt_to_pay_before_appt")?.asDouble ?: 0.0
        val expected = when {
            booking.fields.str("purpose_of_visit").equals("Service", true) -> null
            booking.fields.str("purpose_of_visit").equals("Tele-consultation", true) -> teleFee(s, booking.doctor).toDouble()
            minimum > 0 && booking.fields.bool("buy_consultation", "is_video") != true -> minimum
            else -> videoFee(s, booking.doctor).toDouble()
        }
        val amount = r.body.str("amount") ?: throw HttpError(422, "amount is required")
        if (expected != null && amount.toDoubleOrNull() != expected) throw HttpError(422, "The amount should be $expected")
        val appointment = saveAppointment(s, r, booking, "Payment Pending", false)
        val order = order(s, amount)
        appointment.put("order", order)
        return ok("message" to "Order created", "appointment" to obj().merge(appointment, "id", "clinic_id", "doctor_id"), "order" to order)
    }

    private fun appointmentPaid(s: Store, r: Request): Reply {
        val appointment = ownAppointment(s, r, r.param("id"))
        val payment = r.body.objOf("payment") ?: throw HttpError(400, "payment is required")
        val order = appointment.objOf("order") ?: throw HttpError(422, "This appointment has no order")
        if (appointment.str("status") != "Payment Pending") throw HttpError(422, "This appointment is ${appointment.str("status")}")
        if (payment.str("order_id") != order.str("id")) throw HttpError(422, "The payment is for another order")
        if (payment.str("amount")?.toDoubleOrNull() != order.str("amount")?.toDoubleOrNull()) throw HttpError(422, "The amount paid does not match the order")
        if (payment.str("id").isNullOrEmpty()) throw HttpError(422, "The payment id is missing")
        appointment.put("status", "Confirmed").put("payment", payment.copy())
        order.put("status", "paid")
        appointmentCard(s, appointment, "Appointment Created", "booked and paid")
        return ok("message" to "Payment received. Your appointment is confirmed")
    }

    private fun updateAppointment(s: Store, r: Request): Reply {
        val appointment = ownAppointment(s, r, r.param("id"))
        if (appointment.str("status") == "Cancelled") throw HttpError(422, "This appointment was cancelled")
        val change = appointmentBody(r.body)
        val day = dateOf(change.str("start_time")) ?: throw HttpError(422, "start_time is required")
        val clinic = s.clinicOrFail(appointment.long("clinic_id"))
        val slot = findSlot(s, clinic, appointment.long("doctor_id"), day, change.str("start_time"), change.str("schedule"),
            appointment.bool("buy_consultation") == true && clinic.objects("video_timings").isNotEmpty(), appointment.long("id"))
        appointment.put("appointment_date", Store.stamp(day, "00:00")).put("start_time", slot.str("start_time"))
            .put("end_time", slot.str("end_time")).put("schedule", slot.str("schedule")).put("updated_at", now())
        appointmentCard(s, appointment, "Appointment Updated", "moved")
        return ok("message" to "Appointment updated")
    }

    private fun cancelAppointment(s: Store, r: Request): Reply {
        val appointment = ownAppointment(s, r, r.param("id"))
        if (appointment.str("status") == "Cancelled") throw HttpError(422, "This appointment is already cancelled")
        appointment.put("status", "Cancelled").put("updated_at", now())
        return ok("message" to "Appointment cancelled")
    }

    // ---- records ----

    private fun addRecords(s: Store, r: Request): Reply {
        val parentId = s.ownParent(r, r.param("parent_id"))
        val child = s.childOf(r, r.param("child_id"))
        val list = r.body.objects("records").ifEmpty { throw HttpError(422, "Add at least one record") }
        val saved = list.map { item ->
            val file = item.str("file")?.takeIf { it.isNotEmpty() } ?: throw HttpError(422, "Each record needs a file")
            val id = s.nextId()
            item.copy().put("id", id).put("child_id", child.long("id")).put("file", file).put("uploaded_by_user", true)
                .put("uploaded_by_id", parentId).put("created_at", now())
                .put("record_type", item.str("record_type")?.ifEmpty { null } ?: "Record")
                .put("file_type", item.str("file_type")?.ifEmpty { null } ?: fileType(file))
                .put("test_date", item.str("test_date")?.ifEmpty { null } ?: now())
                .also { s.records[id] = it }
        }
        s.addChildActivity(child, "Records Uploaded", "${saved.size} record(s) uploaded for ${child.str("name")}", "Record", saved.first().long("id"),
            obj("id" to saved.first().long("id"), "file" to saved.first().str("file"), "name" to child.str("name"),
                "gender" to child.str("gender"), "profile_image" to child.str("profile_image")))
        return ok("message" to "${saved.size} record(s) uploaded")
    }

    // ---- growth ----

    private val measured = listOf("weight", "height", "head_circumference", "temperature", "heart_rate", "respiratory_rate", "blood_pressure", "oxygen_saturation")

    private fun measurement(r: Request, entry: JsonObject): JsonObject {
        val body = r.body.objOf("anthropometry") ?: throw HttpError(400, "anthropometry is required")
        entry.merge(body, *measured.toTypedArray())
        if (measured.all { entry.str(it).isNullOrEmpty() }) throw HttpError(422, "Enter at least one value")
        measured.filter { it != "blood_pressure" }.forEach { key ->
            entry.str(key)?.takeIf { it.isNotEmpty() && it.toDoubleOrNull() == null }?.let { throw HttpError(422, "$key is not a number") }
        }
        entry.put("capture_date", body.str("capture_date")?.takeIf { dateOf(it) != null } ?: entry.str("capture_date") ?: now())
        val weight = entry.str("weight")?.toDoubleOrNull()
        val height = entry.str("height")?.toDoubleOrNull()
        entry.put("body_mass_index", if (weight != null && height != null && height > 0) Math.round(weight / Math.pow(height / 100, 2.0) * 10) / 10.0 else null)
        return entry
    }

    private fun ownMeasurement(s: Store, r: Request): JsonObject {
        val child = s.childOf(r, r.param("child_id"))
        return s.anthropometries[r.param("anthropometry_id").toLongOrNull()]?.takeIf { it.long("child_id") == child.long("id") }
            ?: throw HttpError(404, "Measurement not found")
    }

    private val percentileColors = mapOf("3rd" to "#E53935", "5th" to "#FB8C00", "10th" to "#FDD835", "25th" to "#7CB342", "50th" to "#1E88E5",
        "71st" to "#26A69A", "75th" to "#7CB342", "90th" to "#FDD835", "95th" to "#FB8C00", "97th" to "#E53935")

    private fun growthChart(s: Store, child: JsonObject, chartType: String, list: List<JsonObject>): JsonObject {
        val type = chartType.lowercase()
        val reference = s.seed.objOf("growth_reference")?.objOf(type) ?: throw HttpError(404, "No growth chart for $chartType")
        val gender = if (child.str("gender").equals("male", true)) "male" else "female"
        val dob = dateOf(child.str("dob"))!!
        val field = if (type == "bmi") "body_mass_index" else type
        val points = list.mapNotNull { entry ->
            val value = entry.str(field)?.toDoubleOrNull() ?: return@mapNotNull null
            monthsBetween(dob, dateOf(entry.str("capture_date"))!!) to value
        }.sortedBy { it.first }
        fun band(key: String, range: LongRange): JsonObject {
            val band = reference.objOf(gender)!!.objOf(key)!!
            val percentiles = band.objOf("percentiles")!!
            val mine = points.filter { it.first in range }
            val all = percentiles.entrySet().flatMap { e -> e.value.asJsonArray.map { it.asString.toDouble() } } + mine.map { it.second }
            val result = obj("standard_ages" to band.get("standard_ages"), "min" to Math.floor(all.minOrNull() ?: 0.0).toInt(),
                "max" to Math.ceil(all.maxOrNull() ?: 0.0).toInt(), "age_of_capture" to mine.map { it.first.toString() },
                "data" to obj("name" to child.str("name"), "values" to mine.map { it.second.toString() }))
            percentiles.entrySet().forEach { (name, values) ->
                result.put("percentile_$name", obj("name" to name, "color" to percentileColors[name], "values" to values))
            }
            return result
        }
        return obj("unit" to reference.str("unit"), "less_than_five" to band("less_than_five", 0L..60L), "greater_than_five" to band("greater_than_five", 60L..216L))
    }

    // ---- milestones and vaccines ----

    private fun milestones(s: Store, r: Request): Reply {
        s.ownParent(r, r.param("parent_id"))
        val child = s.childOf(r, r.param("child_id"))
        val childId = child.long("id")!!
        val ageMonths = monthsBetween(dateOf(child.str("dob"))!!, LocalDate.now(zone))
        val groups = LinkedHashMap<String, MutableList<JsonObject>>()
        val all = s.seed.objects("milestones").sortedBy { it.long("months") }
        all.forEach { groups.getOrPut(it.str("age")!!) { ArrayList() }.add(milestoneView(s, childId, it)) }
        val current = (all.lastOrNull { (it.long("months") ?: 0) <= ageMonths } ?: all.firstOrNull())?.str("age") ?: ""
        return ok("milestones" to groups, "current_age_group" to current)
    }

    private fun milestoneView(s: Store, childId: Long, milestone: JsonObject): JsonObject {
        val entry = s.milestones[childId]?.get(milestone.long("id"))
        return obj("id" to milestone.long("id"), "name" to milestone.str("name"), "age" to milestone.str("age"), "child_id" to (if (entry != null) childId.toString() else ""),
            "achieved" to (entry?.bool("achieved") ?: false), "date_achieved" to (entry?.str("date_achieved") ?: ""), "file" to (entry?.str("file") ?: ""))
    }

    private fun saveMilestone(s: Store, r: Request, milestoneId: String?): Reply {
        s.ownParent(r, r.param("parent_id"))
        val childId = s.childOf(r, r.param("child_id")).long("id")!!
        val milestone = s.seed.objects("milestones").firstOrNull { it.long("id") == milestoneId?.toLongOrNull() } ?: throw HttpError(404, "Milestone not found")
        val body = r.body.objOf("milestone") ?: throw HttpError(400, "milestone is required")
        val achieved = body.bool("achieved") ?: true
        val date = body.str("date_achieved")?.takeIf { dateOf(it) != null }
        if (achieved && date == null) throw HttpError(422, "Choose the date the milestone was reached")
        s.milestones.getOrPut(childId) { LinkedHashMap() }[milestone.long("id")!!] =
            obj("achieved" to achieved, "date_achieved" to (date ?: ""), "file" to (body.str("file") ?: ""), "updated_at" to now())
        return ok("message" to "Milestone saved", "child_milestone" to milestoneView(s, childId, milestone))
    }

    private fun vaccinations(s: Store, r: Request): Reply {
        val child = s.childOf(r, r.param("child_id"))
        val dob = dateOf(child.str("dob"))!!
        val age = ageInDays(child.str("dob"))
        val today = LocalDate.now(zone)
        val groups = s.seed.objects("age_groups")
        val current = groups.lastOrNull { (it.long("from_days") ?: 0) <= age }?.str("name") ?: ""
        val result = LinkedHashMap<String, List<JsonObject>>()
        groups.forEach { group ->
            val name = group.str("name")!!
            val items = s.seed.objects("vaccines").filter { it.str("age_group") == name && it.bool("is_one_off") != true }.mapIndexed { index, vaccine ->
                val due = dob.plusDays(vaccine.long("start_days") ?: 0)
                val end = dob.plusDays(vaccine.long("end_days") ?: 0)
                obj("id" to vaccine.long("id"), "index" to index, "name" to vaccine.str("name"), "short_name" to vaccine.str("short_name"),
                    "display_name" to vaccine.str("display_name"), "start_age" to name, "end_age" to "${vaccine.long("end_days")} days",
                    "vaccination_date" to Store.stamp(due, "00:00"), "given" to false, "date_unknown" to false, "is_one_off" to false,
                    "status" to if (!today.isAfter(end)) "Still have time for immunization" else "Not immunized on time",
                    "brands" to vaccine.get("brands"), "brand_names" to vaccine.objects("brands").map { it.str("name") },
                    "instructions" to vaccine.str("instructions"), "handout_url" to vaccine.str("handout_url"))
            }
            if (items.isNotEmpty()) result[name] = items
        }
        return ok("current_age_group" to current, "non_one_off_vaccines" to result)
    }

    // ---- lab results ----

    private fun labState(s: Store, child: JsonObject, doctorIds: List<Long>): JsonObject {
        val ids = doctorIds.ifEmpty { s.doctorsOfChild(child).second.mapNotNull { it.long("id") } }
        return obj("child_lab_trends" to s.childLabValues.values.filter { it.long("child_id") == child.long("id") }.sortedBy { it.str("date") },
            "child_tests" to s.childLabTests.values.filter { it.long("child_id") == child.long("id") }.map { it.copy().put("id", it.long("test_id")) },
            "doctor_lab_trend_tests" to s.doctorLabTests.values.filter { it.long("doctor_id") in ids })
    }

    private fun addChildLabTest(s: Store, r: Request): Reply {
        s.ownParent(r, r.param("parentId"))
        val child = s.childOf(r, r.param("childId"))
        val testId = r.query("test_id")?.toLongOrNull() ?: r.body.long("test_id")
        val test = s.labTrendTest(testId) ?: throw HttpError(404, "Lab test not found")
        val uuid = r.body.str("appointment_uuid")
        if (s.childLabTests.values.any { it.long("child_id") == child.long("id") && it.long("test_id") == testId && it.str("appointment_uuid") == uuid })
            throw HttpError(422, "${test.str("name")} is already in the list")
        val id = s.nextId()
        s.childLabTests[id] = obj("id" to id, "child_id" to child.long("id"), "test_id" to testId, "name" to test.str("name"), "test_name" to test.str("name"),
            "unit" to (r.body.str("unit") ?: test.str("unit")), "min_unit" to (r.body.str("min_unit") ?: test.str("min_unit")),
            "max_unit" to (r.body.str("max_unit") ?: test.str("max_unit")), "appointment_uuid" to uuid, "uuid" to java.util.UUID.randomUUID().toString())
        return ok("message" to "${test.str("name")} added")
    }

    private fun addLabValues(s: Store, r: Request): Reply {
        s.ownParent(r, r.param("parentId"))
        val child = s.childOf(r, r.param("childId"))
        val values = r.body.objects("child_lab_trends").ifEmpty { throw HttpError(422, "Enter at least one value") }
        values.forEach { item ->
            val testId = item.long("test_id") ?: throw HttpError(422, "test_id is required")
            val test = s.childLabTests.values.firstOrNull { it.long("child_id") == child.long("id") && it.long("test_id") == testId } ?: s.labTrendTest(testId)
                ?: throw HttpError(404, "Lab test $testId not found")
            val value = item.str("value")?.takeIf { it.isNotBlank() } ?: throw HttpError(422, "Enter a value for ${test.str("name")}")
            val id = s.nextId()
            s.childLabValues[id] = obj("id" to id, "child_id" to child.long("id"), "test_id" to testId, "name" to test.str("name"),
                "test_name" to test.str("name"), "unit" to (item.str("unit") ?: test.str("unit")), "min_unit" to test.str("min_unit"),
                "max_unit" to test.str("max_unit"), "value" to value, "date" to (item.str("date") ?: now()), "uuid" to item.str("uuid"),
                "updated_by" to r.me().str("name"), "updated_by_id" to r.me().long("id"))
        }
        return ok("message" to "${values.size} value(s) saved")
    }

    private fun ownLabValue(s: Store, r: Request): JsonObject {
        s.ownParent(r, r.param("parentId"))
        val child = s.childOf(r, r.param("childId"))
        return s.childLabValues[r.param("testId").toLongOrNull()]?.takeIf { it.long("child_id") == child.long("id") } ?: throw HttpError(404, "Value not found")
    }

    // ---- lab orders ----

    private fun labToken(s: Store, token: String?) {
        if (token == null || s.seed.strings("lab_tokens").none { it == token }) throw HttpError(401, "Invalid lab token")
    }

    private fun registerLabBill(s: Store, r: Request): Reply {
        labToken(s, r.param("labToken"))
        val body = r.body
        val name = body.str("fullName")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "fullName is required")
        val mobile = body.str("mobile")?.takeIf { it.isNotBlank() } ?: throw HttpError(400, "mobile is required")
        val bill = body.objOf("billDetails") ?: throw HttpError(400, "billDetails is required")
        val tests = bill.objects("testList").ifEmpty { throw HttpError(400, "Choose at least one test") }.map { item ->
            s.seed.objects("lab_tests").firstOrNull { it.long("testID") == item.long("testID") } ?: throw HttpError(400, "Unknown test ${item.str("testID")}")
        }
        val total = tests.sumOf { it.long("testAmount") ?: 0 }
        bill.str("totalAmount")?.toDoubleOrNull()?.let { if (it != total.toDouble()) throw HttpError(400, "totalAmount should be $total") }
        val patientId = s.labOrders.firstOrNull { it.str("mobile") == mobile && it.str("fullName") == name }?.long("patientId") ?: s.nextId()
        val billId = s.nextId()
        val order = body.copy().put("patientId", patientId).put("billId", billId).put("appointmentId", if (body.long("isAppointmentRequest") == 1L) s.nextId() else null)
        s.labOrders.add(order)
        return ok("code" to 200, "Message" to "Bill registered", "billId" to billId, "patientId" to patientId, "appointmentId" to order.long("appointmentId"),
            "age" to body.str("age"), "gender" to body.str("gender"),
            "reportDetails" to tests.map { test ->
                obj("CentreReportId" to "R$billId-${test.long("testID")}", "sampleId" to "S$billId-${test.long("testID")}", "testAmount" to test.str("testAmount"))
                    .merge(test, "testID", "dictionaryId", "integrationCode", "testCategory", "testCode", "testName", "departmentName")
            })
    }
}
