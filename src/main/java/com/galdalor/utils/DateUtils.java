/*
 * Parses and formats dates and builds localized relative-time, trip-duration and card-expiry text.
 * Instance methods are reached through the lazily created shared instance from getInstance.
 * Several methods set the time zone on a SimpleDateFormat the caller passes in, so that format
 * keeps the last zone set after the call. The static number formatter is reloaded from
 * ApplicationController by each method before use, so no call depends on another having run first.
 */
package com.galdalor.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galdalor.R;
import com.galdalor.application.ApplicationController;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
	private static DateUtils instance = null;
	/**
	 * Reassigned at the start of every method that formats numbers with it, so it only carries the
	 * formatter from the most recent call.
	 */
	private static NumberFormat formatter = null;
	/**
	 * Read by dateFromUTCString on each call; it is a mutable public field, so changing it on the
	 * shared instance changes later parses.
	 */
	public String UTC_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static DateUtils getInstance() {
		if (instance == null) {
			instance = new DateUtils();
		}
		return instance;
	}

	public Date dateFromUTCLong(long time) {
		return null;
	}

	/**
	 * Creates a new SimpleDateFormat per call because instances keep parse state. The text is read
	 * in UTC. Returns null if parsing fails.
	 */
	public Date dateFromUTCString(String dateStr) {
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			date = format.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.debug("Parsing Faied : " + e);
		}

		return date;
	}

	/**
	 * Parses with the caller's format as configured, including its zone, so the same text can map
	 * to different instants; a ParseException is logged and yields null.
	 */
	public Date dateFromString(String dateStr, SimpleDateFormat dateFormat) {
		Date date = null;

		try {
			date = dateFormat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.debug("Parsing Faied : " + e);
		}

		return date;
	}

	/**
	 * This method will convert String to Date object
	 * 
	 * @param dateStr
	 *            Its the string which we have to convert into a Date object.
	 * @param dateFormatStr
	 *            The format of dateStr
	 * 
	 * @param timezone
	 *            the timezone in which dateStr is interpreted
	 * 
	 */

	public Date dateFromString(String dateStr, String dateFormatStr, String timezone) {

		// A fresh format is built here, so setting its zone does not touch any other caller's
		// format; an unrecognized zone ID makes TimeZone fall back to GMT.
		SimpleDateFormat format = getDateFormatFromString(dateFormatStr);
		format.setTimeZone(TimeZone.getTimeZone(timezone));

		return dateFromString(dateStr, format);
	}

	/**
	 * This method will convert the date object into String based on the given
	 * timezone and format.
	 * 
	 * @param date
	 *            Its the date object which we have to convert into a string.
	 * @param timezone
	 *            the timezone of date
	 * @param dateFormat
	 *            the format of date
	 * 
	 */
	public String fromDate(Date date, String timezone, SimpleDateFormat dateFormat) {
		// The zone stays set on the caller's format after this returns, so later use of that same
		// format also formats in this zone.
		dateFormat.setTimeZone(TimeZone.getTimeZone(timezone));
		return dateFormat.format(date);
	}

	public String dateWithClientTimezone(Date date, SimpleDateFormat dateFormat) {
		dateFormat.setTimeZone(TimeZone.getDefault());
		return dateFormat.format(date);
	}

	public SimpleDateFormat getDateFormatFromString(String dateFormatStr) {
		return new SimpleDateFormat(dateFormatStr);
	}

	public String getDateFromLong(long milliseconds, String format) {
		// Formatted in the device's default locale and zone; for example 0 milliseconds with
		// pattern HH:mm gives 00:00 when the default zone is UTC.
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliseconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Returns epoch millis for midnight of that day in the default zone. For example, "01/01/1970"
	 * in a UTC zone gives 0. Text that is not a day/month/year date gives -1.
	 */
	public long getDateFromDateString(String strDate) {
		// No zone is set, so the text is read as local midnight; SimpleDateFormat is lenient by
		// default, so an out-of-range day rolls into the next month instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return -1;
		}
		System.out.println(date.getTime());
		Logger.debug("" + date.getTime());
		return date.getTime();
	}

	/**
	 * Truncates the elapsed time step by step into seconds, minutes, hours, days, weeks and 30-day
	 * months. For example, 150000 milliseconds is 150 seconds, then 2 minutes, giving the
	 * formatted 2 and the minutes-ago resource text.
	 */
	public String getTimeDifference(Long timeInMillis, Context context) {
		formatter = ApplicationController.getNumberFormatter();
		Long differenceInMillis;
		Calendar now = Calendar.getInstance();
		Long currentTimeInMillis = now.getTimeInMillis();
		differenceInMillis = currentTimeInMillis - timeInMillis;
		String timeAgo;
		if (differenceInMillis <= 0) {
			timeAgo = ("Just Now");
		} else {
			Long differenceInSecond = differenceInMillis / 1000;

			if (differenceInSecond < 60) {
				timeAgo = formatter.format(differenceInSecond) + " " + context.getResources().getString(R.string.unit_sec_ago);
			} else {
				Long differenceInMinute = differenceInSecond / 60;
				if (differenceInMinute < 60) {
					if (differenceInMinute == 1) {
						timeAgo = ("1 minute ago");
					} else {
						timeAgo = formatter.format(differenceInMinute) + " " + context.getResources().getString(R.string.unit_minutes_ago);
					}
				} else {
					Long differenceInHour = differenceInMinute / 60;
					if (differenceInHour < 24) {
						if (differenceInHour == 1) {
							timeAgo = ("1 Hour ago");
						} else {
							timeAgo = formatter.format(differenceInHour) + " " + context.getResources().getString(R.string.unit_hours_ago);
						}
					} else {
						long differenceInDays = differenceInHour / 24;
						if (differenceInDays < 7) {
							if (differenceInDays == 1) {
								timeAgo = ("1 Day ago");
							} else {
								timeAgo = formatter.format(differenceInDays) + " " + context.getResources().getString(R.string.unit_days_ago);
							}
						} else {
							// Seven to 27 days are shown as whole weeks, so 20 days becomes 2
							// weeks.
							if (differenceInDays < 28) {
								if ((differenceInDays / 7) == 1)
									timeAgo = differenceInDays / 7 + " " + ("Week ago");
								else
									timeAgo = formatter.format(differenceInDays / 7) + " " + context.getResources().getString(R.string.unit_weeks_ago);
							} else {
								// Days 28 and 29 round to one month; from 30 to 59 days the
								// remainder after 30 is added, so 45 days gives 1 month plus 15
								// days.
								if (differenceInDays < 30) {
									timeAgo = ("1 month ago");
								} else if (differenceInDays < 60) {
									timeAgo = ("1 month, " + formatter.format(differenceInDays % 30) + " " + context.getResources().getString(R.string.unit_days_ago));
								} else {
									// From 60 to 359 days months and leftover days both show, so
									// 75 days gives 2 months and 15 days; from 360 days only
									// months show, so 400 days gives 13.
									if (differenceInDays < 360) {
										timeAgo = (formatter.format((differenceInDays / 30)) + " " + context.getResources().getString(R.string.unit_month) + ", " + formatter.format((differenceInDays % 30)) + " " + context.getResources().getString(R.string.unit_day));
									} else {
										long differenceInMonths = differenceInDays / 30;
										timeAgo = formatter.format(differenceInMonths) + " " + context.getResources().getString(R.string.unit_month);

									}
								}

							}

						}
					}
				}
			}
		}

		return timeAgo;
	}

	/**
	 * Integer division drops leftover milliseconds and each unit keeps its remainder below 60:
	 * 3725000 milliseconds is 3725 seconds, then 62 minutes 5 seconds, then 1 hour 2 minutes 5
	 * seconds, each number followed directly by its unit resource.
	 */
	public static String calculateTripDuration(long millis, Context context) {
		formatter = ApplicationController.getNumberFormatter();
		String duration = "";
		long seconds = millis / 1000;
		long minute;
		long sec;
		if (seconds < 60)
			duration = formatter.format(seconds) + context.getResources().getString(R.string.unit_sec);
		else {
			minute = seconds / 60;
			sec = seconds % 60;
			if (minute < 60) {
				duration = formatter.format(minute) + context.getResources().getString(R.string.unit_minute) + " " + formatter.format(sec) + context.getResources().getString(R.string.unit_sec);
			} else if (minute > 59) {
				long hrs = minute / 60;
				minute = minute % 60;
				duration = formatter.format(hrs) + context.getResources().getString(R.string.unit_hr) + " " + formatter.format(minute) + context.getResources().getString(R.string.unit_minute) + " " + formatter.format(sec) + context.getResources().getString(R.string.unit_sec);
			}
		}

		return duration;
	}

	public String getCurrentTime() {
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		Date currentLocalTime = cal.getTime();
		DateFormat date = new SimpleDateFormat("hh:mm a");
		date.setTimeZone(TimeZone.getDefault());
		String localTime = date.format(currentLocalTime);
		return localTime;
	}

	// returns This year and next 9 year

	public static String[] getValidityYearsForCard() {
		formatter = ApplicationController.getNumberFormatter();
		String[] years = new String[10];
		int year = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < 10; i++) {
			// The locale is checked on each pass; only the Arabic branch goes through the shared
			// number formatter, others use plain digits from String.valueOf.
			if (!Locale.getDefault().getLanguage().equals(AppConstants.ARABIC_LOCALE_CONSTANT)) {
				years[i] = String.valueOf(year);
			} else {
				years[i] = String.valueOf(formatter.format(year));
			}
			year++;
		}
		return years;

	}


	public static String[] getValidityMonthsForCard(Context context) {
		formatter = ApplicationController.getNumberFormatter();
		// Months come from a string array resource; in the Arabic locale each entry is parsed as
		// an integer, so those entries must be numeric or parseInt throws.
		String[] months = context.getResources().getStringArray(R.array.array_months);
		for (int i = 0; i < months.length; i++) {
			if (Locale.getDefault().getLanguage().equals(AppConstants.ARABIC_LOCALE_CONSTANT)) {
				months[i] = String.valueOf(formatter.format(Integer.parseInt(months[i])));

			}
		}

		return months;

	}
}
