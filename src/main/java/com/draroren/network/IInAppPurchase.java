/*
 * The purchase steps as calls, from library setup through the purchase and bill certification to
 * finishing.
 */
package com.draroren.network;

/**
 * The steps every purchase screen goes through.
 */
public interface IInAppPurchase {
	public void initializeLibrary();

	public void purchase();

	public void finishPurchase();

	public void requestProductInfo();

	public void requestOrder();

	public void requestBillCertification();
}
