/*
 * Wraps a RestApiService and exposes one method per backend call. Each method forwards its
 * arguments unchanged to the service method of the same name and returns that method's Observable
 * as is. No threading, retries, caching or error mapping happens here, so callers choose where to
 * subscribe and how to handle failures. The only state is the apiService given to the constructor,
 * which every call shares, and the repository imposes no order between calls. Calls take a mobile
 * number, a subscription id, city and locality names, or a single request object.
 */
package com.evnevik.kotlin.samples.retrofit.data.kotlin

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

/**
 * Kotlin implementation of RestApiRepository
 */
class RestApiRepository(val apiService: RestApiService) {

    /**
     * Sign-up, login, profile update and password change all pass through unchanged; profile and
     * password updates reuse SignUpResponse, so changing that type affects three methods.
     */
    fun signUp(signUpRequest: SignUpRequest): Observable<SignUpResponse> {
       return  apiService.signUp(signUpRequest)
    }

    fun login(loginUpRequest: LoginUpRequest): Observable<LoginResponse> {
       return  apiService.login(loginUpRequest)
    }

    /**
     * The mobile string selects which user is updated and is not checked here, so an empty or
     * malformed value reaches the service as given.
     */
    fun updateUserProfile(mobile: String, updateProfileRequest: UpdateProfileRequest): Observable<SignUpResponse> {
        return  apiService.updateUserProfile(mobile, updateProfileRequest)
    }

    fun changeUserPassword(mobile: String, changePasswordRequest: ChangePasswordRequest): Observable<SignUpResponse> {
        return  apiService.changeUserPassword(mobile, changePasswordRequest)
    }

    fun deleteUser(mobile: String): Observable<MyResponse> {
        return  apiService.deleteUser(mobile)
    }

    fun getUsers(): Observable<GetUserResponse> {
        return  apiService.getUsers()
    }

    /**
     * Adding and deleting a milk plan share AddMilkReponse, and deletion identifies the plan only
     * by its name string.
     */
    fun getMilkPlans(): Observable<GetMilkReponse> {
        return  apiService.getMilkPlans()
    }

    fun addMilkPlan(milkRequest: AddMilkRequest): Observable<AddMilkReponse> {
        return  apiService.addMilkPlan(milkRequest)
    }

    fun deleteMilkPlan(milkName: String): Observable<AddMilkReponse> {
        return  apiService.deleteMilkPlan(milkName)
    }

    fun buySubscription(buySubscriptionRequest: BuySubscriptionRequest): Observable<BuySubscriptionResponse> {
        return  apiService.buySubscription(buySubscriptionRequest)
    }

    /**
     * Vacation and quantity changes are addressed by subscriptionId rather than by mobile number,
     * unlike most of the subscription lookups below.
     */
    fun updateVacations(subscriptionId: String, vacationsRequest: UpdateVacationsRequest): Observable<MyResponse> {
        return  apiService.updateVacations(subscriptionId, vacationsRequest)
    }

    fun cancelVacation(subscriptionId: String, vacationsRequest: CancelVacationsRequest): Observable<MyResponse> {
        return  apiService.cancelVacation(subscriptionId, vacationsRequest)
    }

    fun updateMilkQuantity(subscriptionId: String, milkQuantityRequest: UpdateMilkQuantityRequest): Observable<MyResponse> {
        return  apiService.updateMilkQuantity(subscriptionId, milkQuantityRequest)
    }

    /**
     * The subscription lookups here take a mobile number, except getUserSubscriptionDates, which
     * needs a subscriptionId.
     */
    fun getUserSubscription(mobileNumber: String): Observable<GetCurrentSubscriptionResponse> {
        return  apiService.getUserSubscription(mobileNumber)
    }

    fun getUserSubscriptionDates(subscriptionId: String): Observable<GetUserSubscriptionDatesResponse> {
        return  apiService.getUserSubscriptionDates(subscriptionId)
    }

    fun getSubscriptionsByDate(mobileNumber: String, subscriptionByDateRequest: SubscriptionByDateRequest): Observable<GetViewSubscriptionResponse> {
        return  apiService.getSubscriptionsByDate(mobileNumber, subscriptionByDateRequest)
    }

    fun getTodaySubscriptions(mobileNumber: String): Observable<GetTodaySubscriptionResponse> {
        return  apiService.getTodaySubscriptions(mobileNumber)
    }

    fun updateSubscriptionStatus(mobileNumber: String, updateSubscriptionStatus: UpdateSubscriptionStatus): Observable<MyResponse> {
        return  apiService.updateSubscriptionStatus(mobileNumber, updateSubscriptionStatus)
    }

    /**
     * The token request goes straight to the service; nothing is stored or compared here, so
     * repeated calls each reach the service.
     */
    fun updateFirebaseToken(clientTokenRequest: ClientTokenRequest): Observable<MyResponse> {
        return  apiService.updateFirebaseToken(clientTokenRequest)
    }

    fun getNotifications(mobileNumber: String): Observable<NotificationResponse> {
        return  apiService.getNotifications(mobileNumber)
    }

    /**
     * Posting a complaint and updating its reply both return MyResponse, so success or failure has
     * to be read from that shared type.
     */
    fun postComplaint(complaintsRequest: ComplaintsRequest): Observable<MyResponse> {
        return  apiService.postComplaint(complaintsRequest)
    }

    fun updateComplaintReply(updateComplaintsRequest: UpdateComplaintsRequest): Observable<MyResponse> {
        return  apiService.updateComplaintReply(updateComplaintsRequest)
    }

    fun getComplaints(mobileNumber: String): Observable<GetComplaintsResponse> {
        return  apiService.getComplaints(mobileNumber)
    }

    /**
     * City and locality writes and deletes all return AddCityResponse; deleting a locality takes
     * both the city name and the locality name.
     */
    fun addCity(cityRequest: AddCityRequest): Observable<AddCityResponse> {
        return  apiService.addCity(cityRequest)
    }

    fun addCityLocality(localityRequest: AddLocalityRequest): Observable<AddCityResponse> {
        return  apiService.addCityLocality(localityRequest)
    }

    fun getCity(): Observable<GetCityResponse> {
        return  apiService.getCity()
    }

    fun deleteCity(cityName: String): Observable<AddCityResponse> {
        return  apiService.deleteCity(cityName)
    }

    fun deleteCityLocality(cityName: String, localityName: String): Observable<AddCityResponse> {
        return  apiService.deleteCityLocality(cityName, localityName)
    }

    /**
     * dateRangeReport, getCityReport and getCityLocalityReport all yield ReportResponse, whichever
     * key they take.
     */
    fun dateRangeReport(reportByDateRequest: ReportByDateRequest): Observable<ReportResponse> {
        return  apiService.dateRangeReport(reportByDateRequest)
    }

    /**
     * The four PDF report methods take the same PDFSubscriptionByDateRequest and return
     * PDFSubscriptionResponse; only the service call differs, so one request object can be passed
     * to any of them.
     */
    fun pdfScheduledReport(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse> {
        return  apiService.pdfScheduledReport(pdfSubscriptionByDateRequest)
    }

    fun pdfDeliveredReport(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse> {
        return  apiService.pdfDeliveredReport(pdfSubscriptionByDateRequest)
    }

    fun pdfVacationReport(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse> {
        return  apiService.pdfVacationReport(pdfSubscriptionByDateRequest)
    }

    fun pdfProductReport(pdfSubscriptionByDateRequest: PDFSubscriptionByDateRequest): Observable<PDFSubscriptionResponse> {
        return  apiService.pdfProductReport(pdfSubscriptionByDateRequest)
    }

    fun getCityReport(cityName: String): Observable<ReportResponse> {
        return  apiService.getCityReport(cityName)
    }

    fun getCityLocalityReport(cityName: String, localityName: String): Observable<ReportResponse> {
        return  apiService.getCityLocalityReport(cityName, localityName)
    }

    /**
     * The checksum request is forwarded to the service and its PtmChecksumResponse returned; no
     * checksum is computed locally.
     */
    fun generateChecksum(checksumRequest: PtmChecksumRequest): Observable<PtmChecksumResponse> {
        return apiService.generateChecksum(checksumRequest)
    }

    /**
     * Payment history is looked up by mobile number and returned as the service's
     * PaymentHistoryResponse, with no filtering here.
     */
    fun getTransactions(mobileNumber: String): Observable<PaymentHistoryResponse> {
        return apiService.getTransactions(mobileNumber)
    }
}
