package com.galdalor.networking;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.galdalor.application.ApplicationController;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.Logger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/***********************************************************************************************************
 * While running, asks the server every 30 s for the count of unread notifications, keeps it in
 * ApplicationController.BADGE_COUNT and broadcasts it (AppConstants.BADGE_COUNT_BROADCAST, int extra
 * AppConstants.BADGE_COUNT).
 */
public class BadgeCountService extends Service {

	private static final long POLL_INTERVAL_MILLIS = 30000;

	private Handler handler;
	private PollRunnable pollRunnable;
	private ApiCallAsyncTask badgeCountApiCallAsyncTask;

	/*** Starts polling on the first start; later starts leave the running poll as it is. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (handler == null) {
			handler = new Handler();
			pollRunnable = new PollRunnable();
			handler.post(pollRunnable);
		}
		return START_STICKY;
	}

	/*** Stops polling and drops a request still running. */
	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacks(pollRunnable);
			handler = null;
		}
		if (badgeCountApiCallAsyncTask != null) {
			badgeCountApiCallAsyncTask.cancel(true);
			badgeCountApiCallAsyncTask = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*** One poll: requests the count and schedules the next poll. */
	private class PollRunnable implements Runnable {

		@Override
		public void run() {
			if (handler == null) {
				return;
			}
			badgeCountApiCallAsyncTask = AsyncTaskForRequest.getBadgeCountApiTask(BadgeCountService.this, new BadgeCountApiResult());
			badgeCountApiCallAsyncTask.execute(badgeCountApiCallAsyncTask);
			handler.postDelayed(this, POLL_INTERVAL_MILLIS);
		}
	}

	/*** Stores and broadcasts the count of a {"count":n} reply; other replies are ignored. */
	private class BadgeCountApiResult implements ApiCallAsyncTaskDelegate {

		@Override
		public void apiCallResult(String result) {
			if (handler == null) {
				return;
			}
			try {
				JsonElement element = JsonParser.parseString(result);
				if (!element.isJsonObject()) {
					return;
				}
				JsonObject jsonObject = element.getAsJsonObject();
				if (!jsonObject.has("count") || jsonObject.get("count").isJsonNull()) {
					Logger.debug("Badge count not read: " + result);
					return;
				}
				int count = jsonObject.get("count").getAsInt();
				ApplicationController.BADGE_COUNT = count;
				Intent intent = new Intent(AppConstants.BADGE_COUNT_BROADCAST);
				intent.putExtra(AppConstants.BADGE_COUNT, count);
				sendBroadcast(intent);
			} catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
				Logger.debug("Badge count not read: " + result);
			}
		}
	}
}
