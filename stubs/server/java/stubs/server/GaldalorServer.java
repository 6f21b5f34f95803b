/*
 * Stand-in replacement for the app's backend (HTTP API under /galdalor/api and the WebSocket at
 * /websocket), plus the two Google web APIs the app calls (Distance Matrix and Geocoding), served
 * on the same HTTP port. Not the real service: a small in-memory server, seeded from
 * stubs/server/data.json, listening on 127.0.0.1 only. Every reply is computed from the request
 * and the in-memory state. Both ports speak TLS with the self-signed certificate of stubs/server/galdalor.p12
 * (127.0.0.1 and localhost); a client trusts it through that file as its trust store.
 *
 * Start: java -cp <gson>:<Java-WebSocket>:<slf4j-api>:<classes> stubs.server.GaldalorServer [data.json]
 * (HTTPS 8085, WSS 9092). Tests: new GaldalorServer(httpPort, wsPort).start() / stop().
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.CustomSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubs.server.Records.Car;
import stubs.server.Records.Fare;
import stubs.server.Records.Notice;
import stubs.server.Records.Place;
import stubs.server.Records.Promo;
import stubs.server.Records.Transaction;
import stubs.server.Records.Trip;
import stubs.server.Records.User;

public class GaldalorServer {

	static final String API = "/galdalor/api";
	static final String DEFAULT_DATA = "stubs/server/data.json";
	/** Key and certificate of both ports, and the store's password. */
	static final String KEY_STORE = "stubs/server/galdalor.p12";
	static final String KEY_STORE_PASSWORD = "galdalor";
	static final String ERROR_BUSINESS = "ERROR-BUSSINESS";
	static final String CURRENCY = "\u20a6";

	/** Statuses of a booking that is still going on. */
	static final List<String> RUNNING = Arrays.asList("new", "assigned", "accepted", "arrived & waiting", "started");
	/** Statuses in which a driver is busy with a trip. */
	static final List<String> DRIVER_BUSY = Arrays.asList("assigned", "accepted", "arrived & waiting", "started");

	private final int httpPort;
	private final int wsPort;
	private final String dataPath;
	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();

	private HttpsServer httpServer;
	private ExecutorService executor;
	private SocketServer socketServer;

	// State, seeded from data.json; every access holds the lock of this object.
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, Trip> trips = new LinkedHashMap<String, Trip>();
	private final Map<String, WebSocket> userSockets = new HashMap<String, WebSocket>();
	private final List<Transaction> transactions = new ArrayList<Transaction>();
	private final List<Notice> notices = new ArrayList<Notice>();
	private List<Fare> fares;
	private List<Promo> promos;
	private List<Place> places;
	private JsonObject pages;
	private String latestRelease;
	private String minimumRelease;
	private double senderBenefit;
	private double receiverBenefit;
	private double averageSpeedKmh;
	private int lastUserId;
	private int lastTourId = 1000;
	private int lastTransactionId;
	private int lastNotificationId;

	/*** Starts the server on 8085 (HTTPS) and 9092 (WSS); an argument names another data file. */
	public static void main(String[] args) throws Exception {
		if (args.length > 0) {
			System.setProperty("galdalor.data", args[0]);
		}
		GaldalorServer server = new GaldalorServer(8085, 9092);
		server.start();
		System.out.println("Galdalor stand-in server: https://127.0.0.1:8085" + API + " and wss://127.0.0.1:9092/websocket");
	}

	/*** A server on the given loopback ports, with its state read from the data file. */
	public GaldalorServer(int httpPort, int wsPort) {
		this.httpPort = httpPort;
		this.wsPort = wsPort;
		this.dataPath = System.getProperty("galdalor.data", DEFAULT_DATA);
		loadData();
	}

	/*** Reads users, fares, promo codes, places, earlier notifications, pages, releases and benefits from the data file. */
	private void loadData() {
		JsonObject data;
		try {
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + dataPath, e);
		}
		List<User> list = gson.fromJson(data.get("users"), new TypeToken<List<User>>() { }.getType());
		for (User user : list) {
			if (user.favourites == null) {
				user.favourites = new ArrayList<String>();
			}
			users.put(user.userId, user);
			lastUserId = Math.max(lastUserId, Integer.parseInt(user.userId));
		}
		fares = gson.fromJson(data.get("fares"), new TypeToken<List<Fare>>() { }.getType());
		promos = gson.fromJson(data.get("promoCodes"), new TypeToken<List<Promo>>() { }.getType());
		places = gson.fromJson(data.get("places"), new TypeToken<List<Place>>() { }.getType());
		List<Notice> earlier = gson.fromJson(data.get("notices"), new TypeToken<List<Notice>>() { }.getType());
		notices.addAll(earlier);
		lastNotificationId = notices.size();
		pages = data.getAsJsonObject("pages");
		JsonObject releases = data.getAsJsonObject("releases");
		latestRelease = releases.get("latest").getAsString();
		minimumRelease = releases.get("minimum").getAsString();
		JsonObject referral = data.getAsJsonObject("referral");
		senderBenefit = referral.get("senderBenefit").getAsDouble();
		receiverBenefit = referral.get("receiverBenefit").getAsDouble();
		averageSpeedKmh = data.get("averageSpeedKmh").getAsDouble();
	}

	/*** Binds both ports on 127.0.0.1, with TLS, and returns once both listen. */
	public void start() throws IOException {
		SSLContext tls = tlsContext();
		httpServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		httpServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		httpServer.createContext("/", new ApiHandler());
		httpServer.createContext(API.substring(0, API.lastIndexOf('/')) + "/images/", new PhotoHandler());
		executor = Executors.newFixedThreadPool(4);
		httpServer.setExecutor(executor);
		httpServer.start();
		socketServer = new SocketServer(new InetSocketAddress("127.0.0.1", wsPort));
		// TLS 1.2: Java-WebSocket's server channel now and then stalls a TLS 1.3 handshake.
		socketServer.setWebSocketFactory(new CustomSSLWebSocketServerFactory(tls, new String[] {"TLSv1.2"}, null));
		socketServer.setReuseAddr(true);
		socketServer.start();
		try {
			boolean started = socketServer.started.await(10, TimeUnit.SECONDS);
			Exception failure = socketServer.failure;
			if (!started || failure != null) {
				stop();
				throw new IOException("WebSocket server did not start on port " + wsPort, failure);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	/*** A TLS context with the key and certificate of KEY_STORE. */
	private static SSLContext tlsContext() throws IOException {
		try (InputStream in = Files.newInputStream(Paths.get(KEY_STORE))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, KEY_STORE_PASSWORD.toCharArray());
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, KEY_STORE_PASSWORD.toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException("Cannot read " + KEY_STORE, e);
		}
	}

	/*** Closes both ports and the sockets. */
	public void stop() {
		if (socketServer != null) {
			// Open sockets are reset rather than left in TIME_WAIT on the port, so the next start binds at once.
			for (WebSocket conn : socketServer.getConnections()) {
				if (conn instanceof WebSocketImpl && ((WebSocketImpl) conn).getChannel() instanceof SocketChannel) {
					try {
						((SocketChannel) ((WebSocketImpl) conn).getChannel()).socket().setSoLinger(true, 0);
					} catch (IOException e) {
						// The socket is already closed.
					}
				}
			}
			try {
				socketServer.stop(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			socketServer = null;
		}
		if (httpServer != null) {
			httpServer.stop(0);
			httpServer = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/*** The last phone-verification code issued to this email, or null. */
	public synchronized String codeFor(String email) {
		User user = userByEmail(email);
		return user == null ? null : user.code;
	}

	/*** Sets the latest and the minimum supported release versions. */
	public synchronized void setReleases(String latest, String minimum) {
		latestRelease = latest;
		minimumRelease = minimum;
	}

	// ------------------------------------------------------------------ HTTP

	/**
	 * Reads a request and writes the JSON answer (always HTTP 200).
	 */
	private class ApiHandler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String reply;
			try {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
				String body = readBody(exchange.getRequestBody());
				JsonObject json = new JsonObject();
				if (body.trim().length() > 0) {
					JsonElement element = JsonParser.parseString(body);
					if (element.isJsonObject()) {
						json = element.getAsJsonObject();
					}
				}
				String session = sessionFromCookie(exchange.getRequestHeaders().getFirst("Cookie"));
				synchronized (GaldalorServer.this) {
					reply = route(path, query, json, session);
				}
			} catch (Exception e) {
				reply = error("ERROR", 400, "Bad request: " + e.getMessage()).toString();
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/*** A user's photo (photoUrl): a plain square in a colour of its own, as a PNG. */
	private class PhotoHandler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			OutputStream out = exchange.getResponseBody();
			png.writeTo(out);
			out.close();
		}
	}

	/*** Answers one request: Google APIs, public calls, then the calls that need a session. */
	private String route(String path, Map<String, String> q, JsonObject body, String session) {
		if (path.startsWith("/maps/api/distancematrix/json")) {
			return distanceMatrix(q).toString();
		}
		if (path.startsWith("/maps/api/geocode/json")) {
			return geocode(q).toString();
		}
		if (!path.startsWith(API + "/")) {
			return error("ERROR", 404, "Not found: " + path).toString();
		}
		String p = path.substring(API.length());
		switch (p) {
			case "/version":
				return version(q.get("version")).toString();
			case "/login":
			case "/operator/login":
				return login(body).toString();
			case "/signup":
				return signUp(body).toString();
			case "/password/forgot":
				return forgotPassword(str(body, "email")).toString();
			case "/pages":
				return pages.toString();
			case "/fares":
				return gson.toJson(fares);
			case "/cars/nearby":
				return nearbyCars(q).toString();
			default:
				break;
		}
		User user = session == null ? null : users.get(sessions.get(session));
		if (user == null) {
			return error("ERROR", 401, "Session expired").toString();
		}
		if (p.startsWith("/driver/trip/") && !p.equals("/driver/trip/cash") && !p.equals("/driver/trip/rate")) {
			return driverAction(user, p.substring("/driver/trip/".length()), str(body, "tourId")).toString();
		}
		switch (p) {
			case "/phone/verify":
				return verifyPhone(user, session, str(body, "code")).toString();
			case "/phone/resend":
				return resendCode(user).toString();
			case "/user":
				return userJson(user, session).toString();
			case "/profile":
			case "/driver/profile":
				return editProfile(user, body).toString();
			case "/card":
				return saveCard(user, body).toString();
			case "/credit":
				return credit(user).toString();
			case "/payment":
				return payment(user, body).toString();
			case "/transactions":
				return transactionList(user, q).toString();
			case "/promo":
				return promo(str(body, "promoCode")).toString();
			case "/booking":
				return book(user, body).toString();
			case "/booking/current":
				return bookingFlat(user, false).toString();
			case "/booking/status":
				return bookingFlat(user, true).toString();
			case "/booking/cancel":
				return cancelByPassenger(user, str(body, "tourId")).toString();
			case "/booking/expire":
				return expire(user, str(body, "tourId")).toString();
			case "/booking/charges":
				return cancellationCharges(user).toString();
			case "/trips":
				return tripHistory(user).toString();
			case "/trip/invoice":
				return invoice(user, q.get("tourId")).toString();
			case "/trip/rate":
				return rateDriver(user, body).toString();
			case "/driver/trip/rate":
				return ratePassenger(user, body).toString();
			case "/driver/trip/cash":
				return cashSettlement(user, body).toString();
			case "/favourite/mark":
				return favourite(user, str(body, "driverId"), true).toString();
			case "/favourite/unmark":
				return favourite(user, str(body, "driverId"), false).toString();
			case "/favourites":
				return favouriteList(user).toString();
			case "/notifications":
				return noticeList(user).toString();
			case "/notifications/count":
				return noticeCount(user).toString();
			case "/device":
				user.registrationId = str(body, "registrationId");
				return success("Device registered").toString();
			case "/location":
				return updateLocation(user, body).toString();
			case "/driver/duty":
				return duty(user, body).toString();
			case "/driver/job":
				return driverJob(user).toString();
			default:
				return error("ERROR", 404, "Not found: " + path).toString();
		}
	}

	// ------------------------------------------------------------------ users and sessions

	/*** Version check: compares the app version with the latest and the minimum release. */
	private JsonObject version(String appVersion) {
		if (appVersion == null || appVersion.trim().isEmpty()) {
			return error("ERROR", 400, "Missing version");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		if (compareVersions(appVersion, minimumRelease) < 0) {
			o.addProperty("resultCode", "MANDATORY_RELEASE");
			o.addProperty("message", "Version " + appVersion + " is no longer supported. Please update to version " + latestRelease + ".");
		} else if (compareVersions(appVersion, latestRelease) < 0) {
			o.addProperty("resultCode", "OPTIONAL_RELEASE_AVAILABLE");
			o.addProperty("message", "Version " + latestRelease + " is available. Would you like to update now?");
		} else {
			o.addProperty("resultCode", "NO_NEW_RELEASE");
			o.addProperty("message", "You have the latest version.");
		}
		return o;
	}

	/*** Compares dotted version numbers part by part. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? Integer.parseInt(x[i]) : 0;
			int v = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (u != v) {
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	/*** The role text of a login role id. */
	static String roleOf(String roleId) {
		if ("5".equals(roleId)) {
			return "passenger";
		} else if ("6".equals(roleId)) {
			return "driver";
		} else if ("4".equals(roleId)) {
			return "operator";
		} else if ("3".equals(roleId)) {
			return "business owner";
		}
		return null;
	}

	/*** Login by email, password and role id; a new session replaces the user's older ones. */
	private JsonObject login(JsonObject body) {
		User user = userByEmail(str(body, "email"));
		String role = roleOf(str(body, "roleId"));
		if (user == null || !user.password.equals(str(body, "password")) || !user.role.equals(role)) {
			// The login screen reads a 400 with its "message" (LoginErrorResponseModel) and shows it itself.
			JsonObject o = new JsonObject();
			o.addProperty("statusCode", 400);
			o.addProperty("message", "Invalid email or password");
			return o;
		}
		String session = newSession(user);
		if (!user.verified && ("passenger".equals(user.role) || "driver".equals(user.role))) {
			issueCode(user);
		}
		return userJson(user, session);
	}

	/*** Creates a session for the user and drops the user's older ones. */
	private String newSession(User user) {
		sessions.values().removeIf(id -> id.equals(user.userId));
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder key = new StringBuilder();
		for (byte b : bytes) {
			key.append(String.format("%02x", b));
		}
		sessions.put(key.toString(), user.userId);
		return key.toString();
	}

	/*** Issues a new 4-digit phone verification code. */
	private void issueCode(User user) {
		user.code = String.format("%04d", random.nextInt(10000));
		System.out.println("VERIFY CODE " + user.email + " " + user.code);
	}

	/*** Passenger sign-up: unverified user, a verification code, referral benefits. */
	private JsonObject signUp(JsonObject body) {
		String email = str(body, "email");
		String password = str(body, "password");
		if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()) {
			return error("ERROR", 400, "Email and password are required");
		}
		if (userByEmail(email.trim()) != null) {
			return error("ERROR", 400, "The email " + email.trim() + " is already registered");
		}
		User user = new User();
		user.userId = String.valueOf(++lastUserId);
		user.email = email.trim();
		user.password = password;
		user.role = "passenger";
		user.firstName = str(body, "firstName");
		user.lastName = str(body, "lastName");
		user.phoneNo = str(body, "phoneNo");
		user.phoneNoCode = str(body, "phoneNoCode");
		user.verified = false;
		user.referralCode = (user.firstName == null ? "USER" : user.firstName.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US)) + user.userId;
		if (body.has("creditCardDetails") && body.get("creditCardDetails").isJsonObject()) {
			user.creditCardDetails = body.getAsJsonObject("creditCardDetails");
		}
		String referral = str(body, "referralCode");
		if (referral != null && !referral.trim().isEmpty()) {
			for (User sender : users.values()) {
				if (referral.trim().equalsIgnoreCase(sender.referralCode)) {
					sender.credit += senderBenefit;
					addTransaction(sender, senderBenefit, "Top up", "Referral bonus for inviting " + user.email);
					user.credit += receiverBenefit;
					addTransaction(user, receiverBenefit, "Top up", "Referral bonus from " + sender.firstName);
					break;
				}
			}
		}
		users.put(user.userId, user);
		String session = newSession(user);
		issueCode(user);
		return userJson(user, session);
	}

	/*** Forgot password: known email → reset link message. */
	private JsonObject forgotPassword(String email) {
		User user = userByEmail(email);
		if (user == null) {
			return error("ERROR", 400, "No account is registered with this email");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "Success");
		o.addProperty("statusCode", 200);
		o.add("messages", messages("A reset link was sent to " + user.email));
		return o;
	}

	/*** Checks the phone code; the right one marks the user verified. */
	private JsonObject verifyPhone(User user, String session, String code) {
		if (user.code == null || code == null || !user.code.equals(code.trim())) {
			return error("ERROR", 400, "Invalid verification code");
		}
		user.code = null;
		user.verified = true;
		return userJson(user, session);
	}

	/*** Issues a new phone code. */
	private JsonObject resendCode(User user) {
		issueCode(user);
		return success("A new verification code was sent to " + nz(user.phoneNoCode) + nz(user.phoneNo));
	}

	/*** The UserModel JSON of a user with the session key and the success envelope. */
	private JsonObject userJson(User user, String session) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("apiSessionKey", session);
		o.addProperty("userRole", user.role);
		o.addProperty("userId", user.userId);
		o.addProperty("firstName", user.firstName);
		o.addProperty("lastName", user.lastName);
		o.addProperty("email", user.email);
		o.addProperty("phoneNo", user.phoneNo);
		o.addProperty("phoneNoCode", nz(user.phoneNoCode));
		o.addProperty("notificationStatus", user.notificationStatus);
		o.addProperty("tip", user.tip);
		o.add("creditCardDetails", user.creditCardDetails == null ? JsonNull.INSTANCE : user.creditCardDetails);
		o.addProperty("onDuty", user.onDuty);
		o.addProperty("verified", user.verified);
		o.addProperty("status", runningTripOf(user) != null ? "inprogress" : "");
		o.addProperty("photoUrl", nz(user.photoUrl));
		o.addProperty("referralCode", user.referralCode);
		return o;
	}

	/*** Profile edit (passenger or driver); a changed phone number makes the user unverified. */
	private JsonObject editProfile(User user, JsonObject body) {
		String firstName = str(body, "firstName");
		String lastName = str(body, "lastName");
		String phoneNo = str(body, "phoneNo");
		String phoneNoCode = str(body, "phoneNoCode");
		if (firstName != null) {
			user.firstName = firstName;
		}
		if (lastName != null) {
			user.lastName = lastName;
		}
		if (str(body, "photoUrl") != null) {
			user.photoUrl = str(body, "photoUrl");
		}
		if (body.has("driverBankDetails") && body.get("driverBankDetails").isJsonObject()) {
			user.driverBankDetails = body.getAsJsonObject("driverBankDetails");
		}
		boolean phoneChanged = (phoneNo != null && !phoneNo.equals(user.phoneNo))
				|| (phoneNoCode != null && !phoneNoCode.equals(user.phoneNoCode));
		if (phoneChanged) {
			if (phoneNo != null) {
				user.phoneNo = phoneNo;
			}
			if (phoneNoCode != null) {
				user.phoneNoCode = phoneNoCode;
			}
			user.verified = false;
			return success("Your profile was updated. Please log in again to verify your new phone number.");
		}
		return success("Your profile was updated.");
	}

	/*** Stores the user's card (masked number, token, type). */
	private JsonObject saveCard(User user, JsonObject body) {
		if (str(body, "token") == null || str(body, "token").isEmpty()) {
			return error("ERROR", 400, "The card could not be saved");
		}
		user.creditCardDetails = body;
		return success("Your card ending " + lastDigits(str(body, "cardNumber")) + " was saved");
	}

	// ------------------------------------------------------------------ wallet

	/*** Credit balance and referral information. */
	private JsonObject credit(User user) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("credit", user.credit);
		o.addProperty("senderBenefit", senderBenefit);
		o.addProperty("receiverBenefit", receiverBenefit);
		o.addProperty("referralCode", user.referralCode);
		return o;
	}

	/*** Wallet top-up by card token: adds the amount and records a transaction. */
	private JsonObject payment(User user, JsonObject body) {
		String token = str(body, "token");
		double amount;
		try {
			amount = Double.parseDouble(str(body, "amount"));
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (token == null || token.trim().isEmpty()) {
			return error("ERROR", 400, "Payment failed: the card was not authorised");
		}
		if (amount <= 0) {
			return error("ERROR", 400, "Payment failed: invalid amount");
		}
		user.credit += amount;
		addTransaction(user, amount, "Top up", "Wallet top-up with card ending " + lastDigits(str(body, "cardNumber")));
		return success("Your wallet was credited with " + money(amount) + ". New balance: " + money(user.credit));
	}

	/*** A page of the user's transactions, newest first. */
	private JsonArray transactionList(User user, Map<String, String> q) {
		int start = intParam(q.get("start"), 0);
		int limit = intParam(q.get("limit"), 10);
		List<Transaction> mine = new ArrayList<Transaction>();
		for (Transaction t : transactions) {
			if (t.userId.equals(user.userId)) {
				mine.add(0, t);
			}
		}
		JsonArray array = new JsonArray();
		for (int i = start; i < Math.min(mine.size(), start + limit); i++) {
			Transaction t = mine.get(i);
			JsonObject o = new JsonObject();
			o.addProperty("transactionId", t.transactionId);
			o.addProperty("amount", t.amount);
			o.addProperty("type", t.type);
			o.addProperty("date", t.date);
			o.addProperty("description", t.description);
			array.add(o);
		}
		return array;
	}

	/*** Records a wallet transaction. */
	private void addTransaction(User user, double amount, String type, String description) {
		Transaction t = new Transaction();
		t.transactionId = String.valueOf(++lastTransactionId);
		t.userId = user.userId;
		t.amount = amount;
		t.type = type;
		t.date = System.currentTimeMillis();
		t.description = description;
		transactions.add(t);
	}

	/*** Promo code look-up. */
	private JsonObject promo(String code) {
		Promo promo = null;
		for (Promo p : promos) {
			if (code != null && p.code.equalsIgnoreCase(code.trim())) {
				promo = p;
			}
		}
		if (promo == null) {
			return error("ERROR", 400, "Invalid promo code");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("promoCode", promo.code);
		o.addProperty("promoCodeId", promo.id);
		o.addProperty("discount", promo.discount);
		o.addProperty("mode", promo.mode);
		return o;
	}

	// ------------------------------------------------------------------ booking and dispatch

	/*** A new booking: stored under the user who booked, then offered to the nearest free driver. */
	private JsonObject book(User user, JsonObject body) {
		if ("driver".equals(user.role)) {
			return bookingError("Drivers cannot book a car");
		}
		String carTypeId = str(body, "carTypeId");
		if (fareOf(carTypeId) == null) {
			return bookingError("Please select a car type");
		}
		if ("passenger".equals(user.role) && runningTripOf(user) != null) {
			return bookingError("You already have a booking in progress");
		}
		double sLat;
		double sLng;
		try {
			sLat = Double.parseDouble(str(body, "sLatitude"));
			sLng = Double.parseDouble(str(body, "sLongitude"));
		} catch (RuntimeException e) {
			return bookingError("Please choose a pickup location");
		}
		for (Trip old : trips.values()) {
			if (old.passengerId.equals(user.userId) && "pending".equals(old.status)) {
				old.status = "expired";
			}
		}
		Trip trip = new Trip();
		trip.tourId = String.valueOf(++lastTourId);
		int count = 0;
		for (Trip t : trips.values()) {
			if (t.passengerId.equals(user.userId)) {
				count++;
			}
		}
		trip.userTourId = String.valueOf(count + 1);
		trip.status = "new";
		trip.carTypeId = carTypeId;
		trip.sourceAddress = nz(str(body, "sourceAddress"));
		trip.destinationAddress = nz(str(body, "destinationAddress"));
		trip.sLatitude = sLat;
		trip.sLongitude = sLng;
		trip.dLatitude = parseOr(str(body, "dLatitude"), 0);
		trip.dLongitude = parseOr(str(body, "dLongitude"), 0);
		trip.createdAt = System.currentTimeMillis();
		trip.passengerId = user.userId;
		trip.customerName = str(body, "passengerFirstName");
		trip.customerNumber = str(body, "passengerNumber");
		trip.paymentType = body.has("paymentType") ? body.get("paymentType").getAsInt() : 1;
		if (body.has("promoCodeApplied") && body.get("promoCodeApplied").getAsBoolean()) {
			trip.promoId = str(body, "promoCodeId");
		}
		trip.estimate = parseOr(str(body, "charges"), 0);
		trip.minimumFare = fareOf(carTypeId).minimumFare;
		trips.put(trip.tourId, trip);
		dispatch(trip);
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("tourId", trip.tourId);
		o.addProperty("messages", "Your booking request was sent");
		return o;
	}

	/*** Offers the trip to the nearest on-duty free driver of its car type, or leaves it pending. */
	private void dispatch(Trip trip) {
		User best = null;
		double bestDistance = Double.MAX_VALUE;
		for (User driver : freeDrivers(trip.carTypeId)) {
			double d = haversine(trip.sLatitude, trip.sLongitude, driver.latitude, driver.longitude);
			if (d < bestDistance) {
				bestDistance = d;
				best = driver;
			}
		}
		if (best == null) {
			trip.status = "pending";
			return;
		}
		trip.driverId = best.userId;
		trip.status = "assigned";
		notify(best, "New booking from " + trip.sourceAddress, trip.tourId);
		send(best.userId, "NGB," + tourJson(trip));
	}

	/*** On-duty drivers with a known position and a car of this type (any type when null), not on a trip. */
	private List<User> freeDrivers(String carTypeId) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if ("driver".equals(u.role) && u.onDuty && u.latitude != null && u.longitude != null && u.car != null
					&& (carTypeId == null || carTypeId.equals(u.car.carTypeId)) && busyTripOf(u) == null) {
				list.add(u);
			}
		}
		return list;
	}

	/*** Nearby cars within 5 km of the pickup. */
	private JsonArray nearbyCars(Map<String, String> q) {
		JsonArray array = new JsonArray();
		double lat;
		double lng;
		try {
			lat = Double.parseDouble(q.get("latitude"));
			lng = Double.parseDouble(q.get("longitude"));
		} catch (RuntimeException e) {
			return array;
		}
		String type = q.get("carTypeId");
		List<User> drivers = freeDrivers(type == null || type.isEmpty() ? null : type);
		List<Object[]> near = new ArrayList<Object[]>();
		for (User d : drivers) {
			double distance = haversine(lat, lng, d.latitude, d.longitude);
			if (distance <= 5000) {
				near.add(new Object[] { distance, d });
			}
		}
		near.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		for (Object[] entry : near) {
			User d = (User) entry[1];
			JsonObject o = new JsonObject();
			o.addProperty("latitude", String.valueOf(d.latitude));
			o.addProperty("longitude", String.valueOf(d.longitude));
			o.addProperty("carTypeId", d.car.carTypeId);
			array.add(o);
		}
		return array;
	}

	/*** Flat DriverLocationModel + BookingStatusResponseModel JSON of the user's booking. */
	private JsonObject bookingFlat(User user, boolean withPending) {
		Trip trip = runningTripOf(user);
		if (trip == null && withPending) {
			Trip latest = latestTripOf(user);
			if (latest != null && "pending".equals(latest.status)) {
				trip = latest;
			}
		}
		if (trip == null) {
			return error(ERROR_BUSINESS, 400, "No current booking");
		}
		JsonObject o = flatJson(trip);
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		return o;
	}

	/*** The flat booking JSON used by the status calls and the PCB push. */
	private JsonObject flatJson(Trip trip) {
		JsonObject o = new JsonObject();
		o.addProperty("tourId", trip.tourId);
		o.addProperty("status", trip.status);
		User driver = trip.driverId == null ? null : users.get(trip.driverId);
		boolean withDriver = driver != null && !"pending".equals(trip.status) && !"expired".equals(trip.status);
		o.addProperty("latitude", withDriver && driver.latitude != null ? driver.latitude : -1);
		o.addProperty("longitude", withDriver && driver.longitude != null ? driver.longitude : -1);
		o.addProperty("slatitude", trip.sLatitude);
		o.addProperty("slongitude", trip.sLongitude);
		o.addProperty("carTypeId", trip.carTypeId);
		if (withDriver) {
			o.addProperty("photoUrl", nz(driver.photoUrl));
			o.addProperty("fullName", driver.firstName + " " + driver.lastName);
			Car car = driver.car != null ? driver.car : new Car();
			o.addProperty("carColor", car.carColor == null ? "-1" : car.carColor);
			o.addProperty("modelName", nz(car.modelName));
			o.addProperty("carPlateNo", nz(car.carPlateNo));
			o.addProperty("driverNumber", nz(driver.phoneNoCode) + nz(driver.phoneNo));
			o.addProperty("carYear", nz(car.carYear));
			o.addProperty("rating", String.format(Locale.US, "%.1f", driver.rating));
		}
		return o;
	}

	/*** Passenger cancel: free before a driver accepted, else the car type's cancellation charge. */
	private JsonObject cancelByPassenger(User user, String tourId) {
		Trip trip = trips.get(tourId);
		if (trip == null || !trip.passengerId.equals(user.userId)) {
			return error(ERROR_BUSINESS, 400, "No such booking");
		}
		if ((!RUNNING.contains(trip.status) && !"pending".equals(trip.status)) || "started".equals(trip.status)) {
			return error(ERROR_BUSINESS, 400, "This booking can no longer be cancelled (" + trip.status + ")");
		}
		boolean charged = "accepted".equals(trip.status) || "arrived & waiting".equals(trip.status);
		String driverId = trip.driverId;
		trip.status = "cancelled by passenger";
		if (charged) {
			chargeFine(user, trip, "Cancellation charge for trip #" + trip.userTourId);
		} else {
			trip.driverId = null;
		}
		if (driverId != null) {
			notify(users.get(driverId), "The passenger cancelled the booking from " + trip.sourceAddress, trip.tourId);
			send(driverId, "CGB");
		}
		if (charged) {
			return success("Your booking was cancelled. A cancellation charge of " + money(trip.fine) + " was applied.");
		}
		return success("Your booking was cancelled.");
	}

	/*** Takes the car type's cancellation charge from the passenger's credit. */
	private void chargeFine(User passenger, Trip trip, String description) {
		trip.fine = fareOf(trip.carTypeId).cancellationCharges;
		passenger.credit -= trip.fine;
		addTransaction(passenger, trip.fine, "Trip payment", description);
	}

	/*** Expiry of an unanswered booking. */
	private JsonObject expire(User user, String tourId) {
		Trip trip = trips.get(tourId);
		if (trip == null || !trip.passengerId.equals(user.userId)) {
			return error(ERROR_BUSINESS, 400, "No such booking");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		if ("new".equals(trip.status) || "assigned".equals(trip.status) || "pending".equals(trip.status)) {
			if (trip.driverId != null) {
				send(trip.driverId, "CGB");
				trip.driverId = null;
			}
			trip.status = "expired";
			o.addProperty("statusCode", "201");
			o.add("messages", messages("No driver accepted your booking in time"));
		} else {
			o.addProperty("statusCode", "200");
			o.add("messages", messages("Your booking is " + trip.status));
		}
		return o;
	}

	/*** The cancellation charges message for the running booking. */
	private JsonObject cancellationCharges(User user) {
		Trip trip = runningTripOf(user);
		if (trip == null) {
			return error(ERROR_BUSINESS, 400, "No current booking");
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		if ("accepted".equals(trip.status) || "arrived & waiting".equals(trip.status)) {
			o.addProperty("message", "A driver has already accepted your booking, so a cancellation charge of "
					+ money(fareOf(trip.carTypeId).cancellationCharges) + " applies. Do you want to cancel?");
		} else {
			o.addProperty("message", "No driver has accepted your booking yet, so you can cancel it free of charge. Do you want to cancel?");
		}
		return o;
	}

	// ------------------------------------------------------------------ driver

	/*** Driver duty on/off. */
	private JsonObject duty(User user, JsonObject body) {
		if (!"driver".equals(user.role)) {
			return error("ERROR", 403, "Only drivers can go on duty");
		}
		user.onDuty = body.has("onDuty") && body.get("onDuty").getAsBoolean();
		return success(user.onDuty ? "You are now on duty" : "You are now off duty");
	}

	/*** Moves the user's position; a driver on a trip also moves on the passenger's map. */
	private JsonObject updateLocation(User user, JsonObject body) {
		user.latitude = parseOr(str(body, "latitude"), user.latitude == null ? 0 : user.latitude);
		user.longitude = parseOr(str(body, "longitude"), user.longitude == null ? 0 : user.longitude);
		Trip trip = busyTripOf(user);
		if (trip != null && !"assigned".equals(trip.status)) {
			send(trip.passengerId, "PCB," + flatJson(trip));
		}
		return success("Location updated");
	}

	/*** The driver's offered or current trip. */
	private JsonObject driverJob(User user) {
		Trip trip = busyTripOf(user);
		if (trip == null) {
			return error(ERROR_BUSINESS, 400, "No current job");
		}
		JsonObject o = tourJson(trip);
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		return o;
	}

	/*** accept, arrived, start, end, cancel, unavailable on the driver's trip. */
	private JsonObject driverAction(User driver, String action, String tourId) {
		Trip trip = trips.get(tourId);
		if (!"driver".equals(driver.role) || trip == null || !driver.userId.equals(trip.driverId)) {
			return error(ERROR_BUSINESS, 400, "No such job");
		}
		User passenger = users.get(trip.passengerId);
		String from = trip.status;
		String to;
		String message;
		if ("accept".equals(action) && "assigned".equals(from)) {
			to = "accepted";
			message = driver.firstName + " accepted your booking and is on the way";
		} else if ("arrived".equals(action) && "accepted".equals(from)) {
			to = "arrived & waiting";
			message = driver.firstName + " has arrived at the pickup point";
		} else if ("start".equals(action) && "arrived & waiting".equals(from)) {
			to = "started";
			message = "Your trip has started";
			trip.startedAt = System.currentTimeMillis();
		} else if ("end".equals(action) && "started".equals(from)) {
			to = "ended";
			message = "Your trip has ended";
		} else if ("cancel".equals(action) && DRIVER_BUSY.contains(from) && !"started".equals(from)) {
			to = "cancelled by driver";
			message = driver.firstName + " cancelled your booking";
		} else if ("unavailable".equals(action) && "arrived & waiting".equals(from)) {
			to = "passenger unavailable";
			message = "You were not at the pickup point, so a no-show charge was applied";
		} else {
			return error(ERROR_BUSINESS, 400, "Cannot " + action + " a trip that is " + from);
		}
		trip.status = to;
		if ("ended".equals(to)) {
			endTrip(trip, driver, passenger);
		} else if ("passenger unavailable".equals(to)) {
			chargeFine(passenger, trip, "No-show charge for trip #" + trip.userTourId);
		}
		notify(passenger, message, trip.tourId);
		send(passenger.userId, "PCB," + flatJson(trip));
		JsonObject o;
		if ("ended".equals(to)) {
			o = new JsonObject();
			o.addProperty("tourId", trip.tourId);
			o.addProperty("amountToCollect", trip.amountToCollect);
			o.addProperty("invoiceTotal", trip.total);
			o.addProperty("promoCodeDiscount", trip.promoDiscount);
			o.addProperty("walletNegative", trip.walletNegative);
			o.addProperty("remainingPromoDiscount", trip.remainingPromoDiscount);
			o.addProperty("paymentType", trip.paymentType);
		} else {
			o = tourJson(trip);
		}
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.add("messages", messages(message));
		return o;
	}

	/*** Computes the fare of an ended trip: distance, duration, promo, credits, amount to collect. */
	private void endTrip(Trip trip, User driver, User passenger) {
		Fare fare = fareOf(trip.carTypeId);
		trip.endedAt = System.currentTimeMillis();
		if (trip.dLatitude == 0 && trip.dLongitude == 0 && driver.latitude != null) {
			trip.dLatitude = driver.latitude;
			trip.dLongitude = driver.longitude;
		}
		trip.distanceMetres = Math.round(haversine(trip.sLatitude, trip.sLongitude, trip.dLatitude, trip.dLongitude));
		trip.durationMs = trip.endedAt - trip.startedAt;
		double km = trip.distanceMetres / 1000.0;
		double minutes = trip.durationMs / 60000.0;
		trip.charges = round2(fare.initialFare + fare.bookingFees + km * fare.perKmFare + minutes * fare.perMinuteFare - fare.discount);
		trip.minimumFare = fare.minimumFare;
		trip.total = Math.ceil(Math.max(fare.minimumFare, trip.charges));
		double promoValue = 0;
		Promo promo = promoById(trip.promoId);
		if (promo != null) {
			promoValue = promo.mode == 2 ? promo.discount : round2(trip.total * promo.discount / 100.0);
		}
		trip.promoDiscount = Math.min(promoValue, trip.total);
		trip.remainingPromoDiscount = round2(promoValue - trip.promoDiscount);
		double due = trip.total - trip.promoDiscount;
		if (trip.paymentType == 3) {
			trip.usedCredits = Math.max(0, Math.min(passenger.credit, due));
			due -= trip.usedCredits;
		}
		trip.walletNegative = passenger.credit < 0 ? -passenger.credit : 0;
		if (trip.paymentType == 2 && passenger.creditCardDetails != null) {
			// Card trip: the stored card pays what is due, including any negative balance.
			trip.amountToCollect = due + trip.walletNegative;
			settle(trip, passenger, trip.amountToCollect, true, "card");
			trip.amountToCollect = 0;
		} else {
			trip.amountToCollect = Math.ceil(due + trip.walletNegative);
			if (trip.amountToCollect == 0) {
				settle(trip, passenger, 0, true, "wallet");
			}
		}
	}

	/*** Settles a trip: credits used and a negative balance are taken, the difference to what was due stays on the wallet. */
	private void settle(Trip trip, User passenger, double paid, boolean received, String how) {
		trip.cashNotReceived = !received;
		passenger.credit += trip.walletNegative - trip.usedCredits + (paid - trip.amountToCollect);
		trip.driverAmount = paid + trip.usedCredits;
		trip.paid = true;
		addTransaction(passenger, trip.total - trip.promoDiscount + trip.walletNegative, "Trip payment",
				"Trip #" + trip.userTourId + " paid by " + how + (trip.usedCredits > 0 ? " and " + money(trip.usedCredits) + " of credits" : ""));
	}

	/*** Cash collected by the driver: settles the trip, credits and promo applied, a transaction recorded. */
	private JsonObject cashSettlement(User driver, JsonObject body) {
		Trip trip = trips.get(str(body, "tourId"));
		if (trip == null || !driver.userId.equals(trip.driverId) || !"ended".equals(trip.status)) {
			return error(ERROR_BUSINESS, 400, "No ended trip to settle");
		}
		String message;
		if (trip.paid) {
			message = "Trip #" + trip.userTourId + " is already settled";
		} else {
			double collected = body.has("cashCollected") ? body.get("cashCollected").getAsDouble() : 0;
			boolean received = body.has("cashReceived") && body.get("cashReceived").getAsBoolean();
			settle(trip, users.get(trip.passengerId), received ? collected : 0, received, "cash");
			message = "Payment of " + money(trip.driverAmount - trip.usedCredits) + " received for trip #" + trip.userTourId;
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("paymentStatusCode", 200);
		o.addProperty("message", message);
		o.add("messages", messages(message));
		return o;
	}

	// ------------------------------------------------------------------ trips

	/*** The user's trips, newest first (passenger/operator/business owner: booked; driver: jobs). */
	private JsonArray tripHistory(User user) {
		List<Trip> list = new ArrayList<Trip>();
		for (Trip t : trips.values()) {
			if (user.userId.equals(t.passengerId) || user.userId.equals(t.driverId)) {
				list.add(t);
			}
		}
		Collections.reverse(list);
		JsonArray array = new JsonArray();
		for (Trip t : list) {
			array.add(tourJson(t));
		}
		return array;
	}

	/*** TourDetailModel JSON of a trip. */
	private JsonObject tourJson(Trip trip) {
		User passenger = users.get(trip.passengerId);
		User driver = trip.driverId == null ? null : users.get(trip.driverId);
		JsonObject o = new JsonObject();
		o.addProperty("tourId", trip.tourId);
		o.addProperty("userTourId", trip.userTourId);
		o.addProperty("status", trip.status);
		o.addProperty("carTypeId", trip.carTypeId);
		o.addProperty("sourceAddress", trip.sourceAddress);
		o.addProperty("destinationAddress", trip.destinationAddress);
		o.addProperty("sLatitude", trip.sLatitude);
		o.addProperty("sLongitude", trip.sLongitude);
		o.addProperty("dLatitude", trip.dLatitude);
		o.addProperty("dLongitude", trip.dLongitude);
		o.addProperty("tripDateTime", String.valueOf(trip.createdAt));
		boolean forCustomer = trip.customerName != null;
		o.addProperty("passengerFirstName", forCustomer ? trip.customerName : passenger.firstName);
		o.addProperty("passengerLastName", forCustomer ? "" : passenger.lastName);
		o.addProperty("passengerNumber", forCustomer ? trip.customerNumber : nz(passenger.phoneNoCode) + nz(passenger.phoneNo));
		o.addProperty("driverFirstName", driver == null ? "" : driver.firstName);
		o.addProperty("driverLastName", driver == null ? "" : driver.lastName);
		o.addProperty("charges", "ended".equals(trip.status) ? trip.total : trip.estimate);
		o.addProperty("paymentType", trip.paymentType);
		return o;
	}

	/*** TripInvoiceModel JSON of a trip of the user. */
	private JsonObject invoice(User user, String tourId) {
		Trip trip = tourId == null ? null : trips.get(tourId);
		if (trip == null || !(user.userId.equals(trip.passengerId) || user.userId.equals(trip.driverId))) {
			return error(ERROR_BUSINESS, 400, "No such trip");
		}
		User driver = trip.driverId == null ? null : users.get(trip.driverId);
		User passenger = users.get(trip.passengerId);
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("tourId", trip.tourId);
		o.addProperty("status", trip.status);
		o.addProperty("carTypeId", trip.carTypeId);
		o.addProperty("sourceAddress", trip.sourceAddress);
		o.addProperty("destinationAddress", trip.destinationAddress);
		o.addProperty("distance", String.valueOf((long) trip.distanceMetres));
		o.addProperty("duration", trip.durationMs);
		o.addProperty("charges", trip.charges);
		o.addProperty("total", trip.total);
		o.addProperty("minimumFare", trip.minimumFare);
		o.addProperty("fine", trip.fine);
		o.addProperty("promoDiscount", trip.promoDiscount);
		o.addProperty("usedCredits", trip.usedCredits);
		o.addProperty("driverAmount", trip.driverAmount);
		o.addProperty("driverId", trip.driverId == null ? "" : trip.driverId);
		o.addProperty("firstName", driver == null ? "" : driver.firstName);
		o.addProperty("lastName", driver == null ? "" : driver.lastName);
		o.addProperty("photoUrl", driver == null ? "" : nz(driver.photoUrl));
		boolean favourite = driver != null && passenger.favourites.contains(driver.userId);
		o.addProperty("favouriteDriver", favourite);
		o.addProperty("isFavouriteDriver", favourite);
		o.addProperty("driverRated", trip.driverRated);
		o.addProperty("driverRatings", trip.driverRatings);
		o.addProperty("driverComments", trip.driverComments);
		o.addProperty("card", trip.paymentType == 2);
		o.addProperty("cashNotReceived", trip.cashNotReceived);
		return o;
	}

	/*** Passenger rates the driver of an ended trip. */
	private JsonObject rateDriver(User user, JsonObject body) {
		Trip trip = trips.get(str(body, "tourId"));
		if (trip == null || !user.userId.equals(trip.passengerId) || trip.driverId == null) {
			return error(ERROR_BUSINESS, 400, "No such trip");
		}
		if (trip.driverRated) {
			return error(ERROR_BUSINESS, 400, "You have already rated this trip");
		}
		float rating = (float) parseOr(str(body, "rating"), 0);
		if (rating <= 0 || rating > 5) {
			return error(ERROR_BUSINESS, 400, "Please give a rating between 0.5 and 5");
		}
		User driver = users.get(trip.driverId);
		trip.driverRated = true;
		trip.driverRatings = rating;
		trip.driverComments = nz(str(body, "comment"));
		driver.rating = (driver.rating * driver.ratingCount + rating) / (driver.ratingCount + 1);
		driver.ratingCount++;
		return success("Thank you for rating " + driver.firstName);
	}

	/*** Driver rates the passenger of a trip. */
	private JsonObject ratePassenger(User user, JsonObject body) {
		Trip trip = trips.get(str(body, "tourId"));
		if (trip == null || !user.userId.equals(trip.driverId)) {
			return error(ERROR_BUSINESS, 400, "No such trip");
		}
		float rating = (float) parseOr(str(body, "rating"), 0);
		if (rating <= 0 || rating > 5) {
			return error(ERROR_BUSINESS, 400, "Please give a rating between 0.5 and 5");
		}
		trip.passengerRated = true;
		trip.passengerRating = rating;
		trip.passengerComments = nz(str(body, "comment"));
		return success("Thank you for rating " + users.get(trip.passengerId).firstName);
	}

	// ------------------------------------------------------------------ favourites and notifications

	/*** Marks or unmarks a favourite driver. */
	private JsonObject favourite(User user, String driverId, boolean mark) {
		User driver = driverId == null ? null : users.get(driverId);
		if (driver == null || !"driver".equals(driver.role)) {
			return error(ERROR_BUSINESS, 400, "No such driver");
		}
		user.favourites.remove(driverId);
		if (mark) {
			user.favourites.add(driverId);
			return success(driver.firstName + " was added to your favourite drivers");
		}
		return success(driver.firstName + " was removed from your favourite drivers");
	}

	/*** The user's favourite drivers. */
	private JsonArray favouriteList(User user) {
		JsonArray array = new JsonArray();
		for (String id : user.favourites) {
			User d = users.get(id);
			JsonObject o = new JsonObject();
			o.addProperty("driverId", d.userId);
			o.addProperty("firstName", d.firstName);
			o.addProperty("lastName", d.lastName);
			o.addProperty("photoUrl", nz(d.photoUrl));
			o.addProperty("carTypeId", d.car == null ? "" : d.car.carTypeId);
			array.add(o);
		}
		return array;
	}

	/*** Records a notification for a user. */
	private void notify(User user, String message, String tourId) {
		if (user == null) {
			return;
		}
		Notice n = new Notice();
		n.notificationId = String.valueOf(++lastNotificationId);
		n.userId = user.userId;
		n.message = message;
		n.time = System.currentTimeMillis();
		n.tourId = tourId;
		notices.add(n);
	}

	/*** The user's notifications, newest first; they become read. */
	private JsonArray noticeList(User user) {
		JsonArray array = new JsonArray();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			if (n.userId.equals(user.userId)) {
				JsonObject o = new JsonObject();
				o.addProperty("notificationId", n.notificationId);
				o.addProperty("message", n.message);
				o.addProperty("time", n.time);
				o.addProperty("tourId", n.tourId);
				array.add(o);
				n.read = true;
			}
		}
		return array;
	}

	/*** Count of unread notifications. */
	private JsonObject noticeCount(User user) {
		int count = 0;
		for (Notice n : notices) {
			if (n.userId.equals(user.userId) && !n.read) {
				count++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.addProperty("count", count);
		return o;
	}

	// ------------------------------------------------------------------ Google web APIs

	/*** Distance Matrix: great-circle distance and distance / average speed. */
	private JsonObject distanceMatrix(Map<String, String> q) {
		// Unlike the Google Distance Matrix API, this stub does not check the key parameter and
		// ignores mode, units and the other options. It accepts only lat,lng pairs as origins and
		// destinations, so addresses and place IDs give INVALID_REQUEST. Its reply has no
		// origin_addresses or destination_addresses.
		JsonObject o = new JsonObject();
		List<double[]> origins = parsePoints(q.get("origins"));
		List<double[]> destinations = parsePoints(q.get("destinations"));
		if (origins == null || destinations == null) {
			o.addProperty("status", "INVALID_REQUEST");
			o.add("rows", new JsonArray());
			return o;
		}
		JsonArray rows = new JsonArray();
		for (double[] from : origins) {
			JsonArray elements = new JsonArray();
			for (double[] to : destinations) {
				// This is the straight great-circle distance, where the real API gives the road
				// distance of a computed route; two points 10 km apart give 10000 metres here,
				// whatever the roads between them.
				long metres = Math.round(haversine(from[0], from[1], to[0], to[1]));
				// Travel time is the distance divided by one fixed average speed, not a routed
				// time with traffic. At an averageSpeedKmh of 36 (10 m/s), 10000 metres give 1000
				// seconds, which rounds to 17 and shows as "17 mins".
				long seconds = Math.round(metres / (averageSpeedKmh / 3.6));
				JsonObject distance = new JsonObject();
				distance.addProperty("value", metres);
				distance.addProperty("text", String.format(Locale.US, "%.1f km", metres / 1000.0));
				JsonObject duration = new JsonObject();
				duration.addProperty("value", seconds);
				long minutes = Math.max(1, Math.round(seconds / 60.0));
				duration.addProperty("text", minutes + (minutes == 1 ? " min" : " mins"));
				JsonObject element = new JsonObject();
				element.addProperty("status", "OK");
				element.add("distance", distance);
				element.add("duration", duration);
				elements.add(element);
			}
			JsonObject row = new JsonObject();
			row.add("elements", elements);
			rows.add(row);
		}
		o.addProperty("status", "OK");
		o.add("rows", rows);
		return o;
	}

	/*** Geocoding: nearest named place for latlng, or the place of place_id. */
	private JsonObject geocode(Map<String, String> q) {
		// Unlike the Google Geocoding API, this stub does no forward geocoding: a request with
		// only an address parameter gives INVALID_REQUEST. It returns at most one result, and that
		// result has only formatted_address, geometry.location and place_id, with no
		// address_components or types.
		JsonObject o = new JsonObject();
		JsonArray results = new JsonArray();
		Place found = null;
		if (q.get("latlng") != null) {
			List<double[]> points = parsePoints(q.get("latlng"));
			if (points == null || points.size() != 1) {
				o.addProperty("status", "INVALID_REQUEST");
				o.add("results", results);
				return o;
			}
			// Reverse geocoding here picks the nearest entry of the data file's places list,
			// however far away it lies. The real API instead describes the addresses at the point
			// itself.
			double best = Double.MAX_VALUE;
			for (Place place : places) {
				double d = haversine(points.get(0)[0], points.get(0)[1], place.lat, place.lng);
				if (d < best) {
					best = d;
					found = place;
				}
			}
		} else if (q.get("place_id") != null) {
			for (Place place : places) {
				if (place.placeId.equals(q.get("place_id"))) {
					found = place;
				}
			}
		} else {
			o.addProperty("status", "INVALID_REQUEST");
			o.add("results", results);
			return o;
		}
		if (found == null) {
			o.addProperty("status", "ZERO_RESULTS");
			o.add("results", results);
			return o;
		}
		JsonObject location = new JsonObject();
		location.addProperty("lat", found.lat);
		location.addProperty("lng", found.lng);
		JsonObject geometry = new JsonObject();
		geometry.add("location", location);
		JsonObject result = new JsonObject();
		result.addProperty("formatted_address", found.address);
		result.add("geometry", geometry);
		result.addProperty("place_id", found.placeId);
		results.add(result);
		o.addProperty("status", "OK");
		o.add("results", results);
		return o;
	}

	/*** Parses "lat,lng|lat,lng"; null when malformed. */
	static List<double[]> parsePoints(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		List<double[]> points = new ArrayList<double[]>();
		for (String part : text.split("\\|")) {
			String[] ll = part.split(",");
			if (ll.length != 2) {
				return null;
			}
			try {
				double lat = Double.parseDouble(ll[0].trim());
				double lng = Double.parseDouble(ll[1].trim());
				if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
					return null;
				}
				points.add(new double[] { lat, lng });
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return points;
	}

	/*** Great-circle distance in metres. */
	static double haversine(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ------------------------------------------------------------------ WebSocket

	/**
	 * The WebSocket at /websocket: REG registers a user's socket; the server pushes PCB, NGB, CGB, CLOSE.
	 */
	private class SocketServer extends WebSocketServer {

		final CountDownLatch started = new CountDownLatch(1);
		volatile Exception failure;

		SocketServer(InetSocketAddress address) {
			super(address);
		}

		@Override
		public void onStart() {
			started.countDown();
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			if (!handshake.getResourceDescriptor().startsWith("/websocket")) {
				conn.close();
			}
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			synchronized (GaldalorServer.this) {
				register(conn, message);
			}
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			synchronized (GaldalorServer.this) {
				userSockets.values().remove(conn);
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failure = ex;
				started.countDown();
			}
		}
	}

	/*** REG`userId`gcmId`session: answers SRE and keeps the socket, or closes it. */
	private void register(WebSocket conn, String message) {
		if (!message.startsWith("REG`")) {
			return;
		}
		String[] parts = message.split("`", -1);
		String userId = parts.length > 1 ? parts[1] : "";
		String session = parts[parts.length - 1];
		if (parts.length < 3 || !userId.equals(sessions.get(session))) {
			conn.close();
			return;
		}
		conn.setAttachment(session);
		WebSocket older = userSockets.put(userId, conn);
		if (older != null && older != conn && older.isOpen()) {
			if (session.equals(older.getAttachment())) {
				older.close();
			} else {
				older.send("CLOSE");
			}
		}
		if (parts.length > 3 && !parts[2].isEmpty()) {
			users.get(userId).registrationId = parts[2];
		}
		conn.send("SRE");
	}

	/*** Sends a text to the user's open socket, if any. */
	private void send(String userId, String text) {
		WebSocket conn = userSockets.get(userId);
		if (conn != null && conn.isOpen()) {
			conn.send(text);
		}
	}

	// ------------------------------------------------------------------ helpers

	/*** The user with this email (case-insensitive), or null. */
	private User userByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	/*** The running booking of a user who booked, or null. */
	private Trip runningTripOf(User user) {
		Trip found = null;
		for (Trip t : trips.values()) {
			if (user.userId.equals(t.passengerId) && RUNNING.contains(t.status)) {
				found = t;
			}
		}
		return found;
	}

	/*** The latest trip booked by the user, or null. */
	private Trip latestTripOf(User user) {
		Trip found = null;
		for (Trip t : trips.values()) {
			if (user.userId.equals(t.passengerId)) {
				found = t;
			}
		}
		return found;
	}

	/*** The trip a driver is offered or doing, or null. */
	private Trip busyTripOf(User driver) {
		for (Trip t : trips.values()) {
			if (driver.userId.equals(t.driverId) && DRIVER_BUSY.contains(t.status)) {
				return t;
			}
		}
		return null;
	}

	/*** Fares of a car type, or null. */
	private Fare fareOf(String carTypeId) {
		for (Fare f : fares) {
			if (f.carTypeId.equals(carTypeId)) {
				return f;
			}
		}
		return null;
	}

	/*** Promo code by id, or null. */
	private Promo promoById(String id) {
		for (Promo p : promos) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/*** An error envelope. */
	static JsonObject error(String type, int statusCode, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("statusCode", statusCode);
		o.add("messages", messages(message));
		return o;
	}

	/*** A booking error: messages as one String. */
	static JsonObject bookingError(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("type", ERROR_BUSINESS);
		o.addProperty("statusCode", 400);
		o.addProperty("messages", message);
		return o;
	}

	/*** A success envelope with one message. */
	static JsonObject success(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("type", "SUCCESS");
		o.addProperty("statusCode", 200);
		o.add("messages", messages(message));
		return o;
	}

	/*** A one-element messages array. */
	static JsonArray messages(String message) {
		JsonArray array = new JsonArray();
		array.add(message);
		return array;
	}

	/*** A string member of a JSON object, or null. */
	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/*** The text or "" for null. */
	static String nz(String s) {
		return s == null ? "" : s;
	}

	/*** Parses a number, or the fallback. */
	static double parseOr(String text, double fallback) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/*** Parses an int query parameter, or the fallback. */
	static int intParam(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/*** Rounds to 2 decimals. */
	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/*** Amount with the currency sign. */
	static String money(double amount) {
		if (amount == Math.rint(amount)) {
			return CURRENCY + String.format(Locale.US, "%.0f", amount);
		}
		return CURRENCY + String.format(Locale.US, "%.2f", amount);
	}

	/*** The last 4 characters of a card number. */
	static String lastDigits(String cardNumber) {
		if (cardNumber == null) {
			return "";
		}
		return cardNumber.length() <= 4 ? cardNumber : cardNumber.substring(cardNumber.length() - 4);
	}

	/*** The session key of a "session=<key>" cookie header, or null. */
	static String sessionFromCookie(String header) {
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String p = part.trim();
			if (p.startsWith("session=")) {
				return p.substring("session=".length());
			}
		}
		return null;
	}

	/*** Decodes a query string. */
	static Map<String, String> parseQuery(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/*** Reads a request body as UTF-8. */
	static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
