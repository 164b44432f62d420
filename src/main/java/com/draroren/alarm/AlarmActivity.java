/*
 * When started, this activity drops stored alarm slots whose start time is more than four hours
 * old and re-arms a wake-up alarm for the earliest remaining slot's expiry. Unless a non-empty
 * push.dat file exists, it then shows a two-button dialog together with a status-bar notification.
 * The shared state lives in shared preferences: ALARM_COUNT is the number of occupied slots,
 * IDX_<position> maps each position to an id, and START_TIME_<id> holds that id's start time in
 * milliseconds. Each dialog exit cancels the notification and finishes the activity, and one
 * button also brings Jlet to the front.
 */
package com.draroren.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.licensing.R;
import com.draroren.global.Singleton_Gloval;
import com.draroren.jlet.Jlet;
import com.draroren.push.SharedPreference;
import com.draroren.spec.Define;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

// Shows the alarm dialog and notification when a scheduled alarm fires
public class AlarmActivity extends Activity {
	private NotificationManager notificationManager = null;
	/**
	 * Incremented before every notify, so the first notification posted gets id 11, and the
	 * dialog's cancel calls always target the most recent one.
	 */
	private int notificationID = 10;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These flags wake the screen and show the dialog over the lock screen when the alarm
		// fires on a sleeping device.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.alarmactivity);

		createAndShowDialog();
	}

	public void createAndShowDialog() {
		String msg = "\uc694\uccad\ud558\uc2e0 \ud6c8\ub828 \uc9c0\uc6d0\uae08\uc774 \ub3c4\ucc29\ud588\uc2b5\ub2c8\ub2e4.";
		String title = "[\uc0d8\ud50c \uc57c\uad6c 2011]";
		String button1 = "\ub2eb\uae30";
		String button2 = "\ubc1b\uae30";
		if (Define.SERVICE_PROVIDER == Define.SERVICE_PROVIDER_ANDROID)
		{
    		msg = "Training Funding have arrived.";
    		title = "[Sample Baseball 2011]";
    		button1 = "Close";
    		button2 = "Receive";
		}

		// The count of occupied IDX_ positions, which bounds both loops below.
		int iAlarmCount = SharedPreference.getInt(AlarmActivity.this, "ALARM_COUNT");

		if (iAlarmCount > 0)
		{
			long currentTime;
			long firstTime = 0;
			for (int i = 0; i < iAlarmCount; i++)
			{
				int idx = SharedPreference.getInt(AlarmActivity.this, "IDX_"+i);
				// A negative id marks an emptied position.
				if (idx >= 0)
				{
					long startTime = SharedPreference.getLong(AlarmActivity.this, "START_TIME_"+idx);

					if (startTime > 0)
					{
						currentTime = System.currentTimeMillis();

						// Alarm expires 4 hours after its start time
						if ((startTime + 14400000L) < currentTime)
						{
							// The expired id's start time is cleared, then its position is found
							// and every later position is shifted down by one. For example, with
							// count 3 and slots [5,7,9], if id 7 expires at position 1, the slots
							// become [5,9,-1] and the count becomes 2.
							SharedPreference.setLong(AlarmActivity.this, "START_TIME_"+idx, 0);
							
							if (iAlarmCount > 0)
							{
								int currentIndex = 0;
								for (currentIndex=0; currentIndex<iAlarmCount; currentIndex++)
								{
									int getidx = SharedPreference.getInt(AlarmActivity.this, "IDX_"+currentIndex);
									if (getidx == idx)
									{
										SharedPreference.setInt(AlarmActivity.this, "IDX_"+currentIndex, -1);
										
										int temp=0;
										for (int j = currentIndex; j < iAlarmCount-1; j++)
										{
											temp = SharedPreference.getInt(AlarmActivity.this,"IDX_"+(j+1));
											SharedPreference.setInt(AlarmActivity.this, "IDX_"+j, temp);
											SharedPreference.setInt(AlarmActivity.this, "IDX_"+(j+1), -1);
										}
										
										iAlarmCount--;
										// Stepping the outer index back makes the next pass
										// recheck the same position, which now holds the id
										// shifted in from above.
										i--;
										break;
									}
								}
							}

						}
					}
				}
			}
			
			// The shrunken count is saved so the emptied tail positions are no longer read.
			SharedPreference.setInt(AlarmActivity.this, "ALARM_COUNT", iAlarmCount);
			
			// This loop finds the earliest start time among the unexpired slots, and firstTime
			// stays 0 when none remain.
			for (int i = 0; i < iAlarmCount; i++)
			{
				int idx = SharedPreference.getInt(AlarmActivity.this, "IDX_"+i);
				if (idx >= 0)
				{
					long startTime = SharedPreference.getLong(AlarmActivity.this, "START_TIME_"+idx);
					
					currentTime = System.currentTimeMillis();
	
					if ((startTime + 14400000L) > currentTime)
					{
						if (firstTime == 0 )
						{
							firstTime = startTime;
						}
						else
						{
							if (firstTime > startTime)
							{
								firstTime = startTime;
							}
						}
					}
				}
			}

			if (firstTime > 0)
			{
				Intent intent = new Intent(AlarmActivity.this, AlarmActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The same component, request code 0 and FLAG_UPDATE_CURRENT give the same
				// PendingIntent on each run, so AlarmManager.set replaces the alarm this activity
				// set before instead of adding another.
				PendingIntent pendingIntent = PendingIntent.getActivity(AlarmActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				
		
				// The alarm fires at expiry: a start time of 1,000,000 ms schedules it for
				// 15,400,000 ms.
				firstTime = firstTime + 14400000L;			//4 hours
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);
			}
			
			try
			{
		    
				// The pruning and rescheduling above always happen, but a non-empty push.dat ends
				// the activity here without a dialog. A missing file is only logged, and the
				// dialog is shown.
				FileInputStream fis = AlarmActivity.this.getApplicationContext().openFileInput("push.dat");
				int size = fis.available();
				fis.close();
				if( size > 0 )
				{
					finish();
					return;
				}
				
			}
			catch ( FileNotFoundException e)
			{
				if(e!=null)
				{
					Log.d("push.dat FileNotFoundException", e.toString());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        
	    	
			
	        AlertDialog.Builder ab = new AlertDialog.Builder(AlarmActivity.this);
			 // Message + Button
	        ab.setMessage(msg);
	        ab.setTitle(title);
	        // The notification is posted alongside the dialog, so every dialog exit path cancels
	        // it by the current notificationID.
	        notification(title, msg, "" );
	        ab.setPositiveButton(button1, new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int id) {
	        		notificationManager.cancel(notificationID);
	
	        		dialog.cancel();
	
					AlarmActivity.this.finish();
				}
	        });
	        ab.setNegativeButton(button2, new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int id) {
	        		notificationManager.cancel(notificationID);        		
	        		StartActivityFromPush(true);
	        		dialog.cancel();
	        		AlarmActivity.this.finish();
				}
	        });
	        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
				public void onCancel(DialogInterface dialog) {
					if(dialog != null){
						dialog.cancel();
					}
	        		notificationManager.cancel(notificationID);        		
					AlarmActivity.this.finish();
			}});
	        
	        ab.show();
		}
		else
		{
			// With no stored alarms, nothing is rescheduled and nothing is shown.
			finish();
		}
	}
	
	/**
	 * Tapping the notification opens Jlet with the extra fromService=ALARM. If the applet is
	 * already running, the intent brings the existing instance forward; otherwise it starts a new
	 * task. FLAG_AUTO_CANCEL removes the notification on tap.
	 */
	public void notification(String szTitle, String szMessage, String szTarget ) {
		
		Intent intent = new Intent(AlarmActivity.this, Jlet.class);	

		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, szMessage, System.currentTimeMillis());

		notification.defaults = Notification.DEFAULT_ALL;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		//control run flag
		if(Singleton_Gloval.GetInstance().getRunApplet() ){
			
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		else{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}	
		
		intent.putExtra("fromService", "ALARM");

		PendingIntent pendingIntent = PendingIntent.getActivity(AlarmActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationID++;
		notification.setLatestEventInfo(AlarmActivity.this, szTitle, szMessage, pendingIntent);
		
		notificationManager.notify(notificationID, notification);
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP reuses a running Jlet and closes the activities above it.
	 */
	private void StartActivityFromPush(boolean bAlarm){
		Intent intent = new Intent(AlarmActivity.this, Jlet.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
}
