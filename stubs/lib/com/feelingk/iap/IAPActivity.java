/*
 * Stand-in for the SKT in-app purchase library's activity (not the real library). It has no store
 * to talk to: a purchase asks the listener to confirm the item query, then ends cancelled, as when
 * the user does not pay, unless a test's own call to setPaidForTest(true) made it paid.
 */
package com.feelingk.iap;

import android.app.Activity;

import com.feelingk.iap.net.ItemAuthInfo;

public class IAPActivity extends Activity {
	private static final int ERROR_ITEM_NOT_FOUND = 2002;
	private static final int ERROR_ITEM_AUTH = 2007;
	private static boolean sPaid = false;

	private IAPLibSetting mSetting = null;

	/** For tests only: whether the next purchases are paid. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	protected void IAPLibInit(IAPLibSetting setting) {
		mSetting = setting;
	}

	protected void popPurchaseDlg(String productId) {
		IAPLib.OnClientListener listener = mSetting.ClientListener;
		if (productId == null || productId.length() == 0) {
			listener.onError(ERROR_ITEM_NOT_FOUND, 0);
		}
		else if (!listener.onItemQueryComplete()) {
			listener.onDlgError();
		}
		else if (sPaid) {
			listener.onItemPurchaseComplete();
		}
		else {
			listener.onDlgPurchaseCancel();
		}
	}

	protected void sendItemAuth(String productId) {
		IAPLib.OnClientListener listener = mSetting.ClientListener;
		if (sPaid) {
			listener.onItemAuthInfo(new ItemAuthInfo(1, new byte[0], null));
		}
		else {
			listener.onError(ERROR_ITEM_AUTH, 0);
		}
	}
}
