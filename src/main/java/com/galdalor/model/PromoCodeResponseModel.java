package com.galdalor.model;

/***********************************************************************************************************
 * A valid promo code: its id, discount and mode (2 = flat amount, otherwise percent).
 */
public class PromoCodeResponseModel {

	private String promoCode;
	private String promoCodeId;
	private double discount;
	private int mode;

	public String getPromoCode() {
		return promoCode;
	}

	public String getPromoCodeId() {
		return promoCodeId;
	}

	public double getDiscount() {
		return discount;
	}

	public int getMode() {
		return mode;
	}
}
