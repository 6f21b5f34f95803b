/*
 * Read-only holder of three HTML page texts: about us, privacy policy and terms. The class never
 * assigns them, so a getter returns null for any field left unset.
 */
package com.galdalor.model;

/***********************************************************************************************************
 * Static pages (HTML).
 */
public class MixResponseModel {

	private String aboutUs;
	private String privacyPolicy;
	private String termsConditions;

	public String getAboutUs() {
		return aboutUs;
	}

	public String getPrivacyPolicy() {
		return privacyPolicy;
	}

	public String getTermsConditions() {
		return termsConditions;
	}
}
