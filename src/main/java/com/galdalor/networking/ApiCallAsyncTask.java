package com.galdalor.networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galdalor.R;
import com.galdalor.utils.AppConstants;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.CommonUtils;
import com.galdalor.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/***********************************************************************************************************
 * One HTTP request to the server. Built by AsyncTaskForRequest and started with task.execute(task).
 * While it runs a progress dialog is shown (unless turned off); the reply body goes to the delegate on the
 * UI thread.
 */
public class ApiCallAsyncTask extends AsyncTask<ApiCallAsyncTask, Void, String> {

	private static final int TIMEOUT_MILLIS = 15000;

	private final Context context;
	private final ApiCallAsyncTaskDelegate delegate;
	private final int method;
	private final String url;
	private final String body;
	private boolean progressBarVisible = true;
	private String progressBarMessage;
	private ProgressDialog progressDialog;

	/*** A request with the given method code (AppConstants.GET_METHOD...), full url and optional JSON body. */
	ApiCallAsyncTask(Context context, ApiCallAsyncTaskDelegate delegate, int method, String url, String body) {
		this.context = context;
		this.delegate = delegate;
		this.method = method;
		this.url = url;
		this.body = body;
	}

	/*** false runs the request without the progress dialog (background calls). */
	public void setProgressBarVisible(boolean progressBarVisible) {
		this.progressBarVisible = progressBarVisible;
	}

	/*** Text of the progress dialog; defaults to R.string.wait. */
	public void setProgressBarMessage(String progressBarMessage) {
		this.progressBarMessage = progressBarMessage;
	}

	/*** Shows the progress dialog when asked for and the context is a live Activity. */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressBarVisible && context instanceof Activity && !((Activity) context).isFinishing()) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(progressBarMessage != null ? progressBarMessage : context.getString(R.string.wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/*** Performs the HTTP request and returns the body, or an error JSON when the request failed. */
	@Override
	protected String doInBackground(ApiCallAsyncTask... params) {
		HttpURLConnection connection = null;
		try {
			Logger.debug("Request " + getMethodName() + " " + url + (body != null ? " " + body : ""));
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(getMethodName());
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setUseCaches(false);
			connection.setRequestProperty("Cookie", "session=" + new AppPreferenceManager(context).getSessionKey());
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			if (body != null && method != AppConstants.GET_METHOD) {
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(bytes);
				outputStream.close();
			}
			int code = connection.getResponseCode();
			InputStream inputStream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String result = readStream(inputStream);
			Logger.debug("Response " + code + " " + url + " " + result);
			if (result.trim().isEmpty()) {
				return CommonUtils.getInstance().getErrorJson(AppConstants.SERVER_EXCEPTION);
			}
			return result;
		} catch (IOException e) {
			Logger.debug("Request failed " + url + " " + e);
			return CommonUtils.getInstance().getErrorJson(AppConstants.NETWORK_ERROR);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/*** Closes the progress dialog and hands the reply to the delegate. */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dismissProgress();
		if (delegate != null) {
			delegate.apiCallResult(result);
		}
	}

	/*** A cancelled task only closes its progress dialog; the delegate is not called. */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		dismissProgress();
	}

	/*** Dismisses the progress dialog if it is still on a live window. */
	private void dismissProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing() && !((Activity) context).isFinishing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	/*** HTTP method name of the method code. */
	private String getMethodName() {
		switch (method) {
		case AppConstants.POST_METHOD:
			return "POST";
		case AppConstants.PUT_METHOD:
			return "PUT";
		case AppConstants.DELETE_METHOD:
			return "DELETE";
		default:
			return "GET";
		}
	}

	/*** Reads the whole stream as UTF-8 text; a null stream reads as "". */
	private static String readStream(InputStream inputStream) throws IOException {
		if (inputStream == null) {
			return "";
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, read);
		}
		inputStream.close();
		return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
	}
}
