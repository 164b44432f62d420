/*
 * A plain holder of public fields for one purchase, with no logic but destroy; the server fields
 * keep their "" and 0 defaults until filled from the answer.
 */
package com.draroren.network;

/**
 * What one purchase sends to and gets from the bill server. Strings start as "" and numbers as 0.
 */
public class EzOrderInfo {
	// sent by the client
	public long value_ServiceNo = 0;
	public String value_etzCallerType = "";
	public String value_CS_ExternalId = "";
	public String value_CS_UserNo = "";
	public String value_CS_UserId = "";
	public String value_CS_UserName = "";
	public String value_CS_Tester = "";
	public String value_CS_recieptData = "";
	public String value_CS_requireVerifyReciept = "";
	public String value_tempData = "";

	// answered by the server
	public String value_SC_ProductKey = "";
	public String value_SC_ProductAppId = "";
	public long value_OrderNo = 0;
	public long value_SC_OrderState = 0;
	public long value_SC_AwardNo = 0;
	public long value_SC_SequenceNo = 0;
	public long value_SC_AwardState = 0;
	public String value_SC_ReturnUrl = "";

	/**
	 * Sets only the strings to null and leaves the numbers as they are, so any string read after
	 * destroy is null rather than "".
	 */
	public void destroy() {
		value_etzCallerType = null;
		value_CS_ExternalId = null;
		value_CS_UserNo = null;
		value_CS_UserId = null;
		value_CS_UserName = null;
		value_CS_Tester = null;
		value_CS_recieptData = null;
		value_CS_requireVerifyReciept = null;
		value_tempData = null;
		value_SC_ProductKey = null;
		value_SC_ProductAppId = null;
		value_SC_ReturnUrl = null;
	}
}
