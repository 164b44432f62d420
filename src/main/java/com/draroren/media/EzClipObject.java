/*
 * Holds the settings of one audio clip: key, index, volume, buffer size, type, filename and the
 * IEzAudio player that serves it. The finalizer releases that player when the object is collected.
 */
package com.draroren.media;

import android.util.Log;

public class EzClipObject {
	private static final String TAG = "EzClipObject";
	/**
	 * The key and index stay at -1 until their setters are called.
	 */
	private int m_nKey = -1;
	private int m_nIndex = -1;
	private int m_nVolume = 0;
	private int m_nBufferSize = 0;
	private String m_szType = null;
	private String m_szFilename = null;
	private IEzAudio m_ezSoundPool = null;

	/**
	 * Runs only when the garbage collector collects the object, so the player is not released at
	 * any set moment.
	 */
	protected void finalize() throws Throwable {
		m_szType = null;
		m_szFilename = null;
		if (m_ezSoundPool != null) {
			m_ezSoundPool.release();
			m_ezSoundPool = null;
		}
		super.finalize();
	}

	public int getKey() {
		Log.d(TAG, "getKey()");
		return m_nKey;
	}

	public void setKey(int key) {
		m_nKey = key;
		Log.d(TAG, "setKey()");
	}

	public void setIndex(int index) {
		m_nIndex = index;
	}

	public int getIndex() {
		return m_nIndex;
	}

	public void setType(String type) {
		this.m_szType = type;
	}

	public String getType() {
		return m_szType;
	}

	/**
	 * Only the type and filename are dropped; the key, index, volume, buffer size and player stay
	 * set.
	 */
	public void clear() {
		m_szType = null;
		m_szFilename = null;
		Log.d(TAG, "clear()");
	}

	public void setVolume(int value) {
		m_nVolume = value;
	}

	public int getVolume() {
		return m_nVolume;
	}

	public void setBufferSize(int bufSize) {
		m_nBufferSize = bufSize;
	}

	public int getBufferSize() {
		return m_nBufferSize;
	}

	public String getFilename() {
		return m_szFilename;
	}

	public void setFilename(String filename) {
		m_szFilename = filename;
	}

	public IEzAudio getSoundPool() {
		return m_ezSoundPool;
	}

	public void setSoundPool(IEzAudio _ezSoundPool) {
		m_ezSoundPool = _ezSoundPool;
	}

}
