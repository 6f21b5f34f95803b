package com.galdalor.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import com.galdalor.application.ApplicationController;
import com.galdalor.model.MessageModel;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.text.NumberFormat;

/**
 * Stateless helpers for error JSON, dp conversion, distance, number formatting and fare rounding.
 * Most methods are static; only getErrorJson, getRoundOffValue and getCountryListInArabic need the
 * shared instance.
 */
public class CommonUtils {

	private static CommonUtils instance = null;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static CommonUtils getInstance() {
		if (instance == null) {
			instance = new CommonUtils();
		}
		return instance;
	}

	/**
	 * Builds a MessageModel of type "ERROR" holding exactly one message and returns its Gson JSON
	 * form.
	 */
	public String getErrorJson(String msg) {

		Gson gson = new Gson();

		MessageModel errorModel = new MessageModel();
		String messages[] = { msg };
		errorModel.setType("ERROR");
		errorModel.setMessages(messages);

		return gson.toJson(errorModel);
	}

	/**
	 * The result depends on screen density. At a density of 2.0, 10dp gives 20px.
	 */
	public static float dpTopx(float dp, Context context) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * This is used to find distance between two points.
	 * 
	 * @param lat1
	 *            source location latitude
	 * @param lng1
	 *            source location longitude
	 * @param lat2
	 *            destination location latitude
	 * @param lng2
	 *            destination location longitude
	 * @return distance in meters
	 */
	public static double distFrom(double lat1, double lng1, double lat2, double lng2) {
		// This radius is in miles, so dist is in miles until it is multiplied by meterConversion.
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double haversineA = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// atan2 of the two square roots gives the central angle in radians. For one degree of
		// latitude it is about 0.01745, which gives about 69.09 miles, or about 111,170 m.
		double angle = 2 * Math.atan2(Math.sqrt(haversineA), Math.sqrt(1 - haversineA));
		double dist = earthRadius * angle;
		// Meters per mile, rounded to a whole meter.
		double meterConversion = 1609;

		return dist * meterConversion;
	}

	/**
	 * This method will divide the phone number into parts of 3, 3 and the
	 * remaining digits.
	 * 
	 * @param phoneNumberRaw
	 *            phone number
	 * @return If all the condition not match to the criteria then return null.
	 */
	public static String formatPhoneNumber(String phoneNumberRaw) {
		String phoneRawString = phoneNumberRaw;
		String phoneFormattedString = null;

		// Order matters here: each exact-length test must come before its ">" test. Results are 0
		// gives "", 1 to 3 gives "(" plus the digits, 4 to 5 gives "(abc)-de", 6 gives
		// "(abc)-def", and 7 or more gives "(abc)-def-rest". Every length is covered, so null is
		// never returned. For example, "5551234567" becomes "(555)-123-4567".
		if (phoneNumberRaw.length() == 6) {
			MessageFormat phoneMsgFmt = new MessageFormat("({0})-{1}");

			String phoneNumArr[] = { phoneRawString.substring(0, 3),
					phoneRawString.substring(3, 6) };
			phoneFormattedString = phoneMsgFmt.format(phoneNumArr);
		} else if (phoneNumberRaw.length() > 6) {
			MessageFormat phoneMsgFmt = new MessageFormat("({0})-{1}-{2}");

			String phoneNumArr[] = { phoneRawString.substring(0, 3),
					phoneRawString.substring(3, 6),
					phoneRawString.substring(6) };
			phoneFormattedString = phoneMsgFmt.format(phoneNumArr);
		} else if (phoneNumberRaw.length() == 3) {
			MessageFormat phoneMsgFmt = new MessageFormat("({0}");

			String phoneNumArr[] = { phoneRawString.substring(0, 3) };
			phoneFormattedString = phoneMsgFmt.format(phoneNumArr);
		} else if (phoneNumberRaw.length() > 3) {
			MessageFormat phoneMsgFmt = new MessageFormat("({0})-{1}");

			String phoneNumArr[] = { phoneRawString.substring(0, 3),
					phoneRawString.substring(3) };
			phoneFormattedString = phoneMsgFmt.format(phoneNumArr);
		} else if (phoneNumberRaw.length() == 1) {
			MessageFormat phoneMsgFmt = new MessageFormat("({0}");

			String phoneNumArr[] = { phoneRawString.substring(0) };
			phoneFormattedString = phoneMsgFmt.format(phoneNumArr);
		} else if (phoneNumberRaw.length() > 1) {
			MessageFormat phoneMsgFmt = new MessageFormat("({0}");

			String phoneNumArr[] = { phoneRawString.substring(0) };
			phoneFormattedString = phoneMsgFmt.format(phoneNumArr);
		} else if (phoneNumberRaw.length() == 0) {
			phoneFormattedString = "";
		}
		return phoneFormattedString;
	}

	/**
	 * This method will divide the social security number into parts of 3, 2
	 * and the remaining digits.
	 * 
	 * @param socialSecurityNumberRaw
	 *            social security number
	 * @return If all the condition not match to the criteria then return null.
	 */
	public static String formatSocialSecurityNumber(String socialSecurityNumberRaw) {
		String socialNoRawString = socialSecurityNumberRaw;
		String socialNoFormattedString = null;

		// Checks run in the same order as formatPhoneNumber. Results are 0 gives "", 1 to 3 gives
		// the digits unchanged, 4 gives "abc-d", 5 gives "abc-de", and 6 or more gives
		// "abc-de-rest". For example, "123456789" becomes "123-45-6789".
		if (socialSecurityNumberRaw.length() == 5) {
			MessageFormat socialNoFmt = new MessageFormat("{0}-{1}");

			String phoneNumArr[] = { socialNoRawString.substring(0, 3), socialNoRawString.substring(3, 5) };

			socialNoFormattedString = socialNoFmt.format(phoneNumArr);

		} else if (socialSecurityNumberRaw.length() > 5) {
			MessageFormat socialNoFmt = new MessageFormat("{0}-{1}-{2}");

			String phoneNumArr[] = { socialNoRawString.substring(0, 3), socialNoRawString.substring(3, 5), socialNoRawString.substring(5) };

			socialNoFormattedString = socialNoFmt.format(phoneNumArr);
		} else if (socialSecurityNumberRaw.length() == 3) {
			MessageFormat socialNoFmt = new MessageFormat("{0}");

			String phoneNumArr[] = { socialNoRawString.substring(0, 3) };

			socialNoFormattedString = socialNoFmt.format(phoneNumArr);
		} else if (socialSecurityNumberRaw.length() > 3) {
			MessageFormat socialNoFmt = new MessageFormat("{0}-{1}");

			String phoneNumArr[] = { socialNoRawString.substring(0, 3), socialNoRawString.substring(3) };
			socialNoFormattedString = socialNoFmt.format(phoneNumArr);
		} else if (socialSecurityNumberRaw.length() == 1) {
			MessageFormat socialNoFmt = new MessageFormat("{0}");

			String phoneNumArr[] = { socialNoRawString.substring(0) };
			socialNoFormattedString = socialNoFmt.format(phoneNumArr);
		} else if (socialSecurityNumberRaw.length() > 1) {
			MessageFormat socialNoFmt = new MessageFormat("{0}");

			String phoneNumArr[] = { socialNoRawString.substring(0) };
			socialNoFormattedString = socialNoFmt.format(phoneNumArr);
		} else if (socialSecurityNumberRaw.length() == 0) {
			socialNoFormattedString = "";
		}
		return socialNoFormattedString;
	}

	/**
	 * Round off the fare amount. If residue is zero then return same amount
	 * otherwise round up to the next multiple of 10.
	 * 
	 * @param amount
	 *            any int amount.
	 * @return Rounded Off Trip amount.
	 */

	public int getRoundOffValue(int amount) {
		int finalAmount = 0;
		int totalFare = amount;

		try {
			// Java's % keeps the sign of the dividend. So 23 gives 30, 30 stays 30, and -23 gives
			// -10.
			int residue = totalFare % 10;
			if (residue == 0) {
				finalAmount = totalFare;
			} else {
				finalAmount = totalFare - residue + 10;
			}
		} catch (Exception e) {

		}

		return finalAmount;

	}

	/**
	 * Round off the fare amount. If residue is zero then return same amount
	 * otherwise round up to the next multiple of 10.
	 * 
	 * @param amount
	 *            any amount, truncated to an int first.
	 * @return Rounded Off Trip amount.
	 */

	public int getRoundOffValue(Double amount) {
		int finalAmount = 0;
		try {

			// A null amount becomes the text "null", which parseDouble rejects. The exception is
			// logged and 0 is returned.
			Double amountTemp = Double.parseDouble(String.valueOf(amount));

			// intValue truncates toward zero before rounding. So 23.9 gives 30, while 40.5 gives
			// 40. NaN gives 0.
			int totalFare = amountTemp.intValue();
			int residue = totalFare % 10;

			if (residue == 0) {
				finalAmount = totalFare;
			} else {
				finalAmount = totalFare - residue + 10;
			}

		} catch (Exception e) {
			Logger.log("Error" + e.getMessage(), Log.INFO);
		}

		return finalAmount;

	}

	/**
	 * Changes the given array in place and returns the same array. Each entry must be an integer
	 * once "+" is removed; for example, "+966" becomes the formatter's digits followed by "+".
	 */
	public String[] getCountryListInArabic(String[] countryList) {
		NumberFormat formatter = ApplicationController.getNumberFormatter();

		for (int i = 0; i < countryList.length; i++) {
			countryList[i] = formatter.format(Integer.parseInt(countryList[i].replace("+", ""))) + "+";
		}

		return countryList;
	}

}
