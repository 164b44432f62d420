/*
 * Carries one push message from parsing to display: the constructor takes every value at once and
 * the getters only read them back, so nothing in the class changes a payload after it is built.
 */
package com.draroren.c2dm;

/**
 * One push message: its text, its buttons (type 0 confirm only, 1 confirm and cancel) and what
 * each button does.
 */
public class EzPushPayload {
	/**
	 * These "" and 0 defaults never survive, since the constructor assigns every field; a null
	 * argument is kept as null.
	 */
	private String mPushId = "";
	private String mUserNo = "";
	private String mBodyMessage = "";
	private int mButtonType = 0;
	private String mConfirmLabel = "";
	/**
	 * The confirm and cancel actions are each an int type with a string argument; the class stores
	 * them as given, whatever the button type.
	 */
	private int mConfirmActionType = 0;
	private String mConfirmArgument = "";
	private String mCancelLabel = "";
	private int mCancelActionType = 0;
	private String mCancelArgument = "";

	public EzPushPayload(String pushId, String userNo, String bodyMessage, int buttonType,
			String confirmLabel, int confirmActionType, String confirmArgument,
			String cancelLabel, int cancelActionType, String cancelArgument) {
		mPushId = pushId;
		mUserNo = userNo;
		mBodyMessage = bodyMessage;
		mButtonType = buttonType;
		mConfirmLabel = confirmLabel;
		mConfirmActionType = confirmActionType;
		mConfirmArgument = confirmArgument;
		mCancelLabel = cancelLabel;
		mCancelActionType = cancelActionType;
		mCancelArgument = cancelArgument;
	}

	public String getPushId() {
		return mPushId;
	}

	public String getUserNo() {
		return mUserNo;
	}

	public String getBodyMessage() {
		return mBodyMessage;
	}

	public int getButtonType() {
		return mButtonType;
	}

	public String getConfirmLabel() {
		return mConfirmLabel;
	}

	public int getConfirmActionType() {
		return mConfirmActionType;
	}

	public String getConfirmArgument() {
		return mConfirmArgument;
	}

	public String getCancelLabel() {
		return mCancelLabel;
	}

	public int getCancelActionType() {
		return mCancelActionType;
	}

	public String getCancelArgument() {
		return mCancelArgument;
	}
}
