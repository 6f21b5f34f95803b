package com.galdalor.gcm;

import android.content.Context;

import com.galdalor.networking.ApiCallAsyncTask;
import com.galdalor.networking.ApiCallAsyncTaskDelegate;
import com.galdalor.networking.AsyncTaskForRequest;
import com.galdalor.utils.Logger;

import java.util.UUID;

/**
 * Registers this device with the app server. There is no push service here, so the registration
 * id is an installation id made once (a random UUID) and kept like a push registration id.
 */
public class RegisterDeviceToAppServer {

	private final Context appContext;

	public RegisterDeviceToAppServer(Context appContext) {
		this.appContext = appContext;
	}

	/***
	 * Takes the stored registration id, or makes and stores one, and posts it to the server in
	 * the background.
	 */
	public void startRegisteringDevice() {
		GcmUtils gcmUtils = GcmUtils.getInstance(appContext);
		String regId = gcmUtils.getRegistrationId();
		if (regId.length() == 0) {
			regId = UUID.randomUUID().toString();
			gcmUtils.storeRegistrationId(regId);
		}
		ApiCallAsyncTask task = AsyncTaskForRequest.getRegisterDeviceApiTask(appContext, regId,
				new RegisterDeviceResult());
		task.setProgressBarVisible(false);
		task.execute(task);
	}

	private class RegisterDeviceResult implements ApiCallAsyncTaskDelegate {
		@Override
		public void apiCallResult(String result) {
			Logger.debug("Register device: " + result);
		}
	}
}
