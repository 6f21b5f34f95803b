/*
 * Stand-in replacement for the app's backend: the in-memory records of the replacement server
 * (users, trips, fares, promo codes, places, transactions, notifications). Not the real service.
 * Users, fares, promo codes and places are read from stubs/server/data.json with Gson, so the
 * field names here are the keys of that file.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the record classes the server keeps in memory.
 */
final class Records {

	private Records() {
	}

	/**
	 * A car of a driver.
	 */
	static class Car {
		String carTypeId;
		String modelName;
		String carColor;
		String carPlateNo;
		String carYear;
	}

	/**
	 * A user of any role: "passenger", "driver", "operator" or "business owner".
	 */
	static class User {
		String userId;
		String email;
		String password;
		String role;
		String firstName;
		String lastName;
		String phoneNo;
		String phoneNoCode;
		String photoUrl = "";
		String notificationStatus = "true";
		String tip = "20";
		boolean verified;
		boolean onDuty;
		double credit;
		String referralCode;
		Double latitude;
		Double longitude;
		Car car;
		double rating;
		int ratingCount;
		JsonObject creditCardDetails;
		JsonObject driverBankDetails;
		String registrationId;
		List<String> favourites = new ArrayList<String>();
		/** Last phone-verification code issued, null when none is pending. */
		transient String code;
	}

	/**
	 * Fares of one car type (the FareDetailModel shape).
	 */
	static class Fare {
		String carTypeId;
		double initialFare;
		double minimumFare;
		double perKmFare;
		double perMinuteFare;
		double bookingFees;
		double discount;
		double cancellationCharges;
	}

	/**
	 * A promo code: mode 2 = flat amount, anything else = percent.
	 */
	static class Promo {
		String code;
		String id;
		double discount;
		int mode;
	}

	/**
	 * A named place for the geocoding answers.
	 */
	static class Place {
		String placeId;
		String address;
		double lat;
		double lng;
	}

	/**
	 * A booking and, once a driver takes it, the trip.
	 */
	static class Trip {
		String tourId;
		String userTourId;
		String status;
		String carTypeId;
		String sourceAddress;
		String destinationAddress;
		double sLatitude;
		double sLongitude;
		double dLatitude;
		double dLongitude;
		long createdAt;
		/** The user who booked: a passenger, an operator or a business owner. */
		String passengerId;
		/** The customer an operator or business owner booked for; null for a passenger's own booking. */
		String customerName;
		String customerNumber;
		/** The driver offered the booking, then the driver doing it. */
		String driverId;
		int paymentType;
		String promoId;
		double estimate;
		long startedAt;
		long endedAt;
		double distanceMetres;
		long durationMs;
		double charges;
		double total;
		double minimumFare;
		double fine;
		double promoDiscount;
		double remainingPromoDiscount;
		double usedCredits;
		double walletNegative;
		double amountToCollect;
		double driverAmount;
		boolean paid;
		boolean cashNotReceived;
		boolean driverRated;
		float driverRatings;
		String driverComments = "";
		boolean passengerRated;
		float passengerRating;
		String passengerComments = "";
	}

	/**
	 * A wallet transaction of a user.
	 */
	static class Transaction {
		String transactionId;
		String userId;
		double amount;
		String type;
		long date;
		String description;
	}

	/**
	 * A notification of a user.
	 */
	static class Notice {
		String notificationId;
		String userId;
		String message;
		long time;
		String tourId;
		boolean read;
	}
}
