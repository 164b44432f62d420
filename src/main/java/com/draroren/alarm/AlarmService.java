package com.draroren.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

// Re-registers the stored alarms when the service is created
public class AlarmService extends Service {
	
	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	
	@Override
	public void onCreate() {

		// A non-empty push.dat disables alarms: cancel and return without registering any alarm.
		try
		{
			FileInputStream fis = AlarmService.this.getApplicationContext().openFileInput("push.dat");
			int size = fis.available();
			fis.close();
			if( size > 0 )
			{
				unregisterRestartAlarm(-1);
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
		
		SharedPreferences sp = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		int iAlarmCount = sp.getInt("ALARM_COUNT", 0);
		
		// Of the slots whose start time is positive, the earliest is registered again: every call
		// builds the same intent with request code 0, so a registration replaces the one before,
		// and AlarmActivity registers the next expiry when this one fires.
		long firstTime = 0;
		int firstIdx = 0;
		for(int i=0; i<iAlarmCount; i++)
		{
			int idx = sp.getInt("IDX_"+i, 0);
			long startTime = sp.getLong("START_TIME_"+idx, 0);
			
			if(startTime > 0 && (firstTime == 0 || startTime < firstTime))
			{
				firstTime = startTime;
				firstIdx = idx;
			}
		}
		if(firstTime > 0)
		{
			registerRestartAlarm(firstIdx);
		}
		
		// This is skipped by the early return above.
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Registring alarm activation
	 */
	public void registerRestartAlarm(int idx)
	{
		Log.d("AlarmService", "registerRestartAlarm");
		Intent intent = new Intent(this, AlarmActivity.class);
		intent.setAction("ACTION.RESTART.AlarmService");

		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		SharedPreferences sp = getSharedPreferences("DATA", Context.MODE_PRIVATE);
		long startTime = sp.getLong("START_TIME_"+idx, 0);
		// It fires when the alarm expires, 4 hours after its start time, the same limit
		// AlarmActivity checks.
		long firstTime = startTime + 14400000L;			//4 hours

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, firstTime, pendingIntent);		
	}	
	 
	 
	//Alarm disabled
	public void unregisterRestartAlarm(int type)
	{
		Log.d("AlarmService", "unregisterRestartAlarm");
		// The same intent and request code as registerRestartAlarm, so its alarm is the one cancelled.
		Intent intent = new Intent(this, AlarmActivity.class);
		intent.setAction("ACTION.RESTART.AlarmService");
		
		PendingIntent sender = PendingIntent.getActivity(this, 0, intent, 0);
		 
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(sender);
	}
}
