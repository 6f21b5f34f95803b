// Stand-in for the Paystack Android SDK (co.paystack.android.model, payment service, not served): card details with the real number (Luhn), CVC and expiry checks.
package co.paystack.android.model;

import java.util.Calendar;

public class Card {

	private String number;
	private String cvc;
	private Integer expiryMonth;
	private Integer expiryYear;

	private Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
		this.number = digitsOf(number);
		this.expiryMonth = expiryMonth;
		this.expiryYear = expiryYear;
		this.cvc = cvc == null ? null : cvc.trim();
	}

	/*** Last four digits of the number (the whole number when shorter). */
	public String getLast4digits() {
		if (number == null) {
			return null;
		}
		return number.length() > 4 ? number.substring(number.length() - 4) : number;
	}

	public void setCvc(String cvc) {
		this.cvc = cvc == null ? null : cvc.trim();
	}

	public void setExpiryMonth(Integer expiryMonth) {
		this.expiryMonth = expiryMonth;
	}

	public void setExpiryYear(Integer expiryYear) {
		this.expiryYear = expiryYear;
	}

	/*** 12 to 19 digits that pass the Luhn check. */
	public boolean validNumber() {
		if (number == null || number.length() < 12 || number.length() > 19 || !number.matches("[0-9]+")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		for (int i = number.length() - 1; i >= 0; i--) {
			int digit = number.charAt(i) - '0';
			if (doubled) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	/*** 3 or 4 digits. */
	public boolean validCVC() {
		return cvc != null && cvc.matches("[0-9]{3,4}");
	}

	/*** Month 1 to 12 and a year (two or four digits) such that the card has not expired (valid through the end of its month). */
	public boolean validExpiryDate() {
		if (expiryMonth == null || expiryYear == null || expiryMonth < 1 || expiryMonth > 12 || expiryYear < 0) {
			return false;
		}
		int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
		Calendar now = Calendar.getInstance();
		int currentYear = now.get(Calendar.YEAR);
		int currentMonth = now.get(Calendar.MONTH) + 1;
		return year > currentYear || (year == currentYear && expiryMonth >= currentMonth);
	}

	/*** Number, CVC and expiry all valid. */
	public boolean isValid() {
		return validNumber() && validCVC() && validExpiryDate();
	}

	/*** Card brand from the number's leading digits: Visa, MasterCard, American Express, Verve, or Unknown. */
	public String getType() {
		if (number == null) {
			return "Unknown";
		}
		if (number.matches("^4[0-9]*")) {
			return "Visa";
		}
		if (number.matches("^(5[1-5]|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]*")) {
			return "MasterCard";
		}
		if (number.matches("^3[47][0-9]*")) {
			return "American Express";
		}
		if (number.matches("^(506[01]|507[89]|6500)[0-9]*")) {
			return "Verve";
		}
		return "Unknown";
	}

	private static String digitsOf(String raw) {
		return raw == null ? null : raw.replaceAll("[\\s-]", "");
	}

	public static class Builder {

		private final String number;
		private final Integer expiryMonth;
		private final Integer expiryYear;
		private final String cvc;

		public Builder(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
			this.number = number;
			this.expiryMonth = expiryMonth;
			this.expiryYear = expiryYear;
			this.cvc = cvc;
		}

		public Card build() {
			return new Card(number, expiryMonth, expiryYear, cvc);
		}
	}
}
