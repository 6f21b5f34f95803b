package com.galdalor.networking;

import android.app.Activity;
import android.content.Context;

import com.galdalor.model.BookACarModel;
import com.galdalor.model.CardDetailsModel;
import com.galdalor.model.EndTripModel;
import com.galdalor.model.MakePaymentModel;
import com.galdalor.model.PromoCodeModel;
import com.galdalor.model.UserModel;
import com.galdalor.utils.AppConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/***********************************************************************************************************
 * Builds one unstarted ApiCallAsyncTask per server call: url, HTTP method and JSON body. The caller starts
 * it with task.execute(task).
 */
public class AsyncTaskForRequest {

	private static final String API = AbstractApiModel.API_URL;

	/*** A GET task for the url. */
	private static ApiCallAsyncTask get(Context context, String url, ApiCallAsyncTaskDelegate delegate) {
		return new ApiCallAsyncTask(context, delegate, AppConstants.GET_METHOD, url, null);
	}

	/*** A POST task for the url with the JSON body. */
	private static ApiCallAsyncTask post(Context context, String url, String body, ApiCallAsyncTaskDelegate delegate) {
		return new ApiCallAsyncTask(context, delegate, AppConstants.POST_METHOD, url, body);
	}

	/*** URL-encodes a query value (UTF-8); null encodes as "". */
	private static String encode(Object value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/*** JSON text of a JsonObject or a model. */
	private static String toJson(Object object) {
		return new Gson().toJson(object);
	}

	/*** JSON object {key: value} for one String argument. */
	private static String json(String key, String value) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty(key, value);
		return jsonObject.toString();
	}

	/*** Checks whether the installed version is still supported. */
	public static ApiCallAsyncTask getVersionApiCallAsyncTask(Context activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/version?version=" + encode(AppConstants.APP_VERSION) + "&platform=" + encode(AppConstants.ANDROID), delegate);
	}

	/*** Login of passengers ("5") and drivers ("6"). */
	public static ApiCallAsyncTask getLoginApiTask(String email, String password, String roleId, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/login", loginJson(email, password, roleId), delegate);
	}

	/*** Login of operators ("4") and business owners ("3"). */
	public static ApiCallAsyncTask getLoginApiTaskOperator(String email, String password, String roleId, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/operator/login", loginJson(email, password, roleId), delegate);
	}

	/*** Body {email, password, roleId} of the login calls. */
	private static String loginJson(String email, String password, String roleId) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("email", email);
		jsonObject.addProperty("password", password);
		jsonObject.addProperty("roleId", roleId);
		return jsonObject.toString();
	}

	/*** Asks the server to send a new password to the email. */
	public static ApiCallAsyncTask getForgotPasswordApiTask(String email, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/password/forgot", json("email", email), delegate);
	}

	/*** Verifies the phone of the logged-in user with the code sent to it. */
	public static ApiCallAsyncTask getVerifyPhoneApiTask(String code, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/phone/verify", json("code", code), delegate);
	}

	/*** Sends a new verification code to the logged-in user. */
	public static ApiCallAsyncTask getResendCodeApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/phone/resend", "{}", delegate);
	}

	/*** Passenger sign-up. */
	public static ApiCallAsyncTask getSignUpApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/signup", toJson(userModel), delegate);
	}

	/*** Static pages (about us, privacy policy, terms); screenName is sent along. */
	public static ApiCallAsyncTask getAboutUsAsyncTaskModel(Activity activity, String screenName, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/pages?screenName=" + encode(screenName), delegate);
	}

	/*** Car types and their fares. */
	public static ApiCallAsyncTask getCarFareApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/fares", delegate);
	}

	/*** Distance Matrix from the source to the destination. */
	public static ApiCallAsyncTask getDistanceAsyncTask(Double srcLat, Double srcLng, Double destLat, Double destLng, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, AbstractApiModel.DISTANCE_MATRIX_URL + "?origins=" + encode(srcLat + "," + srcLng) + "&destinations=" + encode(destLat + "," + destLng), delegate);
	}

	/*** Geocoding of a place id. */
	public static ApiCallAsyncTask getGeoCodeFromMapApi(Activity activity, String placeId, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, AbstractApiModel.GEOCODE_URL + "?place_id=" + encode(placeId), delegate);
	}

	/*** Reverse geocoding of a position. */
	public static ApiCallAsyncTask getReverseGeoCodeFromMapApi(Activity activity, Double latitude, Double longitude, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, AbstractApiModel.GEOCODE_URL + "?latlng=" + encode(latitude + "," + longitude), delegate);
	}

	/*** On-duty cars of the car type near the position. */
	public static ApiCallAsyncTask getNearByCarsApiCallAsyncTask(Double latitude, Double longitude, Activity activity, ApiCallAsyncTaskDelegate delegate, String carTypeId) {
		return get(activity, API + "/cars/nearby?latitude=" + encode(latitude) + "&longitude=" + encode(longitude) + "&carTypeId=" + encode(carTypeId), delegate);
	}

	/*** Current booking of the passenger with its driver's position. */
	public static ApiCallAsyncTask getDriverLocationApi(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/booking/current", delegate);
	}

	/*** Status of the passenger's booking request. */
	public static ApiCallAsyncTask getRequestStatusApiCallAsyncTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/booking/status", delegate);
	}

	/*** The passenger cancels the trip. */
	public static ApiCallAsyncTask getCancelTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/booking/cancel", json("tourId", tourId), delegate);
	}

	/*** Expires a booking request nobody accepted. */
	public static ApiCallAsyncTask getExpireTripPassengerApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/booking/expire", json("tourId", tourId), delegate);
	}

	/*** Message about the charges of cancelling now. */
	public static ApiCallAsyncTask getCancellationChargesApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/booking/charges", delegate);
	}

	/*** Wallet credit and referral benefits. */
	public static ApiCallAsyncTask getCreditBalanceApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/credit", delegate);
	}

	/*** Books a car. */
	public static ApiCallAsyncTask getBookACarApiTask(BookACarModel bookACarModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/booking", toJson(bookACarModel), delegate);
	}

	/*** Checks a promo code. */
	public static ApiCallAsyncTask getPromoCodeApiTask(PromoCodeModel promoCodeModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/promo", toJson(promoCodeModel), delegate);
	}

	/*** The passenger rates the driver of a trip. */
	public static ApiCallAsyncTask getRatingByPassengerApiTask(String tourId, String comment, String rating, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/trip/rate", ratingJson(tourId, comment, rating), delegate);
	}

	/*** The driver rates the passenger of a trip. */
	public static ApiCallAsyncTask getRatingByDriverApiTask(String tourId, String comment, String rating, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/driver/trip/rate", ratingJson(tourId, comment, rating), delegate);
	}

	/*** Body {tourId, comment, rating} of the rating calls. */
	private static String ratingJson(String tourId, String comment, String rating) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("tourId", tourId);
		jsonObject.addProperty("comment", comment);
		jsonObject.addProperty("rating", rating);
		return jsonObject.toString();
	}

	/*** Saves the passenger's card token. */
	public static ApiCallAsyncTask getSaveCardDetailsApiTask(CardDetailsModel cardDetailsModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/card", toJson(cardDetailsModel), delegate);
	}

	/*** Updates the passenger's profile. */
	public static ApiCallAsyncTask getEditProfileApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/profile", toJson(userModel), delegate);
	}

	/*** Updates the driver's profile. */
	public static ApiCallAsyncTask getDriverEditProfileApiTask(UserModel userModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/driver/profile", toJson(userModel), delegate);
	}

	/*** Profile of the logged-in user. */
	public static ApiCallAsyncTask getUserInfoAsyncTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/user", delegate);
	}

	/*** Invoice of a trip. */
	public static ApiCallAsyncTask getTripInvoiceApiTask(String tourId, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/trip/invoice?tourId=" + encode(tourId), delegate);
	}

	/*** Marks the driver as a favourite of the passenger. */
	public static ApiCallAsyncTask markDriverFavApiTask(Activity activity, String driverId, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/favourite/mark", json("driverId", driverId), delegate);
	}

	/*** Removes the driver from the passenger's favourites. */
	public static ApiCallAsyncTask unmarkDriverFavApiTask(Activity activity, String driverId, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/favourite/unmark", json("driverId", driverId), delegate);
	}

	/*** The passenger's favourite drivers. */
	public static ApiCallAsyncTask getFavouriteDriversApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/favourites", delegate);
	}

	/*** A page of 10 wallet transactions from offset start. */
	public static ApiCallAsyncTask transactionHistoryApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate, int start) {
		return get(activity, API + "/transactions?start=" + start + "&limit=10", delegate);
	}

	/*** Tops up the wallet with the card. */
	public static ApiCallAsyncTask makePaymentApiTask(MakePaymentModel makePaymentModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/payment", toJson(makePaymentModel), delegate);
	}

	/*** The driver confirms the cash collected at the end of a trip. */
	public static ApiCallAsyncTask getTripEndApiCallAsyncTask(EndTripModel endTripModel, Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/driver/trip/cash", toJson(endTripModel), delegate);
	}

	/*** Trips of the logged-in user, newest first. */
	public static ApiCallAsyncTask getTripHistoryApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/trips", delegate);
	}

	/*** Notifications of the logged-in user; the server marks them read. */
	public static ApiCallAsyncTask getNotificationListApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/notifications", delegate);
	}

	/*** Count of unread notifications, without progress dialog. */
	public static ApiCallAsyncTask getBadgeCountApiTask(Context context, ApiCallAsyncTaskDelegate delegate) {
		ApiCallAsyncTask task = get(context, API + "/notifications/count", delegate);
		task.setProgressBarVisible(false);
		return task;
	}

	/*** Registers the device's push registration id, without progress dialog. */
	public static ApiCallAsyncTask getRegisterDeviceApiTask(Context context, String registrationId, ApiCallAsyncTaskDelegate delegate) {
		ApiCallAsyncTask task = post(context, API + "/device", json("registrationId", registrationId), delegate);
		task.setProgressBarVisible(false);
		return task;
	}

	/*** Sends the user's position, without progress dialog. */
	public static ApiCallAsyncTask getUpdateLocationApiTask(Context context, Double latitude, Double longitude, ApiCallAsyncTaskDelegate delegate) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("latitude", latitude);
		jsonObject.addProperty("longitude", longitude);
		ApiCallAsyncTask task = post(context, API + "/location", jsonObject.toString(), delegate);
		task.setProgressBarVisible(false);
		return task;
	}

	/*** The driver goes on or off duty. */
	public static ApiCallAsyncTask getDriverDutyApiTask(Activity activity, boolean onDuty, ApiCallAsyncTaskDelegate delegate) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("onDuty", onDuty);
		return post(activity, API + "/driver/duty", jsonObject.toString(), delegate);
	}

	/*** The trip offered to or run by the driver. */
	public static ApiCallAsyncTask getDriverCurrentJobApiTask(Activity activity, ApiCallAsyncTaskDelegate delegate) {
		return get(activity, API + "/driver/job", delegate);
	}

	/*** A driver action on a trip: accept, arrived, start, end, cancel or unavailable. */
	public static ApiCallAsyncTask getDriverTripActionApiTask(Activity activity, String tourId, String action, ApiCallAsyncTaskDelegate delegate) {
		return post(activity, API + "/driver/trip/" + encode(action), json("tourId", tourId), delegate);
	}
}
