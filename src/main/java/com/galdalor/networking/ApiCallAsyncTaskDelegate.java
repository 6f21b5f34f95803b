package com.galdalor.networking;

/***********************************************************************************************************
 * Receives the raw reply of an ApiCallAsyncTask on the UI thread. The reply is never null: a failed
 * request delivers an error JSON.
 */
public interface ApiCallAsyncTaskDelegate {

	/*** Called with the response body (or an error JSON). */
	void apiCallResult(String result);
}
