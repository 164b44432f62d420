/*
 * Stand-in for the market billing library's observer (not the real library): see BillingController.
 */
package com.billing.helper;

import android.app.Activity;

import com.billing.model.Transaction;
import com.billing.request.ResponseCode;

public abstract class AbstractBillingObserver {
	protected Activity activity;
	private boolean mTransactionsRestored = false;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	public boolean isTransactionsRestored() {
		return mTransactionsRestored;
	}

	public void onTransactionsRestored() {
		mTransactionsRestored = true;
	}

	public abstract void onBillingChecked(boolean supported);

	public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId, ResponseCode response);
}
