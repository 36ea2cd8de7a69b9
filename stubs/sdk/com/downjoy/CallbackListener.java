/* Stand-in for the Downjoy SDK's callback (see Downjoy.java): each callback does nothing unless overridden. */
package com.downjoy;

import android.os.Bundle;

public abstract class CallbackListener {
	public void onLoginSuccess(Bundle bundle) {}

	public void onLoginError(DownjoyError error) {}

	public void onError(Error error) {}

	public void onPaymentSuccess(String orderNo) {}

	public void onPaymentError(DownjoyError error, String orderNo) {}
}
