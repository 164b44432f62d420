/*
 * Stand-in for the phone (not part of the app): it starts the app under Robolectric, as a phone's
 * launcher would, does the host's part (the stand-in servers behind the proxy and hosts-file
 * settings, the media store, the LG billing socket bind, a KT market package, the phone's device id
 * and number) and takes the steps of a script, printing after each what the screen shows and
 * writing a PNG of the window to target/phone/.
 *
 *   mvn -q test -Dtest=PhoneLauncher [-Dphone.script=FILE]
 *
 * Without a script it starts Jlet. A script has one step a line ('#' starts a comment):
 *   start CLASS                 the activity or service to start (default com.draroren.jlet.Jlet)
 *   extra KEY s|i|l|b VALUE     an extra of the start intent (the value is the rest of the line)
 *   pref KEY i|l VALUE          a value in the "DATA" preferences, before the start; l takes now, now-MS, now+MS
 *   file NAME TEXT              a file in the app's private files, before the start
 *   type TEXT                   types into the focused field
 *   click LABEL                 clicks a button or a dialog button or item by its label
 *   key back|volume_up|volume_down
 *   call [NAME =] [FIELD.]METHOD ARG...   calls a public method of the activity, or of one of its
 *                               public fields, as the game or a page script does (a field named
 *                               alone is printed); arguments follow
 *                               the parameter types, "$NAME" is an earlier result, "alloc:N" a
 *                               ByteBuffer of N bytes, and "$gateway" the gateway stand-in's port
 *   buffer NAME TEXT|alloc:N    a ByteBuffer holding TEXT, or of N bytes, for calls to take as $NAME
 *   result OK|CANCELED [bitmap WxH] [KEY=VALUE]...   the result of the last activity started for
 *                               a result, as a camera, gallery or crop app would hand it back
 *   wait MS                     lets MS milliseconds pass
 */
package com.draroren.host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draroren.push.SharedPreference;
import com.lguplus.common.bill.IBillSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImplicitServiceBindShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");

	private Application app;
	private WebStandIn web;
	private GatewayStandIn gateway;
	private BillSocketStandIn billSocket = new BillSocketStandIn();
	private ActivityController<? extends Activity> controller;
	private Activity activity;
	private Intent startIntent;
	private final Map<String, Object> variables = new HashMap<String, Object>();
	private int webRequestsShown = 0;
	private int gatewayPacketsShown = 0;
	private int billPacketsShown = 0;
	private int pictures = 0;

	@Test
	public void run() throws Exception {
		String scriptPath = System.getProperty("phone.script");
		List<String> lines = scriptPath == null ? new ArrayList<String>() : Files.readAllLines(Paths.get(scriptPath));
		hostPart();
		try {
			String start = "com.draroren.jlet.Jlet";
			startIntent = new Intent();
			int i = 0;
			for (; i < lines.size(); i++) {
				String line = lines.get(i).trim();
				String[] word = line.split("\\s+", 4);
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				else if (word[0].equals("start")) {
					start = word[1];
				}
				else if (word[0].equals("extra")) {
					putExtra(startIntent, word[1], word[2], word.length > 3 ? word[3] : "");
				}
				else if (word[0].equals("pref")) {
					if (word[2].equals("i")) {
						SharedPreference.setInt(app, word[1], Integer.parseInt(word[3]));
					}
					else {
						SharedPreference.setLong(app, word[1], time(word[3]));
					}
				}
				else if (word[0].equals("file")) {
					String[] part = line.split("\\s+", 3);
					FileOutputStream out = app.openFileOutput(part[1], Context.MODE_PRIVATE);
					out.write(part.length > 2 ? part[2].getBytes(StandardCharsets.UTF_8) : new byte[0]);
					out.close();
				}
				else {
					break;
				}
			}
			startComponent(Class.forName(start));
			for (; i < lines.size(); i++) {
				String line = lines.get(i).trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					step(line);
				}
			}
		}
		finally {
			web.stop();
			gateway.stop();
		}
	}

	/** What the phone and its servers provide: the stand-ins, and the settings that point the app at them. */
	private void hostPart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		web = new WebStandIn();
		web.useAsProxy();
		gateway = new GatewayStandIn();
		variables.put("gateway", gateway.getPort());
		System.out.println("[phone] web stand-in on 127.0.0.1:" + web.getPort() + " (HTTP proxy), gateway stand-in on socket-host.example:" + gateway.getPort());

		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("359881030314356");
		shadowOf(telephony).setLine1Number("01012345678");
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(IBillSocket.class.getName()),
				new ComponentName("com.lguplus.common.bill", "BillSocketService"), billSocket);
		PackageInfo market = new PackageInfo();
		market.packageName = "com.kt.olleh.storefront";
		market.versionCode = 2010;
		shadowOf(app.getPackageManager()).installPackage(market);
		// Every data source reports a duration of 1000 ms and prepares with no delay, whatever
		// file it names, unlike a real MediaPlayer, which takes the duration from the media
		// itself.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@SuppressWarnings("unchecked")
	private void startComponent(Class<?> component) throws Exception {
		startIntent.setComponent(new ComponentName(app, component));
		if (Service.class.isAssignableFrom(component)) {
			// The start id is always 1 here, unlike Android, which counts start ids up with each
			// start of the same service, so code that compares start ids sees every start as the
			// first.
			Robolectric.buildService((Class<? extends Service>) component, startIntent).create().startCommand(0, 1);
			settle(100);
			show("start " + component.getName());
			return;
		}
		controller = Robolectric.buildActivity((Class<? extends Activity>) component, startIntent).setup();
		activity = controller.get();
		createSurfaces(activity.getWindow().getDecorView());
		settle(100);
		show("start " + component.getName());
	}

	/** As the system does once a SurfaceView's window is shown: the holder's callbacks. */
	private static void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
				// The format passed is always 0 here, unlike Android, which passes the surface's
				// pixel format; width and height are the view's size after setup, and are 0 if it
				// has not been laid out.
				callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
			}
		}
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				createSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void step(String line) throws Exception {
		String[] word = line.split("\\s+", 2);
		String rest = word.length > 1 ? word[1] : "";
		if (word[0].equals("type")) {
			View focused = activity.getCurrentFocus();
			EditText field = focused instanceof EditText ? (EditText) focused : find(root(), EditText.class, null);
			field.append(rest);
		}
		else if (word[0].equals("click")) {
			click(rest);
		}
		else if (word[0].equals("key")) {
			key(rest.equals("back") ? KeyEvent.KEYCODE_BACK
					: rest.equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN);
		}
		else if (word[0].equals("call")) {
			call(rest);
		}
		else if (word[0].equals("result")) {
			result(tokens(rest));
		}
		else if (word[0].equals("buffer")) {
			String[] part = rest.split("\\s+", 2);
			variables.put(part[0], argument(ByteBuffer.class, part.length > 1 ? part[1] : ""));
		}
		else if (word[0].equals("wait")) {
			settle(Integer.parseInt(rest));
		}
		else {
			throw new IllegalArgumentException("unknown step: " + line);
		}
		settle(100);
		Intent next = activity == null ? null : shadowOf(activity).peekNextStartedActivity();
		show(line);
		followStartedActivity(next);
	}

	private void click(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null) {
				AlertDialog alert = (AlertDialog) dialog;
				CharSequence[] items = shadowOf(alert).getItems();
				for (int i = 0; items != null && i < items.length; i++) {
					if (items[i].toString().equals(label)) {
						shadowOf(alert).clickOnItem(i);
						return;
					}
				}
			}
			View button = find(dialog.getWindow().getDecorView(), Button.class, label);
			if (button != null) {
				// performClick runs the click listener directly, without the touch events a phone
				// delivers, and without checking whether the button is enabled, which a real touch
				// on a disabled button would not get past.
				button.performClick();
				return;
			}
		}
		View view = find(root(), TextView.class, label);
		if (view == null) {
			throw new IllegalArgumentException("nothing shows " + label);
		}
		// find matches any visible TextView with exactly this text, clickable or not, so a label
		// shown twice clicks the first in tree order.
		view.performClick();
	}

	private void key(int keyCode) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		WebView page = find(root(), WebView.class, null);
		// The page's key listener is read from View's private listener info by reflection, and it
		// gets only the down event, unlike a focused view on Android, which hands the listener the
		// up event too.
		if (page != null && ReflectionHelpers.getField(page, "mListenerInfo") != null) {
			// A shown page has the focus; what it does not use goes to its key listener, as View does.
			View.OnKeyListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
			if (listener != null && listener.onKey(page, keyCode, down)) {
				return;
			}
		}
		// Down and up go straight to the activity, without passing through a focused view as on a
		// phone; when the page's listener consumed the down event, no up event is sent at all.
		activity.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private void call(String text) throws Exception {
		List<String> token = tokens(text);
		String name = null;
		if (token.size() > 1 && token.get(1).equals("=")) {
			name = token.get(0);
			token = token.subList(2, token.size());
		}
		Object target = activity;
		String[] path = token.get(0).split("\\.");
		for (int i = 0; i < path.length - 1; i++) {
			target = target.getClass().getField(path[i]).get(target);
		}
		List<String> args = token.subList(1, token.size());
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(path[path.length - 1]) && method.getParameterCount() == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = argument(method.getParameterTypes()[i], args.get(i));
				}
				Object returned = method.invoke(target, values);
				System.out.println("[phone] " + token.get(0) + " returned " + describe(returned));
				for (Object value : values) {
					if (value instanceof ByteBuffer) {
						System.out.println("[phone]   buffer now: \"" + new String(((ByteBuffer) value).array(), StandardCharsets.UTF_8).replace((char) 0, (char) 0x2E) + "\"");
					}
				}
				if (name != null) {
					variables.put(name, returned);
				}
				return;
			}
		}
		if (args.isEmpty()) {
			System.out.println("[phone] " + token.get(0) + " is " + describe(target.getClass().getField(path[path.length - 1]).get(target)));
			return;
		}
		throw new IllegalArgumentException("no public method " + token.get(0) + " with " + args.size() + " arguments");
	}

	private Object argument(Class<?> type, String text) {
		if (text.startsWith("$")) {
			Object value = variables.get(text.substring(1));
			return type == String.class ? String.valueOf(value) : value;
		}
		if (type == int.class) return Integer.parseInt(text);
		if (type == long.class) return Long.parseLong(text);
		if (type == short.class) return Short.parseShort(text);
		if (type == boolean.class) return Boolean.parseBoolean(text);
		if (type == float.class) return Float.parseFloat(text);
		if (type == ByteBuffer.class) {
			return text.startsWith("alloc:") ? ByteBuffer.allocate(Integer.parseInt(text.substring(6)))
					: ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
		}
		if (type == byte[].class) return text.getBytes(StandardCharsets.UTF_8);
		return text;
	}

	private void result(List<String> token) {
		Intent data = new Intent();
		for (int i = 1; i < token.size(); i++) {
			if (token.get(i).equals("bitmap")) {
				String[] size = token.get(++i).split("x");
				data.putExtra("data", Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888));
			}
			else {
				String[] pair = token.get(i).split("=", 2);
				data.putExtra(pair[0], pair[1]);
			}
		}
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, token.get(0).equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	/** Lets time pass on the main looper while background threads run. */
	private static void settle(int millis) throws InterruptedException {
		// Main-looper time advances in 10 ms steps, each followed by a 10 ms sleep so background
		// threads can run, unlike a phone, where time simply passes; a value under 10 still runs
		// one step, 0 runs none.
		for (int waited = 0; waited < millis; waited += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** When the activity finishes after starting another of this app's activities, the phone shows that one. */
	@SuppressWarnings("unchecked")
	private void followStartedActivity(Intent next) throws Exception {
		// A phone shows any activity that is started; here the next one is shown only when the
		// current activity is finishing and the started one belongs to this app, and all others
		// are only printed.
		if (next != null && activity.isFinishing() && next.getComponent() != null
				&& next.getComponent().getPackageName().equals(app.getPackageName())) {
			controller.pause().stop().destroy();
			startIntent = next;
			startComponent(Class.forName(next.getComponent().getClassName()));
		}
	}

	@SuppressWarnings("unchecked")
	private void show(String what) throws Exception {
		System.out.println("== " + what);
		if (activity != null) {
			System.out.println("screen: " + activity.getClass().getName());
			List<String> texts = new ArrayList<String>();
			collectTexts(root(), texts);
			System.out.println("  texts: " + texts);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
				System.out.println("  dialog: title \"" + alert.getTitle() + "\", message \"" + alert.getMessage() + "\"");
				if (((AlertDialog) dialog).getListView() != null) {
					System.out.println("  dialog items: " + java.util.Arrays.toString(alert.getItems()));
				}
			}
			List<String> buttons = new ArrayList<String>();
			collectTexts(dialog.getWindow().getDecorView(), buttons);
			System.out.println("  dialog shows: " + buttons);
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			System.out.println("  notification: \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			System.out.println("  alarm at " + new java.util.Date(alarm.triggerAtTime) + ": " + describe(intent));
		}
		if (activity != null) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				System.out.println("  started activity: " + describe(started));
			}
			if (activity.isFinishing()) {
				System.out.println("  finished with result " + shadowOf(activity).getResultCode() + " "
						+ describe(shadowOf(activity).getResultIntent()));
			}
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			System.out.println("  started service: " + describe(service));
			// the phone creates a service of this app that is started
			if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
				// As in startComponent, the start id is always 1, and the service is built anew
				// for each start rather than reusing a running instance as Android does.
				Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
						.create().startCommand(0, 1);
			}
		}
		List<WebStandIn.Request> requests = web.getRequests();
		for (; webRequestsShown < requests.size(); webRequestsShown++) {
			WebStandIn.Request request = requests.get(webRequestsShown);
			System.out.println("  web stand-in got: " + request.url
					+ (request.fileNames.isEmpty() ? (request.body.isEmpty() ? "" : " " + request.body) : " files " + request.fileNames));
		}
		List<byte[]> received = gateway.getReceived();
		for (; gatewayPacketsShown < received.size(); gatewayPacketsShown++) {
			System.out.println("  gateway stand-in got: \"" + new String(received.get(gatewayPacketsShown), StandardCharsets.UTF_8) + "\"");
		}
		List<byte[]> packets = billSocket.getWritten();
		for (; billPacketsShown < packets.size(); billPacketsShown++) {
			StringBuilder hex = new StringBuilder();
			for (byte b : packets.get(billPacketsShown)) {
				hex.append(String.format("%02x", b));
			}
			System.out.println("  bill socket stand-in got: " + hex);
		}
		writePicture();
	}

	private void writePicture() throws Exception {
		if (activity == null) {
			return;
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : root();
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		File file = new File("target/phone/" + String.format("%02d", ++pictures) + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  picture: " + file.getPath());
	}

	private View root() {
		return activity.getWindow().getDecorView();
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			texts.add("[page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		}
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add((view instanceof Button ? "[" : "") + ((TextView) view).getText() + (view instanceof Button ? "]" : ""));
		}
		else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type, String text) {
		if (view.getVisibility() == View.VISIBLE && type.isInstance(view)
				&& (text == null || (view instanceof TextView && ((TextView) view).getText().toString().equals(text)))) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> tokens(String text) {
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = TOKEN.matcher(text);
		while (matcher.find()) {
			tokens.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
		}
		return tokens;
	}

	private static void putExtra(Intent intent, String key, String type, String value) {
		if (type.equals("i")) intent.putExtra(key, Integer.parseInt(value));
		else if (type.equals("l")) intent.putExtra(key, Long.parseLong(value));
		else if (type.equals("b")) intent.putExtra(key, Boolean.parseBoolean(value));
		else intent.putExtra(key, value);
	}

	private static long time(String value) {
		if (!value.startsWith("now")) {
			return Long.parseLong(value);
		}
		return System.currentTimeMillis() + (value.length() > 3 ? Long.parseLong(value.substring(3).replace("+", "")) : 0);
	}

	private static String describe(Object value) {
		if (value instanceof Intent) {
			Intent intent = (Intent) value;
			StringBuilder text = new StringBuilder();
			text.append(intent.getComponent() != null ? intent.getComponent().getClassName() : "");
			text.append(intent.getAction() != null ? " action " + intent.getAction() : "");
			text.append(intent.getData() != null ? " data " + intent.getData() : "");
			Bundle extras = intent.getExtras();
			if (extras != null) {
				text.append(" extras {");
				for (String key : extras.keySet()) {
					text.append(" ").append(key).append("=").append(extras.get(key));
				}
				text.append(" }");
			}
			return text.toString().trim();
		}
		return String.valueOf(value);
	}
}
