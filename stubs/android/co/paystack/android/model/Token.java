// Stand-in for the Paystack Android SDK (co.paystack.android.model, payment service, not served): a one-time card token.
package co.paystack.android.model;

public class Token {

	public String token;
	public String last4;

	public Token() {
	}

	public Token(String token, String last4) {
		this.token = token;
		this.last4 = last4;
	}
}
