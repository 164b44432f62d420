/*
 * Tests SPNCWebActivity, which shows a web page in a WebView and gives it a JavaScriptBridge
 * object. Setup grants the phone-state permission and sets a device ID, which goes into the first
 * URL loaded, and registers a MediaStore provider for the camera flow. The page reaches the app
 * through the bridge, for instance to take a profile picture that is cropped, uploaded in two
 * sizes and followed by a script call that refreshes the page. The app reaches the page by loading
 * javascript: URLs.
 */
package com.draroren.spnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draroren.host.MediaStoreStandIn;
import com.draroren.host.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPNCWebActivityTest {
	private WebStandIn web;
	private SPNCWebActivity activity;
	private WebView view;
	private ShadowWebView webView;

	@Before
	public void openTheCafe() throws Exception {
		web = new WebStandIn();
		// The activity's page loads and uploads go to this server.
		web.useAsProxy();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("359881030314356");
		// The provider is registered under the MediaStore authority before the activity starts, so
		// the camera flow has one to use.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		activity = Robolectric.buildActivity(SPNCWebActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The WebView is the first child of the first child of the content view; the tests drive
		// it through its shadow.
		view = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		webView = shadowOf(view);
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	@Test
	public void cafeLoadsWithDeviceCafeAndServiceCode() {
		// The device ID set above and cafe number 4 appear as query parameters of the first page.
		assertEquals("http://oasis.example/?deviceid=359881030314356&cafeno=4&service_code=YOUR_SERVICE_CODE",
				webView.getLastLoadedUrl());
	}

	@Test
	public void bridgeHoldsThePageCallsAndOtherSitesOpenInTheBrowser() {
		Object bridge = webView.getJavascriptInterface("JavaScriptBridge");
		// The bridge is a separate object, not the activity itself.
		assertFalse(bridge instanceof Activity);
		// A URL on another host is handed to the browser through an ACTION_VIEW intent and is not
		// loaded in the WebView.
		assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://elsewhere.example/page"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/page", browser.getDataString());
		// A URL on the page's own host is not overridden, and it loads in the WebView.
		assertFalse(webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://oasis.example/board?no=3"));
		assertEquals("http://oasis.example/board?no=3", webView.getLastLoadedUrl());
	}

	@Test
	public void croppedPictureIsUploadedAndTheProfileRefreshedOnceTheServerAnswers() throws Exception {
		web.holdAnswers(false);
		Object bridge = webView.getJavascriptInterface("JavaScriptBridge");
		// The bridge method is called by reflection, as the page would call it, with profile
		// number 77.
		bridge.getClass().getMethod("callCamera", long.class).invoke(bridge, 77L);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The chooser offers three entries, and the first one starts the camera.
		assertEquals(3, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop app hands back a picture of the size asked for, immutable as a parcelled one is.
		Bitmap picture = Bitmap.createBitmap(140, 140, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
		// The picture comes back in the data extra at 140 x 140, the size the upload names.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		for (int i = 0; i < 500 && web.getRequests().isEmpty(); i++) {
			Thread.sleep(10);
		}
		WebStandIn.Request upload = web.getRequests().get(0);
		assertEquals("http://profileup.example/uploader.jsp?user_profile_no=77", upload.url);
		// One upload carries the 140 x 140 picture and an 80 x 80 copy, both named after profile
		// 77.
		assertEquals(Arrays.asList("77_140_140.png", "77_80_80.png"), upload.fileNames);
		shadowOf(Looper.getMainLooper()).idle();
		// The refresh script is not loaded until the server has answered.
		assertNotEquals("javascript:callFromApp('refreshProfile')", webView.getLastLoadedUrl());

		web.releaseAnswers();
		// Runs up to 500 rounds of idling and 10 ms sleeps while the answer arrives and the
		// refresh reaches the WebView.
		for (int i = 0; i < 500 && !"javascript:callFromApp('refreshProfile')".equals(webView.getLastLoadedUrl()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("javascript:callFromApp('refreshProfile')", webView.getLastLoadedUrl());
	}

	@Test
	public void uploadAnswerIsReadWhenItComesAfterItsHeaders() throws Exception {
		web.holdAnswers(true);
		// Releases the held answer after 200 ms, while the upload below is waiting for it.
		new Thread(() -> {
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
			}
			web.releaseAnswers();
		}).start();
		EzHttpRequest request = new EzHttpRequest();
		request.setOnProgressListener(progress -> { });
		// The upload call blocks until the answer is released, then returns it as "true".
		assertEquals("true", request.getWebResponseWithUpload("http://profileup.example/uploader.jsp?user_profile_no=77",
				new byte[][] { { 1, 2, 3 } }, new String[] { "77_140_140.png" }, new String[] { "user_image" }));
	}

	@Test
	public void backKeyIsHandedToThePage() {
		// What the WebView does with a key it has no use for: View's dispatch, which asks the key listener.
		View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
		// The back key is consumed and passed on to the page as a script call.
		assertTrue(listener.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:callFromApp('back')", webView.getLastLoadedUrl());
	}
}
