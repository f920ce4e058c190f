/*
 * Declares the backend's HTTP endpoints as Retrofit methods and builds the client that carries
 * them. create() wires three parts: an OkHttpClient whose interceptor puts the same Authorization
 * header on every request, a Gson converter that turns request data classes into JSON bodies and
 * JSON replies into the response classes, and an RxJava2 adapter that makes each method return an
 * Observable. Nothing is sent until that Observable is subscribed, and each new subscription sends
 * the request again. Path values such as mobile numbers and city names fill the {…} segments and
 * are URL-encoded by Retrofit.
 */
package com.evnevik.kotlin.samples.retrofit.data.kotlin

import com.garlano.apis.ApiConstants
import com.garlano.model.AddCityRequest
import com.garlano.model.AddCityResponse
import com.garlano.model.AddLocalityRequest
import com.garlano.model.AddMilkReponse
import com.garlano.model.AddMilkRequest
import com.garlano.model.BuySubscriptionRequest
import com.garlano.model.BuySubscriptionResponse
import com.garlano.model.CancelVacationsRequest
import com.garlano.model.ChangePasswordRequest
import com.garlano.model.ClientTokenRequest
import com.garlano.model.ComplaintsRequest
import com.garlano.model.GetCityResponse
import com.garlano.model.GetComplaintsResponse
import com.garlano.model.GetCurrentSubscriptionResponse
import com.garlano.model.GetMilkReponse
import com.garlano.model.GetTodaySubscriptionResponse
import com.garlano.model.GetUserResponse
import com.garlano.model.GetUserSubscriptionDatesResponse
import com.garlano.model.GetViewSubscriptionResponse
import com.garlano.model.LoginResponse
import com.garlano.model.LoginUpRequest
import com.garlano.model.MyResponse
import com.garlano.model.NotificationResponse
import com.garlano.model.PDFSubscriptionByDateRequest
import com.garlano.model.PDFSubscriptionResponse
import com.garlano.model.PaymentHistoryResponse
import com.garlano.model.PtmChecksumRequest
import com.garlano.model.PtmChecksumResponse
import com.garlano.model.ReportByDateRequest
import com.garlano.model.ReportResponse
import com.garlano.model.SignUpRequest
import com.garlano.model.SignUpResponse
import com.garlano.model.SubscriptionByDateRequest
import com.garlano.model.UpdateComplaintsRequest
import com.garlano.model.UpdateMilkQuantityRequest
import com.garlano.model.UpdateProfileRequest
import com.garlano.model.UpdateSubscriptionStatus
import com.garlano.model.UpdateVacationsRequest

import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Retrofit interface of the DairyApp REST backend; paths are relative to ApiConstants.BASE_URL.
 */
interface RestApiService {

    /**
     * Account creation posts to the same USERS path that getUsers reads with GET; the verb alone
     * tells them apart.
     */
    @POST(ApiConstants.USERS)
    fun signUp(@Body signUpRequest: SignUpRequest): Observable<SignUpResponse>

    /**
     * Credentials travel in the JSON body. An HTTP error status reaches the subscriber through
     * onError, so the reply's code field is only read from replies sent with a success status.
     */
    @POST(ApiConstants.LOGIN)
    fun login(@Body loginUpRequest: LoginUpRequest): Observable<LoginResponse>

    /**
     * The mobile number keys a user resource: profile update, password change and delete all
     * address USERS/{mobile}.
     */
    @PUT(ApiConstants.USERS + "/{mobile}")
    fun updateUserProfile(@Path("mobile") mobile: String, @Body updateProfileRequest: UpdateProfileRequest): Observable<SignUpResponse>

    /**
     * Password change sits one segment below the user and answers with the same SignUpResponse
     * type as a profile update.
     */
    @PUT(ApiConstants.USERS + "/{mobile}/password")
    fun changeUserPassword(@Path("mobile") mobile: String, @Body changePasswordRequest: ChangePasswordRequest): Observable<SignUpResponse>

    @DELETE(ApiConstants.USERS + "/{mobile}")
    fun deleteUser(@Path("mobile") mobile: String): Observable<MyResponse>

    @GET(ApiConstants.USERS)
    fun getUsers(): Observable<GetUserResponse>

    @GET(ApiConstants.MILK)
    fun getMilkPlans(): Observable<GetMilkReponse>

    @POST(ApiConstants.MILK)
    fun addMilkPlan(@Body milkRequest: AddMilkRequest): Observable<AddMilkReponse>

    /**
     * Milk plans are deleted by name in the path, not by the milkId that AddMilkRequest carries.
     */
    @DELETE(ApiConstants.MILK + "/{milkName}")
    fun deleteMilkPlan(@Path("milkName") milkName: String): Observable<AddMilkReponse>

    /**
     * Buying posts a new subscription; the vacation, quantity and dates calls below address it by
     * subscriptionId as a String path segment.
     */
    @POST(ApiConstants.SUBSCRIPTION)
    fun buySubscription(@Body buySubscriptionRequest: BuySubscriptionRequest): Observable<BuySubscriptionResponse>

    /**
     * Adding and cancelling vacations are separate PUTs on the same subscription, each with its
     * own request type.
     */
    @PUT(ApiConstants.SUBSCRIPTION + "/{subscriptionId}/vacations")
    fun updateVacations(@Path("subscriptionId") subscriptionId: String, @Body vacationsRequest: UpdateVacationsRequest): Observable<MyResponse>

    @PUT(ApiConstants.SUBSCRIPTION + "/{subscriptionId}/cancelVacation")
    fun cancelVacation(@Path("subscriptionId") subscriptionId: String, @Body vacationsRequest: CancelVacationsRequest): Observable<MyResponse>

    @PUT(ApiConstants.SUBSCRIPTION + "/{subscriptionId}/quantity")
    fun updateMilkQuantity(@Path("subscriptionId") subscriptionId: String, @Body milkQuantityRequest: UpdateMilkQuantityRequest): Observable<MyResponse>

    /**
     * The reads under SUBSCRIPTION_USER, SUBSCRIPTION_TODAY, NOTIFICATION, COMPLAINTS and
     * GET_TRANSACTIONS are keyed by mobile number, and the dates read by subscriptionId.
     */
    @GET(ApiConstants.SUBSCRIPTION_USER + "/{mobile}")
    fun getUserSubscription(@Path("mobile") mobileNumber: String): Observable<GetCurrentSubscriptionResponse>

    @GET(ApiConstants.SUBSCRIPTION_DATES + "/{subscriptionId}")
    fun getUserSubscriptionDates(@Path("subscriptionId") subscriptionId: String): Observable<GetUserSubscriptionDatesResponse>

    /**
     * Though it fetches subscriptions, this is a POST: the date filter goes in the JSON body and
     * the mobile number in the path.
     */
    @POST(ApiConstants.SUBSCRIPTION_BY_DATE + "/{mobile}")
    fun getSubscriptionsByDate(@Path("mobile") mobileNumber: String, @Body subscriptionByDateRequest: SubscriptionByDateRequest): Observable<GetViewSubscriptionResponse>

    @GET(ApiConstants.SUBSCRIPTION_TODAY + "/{mobile}")
    fun getTodaySubscriptions(@Path("mobile") mobileNumber: String): Observable<GetTodaySubscriptionResponse>

    @PUT(ApiConstants.SUBSCRIPTION_UPDATE_STATUS + "/{mobile}")
    fun updateSubscriptionStatus(@Path("mobile") mobileNumber: String, @Body updateSubscriptionStatus: UpdateSubscriptionStatus): Observable<MyResponse>

    @POST(ApiConstants.CLIENT_TOKEN)
    fun updateFirebaseToken(@Body clientTokenRequest: ClientTokenRequest): Observable<MyResponse>

    @GET(ApiConstants.NOTIFICATION + "/{mobile}")
    fun getNotifications(@Path("mobile") mobileNumber: String): Observable<NotificationResponse>

    /**
     * Posting a complaint and replying to one share the COMPLAINTS path and differ only by verb;
     * the reply update has no path key.
     */
    @POST(ApiConstants.COMPLAINTS)
    fun postComplaint(@Body complaintsRequest: ComplaintsRequest): Observable<MyResponse>

    @PUT(ApiConstants.COMPLAINTS)
    fun updateComplaintReply(@Body updateComplaintsRequest: UpdateComplaintsRequest): Observable<MyResponse>

    @GET(ApiConstants.COMPLAINTS + "/{mobile}")
    fun getComplaints(@Path("mobile") mobileNumber: String): Observable<GetComplaintsResponse>

    /**
     * Cities and localities are added by POST and removed by name in the path, and all four calls
     * answer with AddCityResponse.
     */
    @POST(ApiConstants.CITY)
    fun addCity(@Body cityRequest: AddCityRequest): Observable<AddCityResponse>

    @POST(ApiConstants.LOCALITY)
    fun addCityLocality(@Body localityRequest: AddLocalityRequest): Observable<AddCityResponse>

    @GET(ApiConstants.CITY)
    fun getCity(): Observable<GetCityResponse>

    @DELETE(ApiConstants.CITY + "/{cityName}")
    fun deleteCity(@Path("cityName") cityName: String): Observable<AddCityResponse>

    /**
     * The city segment comes before the locality segment, matching the argument order.
     */
    @DELETE(ApiConstants.LOCALITY + "/{cityName}/{localityName}")
    fun deleteCityLocality(@Path("cityName") cityName: String, @Path("localityName") localityName: String): Observable<AddCityResponse>

    /**
     * The date-range report is fetched by POST with ReportByDateRequest as body, while the city
     * reports below use GET with names in the path.
     */
    @POST(ApiConstants.REPORT)
    fun dateRangeReport(@Body reportByDateRequest: ReportByDateRequest): Observable<ReportResponse>

    /**
     * The four PDF reports take the same PDFSubscriptionByDateRequest and return
     * PDFSubscriptionResponse; they differ only in path.
     */
    @POST(ApiConstants.REPORT_PDF_SCHEDULED)
    fun pdfScheduledReport(@Body pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse>

    @POST(ApiConstants.REPORT_PDF_DELIVERED)
    fun pdfDeliveredReport(@Body pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse>

    @POST(ApiConstants.REPORT_PDF_VACATION)
    fun pdfVacationReport(@Body pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse>

    @POST(ApiConstants.REPORT_PDF_SUBSCRIPTION)
    fun pdfProductReport(@Body pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse>

    /**
     * Adds a literal city segment under REPORT before the city name.
     */
    @GET(ApiConstants.REPORT + "/city/{cityName}")
    fun getCityReport(@Path("cityName") cityName: String): Observable<ReportResponse>

    @GET(ApiConstants.REPORT + "/city/{cityName}/{localityName}")
    fun getCityLocalityReport(@Path("cityName") cityName: String, @Path("localityName") localityName: String): Observable<ReportResponse>

    @POST(ApiConstants.CHECKSUM)
    fun generateChecksum(@Body checksumRequest: PtmChecksumRequest): Observable<PtmChecksumResponse>

    @GET(ApiConstants.GET_TRANSACTIONS + "/{mobile}")
    fun getTransactions(@Path("mobile") mobileNumber: String): Observable<PaymentHistoryResponse>

    companion object {
        // Each call builds a fresh OkHttpClient and Retrofit proxy and caches nothing, so two
        // calls give two clients with separate connection pools.
        fun create(): RestApiService {
            // The interceptor copies each outgoing request with the Authorization header set.
            // header() replaces any value already there rather than adding a second one.
            val client = OkHttpClient.Builder()
                    .addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder()
                                .header(ApiConstants.Authorization, ApiConstants.AuthorizationValue)
                                .build())
                    }
                    .build()
            // The Gson converter handles both request bodies and replies. The RxJava2 adapter is
            // created without a scheduler, so each request runs on whichever thread subscribes.
            return Retrofit.Builder()
                    .baseUrl(ApiConstants.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RestApiService::class.java)
        }
    }
}
