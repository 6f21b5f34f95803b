package com.galdalor.networking;

import android.app.Activity;
import android.widget.TextView;

import com.galdalor.googleplacemodels.GeoCodeModel;
import com.galdalor.model.BookingResponseModel;
import com.galdalor.model.BookingStatusResponseModel;
import com.galdalor.model.ChargesModel;
import com.galdalor.model.DriverLocationModel;
import com.galdalor.model.EndTripModel;
import com.galdalor.model.ExpireResponseModel;
import com.galdalor.model.FareDetailModel;
import com.galdalor.model.FavouriteDriverModel;
import com.galdalor.model.MessageModel;
import com.galdalor.model.MixResponseModel;
import com.galdalor.model.NearbyCarsModel;
import com.galdalor.model.NotificationModel;
import com.galdalor.model.TourDetailModel;
import com.galdalor.model.TransactionHistoryModel;
import com.galdalor.model.TripInvoiceModel;
import com.galdalor.model.UserModel;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/***********************************************************************************************************
 * Turns server replies into models. An error reply (type ERROR / ERROR-BUSSINESS, or a reply that is not
 * the expected JSON) gives null: its text is shown in an alert (unless turned off) and written into the
 * error TextView when one is set.
 */
public class ResponseParser {

	private final Activity activity;
	private final Gson gson = new Gson();
	private AlertDialogMessage.AlertDialogListener alertDialogListener;
	private boolean toShowErrorDialog = true;
	private TextView txtErrorMsg;

	public ResponseParser(Activity activity) {
		this.activity = activity;
	}

	/*** Listener for the OK of the error alerts shown from now on; null for none. */
	public void setAlertDialogListener(AlertDialogMessage.AlertDialogListener alertDialogListener) {
		this.alertDialogListener = alertDialogListener;
	}

	/*** false stops the error alerts. */
	public void setToShowErrorDailog(boolean toShowErrorDialog) {
		this.toShowErrorDialog = toShowErrorDialog;
	}

	/*** TextView that receives the error text; null for none. */
	public void setTxtErrorMsg(TextView txtErrorMsg) {
		this.txtErrorMsg = txtErrorMsg;
	}

	/*** Static page contents. */
	public MixResponseModel getResponseModel(String json) {
		return parse(json, MixResponseModel.class);
	}

	/*** The message envelope of a non-error reply. */
	public MessageModel getSuccessModel(String json) {
		return parse(json, MessageModel.class);
	}

	/*** The message envelope of any reply, without alert; null if it is not a JSON object. */
	public MessageModel getErrorModel(String json) {
		try {
			return gson.fromJson(json, MessageModel.class);
		} catch (JsonParseException e) {
			return null;
		}
	}

	/*** The messages of the model joined with ", ". */
	public String getMessage(MessageModel messageModel) {
		if (messageModel == null || messageModel.getMessages() == null) {
			return "";
		}
		return join(messageModel.getMessages());
	}

	/*** The user of a login, sign-up or profile reply (also the stored user JSON). */
	public UserModel getUserModel(String json) {
		return parse(json, UserModel.class);
	}

	/*** Car types with their fares. */
	public ArrayList<FareDetailModel> getCarTypeList(String json) {
		return parse(json, new TypeToken<ArrayList<FareDetailModel>>() {
		}.getType());
	}

	/*** Invoice of a trip. */
	public TripInvoiceModel getTripInvoiceModel(String json) {
		return parse(json, TripInvoiceModel.class);
	}

	/*** A page of wallet transactions. */
	public ArrayList<TransactionHistoryModel> getTransactionHistoryResponse(String json) {
		return parse(json, new TypeToken<ArrayList<TransactionHistoryModel>>() {
		}.getType());
	}

	/*** Server path ("photoUrl") of an uploaded image. */
	public String getUserImageUploadResponseModel(String json) {
		JsonObject jsonObject = parse(json, JsonObject.class);
		if (jsonObject == null || !jsonObject.has("photoUrl") || jsonObject.get("photoUrl").isJsonNull()) {
			return null;
		}
		return jsonObject.get("photoUrl").getAsString();
	}

	/*** Booking and driver position of a current-booking reply or a PCB payload. */
	public DriverLocationModel getDriverLocationModel(String json) {
		return parse(json, DriverLocationModel.class);
	}

	/*** Booking status and driver/car details of the same JSON. */
	public BookingStatusResponseModel getBookingStatusResponse(String json) {
		return parse(json, BookingStatusResponseModel.class);
	}

	/*** Cars near the passenger. */
	public ArrayList<NearbyCarsModel> getNearbyCarsModel(String json) {
		return parse(json, new TypeToken<ArrayList<NearbyCarsModel>>() {
		}.getType());
	}

	/*** Cancellation charges message. */
	public ChargesModel getChargesModel(String json) {
		return parse(json, ChargesModel.class);
	}

	/*** Google geocoding reply. */
	public GeoCodeModel getGeoCodeModel(String json) {
		return parse(json, GeoCodeModel.class);
	}

	/*** Reply of the expire call. */
	public ExpireResponseModel getExpireResponseModel(String json) {
		return parse(json, ExpireResponseModel.class);
	}

	/*** Reply of the booking call. */
	public BookingResponseModel getBookingResponseModel(String json) {
		// ConfirmBookingActivity shows the ERROR-BUSSINESS reply itself.
		return gson.fromJson(json, BookingResponseModel.class);
	}

	/*** One trip (driver job, driver trip action reply). */
	public TourDetailModel getTourDetailModel(String json) {
		return parse(json, TourDetailModel.class);
	}

	/*** The trip history list. */
	public ArrayList<TourDetailModel> getTourDetailList(String json) {
		return parse(json, new TypeToken<ArrayList<TourDetailModel>>() {
		}.getType());
	}

	/*** The notification list. */
	public ArrayList<NotificationModel> getNotificationList(String json) {
		return parse(json, new TypeToken<ArrayList<NotificationModel>>() {
		}.getType());
	}

	/*** The favourite drivers list. */
	public ArrayList<FavouriteDriverModel> getFavouriteDriverList(String json) {
		return parse(json, new TypeToken<ArrayList<FavouriteDriverModel>>() {
		}.getType());
	}

	/*** Fare data of the driver's "end" trip action. */
	public EndTripModel getEndTripModel(String json) {
		return parse(json, EndTripModel.class);
	}

	/*** Parses a non-error reply into the type; an error reply is reported and gives null. */
	private <T> T parse(String json, Type type) {
		JsonElement element;
		try {
			element = json == null ? null : JsonParser.parseString(json);
		} catch (JsonParseException e) {
			element = null;
		}
		if (element == null || element.isJsonNull()) {
			Logger.debug("Unreadable reply: " + json);
			showError(AppConstants.SERVER_EXCEPTION);
			return null;
		}
		if (isError(element)) {
			showError(getErrorText(element.getAsJsonObject()));
			return null;
		}
		try {
			return gson.fromJson(element, type);
		} catch (JsonParseException e) {
			Logger.debug("Reply does not fit " + type + ": " + json);
			showError(AppConstants.SERVER_EXCEPTION);
			return null;
		}
	}

	/*** A JSON object whose "type" is ERROR or ERROR-BUSSINESS (any case). */
	private static boolean isError(JsonElement element) {
		if (!element.isJsonObject()) {
			return false;
		}
		JsonElement type = element.getAsJsonObject().get("type");
		if (type == null || !type.isJsonPrimitive()) {
			return false;
		}
		String value = type.getAsString();
		return value.equalsIgnoreCase("ERROR") || value.equalsIgnoreCase(AppConstants.ERROR_MSG);
	}

	/*** Display text of an error reply: its messages joined, else its message. */
	private static String getErrorText(JsonObject jsonObject) {
		JsonElement messages = jsonObject.get("messages");
		if (messages != null && messages.isJsonArray() && ((JsonArray) messages).size() > 0) {
			JsonArray array = messages.getAsJsonArray();
			String[] texts = new String[array.size()];
			for (int i = 0; i < array.size(); i++) {
				texts[i] = array.get(i).isJsonNull() ? "" : array.get(i).getAsString();
			}
			return join(texts);
		}
		if (messages != null && messages.isJsonPrimitive()) {
			return messages.getAsString();
		}
		JsonElement message = jsonObject.get("message");
		if (message != null && message.isJsonPrimitive()) {
			return message.getAsString();
		}
		return AppConstants.UNKNOW_ERROR;
	}

	/*** Texts joined with ", ". */
	private static String join(String[] texts) {
		StringBuilder builder = new StringBuilder();
		for (String text : texts) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(text);
		}
		return builder.toString();
	}

	/*** Writes the text into the error TextView and shows it in an alert unless turned off. */
	private void showError(String text) {
		if (txtErrorMsg != null) {
			txtErrorMsg.setText(text);
		}
		if (toShowErrorDialog && activity != null && !activity.isFinishing()) {
			AlertDialogMessage.showAlertDialog(activity, text, alertDialogListener);
		}
	}
}
