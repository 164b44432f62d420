/*
 * Tests EzLGPurchase, which binds a bill socket service through an implicit intent, writes an
 * authentication packet and then a purchase packet to it, and shows a result dialog whose OK
 * button finishes with an ORDER_STATE result. The socket object handed to the bind records the
 * written packets and answers as paid or unpaid according to a static flag. @After resets that
 * flag, so no test leaks a paid state into the next.
 */
package com.draroren.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.draroren.host.BillSocketStandIn;
import com.draroren.host.ImplicitServiceBindShadow;
import com.draroren.spec.Define;
import com.lguplus.common.bill.IBillSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceBindShadow.class)
public class EzLGPurchaseTest {

	@After
	public void unpaid() {
		BillSocketStandIn.setPaidForTest(false);
	}

	/** Binds the stand-in for the activity's bind, runs the purchase to its result dialog and clicks it. */
	private static Activity purchase(BillSocketStandIn billSocket) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The implicit intent named after IBillSocket resolves to this component and to the given
		// socket object.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IBillSocket.class.getName()), new ComponentName("com.lguplus.common.bill", "BillSocketService"), billSocket);
		// SERVICE_NO 102038 comes back at offset 8 of the first packet, and the
		// EXTRA_NUGIS_AUTHORITY_KEY value at offset 16.
		Intent intent = new Intent().putExtra("SERVICE_NO", 102038L).putExtra("EXTERNAL_ID", "501").putExtra("USER_NO", 42L)
				.putExtra("TEMP_DATA", "slot-3").putExtra("CALLER_TYPE", 1).putExtra(Define.EXTRA_VENDER_APPID, "LGAPP")
				.putExtra(Define.EXTRA_NUGIS_SERVER_IP, "localhost").putExtra(Define.EXTRA_NUGIS_SERVER_PORT, 12342)
				.putExtra(Define.EXTRA_NUGIS_AUTHORITY_KEY, Define.NUGIS_SERVER_AUTHKEY_PRO_LG);
		Activity activity = Robolectric.buildActivity(EzLGPurchase.class, intent).setup().get();
		// the purchase runs on its own thread; its result dialog follows the progress dialog
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		return activity;
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static int orderState(Activity activity) {
		// Clicking OK is what finishes the activity with its result, so ORDER_STATE is read only
		// after the click and an idle.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getResultIntent().getIntExtra("ORDER_STATE", 0);
	}

	@Test
	public void unpaidPurchaseSendsBothPacketsAndEndsFailed() throws Exception {
		BillSocketStandIn billSocket = new BillSocketStandIn();
		Activity activity = purchase(billSocket);

		// Packet fields are little-endian ints at fixed offsets.
		ByteBuffer auth = ByteBuffer.wrap(billSocket.getWritten().get(0)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x4E534C47, auth.getInt(0));
		assertEquals(102038, auth.getInt(8));
		assertEquals(Define.NUGIS_SERVER_AUTHKEY_PRO_LG, auth.getInt(16));
		// The device model is written as text starting at offset 20.
		assertEquals(Build.MODEL, new String(auth.array(), 20, Build.MODEL.length()));

		ByteBuffer buy = ByteBuffer.wrap(billSocket.getWritten().get(1)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0x6D, buy.getInt(4));
		assertEquals(4, buy.getInt(12));
		// The external ID "501" travels as the integer 501 at offset 16 of the second packet.
		assertEquals(501, buy.getInt(16));

		assertEquals("\uae30\ud0c0\uc774\uc720\ub85c \uacb0\uc81c\uac00 \uc2e4\ud328 \ud558\uc600\uc2b5\ub2c8\ub2e4.", message());
		// An unpaid purchase ends with ORDER_STATE 2; a paid one ends with 1, as the next test
		// shows.
		assertEquals(2, orderState(activity));
	}

	@Test
	public void paidPurchaseEndsPurchased() throws Exception {
		BillSocketStandIn.setPaidForTest(true);
		Activity activity = purchase(new BillSocketStandIn());
		assertEquals("\uc120\ud0dd \uc0c1\ud488\uc5d0 \ub300\ud55c \uacb0\uc81c\uac00 \uc131\uacf5\uc801\uc73c\ub85c \ucc98\ub9ac\ub418\uc5c8\uc2b5\ub2c8\ub2e4.", message());
		assertEquals(1, orderState(activity));
	}

	@Test
	public void replyWithABadDataLengthEndsUnpaid() throws Exception {
		BillSocketStandIn.setPaidForTest(true);
		Activity activity = purchase(new BillSocketStandIn() {
			@Override
			public synchronized int readBytes(byte[] buffer) {
				int length = super.readBytes(buffer);
				// Every reply longer than 8 bytes gets 5000 written at offset 12, and the purchase
				// then ends as unpaid, with state 2, even though the paid flag is set.
				if (length > 8) {
					ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putInt(12, 5000);
				}
				return length;
			}
		});
		assertEquals(2, orderState(activity));
	}
}
