/*
 * In-memory state of the backend stand-in (see Backend.kt): the seed from seed.json plus the
 * accounts, children, appointments, records and the rest that the app's calls create. Handlers
 * in Routes.kt read and change it under the store's lock.
 */
package stub.backend

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID

/**
 * Keeps each entity it creates in insertion-ordered maps keyed by ids from one counter that starts
 * at 1000, so the first id is 1001 and no two entries of any kind share an id. The doctors'
 * lab-trend tests are built from the seed in the constructor, so they take the first ids. Seed
 * doctors, clinics and handouts are never copied into maps; each look-up searches the seed list.
 * Prescriptions, invoices, handout assignments and chat messages also add one activity card for
 * each parent key in the child's relations.
 */
class Store(val seed: JsonObject) {
    private val random = SecureRandom()
    private var lastId = 1000L

    val users = LinkedHashMap<Long, JsonObject>()
    val children = LinkedHashMap<Long, JsonObject>()
    val appointments = LinkedHashMap<Long, JsonObject>()
    val activities = LinkedHashMap<Long, JsonObject>()
    /** Records, prescriptions and certificates of all children; record_type tells them apart. */
    val records = LinkedHashMap<Long, JsonObject>()
    val invoices = LinkedHashMap<Long, JsonObject>()
    val anthropometries = LinkedHashMap<Long, JsonObject>()
    /** child id to milestone id to the child's entry. */
    val milestones = HashMap<Long, LinkedHashMap<Long, JsonObject>>()
    /** child id to handout id to its flags; presence means the handout is assigned to the child. */
    val handoutAssignments = HashMap<Long, LinkedHashMap<Long, JsonObject>>()
    val childLabTests = LinkedHashMap<Long, JsonObject>()
    val childLabValues = LinkedHashMap<Long, JsonObject>()
    /** The doctors' own lab-trend tests, keyed by id; started from each doctor's lab_trend_test_ids. */
    val doctorLabTests = LinkedHashMap<Long, JsonObject>()
    val labOrders = ArrayList<JsonObject>()
    /** mobile number to the OTP last sent to it. */
    val otps = HashMap<String, String>()
    /** user id to the pending mobile-number change (child_id, new_mobile_no). */
    val mobileChanges = HashMap<Long, JsonObject>()

    init {
        seed.objects("doctors").forEach { doctor ->
            doctor.arrayOf("lab_trend_test_ids").forEach tests@{ testId ->
                val test = labTrendTest(testId.asLong) ?: return@tests
                val id = nextId()
                doctorLabTests[id] = obj("id" to id, "doctor_id" to doctor.long("id"), "test_id" to testId.asLong,
                    "name" to test.str("name"), "test_name" to test.str("name"), "unit" to test.str("unit"),
                    "min_unit" to test.str("min_unit"), "max_unit" to test.str("max_unit"))
            }
        }
    }

    fun nextId() = ++lastId

    fun otp(): String = (1000 + random.nextInt(9000)).toString()

    fun token(): String = UUID.randomUUID().toString().replace("-", "")

    // ---- seed look-ups ----

    fun doctor(id: Long?) = seed.objects("doctors").firstOrNull { it.long("id") == id }
    fun doctorOrFail(id: Long?) = doctor(id) ?: throw HttpError(404, "Doctor not found")
    fun clinic(id: Long?) = seed.objects("clinics").firstOrNull { it.long("id") == id }
    fun clinicOrFail(id: Long?) = clinic(id) ?: throw HttpError(404, "Clinic not found")
    fun handout(id: Long?) = seed.objects("handouts").firstOrNull { it.long("id") == id }
    fun labTrendTest(id: Long?) = seed.objects("lab_trend_tests").firstOrNull { it.long("id") == id }
    fun clinicApp(appId: String?) = seed.objects("clinic_apps").firstOrNull { it.str("app_id") == appId }
        ?: throw HttpError(404, "No clinic app with id $appId")

    // ---- accounts ----

    fun userFor(authorization: String?, apiKey: String?): JsonObject? {
        val token = authorization?.trim()?.removePrefix("Bearer ")?.removePrefix("Token token=")?.trim('"', ' ')
        if (token.isNullOrEmpty() || apiKey.isNullOrEmpty()) return null
        return users.values.firstOrNull { it.str("auth_token") == token && it.str("api_key") == apiKey }
    }

    fun userByMobile(mobile: String?) = users.values.firstOrNull { mobile != null && it.str("mobile") == normalizeMobile(mobile) }

    fun normalizeMobile(mobile: String) = mobile.filter { it.isDigit() }.takeLast(10)

    /** Checks that the signed-in user is the parent the path names. */
    fun ownParent(request: Request, parentId: String): Long {
        val me = request.me().long("id")
        if (parentId.toLongOrNull() != me) throw HttpError(403, "This account can't act for parent $parentId")
        return me!!
    }

    fun userView(user: JsonObject) = user.copy().apply { remove("consents") }

    // ---- children ----

    fun childOf(request: Request, childId: String?): JsonObject {
        val id = childId?.toLongOrNull() ?: throw HttpError(400, "Invalid child id $childId")
        val child = children[id]?.takeIf { it.bool("is_active") != false } ?: throw HttpError(404, "Patient not found")
        val me = request.me().long("id")!!
        if (child.objOf("relations")?.has(me.toString()) != true) throw HttpError(403, "This patient is not in your family")
        return child
    }

    fun childrenOfParent(parentId: Long) = children.values.filter {
        it.bool("is_active") != false && it.objOf("relations")?.has(parentId.toString()) == true
    }

    fun relation(child: JsonObject, parentId: Long) = child.objOf("relations")?.str(parentId.toString()) ?: ""

    fun childDoctor(child: JsonObject, doctor: JsonObject) = obj(
        "child_id" to child.long("id"), "doctor_id" to doctor.long("id"), "doctor_name" to doctor.str("name"),
        "doctor_profile_img" to doctor.str("profile_image"), "specialization" to doctor.str("specialization"),
        "doctor_gender" to doctor.str("gender"), "education_ary" to doctor.get("education_ary"),
        "address_attributes" to clinic(doctor.arrayOf("clinic_ids").firstOrNull()?.asLong)?.let { address(it) })

    /** Doctors assigned to the child, then any other doctor the child has booked with. */
    fun doctorsOfChild(child: JsonObject): Pair<List<JsonObject>, List<JsonObject>> {
        val assigned = child.arrayOf("doctor_ids").mapNotNull { doctor(it.asLong) }
        val booked = appointments.values.filter { it.long("child_id") == child.long("id") }
            .mapNotNull { doctor(it.long("doctor_id")) }
        return assigned to (assigned + booked).distinctBy { it.long("id") }
    }

    fun childParents(child: JsonObject) = child.objOf("relations")!!.entrySet().mapNotNull { (parentId, relation) ->
        users[parentId.toLong()]?.let { parent ->
            obj("child_id" to child.long("id"), "parent_id" to parent.long("id"), "relation" to relation.asString,
                "name" to parent.str("name"), "mobile" to parent.str("mobile"), "email" to parent.str("email"),
                "profile_image" to parent.str("profile_image"))
        }
    }

    /** A child as the dashboard's Children model reads it. */
    fun childView(child: JsonObject, parentId: Long): JsonObject {
        val (assigned, all) = doctorsOfChild(child)
        return obj(
            "id" to child.long("id"), "uid" to child.str("uid"), "name" to child.str("name"), "dob" to child.str("dob"),
            "gender" to child.str("gender"), "profile_image" to child.str("profile_image"),
            "child_mobile" to child.str("child_mobile"), "aadhaar_no" to child.str("aadhaar_no"),
            "allergies" to child.get("allergies"), "child_alerts" to emptyList<Any>(),
            "child_doctors" to all.map { childDoctor(child, it) }, "assigned_child_doctors" to assigned.map { childDoctor(child, it) },
            "child_parent" to childParents(child), "relationship" to relation(child, parentId), "parent_relation" to relation(child, parentId),
            "dob_not_known" to child.str("dob_not_known"), "edd" to child.str("edd"), "lmp" to child.str("lmp"),
            "is_active" to true, "is_member" to child.bool("is_member"), "registered_on" to child.str("registered_on"),
            "send_promo_message" to child.str("send_promo_message"),
            "relevant_anthropometical_parameters" to child.get("relevant_anthropometical_parameters"),
            "assigned_chart_type" to child.str("assigned_chart_type"), "firebase_id" to child.str("firebase_id"))
    }

    // ---- clinics and doctors ----

    fun address(clinic: JsonObject) = clinic.objOf("address")!!.copy().put("id", clinic.long("id"))
        .put("addressable_id", clinic.long("id")).put("addressable_type", "Clinic")

    fun timing(clinic: JsonObject, key: String, day: LocalDate): JsonObject? {
        val name = day.dayOfWeek.getDisplayName(TextStyle.FULL, Locale.ENGLISH)
        return clinic.objects(key).firstOrNull { it.str("day") == name }
    }

    /** A clinic day's timing with its times as UTC-format timestamps on that date. */
    fun consultationTime(clinic: JsonObject, key: String, day: LocalDate): JsonObject? {
        val timing = timing(clinic, key, day) ?: return null
        return obj("id" to "${clinic.long("id")}-${timing.str("day")}", "day" to timing.str("day"),
            "is_active_morning" to timing.bool("is_active_morning"), "is_active_evening" to timing.bool("is_active_evening"),
            "morning_start_time" to stamp(day, timing.str("morning_start_time")), "morning_end_time" to stamp(day, timing.str("morning_end_time")),
            "evening_start_time" to stamp(day, timing.str("evening_start_time")), "evening_end_time" to stamp(day, timing.str("evening_end_time")))
    }

    fun activeAppointments(doctorId: Long?, clinicId: Long?, day: LocalDate) = appointments.values.filter {
        it.long("doctor_id") == doctorId && it.long("clinic_id") == clinicId && it.str("status") != "Cancelled" &&
            dateOf(it.str("appointment_date")) == day
    }

    /** The clinic's slots of one session on one day, each marked available unless booked or past. */
    fun slots(clinic: JsonObject, doctorId: Long?, day: LocalDate, timingKey: String, session: String): List<JsonObject> {
        val timing = timing(clinic, timingKey, day) ?: return emptyList()
        val prefix = session.lowercase()
        if (timing.bool("is_active_$prefix") != true) return emptyList()
        val start = LocalTime.parse(timing.str("${prefix}_start_time"))
        val end = LocalTime.parse(timing.str("${prefix}_end_time"))
        val minutes = clinic.long("slot_minutes") ?: 15
        val booked = activeAppointments(doctorId, clinic.long("id"), day).mapNotNull { instant(it.str("start_time")) }.toSet()
        val now = ZonedDateTime.now(zone).toInstant()
        val result = ArrayList<JsonObject>()
        var time = start
        while (!time.plusMinutes(minutes).isAfter(end) && time.plusMinutes(minutes).isAfter(time)) {
            val slotStart = ZonedDateTime.of(day, time, zone)
            val slotEnd = slotStart.plusMinutes(minutes)
            val taken = slotStart.toInstant() in booked
            result.add(obj("start_time" to slotStart.format(utc), "end_time" to slotEnd.format(utc), "schedule" to session,
                "available" to (!taken && slotStart.toInstant().isAfter(now)), "booked" to taken))
            time = time.plusMinutes(minutes)
        }
        return result
    }

    fun fee(doctor: JsonObject, key: String) = doctor.long(key)?.takeIf { it > 0 }

    fun currentStatus(clinic: JsonObject, doctor: JsonObject, day: LocalDate): JsonObject {
        val timing = timing(clinic, "timings", day)
        val booked = activeAppointments(doctor.long("id"), clinic.long("id"), day)
        val status = obj("video_consultation_fee" to fee(doctor, "video_consultation_fee"),
            "tele_consultation_fee" to fee(doctor, "tele_consultation_fee"), "consultation_fee" to doctor.long("consultation_fee"),
            "block_ask_question" to doctor.bool("block_ask_question"), "block_video_consultation" to doctor.bool("block_video_consultation"),
            "block_tele_consultation" to doctor.bool("block_tele_consultation"))
        for (session in listOf("Morning", "Evening")) {
            val prefix = session.lowercase()
            val open = timing?.bool("is_active_$prefix") == true
            val inSession = booked.filter { it.str("schedule").equals(session, true) }
            val completed = inSession.count { it.str("status") == "Completed" }
            status.put("is_available_in_$prefix", open)
                .put("${prefix}_availibility_msg", if (open) "" else "The clinic is closed on ${day.dayOfWeek.name.lowercase().replaceFirstChar { it.uppercase() }} ${prefix}s")
                .put("${prefix}_total_appointment", inSession.size).put("${prefix}_completed_appointment", completed)
                .put("${prefix}_eta", if (open) timing?.str("${prefix}_start_time")?.let { stamp(day, it) } ?: "" else "")
        }
        return status
    }

    /** A clinic of a doctor on a date, as GetClinicListResponse reads it. */
    fun clinicView(clinic: JsonObject, doctor: JsonObject, day: LocalDate): JsonObject {
        val booked = activeAppointments(doctor.long("id"), clinic.long("id"), day)
        fun last(session: String) = booked.filter { it.str("schedule").equals(session, true) }.maxByOrNull { it.str("start_time") ?: "" }
        val others = seed.objects("doctors").filter { it.long("id") != doctor.long("id") && clinic.long("id") in it.arrayOf("clinic_ids").map { id -> id.asLong } }
        return obj("id" to clinic.long("id"), "name" to clinic.str("name"), "email" to clinic.str("email"), "mobile" to clinic.str("mobile"),
            "landline" to clinic.str("landline"), "logo" to clinic.str("logo"), "address" to address(clinic),
            "consultation_time" to consultationTime(clinic, "timings", day),
            "video_consultation_time" to consultationTime(clinic, "video_timings", day),
            "current_status" to currentStatus(clinic, doctor, day),
            "doctor_info" to obj("id" to doctor.long("id"), "name" to doctor.str("name"), "consultation_fee" to doctor.long("consultation_fee"),
                "video_consultation_fee" to fee(doctor, "video_consultation_fee"), "tele_consultation_fee" to fee(doctor, "tele_consultation_fee")),
            "last_apt_time_details" to obj(
                "last_apt_morn_time" to (last("Morning")?.str("end_time") ?: ""), "last_apt_morn_msg" to (last("Morning")?.let { "Last booked slot ends at" } ?: ""),
                "last_apt_eve_time" to (last("Evening")?.str("end_time") ?: ""), "last_apt_eve_msg" to (last("Evening")?.let { "Last booked slot ends at" } ?: "")),
            "ETA" to (currentStatus(clinic, doctor, day).str("morning_eta") ?: ""),
            "pay_now" to clinic.bool("pay_now"), "pay_at_clinic" to clinic.bool("pay_at_clinic"),
            "minimum_amt_to_pay_before_appt" to clinic.get("minimum_amt_to_pay_before_appt"),
            "other_doctors" to others.map { other ->
                obj("name" to other.str("name"), "profile_image" to other.str("profile_image"), "resource_id" to other.long("resource_id"),
                    "gender" to other.str("gender"), "is_active" to (other.bool("is_active") != false),
                    "is_available_for_day" to (timing(clinic, "timings", day)?.let { it.bool("is_active_morning") == true || it.bool("is_active_evening") == true } ?: false),
                    "resource" to doctorResource(other))
            },
            "clinic_working_day" to clinic.objects("timings").map {
                obj("day" to it.str("day"), "is_active_morning" to it.bool("is_active_morning"), "is_active_evening" to it.bool("is_active_evening"))
            },
            "custom_purpose_of_visits" to clinic.get("custom_purpose_of_visits"))
    }

    fun doctorResource(doctor: JsonObject) = obj("id" to doctor.long("resource_id"), "uuid" to "doctor-${doctor.long("id")}",
        "registration_no" to doctor.str("registration_no"), "specialization" to doctor.str("specialization"),
        "qualifications" to doctor.get("qualifications"), "education_ary" to doctor.get("education_ary"),
        "education_ids" to doctor.get("qualifications"), "preferred_languages" to doctor.get("preferred_languages"), "is_active" to true)

    /** A doctor as ClinicDoctor and ServicesDoctorDetails read it; the id is the doctor's user id. */
    fun clinicDoctorView(doctor: JsonObject) = obj("id" to doctor.long("id"), "name" to doctor.str("name"), "gender" to doctor.str("gender"),
        "profile_image" to doctor.str("profile_image"), "resource_id" to doctor.long("resource_id"), "mobile" to doctor.str("mobile"),
        "email" to doctor.str("email"), "address_attributes" to clinic(doctor.arrayOf("clinic_ids").firstOrNull()?.asLong)?.let { address(it) },
        "resource" to doctorResource(doctor))

    // ---- activity cards ----

    fun addActivity(parentId: Long, child: JsonObject?, title: String, description: String, resourceType: String, resourceId: Long?, content: JsonObject): JsonObject {
        val id = nextId()
        val now = now()
        val card = obj("id" to id, "parent_id" to parentId, "child_id" to child?.long("id"), "title" to title, "description" to description,
            "resource_type" to resourceType, "resource_id" to resourceId, "content" to content, "read" to false,
            "created_at" to now, "updated_at" to now, "deleted" to false)
        activities[id] = card
        return card
    }

    /** An activity card for every parent of the child. */
    fun addChildActivity(child: JsonObject, title: String, description: String, resourceType: String, resourceId: Long?, content: JsonObject) {
        child.objOf("relations")!!.keySet().forEach { parentId ->
            addActivity(parentId.toLong(), child, title, description, resourceType, resourceId, content.copy().put("child", childSummary(child, parentId.toLong())))
        }
    }

    fun childSummary(child: JsonObject, parentId: Long) = obj("id" to child.long("id"), "name" to child.str("name"),
        "profile_image" to child.str("profile_image"), "gender" to child.str("gender"), "dob" to child.str("dob"),
        "child_mobile" to child.str("child_mobile"), "relationship" to relation(child, parentId),
        "relevant_anthropometical_parameters" to child.get("relevant_anthropometical_parameters"),
        "assigned_chart_type" to child.str("assigned_chart_type"),
        "child_doctors" to doctorsOfChild(child).second.map { childDoctor(child, it) })

    fun doctorSummary(doctor: JsonObject) = obj("id" to doctor.long("id"), "name" to doctor.str("name"), "profile_image" to doctor.str("profile_image"),
        "qualifications" to doctor.get("qualifications"), "specialization" to doctor.str("specialization"), "gender" to doctor.str("gender"))

    fun handoutView(handout: JsonObject, childId: Long?): JsonObject {
        val flags = childId?.let { handoutAssignments[it]?.get(handout.long("id")) }
        return obj("id" to handout.long("id"), "name" to handout.str("name"), "slug" to handout.str("slug"),
            "handout_type" to handout.str("handout_type"), "file" to handout.str("file"), "banner" to handout.str("banner"),
            "short_description" to handout.str("short_description"), "category_name" to handout.str("category_name"),
            "shareable_link" to "https://handouts.soldarel.example/public_handout/${handout.str("slug")}",
            "mark_as_favourite" to (flags?.bool("mark_as_favourite") ?: false), "mark_as_liked" to (flags?.bool("mark_as_liked") ?: false))
    }

    /** The card as ActivitiesDashboard reads it, with the appointment and handout state of now. */
    fun activityView(card: JsonObject): JsonObject {
        val view = card.copy()
        val child = children[card.long("child_id")]
        view.remove("deleted")
        if (card.str("resource_type") == "Appointment") {
            appointments[card.long("resource_id")]?.let { appointment ->
                view.put("appointment", obj("id" to appointment.long("id"), "uuid" to appointment.str("uuid"), "status" to appointment.str("status"),
                    "purpose_of_visit" to appointment.str("purpose_of_visit"), "start_time" to appointment.str("start_time"),
                    "end_time" to appointment.str("end_time"), "buy_consultation" to appointment.bool("buy_consultation"),
                    "teleconsultation_payment_link" to (appointment.str("payment_link")?.takeIf { appointment.str("status") == "Payment Pending" } ?: ""),
                    "is_ios_doctor_app" to (doctor(appointment.long("doctor_id"))?.bool("is_ios_doctor_app") == true),
                    "show_video_consultation_link" to if ((appointment.bool("buy_consultation") == true || appointment.str("purpose_of_visit") == "Tele-consultation") &&
                        appointment.str("status") == "Confirmed") "https://meet.soldarel.example/consultation-${appointment.str("uuid")}" else ""))
                view.objOf("content")?.put("appointment", obj("clinic_id" to appointment.long("clinic_id"),
                    "start_time" to appointment.str("start_time"), "end_time" to appointment.str("end_time"), "schedule" to appointment.str("schedule")))
            }
        }
        if (card.str("resource_type") == "Handout") {
            val handoutId = card.long("resource_id")
            val flags = child?.let { handoutAssignments[it.long("id")]?.get(handoutId) }
            view.put("deleted_handout", flags == null)
            view.put("handout", obj("mark_as_favourite" to (flags?.bool("mark_as_favourite") ?: false), "mark_as_liked" to (flags?.bool("mark_as_liked") ?: false)))
        }
        view.put("assigned_doctors_count", child?.arrayOf("doctor_ids")?.size ?: 0)
        return view
    }

    // ---- doctor-side actions (what the clinic's own software would do; used by tests) ----

    fun addPrescription(childId: Long, doctorId: Long, file: String, appointmentId: Long? = null): JsonObject {
        val child = children[childId] ?: throw HttpError(404, "Patient not found")
        val doctor = doctorOrFail(doctorId)
        val id = nextId()
        val record = obj("id" to id, "child_id" to childId, "doctor_id" to doctorId, "appointment_id" to appointmentId,
            "record_type" to "Prescription", "file_type" to fileType(file), "file" to file, "test_date" to now(),
            "uploaded_by_user" to false, "created_at" to now())
        records[id] = record
        addChildActivity(child, "Appointment Prescription", "Dr. ${doctor.str("name")} added a prescription for ${child.str("name")}",
            "Record", id, obj("id" to id, "file" to file, "name" to child.str("name"), "doctor" to doctorSummary(doctor)))
        return record
    }

    fun addCertificate(childId: Long, doctorId: Long, type: String, file: String): JsonObject {
        if (childId !in children) throw HttpError(404, "Patient not found")
        doctorOrFail(doctorId)
        val id = nextId()
        return obj("id" to id, "child_id" to childId, "doctor_id" to doctorId, "record_type" to type, "file_type" to fileType(file),
            "file" to file, "test_date" to now(), "uploaded_by_user" to false, "created_at" to now()).also { records[id] = it }
    }

    /**
     * The clinic sends a payment link for an appointment still waiting for its payment; the parents'
     * feed gets the card with it. Returns the link.
     */
    fun requestPayment(appointmentId: Long): String {
        val appointment = appointments[appointmentId]?.takeIf { it.str("status") == "Payment Pending" }
            ?: throw HttpError(422, "No appointment $appointmentId waits for a payment")
        val token = token()
        appointment.put("payment_link_token", token).put("payment_link", "http://127.0.0.1:${Backend.port}/payment_links/$token")
        val doctor = doctor(appointment.long("doctor_id"))!!
        val child = children[appointment.long("child_id")]!!
        Routes.appointmentCard(this, appointment, "Appointment Updated", "", "Dr. ${doctor.str("name")} requested payment of Rs " +
            "${appointment.str("amount")} for ${child.str("name")}'s ${appointment.str("purpose_of_visit")}")
        return appointment.str("payment_link")!!
    }

    fun appointmentForPaymentLink(token: String) = appointments.values.firstOrNull { it.str("payment_link_token") == token }
        ?: throw HttpError(404, "No such payment link")

    fun addInvoice(childId: Long, doctorId: Long, clinicId: Long, amount: String, file: String): JsonObject {
        val child = children[childId] ?: throw HttpError(404, "Patient not found")
        val doctor = doctorOrFail(doctorId)
        val clinic = clinicOrFail(clinicId)
        val id = nextId()
        val invoice = obj("id" to id, "child_id" to childId, "doctor_id" to doctorId, "doctor_name" to doctor.str("name"),
            "clinic_id" to clinicId, "clinic_name" to clinic.str("name"), "amount" to amount, "file" to file, "invoice_date" to now())
        invoices[id] = invoice
        addChildActivity(child, "Appointment Invoice", "Invoice of ${clinic.str("name")} for ${child.str("name")}", "Invoice", id,
            obj("id" to id, "invoice_file" to file, "file" to file, "name" to child.str("name"), "doctor" to doctorSummary(doctor),
                "clinic" to obj("id" to clinicId, "name" to clinic.str("name"), "mobile" to clinic.str("mobile"), "address_attributes" to address(clinic))))
        return invoice
    }

    fun assignHandout(childId: Long, handoutId: Long) {
        val child = children[childId] ?: throw HttpError(404, "Patient not found")
        val handout = handout(handoutId) ?: throw HttpError(404, "Handout not found")
        handoutAssignments.getOrPut(childId) { LinkedHashMap() }.getOrPut(handoutId) { obj("mark_as_liked" to false, "mark_as_favourite" to false) }
        addChildActivity(child, "Handout", handout.str("short_description") ?: "", "Handout", handoutId,
            obj("handout" to handoutView(handout, childId), "handout_id" to handoutId, "name" to handout.str("name"),
                "slug" to handout.str("slug"), "handout_type" to handout.str("handout_type"), "file" to handout.str("file"),
                "banner" to handout.str("banner"), "shareable_link" to handoutView(handout, childId).str("shareable_link")))
    }

    /** The feed card the clinic adds for each parent when a doctor writes to the child in the chat. */
    fun addChatNotification(childId: Long, doctorId: Long, text: String) {
        val child = children[childId] ?: throw HttpError(404, "Patient not found")
        val doctor = doctorOrFail(doctorId)
        child.objOf("relations")!!.keySet().forEach { parentId ->
            addActivity(parentId.toLong(), child, "Chat Notification", text, "Chat", null,
                obj("doctor" to doctorSummary(doctor), "child" to childSummary(child, parentId.toLong())))
                // The chat card reads its time as epoch milliseconds.
                .put("created_at", System.currentTimeMillis().toString())
        }
    }

    // ---- dates ----

    companion object {
        val zone: ZoneId = ZoneId.systemDefault()
        val utc: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")

        fun now(): String = ZonedDateTime.now(zone).format(utc)

        fun stamp(day: LocalDate, time: String?): String? = time?.takeIf { it.isNotEmpty() }?.let { ZonedDateTime.of(day, LocalTime.parse(it), zone).format(utc) }

        /** The calendar date a "yyyy-MM-dd…" or UTC-format value names. */
        fun dateOf(value: String?): LocalDate? = value?.trim()?.takeIf { it.length >= 10 }?.let {
            runCatching { LocalDate.parse(it.substring(0, 10)) }.getOrNull()
        }

        fun instant(value: String?) = value?.let { text ->
            runCatching { OffsetDateTime.parse(text.trim().replace(' ', '+'), utc).toInstant() }.getOrNull()
        }

        fun ageInDays(dob: String?): Long = dateOf(dob)?.let { ChronoUnit.DAYS.between(it, LocalDate.now(zone)) } ?: 0

        fun monthsBetween(from: LocalDate, to: LocalDate) = ChronoUnit.MONTHS.between(from, to)

        fun fileType(file: String) = when (file.substringAfterLast('.').lowercase()) {
            "jpg", "jpeg", "png", "gif", "webp" -> "Image"
            "mp4", "3gp", "mov", "mkv" -> "Video"
            else -> "PDF"
        }
    }
}
