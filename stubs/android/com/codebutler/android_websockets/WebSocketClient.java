// Stand-in for com.codebutler.android_websockets.WebSocketClient (not served): the called members, handing on to org.java-websocket's client.
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebSocketClient {

	/** Callbacks; they arrive on the socket's own thread. */
	public interface Listener {

		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		/** code 0: the connection ended without a close frame (lost, refused, reset); else the close code. */
		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final URI uri;
	private final Listener listener;
	private final List<BasicNameValuePair> extraHeaders;
	private Connection connection;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders) {
		this.uri = uri;
		this.listener = listener;
		this.extraHeaders = extraHeaders;
	}

	/*** Starts connecting on a thread of its own and returns at once; the extra headers go into the handshake. */
	public synchronized void connect() {
		if (connection != null && !connection.isClosed()) {
			return;
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				headers.put(header.getName(), header.getValue());
			}
		}
		connection = new Connection(uri, headers);
		connection.connect();
	}

	/*** Closes the connection (normal closure); returns at once. */
	public synchronized void disconnect() {
		if (connection != null) {
			connection.close();
		}
	}

	/*** Sends a text frame. */
	public synchronized void send(String message) {
		if (connection == null) {
			throw new IllegalStateException("not connected");
		}
		connection.send(message);
	}

	private class Connection extends org.java_websocket.client.WebSocketClient {

		Connection(URI uri, Map<String, String> headers) {
			super(uri, headers);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			listener.onConnect();
		}

		@Override
		public void onMessage(String message) {
			listener.onMessage(message);
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			byte[] data = new byte[bytes.remaining()];
			bytes.get(data);
			listener.onMessage(data);
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
			boolean noCloseFrame = code == CloseFrame.ABNORMAL_CLOSE || code == CloseFrame.NEVER_CONNECTED
					|| code == CloseFrame.BUGGYCLOSE;
			listener.onDisconnect(noCloseFrame ? 0 : code, reason);
		}

		@Override
		public void onError(Exception ex) {
			listener.onError(ex);
		}
	}
}
