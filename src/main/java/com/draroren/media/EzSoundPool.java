/*
 * Plays short sounds through an Android SoundPool. m_SoundIdMap maps caller keys to loaded sound
 * ids, m_StreamIdMap maps them to the latest stream started, and m_SoundPoolList lists the loaded
 * keys. initSounds must run first, because it creates the maps and stores the AudioManager used
 * for volume. addSound loads a sound from a raw resource or an asset descriptor, and playSound
 * hands the id to a RunSound thread that retries until the load has finished. stop, pause and
 * resume act on the recorded stream id, and remove unloads a key and releases the pool once no
 * keys remain.
 */
package com.draroren.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.draroren.BaseBall2011Eng_Pro.R;
import com.draroren.jlet.Jlet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class EzSoundPool implements IEzAudio {
	private static final String TAG = "[EzSoundPool.java]";
	/**
	 * MAX_STREAMS caps how many streams the pool plays at once; MAX_SOUNDS caps how many keys may
	 * be loaded.
	 */
	public static final int MAX_STREAMS = 5;
	public static final int MAX_SOUNDS = 32;
	private SoundPool m_SoundPool = null;
	private HashMap<Integer, Integer> m_SoundIdMap = null;
	private HashMap<Integer, Integer> m_StreamIdMap = null;
	private ArrayList<Integer> m_SoundPoolList = null;
	private AudioManager m_AudioManager = null;
	private Jlet m_activity = null;

	public EzSoundPool(Jlet activity) {
		m_activity = activity;
	}

	/**
	 * playSound sets these fields before start; the thread plays the sound once the pool has
	 * finished loading it.
	 */
	public class RunSound extends Thread {
		public int soundId;
		public int loop;
		public float streamVolume;
		public int key;

		@Override
		public void run() {
			int streamId = -1;
			int delayms = 50;
			// SoundPool.play returns 0 while it cannot play the sound, so the loop retries every
			// 50 ms, up to 20 tries or about one second.
			int timeout = 1000;
			// Retry playback until the sound is loaded or the timeout runs out
			do {
				// Both channels get the same volume; loop -1 repeats without end and 0 plays once,
				// at priority 0 and normal rate.
				streamId = m_SoundPool.play(soundId, streamVolume, streamVolume, 0, loop, 1.0f);
				Log.d(TAG, "SoundID = " + soundId + " streamId = " + streamId + " key = " + key);
				if (streamId != 0) {
					Log.d(TAG, "m_StreamIdMap.size() = " + m_StreamIdMap.size());
					// The latest stream of a key is recorded, so stop, pause and resume act on that
					// stream id.
					m_StreamIdMap.put(key, streamId);
					Log.d(TAG, "m_StreamIdMap.put() : streamId = " + streamId + " key = " + key);
					break;
				}
				try {
					Thread.sleep(delayms);
				}
				catch (Exception e) {
				}
				timeout -= delayms;
			} while (timeout > 0);
		}
	}

	@Override
	public void initSounds(AudioManager audioManager) {
		release();
		// A pool from an earlier call is released; its sounds go with the maps made anew below.
		if (m_SoundPool != null) {
			m_SoundPool.release();
		}
		// The music stream type makes these sounds follow the device's music volume.
		m_SoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		m_SoundIdMap = new HashMap<Integer, Integer>();
		m_StreamIdMap = new HashMap<Integer, Integer>();
		m_AudioManager = audioManager;
		m_SoundPoolList = new ArrayList<Integer>();
		Log.d(TAG, "initSounds()");
	}

	@Override
	protected void finalize() throws Throwable {
		m_SoundPool = null;
		m_SoundIdMap = null;
		m_StreamIdMap = null;
		m_SoundPoolList = null;
		m_AudioManager = null;
		super.finalize();
	}

	public void addSound(int key, String path) {
		try {
			// New keys are taken only while fewer than 32 are loaded; a duplicate key is ignored
			// and keeps its first sound.
			if (m_SoundIdMap.size() < MAX_SOUNDS && !m_SoundIdMap.containsKey(key)) {
				if (this.m_SoundPool == null) {
					m_SoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
				}
				// The resource name is the path without ".ogg", so "hit.ogg" looks up R.raw.hit; a
				// missing field throws, and the catch below prints it.
				Field fid = R.raw.class.getField(path.replace(".ogg", ""));
				if (fid != null) {
					// R.raw fields are static, so getInt ignores the instance passed in.
					int resid = fid.getInt(new R.raw());
					int soundId = m_SoundPool.load(m_activity.getBaseContext(), resid, 1);
					m_SoundIdMap.put(key, soundId);
					m_SoundPoolList.add(key);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "[addSound()] SoundPool size is " + m_SoundIdMap.size() + " key" + key);
		System.out.println("이건 안쓴다");
	}

	@Override
	public void addSound(int key, AssetFileDescriptor afd) {
		try {
			// When full, this version logs an overflow; duplicate keys are skipped silently.
			if (m_SoundIdMap.size() < MAX_SOUNDS) {
				if (m_SoundIdMap.containsKey(key) == false) {
					if (this.m_SoundPool == null) {
						android.util.Log.d(TAG, "New Sound pool Create!!!! in addSound");
						m_SoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
					}
					// Loading is asynchronous: the id comes back at once, but play can fail until
					// loading ends, which is why RunSound retries.
					int soundId = m_SoundPool.load(afd, 1);
					m_SoundIdMap.put(key, soundId);
					m_SoundPoolList.add(key);
				}
			}
			else {
				Log.d(TAG, "[addSound()] SoundPool Overflow");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "[addSound()] SoundPool size is " + m_SoundIdMap.size() + " key" + key);
	}

	private void playSound(int key, int loop) {
		float current = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float max = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, music volume 9 of a maximum 15 gives 0.6 for each channel.
		float volume = current / max;
		int soundId = -1;
		try {
			// An unknown key makes get return null; unboxing throws, soundId stays -1 and the
			// method returns.
			soundId = m_SoundIdMap.get(key);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		if (soundId == -1)	return;

		try {
			if (loop == -1) {
				// A looped play first stops the key's earlier stream, so that stream does not keep
				// playing once the map records the new one.
				stop(key);
			}
			RunSound runsound = new RunSound();
			runsound.soundId = soundId;
			runsound.loop = loop;
			runsound.streamVolume = volume;
			runsound.key = key;
			// Playing on a new thread keeps the caller from waiting up to a second for the
			// retries.
			runsound.start();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "[playSound()] End [key=" + key + " loop=" + loop + " soundId=" + soundId + "]");

	}

	public void playSound(int key) {
		playSound(key, 0);
	}

	public void playSoundLooped(int key) {
		playSound(key, -1);
	}

	public boolean contain(int key) {
		boolean ret = false;
		try {
			// Before initSounds the map is null; the exception is caught and the result stays
			// false.
			ret = m_SoundIdMap.containsKey(key);
		}
		catch (Exception e) {
		}
		return ret;
	}

	public void stop(int key) {
		int streamId = -1;
		try {
			// A key with no recorded stream fails on unboxing; the catch logs it with streamId -1.
			streamId = m_StreamIdMap.get(key);
			m_SoundPool.stop(streamId);
			Log.d(TAG, "stop() key=" + key + " streamId=" + streamId);
		}
		catch (Exception e) {
			Log.d(TAG, "stop() Cannot STOP key=" + key + " streamId=" + streamId);
		}
	}

	public void pause(int key) {
		// A loaded key may still have no stream, in which case the lookup throws and the catch
		// prints it.
		if (contain(key)) {
			try {
				int streamId = m_StreamIdMap.get(key);
				m_SoundPool.pause(streamId);
				Log.d(TAG, "pause() key=" + key + " streamId=" + streamId);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void resume(int key) {
		try {
			int streamId = m_StreamIdMap.get(key);
			m_SoundPool.resume(streamId);
			Log.d(TAG, "resume() key=" + key + " streamId=" + streamId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void release() {
	}

	public void remove(int key) {
		stop(key);
		if (m_SoundIdMap != null && m_SoundIdMap.containsKey(key)) {
			int soundId = m_SoundIdMap.get(key);
			m_SoundPool.unload(soundId);
			// Boxing the key calls remove(Object), which removes the value rather than the element
			// at index key.
			m_SoundPoolList.remove(new Integer(key));
			m_SoundIdMap.remove(key);
			m_StreamIdMap.remove(key);

			// Once the last key is gone the pool is released; both addSound methods create a new
			// pool when they find it null.
			if (m_SoundPoolList.size() == 0) {
				Log.d(TAG, "no Sound! sound pool release!");
				m_SoundPool.release();
				m_SoundPool = null;
			}
		}
	}
}
