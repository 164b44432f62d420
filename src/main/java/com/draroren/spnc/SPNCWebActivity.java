/*
 * Shows the cafe web page in a full-screen WebView and lets that page's script call native actions
 * through JavaScriptBridge: closing the screen, the keyboard, a loading spinner, a store link and
 * a profile image upload. The upload path is: callCamera stores the profile number and showDialog
 * offers camera or gallery. The result comes back through onActivityResult to onAction, which
 * calls cropPicture for a 140x140 square returned as bitmap data. That bitmap goes to
 * SPNCImageUpload, which, when done, reaches this activity through getInstance and calls
 * refreshProfile. The picture Uri, profile number and bitmap are static, so every instance shares
 * them.
 */
package com.draroren.spnc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

public class SPNCWebActivity extends Activity {

	/**
	 * The first page load adds device id, cafe number and service code to this base as query
	 * parameters, and its host decides which links stay in the WebView.
	 */
	private final String SPNC_URI = "http://oasis.example";
	private final String CAFENO = "4";
	private final String SERVICE_CODE = "YOUR_SERVICE_CODE";
	private final String WEBLOADMSG = "예시 야구 '전용카페'로 이동 중입니다. 다른 유저들과 대화를 나눠보세요.";


	/**
	 * Set before cropping: to a new file for the camera, or to the picked item for the gallery.
	 * deleteTempFile reads it after the crop.
	 */
	private static Uri mPictureUri = null;
	/**
	 * The three request codes tell onActivityResult which step of the image flow is returning.
	 */
	public final static int REQUEST_TAKE_CAMERA = 1;
	public final static int REQUEST_TAKE_GALLERY = 2;
	public final static int REQUEST_CROP_PICTURE = 3;
    /**
     * Order matters: showDialog maps index 0, 1 and 2 to camera, gallery and cancel.
     */
    final CharSequence[] items = {"카메라로 찍기", "사진 선택", "취소"};
	private static String mProfileNo;


	private WebView m_webView;
	private ProgressBar mProgBar;
	private LinearLayout mRoot;
	
	/**
	 * Holds the latest cropped bitmap; onAction recycles the old one before storing a new one.
	 */
	private static Bitmap mCapturedBitmap = null;


	private ProgressDialog mProgDialog;

	/**
	 * Assigned in onCreate, so getInstance returns the most recently created activity, or null
	 * before any.
	 */
	static SPNCWebActivity m_thisObj;

	public static SPNCWebActivity getInstance() {
		return m_thisObj;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set first so that an upload task's onPostExecute can reach this instance.
		m_thisObj=this;
		// Must run before the views are added below, since it creates m_webView.
		initWebView();
		
		// 최외곽 레이아웃만들기
		mRoot = new LinearLayout(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0f);
		
		// 프로그레스 바 설정
		mProgBar = new ProgressBar(SPNCWebActivity.this);
        // Hidden at first; the WebChromeClient shows it while a page is below 100% loaded.
        mProgBar.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams Progressparams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f );
		mProgBar.setLayoutParams(Progressparams);
		mProgBar.setBackgroundColor(Color.TRANSPARENT);
		
		// 문구 설정
		LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f );
		TextView textview = new TextView(this);
		textview.setText(WEBLOADMSG);
		textview.setTextColor(Color.WHITE);
		textview.setTextSize(20);
		textview.setLayoutParams(textparams);
		
		// 최외곽 레이아웃에다가 레이아웃 파라미터를 셋팅한다.
		mRoot.setLayoutParams(params);
		// 최외곽 레이아웃의 그리비티를 설정한다. ( 가운데 정렬 )
		mRoot.setGravity(Gravity.CENTER);
		// 최외곽 레이아웃의 방향을 설정한다.( 1 : 아래방향 )
		mRoot.setOrientation(LinearLayout.VERTICAL);
		
		// WebView를 최외곽 레이아웃에 설정한다.
		mRoot.addView(m_webView);
		// ProgressBar를 최외곽 레이아웃에 설정한다.
		mRoot.addView(mProgBar);
		// TextView를 최외곽 레이아웃에 설정한다.
		mRoot.addView(textview);
		
		// 최외곽 레이아웃을 보여준다.
		setContentView(mRoot);
		
	}

	public void callApp() {
		finish();
	}

	public void showIMM() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Shows the soft keyboard for the WebView when the page asks for it.
		mgr.showSoftInput(m_webView, InputMethodManager.SHOW_FORCED);
	}

	public void hideIMM() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(m_webView.getWindowToken(), 0);	
	}
	
	/**
	 * Kept as a string, e.g. 42 becomes "42", which later goes into the upload URL and file names.
	 */
	public void callCamera(long profileNo) {
		mProfileNo = ""+profileNo;
		showDialog();
	}
	
	public void refreshProfile() {
		// Calls the page's callFromApp function with "refreshProfile", the same channel the back
		// key uses.
		m_webView.loadUrl("javascript:callFromApp('refreshProfile')");
	}

	public void goAppletStore(String szAppletID) {
		// requestCollaboration2 builds an explicit intent for a fixed component and product id.
		Intent intent = requestCollaboration2(this, szAppletID);
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	public void onProgressBar() {
		// Each call makes a new dialog, and offProgressBar dismisses only the latest.
		// offProgressBar needs this to have run first, since mProgDialog starts null.
		mProgDialog = new ProgressDialog(this);
		mProgDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgDialog.setMessage("Loading...");
		mProgDialog.show();
	}

	public void offProgressBar() {
		mProgDialog.dismiss();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		// Guards against building and loading the WebView more than once for the same instance.
		if (m_webView == null) {
			m_webView = new WebView(SPNCWebActivity.this);
			
			WebSettings setting = m_webView.getSettings();
			// Script is required both for JavaScriptBridge and for the callFromApp calls made from
			// here.
			setting.setJavaScriptEnabled(true);
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
			setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            setting.setAllowFileAccess(true);

            m_webView.setVerticalScrollbarOverlay(true);
    		// The page's script reaches the bridge under the global name "JavaScriptBridge".
    		m_webView.addJavascriptInterface(new JavaScriptBridge(), "JavaScriptBridge");
						
            m_webView.setWebChromeClient(new WebChromeClient() {
    			public void onProgressChanged(WebView view, int progress) {
    				// Download Progress Activate with activity
    				// "Loading... 0~100%"
    				if(mProgBar != null){
    					mProgBar.setProgress(progress);
    				}
    				if (progress >= 100) {
    					mProgBar.setVisibility(View.INVISIBLE);
    				} else {
    					mProgBar.setVisibility(View.VISIBLE);
    				}
    			}
    		});
            m_webView.setWebViewClient(new WebViewClient() {

        		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			// Only the cafe's own pages open here, where the script bridge is; any other link
        			// opens in the browser.
        			if (!Uri.parse(SPNC_URI).getHost().equals(Uri.parse(url).getHost())) {
        				try {
        					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        				} catch (ActivityNotFoundException e) {
        					e.printStackTrace();
        				}
        				return true;
        			}
        			view.loadUrl(url);
        			return false;
        		}
        	});
            
            // The device id from getPhoneInfo travels with the first load, together with the cafe
            // number and service code.
            m_webView.loadUrl(SPNC_URI+"/?deviceid="+getPhoneInfo()+"&cafeno="+CAFENO+"&service_code="+SERVICE_CODE);
            m_webView.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					// The page decides what back does; returning true consumes the key, so the
					// activity does not close by default.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						m_webView.loadUrl("javascript:callFromApp('back')");
						handled = true;
					}
					return handled;
				}
			});
		}
	}
	
	private String getPhoneInfo(){
		TelephonyManager telePhoneManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    // Reading the device id needs the READ_PHONE_STATE permission.
	    return telePhoneManager.getDeviceId(); 
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed results are dropped, and the super call is skipped too.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			case REQUEST_TAKE_GALLERY:
			case REQUEST_TAKE_CAMERA:
			case REQUEST_CROP_PICTURE:
				onAction(requestCode, resultCode, data);
			}
	 
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void showDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("업로드할 이미지 선택");
        adb.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            // which is the index into items.
                            case 0:
                            	takePictureFromCamera();
                                    break;
                            case 1:
                            	takePictureFromGallery();
                                    break;
                            case 2:
                                    dialog.dismiss();
                                    break;
                            }
                    }
            });
            adb.show();
	}
	
	public void onAction(int requestCode, int resultCode, Intent data)
	{
		switch ( requestCode ){
		// Falls through on purpose: the gallery result supplies the Uri here, while the camera set
		// it before starting. Both then crop.
		case REQUEST_TAKE_GALLERY:
			mPictureUri = data.getData();
		case REQUEST_TAKE_CAMERA:
			cropPicture();
			break;
		case REQUEST_CROP_PICTURE:
			// Because cropPicture asks for return-data, the cropped bitmap arrives in the extras
			// under "data".
			Bundle extras = data.getExtras();
	        if ( extras != null )
	        {
	        	if( mCapturedBitmap != null ){
					mCapturedBitmap.recycle();
				}
	        	mCapturedBitmap = (Bitmap)extras.getParcelable("data");
	        	try {
					//null이면 예외 발생.
					SPNCImageUpload uploadTask = new SPNCImageUpload(this, mProfileNo, null, mCapturedBitmap);
					uploadTask.execute();
	            } catch ( Exception e ){
	            	e.printStackTrace();
	            }
	        }
	        // Runs after every crop result, whether or not a bitmap came back.
	        deleteTempFile();
			break;
		}
	}
	
	public void takePictureFromCamera()
	{
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Names the file after the current time in milliseconds, e.g. spnc_<millis>.jpg, in the
		// root of external storage.
		String PicPath = Environment.getExternalStorageDirectory() + "/spnc_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		mPictureUri = Uri.fromFile(new File(PicPath));
		// With EXTRA_OUTPUT the camera writes the full picture to this file, which cropPicture
		// then reads through mPictureUri.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPictureUri);
		startActivityForResult(intent, REQUEST_TAKE_CAMERA);
	}
	
	public void takePictureFromGallery()
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, REQUEST_TAKE_GALLERY);
	}
	
	public void cropPicture()
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(mPictureUri, "image/*");
		// 140x140 at a 1:1 aspect matches the larger upload size, so SPNCImageUpload scales the
		// first copy to the bitmap's own size.
		intent.putExtra("outputX", 140);
		intent.putExtra("outputY", 140);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP_PICTURE);
	}
	
	private void deleteTempFile() {
		// 사진 촬영 파일 삭제
		try {
			// A null Uri or any file error is only printed.
			File f = new File(mPictureUri.getPath());
			if (f.exists())
				f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	protected void onDestroy() {
		mRoot = null;
		// Destroying the WebView releases it, and clearing the field lets initWebView build a new
		// one.
		m_webView.destroy();
		m_webView = null;
		mProgBar = null;
		super.onDestroy();
	}
	
	/**
	 * What the page's script reaches as JavaScriptBridge: these calls only, not every public method
	 * of the activity.
	 */
	public class JavaScriptBridge {
		/**
		 * Only methods with this annotation are reachable from the page's script.
		 */
		@JavascriptInterface
		public void callApp() { SPNCWebActivity.this.callApp(); }
		@JavascriptInterface
		public void showIMM() { SPNCWebActivity.this.showIMM(); }
		@JavascriptInterface
		public void hideIMM() { SPNCWebActivity.this.hideIMM(); }
		@JavascriptInterface
		public void callCamera(long profileNo) { SPNCWebActivity.this.callCamera(profileNo); }
		@JavascriptInterface
		public void refreshProfile() { SPNCWebActivity.this.refreshProfile(); }
		@JavascriptInterface
		public void goAppletStore(String szAppletID) { SPNCWebActivity.this.goAppletStore(szAppletID); }
		@JavascriptInterface
		public void onProgressBar() { SPNCWebActivity.this.onProgressBar(); }
		@JavascriptInterface
		public void offProgressBar() { SPNCWebActivity.this.offProgressBar(); }
	}

	/**
	 * Builds an explicit intent for one fixed component, with a fixed action. The product id is
	 * sent as bytes of "PRODUCT_VIEW/<id>/0", e.g. "X1" gives "PRODUCT_VIEW/X1/0".
	 */
	public static Intent requestCollaboration2(Context context, String productId) {
	    Intent intent = new Intent();
	    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    intent.setClassName("com.skt.skaf.A000Z00040",
	                    "com.skt.skaf.A000Z00040.A000Z00040");
	    intent.setAction("COLLAB_ACTION");
	    intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/"
	                    + productId + "/0").getBytes());
	    intent.putExtra("com.skt.COL.REQUESTER", "A000Z00040");
	    return intent;
	}
}
