package com.galdalor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdalor.application.ApplicationController;
import com.galdalor.passenger.ConfirmBookingActivity;
import com.galdalor.passenger.PassengerMenuActivity;
import com.galdalor.socket.SocketHelper;
import com.galdalor.utils.AppPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.GaldalorServer;

/*** Starts the replacement server on loopback for each test and drives the app as its host would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected GaldalorServer server;
	protected Application app;
	/*** The passenger's menu home(...) opened, the request Ride Now made from it. */
	protected PassengerMenuActivity menu;
	protected Intent request;
	protected ActivityController<PassengerMenuActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = new GaldalorServer(8085, 9092);
		server.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CALL_PHONE);
		// A device's package is signed; SplashActivity logs the signing key hash.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("0a0b0c")};
		ShadowPausedAsyncTask.overrideExecutor(new CountingExecutor());
		ApplicationController.activityStack.clear();
		ApplicationController.IS_JOB_ACCEPTED = ApplicationController.IS_JOB_STARTED = ApplicationController.IS_JOB_WAITING = false;
		ApplicationController.CURRENT_TOUR_ID = "";
		ApplicationController.PASSENGER_CURRENT_LAT = ApplicationController.PASSENGER_CURRENT_LNG = null;
		resetStatic("com.galdalor.socket.SocketHelper", "chatHelper");
		resetStatic("com.galdalor.utils.AppPreference", "appPreference");
	}

	/***
	 * The test ends with none of the app's work in flight: while the server still answers, the calls the app
	 * started end and their replies arrive; then the app's socket closes and Picasso stops. What these two
	 * still post stays on the main looper, which Robolectric clears before the next test.
	 */
	@After
	public void stopServer() throws Exception {
		try {
			settle();
			SocketHelper socket = (SocketHelper) resetStatic("com.galdalor.socket.SocketHelper", "chatHelper");
			if (socket != null && socket.getWebSocketClient() != null) {
				socket.dissconnectSocket();
				Field connection = WebSocketClient.class.getDeclaredField("connection");
				connection.setAccessible(true);
				// Returns once the socket's thread has told the app it closed.
				((org.java_websocket.client.WebSocketClient) connection.get(socket.getWebSocketClient())).closeBlocking();
			}
			Picasso picasso = (Picasso) resetStatic("com.squareup.picasso.Picasso", "singleton");
			if (picasso != null)
				picasso.shutdown();
		} finally {
			server.stop();
		}
	}

	/*** Lets the main looper run, without moving the clock, until none of the app's work is left on any thread. */
	protected void settle() throws Exception {
		long end = System.currentTimeMillis() + 15000;
		for (int quiet = 0; quiet < 2; Thread.sleep(10)) {
			idle();
			String working = working();
			quiet = working == null ? quiet + 1 : 0;
			if (working != null && System.currentTimeMillis() > end)
				fail("the app's work did not end: " + working);
		}
	}

	/*** What of the app still runs: an AsyncTask not done, or a thread in the app's code or in a Picasso load; null: nothing. */
	private String working() {
		if (tasksInFlight.get() > 0)
			return tasksInFlight + " AsyncTask(s)";
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.galdalor.")
						|| frame.getClassName().startsWith("com.codebutler.") || frame.getClassName().startsWith("com.squareup.picasso.BitmapHunter")
						|| frame.getClassName().startsWith("com.squareup.picasso.Dispatcher")))
					return thread.getKey().getName() + " at " + frame;
		return null;
	}

	/*** The app's AsyncTasks run one after another as AsyncTask.execute runs them, counted until each has posted its result. */
	private final AtomicInteger tasksInFlight = new AtomicInteger();

	private class CountingExecutor implements Executor {
		public void execute(final Runnable task) {
			tasksInFlight.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						tasksInFlight.decrementAndGet();
					}
				}
			});
		}
	}

	/*** Clears a singleton so each test starts with this test's application; gives the value it had. */
	private Object resetStatic(String className, String field) throws Exception {
		for (Field f : Class.forName(className).getDeclaredFields())
			if (f.getName().equals(field)) {
				f.setAccessible(true);
				Object value = f.get(null);
				f.set(null, null);
				return value;
			}
		return null;
	}

	/*** Lets posted work and server replies arrive until the condition holds, moving the clock 100 ms a turn. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(15);
		}
		fail("condition not reached");
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/*** The next activity the given one started, after waiting for it. */
	protected Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(activity).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/*** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Intent intent) throws Exception {
		assertNotNull(intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return start(type, intent);
	}

	/*** From the app's start: splash, the login chooser's button, then the login screen, ready to fill. */
	protected LoginActivity openLogin(int chooserButton) throws Exception {
		LoginChooserActivity chooser = follow(nextStarted(start(SplashActivity.class, null)));
		click(chooser, chooserButton);
		return follow(nextStarted(chooser));
	}

	/*** Logs in from the app's start and gives the screen the login opened (not yet started). */
	protected Intent login(int chooserButton, String email, String password) throws Exception {
		LoginActivity login = openLogin(chooserButton);
		type(login, R.id.et_mail_id_login, email);
		type(login, R.id.et_password_login, password);
		click(login, R.id.btn_login);
		return nextStarted(login);
	}

	// ------------------------------------------------------------------ a passenger's booking in the app

	/*** With the device at Oba Akran, logs the user in from the app's start onto the booking screen. */
	protected PassengerMenuActivity home(int button, String email, String password) throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(6.5990);
		here.setLongitude(3.3230);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		controller = Robolectric.buildActivity(PassengerMenuActivity.class, login(button, email, password)).setup();
		menu = controller.get();
		waitForAddress();
		return menu;
	}

	/*** Waits until the booking screen shows the pickup address and nearby cars. */
	protected void waitForAddress() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				TextView source = (TextView) menu.findViewById(R.id.txt_add_source);
				return source != null && source.getText().length() > 0 && !source.getText().toString().equals(string(R.string.searching))
						&& !passengerMap().getMarkers().isEmpty();
			}
		});
	}

	protected GoogleMap passengerMap() {
		return ((SupportMapFragment) menu.mContent.getChildFragmentManager().findFragmentById(R.id.mapView)).getMap();
	}

	/*** Ride Now on the booking screen and the screen it opens, which pauses the menu. */
	protected <T extends Activity> T rideNow() throws Exception {
		click(menu, R.id.btn_ride_now);
		request = nextStarted(menu);
		controller.pause();
		return follow(request);
	}

	/*** The opened screen closed: the menu gets its result and resumes. */
	protected void back(Activity screen) {
		shadowOf(menu).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
	}

	/*** Confirms the booking in its dialog and waits for the screen to close. */
	protected void confirm(final Activity confirm) throws Exception {
		click(confirm, R.id.btn_confirm_booking);
		clickDialogText(dialog(string(R.string.confirm_booking_msg)), string(R.string.yes));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return confirm.isFinishing();
			}
		});
	}

	/*** The showing dialog with this text, or null. */
	protected Dialog showing(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && findText(d.getWindow().getDecorView(), text) != null)
				return d;
		return null;
	}

	/*** Waits for a showing dialog with this text. */
	protected Dialog dialog(final String text) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return showing(text) != null;
				}
			});
		} catch (AssertionError e) {
			StringBuilder b = new StringBuilder("no dialog '" + text + "'; shown:");
			for (Dialog d : ShadowDialog.getShownDialogs())
				b.append(" [").append(d.isShowing()).append(' ').append(texts(d.getWindow().getDecorView())).append(']');
			throw new AssertionError(b + " toast: " + toast());
		}
		return showing(text);
	}

	/*** All texts under the view, for failure messages. */
	protected String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/*** Confirms the booking; the menu resumes. */
	protected void send(ConfirmBookingActivity confirm) throws Exception {
		confirm(confirm);
		back(confirm);
	}

	/*** A call to the server's HTTP API from outside the app (the driver, another device); body null: GET. */
	protected JsonElement api(String session, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://127.0.0.1:8085/galdalor/api" + path).openConnection();
		c.setRequestProperty("Cookie", "session=" + session);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/*** A session of the user, logged in from outside the app. */
	protected String sessionOf(String email, String password, String roleId) throws Exception {
		return api("", "/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"roleId\":\"" + roleId + "\"}")
				.getAsJsonObject().get("apiSessionKey").getAsString();
	}

	protected void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/*** Waits until a shown dialog holds a view with this text, and gives the dialog. */
	protected Dialog waitForDialogText(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = latestDialog();
				return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
			}
		});
		return latestDialog();
	}

	/*** Clicks the view of a dialog that shows this text. */
	protected void clickDialogText(Dialog dialog, String text) {
		View view = findText(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		view.performClick();
	}

	protected View findText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
			return root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	protected AppPreferenceManager prefs() {
		return new AppPreferenceManager(app);
	}
}
