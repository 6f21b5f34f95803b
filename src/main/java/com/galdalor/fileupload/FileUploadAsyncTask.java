/*
 * Sends one multipart/form-data POST: the text fields first, then each file part in the order
 * addFilePart added them, then the closing boundary. Callers add the parts and set the URL and
 * activity before execute. onPreExecute then reads the session key and shows a wait dialog that
 * back cannot close, but only when an activity is set. Progress is a whole percent of the summed
 * file sizes. A 200 reply body goes to postExecute; anything else goes to onError with the message
 * kept in error.
 */
package com.galdalor.fileupload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.galdalor.R;
import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads files (and optional text fields) to the upload URL as a multipart/form-data POST and
 * hands the server's reply to the delegate.
 */
public class FileUploadAsyncTask extends AsyncTask<FileUploadAsyncTask, Integer, String> {

	private static final int TIMEOUT_MS = 60000;
	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	private final FileUploadApiDelegate delegate;
	private final Map<String, String> formFields;
	/**
	 * Keeps file parts in insertion order; adding the same field name again replaces the earlier
	 * path in its first slot.
	 */
	private final LinkedHashMap<String, String> fileParts = new LinkedHashMap<String, String>();
	private String fileUploadUrl;
	private Activity activity;
	/**
	 * Stays empty when no activity is set, so the cookie is then sent as session= with no value.
	 */
	private String sessionKey = "";
	private ProgressDialog progressDialog;
	private String error;

	/***
	 * formFields: extra text fields sent with the files, or null.
	 */
	public FileUploadAsyncTask(FileUploadApiDelegate delegate, Map<String, String> formFields) {
		this.delegate = delegate;
		this.formFields = formFields;
	}

	/***
	 * Adds the file at localFilePath under the form field name.
	 */
	public void addFilePart(String formFieldName, String localFilePath) {
		fileParts.put(formFieldName, localFilePath);
	}

	public void setFileUploadUrl(String url) {
		this.fileUploadUrl = url;
	}

	/***
	 * The activity showing the progress; its session is sent with the upload.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		if (activity != null) {
			String key = new AppPreferenceManager(activity).getSessionKey();
			sessionKey = key == null ? "" : key;
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getResources().getString(R.string.wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		if (delegate != null) {
			delegate.preExecute();
		}
	}

	@Override
	protected String doInBackground(FileUploadAsyncTask... params) {
		// The millisecond time makes the boundary differ between uploads; it is written with two
		// leading hyphens before every part.
		String boundary = "----galdalor" + System.currentTimeMillis();
		HttpURLConnection connection = null;
		try {
			long totalBytes = 0;
			// A missing file has length 0 here, so it adds nothing to the total.
			for (String path : fileParts.values()) {
				totalBytes += new File(path).length();
			}
			connection = (HttpURLConnection) new URL(fileUploadUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Cookie", "session=" + sessionKey);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			if (formFields != null) {
				for (Map.Entry<String, String> field : formFields.entrySet()) {
					out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
					out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					// Values are written as UTF-8 with write because writeBytes keeps only the low
					// byte of each char; names and headers go through writeBytes.
					out.write(field.getValue().getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			long sentBytes = 0;
			for (Map.Entry<String, String> part : fileParts.entrySet()) {
				File file = new File(part.getValue());
				out.writeBytes(TWO_HYPHENS + boundary + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END);
				out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
						sentBytes += length;
						if (totalBytes > 0) {
							// Files of 3000 and 1000 bytes give 75 after the first file and 100
							// after the second; with a total of 0, no progress is published.
							publishProgress((int) (sentBytes * 100 / totalBytes));
						}
					}
				} finally {
					in.close();
				}
				out.writeBytes(LINE_END);
			}
			// The final boundary ends with two extra hyphens to close the body.
			out.writeBytes(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
			out.flush();
			out.close();

			int responseCode = connection.getResponseCode();
			// From 400 up the body comes from the error stream, which may be null and then yields
			// an empty body.
			InputStream responseStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			if (responseStream != null) {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = responseStream.read(buffer)) != -1) {
					response.write(buffer, 0, length);
				}
				responseStream.close();
			}
			String body = response.toString("UTF-8");
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// Any code other than 200, even another 2xx, becomes an error such as "HTTP 404 "
				// followed by the body.
				error = "HTTP " + responseCode + " " + body;
				return null;
			}
			return body;
		} catch (IOException e) {
			Logger.debug("Upload to " + fileUploadUrl + ": " + e.getMessage());
			// Exceptions without a message fall back to toString, so this path never passes a null
			// to onError.
			error = e.getMessage() == null ? e.toString() : e.getMessage();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (delegate != null) {
			delegate.publishProgress(values);
		}
	}

	@Override
	protected void onPostExecute(String json) {
		// The wait dialog closes before the delegate runs, on error as well.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (delegate == null) {
			return;
		}
		if (json == null) {
			delegate.onError(error);
		} else {
			delegate.postExecute(json);
		}
	}
}
