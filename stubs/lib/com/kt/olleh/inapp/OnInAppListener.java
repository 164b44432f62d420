/*
 * Stand-in for the KT in-app purchase library's listener (not the real library).
 */
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

public interface OnInAppListener {
	void OnResultAPI(String apiName, Response result);

	void OnResultOLDAPI(String apiName, String resultValue);

	void OnError(String errorCode, String errorMessage);

	void OnResultFileURL(String apiName, String url);

	void OnResultPurchase(String transactionId);
}
