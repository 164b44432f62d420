/*
 * Robolectric tests for AlarmActivity and AlarmService, driven by alarms stored through
 * SharedPreference: ALARM_COUNT, the slot numbers under IDX_n and each slot's start time under
 * START_TIME_<slot>. The assertions show an alarm expiring four hours after its start, expired
 * slots removed and the rest compacted, the next trigger set to the earliest live expiry, and a
 * non-empty push.dat stopping both the dialog and the alarm. storeAlarms runs before each test, so
 * each test changes only the keys it overrides.
 */
package com.draroren.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.draroren.jlet.Jlet;
import com.draroren.push.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	/**
	 * One hour in milliseconds; the L suffix makes the product a long.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	private Context context;
	private long now;

	@Before
	public void storeAlarms() {
		context = RuntimeEnvironment.getApplication();
		// now is taken before the code under test runs, so the exact trigger times below hold only
		// because alarms are computed from the stored start times.
		now = System.currentTimeMillis();
		// slots [5, 7, 9]; alarm 7 started five hours ago and has expired
		SharedPreference.setInt(context, "ALARM_COUNT", 3);
		SharedPreference.setInt(context, "IDX_0", 5);
		SharedPreference.setInt(context, "IDX_1", 7);
		SharedPreference.setInt(context, "IDX_2", 9);
		SharedPreference.setLong(context, "START_TIME_5", now - HOUR);
		SharedPreference.setLong(context, "START_TIME_7", now - 5 * HOUR);
		SharedPreference.setLong(context, "START_TIME_9", now - 2 * HOUR);
	}

	/**
	 * A one-byte push.dat in the app's files directory; the tests only need it to be non-empty.
	 */
	private void writePushDat() throws Exception {
		FileOutputStream out = context.openFileOutput("push.dat", Context.MODE_PRIVATE);
		out.write(1);
		out.close();
	}

	private AlarmManager alarms() {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void expiredAlarmIsClearedAndTheDialogAndNotificationShow() {
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();

		// Alarm 7 expired: its start time goes to 0, the count drops from 3 to 2, slot 9 moves up
		// to IDX_1 and the freed IDX_2 reads -1.
		assertEquals(0, SharedPreference.getLong(context, "START_TIME_7"));
		assertEquals(2, SharedPreference.getInt(context, "ALARM_COUNT"));
		assertEquals(5, SharedPreference.getInt(context, "IDX_0"));
		assertEquals(9, SharedPreference.getInt(context, "IDX_1"));
		assertEquals(-1, SharedPreference.getInt(context, "IDX_2"));
		// the next alarm: the earliest live one, alarm 9, four hours after its start
		assertEquals(now - 2 * HOUR + 4 * HOUR, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);

		// setup runs onCreate, so the dialog and the notification already exist.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Sample Baseball 2011]", shadowOf(dialog).getTitle().toString());
		assertEquals("Training Funding have arrived.", shadowOf(dialog).getMessage().toString());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		assertEquals("Receive", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted to the main looper before the started activity is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Jlet.class.getName(), started.getComponent().getClassName());
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pushDatFinishesWithoutADialog() throws Exception {
		writePushDat();
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noStoredAlarmFinishesAtOnce() {
		// Overrides the setup's count, so the stored slots are ignored.
		SharedPreference.setInt(context, "ALARM_COUNT", 0);
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@Test
	public void serviceRegistersTheStoredAlarmAgain() {
		// With count 1 only IDX_0, slot 5 started an hour ago, is live: the trigger is now - 1h +
		// 4h = now + 3h.
		SharedPreference.setInt(context, "ALARM_COUNT", 1);
		Robolectric.buildService(AlarmService.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(now - HOUR + 4 * HOUR, alarm.triggerAtTime);
		assertEquals("ACTION.RESTART.AlarmService", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	@Test
	public void serviceRegistersTheEarliestExpiryOfSeveral() {
		// slots [5, 7, 9]: alarm 7 now expires first, an hour from now
		SharedPreference.setLong(context, "START_TIME_7", now - 3 * HOUR);
		Robolectric.buildService(AlarmService.class).create();
		// Expiries are now + 3h for 5, now + 1h for 7 and now + 2h for 9; only the earliest, 7, is
		// registered.
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(now + HOUR, shadowOf(alarms()).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void serviceCancelsItsAlarmWhilePushDatHasContent() throws Exception {
		Robolectric.buildService(AlarmService.class).create();
		writePushDat();
		// The first create registers an alarm; the second, after push.dat is written, leaves none.
		Robolectric.buildService(AlarmService.class).create();
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}
}
