/*
 * Runs one in-app purchase as an Activity. onCreate reads the order parameters from the launching
 * Intent into m_orderInfo, registers a billing observer and asks whether billing is supported. The
 * first onResume posts a JSON product lookup to the billing server and, if a product key comes
 * back, asks BillingController to buy it. The purchase response arrives through the observer, sets
 * m_result and calls finish, which packs the order state into the result Intent. m_orderInfo is
 * the shared state that every request reads and fills.
 */
package com.draroren.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.billing.BillingController;
import com.billing.helper.AbstractBillingObserver;
import com.billing.model.Transaction;
import com.billing.request.ResponseCode;

import org.json.JSONException;
import org.json.JSONStringer;

public class EzAndroidPurchase extends Activity
implements IInAppPurchase{

	/**
	 * Dialog id that onResume passes to showDialog when no usable product key came back from the
	 * lookup.
	 */
	private final int nDlgAlertErrorMessage = 101;
	
	/**
	 * Guards onResume so that the product lookup and the purchase run only on the first resume of
	 * this instance, even though onResume runs again after every pause.
	 */
	private boolean m_purchaseDone = false;
	private Context mContext;
	
	private EzOrderInfo m_orderInfo = null;
	private EzHttpRequest m_httpRequest = null;
	private String m_requestUrl = "";
	
	private int m_callerType = 0;
	
	/**
	 * Reported to the caller as ORDER_STATE. It starts at 2 and becomes 1 only in the RESULT_OK
	 * branch of onRequestPurchaseResponse.
	 */
	private int m_result = 2;
						
	/**
	 * Set when the server answers resError, by parsing etzErrorMessage with Integer.parseInt, so a
	 * non-numeric message throws NumberFormatException.
	 */
	private int m_serverErrorCode = 0;
	private int m_SKTErrorCode = 0;
	public int m_internalErrorCode = 0;
		
	public String m_customLog = "";
	private boolean m_Pause = false;
	
	/*////// OPTION DATA /////////////////////////*/
	private String m_strAID = "";
	private String m_strChargeCode = "";
	/*///////////////////////////////////////////*/
	
	/** ItemInfo **/
	private boolean bGetItemInfo = false;
	private int m_ItemInfoResult = 0;
	private int m_ItemErrorCode = 0;
	
	
	private static final String TAG = "BillingService";
	
    
    /**
     * Forwards billing callbacks to this activity's methods and tracks whether transactions were
     * restored. It is registered in onCreate and unregistered in onDestroy, so the two calls must
     * stay paired.
     */
    private AbstractBillingObserver mBillingObserver;
    
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /**
    *  구매 정보중 임시로 발생하는 개발자 페이로드 정보 내용
    **/
   private String mPayloadContents = null;
    
    
   // 경고 아이콘과 확인 버튼이 있는 알림 대화상자를 만든다.
   private Dialog createDialog(int titleId, int messageId) {
       // setCancelable(false) stops the back key from closing the dialog, and the OK button has no
       // listener, so pressing it only dismisses the dialog.
       AlertDialog.Builder builder = new AlertDialog.Builder(this);
       builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId)
               .setCancelable(false).setPositiveButton(android.R.string.ok, null);
       return builder.create();
   }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

        // 생성된 BillingObserver를 등록합니다. 
        mBillingObserver = new AbstractBillingObserver(this) 
        {
            @Override
            public void onBillingChecked(boolean supported) {
                // Each override only delegates, so the handling logic lives in the outer
                // activity's public methods.
                EzAndroidPurchase.this.onBillingChecked(supported);
            }

            @Override
            public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
            	EzAndroidPurchase.this.onPurchaseStateChanged(itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse(String itemId,
                    ResponseCode response) {
            	EzAndroidPurchase.this.onRequestPurchaseResponse(itemId, response);
            }
        };
        
        // BillingService를 등록
        BillingController.registerObserver(mBillingObserver);

        // 인곕 결제를 사용할 수있는 단말기인지 확인한다. 결과는 onBillingChecked()로 온다. 
        BillingController.checkBillingSupported(this);

		
		this.mContext = this;
		this.m_orderInfo = new EzOrderInfo();
		this.m_httpRequest = new EzHttpRequest();
		
		Intent m_intent = this.getIntent();
		// getExtras returns null when the Intent carries no extras, so callers must always start
		// this activity with them or the reads below fail.
		Bundle m_bundle = m_intent.getExtras();
		
		/*
		 * My Profile data for Server
		 * 															*/	
		this.m_orderInfo.value_ServiceNo = m_bundle.getLong("SERVICE_NO");
		this.m_orderInfo.value_CS_ExternalId = m_bundle.getString("EXTERNAL_ID");
		this.m_orderInfo.value_CS_UserNo += m_bundle.getLong("USER_NO");
		this.m_orderInfo.value_tempData = m_bundle.getString("TEMP_DATA");
		this.m_callerType = m_bundle.getInt("CALLER_TYPE");
		
		this.m_strAID = m_bundle.getString("APPLICATION_ID");
		this.m_strChargeCode = m_bundle.getString("CHARGE_CODE");
		
		// Maps caller type 1, 2 and 3 to the etzCallerType sent in every request; other values
		// leave EzOrderInfo's own value. Types 2 and 3 also make finishPurchase return RETURN_URL.
		if(this.m_callerType == 1){
			this.m_orderInfo.value_etzCallerType = "vm";
		}else if(this.m_callerType == 2){
			this.m_orderInfo.value_etzCallerType = "web";
		}else if(this.m_callerType == 3){
			this.m_orderInfo.value_etzCallerType = "web_solution";
		}
		
		// The single endpoint used by all three JSON requests in this class.
		this.m_requestUrl = "http://bill.vendor.example/bill.etz";
		
		// The tester flag "N" is included in every request body.
		this.m_orderInfo.value_CS_Tester = "N";
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onResume() {
		if(this.m_purchaseDone == false){
			m_purchaseDone = true;
			
			// The lookup is called directly and its result is read on the next line, so the
			// product key must be set by the time it returns.
			this.requestProductInfo();
			
			// Either value means there is no usable key. "0" is what requestProductInfo writes for
			// an unrecognized etzResult, and a null response or resError leaves the key as it was.
			if(this.m_orderInfo.value_SC_ProductKey.equals("0") ||
					this.m_orderInfo.value_SC_ProductKey.equals("")){
				// m_customLog holds the text for the error dialog shown next.
				this.m_customLog = "상품 정보 요청 실패";
				this.showDialog(nDlgAlertErrorMessage);
			}else{
				initializeLibrary();
				purchase();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		this.m_Pause = true;
		super.onPause();
	}
	
	@Override
	public void finish() {
		// finishPurchase reads m_orderInfo, so it must run before destroy() and the null
		// assignment. setResult must also happen before super.finish so that the caller receives
		// the result.
		finishPurchase();
		this.m_orderInfo.destroy();
		this.m_orderInfo = null;
		super.finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
			default:
				return null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
        // BillingService 등록을 해지
        BillingController.unregisterObserver(mBillingObserver);
        super.onDestroy();
	}

   public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
       Log.i(TAG, "onPurchaseStateChanged() itemId: " + itemId);
   }
    
	
	  /**
    *  상품 구매후의 결과를 받는다. 
    * @param itemId
    *           구매한 상품 아이디
    * @param response
    *           성공하면 ResponseCode.RESULT_OK
    */
public void onRequestPurchaseResponse(String itemId,ResponseCode response) {
	// Matches on ordinal, so case 0 is RESULT_OK only while that constant is first in
	// ResponseCode; reordering the enum changes which branch runs.
	switch(response.ordinal()){
   case 0: //RESULT_OK
      // 결제를 성공적으로 했습니다. 
	    m_orderInfo.value_CS_requireVerifyReciept = "N";
	   	// Example: a successful purchase finishes with ORDER_STATE 1, plus ORDER_NUMBER from
	   	// value_OrderNo and CALLER_TYPE. Any other response leaves ORDER_STATE at 2.
	   	m_result = 1;
	    long value_SC_OrderState = m_orderInfo.value_SC_OrderState;
	    this.finish();
	    break;
	    default:
	    // 그 외 처리를 취소했거나 실패했습니다. 
		m_orderInfo.value_SC_ReturnUrl = "http://wr.vendor.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
	    this.finish();
      }
   }

   /**
    * 결제 정보 복구 요청 하기
    */
   private void restoreTransactions() {
      // Skips the restore request once the observer reports that transactions were already
      // restored.
      if (!mBillingObserver.isTransactionsRestored()) {
         BillingController.restoreTransactions(this);
      }
   }

	@Override
	public void finishPurchase() {
		Intent m_intent = new Intent();
		Bundle m_bundle = new Bundle();
		
		m_bundle.putInt("ORDER_STATE", this.m_result);
		m_bundle.putLong("ORDER_NUMBER", this.m_orderInfo.value_OrderNo);
		m_bundle.putInt("CALLER_TYPE", this.m_callerType);
		// Example: a caller type of 2 adds RETURN_URL to the bundle, while a caller type of 1
		// leaves it out.
		if(this.m_callerType == 2 || this.m_callerType == 3){
			m_bundle.putString("RETURN_URL", this.m_orderInfo.value_SC_ReturnUrl);
		}
		m_intent.putExtras(m_bundle);
		
		// The result code is always RESULT_OK, so the caller must read ORDER_STATE to tell success
		// from failure.
		this.setResult(RESULT_OK, m_intent);
		
	}

	@Override
	public void initializeLibrary() {
	}

	@Override
	public void purchase() {
		// The outcome is not returned here; it arrives later in onRequestPurchaseResponse through
		// mBillingObserver.
		BillingController.requestPurchase(this, m_orderInfo.value_SC_ProductKey,true);		
	}

	@Override
	public void requestProductInfo() {
		// Every request shares the protocol name and URL and differs only in etzRequest and the
		// fields sent.
		JSONStringer js = new JSONStringer();
		
		try {
			js.object();
				js.key("etzWebProtocol").value("multiDevice_JSON_IAP");
				js.key("etzRequest").value("reqProductInfo");
				js.key("etzCallerType").value(this.m_orderInfo.value_etzCallerType);
				js.key("service_NO").value(this.m_orderInfo.value_ServiceNo);
				js.key("external_ID").value(this.m_orderInfo.value_CS_ExternalId);
				js.key("tester").value(this.m_orderInfo.value_CS_Tester);
			js.endObject();
		} catch (JSONException e) {
			Log.e("[EzSKTPurcahse.java]", "[requestProductInfo] Exception="+e.toString());
		}
		
		String response = this.m_httpRequest.request(this.m_requestUrl, js.toString());
		
		// When the response is null, nothing is changed, and onResume decides from the key's
		// previous value.
		if(response != null){
			// There are three outcomes: resSuccess copies product_Key and product_APP_ID, resError
			// stores the numeric error code, and any other result sets the key to "0".
			if(this.m_httpRequest.getStringValue(response,"etzResult").trim().equals("resSuccess")){
				this.m_orderInfo.value_SC_ProductKey = this.m_httpRequest.getStringValue(response, "product_Key");
				this.m_orderInfo.value_SC_ProductAppId = this.m_httpRequest.getStringValue(response, "product_APP_ID");
			}
			else if(this.m_httpRequest.getStringValue(response, "etzResult").trim().equals("resError")){
				this.m_serverErrorCode = Integer.parseInt(this.m_httpRequest.getStringValue(response, "etzErrorMessage"));
			}
			else{
				this.m_orderInfo.value_SC_ProductKey = "0";
			}
		}
		
	}


	@Override
	public void requestOrder() {
		// Sends the user's identity. On success, order_NO becomes value_OrderNo, which
		// finishPurchase reports as ORDER_NUMBER; an unrecognized result resets it to 0.
		JSONStringer js = new JSONStringer();
		try {
			js.object();
				js.key("etzWebProtocol").value("multiDevice_JSON_IAP");
				js.key("etzRequest").value("reqOrder");
				js.key("etzCallerType").value(this.m_orderInfo.value_etzCallerType);
				js.key("service_NO").value(this.m_orderInfo.value_ServiceNo);
				js.key("external_ID").value(this.m_orderInfo.value_CS_ExternalId);
				js.key("user_NO").value(this.m_orderInfo.value_CS_UserNo);
				js.key("user_ID").value(this.m_orderInfo.value_CS_UserId);
				js.key("user_Name").value(this.m_orderInfo.value_CS_UserName);
				js.key("tester").value(this.m_orderInfo.value_CS_Tester);
			js.endObject();
		} catch (JSONException e) {
			Log.e("[EzSKTPurcahse.java]", "[requestTransactionKey] Exception="+e.toString());
		}
		
		String response = this.m_httpRequest.request(this.m_requestUrl, js.toString());
		
		if(this.m_httpRequest.getStringValue(response,"etzResult").trim().equals("resSuccess")){
			this.m_orderInfo.value_OrderNo = this.m_httpRequest.getLongValue(response, "order_NO");
		}
		else if(this.m_httpRequest.getStringValue(response, "etzResult").trim().equals("resError")){
			this.m_serverErrorCode = Integer.parseInt(this.m_httpRequest.getStringValue(response, "etzErrorMessage"));
		}
		else{
			this.m_orderInfo.value_OrderNo = 0;
		}
	}


	@Override
	public void requestBillCertification() {
		// Sends the order number, receipt data, temp data and the verify flag so the server can
		// certify the payment.
		JSONStringer js = new JSONStringer();
		
		try {
			js.object();
				js.key("etzWebProtocol").value("multiDevice_JSON_IAP");
				js.key("etzRequest").value("reqCertBill");
				js.key("etzCallerType").value(this.m_orderInfo.value_etzCallerType);
				js.key("user_NO").value(this.m_orderInfo.value_CS_UserNo);
				js.key("service_NO").value(this.m_orderInfo.value_ServiceNo);
				js.key("external_ID").value(this.m_orderInfo.value_CS_ExternalId);
				js.key("order_NO").value(this.m_orderInfo.value_OrderNo);
				js.key("reciept_Data").value(this.m_orderInfo.value_CS_recieptData);
				js.key("temp_Data").value(this.m_orderInfo.value_tempData);
				js.key("require_VerifyReciept").value(this.m_orderInfo.value_CS_requireVerifyReciept);
				js.key("tester").value(this.m_orderInfo.value_CS_Tester);
			js.endObject();
		} catch (JSONException e) {
			Log.e("[EzSKTPurcahse.java]", "[requestPaymentCertification] Exception="+e.toString());
		}
			
		String response = this.m_httpRequest.request(this.m_requestUrl, js.toString());
		
		// On success, the server's order state, award number, sequence number, return URL and
		// award state are all copied into m_orderInfo.
		if(this.m_httpRequest.getStringValue(response,"etzResult").trim().equals("resSuccess")){
			this.m_orderInfo.value_SC_OrderState = this.m_httpRequest.getLongValue(response, "order_State");
			this.m_orderInfo.value_SC_AwardNo = this.m_httpRequest.getLongValue(response, "award_NO");
			this.m_orderInfo.value_SC_SequenceNo = this.m_httpRequest.getLongValue(response, "seq_NO");
			this.m_orderInfo.value_SC_ReturnUrl = this.m_httpRequest.getStringValue(response, "return_URL");
			this.m_orderInfo.value_SC_AwardState = this.m_httpRequest.getLongValue(response, "award_State");
		}
		else if(this.m_httpRequest.getStringValue(response, "etzResult").trim().equals("resError")){
			this.m_serverErrorCode = Integer.parseInt(this.m_httpRequest.getStringValue(response, "etzErrorMessage"));
		}
		else{
			// An unrecognized result sets the sequence number to 0, the order state to 2 and the
			// award state to 0, while the return URL keeps its previous value.
			this.m_orderInfo.value_SC_SequenceNo = 0;
			this.m_orderInfo.value_SC_OrderState = 2L;
			this.m_orderInfo.value_SC_AwardState = 0L;
		
		}
	}


	// 인곕 결제가능 지원된는지의 결과 수신 
	public void onBillingChecked(boolean supported) {
		// Answers the checkBillingSupported call made in onCreate. When billing is supported,
		// already-sold purchases are restored so they count as bought and are not charged twice.
		if (supported) {
			/**
			*  기판매 결제정보확인.
			*  디바이스에서 기 판매된 결제 정보를 복원 시켜줌.(기 판매된 상품을 구매한것으로 판단하기때문에 결제 중복이 일어 나지 않음 )
			**/
			restoreTransactions();
		} else {
			showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		}
	}
}
