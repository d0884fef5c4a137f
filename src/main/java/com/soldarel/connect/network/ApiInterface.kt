/*
 * Declares a Retrofit service interface for the app's REST backend: each abstract method maps one
 * HTTP verb, path and parameter set onto a request, and Retrofit builds the implementation at
 * runtime. Every method returns an RxJava Observable wrapping a Retrofit Response, so nothing is
 * sent until a caller subscribes, and non-2xx statuses arrive as ordinary Response values.
 * Transport or parsing failures still end the stream with onError. Most paths are nested under a
 * parent and a child id, so callers need both identifiers before calling those methods.
 */
package com.soldarel.connect.network

import com.soldarel.connect.model.CommonResponse
import com.soldarel.connect.model.appointment.AppointmentTimeSlotResponse
import com.soldarel.connect.model.appointment.BuyConsultationResponse
import com.soldarel.connect.model.appointment.CreateAppointmentRequest
import com.soldarel.connect.model.appointment.CreateAppointmentResponse
import com.soldarel.connect.model.appointment.GetClinicListResponse
import com.soldarel.connect.model.appointment.PaymentRequest
import com.soldarel.connect.model.appointment.TeleVideoAppointmentRequest
import com.soldarel.connect.model.appointment.UpdateAppointmentRequest
import com.soldarel.connect.model.appointment.VerifyBuyConsultationResponse
import com.soldarel.connect.model.clinic.ClinicsDepartmentResponse
import com.soldarel.connect.model.clinic.ClinicsServicesResponse
import com.soldarel.connect.model.dashboard.AddPatientRequest
import com.soldarel.connect.model.dashboard.AddPatientResponse
import com.soldarel.connect.model.dashboard.ClinicDoctorResponse
import com.soldarel.connect.model.dashboard.GetChildrenDetailsResponse
import com.soldarel.connect.model.dashboard.UpdateChildRequest
import com.soldarel.connect.model.dashboard.UpdateUserProfile
import com.soldarel.connect.model.dashboardNotifications.DashboardNotificationResponse
import com.soldarel.connect.model.doctor.DoctorDetails
import com.soldarel.connect.model.doctor.DoctorTestimonialsResponse
import com.soldarel.connect.model.graph.AddWeightHeightRequest
import com.soldarel.connect.model.graph.GetUploadWeightHeightListResponse
import com.soldarel.connect.model.graph.GrowthChartResponse
import com.soldarel.connect.model.handouts.HandoutListingResponse
import com.soldarel.connect.model.handouts.HandoutSetFavouriteRequest
import com.soldarel.connect.model.handouts.HandoutSetLikeFavouriteResponse
import com.soldarel.connect.model.handouts.HandoutSetLikeRequest
import com.soldarel.connect.model.handouts.HandoutsResponse
import com.soldarel.connect.model.handouts.SearchHandoutsResponse
import com.soldarel.connect.model.lab.AddLabTrend
import com.soldarel.connect.model.lab.AddLabTrendRequest
import com.soldarel.connect.model.lab.AddLabTrendValueRequest
import com.soldarel.connect.model.lab.GetLabTrend
import com.soldarel.connect.model.lab.LabTrend
import com.soldarel.connect.model.lab.LabTrendPatientResponse
import com.soldarel.connect.model.lab.UpdateLabTrendValueRequest
import com.soldarel.connect.model.livehealth.LiveHealthBookTestRequest
import com.soldarel.connect.model.livehealth.LiveHealthBookTestResponse
import com.soldarel.connect.model.livehealth.LiveHealthTestResponse
import com.soldarel.connect.model.medicalHistory.AddRecordRequest
import com.soldarel.connect.model.medicalHistory.GetChildInfoResponse
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryInvoice
import com.soldarel.connect.model.medicalHistory.GetMedicalHistoryRecords
import com.soldarel.connect.model.message.SignInWithPassword
import com.soldarel.connect.model.message.SignInWithPasswordRequest
import com.soldarel.connect.model.milestone.AddUpdateMilestoneRequest
import com.soldarel.connect.model.milestone.AddUpdateMilestoneResponse
import com.soldarel.connect.model.milestone.GetMilestoneListResponse
import com.soldarel.connect.model.searchAndAddDoctor.AddDoctorRequest
import com.soldarel.connect.model.searchAndAddDoctor.SearchDoctorResponse
import com.soldarel.connect.model.user.AddressCountriesResponse
import com.soldarel.connect.model.user.AddressStatesResponse
import com.soldarel.connect.model.user.AvailableLanguagesResponse
import com.soldarel.connect.model.user.ChangeMobile
import com.soldarel.connect.model.user.ChangeMobileResponse
import com.soldarel.connect.model.user.CreateAccountRequest
import com.soldarel.connect.model.user.MergeChild
import com.soldarel.connect.model.user.QRCode
import com.soldarel.connect.model.user.SignInOtpRequest
import com.soldarel.connect.model.user.SignInOtpResponse
import com.soldarel.connect.model.user.VerifyMobile
import com.soldarel.connect.model.user.VerifyMobileMerge
import com.soldarel.connect.model.user.Versions
import com.soldarel.connect.model.vaccine.VaccineListResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiInterface {

    /**
     * The os=android query is fixed in the annotation, so this call has no parameters and always
     * sends the same URL.
     */
    @GET("/home/get_app_version?os=android")
    fun getForceUpdate(): Observable<Response<Versions>>

    /**
     * Uses the same path as callGetDashboardNotificationHistoryList but sends no timeline
     * parameter.
     */
    @GET("/parents/{parent_id}/activities")
    fun callGetDashboardNotificationList(
        @Path("parent_id") parentId: String
    ): Observable<Response<DashboardNotificationResponse>>

    /**
     * The Boolean is sent as the literal text true or false in the timeline query. The Kotlin name
     * createdAt does not change the wire name.
     */
    @GET("/parents/{parent_id}/activities")
    fun callGetDashboardNotificationHistoryList(
        @Path("parent_id") parentId: String,
        @Query("timeline") createdAt: Boolean
    ): Observable<Response<DashboardNotificationResponse>>

    @GET("/parents/{parent_id}/children/dashboard_details")
    fun callGetChildrenDetails(
        @Path("parent_id") parentId: String
    ): Observable<Response<GetChildrenDetailsResponse>>

    /**
     * Both ids are path segments, so an activity is removed only within the given parent's scope.
     * The body is decoded into the generic CommonResponse with an untyped payload.
     */
    @DELETE("/parents/{parent_id}/activities/{activity_id}")
    fun callDeleteDashboardActivity(
        @Path("parent_id") parentId: String,
        @Path("activity_id") activityId: String,
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * There is no leading slash, so this resolves under the base URL's path. isEdit is always
     * sent, and a false value appears explicitly as is_edit=false.
     */
    @GET("appointment_slots")
    fun callGetAppointmentTimeSlots(
        @Query("doctor_id") doctorId: String,
        @Query("clinic_id") clinicId: String,
        @Query("appointment_date") date: String,
        @Query("schedule") mode: String,
        @Query("is_edit") isEdit: Boolean,
    ): Observable<Response<AppointmentTimeSlotResponse>>

    /**
     * The request body replaces the slot details of an existing appointment identified only by its
     * id in the path.
     */
    @PUT("/appointments/{id}")
    fun callUpdateAppointmentTimeslot(
        @Path("id") appointmentId: String,
        @Body updateAppointmentRequest: UpdateAppointmentRequest
    ): Observable<Response<CommonResponse<Any>>>

    @POST("/appointments")
    fun callCreateAppointment(
        @Body createAppointmentRequest: CreateAppointmentRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Returns a typed CreateAppointmentResponse rather than CommonResponse, so the caller can read
     * data the generic responses do not expose.
     */
    @POST("/appointments/parent_buy_consultation")
    fun createAppointmentBeforePayment(
        @Body createAppointmentRequest: TeleVideoAppointmentRequest
    ): Observable<Response<CreateAppointmentResponse>>

    /**
     * appointmentId is nullable in the signature, but passing null fails inside Retrofit before
     * any request is made, so callers must hold a created appointment id first.
     */
    @POST("/appointments/{id}/appointment_paid")
    fun updateAppointmentPaymentStatus(
        @Path("id") appointmentId: Int?,
        @Body createAppointmentRequest: PaymentRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Cancellation is a DELETE on the appointment resource, and the result is only the generic
     * CommonResponse.
     */
    @DELETE("/appointments/{id}")
    fun callCancelAppointment(
        @Path("id") appointmentId: String
    ): Observable<Response<CommonResponse<Any>>>


    /**
     * Posts the account details in the body; the parameter name does not affect serialization.
     */
    @POST("/non_members_from_mobile")
    fun callCreateAccount(
        @Body createAppointmentRequest: CreateAccountRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * encoded = true means Retrofit inserts the date text as-is, so the caller must already have
     * percent-encoded any reserved characters. The response is a bare JSON array decoded into a
     * list.
     */
    @GET("/clinics_for_doctor/{doctor_id}")
    fun callGetClinicList(
        @Path("doctor_id") doctorId: String, @Query(
            "date",
            encoded = true
        ) date: String
    ): Observable<Response<List<GetClinicListResponse>>>

    /**
     * The mobile number and hashkey travel as query parameters on a GET, so both appear in the
     * request URL.
     */
    @GET("/sessions/send_otp")
    fun callLogin(
        @Query("mobile") mobileNumber: String,
        @Query("hashkey") hasKey: String
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * The relative path has no leading slash and so is resolved under the base URL's path. The OTP
     * details go in a JSON body.
     */
    @POST("sessions/sign_in")
    fun callVerifyOtp(
        @Body createUserRequest: SignInOtpRequest
    ): Observable<Response<SignInOtpResponse>>


    /**
     * The defaults apply only to Kotlin callers that omit them. With only searchValue given, the
     * request carries only_approved=true, resource_type=Doctor and search_by=name.
     */
    @GET("/users/search")
    fun callSearchDoctor(
        @Query("search_val") searchValue: String,
        @Query("only_approved") onlyApproved: Boolean = true,
        @Query("resource_type") resourceType: String = "Doctor",
        @Query("search_by") searchBy: String = "name"
    ): Observable<Response<List<SearchDoctorResponse>>>


    /**
     * Links a doctor to one child through a PUT whose body carries the doctor details, scoped by
     * both the parent id and the child id.
     */
    @PUT("/parents/{parent_id}/children/{id}/add_doctor")
    fun callAddDoctorApi(
        @Path("parent_id") parentId: String,
        @Path("id") childId: String,
        @Body addDoctorRequest: AddDoctorRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Creates a child under the parent and returns a typed AddPatientResponse.
     */
    @POST("/parents/{parent_id}/children")
    fun callAddPatient(
        @Path("parent_id") parentId: String,
        @Body addPatientRequest: AddPatientRequest
    ): Observable<Response<AddPatientResponse>>


    /**
     * Reuses AddPatientRequest as the update body, so create and update share one request shape.
     * callUpdateChildForFirebase targets this same path with a different body type.
     */
    @PUT("/parents/{parent_id}/children/{child_id}")
    fun callUpdatePatient(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String,
        @Body updatePatientRequest: AddPatientRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Takes no parameters and returns the full country list in one response.
     */
    @GET("/countries")
    fun callAllCountriesList(): Observable<Response<AddressCountriesResponse>>

    /**
     * The country code is sent as the country query parameter.
     */
    @GET(" /states")
    fun callAllStatesFromCountry(@Query("country") countryCode: String): Observable<Response<AddressStatesResponse>>

    /**
     * keys is passed straight through as a single query value; any combining of several keys must
     * be done by the caller.
     */
    @GET("/home/get_constants")
    fun callAvailableLanguages(@Query("keys") keys: String): Observable<Response<AvailableLanguagesResponse>>

    /**
     * A null id fails inside Retrofit before a request is made.
     */
    @PUT("/users/{id}")
    fun callUpdateUserProfile(
        @Path("id") id: String?,
        @Body updatePatientRequest: UpdateUserProfile
    ): Observable<Response<CommonResponse<Any>>>


    @GET("/doctor_info/{doctorId}")
    fun getDoctorInfo(
        @Path("doctorId") id: String,
    ): Observable<Response<DoctorDetails>>

    /**
     * Returns the handouts attached to one child of one parent.
     */
    @GET("/parents/{parent_id}/children/{child_id}/handouts")
    fun callGetHandoutListAPI(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String
    ): Observable<Response<HandoutListingResponse>>

    /**
     * Search is scoped by child_id and the free text in query, both sent as query parameters and
     * URL-encoded by Retrofit.
     */
    @GET("/handouts/search")
    fun callSearchHandoutListAPI(
        @Query("child_id") childId: String,
        @Query("query") searchValue: String
    ): Observable<Response<SearchHandoutsResponse>>

    /**
     * Both ids are nullable in the signature, but a null value for either makes Retrofit throw
     * instead of sending the request.
     */
    @GET("/parents/{parent_id}/children/{child_id}/invoices")
    fun callGetMedicalHistoryInvoice(
        @Path("parent_id") parentId: String?,
        @Path("child_id") childId: String?
    ): Observable<Response<GetMedicalHistoryInvoice>>

    @GET("/parents/{parent_id}/children/{child_id}/records")
    fun callGetMedicalHistoryRecords(
        @Path("parent_id") parentId: String?,
        @Path("child_id") childId: String?
    ): Observable<Response<GetMedicalHistoryRecords>>

    /**
     * Removes a handout from one child by addressing parent, child and handout in the path.
     */
    @DELETE("/parents/{parent_id}/children/{child_id}/handouts/{handout_id}")
    fun callDeleteHandout(
        @Path("parent_id") parentId: String, @Path("child_id") childId: String,
        @Path("handout_id") handoutId: String
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * callSetFavourite posts to this same endpoint; only the body type differs, and both share one
     * response type.
     */
    @POST("/handouts/{handout_id}/assign_handout_to_child")
    fun callSetLike(
        @Path("handout_id") handoutId: String,
        @Body createUserRequest: HandoutSetLikeRequest
    ): Observable<Response<HandoutSetLikeFavouriteResponse>>

    @POST("/handouts/{handout_id}/assign_handout_to_child")
    fun callSetFavourite(
        @Path("handout_id") handoutId: String,
        @Body createUserRequest: HandoutSetFavouriteRequest
    ): Observable<Response<HandoutSetLikeFavouriteResponse>>

    /**
     * Loads a single doctor's testimonials by doctor id.
     */
    @GET("/doctors/{doctorId}/testimonials")
    fun getDoctorTestimonials(
        @Path("doctorId") id: String,
    ): Observable<Response<DoctorTestimonialsResponse>>

    @GET("/doctors/{doctorId}/trending_handouts")
    fun getDoctorTrendingHandouts(
        @Path("doctorId") id: String,
    ): Observable<Response<HandoutsResponse>>

    /**
     * Takes no ids, so the same handouts can be fetched before any user or child is known.
     */
    @GET("/trending_handouts")
    fun callPreLoginHandouts(): Observable<Response<HandoutsResponse>>

    @GET("/parents/{parent_id}/children/{child_id}/milestones")
    fun callGetMilestonesList(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String
    ): Observable<Response<GetMilestoneListResponse>>

    /**
     * Mixes a JSON body with a milestone_id query parameter, so the milestone goes in the URL
     * while its details go in the body.
     */
    @POST("/parents/{parent_id}/children/{child_id}/milestones/milestone_achieved")
    fun callAddMilestone(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String,
        @Body addMilestoneRequest: AddUpdateMilestoneRequest,
        @Query("milestone_id") milestoneId: String
    ): Observable<Response<AddUpdateMilestoneResponse>>

    /**
     * Unlike callAddMilestone, the milestone id is a path segment here. Both methods accept the
     * same request type.
     */
    @PUT("/parents/{parent_id}/children/{child_id}/milestones/{milestone_id}/update_child_milestone")
    fun callEditMilestone(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String,
        @Path("milestone_id") milestoneId: String,
        @Body editMilestoneRequest: AddUpdateMilestoneRequest
    ): Observable<Response<AddUpdateMilestoneResponse>>

    /**
     * Addressed by child id alone, with no parent id in the path.
     */
    @GET("/vaccinations/{child_id}")
    fun callGetVaccineList(
        @Path("child_id") childId: String
    ): Observable<Response<VaccineListResponse>>

    /**
     * Posts one new weight and height entry for the child.
     */
    @POST("/children/{child_id}/anthropometries")
    fun callAddUploadWeightHeight(
        @Path("child_id") childId: String,
        @Body addUploadWeightHeightRequest: AddWeightHeightRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Shares its path with callGetGrowthChartDetails. The "for" value, which defaults to list for
     * Kotlin callers, selects which of the two response types the caller expects to decode.
     */
    @GET("/children/{child_id}/anthropometries")
    fun callGetUploadWeightHeightList(
        @Path("child_id") childId: String,
        @Query("for") forWhat: String = "list"
    ): Observable<Response<GetUploadWeightHeightListResponse>>

    /**
     * Uses the same body type as the add call, so an edit resends the full entry for the given
     * anthropometry id.
     */
    @PUT("/children/{child_id}/anthropometries/{anthropometry_id}")
    fun callUpdateUploadWeightHeight(
        @Path("child_id") childId: String,
        @Path("anthropometry_id") id: String,
        @Body updateWeightHeightRequest: AddWeightHeightRequest
    ): Observable<Response<CommonResponse<Any>>>

    @DELETE("/children/{child_id}/anthropometries/{anthropometry_id}")
    fun callDeleteUploadWeightHeight(
        @Path("child_id") childId: String,
        @Path("anthropometry_id") id: String
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * No default here: both "for" and chart_type must be supplied, and the result decodes as
     * GrowthChartResponse.
     */
    @GET("/children/{child_id}/anthropometries")
    fun callGetGrowthChartDetails(
        @Path("child_id") childId: String,
        @Query("for") forWhat: String,
        @Query("chart_type") chartType: String
    ): Observable<Response<GrowthChartResponse>>

    /**
     * Targets only the profile image, not the child record.
     */
    @DELETE("/parents/{parent_id}/children/{child_id}/delete_profile_image")
    fun callDeleteChildProfilePic(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Unassigns a doctor from a child by deleting the link resource; the child and the doctor
     * themselves are addressed only by id.
     */
    @DELETE("/children/{child_id}/assigned_doctors/{doctor_id}")
    fun callDeleteUnAssignDoctor(
        @Path("child_id") childId: String,
        @Path("doctor_id") id: String
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * The create_multiple endpoint accepts one AddRecordRequest body for a batch upload.
     */
    @POST("/parents/{parent_id}/children/{child_id}/records/create_multiple")
    fun callAddRecords(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String,
        @Body addRecordRequest: AddRecordRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Deletes one record by id within the parent and child scope.
     */
    @DELETE("/parents/{parent_id}/children/{child_id}/records/{record_id}")
    fun callDeleteRecords(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String,
        @Path("record_id") id: String
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * There is no leading slash, so this resolves under the base URL's path. The key query
     * parameter is fixed in the annotation and sent on every call.
     */
    @POST("v1/accounts:signInWithPassword?key=YOUR_FIREBASE_API_KEY")
    fun fcmSignInWithPassword(
        @Body signInWithPassword: SignInWithPasswordRequest
    ): Observable<Response<SignInWithPassword>>

    /**
     * The path segment is named childId, but it sits under /users, so the caller passes whatever
     * user id the server expects there.
     */
    @PUT("/users/{childId}/validate_otp_and_update_user")
    fun putValidateOtpAndUpdateUser(
        @Path("childId") id: String?,
        @Body verifyMobile: VerifyMobile
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Returns a typed ChangeMobileResponse, unlike the validate call that follows it, which
     * returns only CommonResponse.
     */
    @PUT("/users/{childId}/send_otp_to_port_mobile_no")
    fun putSendOtpToPortMobileNo(
        @Path("childId") id: String?,
        @Body mobileChange: ChangeMobile
    ): Observable<Response<ChangeMobileResponse>>

    /**
     * Removal is a PUT to deactivate_child rather than a DELETE, and it sends no body.
     */
    @PUT("/parents/{parentId}/children/{childId}/deactivate_child")
    fun putRemoveFamilyMember(
        @Path("parentId") parentId: String?,
        @Path("childId") childId: String?
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * Both ids are required path segments and are non-null in the signature.
     */
    @GET("/parents/{parent_id}/child_info/{child_id}")
    fun callGetPatientInfo(
        @Path("parent_id") parentId: String,
        @Path("child_id") childId: String,
    ): Observable<Response<GetChildInfoResponse>>

    /**
     * The response type is Any, so Gson, or whichever converter is configured, yields an untyped
     * structure that the caller must inspect. All three query values are sent URL-encoded.
     */
    @GET("users.json")
    fun getUserFromFirebaseUserTable(
        @Query("auth") authToken: String,
        @Query("orderBy") orderBy: String,
        @Query("equalTo") equalTo: String
    ): Observable<Response<Any>>

    /**
     * Same path and verb as callUpdatePatient, but with an UpdateChildRequest body, so the server
     * receives a different field set for the same child.
     */
    @PUT("/parents/{parent_id}/children/{child_id}")
    fun callUpdateChildForFirebase(
        @Path("parent_id") parentId: String,
        @Path("child_id") id: String,
        @Body updateChildRequest: UpdateChildRequest
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * The MergeChild body carries the merge details; a null id in the path fails before sending.
     */
    @PUT("/users/{childId}/send_otp_to_merge_child")
    fun putSendOtpToMergeChild(
        @Path("childId") id: String?,
        @Body mergeChild: MergeChild
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * The method name says put, but the annotation sends a POST.
     */
    @POST("/children/merge_children")
    fun putMergeChildren(
        @Body verifyMobileMerge: VerifyMobileMerge
    ): Observable<Response<CommonResponse<Any>>>

    @GET("/patient_app/clinic_services")
    fun getClinicServicesList(
        @Query("app_id") appId: String,
    ): Observable<Response<ClinicsServicesResponse>>

    @GET("/patient_app/clinic_departments")
    fun getClinicDepartmentsList(
        @Query("app_id") appId: String,
    ): Observable<Response<ClinicsDepartmentResponse>>

    /**
     * app_id is inserted without encoding, so the caller must pre-encode it. A null
     * isMultipleClinic makes Retrofit omit that query parameter entirely.
     */
    @GET("/patient_app/clinic_doctors")
    fun getClinicDoctorList(
        @Query(value = "app_id", encoded = true) appId: String,
        @Query("is_multiple_clinic") isMultipleClinic: Boolean?
    ): Observable<Response<ClinicDoctorResponse>>

    /**
     * Shares TeleVideoAppointmentRequest with createAppointmentBeforePayment and
     * getRazorpayOrderId, so one request object can be built once and sent to each of them.
     */
    @POST("/appointments/buy_consultation_available")
    fun buyConsultationAvailable(
        @Body subscriptionCheckRequest: TeleVideoAppointmentRequest
    ): Observable<Response<BuyConsultationResponse>>

    /**
     * Reuses CreateAppointmentRequest, the body of callCreateAppointment, but decodes a
     * VerifyBuyConsultationResponse.
     */
    @POST("/appointments/verify_buy_consultation_slot")
    fun callVerifyBuyConsultationSlot(
        @Body createAppointmentRequest: CreateAppointmentRequest
    ): Observable<Response<VerifyBuyConsultationResponse>>

    @POST("/appointments/get_razorpay_order_id")
    fun getRazorpayOrderId(
        @Body teleVideoAppointmentRequest: TeleVideoAppointmentRequest
    ): Observable<Response<BuyConsultationResponse>>

    /**
     * The appointment id is a nullable Long; null fails inside Retrofit, and a number is written
     * in decimal into the path.
     */
    @GET("/appointments/{appointmentId}/notify_on_video_call_initiation")
    fun getConsultationCallInitiate(
        @Path("appointmentId") id: Long?
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * The child goes in the path and the parent goes in the query.
     */
    @GET("/children/{childId}/generate_qr_code")
    fun getPatientQRCode(
        @Path("childId") childId: String?,
        @Query("parent_id") parent_id: String,
    ): Observable<Response<QRCode>>

    /**
     * Has no leading slash and no parameters.
     */
    @DELETE("sessions/sign_out")
    fun callLogout(): Observable<Response<CommonResponse<Any>>>

    /**
     * All ids on the lab-trend calls are nullable Ints; any null path value aborts the request
     * inside Retrofit.
     */
    @POST("/parents/{parentId}/children/{childId}/child_lab_trends")
    fun postAddLabTrendTestValuesList(
        @Path("parentId") parentId: Int?,
        @Path("childId") childId: Int?,
        @Body addLabTrendValueRequest: AddLabTrendValueRequest
    ): Observable<Response<CommonResponse<Any>>>

    @DELETE("/parents/{parentId}/children/{childId}/child_lab_trends/{testId}")
    fun deleteChildLabTestValue(
        @Path("parentId") parentId: Int?,
        @Path("childId") childId: Int?,
        @Path("testId") testId: Int?
    ): Observable<Response<CommonResponse<Any>>>

    @PUT("/parents/{parentId}/children/{childId}/child_lab_trends/{testId}")
    fun updateChildLabTestValue(
        @Path("parentId") parentId: Int?,
        @Path("childId") childId: Int?,
        @Path("testId") testId: Int?,
        @Body updateLabTrendValueRequest: UpdateLabTrendValueRequest
    ): Observable<Response<CommonResponse<Any>>>

    @GET("/tests/doctor_tests")
    fun searchLabTrendTest(
        @Query("query") searchedText: String
    ): Observable<Response<List<LabTrend>>>

    @PUT("/doctors/{doctorId}/doctor_lab_trend_tests/{labId}")
    fun editLabTrendTest(
        @Path("doctorId") doctorId: Int?,
        @Path("labId") labId: Int?,
        @Body addLabTrendRequest: AddLabTrendRequest
    ): Observable<Response<CommonResponse<Any>>>

    @POST("/parents/{parentId}/children/{childId}/child_lab_trends/patient_lab_tests")
    fun fetchLabTrendPatientList(
        @Path("parentId") parentId: String?,
        @Path("childId") childId: String?,
        @Body getLabTrend: GetLabTrend
    ): Observable<Response<LabTrendPatientResponse>>

    /**
     * A DELETE that carries its selectors as query parameters. A null appointmentId or testId is
     * left out of the URL rather than sent empty.
     */
    @DELETE("/parents/{parentId}/children/{childId}/child_lab_trends/delete_child_test")
    fun deleteLabTrendPatientTest(
        @Path("parentId") parentId: Int?,
        @Path("childId") childId: Int?,
        @Query("appointment_uuid") appointmentId: String?,
        @Query("test_id") testId: Int?
    ): Observable<Response<LabTrendPatientResponse>>

    /**
     * test_id travels in the query while the AddLabTrend details go in the body.
     */
    @POST("/parents/{parentId}/children/{childId}/child_lab_trends/add_child_test")
    fun addChildLabTrendTest(
        @Path("parentId") parentId: Int?,
        @Path("childId") childId: Int?,
        @Query("test_id") testId: Int?,
        @Body addLabTrend: AddLabTrend
    ): Observable<Response<CommonResponse<Any>>>

    /**
     * The lab token is sent as a query parameter here, but as a path segment in
     * postBookAppointmentWithTest.
     */
    @GET("/getAllTestsAndProfiles")
    fun getLiveHealthLabTestList(
        @Query("token") labToken: String,
    ): Observable<Response<LiveHealthTestResponse>>

    /**
     * The trailing slash in the annotation is kept in the final URL.
     */
    @POST("/LHRegisterBillAPI/{labToken}/")
    fun postBookAppointmentWithTest(
        @Path("labToken") labToken: String,
        @Body liveHealthBookTestRequest: LiveHealthBookTestRequest
    ): Observable<Response<LiveHealthBookTestResponse>>

    /**
     * parentId is a non-null Long, so this call cannot fail on a null parent. A null doctorId
     * drops the doctorId query parameter.
     */
    @GET("/parents/{parentId}/accept_consent_agreement")
    fun updateUserConsentAgreement(
        @Path("parentId") parentId: Long,
        @Query("doctorId") doctorId: String?
    ): Observable<Response<CommonResponse<Any>>>

}
