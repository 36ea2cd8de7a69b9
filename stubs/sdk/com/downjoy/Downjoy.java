/*
 * Stand-in for the Downjoy login and payment SDK (a sign-in and billing service that is not
 * rebuilt here): only the members that DLPlatform calls. Its dialogs answer at once.
 * Login fails unless a test or the start example has given it an account (sAccount); payment
 * answers unpaid unless a test's own call has set sPays.
 */
package com.downjoy;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Downjoy {
	private static final String TAG = "Downjoy";
	public static Bundle sAccount;	// dj_mid, dj_username, dj_nickname, dj_token; null: login fails
	public static boolean sPays;	// true: payments succeed
	private static int sOrderCount;
	private Bundle mSignedIn;

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum, String appKey) {
		return new Downjoy();
	}

	public void resume(Context context) {
		Log.i(TAG, "resume");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void destroy() {
		mSignedIn = null;
	}

	public void logout(Context context) {
		mSignedIn = null;
	}

	public void openLoginDialog(Context context, CallbackListener listener) {
		if (null == sAccount) {
			listener.onLoginError(new DownjoyError(1001, "no account"));
			return;
		}
		mSignedIn = new Bundle(sAccount);
		listener.onLoginSuccess(new Bundle(sAccount));
	}

	public void openMemberCenterDialog(Context context, CallbackListener listener) {
		if (null == mSignedIn) {
			listener.onError(new Error("not logged in"));
			return;
		}
		new AlertDialog.Builder(context).setTitle("Member center").setMessage(mSignedIn.getString("dj_nickname")).show();
	}

	public void openPaymentDialog(Context context, float money, String productName, String extInfo, CallbackListener listener) {
		String orderNo = "DJ" + (++ sOrderCount);
		Log.i(TAG, "payment " + orderNo + ": " + money + " " + productName + " " + extInfo);
		if (sPays) {
			listener.onPaymentSuccess(orderNo);
		} else {
			listener.onPaymentError(new DownjoyError(1002, "unpaid"), orderNo);
		}
	}
}
