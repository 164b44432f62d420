/*
 * Stand-in for the SKT in-app purchase library's listener (not the real library).
 */
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onError(int errorCode, int errorDetail);

		void onWholeQuery(ItemAuth[] itemAuthInfo);

		void onItemUseQuery(ItemUse decResult);

		void onItemAuthInfo(ItemAuthInfo itemAuth);

		void onDlgError();

		void onDlgPurchaseCancel();

		void onPurchaseDismiss();

		void onDlgAutoPurchaseInfoCancel();

		void onJuminNumberDlgCancel();

		void onJoinDialogCancel();
	}
}
