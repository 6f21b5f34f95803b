/*
 * Splits a backtick-delimited protocol string into parts, reading a doubled backtick as a literal
 * one, and classifies it by its leading prefix. toString reverses the split, doubling backticks in
 * every part after the first, so a parsed plain message round-trips unchanged. Static factories
 * build error, server-started, private and relay strings, and unwrap a relay by dropping its first
 * part and reparsing the rest. SocketHelper uses it to frame the REG registration message.
 */
package com.galdalor.socket;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SocketMessage {

	// message types, determined by the 3 letter prefix of a message
	public static final int CHAT_MESSAGE_TYPE_INVALID = 0;
	public static final int CHAT_MESSAGE_TYPE_REGISTER = 1;
	public static final int CHAT_MESSAGE_TYPE_GROUP = 2;
	public static final int CHAT_MESSAGE_TYPE_PRIVATE = 3;
	public static final int CHAT_MESSAGE_TYPE_ERROR = 4;
	public static final int CHAT_MESSAGE_TYPE_SUCCESS_REGISTER = 5;
	public static final int CHAT_MESSAGE_TYPE_RELAY = 6;
	public static final int CHAT_MESSAGE_TYPE_SERVER_STARTED = 7;
	public static final int CHAT_MESSAGE_TYPE_CAME_ONLINE = 8;
	public static final int CHAT_MESSAGE_TYPE_DISCONNECTED = 9;
	public static final int CHAT_MESSAGE_TYPE_HISTORY = 10;
	public static final int CHAT_MESSAGE_TYPE_ONLINE_STATUS = 11;
	public static final int CHAT_MESSAGE_TYPE_RECENT_MESSGAE = 12;
	public static final int CHAT_MESSAGE_TYPE_USER_WISE_HISTORY = 13;
	public static final String GPS = "GPS";
	
	// delimiter between the parts of a message
	private static final String CHAT_MESSAGE_DELIMITER = "`";
	public static final String CHAT_MESSAGE_PREFIX_SERVER_STARTED = "SER";
	public static final String CHAT_MESSAGE_PREFIX_REGISTER = "REG";
	public static final String CHAT_MESSAGE_PREFIX_GROUP = "GRP";
	public static final String CHAT_MESSAGE_PREFIX_PRIVATE = "PRV";
	public static final String CHAT_MESSAGE_PREFIX_ERROR = "ERR";
	public static final String CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER = "SRE";
	public static final String CHAT_MESSAGE_PREFIX_RELAY = "REL";
	public static final String CHAT_MESSAGE_PREFIX_CAME_ONLINE = "CAM";
	public static final String CHAT_MESSAGE_PREFIX_DISCONNECTED = "DIS";
	public static final String CHAT_MESSAGE_PREFIX_HISTORY = "HIR";
	public static final String CHAT_MESSAGE_PREFIX_ONLINE_STATUS = "UOS";
	public static final String CHAT_MESSAGE_PREFIX_RECENT_MESSGAE = "RCM";
	public static final String CHAT_MESSAGE_PREFIX_USER_WISE_HISTORY = "UCH";
	
	
	
	private String message;
	/**
	 * Stays INVALID when no known prefix matches.
	 */
	private int messageType = CHAT_MESSAGE_TYPE_INVALID;
	private List<String> messageParts = new ArrayList<String>(3);
	/**
	 * Set only by createChatMessageFromRelayMessage.
	 */
	private boolean relayedMessage = false;
	/**
	 * -1 means no timestamp has been appended yet.
	 */
	private long appendedTimestamp = -1;
	
	/**
	 * Parts and type are computed once here from the raw string, which is kept as given.
	 */
	public SocketMessage(String message) {
		this.message = message;
		populateMessageParts();
		determineMessageType();
	}

	// to populate message parts; a doubled delimiter is an escaped one
	private void populateMessageParts() {

		int index = 0;
		int prev = 0;
		// Trace for REG`a``b`c: the backtick at 3 splits off REG; the one at 5 is followed by
		// another, so the scan jumps to 7; the one at 8 splits off a``b, unescaped to a`b; the
		// tail gives c. Parts: REG, a`b, c.
		while ((index = message.indexOf('`', index)) != -1) {
			if (index + 1 <= message.length() - 1  && message.charAt(index + 1) == '`') {
				index = index + 2;
			} else {
				String part = message.substring(prev, index).replaceAll("``", "`");
				messageParts.add(part);
				prev = ++index;
				
			}
		}
		// When delimiters run out, the tail starts after the last split; a string ending in a
		// single backtick leaves no trailing empty part, and an empty string gives no parts at
		// all.
		if (index == -1) {
			index = prev;
		}

		if (index <= message.length() - 1) {
			String part = message.substring(index).replaceAll("``", "`");
			messageParts.add(part);
		}
		
	}
	// to determine the message type
	private void determineMessageType() {

		// Prefixes are tested case-sensitively and the first match wins; all are distinct
		// three-letter codes, so none shadows another.
		if (message.startsWith(CHAT_MESSAGE_PREFIX_REGISTER)) {
			messageType = CHAT_MESSAGE_TYPE_REGISTER;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_GROUP)) {
			messageType = CHAT_MESSAGE_TYPE_GROUP;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_PRIVATE)) {
			messageType = CHAT_MESSAGE_TYPE_PRIVATE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_ERROR)) {
			messageType = CHAT_MESSAGE_TYPE_ERROR;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER)) {
			messageType = CHAT_MESSAGE_TYPE_SUCCESS_REGISTER;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_RELAY)) {
			messageType = CHAT_MESSAGE_TYPE_RELAY;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_SERVER_STARTED)) {
			messageType = CHAT_MESSAGE_TYPE_SERVER_STARTED;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_CAME_ONLINE)) {
			messageType = CHAT_MESSAGE_TYPE_CAME_ONLINE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_DISCONNECTED)) {
			messageType = CHAT_MESSAGE_TYPE_DISCONNECTED;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_HISTORY)) {
			messageType = CHAT_MESSAGE_TYPE_HISTORY;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_ONLINE_STATUS)) {
			messageType = CHAT_MESSAGE_TYPE_ONLINE_STATUS;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_RECENT_MESSGAE)) {
			messageType = CHAT_MESSAGE_TYPE_RECENT_MESSGAE;
		} else if (message.startsWith(CHAT_MESSAGE_PREFIX_USER_WISE_HISTORY)) {
			messageType = CHAT_MESSAGE_TYPE_USER_WISE_HISTORY;
		}

	}
	

	public int getMessageType() {
		return messageType;
	}

	public List<String> getMessageParts() {
		return messageParts;
	}

	public boolean isRelayedMessage() {
		return relayedMessage;
	}
	
	@SuppressLint("UseValueOf")
	public long appendCurrentTimestamp() {
		// Idempotent: a second call returns the first timestamp without adding another part.
		if (appendedTimestamp != -1) {
			return appendedTimestamp;
		}
		long timestamp = new Date().getTime();
		messageParts.add(new Long(timestamp).toString());
		appendedTimestamp = timestamp;
		return appendedTimestamp;
	}
	
	
	/**
	 * for send message to server
	 * 
	 * @return the parts joined by the delimiter
	 */
	@Override
	public String toString() {
		// Example: parts REG, a`b, c become REG`a``b`c, which parses back to the same three parts.
		StringBuffer buffer = new StringBuffer();
		int counter = 0;
		for (String part : messageParts) {
			if (counter > 0) {
				buffer.append(CHAT_MESSAGE_DELIMITER);
			}

			if (counter > 0) {
				buffer.append(escapeDelimiter(part));
			} else {
				buffer.append(part);
			}

			counter++;
		}
		return buffer.toString();
	}

	private static String escapeDelimiter(String message) {
		// A backtick has no special meaning in a regex or its replacement, so each one is simply
		// doubled: a`b gives a``b.
		return message.replaceAll(CHAT_MESSAGE_DELIMITER, CHAT_MESSAGE_DELIMITER
				+ CHAT_MESSAGE_DELIMITER);
	}
	
	//-------------------Static methods used to manipulate messages---------------
	

	public static SocketMessage createChatMessage(String message) {
		return new SocketMessage(message);
	}

	public static String createErrorMessage(String errorMessage) {
		// The capacity is only a starting size, and escaping can grow the buffer. Text a`b gives
		// ERR`a``b.
		StringBuffer sb = new StringBuffer(errorMessage.length() + 4);
		sb.append(CHAT_MESSAGE_PREFIX_ERROR);
		sb.append(CHAT_MESSAGE_DELIMITER);
		sb.append(escapeDelimiter(errorMessage));
		return sb.toString();
	}

	public static SocketMessage createServerStartedMessage(int serverId) {
		// serverId 12 gives SER`12, parsed into parts SER and 12 with type SERVER_STARTED.
		StringBuffer sb = new StringBuffer(6);
		sb.append(CHAT_MESSAGE_PREFIX_SERVER_STARTED);
		sb.append(CHAT_MESSAGE_DELIMITER);
		sb.append(serverId);
		return new SocketMessage(sb.toString());
	}

	public static String createCameOnlineMessage() {
		return null;

	}

	public static SocketMessage createCameOnlineChatMessage() {
		return null;

	}

	public static String createDisconnectedMessage() {
		return null;
	}

	public static SocketMessage createDisconnectedChatMessage() {
		return null;

	}

	public static String createRegisterSuccessMessage() {
		// The bare SRE text that SocketHelper treats as the registration reply.
		return CHAT_MESSAGE_PREFIX_SUCCESS_REGISTER;

	}

	public static String createRelayWrapperForPrivateMessage(
			SocketMessage message) {

		// The wrapped message is rejoined by its toString, so its prefix becomes the second part:
		// PRV`1`2`x`hi becomes REL`PRV`1`2`x`hi.
		StringBuffer sb = new StringBuffer(message.message.length() + 7);
		sb.append(CHAT_MESSAGE_PREFIX_RELAY);
		sb.append(CHAT_MESSAGE_DELIMITER);
		sb.append(message.toString());
		return sb.toString();

	}

	public static SocketMessage createChatMessageFromRelayMessage(
			SocketMessage relayMessage) {

		// skip the relay prefix and rebuild the rest as a chat message
		StringBuffer sb = new StringBuffer();

		int counter = 0;
		for (String part : relayMessage.messageParts) {

			if (counter < 1) {
				counter++;
				continue;
			}

			sb.append(escapeDelimiter(part));
			// A delimiter follows every part but the last: for parts REL, PRV, 1, 2, x, hi (size
			// 6) it is added after indices 1 to 4, giving PRV`1`2`x`hi. A relay holding only its
			// prefix yields an empty, INVALID message.
			if (counter <= relayMessage.messageParts.size() - 2) {
				sb.append(CHAT_MESSAGE_DELIMITER);
			}
			counter++;
		}

		SocketMessage chatMessage = createChatMessage(sb.toString());
		chatMessage.relayedMessage = true;
		return chatMessage;

	}

	public static SocketMessage createPrivateMessage(String message,
			String clientIdFrom, String clientIdTo,
			String privateMessageClientId) {
		// Only the text is escaped and the three ids are joined as given: text a`b from 1 to 2
		// with id x gives PRV`1`2`x`a``b, which parses into five parts ending in a`b.
		String privateRegisterMessage = CHAT_MESSAGE_PREFIX_PRIVATE
				+ CHAT_MESSAGE_DELIMITER + clientIdFrom
				+ CHAT_MESSAGE_DELIMITER + clientIdTo
				+ CHAT_MESSAGE_DELIMITER + privateMessageClientId
				+ CHAT_MESSAGE_DELIMITER + escapeDelimiter(message);

		SocketMessage chatMessage = new SocketMessage(privateRegisterMessage);
		return chatMessage;
	}
	


}
