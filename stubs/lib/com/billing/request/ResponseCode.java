/*
 * Stand-in for the market billing library's response codes (not the real library). RESULT_OK
 * comes first, as EzAndroidPurchase reads ordinal 0 as success.
 */
package com.billing.request;

public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
}
