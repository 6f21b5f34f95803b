/*
 * Tests what SplashActivity launches at start-up, using the AppTest helpers: `start` builds the
 * splash, `nextStarted` reads the intent it launched, and `prefs()` and `server` set the inputs
 * beforehand. A stored session decides the route: no session goes to the login chooser, a verified
 * session goes to its role's menu, and an unverified one goes to phone verification. The server's
 * release pair decides whether an update dialog appears and whether it can be skipped. The last
 * two tests cover the camera permission request and check that start-up happens exactly once after
 * it.
 */
package com.galdalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.galdalor.driver.DriverMenuActivity;
import com.galdalor.passenger.PassengerMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/*** Start-up: the splash routes by the stored session and role, and by the server's release answer. */
public class SplashTest extends AppTest {

	/**
	 * Starts a fresh splash with no extras and returns the first intent it launched, so one test
	 * can call it several times after changing the stored session.
	 */
	private Intent splashNext() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		return nextStarted(splash);
	}

	/**
	 * Writes the key, role and user data together with verified true, so the splash sees a
	 * complete, verified session for that role.
	 */
	private void storeSession(String role) {
		prefs().setSessionKey("stored-key");
		prefs().setUserRole(role);
		prefs().setUserData("{\"userRole\":\"" + role + "\",\"verified\":true}");
	}

	@Test
	public void withoutSessionOpensChooserWhoseButtonsOpenLoginWithTheirType() throws Exception {
		Intent next = splashNext();
		assertEquals(LoginChooserActivity.class.getName(), next.getComponent().getClassName());
		LoginChooserActivity chooser = follow(next);
		// The two arrays are paired by index: the i-th button must put the i-th label into
		// LOGIN_TYPE, so btn_driver gives "Driver Login".
		int[] buttons = {R.id.btn_customer, R.id.btn_driver, R.id.btn_operator, R.id.btn_business_owner};
		String[] types = {"Customer Login", "Driver Login", "Operator Login", "Corporate Login"};
		for (int i = 0; i < buttons.length; i++) {
			// Each click's intent is read before the next click, so every label is checked against
			// its own button.
			click(chooser, buttons[i]);
			Intent login = nextStarted(chooser);
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(types[i], login.getStringExtra("LOGIN_TYPE"));
		}
	}

	@Test
	public void storedSessionsOpenTheirRolesMenu() throws Exception {
		storeSession("passenger");
		assertEquals(PassengerMenuActivity.class.getName(), splashNext().getComponent().getClassName());
		storeSession("driver");
		assertEquals(DriverMenuActivity.class.getName(), splashNext().getComponent().getClassName());
		// This assertion expects an operator session to open PassengerMenuActivity, as a passenger
		// session does.
		storeSession("operator");
		assertEquals(PassengerMenuActivity.class.getName(), splashNext().getComponent().getClassName());
		// The session key stays from the earlier calls and only verified becomes false, which is
		// what sends this run to phone verification.
		prefs().setUserData("{\"userRole\":\"passenger\",\"verified\":false}");
		prefs().setUserRole("passenger");
		Intent verify = splashNext();
		assertEquals(PhoneVerificationActivity.class.getName(), verify.getComponent().getClassName());
		assertTrue(verify.getBooleanExtra("IS_PASSENGER", false));
	}

	@Test
	public void optionalReleaseOffersLaterWhichGoesOn() throws Exception {
		// With this pair the dialog offers both Later and Update now; Later lets start-up go on to
		// the chooser.
		server.setReleases("1.1", "1.0");
		SplashActivity splash = start(SplashActivity.class, null);
		Dialog dialog = waitForDialogText(string(R.string.later));
		assertTrue(findText(dialog.getWindow().getDecorView(), string(R.string.update_now)) != null);
		clickDialogText(dialog, string(R.string.later));
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void mandatoryReleaseOffersOnlyUpdateOrExit() throws Exception {
		// With this pair Later is absent, so the user can only update or exit.
		server.setReleases("1.2", "1.1");
		SplashActivity splash = start(SplashActivity.class, null);
		Dialog dialog = waitForDialogText(string(R.string.update_now));
		assertTrue(findText(dialog.getWindow().getDecorView(), string(R.string.exit)) != null);
		assertNull(findText(dialog.getWindow().getDecorView(), string(R.string.later)));
		clickDialogText(dialog, string(R.string.exit));
		// Exit finishes the splash instead of starting another activity.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverDownShowsRetryWhichCallsAgain() throws Exception {
		// The release check fails while the server is stopped; starting it again before Retry lets
		// the second call succeed.
		server.stop();
		SplashActivity splash = start(SplashActivity.class, null);
		Dialog dialog = waitForDialogText(string(R.string.retry));
		assertTrue(findText(dialog.getWindow().getDecorView(), string(R.string.exit)) != null);
		server.start();
		clickDialogText(dialog, string(R.string.retry));
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	/*** The splash with the camera not granted, and the permission request it made. */
	private ActivityController<SplashActivity> askedForCamera() {
		// Camera is denied before setup, so the splash asks for it during setup.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(Manifest.permission.CAMERA, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
		// The system's permission screen.
		assertNull(shadowOf(splash.get()).getNextStartedActivity().getComponent());
		return splash;
	}

	@Test
	public void grantingThePermissionOrComingBackDuringTheDelayStartsUpOnce() throws Exception {
		ActivityController<SplashActivity> splash = askedForCamera();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		splash.pause();
		// The result arrives while the splash is paused, as it does when the system permission
		// screen is on top.
		splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		// Extra pause and resume cycles stand for coming back during the start-up delay; settle()
		// then runs pending work, and the null check proves no second start.
		splash.resume().pause().resume();
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
		settle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void appSettingsOfAPermanentlyDeniedPermissionOpensTheAppsSettingsAndStartsUpOnReturn() throws Exception {
		ActivityController<SplashActivity> splash = askedForCamera();
		ShadowActivity.PermissionsRequest asked = shadowOf(splash.get()).getLastRequestedPermission();
		// A denial brings up the dialog whose "App Settings" button is clicked next.
		splash.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		clickDialogText(waitForDialogText("App Settings"), "App Settings");
		Intent settings = nextStarted(splash.get());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The data URI is "package:" plus this app's package name, so settings opens this app's
		// own page.
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		// The splash must stay alive while settings is open so it can start up on return.
		assertFalse(splash.get().isFinishing());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Coming back with the camera now granted continues start-up to the chooser.
		splash.pause().resume();
		assertEquals(LoginChooserActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
	}
}
