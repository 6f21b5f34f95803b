/*
 * Keeps one process-wide websocket connection to the booking server and turns its text frames into
 * broadcasts and notifications. getInstance refreshes the shared context, preferences and user
 * role on every call, then returns the single instance. That instance passes itself as the
 * client's listener. A connect attempt sends the session key as a cookie; onConnect then sends a
 * backtick-delimited REG message, and an SRE reply marks the user registered. Errors and code-0
 * disconnects start or keep a ten-second retry timer, which reconnects until a connection
 * succeeds, the session key is missing, or the role is operator or business owner.
 */
package com.galdalor.socket;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.codebutler.android_websockets.WebSocketClient;
import com.galdalor.R;
import com.galdalor.application.ApplicationController;
import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.gcm.GcmUtils;
import com.galdalor.location.LocationTracker;
import com.galdalor.networking.AbstractApiModel;
import com.galdalor.utils.AlertDialogMessage;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;
import com.galdalor.utils.NetworkUtils;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.ErrorListener;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements AppConstants so its action, extra and role constants can be used unqualified; the
 * websocket callbacks below update the flags that the retry timer reads.
 */
public class SocketHelper implements WebSocketClient.Listener, AppConstants {

	private static AppPreferenceManager appPreferenceManager;
	/**
	 * Set only when the server answers SRE, and cleared on every disconnect or error, so it stays
	 * false between a reconnect and the next registration reply.
	 */
	private boolean isRegistedred = false;
	private boolean isConnected = false;
	private WebSocketClient webSocketClient;
	private static SocketHelper chatHelper = null;
	private static Context context;
	/**
	 * Shared by the new-job and cancel-job notifications, so whichever is posted last replaces the
	 * other in the status bar.
	 */
	public static final int NOTIFICATION_ID = 456789;
	/**
	 * Prefixes of incoming frames dispatched in onMessage; SRE is compared whole and
	 * case-insensitively, the others by case-sensitive startsWith.
	 */
	private static final String REGISTERED = "SRE";
	private static final String NEW_JOB = "NGB";
	private static final String CANCLE_JOB = "CGB";
	private Activity activity;
	private String userId;
	private ErrorListener errorListener;
	private static final String CLOSED = "CLOSE";
	private static final String PASSENGER_CURRENT_BOOKING = "PCB";
	// check is it started or not.
	private boolean isStarted;
	// an attempt is pending until it connects or fails: it is not replaced meanwhile
	private boolean isConnecting;
	/**
	 * Static and refreshed by every getInstance call; getInstance must run before any connect or
	 * tick, since both call equalsIgnoreCase on it to skip operator and business-owner accounts.
	 */
	private static String userRole;

	private static final long TEN_SECONDS = 10 * 1000;

	/**
	 * Its length is the current wall-clock time in milliseconds, which spans decades, so in
	 * practice onTick keeps firing every TEN_SECONDS until cancel() is called, and the retries
	 * live there rather than in onFinish.
	 */
	private SocketCountDownTimer socketCountDownTimer = new SocketCountDownTimer(
			System.currentTimeMillis(), TEN_SECONDS);

	protected SocketHelper() {
	}

	/**
	 * Overwrites the static preferences, context and role even when the instance already exists,
	 * so the latest caller's context wins; it is held for the life of the process, so an
	 * application context belongs here.
	 */
	public static SocketHelper getInstance(Context applicationContext) {

		appPreferenceManager = new AppPreferenceManager(applicationContext);
		userRole = appPreferenceManager.getUserRole();
		context = applicationContext;
		if (chatHelper == null) {
			chatHelper = new SocketHelper();
		}
		return chatHelper;
	}

	public boolean isRegistedred() {
		return isRegistedred;
	}

	public void setRegistedred(boolean isRegistedred) {
		this.isRegistedred = isRegistedred;
	}

	public boolean isConnected() {
		return isConnected;
	}

	public void setConnected(boolean isConnected) {
		this.isConnected = isConnected;
	}

	public WebSocketClient getWebSocketClient() {
		return webSocketClient;
	}

	public void setWebSocketClient(WebSocketClient webSocketClient) {
		this.webSocketClient = webSocketClient;
	}

	/**
	 * call to connect to the chat service
	 */
	public void initSocketHelper() {

		// Skips the attempt when already connected; connectChatService also refuses while an
		// attempt is pending, so repeated calls do not stack clients.
		if (!isConnected()) {

			connectChatService(errorListener);
		}
	}

	/**
	 * checks if it socket service is connected or not <br>
	 */
	private void checkChatServiceConnected() {
		if (socketCountDownTimer != null) {
			// isStarted stops a second error or disconnect from restarting a countdown that is
			// already running; cancel before start discards any pending countdown before a new one
			// begins.
			if (!isStarted) {
				isStarted = true;
				socketCountDownTimer.cancel();
				socketCountDownTimer.start();
			}
		}
	}

	/**
	 * retries the connection on every tick while the socket is not connected
	 */
	private class SocketCountDownTimer extends CountDownTimer {

		public SocketCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Reconnects only while disconnected, logged in (session key neither null nor empty)
			// and not an operator or business owner; the null check must stay ahead of equals.
			// When any condition fails the timer stops and clears isStarted, so a later error can
			// start it again. A tick during a pending attempt is ignored by connectChatService.
			if (!isConnected()
					&& !(appPreferenceManager.getSessionKey() == (null))
					&& !appPreferenceManager.getSessionKey().equals("")&&!userRole.equalsIgnoreCase(OPERATOR_ROLE)&&!userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE)) {
				connectChatService(errorListener);
			} else {
				// otherwise stop retrying
				socketCountDownTimer.cancel();
				isStarted = false;
			}
		}

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * connects to the chat service
	 * 
	 * @param errorListener
	 */
	private void connectChatService(ErrorListener errorListener) {
		// Guards: network available, role allowed and no attempt in flight; otherwise the call
		// does nothing and no callback follows.
		if (NetworkUtils.getInstance().isNetworkAvailable(context)&&!userRole.equalsIgnoreCase(OPERATOR_ROLE)&&!userRole.equalsIgnoreCase(BUSINESS_OWNER_ROLE) && !isConnecting) {
			// The session key travels in a Cookie header as session=<key>, e.g. key k1 gives
			// session=k1.
			List<BasicNameValuePair> basicNameValuePair = Arrays
					.asList(new BasicNameValuePair(
							"Cookie", "session="
									+ appPreferenceManager.getSessionKey()));

			// The singleton is passed as listener, so every callback below acts on this shared
			// instance.
			WebSocketClient client = new WebSocketClient(URI
					.create(AbstractApiModel.SOCKET_URL), chatHelper,
					basicNameValuePair);

			// Set before connect() so a tick arriving mid-handshake is ignored; onConnect, onError
			// and onDisconnect each clear it.
			isConnecting = true;
			setWebSocketClient(client);
			getWebSocketClient().connect();

		}
	}

	@Override
	public void onConnect() {
		Logger.debug("Chat connected");
		// Stops retrying and marks the link up before registering, because registration sends
		// through the open client and the server then answers SRE.
		socketCountDownTimer.cancel();
		isStarted = false;
		setConnected(true);
		isConnecting = false;
		registerUserToChatService();
	}

	/**
	 * called on disconnect
	 */
	public void dissconnectSocket() {
		if (socketCountDownTimer != null)
			socketCountDownTimer.cancel();
		// Clearing isStarted lets the next error or code-0 disconnect start the retry timer again.
		isStarted = false;
		if (getWebSocketClient() != null)
			getWebSocketClient().disconnect();
	}

	/**
	 * sends message to register user to the chat service
	 */
	public void registerUserToChatService() {
		if (appPreferenceManager == null)
			 Logger.debug("Apppreferece manage is null");
		userId = appPreferenceManager.getUserId();
		String deviceToken = GcmUtils.getInstance(context).getRegIdFromPref();
		String sessionKey = appPreferenceManager.getSessionKey();
		String registerMessage = createRegisterUserMessage(userId, deviceToken,
				sessionKey);
		// Parsing and rejoining through SocketMessage leaves plain values unchanged, e.g. user 7,
		// token abc and key k1 go out as REG`7`abc`k1.
		SocketMessage chatMessage = new SocketMessage(registerMessage);
		 Logger.debug("Chat Message---> register user " + userId);
		// Needs the client set by connectChatService; onConnect calls this once the socket is
		// open.
		getWebSocketClient().send(chatMessage.toString());

	}

	/**
	 * called on message recieved
	 */
	@Override
	public void onMessage(String message) {

		Logger.debug("Web com.masa.socket-->" + message);
		// Marks the user registered and broadcasts SOCKET_STATUS_BROADCAST with true, the
		// counterpart of the false sent from onDisconnect.
		if (message.equalsIgnoreCase(SocketHelper.REGISTERED)) {
			setRegistedred(true);
			 Logger.debug(message);
			Intent intent = new Intent();
			intent.setAction(SOCKET_STATUS_BROADCAST);
			intent.putExtra(SOCKET_STATUS_BROADCAST, true);
			context.sendBroadcast(intent);
		} else if (message.startsWith(SocketHelper.CANCLE_JOB)) {
			sendCancelJobByPassengerNotification();
		} else if (message.startsWith(SocketHelper.NEW_JOB)) {
			// A bare NGB with no payload is ignored; otherwise the arrival time is stored through
			// a fresh preference instance and the job is shown.
			if (!message.equalsIgnoreCase(SocketHelper.NEW_JOB)) {
				AppPreferenceManager appPreferenceManager = new AppPreferenceManager(
						context);
				appPreferenceManager.setNewJobTime(System.currentTimeMillis());
				sendNewJobNotification(message);
			}
		} else if (message.startsWith(SocketHelper.CLOSED)) {
			// CLOSE ends the session: the socket is closed, stored preferences are wiped and the
			// LocationTracker service is stopped.
			dissconnectSocket();
			appPreferenceManager.clearAllData();
			Intent locationIntent = new Intent(context.getApplicationContext(),
					LocationTracker.class);
			context.stopService(locationIntent);

		} else if (message.startsWith(PASSENGER_CURRENT_BOOKING)) {
			// only for users that are not drivers
			if (!appPreferenceManager.getUserRole().equalsIgnoreCase(DRIVER)
					&& !appPreferenceManager.getUserRole().equalsIgnoreCase("")) {
				Intent intent = new Intent();
				intent.setAction(PASSENGER_CURRENT_BOOKING_BROADCAST);
				// replace removes every occurrence of PCB, and not just the prefix: PCB,{...}
				// yields {...}.
				intent.putExtra(PASSENGER_CURRENT_BOOKING_JSON,
						message.replace("PCB,", ""));
				context.sendBroadcast(intent);
			}

		}

	}

	/**
	 * creates message to register the user
	 * 
	 * @param deviceId
	 * @param sessionKey
	 * @return form as <b>REG`"+userId+"`"+deviceId+"`"+sessionKey </b>
	 */
	private String createRegisterUserMessage(String userId, String deviceId,
			String sessionKey) {
		String registerMessage = SocketMessage.CHAT_MESSAGE_PREFIX_REGISTER
				+ "`" + userId
				+ "`" + deviceId
				+ "`" + sessionKey;
		return registerMessage;
	}

	@Override
	public void onMessage(byte[] data) {
		 // Binary frames are only logged; toString on a byte array prints the array reference, not
		 // its contents.
		 Logger.debug("New Message Recieved-->" + data.toString());
	}

	@Override
	public void onDisconnect(int code, String reason) {
		 Logger.debug("Chat disconnected--->" + code + ":" + reason);
		isConnecting = false;
		setConnected(false);
		setRegistedred(false);
		// a lost connection keeps or starts the retry timer, any other close stops it
		if (code == 0){
			checkChatServiceConnected();
		} else {
			socketCountDownTimer.cancel();
			isStarted = false;
		}
		// Sent on every disconnect, whatever the code, so listeners see the socket as down.
		Intent intent = new Intent();
		intent.setAction(SOCKET_STATUS_BROADCAST);
		intent.putExtra(SOCKET_STATUS_BROADCAST, false);
		context.sendBroadcast(intent);
	}

	@Override
	public void onError(Exception error) {
		 Logger.debug("exeception-->" + error.getMessage());
		// Errors always reset the flags and start or keep the retry timer, unlike disconnects,
		// where the close code decides.
		isConnecting = false;
		setConnected(false);
		setRegistedred(false);
		checkChatServiceConnected();

	}

	/**
	 * broadcast new job message
	 * 
	 * @param message
	 */
	private void sendNewJobNotification(String message) {
		// Any open alert dialog is dismissed first, whichever branch follows.
		AlertDialogMessage.cancelPreviousAlertDialog();
		// While the app is paused the driver gets a system notification; otherwise the running UI
		// is told by broadcast.
		if (ApplicationController.IS_PAUSED) {
			String msg = "Hi "
					+ appPreferenceManager.getFirstName()
					+ " "
					+ appPreferenceManager.getLastName()
					+ "\n"
					+ context
							.getString(R.string.new_job_dialog_notification_msg);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent(context, DriverMenuActivity.class);

			i.putExtra(NEW_JOB_NOTIFICATION, true);
			// The payload is the frame with NGB, removed, e.g. NGB,{...} becomes {...}; the
			// broadcast below carries the same value.
			i.putExtra(TOUR_MODEL,message.replace("NGB,", ""));
			// Request code 0 and the same target activity in both notification methods give one
			// shared PendingIntent, so FLAG_UPDATE_CURRENT overwrites its extras with the latest
			// ones.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon_notification_gcm)
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);

			mBuilder.setContentIntent(contentIntent);
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mNotificationManager.notify(SocketHelper.NOTIFICATION_ID,
					mBuilder.build());
		} else {
			
			Intent intent = new Intent();
			intent.setAction(NEW_JOB_BROADCAST);
			intent.putExtra(TOUR_MODEL,message.replace("NGB,", ""));

			context.sendBroadcast(intent);
		}

	}

	/**
	 * notifies the driver that the passenger cancelled the job
	 */
	private void sendCancelJobByPassengerNotification() {
		// Mirrors sendNewJobNotification but carries no payload: the notification intent only
		// flags the cancellation, and the broadcast has no extras.
		AlertDialogMessage.cancelPreviousAlertDialog();
		if (ApplicationController.IS_PAUSED) {
			String msg = "Hi "
					+ appPreferenceManager.getFirstName()
					+ " "
					+ appPreferenceManager.getLastName()
					+ "\n"
					+ context
							.getString(R.string.cancel_job_dialog_notification_msg);
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent i = new Intent(context, DriverMenuActivity.class);

			i.putExtra(
					CANCEL_JOB_BY_PASSENGER_NOTIFICATION,
					true);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon_notification_gcm)
					.setContentTitle(context.getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);

			mBuilder.setContentIntent(contentIntent);
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			mNotificationManager.notify(SocketHelper.NOTIFICATION_ID,
					mBuilder.build());
		} else {
			Intent intent = new Intent();
			intent.setAction(CANCEL_JOB_BROADCAST);
			context.sendBroadcast(intent);
		}

	}

}
