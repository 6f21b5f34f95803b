// Stand-in for the Paystack Android SDK (co.paystack.android, payment service, not served): card tokenizing always answers unpaid (onError) unless a test installs tokenIssuer.
package co.paystack.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Card;
import co.paystack.android.model.Token;

public final class PaystackSdk {

	/** Message of the error every token request ends in while no tokenIssuer is installed. */
	public static final String NOT_AVAILABLE = "Payment service not available";

	/** Issues a token for a card. Only test code installs one; null (the default) means the payment service is not there. */
	public interface TokenIssuer {
		Token issue(Card card);
	}

	/** Hook for tests only: when set, createToken hands the card to it; a null token or an exception becomes onError. */
	public static volatile TokenIssuer tokenIssuer;

	private static Context applicationContext;
	private static String publishableKey;

	private PaystackSdk() {
	}

	/*** Keeps the application context. */
	public static void initialize(Context context) {
		applicationContext = context.getApplicationContext();
	}

	/*** Sets the merchant's publishable key sent with token requests. */
	public static void setPublishableKey(String key) {
		publishableKey = key;
	}

	/*** Asks for a one-time token for the card; the answer comes later on the main thread. */
	public static void createToken(final Card card, final Paystack.TokenCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				TokenIssuer issuer = tokenIssuer;
				if (issuer == null) {
					callback.onError(new Exception(NOT_AVAILABLE));
					return;
				}
				Token token;
				try {
					token = issuer.issue(card);
				} catch (Exception e) {
					callback.onError(e);
					return;
				}
				if (token == null) {
					callback.onError(new Exception(NOT_AVAILABLE));
				} else {
					callback.onCreate(token);
				}
			}
		});
	}
}
