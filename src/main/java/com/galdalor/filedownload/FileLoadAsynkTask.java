/*
 * Fetches one file over HTTP on a background thread, sending the stored session key as a session
 * cookie. It writes the body to the model's local path after making sure the given directory
 * exists. Only a 200 reply writes the file; other codes and I/O errors return false, and an I/O
 * error deletes whatever was written. On the UI thread the delegate gets the local path on
 * success, then the completion callback in either case.
 */
package com.galdalor.filedownload;

import android.app.Activity;
import android.os.AsyncTask;

import com.galdalor.utils.AppPreferenceManager;
import com.galdalor.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads model.imageUrl into model.imageLocalPath (creating the directory), then tells the
 * delegate: the file is available (on success) and the download has ended.
 */
public class FileLoadAsynkTask extends AsyncTask<FileLoadAsynkTask, Void, Boolean> {

	private static final int TIMEOUT_MS = 30000;

	private final FileLoadAsyncTaskListDelegate delegate;
	private final FileDownloadModel model;
	private final String directory;
	private final String sessionKey;

	public FileLoadAsynkTask(FileLoadAsyncTaskListDelegate delegate, FileDownloadModel model, String directory,
			Activity activity) {
		this.delegate = delegate;
		this.model = model;
		this.directory = directory;
		// The key is read once here, on the thread that builds the task; a null key is sent as an
		// empty cookie value.
		this.sessionKey = new AppPreferenceManager(activity).getSessionKey();
	}

	@Override
	protected Boolean doInBackground(FileLoadAsynkTask... params) {
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File target = new File(model.getImageLocalPath());
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(model.getImageUrl()).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestProperty("Cookie", "session=" + (sessionKey == null ? "" : sessionKey));
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.debug("Download " + model.getImageUrl() + ": HTTP " + connection.getResponseCode());
				// No file is opened or written for a non-200 reply.
				return Boolean.FALSE;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
				in.close();
			}
			return Boolean.TRUE;
		} catch (IOException e) {
			Logger.debug("Download " + model.getImageUrl() + ": " + e.getMessage());
			// A failed copy may leave a partial file, so it is removed.
			target.delete();
			return Boolean.FALSE;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (delegate == null) {
			return;
		}
		if (success) {
			delegate.imageLoadAsyncTaskListUpdates(model.getImageLocalPath());
		}
		delegate.imageLoadAsyncTaskListOnComplete();
	}
}
