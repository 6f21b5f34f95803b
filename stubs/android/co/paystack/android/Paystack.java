// Stand-in for the Paystack Android SDK (co.paystack.android, payment service, not served): holds the tokenizing callback type.
package co.paystack.android;

import co.paystack.android.model.Token;

public class Paystack {

	private Paystack() {
	}

	/** Result of PaystackSdk.createToken, delivered on the main thread. */
	public interface TokenCallback {

		void onCreate(Token token);

		void onError(Exception error);
	}
}
