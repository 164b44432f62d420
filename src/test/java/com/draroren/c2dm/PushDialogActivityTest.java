/*
 * Robolectric tests for PushDialogActivity, fed a payload as the "message" extra: the text and
 * button labels shown, what each action type starts, the feedback request sent on a click, and the
 * error shown for unreadable text. The object in web is started before and stopped after every
 * test and collects the HTTP requests the activity makes, which feedback polls for.
 */
package com.draroren.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.R;
import com.draroren.host.WebStandIn;
import com.draroren.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushDialogActivityTest {
	private WebStandIn web;

	@Before
	public void startWeb() throws Exception {
		web = new WebStandIn();
		web.useAsProxy();
	}

	@After
	public void stopWeb() {
		web.stop();
	}

	private static PushDialogActivity show(String message) {
		return Robolectric.buildActivity(PushDialogActivity.class, new Intent().putExtra("message", message)).setup().get();
	}

	/**
	 * buttonType 1 gives two buttons; only the confirm action and argument change between tests,
	 * and the cancel action is always 0.
	 */
	private static String payload(int confirmAction, String confirmArgument) {
		return "{\"pushId\":\"P77\",\"userNo\":\"42\",\"bodyMessage\":\"New stadium open\",\"buttonType\":1,"
				+ "\"confirmLabel\":\"Go\",\"confirmActionType\":" + confirmAction + ",\"confirmArgument\":\"" + confirmArgument + "\","
				+ "\"cancelLabel\":\"Later\",\"cancelActionType\":0,\"cancelArgument\":\"\"}";
	}

	private static Button button(PushDialogActivity activity, int index) {
		// Buttons are the children of LayoutButtons, confirm at 0 and cancel at 1.
		return (Button) ((LinearLayout) activity.findViewById(R.id.LayoutButtons)).getChildAt(index);
	}

	@Test
	public void confirmOpensTheInAppBrowserAndSendsFeedback() throws Exception {
		PushDialogActivity activity = show(payload(4, "www.example.com/news"));
		assertEquals("New stadium open", ((TextView) activity.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("Go", button(activity, 0).getText().toString());
		assertEquals("Later", button(activity, 1).getText().toString());

		button(activity, 0).performClick();
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("http://www.example.com/news", started.getStringExtra("URL"));

		String feedback = feedback();
		assertTrue(feedback, feedback.startsWith("http://push.example/push/api/feedbackPush.jsp?"));
		// The feedback URL carries the pushId as notificationID and the clicked action type as
		// resAction.
		assertTrue(feedback, feedback.contains("&notificationID=P77&") && feedback.contains("&resAction=4&"));

		WebActivity browser = Robolectric.buildActivity(WebActivity.class, started).setup().get();
		assertEquals("http://www.example.com/news", shadowOf(findWebView(browser)).getLastLoadedUrl());
	}

	private String feedback() throws InterruptedException {
		// Polls up to 500 times 10 ms, five seconds, since the feedback request arrives off the
		// test thread.
		for (int i = 0; i < 500 && web.getRequests().isEmpty(); i++) {
			Thread.sleep(10);
		}
		return web.getRequests().get(0).url;
	}

	@Test
	public void clickDoesNotWaitForTheFeedbackServer() throws Exception {
		// With answers held, a click that waited for the feedback reply would break the one-second
		// bound below.
		web.holdAnswers(false);
		PushDialogActivity activity = show(payload(0, ""));
		long start = System.currentTimeMillis();
		button(activity, 0).performClick();
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(activity.isFinishing());
		String feedback = feedback();
		assertTrue(feedback, feedback.contains("&resAction=0&"));
		// Releases the held answer so the pending request can finish before stopWeb.
		web.releaseAnswers();
	}

	private static WebView findWebView(WebActivity browser) {
		// The WebView is the first child of the content view, where WebActivity's setContentView
		// puts it.
		return (WebView) ((android.view.ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void browserActionOpensTheUrlAndCloseActionOnlyCloses() {
		PushDialogActivity activity = show(payload(1, "https://example.com/a"));
		button(activity, 0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Action 1 starts an ACTION_VIEW intent with the argument as its data, unchanged.
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("https://example.com/a", started.getDataString());

		// A new activity, since the first has finished; its cancel button, action 0, only
		// finishes.
		activity = show(payload(1, "https://example.com/a"));
		button(activity, 1).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void invalidTextShowsTheErrorAndNoButtons() {
		PushDialogActivity activity = show("not a payload");
		assertEquals(activity.getString(R.string.Error_Invalid_Message),
				((TextView) activity.findViewById(R.id.TextView01)).getText().toString());
		// No buttons are added when the text cannot be read.
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.LayoutButtons)).getChildCount());
	}
}
