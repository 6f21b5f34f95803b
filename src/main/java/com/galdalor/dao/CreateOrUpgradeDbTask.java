/*
 * Creates or upgrades the SQLite database in the background: init sets up the helper, and
 * getDatabase opens it. The result goes back to an optional delegate on the UI thread.
 */
package com.galdalor.dao;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Opens (creating or upgrading) the database in the background and reports on the UI thread.
 */
public class CreateOrUpgradeDbTask extends AsyncTask<Void, Void, Boolean> {

	public interface DbTaskDelegate {
		void dbTaskCompletedWithResult(Boolean result);
	}

	private final DbTaskDelegate delegate;
	private final Context appContext;

	public CreateOrUpgradeDbTask(DbTaskDelegate delegate, Context appContext) {
		this.delegate = delegate;
		this.appContext = appContext;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			DbHelper.init(appContext);
			// Opening the database is what runs the helper's create or upgrade step, so that work
			// happens here, off the UI thread.
			DbHelper.getDatabase();
			return Boolean.TRUE;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The delegate is optional; when it is null, the task only prepares the database.
		if (delegate != null) {
			delegate.dbTaskCompletedWithResult(result);
		}
	}
}
