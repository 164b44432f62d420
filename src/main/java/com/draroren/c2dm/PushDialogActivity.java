/*
 * Shows a push message in a dialog-styled activity, parsing the JSON that arrives in the "message"
 * extra into a payload. Button type 0 adds a single confirm button and type 1 adds confirm and
 * cancel buttons. A payload that cannot be parsed shows an error text with no buttons. Each click
 * runs the payload's action for that button, then reports the action code to a feedback endpoint
 * over HTTP on a background thread.
 */
package com.draroren.c2dm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.draroren.global.Global;
import com.draroren.web.WebActivity;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;

public class PushDialogActivity extends Activity {
	public static final String MUGETA_SERVICE_NO = "102006";
	/**
	 * The connect timeout in milliseconds for the feedback request.
	 */
	public static final int CONNECTION_TIME_OUT = 5000;
	
	private Button mOkButton = null;
	private Button mCancelButton = null;
	private LinearLayout mLayoutButtons = null;
	private EzPushPayload mPayload = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog);

		Bundle data = this.getIntent().getExtras();
		String message = data.getString("message");

		mPayload = EzPushPayloadParser.parseJson(message);
		TextView textView = (TextView) findViewById(R.id.TextView01);

		// With a null payload, no buttons are created, so the click listeners never run against a
		// null payload.
		if (mPayload == null) {
			textView.setText(R.string.Error_Invalid_Message);
		} else {
			textView.setText(mPayload.getBodyMessage());
			mLayoutButtons = (LinearLayout) findViewById(R.id.LayoutButtons);
			if (mPayload.getButtonType() == 0) {
				mOkButton = new Button(this);
				initButton(mOkButton);
				mOkButton.setText(mPayload.getConfirmLabel());
				mOkButton.setOnClickListener(okButtonListener);
				mLayoutButtons.addView(mOkButton);
			} else if (mPayload.getButtonType() == 1) {
				mOkButton = new Button(this);
				initButton(mOkButton);
				mOkButton.setText(mPayload.getConfirmLabel());
				mOkButton.setOnClickListener(okButtonListener);
				mLayoutButtons.addView(mOkButton);

				mCancelButton = new Button(this);
				initButton(mCancelButton);
				mCancelButton.setText(mPayload.getCancelLabel());
				mCancelButton.setOnClickListener(cancelButtonListener);
				mLayoutButtons.addView(mCancelButton);
			}
		}
	}

	private void initButton(Button button) {
		// The width is given as 100 dip and converted to pixels, so buttons keep the same physical
		// size across screen densities.
		int pixel = Global.convertDipToPixel(this, 100);
		button.setWidth(pixel);
	}

	private void executeApp(String urlScheme) {
		String packageName = getPackageName();
		PackageManager pm = getPackageManager();
		// This opens this app's own launcher activity; CLEAR_TOP with SINGLE_TOP reuses a running
		// instance.
		Intent launch = pm.getLaunchIntentForPackage(packageName);
		launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(launch);
	}

	private void goWebBrowser(String url) {
		if (url.contains("file://")) {
			// 이 플래그가 붙은 메시지는 처리하면 안될 것.
		} else {
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	private void goWebView(String url) {
		if (url.contains("file://")) {
			// 이 플래그가 붙은 메시지는 처리하면 안될 것.
		} else {
			if (!url.contains("http://") && !url.contains("https://")) {
				url = "http://" + url;
			}
			// This opens the URL inside the app's WebActivity, passed as the "URL" extra, instead
			// of an external browser.
			Intent intent = new Intent(getApplicationContext(), WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("URL", url);
			startActivity(intent);
		}
	}
	
	private OnClickListener okButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			executeButtonAction(mPayload.getConfirmActionType(), mPayload.getConfirmArgument());
		}
	};
	
	private OnClickListener cancelButtonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			executeButtonAction(mPayload.getCancelActionType(), mPayload.getCancelArgument());
		}
	};

	/**
	 * Action codes are 0 to close, 1 to open the browser, 2 and 3 to launch the app, and 4 to open
	 * the in-app web view. Any other code does nothing beyond sending feedback. Each case finishes
	 * this activity before starting the next one.
	 */
	private void executeButtonAction(int type, String arg) {
		if (mPayload != null) {
			switch (type) {
			case 0:
				finish();
				break;
			case 1:
				finish();
				goWebBrowser(arg);
				break;
			case 2:
				finish();
				executeApp(arg);
				break;
			case 3:
				finish();
				executeApp(arg);
				break;
			case 4:
				finish();
				goWebView(arg);
				break;
			}
		}

		// Feedback is sent after every click, including unknown action types, off the UI thread.
		new Thread() {
			public void run() {
				// The captured action code is the resAction value that gets reported.
				SetLog(type);
			}
		}.start();

	}

	//Logging
	private void SetLog(int resAction){
		URL url = null;
		HttpURLConnection urlConnection = null;
		
		DataInputStream dataInputStream = null;
	    byte[] buffer;
		
		try{
			
			String urlStr = null;
			
			// The push id, service number, action code and user number are appended as query
			// parameters to a fixed endpoint URL.
			String StrPushID = "&notificationID=" + mPayload.getPushId();
			String StrServiceNo = "&service_NO=" + MUGETA_SERVICE_NO;
			String StrResAction = "&resAction=" + resAction;
			String StrUserNO = "&user_NO=" + mPayload.getUserNo();
			
			urlStr = "http://push.example/push/api/feedbackPush.jsp?etzWebProtocol=iPhone_JSON_APNs&etzRequest=reqPushActionResult" 
					+ StrPushID 
					+ StrServiceNo 
					+ StrResAction
					+ StrUserNO;
			
			url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			
			dataInputStream = new DataInputStream(urlConnection.getInputStream());
			{
				    int nTotlaReadBytes=0;
					int nReadBytes;
					buffer = new byte[1024];
	
					while (true) {
						// When the buffer is full, it doubles before the next read: after 1024
						// bytes it grows to 2048, so a read always has room for at least one byte.
						if (nTotlaReadBytes == buffer.length) {
							buffer = Arrays.copyOf(buffer, buffer.length * 2);
						}
						nReadBytes = dataInputStream.read(buffer, nTotlaReadBytes,
								buffer.length - nTotlaReadBytes);
	
											
						// read returns -1 at the end of the stream, which ends the loop.
						if (nReadBytes <= 0)
							break;
						
	
						nTotlaReadBytes += nReadBytes;
					}
				}
			}catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
		} finally{
				// Cleanup always runs, even after a timeout, and any failure here is only printed.
				try {
						if(urlConnection != null) {urlConnection.disconnect();}
						
						if(dataInputStream != null) {dataInputStream.close();}
						
				}catch (Exception e2) { 
					e2.printStackTrace();
				}
		}
	}
}
