/*
 * Receives FileUploadAsyncTask's start, percent progress, reply body and error message callbacks.
 */
package com.galdalor.fileupload;

/**
 * Callbacks of FileUploadAsyncTask.
 */
public interface FileUploadApiDelegate {
	void preExecute();

	void publishProgress(Integer[] values);

	void postExecute(String json);

	void onError(String error);
}
