/*
 * Tests EzAndroidPurchase, EzSKTPurchase and EzKTPurchase against a bill server reached through
 * WebStandIn, whose recorded requests are JSON bodies posted to bill.etz. Each activity finishes
 * with RESULT_OK, and its extras carry ORDER_STATE and RETURN_URL; static flags on
 * BillingController, IAPActivity and KTInAppActivity decide whether it is paid, and @After clears
 * them. The server's request list grows across every activity started in a test, so later checks
 * take the last request or a fixed index.
 */
package com.draroren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.billing.BillingController;
import com.draroren.host.WebStandIn;
import com.feelingk.iap.IAPActivity;
import com.kt.olleh.inapp.KTInAppActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Compared only as the end of RETURN_URL on failed purchases, and treated as an opaque string.
	 */
	private static final String FAILURE_PAGE = "/form.jsp?PAGEKEY=xGJKlZMywhRXAukhqfFighmigrq1epMmljiN1ighMSSKLtigYoNhWXamZYKbpYh2ua6Lr92sZCVVm3QOJlighKSYXq_7Q2baXSfpZiPlKfQl8-YLpljkg7GHNpJ";
	private WebStandIn web;

	@Before
	public void startBillServer() throws Exception {
		web = new WebStandIn();
		// The activities' requests go to this server, which records them for billRequests.
		web.useAsProxy();
	}

	@After
	public void stopBillServer() {
		web.stop();
		BillingController.setPaidForTest(false);
		IAPActivity.setPaidForTest(false);
		KTInAppActivity.setPaidForTest(false);
	}

	private static Intent order(String externalId) {
		return new Intent().putExtra("SERVICE_NO", 102096L).putExtra("EXTERNAL_ID", externalId).putExtra("USER_NO", 42L)
				.putExtra("TEMP_DATA", "slot-3").putExtra("CALLER_TYPE", 2);
	}

	private static Bundle result(Activity activity) {
		// A completed purchase both finishes the activity and sets RESULT_OK; the outcome itself
		// is in the extras.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent().getExtras();
	}

	private List<JSONObject> billRequests() throws Exception {
		List<JSONObject> requests = new ArrayList<JSONObject>();
		for (WebStandIn.Request request : web.getRequests()) {
			// Any request to another path fails the test, with the URL as the failure message.
			assertTrue(request.url, request.url.endsWith("/bill.etz"));
			requests.add(new JSONObject(request.body));
		}
		return requests;
	}

	private static void clickOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's handlers run on the main looper, so the looper is idled before the result is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void marketPurchaseUnpaidEndsCancelledAndPaidEndsPurchased() throws Exception {
		ActivityController<EzAndroidPurchase> controller = Robolectric.buildActivity(EzAndroidPurchase.class, order("501")).setup();
		Bundle unpaid = result(controller.get());
		// An unpaid purchase ends as 2, and the caller type comes back as it was given.
		assertEquals(2, unpaid.getInt("ORDER_STATE"));
		assertEquals(2, unpaid.getInt("CALLER_TYPE"));
		assertTrue(unpaid.getString("RETURN_URL").endsWith(FAILURE_PAGE));
		controller.destroy();

		JSONObject productInfo = billRequests().get(0);
		assertEquals("reqProductInfo", productInfo.getString("etzRequest"));
		// CALLER_TYPE 2 goes out as the "web" caller type; service_NO is sent as a number and
		// external_ID as text.
		assertEquals("web", productInfo.getString("etzCallerType"));
		assertEquals(102096L, productInfo.getLong("service_NO"));
		assertEquals("501", productInfo.getString("external_ID"));

		BillingController.setPaidForTest(true);
		controller = Robolectric.buildActivity(EzAndroidPurchase.class, order("501")).setup();
		assertEquals(1, result(controller.get()).getInt("ORDER_STATE"));
		controller.destroy();
	}

	@Test
	public void marketPurchaseWithoutProductStopsBeforeBuying() {
		// With the server stopped, no product info arrives, so the activity stays open and no OK
		// result is set.
		web.stop();
		ActivityController<EzAndroidPurchase> controller = Robolectric.buildActivity(EzAndroidPurchase.class, order("501")).setup();
		assertFalse(controller.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		controller.destroy();
	}

	@Test
	public void sktPurchaseUnpaidIsCancelledAndPaidIsCertified() throws Exception {
		Activity activity = Robolectric.buildActivity(EzSKTPurchase.class, order("501")).setup().get();
		Bundle unpaid = result(activity);
		// Here an unpaid purchase ends as 3, not 2, and still carries an ORDER_NUMBER of 1001.
		assertEquals(3, unpaid.getInt("ORDER_STATE"));
		assertEquals(1001, unpaid.getLong("ORDER_NUMBER"));
		assertTrue(unpaid.getString("RETURN_URL").endsWith(FAILURE_PAGE));
		// The second request is the order, with user_NO sent as text.
		JSONObject order = billRequests().get(1);
		assertEquals("reqOrder", order.getString("etzRequest"));
		assertEquals("42", order.getString("user_NO"));

		IAPActivity.setPaidForTest(true);
		activity = Robolectric.buildActivity(EzSKTPurchase.class, order("501")).setup().get();
		Bundle paid = result(activity);
		assertEquals(1, paid.getInt("ORDER_STATE"));
		List<JSONObject> requests = billRequests();
		JSONObject certification = requests.get(requests.size() - 1);
		assertEquals("reqCertBill", certification.getString("etzRequest"));
		assertEquals("slot-3", certification.getString("temp_Data"));
		assertEquals("N", certification.getString("require_VerifyReciept"));
		// The certification carries the same order number that the result hands back.
		assertEquals(paid.getLong("ORDER_NUMBER"), certification.getLong("order_NO"));
	}

	@Test
	public void sktPurchaseEndsFailedOnABillServerErrorOrNoAnswer() {
		// An empty external ID ends at once as 2, without any dialog.
		Activity activity = Robolectric.buildActivity(EzSKTPurchase.class, order("")).setup().get();
		assertEquals(2, result(activity).getInt("ORDER_STATE"));

		web.stop();
		activity = Robolectric.buildActivity(EzSKTPurchase.class, order("501")).setup().get();
		// When no server answers, the activity shows a non-empty message and finishes only after
		// OK is clicked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().length() > 0);
		clickOk();
		assertEquals(2, result(activity).getInt("ORDER_STATE"));
	}

	@Test
	public void ktPurchaseNeedsTheMarketAndEndsUnpaidOrCertified() throws Exception {
		PackageInfo market = new PackageInfo();
		market.packageName = "com.kt.olleh.storefront";
		// EzKTPurchase is started only after this package has been installed, with version code
		// 2010.
		market.versionCode = 2010;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);

		Activity activity = Robolectric.buildActivity(EzKTPurchase.class, order("501")).setup().get();
		// The unpaid path shows a dialog that must be confirmed before the result is set; the paid
		// path below finishes without one.
		clickOk();
		Bundle unpaid = result(activity);
		assertEquals(2, unpaid.getInt("ORDER_STATE"));
		assertTrue(unpaid.getString("RETURN_URL").endsWith(FAILURE_PAGE));

		KTInAppActivity.setPaidForTest(true);
		activity = Robolectric.buildActivity(EzKTPurchase.class, order("501")).setup().get();
		assertEquals(1, result(activity).getInt("ORDER_STATE"));
		List<JSONObject> requests = billRequests();
		assertEquals("reqCertBill", requests.get(requests.size() - 1).getString("etzRequest"));
	}
}
