/*
 * Runs a single in-app purchase as an Android activity. onCreate copies the caller's extras into
 * an EzOrderInfo. The first onResume asks the billing server for the product key and app id,
 * starts the IAP library with mClientListener, and then either requests an item auth token or
 * opens the purchase dialog. The library calls back into the listener, which asks the server for
 * an order number, sends receipt certification after a purchase and records errors. Every path
 * ends in finish(), which first packs m_result, the order number and, for caller types 2 and 3, a
 * return URL into the activity result.
 */
package com.draroren.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.android.vending.licensing.R;
import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

import org.json.JSONException;
import org.json.JSONStringer;

public class EzSKTPurchase extends IAPActivity implements IInAppPurchase {
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog; one dialog serves every error
	 * case, and its message is chosen from whichever error field is set.
	 */
	final private int nDlgAlertErrorMessage = 101;

	/**
	 * Guards onResume so the product request and library start run once per activity instance, not
	 * on every resume.
	 */
	private boolean m_purchaseDone = false;
	/**
	 * Created in onCreate, destroyed and set to null in finish; of the listener callbacks, only
	 * onError checks it for null.
	 */
	private EzOrderInfo m_orderInfo = null;
	private EzHttpRequest m_httpRequest = null;
	/**
	 * Empty until setDebug runs at the end of onCreate, so every request method depends on
	 * onCreate having completed.
	 */
	private String m_requestUrl = "";

	// etz -------------------------------------------------------------------
	// 호출 타입
	private int m_callerType = 0;
	// 호출 결과
	private int m_result = 2;
	// 서버 에러코드
	private int m_serverErrorCode = 0;
	// SKT 에러 코드
	private int m_SKTErrorCode = 0;
	// 자체 에러코드
	public int m_internalErrorCode = 0;
	// custom 로그
	public String m_customLog = "";
	// Pause 상태 체크
	private boolean m_Pause = false;
	// 쿼리 완료 확인
	private boolean m_onItemQueryComplete = false;

	// 추가한 변수
	private String m_strAID = "";
	private String m_strChargeCode = ""; // 과금 코드

	// 아이템 정보 가져오기
	private boolean bGetItemInfo = false;
	private int m_ItemInfoResult = 0; // 0: 변화없음, -1: 실패
	/**
	 * Holds errorDetail from an error with code 2007; onCreateDialog finishes without a message
	 * when it is 4 and shows the item auth failure text otherwise.
	 */
	private int m_ItemErrorCode = 0;

	/**
	 * Handed to the IAP library in initializeLibrary; these callbacks drive every step after the
	 * purchase dialog or auth request starts.
	 */
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {

		// Item 식별자 조회 완료 시
		@Override
		public Boolean onItemQueryComplete() {
			// Set before the order request, so any onPause from here on marks m_Pause, and coming
			// back to the activity then finishes it.
			m_onItemQueryComplete = true;
			// requestOrder makes a blocking HTTP call; the returned Boolean tells the library
			// whether an order number was obtained, and requestOrder stores 0 when the reply is
			// empty or unrecognized.
			requestOrder();

			if (m_orderInfo.value_OrderNo != 0) {
				return true;
			} else {
				return false;
			}
		}

		// onItemPurchaseComplete
		// Item 구매 완료 시
		@Override
		public void onItemPurchaseComplete() {
			// 영수증 인증 요청 (최대 4회 시도)
			int i = 0;
			m_orderInfo.value_CS_requireVerifyReciept = "N";
			// Sends at most four requests (i is 0 to 3 at the check) and stops early once the
			// server reports order_State 1; for example, if the second reply carries 1, only two
			// requests go out. m_result becomes 1 whatever the final state is.
			while (i <= 3) {
				i++;
				requestBillCertification();
				if (m_orderInfo.value_SC_OrderState == 1) {
					break;
				}
			}
			m_result = 1;
			@SuppressWarnings("unused")
			long state = m_orderInfo.value_SC_OrderState;
			finish();
		}

		// onError
		// 호출이 실패 했을 때 호출된다.
		@Override
		public void onError(int errorCode, int errorDetail) {
			// onCreateDialog checks this only when m_serverErrorCode is 0.
			m_SKTErrorCode = errorCode; // SKT 에러 확인용
			if (m_orderInfo != null) {
				// A fixed return URL is stored so that caller types 2 and 3 still receive a
				// RETURN_URL after an error.
				m_orderInfo.value_SC_ReturnUrl = "http://wr.billing.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
			}

			// Only code 2007 opens the error dialog here; other codes go straight to the finish
			// check below.
			switch (errorCode) {
			case 2007:
				m_ItemInfoResult = -1;
				m_ItemErrorCode = errorDetail;
				showDialog(nDlgAlertErrorMessage);
				break;
			}

			if (m_orderInfo != null) {
				// A detail of 0 or less ends the activity at once with result 2; a positive detail
				// leaves it open, for example so a 2007 error can be handled by the dialog.
				if (errorDetail <= 0) {
					m_result = 2;
					finish();
				}
			}
		}

		// onWholeQuery
		@Override
		public void onWholeQuery(ItemAuth[] itemAuthInfo) {
		}

		// onItemUseQuery
		// Item 사용 조회
		@Override
		public void onItemUseQuery(ItemUse decResult) {
		}

		// onItemAuthInfo
		// Item Authentication 결과
		@Override
		public void onItemAuthInfo(ItemAuthInfo itemAuth) {
			String strMsg = "";
			strMsg += m_orderInfo.value_SC_ProductKey + " : " + itemAuth.pCount + " : " + new String(itemAuth.pExpireDate);

			if (itemAuth.pToken == null) {
			} else {
				// The token is only logged; the result below is success whether or not a token
				// arrived.
				Log.i("Sample", new String(itemAuth.pToken));
			}
			m_result = 1;
			finish();
		}

		// onDlgError
		@Override
		public void onDlgError() {
			finish();
		}

		// onDlgPurchaseCancel
		// 구매 취소 시
		@Override
		public void onDlgPurchaseCancel() {
			// 3 marks a cancellation, the same value the back key sets.
			m_result = 3;
			m_orderInfo.value_SC_ReturnUrl = "http://wr.billing.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
			finish();
		}

		// onPurchaseDismiss
		@Override
		public void onPurchaseDismiss() {
		}

		// onDlgAutoPurchaseInfoCancel
		@Override
		public void onDlgAutoPurchaseInfoCancel() {
		}

		// onJuminNumberDlgCancel
		@Override
		public void onJuminNumberDlgCancel() {
		}

		// onJoinDialogCancel
		@Override
		public void onJoinDialogCancel() {
		}
	};

	/**
	 * Requires the launching intent to carry extras; m_bundle is used without a null check.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_orderInfo = new EzOrderInfo();
		m_httpRequest = new EzHttpRequest();

		Intent m_intent = getIntent();
		Bundle m_bundle = m_intent.getExtras();

		m_orderInfo.value_ServiceNo = m_bundle.getLong("SERVICE_NO");
		m_orderInfo.value_CS_ExternalId = m_bundle.getString("EXTERNAL_ID");
		// Uses += rather than =, so the USER_NO value is combined with whatever value_CS_UserNo
		// held after construction.
		m_orderInfo.value_CS_UserNo += m_bundle.getLong("USER_NO");
		m_orderInfo.value_tempData = m_bundle.getString("TEMP_DATA");
		m_callerType = m_bundle.getInt("CALLER_TYPE");

		m_strAID = m_bundle.getString("APPLICATION_ID");
		m_strChargeCode = m_bundle.getString("CHARGE_CODE");

		// Caller types 1 to 3 select the etzCallerType sent to the server; any other value leaves
		// EzOrderInfo's default in place.
		if (m_callerType == 1)
			m_orderInfo.value_etzCallerType = "vm";
		else if (m_callerType == 2)
			m_orderInfo.value_etzCallerType = "web";
		else if (m_callerType == 3) {
			m_orderInfo.value_etzCallerType = "web_solution";
		}
		// Has to run after m_orderInfo exists, because it writes value_CS_Tester as well as the
		// request URL that every server call uses.
		setDebug();
	}

	protected void onResume() {
		if (m_purchaseDone == false) {
			m_purchaseDone = true;

			// Blocks until the server replies; a product key of "0" afterwards means the reply was
			// empty or unrecognized.
			requestProductInfo();

			if (m_orderInfo.value_SC_ProductKey.equals("0")) {
				m_customLog = "상품 정보 요청 실패";
				// With no error code recorded, the dialog shows m_customLog, set on the line
				// above.
				showDialog(nDlgAlertErrorMessage);
			} else {
				initializeLibrary();
				// Both branches use the product key, and initializeLibrary must run before either
				// of them.
				if (bGetItemInfo) {
					getItemAuth();
				} else {
					purchase();
				}
			}
		}// end if

		// 쿼리 완료 후 Pause 되었다가 돌아오면 종료
		if (m_Pause) {
			// Once the item query has completed, a pause followed by a return ends the activity
			// with the fixed return URL and the current m_result.
			m_orderInfo.value_SC_ReturnUrl = "http://wr.billing.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
			finish();
		}

		super.onResume();
	}

	protected void onPause() {
		// 쿼리 완료 후에만 Pause 상태 기록
		if (m_onItemQueryComplete) {
			m_Pause = true;
		}
		super.onPause();
	}

	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void finish() {
		// finishPurchase has to run before destroy, because it reads the order number and return
		// URL from m_orderInfo.
		finishPurchase();
		m_orderInfo.destroy();
		m_orderInfo = null;
		super.finish();
	}

	// -------------------------------------------------------------------------------------

	// m_requestUrl 및 테스터 여부 설정
	public void setDebug() {
		m_requestUrl = "http://bill.billing.example/bill.etz";
		m_orderInfo.value_CS_Tester = "N";
	}

	// Custom Function -----------------------------------------------------------------------
	@Override
	public void initializeLibrary() {
		IAPLibSetting m_setting = new IAPLibSetting();

		// product_APP_ID comes from the product reply, so requestProductInfo must have succeeded
		// first.
		m_setting.AppID = m_orderInfo.value_SC_ProductAppId;

		m_setting.BP_IP = null;
		m_setting.BP_Port = 0;

		m_setting.ClientListener = mClientListener; // Listener데이터 전달
		IAPLibInit(m_setting); // IAPLib 초기화
	}

	public void getItemAuth() {
		sendItemAuth(m_orderInfo.value_SC_ProductKey); // Item 인증 토큰 받아오기
	}

	public void purchase() {
		popPurchaseDlg(m_orderInfo.value_SC_ProductKey);
	}

	@Override
	public void finishPurchase() {
		// Set Return Value
		Intent sendIntent = new Intent();
		Bundle sendBundle = new Bundle();

		sendBundle.putInt("ORDER_STATE", m_result);
		sendBundle.putLong("ORDER_NUMBER", m_orderInfo.value_OrderNo);
		sendBundle.putInt("CALLER_TYPE", m_callerType);
		// Only caller types 2 and 3 get RETURN_URL; type 1 receives just the state, order number
		// and caller type.
		if (m_callerType == 2 || m_callerType == 3) {
			sendBundle.putString("RETURN_URL", m_orderInfo.value_SC_ReturnUrl);
		}

		sendIntent.putExtras(sendBundle);
		setResult(RESULT_OK, sendIntent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the activity with result 3, and the key is still passed on to super
			// afterwards.
			m_result = 3;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// Interface Function ----------------------------------------------------------------

	// requestProductInfo
	// etzServer에 상품 정보 요청
	@Override
	public void requestProductInfo() {
		// -------------------------------------------------
		// PACKET FORMAT
		// -------------------------------------------------
		// 1. etzWebProtocol: multiDevice_JSON_IAP
		// 2. etzRequest: reqProductInfo
		// 3. etzCallerType: vm, web, web_solution
		// 4. service_NO
		// 5. external_ID
		// 6. tester: N
		// -------------------------------------------------

		JSONStringer js = new JSONStringer();
		// On a JSONException the error is only logged, and the stringer is still sent below in
		// whatever state it reached.
		try {
			js.object();
			js.key("etzWebProtocol").value("multiDevice_JSON_IAP");
			js.key("etzRequest").value("reqProductInfo");
			js.key("etzCallerType").value(m_orderInfo.value_etzCallerType);
			js.key("service_NO").value(m_orderInfo.value_ServiceNo);
			js.key("external_ID").value(m_orderInfo.value_CS_ExternalId);
			js.key("tester").value(m_orderInfo.value_CS_Tester);
			js.endObject();
		} catch (JSONException e) {
			Log.e("[EzSKTPurcahse.java]", "[requestProductInfo] Exception=" + e.toString());
		}

		String httpContent = m_httpRequest.request(m_requestUrl,
				js.toString());

		// An empty body means the request produced no usable reply.
		if (httpContent.equals("")) {
			m_orderInfo.value_SC_ProductKey = "0";
		} else if (m_httpRequest.getStringValue(httpContent, "etzResult")
				.trim().equals("resSuccess")) {
			m_orderInfo.value_SC_ProductKey = m_httpRequest.getStringValue(
					httpContent, "product_Key");
			m_orderInfo.value_SC_ProductAppId = m_httpRequest.getStringValue(
					httpContent, "product_APP_ID");
		} else if (m_httpRequest.getStringValue(httpContent, "etzResult")
				.trim().equals("resError")) {
			// etzErrorMessage must be numeric; otherwise Integer.parseInt throws
			// NumberFormatException. The stored code takes precedence over all other messages in
			// onCreateDialog.
			m_serverErrorCode = Integer.parseInt(m_httpRequest
					.getStringValue(httpContent, "etzErrorMessage"));
		} else {
			m_orderInfo.value_SC_ProductKey = "0";
		}

	}

	@Override
	public void requestOrder() {
		// -------------------------------------------------
		// PACKET FORMAT
		// -------------------------------------------------
		// 1. etzWebProtocol: multiDevice_JSON_IAP
		// 2. etzRequest: reqOrder
		// 3. etzCallerType: vm, web, web_solution
		// 4. service_NO
		// 5. external_ID
		// 6. user_NO
		// 7. user_ID
		// 8. user_Name
		// 9. tester: N
		// -------------------------------------------------

		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("etzWebProtocol").value("multiDevice_JSON_IAP");
			js.key("etzRequest").value("reqOrder");
			js.key("etzCallerType").value(m_orderInfo.value_etzCallerType);
			js.key("service_NO").value(m_orderInfo.value_ServiceNo);
			js.key("external_ID").value(m_orderInfo.value_CS_ExternalId);
			js.key("user_NO").value(m_orderInfo.value_CS_UserNo);
			js.key("user_ID").value(m_orderInfo.value_CS_UserId);
			js.key("user_Name").value(m_orderInfo.value_CS_UserName);
			js.key("tester").value(m_orderInfo.value_CS_Tester);
			js.endObject();
		} catch (JSONException e) {
			Log.e("[EzSKTPurcahse.java]", "[requestTransactionKey] Exception=" + e.toString());
		}

		String httpContent = m_httpRequest.request(m_requestUrl,
				js.toString());

		// 0 is the value onItemQueryComplete treats as no order.
		if (httpContent.equals("")) {
			m_orderInfo.value_OrderNo = 0;
		} else if (m_httpRequest.getStringValue(httpContent, "etzResult")
				.trim().equals("resSuccess")) {
			m_orderInfo.value_OrderNo = m_httpRequest.getLongValue(httpContent,
					"order_NO");
		} else if (m_httpRequest.getStringValue(httpContent, "etzResult")
				.trim().equals("resError")) {
			// The server error code is kept for the error dialog.
			m_serverErrorCode = Integer.parseInt(m_httpRequest
					.getStringValue(httpContent, "etzErrorMessage"));
		} else {
			m_orderInfo.value_OrderNo = 0;
		}

	}

	@Override
	public void requestBillCertification() {
		// -------------------------------------------------
		// PACKET FORMAT
		// -------------------------------------------------
		// 1. etzWebProtocol: multiDevice_JSON_IAP
		// 2. etzRequest: reqCertBill
		// 3. etzCallerType: vm, web, web_solution
		// 4. user_NO
		// 5. service_NO
		// 6. external_ID
		// 7. order_NO
		// 8. reciept_Data
		// 9. temp_Data
		// 10. require_VerifyReciept
		// 11. tester: N
		// -------------------------------------------------

		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("etzWebProtocol").value("multiDevice_JSON_IAP");
			js.key("etzRequest").value("reqCertBill");
			js.key("etzCallerType").value(m_orderInfo.value_etzCallerType);
			js.key("user_NO").value(m_orderInfo.value_CS_UserNo);
			js.key("service_NO").value(m_orderInfo.value_ServiceNo);
			js.key("external_ID").value(m_orderInfo.value_CS_ExternalId);
			js.key("order_NO").value(m_orderInfo.value_OrderNo);
			js.key("reciept_Data").value(m_orderInfo.value_CS_recieptData);
			js.key("temp_Data").value(m_orderInfo.value_tempData);
			js.key("require_VerifyReciept").value(m_orderInfo.value_CS_requireVerifyReciept);
			js.key("tester").value(m_orderInfo.value_CS_Tester);
			js.endObject();
		} catch (JSONException e) {
			Log.e("[EzSKTPurcahse.java]", "[requestPaymentCertification] Exception=" + e.toString());
		}

		String httpContent = m_httpRequest.request(m_requestUrl,
				js.toString());

		// There is no separate empty-body check here; any reply whose etzResult is neither
		// resSuccess nor resError goes to the last branch.
		if (m_httpRequest.getStringValue(httpContent, "etzResult").trim()
				.equals("resSuccess")) {
			// order_State 1 ends the retry loop in onItemPurchaseComplete; return_URL replaces the
			// fixed URL that RETURN_URL would otherwise carry.
			m_orderInfo.value_SC_OrderState = m_httpRequest.getLongValue(
					httpContent, "order_State");
			m_orderInfo.value_SC_AwardNo = m_httpRequest.getLongValue(
					httpContent, "award_NO");
			m_orderInfo.value_SC_SequenceNo = m_httpRequest.getLongValue(
					httpContent, "seq_NO");
			m_orderInfo.value_SC_ReturnUrl = m_httpRequest.getStringValue(
					httpContent, "return_URL");
			m_orderInfo.value_SC_AwardState = m_httpRequest.getLongValue(
					httpContent, "award_State");
		} else if (m_httpRequest.getStringValue(httpContent, "etzResult").trim().equals("resError")) {
			m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(httpContent, "etzErrorMessage"));
		} else {
			// Order state 2 makes the caller's loop retry, up to its limit of four requests.
			m_orderInfo.value_SC_SequenceNo = 0;
			m_orderInfo.value_SC_OrderState = 2;
			m_orderInfo.value_SC_AwardState = 0;
		}
	}

	@Override
	public Dialog onCreateDialog(int _id) {

		Dialog errorDialog = null;

		// Messages are chosen in priority order: server error code, then the library error code,
		// then the internal code, then m_customLog.
		switch (_id) {
		case nDlgAlertErrorMessage:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);

			if (m_serverErrorCode != 0) {
				builder.setMessage("에러가 발생하여 과금이 실패되었습니다.\n ErrorCode: "
						+ m_serverErrorCode);
			} else if (m_SKTErrorCode != 0) {
				switch (m_SKTErrorCode) {
				case 2007:
					switch (m_ItemErrorCode) {
					case 4:
						// Detail 4 finishes the activity during dialog creation and sets no
						// message, but the builder below still produces a dialog.
						finish();
						break;
					default:
						builder.setMessage("아이템 인증이 실패했습니다.\n ErrorCode: "
								+ m_SKTErrorCode);
						break;
					}
					break;
				default:
					builder.setMessage("에러가 발생하여 과금이 실패되었습니다.\n ErrorCode: "
							+ m_SKTErrorCode);
					break;
				}
			} else if (m_internalErrorCode != 0) {
				builder.setMessage("에러가 발생하여 과금이 실패되었습니다.\n ErrorCode: "
						+ m_internalErrorCode);
			} else {
				builder.setMessage(m_customLog);
			}
			// The single button dismisses the dialog and finishes the activity, so every error
			// dialog ends the purchase with the current m_result.
			builder.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});

			errorDialog = builder.create();
		}
		return errorDialog;
	}
}
