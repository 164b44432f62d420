/*
 * Turns push text into an EzPushPayload in one static call, with every failure reported as a null
 * result.
 */
package com.draroren.c2dm;

import org.json.JSONObject;

/**
 * Reads the JSON text of a push message. "bodyMessage" and "buttonType" are required; the other
 * keys default to "" and 0.
 */
public class EzPushPayloadParser {

	/**
	 * Returns null for null text, text that is no JSON object, or an object without the required
	 * keys.
	 */
	public static EzPushPayload parseJson(String message) {
		// One catch covers the JSON parse and the two required lookups, so bad text and a missing
		// bodyMessage or buttonType both end in null rather than an exception.
		try {
			JSONObject json = new JSONObject(message);
			return new EzPushPayload(json.optString("pushId"), json.optString("userNo"),
					json.getString("bodyMessage"), json.getInt("buttonType"),
					json.optString("confirmLabel"), json.optInt("confirmActionType"),
					json.optString("confirmArgument"), json.optString("cancelLabel"),
					json.optInt("cancelActionType"), json.optString("cancelArgument"));
		}
		catch (Exception e) {
			return null;
		}
	}
}
