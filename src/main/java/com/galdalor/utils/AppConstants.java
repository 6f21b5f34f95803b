/*
 * Collects the app's shared constants in one interface; its fields are implicitly public static
 * final, so code reads them as AppConstants.X or unqualified in implementing classes. The values
 * fall into families: request-method codes, key and broadcast action strings, activity request and
 * result codes, trip status text, user-facing messages and asset file names. Numbers need only
 * differ within their own family, so POST_METHOD, PAYMENT_CASH and HELP_PASS_GETTING_STATED can
 * all equal 1.
 */
package com.galdalor.utils;

public interface AppConstants {

	/**
	 * Request-method codes run from 0 to 3 and each is different, so one int tells the four apart.
	 */
	int DELETE_METHOD = 3;
	int PUT_METHOD = 2;
	int POST_METHOD = 1;
	int GET_METHOD = 0;
	int CACHING_COUNT = 5;
	/**
	 * Keys are plain strings, so the writer and the reader of a value must use the same constant;
	 * a mistyped literal silently finds nothing.
	 */
	String LOCATION_TIME = "location_time";
	String LOCATION_BROADCAST = "com.galdalor.LocationBroadcast";
	String IS_OFFLINE = "IS_OFFLINE";
	String IS_ONLINE = "IS_ONLINE";
	String ADDRESS = "ADDRESS";
	String ACCURACY = "ACCURACY";
	String LONGITUDE = "longitude";
	String LATITUDE = "latitude";
	String D_LNG = "D_LNG";
	String D_LAT = "D_LAT";
	String S_LNG = "S_LNG";
	String S_LAT = "S_LAT";
	String IS_PASSENGER = "IS_PASSENGER";
	String TOUR_ID = "tourId";
	String USER_TOUR_ID = "userTourId";
	String TRIP_STATUS = "trip_status";
	String IS_DESTINATION = "IS_DESTINATION";
	String IS_JOB_STARTED = "IS_JOB_STARTED";
	String IS_JOB_ENDED = "IS_JOB_ENDED";
	int PASSWORD_LENGHT = 6;
	/**
	 * Fallback coordinate pair in decimal degrees.
	 */
	double DEFAULT_LATTITUDE = 6.59936;
	double DEFAULT_LONGITUDE = 3.320587;
	String USER_TOUR_JSON = "userTourJson";
	String PASSENGER_FIRST_NAME = "PASSENGER_FIRST_NAME";
	String PASSENGER_LAST_NAME = "PASSENGER_LAST_NAME";
	String PASSENGER_CURRENT_BOOKING_JSON = "PASSENGER_CURRENT_BOOKING_JSON";
	/**
	 * Broadcast action strings mostly start with com.galdalor.; DRIVER_DELETE_BROADCAST is the one
	 * exception.
	 */
	String REQUEST_PROCESS_BROADCAST = "com.galdalor.RequestProcessBroadcastReceiver";
	String REGISTRATION = "Registration";
	String SIGN_UP = "Sign Up";
	String DRIVER_OFFLINE = "You are now offline.";
	String DRIVER_ONLINE = "You are now online.";
	/**
	 * The request and result codes here and below (1020, 1234, 4328, 9090, 9292, 4321, 9191, 5453,
	 * 22222, 12333, 12345, 555) are all different, so comparing against one never matches another.
	 */
	int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1020;
	int RESULT_BOOKING_SUCCESS = 4328;
	int RESULT_GET_DESTINATION = 1234;
	
	String SOCKET_STATUS_BROADCAST = "com.galdalor.SocketStatusBroadcast";
	String LOGIN_TYPE = "LOGIN_TYPE";
	String OPERATOR = "Operator Login";
	String PASSENGER_LOGIN = "Customer Login";
	String BUSINESS_OWNER = "Corporate Login";
	String DRIVER_LOGIN = "Driver Login";
	String MESSAGE_TO_DISPLAY = "message_to_display";
	int PAYMENT_PROCESS_RESULT = 9090;
	String CREATE_ORDER_MODEL = "CREATE_ORDER_MODEL";
	String TOUR_MODEL = "TOUR_MODEL";
	/**
	 * SimpleDateFormat pattern with a 12-hour clock and AM/PM marker, so 14:05 prints as 02:05 PM;
	 * SHORT_DATE_FORMAT keeps only that time part.
	 */
	String DATE_FORMAT = "MMM-dd-yyyy, hh:mm aa";
	int RATE_TRIP_PROCESS = 9292;
	int MOOV_MONEY_PAYMENT_UPDATE = 4321;
	String MY_BOOKING_HISTORY = "MY_BOOKING_HISTORY";
	String FARE_JSON = "FARE_JSON";
	int ADD_CARD_RESULT = 9191;
	String DRIVER_ONLINE_BROADCAST = "com.galdalor.DriverOnlineBroadcast";
	String GPS_STATUS_TRACKING_BROADCAST = "com.galdalor.GpsStatusTrackingBroadcast";
	String NEW_JOB_BROADCAST = "com.galdalor.NewJobBroadCast";
	String DRIVER_VALID_LOCATION_BROADCAST = "com.galdalor.DriverValidLocationBroadcast";
	String GPS_STATUS_CHANGE_BROADCAST = "com.galdalor.GpsStatusChangingBroadcast";
	String DRIVER_DELETE_BROADCAST = "DRIVER_DELETE_BROADCAST";
	String PASSENGER_CURRENT_BOOKING_BROADCAST = "com.galdalor.PassengerCurrentBookingBrodcast";
	String SOCKET_STATUS = "SOCKET_BROADCAST_STATUS";
	String NETWORK_ERROR = "Network error! Please try after some time.";
	String PASSENGER = "passenger";
	String SUCCESS_MSG = "SUCCESS";
	String ERROR_MSG = "ERROR-BUSSINESS";
	String IS_TO_NOTIFICATION = "IS_TO_NOTIFICATION";
	String DRIVER = "driver";
	String CANCEL_JOB_BROADCAST = "com.galdalor.CancelJobBroadcast";
	String CREDIT_UPDATE_BROADCAST = "com.galdalor.CreditUpdateBrodcast";
	/**
	 * Payment types are ints compared with ==, while the CAR_* types below are strings such as "1"
	 * that need equals(); comparing the int 1 with the string "1" never matches.
	 */
	int PAYMENT_CASH = 1;
	int PAYMENT_CARD = 2;
	int PAYMENT_WALLET = 3;
	/**
	 * Held as a string so the leading zero of "0124" is kept; as an int it would become 124.
	 */
	String PAYMENT_UPDATE = "0124";
	String CAR_STANDARD = "1";
	String CAR_PREMIUM = "2";
	String CAR_EXPRESS = "3";
	String CAR_EXTRA = "4";
	
	int CUSTOM_KEYBOARD_NUMBER_INPUT = 5453;
	
	String DRIVER_PROFILE_DIR = "driver_profile";
	
	int LOW_CREDIT_UPDATE = 22222;
	int CODE_DELETE = 12333;
	int CODE_DONE = 12345;
	
	String BADGE_COUNT_BROADCAST = "com.galdalor.BadgeCountBroadcast";
	String BADGE_COUNT = "badge_count";
	
	String CASH_COLLECTED = "CASH_COLLECTED";
	String CASH_NOT_RECEIVED = "CASH_NOT_RECEIVED";
	
	/**
	 * Passenger help topics are 1 to 6 and driver topics 7 to 10, so a single HELP_TYPE value
	 * names both audience and topic without overlap.
	 */
	int HELP_PASS_GETTING_STATED = 1;
	int HELP_PASS_FARE_CALC = 2;
	int HELP_PASS_CURRENT_BOOKING = 3;
	int HELP_PASS_BOOKING_HISTORY = 4;
	int HELP_PASS_CANCELLATION = 5;
	int HELP_PASS_NOTIF_SETTING = 6;
	
	int HELP_DRIVER_GETTING_STATED = 7;
	int HELP_DRIVER_CURRENT_BOOKING = 8;
	int HELP_DRIVER_JOB_HISTORY = 9;
	int HELP_DRIVER_NOTIF_SETTING = 10;
	
	String HELP_TYPE = "HELP_TYPE";

	/**
	 * Font file names, matched exactly, including case and the .ttf extension.
	 */
	String FONT_TYPE_VARELA_ROUND = "VarelaRound-Regular.ttf";
	String FONT_TYPE_HELVETICA_NEUE_LT_PRO_47_LIGHT_CONDENSED = "HelveticaNeueLTProCom47LightCondensed.ttf";
	String FONT_TYPE_VARELA_REGULAR = "Varela-Regular.ttf";

	String COMMUNICATION_PROBLEM = "Communication problem, please try after sometime.";
	
	String TRIP_INVOICE_DATA = "TRIP_INVOICE_DATA";	
	String PRIVACY_POLICY = "PRIVACY_POLICY";
	String SERVER_EXCEPTION = "Something went wrong. Please try after sometime.";
	String CURRENT_BOOKING = "CURRENT_BOOKING";
	String UNKNOW_ERROR = "Unknow error! Please try again.";
	
	/**
	 * Status texts contain spaces and '&', as in "arrived & waiting", so a match needs the exact
	 * text.
	 */
	String STATUS_WAITING = "arrived & waiting";
	String STATUS_STARTED = "started";
	String STATUS_ENDED = "ended";
	String STATUS_CANCELLED_BY_DRIVER = "cancelled by driver";
	String STATUS_CANCELLED_BY_PASSENGER = "cancelled by passenger";
	String STATUS_PASSENGER_UNAVALIABLE = "passenger unavailable";

	int NOTIFICATION_COUNT_POSITION = 6;
	String END_TRIP_RESPONSE = "END_TRIP_RESPONSE";
	
	String NEW_JOB_NOTIFICATION = "NEW_JOB_NOTIFICATION";
	String CANCEL_JOB_BY_PASSENGER_NOTIFICATION = "CANCEL_JOB_BY_PASSENGER_NOTIFICATION";
	String ARABIC_LOCALE_CONSTANT = "ar";
	String ANDROID = "android";
	String NO_INVOICE_MSG = "No invoice generated as you have cancelled this trip.";
	String TRIP_EXPIRED = "This trip was expired.";
	/**
	 * A .nomedia file tells the Android media scanner to skip the directory that holds it.
	 */
	String NOMEDIA_FILE = ".nomedia";
	/**
	 * Starts with a slash so it can be appended straight onto a base directory path.
	 */
	String EXTERNAL_DIR = "/taxijet";
	String TRIP_DATE_TIME = "tripDateTime";
	String STATUS_ASSIGNED = "assigned";
	String STATUS_ACCEPTED = "accepted";
	String STATUS_NEW = "new";
	String STATUS_EXPIRED = "expired";
	String STATUS_PENDING = "pending";
	String STATUS_IN_PROGRESS = "inprogress";
	String GALLERY_IMAGE_ARRAY = "GALLERY_IMAGE_ARRAY";
	float APP_VERSION = 1.0f;
	int NOTIFICATION_PHOTOSTORY_UPLOADED = 555;
	String SHORT_DATE_FORMAT = "hh:mm aa";
	String CARD = "CARD";
	String OPERATOR_ROLE = "operator";

	String BUSINESS_OWNER_ROLE = "business owner";
	
	String INTERNET_CONNECTION_SLOW = "Internet connection is slow, please try again.";

	int MINIMUM_IMAGE_COUNT_TO_UPLOAD = 3;
	
	int MINIMUM_RETRY_TO_UPLOAD = 6;
}
