/*
 * The media calls the game makes, implemented by the object Jlet keeps in m_JletMedia. Clips are
 * Object handles made by the mdaClipCreate* calls and passed back to every other clip call until
 * mdaClipFree; most calls return an int result.
 */
package com.draroren.media;

import android.media.AudioManager;
import android.os.Vibrator;

import java.nio.ByteBuffer;

/**
 * The media services the game calls: clips, volume, mute and vibration.
 */
public interface IJletMedia {
	/**
	 * Jlet calls this once in onCreate with the audio and vibrator services and its cache
	 * directory path.
	 */
	public void initJletMedia(AudioManager audiomanager, Vibrator vibrator, String mediaCachePath);

	public int mdaClipAvailableDataSize(Object clip);

	public Object mdaClipCreate(String aStrType, int nBufferSize);

	public Object mdaClipCreateFile(String aStrType, String aStrFileName);

	public Object mdaClipCreateResourceID(String aStrType, int aNResourceID);

	public Object mdaClipCreateURL(String aStrType, String aStrURL);

	public int mdaClipFree(Object aOClip);

	public int mdaClipGetData(Object aOClip, byte[] aByteData, int aNSize);

	public int mdaClipGetType(Object aOClip, byte[] aByteBuffer, int aNULen);

	public int mdaClipPutData(Object aOClip, ByteBuffer aOByteBuffer, int aNResourceId);

	public int mdaClipPutDataByFile(Object aOClip, String aStrFileName, int aNFileSize, int aNMode);

	public int mdaClipClearData(Object aOClip);

	public int mdaClipPutFreqToneData(Object aOClip, int[] aIHighFreq, int[] aILowFreq, int aNDuration, int aNNumber);

	public int mdaClipPutToneData(Object aOClip, int aITone, int aNDuration, int aNNumber);

	public int mdaClipSetPosition(Object aOClip, int aNPosition);

	public void mdaClipSetVolume(Object _oClip, int _nWipiVolume);

	public int mdaClipGetVolume(Object aOClip);

	public int mdaGetDefaultVolume(int aNCategoryID);

	public boolean mdaGetMuteState(int aNCategoryID);

	public int mdaGetVolume();

	public int mdaPause(Object aOClip);

	public int mdaResume(Object aOClip);

	public int mdaPlay(Object aOClip, boolean aBRepeat);

	public int mdaRecord(Object aOClip);

	public int mdaSetDefaultVolume(int aNCategoryID, int aNVolume);

	public int mdaSetMuteState(int aNCategoryID, boolean aBmute);

	public void mdaSetVolume(int _nWipiVolume);

	public void mdaSetWaterMark(Object aOClip, int aNWaterMark);

	public int mdaStop(Object aOClip);

	public void mdaVibrator(int aNOnOff, int aNTimeout);

	/**
	 * Jlet calls release from onDestroy.
	 */
	public void release();

	/**
	 * Jlet.onKeyDown returns these results for the volume keys, so true means the key press was
	 * consumed.
	 */
	public boolean volumeDown();

	public boolean volumeUp();
}
