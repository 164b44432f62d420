/*
 * An Activity runs one in-app purchase against a billing server and the in-app library. onCreate
 * copies the service, user and caller data from the launching Intent into an EzOrderInfo and
 * registers mInAppListener. The first onResume then asks the server for the product key, requests
 * an order number and passes the product to the library's purchase call. The library answers
 * through the listener: success certifies the order with the server in a retry loop, and an error
 * shows a dialog. Both paths end in finish, which returns the order outcome to the caller before
 * the shared EzOrderInfo is destroyed.
 */
package com.draroren.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.Response;

import org.json.JSONException;
import org.json.JSONStringer;

public class EzKTPurchase extends KTInAppActivity implements IInAppPurchase {

    private static final String TAG = "[EzKTPurchase.java]";
    private static final int SUCCESS = 0;

    /**
     * Starts at 999, and only a value equal to SUCCESS (0) makes finishPurchase force m_result to
     * 1; nothing shown assigns it afterwards.
     */
    private int mResultCode = 999;

    private final int nDlgAlertErrorMessage = 101;

    private boolean m_purchaseDone = false; //결제 진행 성공 여부 필드
    private EzOrderInfo m_orderInfo = null;

    private EzHttpRequest m_httpRequest = null;
    private String m_requestUrl = "";               //호출 스테이징 서버 또는 라이브 서버 URL

    private int m_callerType = 0;                   //호출자 타입. 1- 비디오Msg, 2- Web, 3- Web 결제대행서비스
    /**
     * Stays 2 unless OnResultPurchase or finishPurchase sets it to 1, so a screen closed by an
     * error or by the pause path reports the internal-failure state.
     */
    private int m_result = 2;                           //결제 화면 결과. 1- 정상 결제, 2- 내부처리 실패
    private int m_serverErrorCode = 0;              //결제 진행 중에 발생한 에러코드
    public int m_internalErrorCode = 0;
    public String m_customLog = "";

    /**
     * Once set, the next onResume finishes the activity, so coming back from the purchase overlay
     * ends this screen even when no listener callback has arrived.
     */
    private boolean m_Pause = false;                //현재 onResume호출 전에 onPause되었는지 여부. 결제 진행을 위해 오버레이 창을 띄우면 onPause/onResume 이벤트가 발생함.

    private String m_KTErrorCode = "";
    private String m_KTErrorMsg = "";

    /**
     * Registered through init in onCreate, before any purchase call; only OnError and
     * OnResultPurchase act, and the other callbacks are ignored.
     */
    OnInAppListener mInAppListener = new OnInAppListener() {

        @Override
        public void OnResultAPI(String apiName, Response result) {
        }

        @Override
        public void OnResultOLDAPI(String apiName, String resultValue) {
        }

        @Override
        public void OnError(String arg0, String arg1) {
            m_KTErrorCode = arg0;
            m_KTErrorMsg = arg1;

            // The return URL is replaced with a fixed error page so that web callers (types 2 and
            // 3) get it from finishPurchase; the null check covers a callback arriving after
            // finish has cleared m_orderInfo.
            if(m_orderInfo != null) m_orderInfo.value_SC_ReturnUrl = "http://wr.billing.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";

            // An empty library message is replaced with a generic one that still carries the error
            // code.
            if(m_KTErrorMsg.length() <= 0)
                m_KTErrorMsg = "Error : " + m_KTErrorCode + "\n결제를 진행하는 동안 문제가 발생했습니다.";

            AlertDialog.Builder dialog = new AlertDialog.Builder(EzKTPurchase.this);
            dialog.setMessage(m_KTErrorMsg);
            dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // finish runs only after the user confirms, so the result Intent is built
                    // after the dialog closes.
                    finish();
                }
            });
            dialog.create();
            dialog.show();
        }

        @Override
        public void OnResultFileURL(String arg0, String arg1) {
        }

        @Override
        public void OnResultPurchase(String arg0) {
            // Sent as require_VerifyReciept in every certification request made below.
            m_orderInfo.value_CS_requireVerifyReciept = "N";
            int i = 0;
            // i is incremented before each request and the test allows i up to 3, so there are at
            // most four requests: i becomes 1, 2, 3, 4 on each pass, and the check fails at 4. The
            // loop stops earlier once the server reports order state 1.
            while(i <= 3)
            {
                i++;
                requestBillCertification();

                if(m_orderInfo.value_SC_OrderState == 1)
                {
                    break;
                }
            }

            // Set to 1 whatever state the loop ended with; the server's verdict reaches the caller
            // only through the return URL copied by requestBillCertification.
            m_result = 1;
            long test = m_orderInfo.value_SC_OrderState;
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        m_orderInfo = new EzOrderInfo();
        m_httpRequest = new EzHttpRequest();

        // Must precede the purchase call made in onResume, or the library would have no listener
        // to report to.
        init(mInAppListener);

        Intent m_intent = getIntent();
        Bundle m_bundle = m_intent.getExtras();

        // Bundle getters return 0 or null for missing keys, and those values are then sent to the
        // server as they are.
        m_orderInfo.value_ServiceNo = m_bundle.getLong("SERVICE_NO");
        m_orderInfo.value_CS_ExternalId = m_bundle.getString("EXTERNAL_ID");
        m_orderInfo.value_CS_UserNo += m_bundle.getLong("USER_NO");

        m_orderInfo.value_tempData = m_bundle.getString("TEMP_DATA");

        // Only the values 1, 2 and 3 set value_etzCallerType; any other value leaves EzOrderInfo's
        // initial value in place, and finishPurchase then omits RETURN_URL.
        m_callerType = m_bundle.getInt("CALLER_TYPE");
        if(m_callerType == 1) m_orderInfo.value_etzCallerType = "vm";							//비디오메시지
        else if(m_callerType == 2) m_orderInfo.value_etzCallerType = "web";				//웹
        else if(m_callerType == 3) m_orderInfo.value_etzCallerType = "web_solution";	//결제대행

        // Sets the request URL and tester flag used by every server request, so it must run before
        // the first onResume.
        setDebug();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {

        // onResume runs every time the activity returns to the foreground; the flag is set before
        // any work so that the three-step flow runs only once.
        if(!m_purchaseDone) {
            m_purchaseDone = true;

            //1. 상품정보 조회
            requestProductInfo();
            // "0" is the marker requestProductInfo writes for an empty response or an unknown
            // result; a resError reply does not write it, so the flow continues with the existing
            // key.
            if(m_orderInfo.value_SC_ProductKey.equals("0")) {
                m_customLog = "상품 정보 요청 실패";
                // Uses the managed dialog id 101 to report the product lookup failure held in
                // m_customLog.
                showDialog(nDlgAlertErrorMessage);
            }
            else {
                initializeLibrary();

                //2. 주문 번호 생성 요청
                requestOrder();

                //3. 외부 결제 모듈(인앱) 호출
                EzPurchase();

            }
        }

        // False on the first onResume; it becomes true when the purchase overlay pauses the
        // activity, so the return trip finishes with the error return URL.
        if(m_Pause) {
            m_orderInfo.value_SC_ReturnUrl = "http://wr.billing.example/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
            finish();
        }

        // Called last, after finish may already have been requested above.
        super.onResume();
    }

    @Override
    protected void onPause() {

        m_Pause = true;
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void finish() {
        //in-app 마켓에서도 콜백 처리 - ETZ 마무리
        finishPurchase();

        // Must come after finishPurchase, which reads the order number and return URL from
        // m_orderInfo.
        m_orderInfo.destroy();
        m_orderInfo = null;

        super.finish();
    }



    //////////////////////////////////////////////////////////////////////////////////
    //1. 인앱세팅초기화
    //////////////////////////////////////////////////////////////////////////////////
    public void initializeLibrary() {
    }

    public void getItemAuth() {
    }

    public void setDebug() {

        // The single endpoint shared by the product, order and certification requests.
        m_requestUrl = "http://bill.billing.example/bill.etz";

        ///////////////////////////////////////////////////////////////////////////////////////
        m_orderInfo.value_CS_Tester = "N";																			//상용 서버를 사용하면 N
        ///////////////////////////////////////////////////////////////////////////////////////
    }

    /**
     * Tries the preloaded store package first and then the installed one; if neither is present at
     * the required version, no purchase call is made and no listener callback follows.
     */
    public void EzPurchase() {
        if(isPreloadOllehMarketInstalled()) {
            purchase(m_orderInfo.value_SC_ProductAppId, m_orderInfo.value_SC_ProductKey);
        }
        else if(isInstalledOllehMarketInstalled()) {
            purchase(m_orderInfo.value_SC_ProductAppId, m_orderInfo.value_SC_ProductKey);
        }
    }

    /**
     * Any failure, including a package that is not installed, yields false.
     */
    Boolean isPreloadOllehMarketInstalled(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.kt.olleh.storefront", 0);
            if ( pInfo.versionCode >= 2010 )
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    Boolean isInstalledOllehMarketInstalled(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.kt.olleh.istore", 0);
            if ( pInfo.versionCode >= 2010 )
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //결제 완료 후 콜백 함수
    //////////////////////////////////////////////////////////////////////////////////
    public void finishPurchase() {
        Intent sendIntent = new Intent();
        Bundle sendBundle = new Bundle();

        // Only here can m_result be raised to 1 without a purchase callback.
        if(mResultCode == SUCCESS) {
            m_result = 1;
        }

        sendBundle.putInt("ORDER_STATE", m_result);
        sendBundle.putLong("ORDER_NUMBER", m_orderInfo.value_OrderNo);
        sendBundle.putInt("CALLER_TYPE", m_callerType);

        // Only web callers (types 2 and 3) receive RETURN_URL; the video-message caller gets the
        // state, order number and caller type only.
        if(m_callerType == 2 || m_callerType == 3) sendBundle.putString("RETURN_URL", m_orderInfo.value_SC_ReturnUrl);
        sendIntent.putExtras(sendBundle);

        //in-app 마켓 종료 및 콜
        setResult(RESULT_OK, sendIntent);
    }

    //////////////////////////////////////////////////////////////////////////////////
    //상품정보 조회 함수
    //////////////////////////////////////////////////////////////////////////////////
    public void requestProductInfo() {
        JSONStringer js = new JSONStringer();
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
            Log.e(TAG, "[requestProductInfo] Exception=" + e.toString());
            e.printStackTrace();
        }

        // The request blocks until the reply arrives, and the reply is read with EzHttpRequest's
        // field getters.
        String response = m_httpRequest.request(m_requestUrl, js.toString());

        // A null or empty reply marks the product as missing, which makes onResume stop before
        // ordering.
        if(response == null || response.equalsIgnoreCase("")) {
            m_orderInfo.value_SC_ProductKey = "0";
        }
        else {
            if(m_httpRequest.getStringValue(response, "etzResult").trim().equals("resSuccess")) {
                m_orderInfo.value_SC_ProductKey = m_httpRequest.getStringValue(response, "product_Key");
                m_orderInfo.value_SC_ProductAppId = m_httpRequest.getStringValue(response, "product_APP_ID");
            }
            else if(m_httpRequest.getStringValue(response, "etzResult").trim().equals("resError")) {
                // The error message field is parsed as the integer error code, and the product key
                // is left as it was.
                m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(response, "etzErrorMessage"));
            }
            else m_orderInfo.value_SC_ProductKey = "0";
        }
    }

    //////////////////////////////////////////////////////////////////////////////////
    //주문 번호 생성 요청
    //////////////////////////////////////////////////////////////////////////////////
    public void requestOrder() {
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
            Log.e(TAG, "[requestTransactionKey] Exception=" + e.toString());
            e.printStackTrace();
        }

        String response = m_httpRequest.request(m_requestUrl, js.toString());

        // Reads the same etzResult field as requestProductInfo; any result other than success or
        // error resets the order number to 0.
        if(m_httpRequest.getStringValue(response, "etzResult").trim().equals("resSuccess")) {
            // This order number is sent in certification requests and returned as ORDER_NUMBER.
            m_orderInfo.value_OrderNo = m_httpRequest.getLongValue(response, "order_NO");
        }
        else if(m_httpRequest.getStringValue(response, "etzResult").trim().equals("resError")) {
            m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(response, "etzErrorMessage"));
        }
        else m_orderInfo.value_OrderNo = 0;
    }

    public void purchase() {

    }
    //////////////////////////////////////////////////////////////////////////////////
    //결제 정보 조회 함수
    //////////////////////////////////////////////////////////////////////////////////
    public void requestBillCertification() {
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
            Log.e(TAG, "[requestPaymentCertification] Exception=" + e.toString());
            e.printStackTrace();
        }

        String response = m_httpRequest.request(m_requestUrl, js.toString());

        // On success, five fields are copied from the reply; order_State equal to 1 is the value
        // that ends the retry loop in OnResultPurchase.
        if(m_httpRequest.getStringValue(response, "etzResult").trim().equals("resSuccess")) {
            m_orderInfo.value_SC_OrderState = m_httpRequest.getLongValue(response, "order_State");
            m_orderInfo.value_SC_AwardNo = m_httpRequest.getLongValue(response, "award_NO");
            m_orderInfo.value_SC_SequenceNo = m_httpRequest.getLongValue(response, "seq_NO");
            m_orderInfo.value_SC_ReturnUrl = m_httpRequest.getStringValue(response, "return_URL");
            m_orderInfo.value_SC_AwardState = m_httpRequest.getLongValue(response, "award_State");
        }
        else if(m_httpRequest.getStringValue(response, "etzResult").trim().equals("resError")) {
            // On resError, the order state is not changed, so the retry loop repeats the request.
            m_serverErrorCode = Integer.parseInt(m_httpRequest.getStringValue(response, "etzErrorMessage"));
        }
        else {
            // An unknown result sets order state 2, which is not 1, so the retry loop sends the
            // request again.
            m_orderInfo.value_SC_SequenceNo = 0;
            m_orderInfo.value_SC_OrderState = 2;
            m_orderInfo.value_SC_AwardState = 0;
        }
    }
}
