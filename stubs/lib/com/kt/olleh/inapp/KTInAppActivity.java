/*
 * Stand-in for the KT in-app purchase library's activity (not the real library). It has no store
 * to talk to: a purchase ends with an error, as when the user does not pay, unless a test's own
 * call to setPaidForTest(true) made it paid.
 */
package com.kt.olleh.inapp;

import android.app.Activity;

public class KTInAppActivity extends Activity {
	private static boolean sPaid = false;

	private OnInAppListener mListener = null;

	/** For tests only: whether the next purchases are paid. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	protected void init(OnInAppListener listener) {
		mListener = listener;
	}

	protected void purchase(String appId, String productId) {
		if (productId == null || productId.length() == 0) {
			mListener.OnError("E404", "");
		}
		else if (sPaid) {
			mListener.OnResultPurchase(appId + ":" + productId);
		}
		else {
			mListener.OnError("E100", "");
		}
	}
}
