/*
 * Runs one carrier-billed purchase as an Activity and returns its outcome to the caller. onCreate
 * copies order and billing-server parameters from the launching Intent, and the first onResume
 * starts LGPurchase. LGPurchase shows a spinner and, on a worker thread, binds the IBillSocket
 * service, sends an auth packet, then a buy packet built by NugisPacket, and reads a 16-bit result
 * code. The worker and the main thread share mResultCode and m_strErrorText. mHandler reads them
 * to show an alert whose button calls finish, and finishPurchase turns the code into ORDER_STATE
 * before m_orderInfo is released.
 */
package com.draroren.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lguplus.common.bill.IBillSocket;

import java.nio.ByteBuffer;

public class EzLGPurchase extends Activity implements IInAppPurchase {
	
	
	private static final String TAG		 				= "[EzLGPurchase.java]";
	/**
	 * Size of both reply buffers; it caps the payload accepted from the buy reply at 1024 - 16 =
	 * 1008 bytes.
	 */
	private static final int MAX_RECIVE_SIZE = 1024;
	
	// NUGI Static Variables
	/* LG 유플러스 오즈스토어 결제 관련 유니크 Identifier */
	private static final int NS_LGT_OZ_STORE_IDENTIFIER	= 0x4E534C47;

	
	private String mAid;
	private String mAddr;
	private int mPort;
	private int m_nAuthorityKey;
	/**
	 * Starts at 2, becomes 1 while billing runs, then holds the reply's result code; after
	 * finishPurchase it holds the ORDER_STATE value instead.
	 */
	private int mResultCode = 2;
	private ProgressDialog mProgressDialog;
	
	private IBillSocket mBillSock = null;
	
	/**
	 * True only while a bindService call has succeeded, so the worker unbinds only a real binding.
	 */
	private boolean mBillSockConnect = false;
	
	/* 결제 하려는 아이템과 사용자의 정보를 담는 객체 */
	private EzOrderInfo m_orderInfo		= null;
	
	/* 결제 완료 후 돌려줄때(리턴) 콜타입(홈/웹/웹솔) 에 따라 돌려주는 곳이 다르기때문에 저장 */
	private int m_callerType 			= 0;
	
	/* 현재 다 구매했는지에 대한 여부 */
	private boolean m_purchaseDone = false;
	
	public String m_customLog = "";
	
	private final int nDlgAlertErrorMessage = 101;
	
	/**
	 * Set by onPause; any later onResume then finishes the Activity.
	 */
	private boolean m_Pause = false;
	private String m_strErrorText = null;
	
	/**
	 * Created on the main thread, so handleMessage runs there; the posted message is empty and the
	 * text is picked from mResultCode alone, e.g. a reply code of 100 shows the daily-limit
	 * message.
	 */
	private Handler mHandler = new Handler() {
		
		/**
		 * 결제 핸들러 메세지 함수
		 * 받은 결과코드에 따라서 결과 메세지 처리함
		 * */
		@Override
        public void handleMessage(Message msg) {
			String message = "결제가 실패 하였습니다.";
			
			switch( mResultCode ){
			case 0: //결제 성공
				message = "선택 상품에 대한 결제가 성공적으로 처리되었습니다.";
				break;
				
			case 1: //결제 시작
				// Code 1 means no result was parsed; the service's last error text is shown if one
				// was read, else the default failure text stays.
				if (m_strErrorText != null && !m_strErrorText.equalsIgnoreCase("")) {
					message = m_strErrorText;
				}
				break;
				
			case 100 : //일한도 초과
				message = "일한도 초과 했습니다.";
				break;
			
			case 200 : //월한도 초과
				message = "월한도 초과 했습니다.";
				break;
			
			case 201 : //파일 오픈 에러
				message = "파일 오픈 에러";
				break;
			
			case 401 :
				message = "펌웨어 버전 오류입니다.";
				break;
			
			case 402 :
				message = "LGT 사업자 폰 입니다.";
				break;
				
			/* 오즈 DB 호출에 실패하여 결제를 못했을때 처리*/
			case nDlgAlertErrorMessage : 
				message = "DB 호출 실패";
				break;
				
			default: //결제 실패
				message = "기타이유로 결제가 실패 하였습니다.";
				break;
			}
			if( message == null || "".equalsIgnoreCase(message) ){
				message = "기타이유로 결제가 실패 하였습니다.";
			}
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(EzLGPurchase.this);
			dialog.setMessage(message);		

			// The dialog cannot be cancelled, so this button is the only way out, and its finish
			// call delivers the result.
			dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					EzLGPurchase.this.finish();
				}
			});
			
			dialog.setCancelable(false);
			
			dialog.create();
			dialog.show();
        }
	};
	
	/**
	 * These callbacks run on the main thread and publish mBillSock, which the worker thread polls.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder localBinder) {
			mBillSock = IBillSocket.Stub.asInterface(localBinder);
			Log.v(TAG, "BillSock Connected..");
		}
		
		public void onServiceDisconnected(ComponentName className) {
			mBillSock = null;
			Log.v(TAG, "BillSock Disconnected..");
		}
	};

	/**
	 * Builds request bytes only: each method makes a fresh NUGIClientSocket, fills its fields,
	 * takes the packet and disconnects it.
	 */
	class NugisPacket {
		
		public byte[] getNugisAuthPacket() {

			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			NUGIClientSocket mSock = new NUGIClientSocket();
			
			mSock.setPhoneModel(Build.MODEL);
			mSock.setIdentifier(NS_LGT_OZ_STORE_IDENTIFIER);
			
			if( m_orderInfo.value_ServiceNo < Integer.MIN_VALUE || Integer.MAX_VALUE < m_orderInfo.value_ServiceNo ){
				Log.v(TAG, "[Error DrarorenAppID]");
			}			
			// The cast keeps the low 32 bits of the long service number, e.g. 4294967297L becomes
			// 1.
			mSock.setApplicationID((int)m_orderInfo.value_ServiceNo);
			mSock.setAuthorityKey(m_nAuthorityKey);
			// The line number may be null, so it is only set when present.
			String strNum = mTelephonyMgr.getLine1Number();
			if( strNum !=  null )
				mSock.setPhoneNumber(strNum);
			
			byte[] mAuthPacket = new byte[mSock.makeAuthHeader().length];						
			System.arraycopy(mSock.makeAuthHeader(), 0, mAuthPacket, 0, mSock.makeAuthHeader().length);
			mSock.Disconnect();
			
			return mAuthPacket;
		}
		
		public byte[] getNugisBuyPacket(short ItemNum,short subItemNum) {

			NUGIClientSocket mSock = new NUGIClientSocket();
			ByteBuffer buff = ByteBuffer.allocate(4);
			mSock.setIdentifier(NS_LGT_OZ_STORE_IDENTIFIER);
			mSock.setRequestNumber(0x71);//요청번호 0x71 아이템구매
			buff.put(LGUtil.shortToByte(ItemNum));
			buff.put(LGUtil.shortToByte(subItemNum));
			byte[] mBuyPacket= mSock.makeCommData(buff.array(), 4);
			mSock.Disconnect();			
			
			return mBuyPacket;
		}
		
		/**
		 * Used by LGPurchase: request 0x6D with the four bytes of the item id from
		 * LGUtil.intToBytes as payload.
		 */
		public byte[] getNugisBuyPacket(int _nDrarorenItemID) {
			
			NUGIClientSocket mSock = new NUGIClientSocket();
			ByteBuffer buff = ByteBuffer.allocate(4);
			mSock.setIdentifier(NS_LGT_OZ_STORE_IDENTIFIER);
			mSock.setRequestNumber(0x6D);//요청번호 0x6D - 엔떼즈 구매
			buff.put(LGUtil.intToBytes(_nDrarorenItemID));
			byte[] mBuyPacket= mSock.makeCommData(buff.array(), 4);
			mSock.Disconnect();			
			
			return mBuyPacket;
		}
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		m_orderInfo = new EzOrderInfo();
		
		Intent m_intent = getIntent();
		Bundle m_bundle = m_intent.getExtras();
		//m_bundle.getString(name) : 지정된 이름과 매핑된 모든 유형에 대한 데이터를 반환합니다. 매핑이 없는 경우 NULL 이 반환됩니다.
		
		m_orderInfo.value_ServiceNo = m_bundle.getLong("SERVICE_NO");
		m_orderInfo.value_CS_ExternalId = m_bundle.getString("EXTERNAL_ID");
		m_orderInfo.value_CS_UserNo +=  m_bundle.getLong("USER_NO");  //String은 더하기 sign 붙이면 인식 시켜줌
		
		/* 파라미터 추가 */
		m_orderInfo.value_tempData = m_bundle.getString("TEMP_DATA");
		
		// 콜타입(홈/웹/웹솔) 저장
		m_callerType =  m_bundle.getInt("CALLER_TYPE");
		// Caller types other than 1, 2 or 3 leave value_etzCallerType as EzOrderInfo set it.
		if(m_callerType == 1)
			m_orderInfo.value_etzCallerType = "vm";
		else if(m_callerType==2)
			m_orderInfo.value_etzCallerType = "web";
		else if(m_callerType==3)
			m_orderInfo.value_etzCallerType = "web_solution";

		// LG 유플러스용 변수
		mAid = m_bundle.getString("EXTRA_VENDER_APPID");
		// Server address, port and authority key feed the connect call and the auth packet in
		// LGPurchase.
		mAddr = m_bundle.getString("EXTRA_NUGIS_SERVER_IP");
		mPort = m_bundle.getInt("EXTRA_NUGIS_SERVER_PORT");
		m_nAuthorityKey =  m_bundle.getInt("EXTRA_NUGIS_AUTHORITY_KEY");
		
	}

	/**
	 * 구매 진행하는 부분
	 * */
	@Override
	protected void onResume() {
		// Guards against a second billing thread when onResume runs again.
		if (!m_purchaseDone) {
			m_purchaseDone = true;

			// A product key of "0" skips billing and raises the error dialog instead.
			if(m_orderInfo.value_SC_ProductKey.equals("0"))
			{				
				m_customLog = "상품 정보 요청 실패";
				showDialog(nDlgAlertErrorMessage);
			}
			else
			{
				// 구매화면 시작 전 구매 라이브러리 초기화
				initializeLibrary();
				
				// 구매 프로세스 오즈스토어
				purchase();
			}
		}
		
		// Any resume after a pause sets the return URL and ends the Activity; the URL is only
		// reported for caller types 2 and 3.
		if(m_Pause) {
			m_orderInfo.value_SC_ReturnUrl = "http://returnpage.example/form.jsp?PAGEKEY=PAGE_KEY_PLACEHOLDER";
			//구매 최종 완료 처리 
			finish();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		m_Pause = true;
		super.onPause();
	}
	
	
	/**
	 * 구매 완료 후 결제 정보및 결과값을 가지고 종료전에 처리할 부분
	 * */
	@Override
	public void finish() {
		//결제 최종 완료 처리를 하는 부분(결제 완료에 대한 결과값 처리및 전달) 
		finishPurchase();
		
		//구매에 사용했던 변수 초기화(메모리 Release)
		m_orderInfo.destroy();
		// finishPurchase above reads m_orderInfo, so it must run before this; afterwards finish
		// must not run again on this instance.
		m_orderInfo = null;
		
		super.finish();
	}	
	
	/**
	 * 결제 소켓과 진행 다이얼로그 해제 하는 부분
	 * */
	public void Destroy(){
		// The finally clears mBillSock even when close throws.
		if ( mBillSock != null ) {
		      try {
		    	  mBillSock.close();
		        } catch ( RemoteException e ) {
		    	  e.printStackTrace();
		        } finally {
		    	  mBillSock = null;
		        }
		    }
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * LG 유플러스 결제
	 * */
	public void LGPurchase(){
		// Non-cancellable; the worker's finally block dismisses it.
		mProgressDialog = new ProgressDialog(EzLGPurchase.this);
		mProgressDialog.setMessage("처리중입니다.");
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.show();		

		Runnable billing = new Runnable() {
			// 100 polls of 100 ms give the service roughly ten seconds to connect.
			private static final int RETRY_COUNT = 100;

			@Override
		    public void run()
			{
				// Any failure before a reply is parsed leaves code 1, which the handler shows as
				// an error with this text.
				m_strErrorText = "";
				mResultCode = 1;

				Intent intent = new Intent(IBillSocket.class.getName());
				mBillSockConnect = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
				
				// Stops as soon as onServiceConnected sets mBillSock.
				for ( int i = 0; i < RETRY_COUNT && mBillSock == null; i++ ) {
			      try {
			        Thread.sleep(100);
			      } catch ( Exception e ) {
			    	  Log.d(TAG, e.toString());
			        e.getStackTrace();
			      }
			    }
				
		    	try{
		    		if (mBillSock == null) {
		    			throw new NullPointerException("BillSock Interface Create Fail..");
		    		}
		    		
		    		if (!mBillSock.connect(mAid, mAddr, mPort)) {
		    			throw new Exception("BillSock Not Connect");
		    		}
		    		
		    		byte[] AuthReadBuf = new byte[MAX_RECIVE_SIZE];
		    		byte[] ReadData = new byte[MAX_RECIVE_SIZE];
		    		
		    		// Auth must be sent and answered before the buy packet.
		    		if(!mBillSock.writeBytes(new NugisPacket().getNugisAuthPacket())) {
		    			throw new Exception("BillSock Not Write Auth");
		    		}
		    		
		    		int RecvSize = mBillSock.readBytes(AuthReadBuf);
		    		
		    		if (RecvSize == -1) {
		    			m_strErrorText = mBillSock.getLastErrorMsg();
		    			throw new Exception(m_strErrorText);
		    		}

		    		// Only an 8-byte auth reply leads to the purchase; any other size leaves code
		    		// 1.
		    		if (RecvSize == 8) {
		    			// A null or non-numeric external id throws NumberFormatException here,
		    			// caught below with code 1.
		    			if(!mBillSock.writeBytes(new NugisPacket().getNugisBuyPacket(Integer.parseInt(m_orderInfo.value_CS_ExternalId))))
		    				throw new Exception("BillSock Not Write Charge"); 
		    			
		    			if (mBillSock.readBytes(ReadData) == -1) {
		    				m_strErrorText = mBillSock.getLastErrorMsg();
			    			throw new Exception(m_strErrorText);
			    		}
		    			
		    			//결과값 확인
		    	        byte[] abDataLen = new byte[4];
		    	        
		    	        // Bytes 12 to 15 of the reply hold the payload length; the payload starts
		    	        // at byte 16.
		    	        System.arraycopy(ReadData, 12, abDataLen, 0, 4);
		    	        int nDataLen = LGUtil.byteArrayToInt(abDataLen);
		    	        
		    	        // Needs two bytes for the result and keeps the copy inside the buffer,
		    	        // e.g. 1009 is rejected since 16 + 1009 > 1024.
		    	        if (nDataLen < 2 || nDataLen > ReadData.length - 16) {
		    	        	throw new Exception("BillSock Invalid Data Length : " + nDataLen);
		    	        }
		    	        
		    	        byte[] abResult = new byte[nDataLen];
		    	        
		    	        System.arraycopy(ReadData, 16, abResult, 0, nDataLen);
		    	        
		    	        int nResult = 0x00000000;
		    	        
		    	        // Little-endian 16-bit code with masks to stop sign extension: payload
		    	        // bytes 0x64, 0x00 give 100.
		    	        nResult |= (abResult[1] << 8) & 0xFF00;
		    	        nResult |= abResult[0] & 0xFF;
		    	        
		    	        mResultCode = nResult;
		    			//결과 처리 끝
		    		}
		    	} catch( Exception e) {
		    		e.printStackTrace();
		    	}finally {

		    		// Unbinding only when bound, then clearing the flag, keeps unbindService from
		    		// being called twice.
		    		if (mBillSockConnect ) {
			            try{
			            	if( mBillSock != null ) {
			            		mBillSock.close();
			            	}
			            	
			            	unbindService(mServiceConnection);
			            	Log.v(TAG, ">> BillSock Disconnected <<");
			            	
			            	mBillSockConnect = false;
			            }catch(Exception ex){
			            	Log.e(TAG,ex.getMessage(),ex);
			            } 
			        }
		    		// Always runs, so every outcome ends in exactly one alert.
		    		mProgressDialog.dismiss();
		    		mHandler.sendMessage(mHandler.obtainMessage());
		    	}
		    }
		};
		// A separate thread keeps the main thread free to deliver onServiceConnected, which the
		// polling loop waits for.
		new Thread(billing).start();		
	}
	
	/**
	 * Writes nValue low byte first into buf[nOff..nOff+3], e.g. 0x12345678 becomes 78 56 34 12.
	 */
	void LittleEndian_setInt(byte[] buf, int nOff, int nValue)
	{
		buf[0+nOff] = (byte)((nValue & 0x000000FF));
		buf[1+nOff] = (byte)((nValue & 0x0000FF00) >> 8);
		buf[2+nOff] = (byte)((nValue & 0x00FF0000) >> 16);
		buf[3+nOff] = (byte)((nValue & 0xFF000000) >> 24);
	}
	
	/**
	 * Reverses LittleEndian_setInt; masking each byte with 0xFF stops negative bytes from filling
	 * the upper bits.
	 */
	int LittleEndian_getInt(byte[] buf, int nOff)
	{
		return ((buf[nOff] & 0x000000FF) | 
				((buf[1+nOff] & 0x000000FF) << 8) |
				((buf[2+nOff] & 0x000000FF) << 16) |
				((buf[3+nOff] & 0x000000FF) << 24));
	}
    
	@Override
	public void initializeLibrary() {
	}
	
	@Override
	public void purchase() {
		LGPurchase();
	}

	/**
	 * Only a reply code of 0 becomes ORDER_STATE 1; every other code, including 1 for no result,
	 * becomes 2, and the Activity result is always RESULT_OK.
	 */
	@Override
	public void finishPurchase() {
		//결제 완료이후 처리(finish 될때)
		Intent sendIntent = new Intent();
		Bundle sendBundle = new Bundle();
		
		if(mResultCode == 0)
			mResultCode = 1; // 결제 성공
		else
			mResultCode = 2; // 결제 실패
				
		sendBundle.putInt("ORDER_STATE", mResultCode);
		sendBundle.putInt("CALLER_TYPE", m_callerType);
		// RETURN_URL holds whatever onResume or EzOrderInfo put there.
		if( m_callerType == 2 || m_callerType == 3 ) { //웹, 웹솔 
			sendBundle.putString("RETURN_URL", m_orderInfo.value_SC_ReturnUrl);
		}

		sendIntent.putExtras(sendBundle);
		
		// 결과 전달
		setResult(RESULT_OK, sendIntent);
	}
	
	/**
	 * This and the next two interface methods do nothing in this class.
	 */
	@Override
	public void requestProductInfo() {
		// LG 유플러스에서 제외 
	}
	
	@Override
	public void requestOrder() {
		// LG 유플러스에서 제외		
	}
	
	@Override
	public void requestBillCertification() {
		// LG 유플러스에서 제외 
	}

	
}
