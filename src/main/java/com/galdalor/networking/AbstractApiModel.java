package com.galdalor.networking;

/***********************************************************************************************************
 * Server addresses of the app, all over TLS, as the session cookie goes with every call and the socket.
 * SERVER_HOST is the one setting: every HTTPS url, the image and csv paths and the WebSocket address are
 * built from it.
 */
public abstract class AbstractApiModel {

	public static final String SERVER_HOST = "127.0.0.1";
	public static final String SERVER_BASE_IP = "https://" + SERVER_HOST + ":8085";
	public static final String SERVER_BASE_PROJECT_NAME = "/galdalor";
	public static final String SOCKET_URL = "wss://" + SERVER_HOST + ":9092/websocket";
	public static final String USER_IMAGE_UPLOAD = "/galdalor/api/user/image";
	public static final String CSV_DOWNLOAD_URL = "/galdalor/csv/";

	/*** Prefix of the app's own HTTP api. */
	public static final String API_URL = SERVER_BASE_IP + SERVER_BASE_PROJECT_NAME + "/api";

	/*** Google Distance Matrix and Geocoding web apis, answered by the same server. */
	public static final String DISTANCE_MATRIX_URL = SERVER_BASE_IP + "/maps/api/distancematrix/json";
	public static final String GEOCODE_URL = SERVER_BASE_IP + "/maps/api/geocode/json";
}
