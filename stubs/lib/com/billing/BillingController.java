/*
 * Stand-in for the market billing library (not the real library): it keeps the registered
 * observers and answers them at once. It answers unpaid: a purchase comes back RESULT_USER_CANCELED
 * unless a test's own call to setPaidForTest(true) made it paid.
 */
package com.billing;

import android.content.Context;

import com.billing.helper.AbstractBillingObserver;
import com.billing.model.Transaction;
import com.billing.request.ResponseCode;

import java.util.ArrayList;
import java.util.List;

public class BillingController {
	private static final List<AbstractBillingObserver> sObservers = new ArrayList<AbstractBillingObserver>();
	private static boolean sPaid = false;

	/** For tests only: whether the next purchases are paid. */
	public static void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		sObservers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		sObservers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(sObservers)) {
			observer.onBillingChecked(true);
		}
	}

	public static void restoreTransactions(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(sObservers)) {
			observer.onTransactionsRestored();
		}
	}

	/** An empty item id is unavailable; otherwise the purchase is paid or cancelled. */
	public static void requestPurchase(Context context, String itemId, boolean confirm) {
		ResponseCode response = itemId == null || itemId.length() == 0 ? ResponseCode.RESULT_ITEM_UNAVAILABLE
				: sPaid ? ResponseCode.RESULT_OK : ResponseCode.RESULT_USER_CANCELED;
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(sObservers)) {
			if (response == ResponseCode.RESULT_OK) {
				observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
			}
			observer.onRequestPurchaseResponse(itemId, response);
		}
	}
}
