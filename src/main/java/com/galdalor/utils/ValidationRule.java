package com.galdalor.utils;

import android.util.Patterns;

/**
 * Input checks of the sign-up, login and profile forms.
 */
public class ValidationRule {

	public ValidationRule() {
	}

	/***
	 * True for a well-formed email address.
	 */
	public boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/***
	 * True when the password has at least AppConstants.PASSWORD_LENGHT characters.
	 */
	public boolean isPasswordLengthValid(String password) {
		return password != null && password.length() >= AppConstants.PASSWORD_LENGHT;
	}

	/***
	 * True for a name made of letters and spaces only, with at least one letter.
	 */
	public boolean isValidFullName(String name) {
		return name != null && name.trim().length() > 0 && name.matches("[\\p{L} ]+");
	}
}
