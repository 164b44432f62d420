/*
 * Plays a single background track through MediaPlayer rather than SoundPool, and ignores every key
 * argument. addSound with a path only records the raw resource id for the next play. playSound
 * rebuilds the player when that id differs from the one currently loaded, then starts it if it is
 * not already playing, looping when called through playSoundLooped. stop leaves the player
 * prepared so that resume can start it again, and remove releases it.
 */
package com.draroren.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.draroren.BaseBall2011Eng_Pro.R;
import com.draroren.jlet.Jlet;

import java.lang.reflect.Field;

public class EzSoundPool_bgm implements IEzAudio {
	private static final String TAG = "EzSoundPool";
	public static final int MAX_STREAMS = 3;
	public static final int MAX_SOUNDS = 32;
	private AudioManager m_AudioManager = null;
	private Jlet m_activity = null;
	private MediaPlayer m_mediaPlayer = null;
	/**
	 * resid is the track chosen by the last addSound, and now_resid the track the current player
	 * was built for; playSound compares the two to decide whether to rebuild.
	 */
	private int resid = 0;
	private int now_resid = 0;

	public EzSoundPool_bgm(Jlet activity) {
		m_activity = activity;
	}

	@Override
	public void initSounds(AudioManager audioManager) {
		release();
		m_AudioManager = audioManager;
		Log.d(TAG, "initSounds()");
	}

	@Override
	protected void finalize() throws Throwable {
		m_AudioManager = null;
		super.finalize();
	}

	public void addSound(int key, String path) {
		try {
			// The name is the path without ".ogg"; if the lookup fails, resid keeps its previous
			// track.
			Field fid = R.raw.class.getField(path.replace(".ogg", ""));
			if (fid != null) {
				this.resid = fid.getInt(new R.raw());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void addSound(int key, AssetFileDescriptor afd) {
		Log.d(TAG, "[addSound()]resid = " + resid);
	}

	private void playSound(int key, int loop) {
		Log.d(TAG, "playSound " + key + " resid=" + resid + " old_resid=" + now_resid);
		try {
			float current = m_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float max = m_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			final float volume = current / max;

			// Switching track stops and releases the old player, so the check below builds one for
			// the new id.
			if (this.now_resid != this.resid) {
				if (m_mediaPlayer != null) {
					if (m_mediaPlayer.isPlaying() == true) {
						m_mediaPlayer.stop();
					}
					m_mediaPlayer.release();
					m_mediaPlayer = null;
				}
				Log.d(TAG, "create BGM " + this.resid + " old " + this.now_resid);

			}
			if (m_mediaPlayer == null) {
				// MediaPlayer.create returns a prepared player, or null on failure; a null player
				// skips playback here and the next call tries again.
				m_mediaPlayer = MediaPlayer.create(m_activity.getBaseContext(), this.resid);
				this.now_resid = this.resid;
			}

			// If the player is already playing, nothing changes, including its volume and looping.
			if (m_mediaPlayer != null && m_mediaPlayer.isPlaying() == false) {
				Log.d(TAG, "play BGM " + this.resid);

				m_mediaPlayer.setVolume(volume, volume);
				m_mediaPlayer.setLooping((loop == -1) ? true : false);
				m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
					}
				});
				m_mediaPlayer.start();

			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void playSound(int key) {
		playSound(key, 0);
	}

	public void playSoundLooped(int key) {
		playSound(key, -1);
	}

	/**
	 * Reports true for every key, whether or not a track has been set.
	 */
	public boolean contain(int key) {

		return true;
	}

	public void stop(int key) {
		if (m_mediaPlayer != null && m_mediaPlayer.isPlaying() == true) {
			m_mediaPlayer.stop();
			// A stopped player starts again only once it is prepared again.
			try {
				m_mediaPlayer.prepare();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pause(int key) {
		if (m_mediaPlayer != null && m_mediaPlayer.isPlaying() == true) {
			m_mediaPlayer.pause();
		}
	}

	/**
	 * After stop has prepared the player again, start plays the track from its beginning.
	 */
	public void resume(int key) {
		if (m_mediaPlayer != null) {
			m_mediaPlayer.start();
		}
	}

	@Override
	public void release() {
	}

	/**
	 * Releases the player for any key; the next playSound then creates a new one for the recorded
	 * resid.
	 */
	public void remove(int key) {
		if (m_mediaPlayer != null) {
			m_mediaPlayer.release();
			m_mediaPlayer = null;
		}
	}
}
