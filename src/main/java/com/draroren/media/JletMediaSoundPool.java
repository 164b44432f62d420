/*
 * Maps a clip-based media interface onto two shared sound pools and the Android music stream.
 * Clips from mdaClipCreate are bound to the BGM pool or the effect pool by type, get a key in
 * mdaClipPutDataByFile, and are then played, paused, resumed and stopped by that key through their
 * pool, with status reported to m_Jlet.mediaClet. initJletMedia must run first: it builds both
 * pools and records the stream's maximum volume, which every volume conversion divides or
 * multiplies by. Mute state makes play and resume return 0 without playing, and suppresses
 * vibration and volume changes. release clears the clips, deletes cache files and releases both
 * pools.
 */
package com.draroren.media;

import android.media.AudioManager;
import android.os.Vibrator;

import com.draroren.jlet.Jlet;
import com.draroren.spec.Define;
import com.draroren.util.EzLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class JletMediaSoundPool implements IJletMedia {

	private static final String TAG = "[JletMediaSoundPool.java]";
	/**
	 * clearCacheFiles deletes any file whose name contains this text anywhere, not only as a
	 * suffix.
	 */
	private static final String MEDIA_CACHE_FILE_EXT = ".media.cache";

	private Vibrator m_viberator = null;
	private AudioManager m_oAudioManager = null;
	private Jlet m_Jlet = null;
	private boolean m_bMuteState = false;
	
	/**
	 * Stays 0 until the first initJletMedia call, so the stream volumes are captured only once
	 * even if init runs again.
	 */
	private int m_StartVolumeFlag = 0;
	/**
	 * Last 0–100 volume applied; -1 means none yet, so the first valid set always writes the
	 * stream, and repeating the same value skips the write.
	 */
	private int m_currentWIPIVoume = -1;
	/**
	 * Stream step moved by volumeUp and volumeDown, kept between 0 and the maximum; it is not
	 * re-read after init, so changes made by mdaSetVolume are not reflected here.
	 */
	private int m_systemCurrentVolume = -1;
	/**
	 * Static, so it is shared across instances; it is the divisor in both volume getters.
	 */
	private static int m_systemMaxVolume = -1;
	/**
	 * Stream volume seen at first init; finalize writes it back to the music stream.
	 */
	private int m_systemBackeupVolume = -1;

	/**
	 * Static pools shared by every instance; each initJletMedia replaces them and release nulls
	 * them.
	 */
	private static IEzAudio effectSoundPool;
	private static IEzAudio bgmSoundPool;

	/**
	 * Clips registered by mdaClipCreate; mdaClipFree removes entries without renumbering the
	 * indexes of the rest.
	 */
	private ArrayList<EzClipObject> m_ClipList = null;
	
	private String m_mediaCachePath = null;
	
	/**
	 * Touches no audio service; the pools and AudioManager are set only by initJletMedia.
	 */
	public JletMediaSoundPool(Jlet jlet) {
		m_Jlet = jlet;
		m_bMuteState = false;
		m_ClipList = new ArrayList<EzClipObject>();

		mLog = new EzLog();
	}
	/**
	 * Restores the stream volume captured at first init before dropping references.
	 */
	@Override
	protected void finalize() throws Throwable {

		m_viberator = null;
		if(m_oAudioManager != null) {
			m_oAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, m_systemBackeupVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			m_oAudioManager = null;		
		}
		m_Jlet = null;
		m_ClipList = null;
		m_mediaCachePath = null;
		
		
		super.finalize();
	}
	@Override
	public void initJletMedia(  AudioManager audiomanager, Vibrator vibrator, String mediaCachePath ) {

		m_oAudioManager = audiomanager;
		m_viberator = vibrator;
		m_mediaCachePath = mediaCachePath;

		// Pools are rebuilt on every call, discarding any sounds loaded into the previous static
		// pools.
		effectSoundPool = new EzSoundPool(m_Jlet);
		bgmSoundPool = new EzSoundPool_bgm(m_Jlet);

		effectSoundPool.initSounds(m_oAudioManager);
		bgmSoundPool.initSounds(m_oAudioManager);

		if(m_StartVolumeFlag == 0) {
			
			m_systemMaxVolume = m_oAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			m_systemCurrentVolume = m_oAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			m_systemBackeupVolume = m_systemCurrentVolume;
			
			m_StartVolumeFlag = 1;
			m_bMuteState = false;
		}

		this.mLog.d (TAG,  "[initJletMedia]");
	}
	@Override
	public int mdaClipAvailableDataSize( Object clip ) {

		this.mLog.d (TAG,  "[mdaClipAvailableDataSize]");

		return -1;    
	}
	/**
	 * Records type and size only; no data is loaded, and the clip cannot play until
	 * mdaClipPutDataByFile gives it a key.
	 */
	@Override
	public Object mdaClipCreate( String aStrType, int nBufferSize ) {

		EzClipObject ezClip = new EzClipObject();
		IEzAudio espSoundPool ;
		
		// Only the type "Draroren_BGM", ignoring surrounding spaces, goes to the BGM pool. Every
		// other type shares the effect pool.
		if( aStrType.trim().equals("Draroren_BGM") ){
			
			espSoundPool = bgmSoundPool;
		}else{
			espSoundPool = effectSoundPool;
		}
		
		ezClip.setType(aStrType);
		ezClip.setBufferSize(nBufferSize);

		// The index is the list size before adding, so the third clip created gets index 2.
		int index = m_ClipList.size();
		ezClip.setIndex(index);
		ezClip.setSoundPool(espSoundPool);
		
		m_ClipList.add(ezClip);

		this.mLog.d (TAG,  "[mdaClipCreate] m_ClipList.size=" + m_ClipList.size() + " type=" + aStrType);

		return ezClip;    
	}
	@Override
	public Object mdaClipCreateFile( String aStrType, String aStrFileName ) {

		this.mLog.d (TAG,  "[mdaClipCreateFile]");
		return null;
	}
	@Override
	public Object mdaClipCreateResourceID( String aStrType, int aNResourceID ) {

		this.mLog.d (TAG,  "[mdaClipCreateResourceID]");
		return null;
	}
	@Override
	public Object mdaClipCreateURL( String aStrType, String aStrURL ) {

		this.mLog.d (TAG,  "[mdaClipCreateURL]");
		return null;
	}
	/**
	 * Stopping before removal ends a playing sound before its key is unloaded. A clip not in the
	 * list is still cleared, and the result is 0 for any argument.
	 */
	@Override
	public int mdaClipFree( Object aOClip ) {

		if (aOClip instanceof EzClipObject) {
			EzClipObject ezClip = 	(EzClipObject)aOClip;

			this.mLog.d (TAG,  "[mdaClipFree] " + "ezClip.clear()" );
			if(  m_ClipList.contains(ezClip) ){
			
				ezClip.getSoundPool().stop(ezClip.getKey());
				
				ezClip.getSoundPool().remove(ezClip.getKey());
				
				m_ClipList.remove(ezClip);

				this.mLog.d (TAG,  "[mdaClipFree] " + "m_ClipList.remove()" );
			}
			
			ezClip.clear();
		}
		return 0;
	}
	@Override
	public int mdaClipGetData( Object aOClip, byte[] aByteData, int aNSize ) {

		this.mLog.d (TAG,  "[mdaClipGetData]");
		return -1;
	}
	/**
	 * Returns -1 when the argument is not a clip or has no type, -18 when the buffer length is
	 * smaller than the type's character count, and 0 after copying. For example, "Draroren_BGM"
	 * with a length of 12 copies 12 bytes and writes no terminator.
	 */
	@Override
	public int mdaClipGetType(Object aOClip, byte[] aByteBuffer, int aNULen) {

		byte[] byteType = null;
		int nRetVal = -18;
		String type = null;
		EzClipObject ezClip = null;
		
		if (aOClip instanceof EzClipObject) {
			ezClip = (EzClipObject)aOClip;

			type = ezClip.getType();
		}
		
		if (type == null) {
			nRetVal = -1;
		} else {
			if (aNULen >= type.length()) {
				byteType = type.getBytes();
				for (int i = 0; i < byteType.length; i++) {
					aByteBuffer[i] = byteType[i];					
				}
				nRetVal = 0;
				
				this.mLog.d (TAG,  "[mdaClipGetType] type=" + type);
			}
		}

		return nRetVal;
	}
	@Override
	public int mdaClipPutData(Object aOClip, ByteBuffer aOByteBuffer, int aNResourceId) {

		System.out.println("mdaClipPutDataByFile()를 사용하시오!!!!");
		return -1;
	}
	/**
	 * The mode value becomes the pool key, so two effect clips loaded with the same mode share one
	 * sound. The second clip records its own file name, but the pool keeps the first file. The
	 * result is always 1.
	 */
	@Override
	public int mdaClipPutDataByFile( Object aOClip, String aStrFileName, int aNFileSize, int aNMode ) {

		EzClipObject ezClip = null;
		IEzAudio oSoundPool = null;

		this.mLog.d (TAG,  "[mdaClipPutDataByFile]");

		if (aOClip instanceof EzClipObject) {
			ezClip = (EzClipObject)aOClip;
			oSoundPool = ezClip.getSoundPool();
		}

		int key = aNMode;	//-- aNMode 값을 키로 사용함.

		this.mLog.d (TAG,  "[mdaClipPutDataByFile] " + "key = " + key  + "!!!!!!!!");
		// A BGM clip always loads its file. An effect loads only when its key is new; otherwise it
		// plays the sound already loaded under that key.
		if( ezClip.getType().trim().equals("Draroren_BGM")  ){

			oSoundPool.addSound(key , aStrFileName);

			ezClip.setFilename(aStrFileName);
			ezClip.setKey(key);

		}else{

			//-- Note, pool 안에 key 에 해당하는 오디오 소스가 없을 때만 로딩함.

			if( !oSoundPool.contain(key) ){ 

				oSoundPool.addSound(key , aStrFileName);

			}
			ezClip.setFilename(aStrFileName);
			ezClip.setKey(key);

		}
		return 1;
	}
	/**
	 * Clears only the clip object; the pool's sound under that key stays loaded. It returns -9 for
	 * an unkeyed clip, otherwise 0, even after a logged exception.
	 */
	@Override
	public int mdaClipClearData(Object aOClip)  {

		int key = 0;

		//-- Note, 등록된 사운드 데이타를 비운다.
		try {

			if (aOClip instanceof EzClipObject) {
				EzClipObject ezClip = (EzClipObject) aOClip;
				key = ezClip.getKey();

				if (key == -1) {

					return -9;
				}			

				if(ezClip != null ){
					ezClip.clear();
				}
			}

		} catch (Exception oEx) {

			oEx.printStackTrace();
		}

		this.mLog.d (TAG,  "[mdaClipClearData] key=" +  key);

		return 0;
	}
	@Override
	public int mdaClipPutFreqToneData(Object aOClip, int[] aIHighFreq,
			int[] aILowFreq, int aNDuration, int aNNumber) {

		this.mLog.d(TAG, "[mdaClipPutFreqToneData]");
		return -1;
	}
	@Override
	public int mdaClipPutToneData(Object aOClip, int aITone, int aNDuration, int aNNumber) {

		this.mLog.d(TAG, "[mdaClipPutToneData]");
		return -1;
	}

	@Override
	public int mdaClipSetPosition( Object aOClip, int aNPosition ) {

		this.mLog.d (TAG,  "[mdaClipSetPosition]");
		return -1;
	}	
	/**
	 * The clip stores its own volume, but only the shared music stream is changed. When muted or
	 * out of range, only the clip's value is stored.
	 */
	@Override
	public void mdaClipSetVolume(Object _oClip, int _nWipiVolume) {
	
		if (_oClip instanceof EzClipObject) {
			
			EzClipObject ezClip = (EzClipObject) _oClip;
			ezClip.setVolume(_nWipiVolume);
		}

		if(m_oAudioManager != null) {
			
			if((m_bMuteState == false) && ((_nWipiVolume >= 0) && ( _nWipiVolume <= 100)))	{

				int nStreamVolume = 0;

				if(m_currentWIPIVoume != _nWipiVolume)	{
					
					m_currentWIPIVoume = _nWipiVolume;

					nStreamVolume = convertSystemVolume(m_currentWIPIVoume);
					m_oAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, nStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE| 
							AudioManager.FLAG_VIBRATE);
				}

				this.mLog.d(TAG, "[mdaClipSetVolume()]" + "[_nWipiVolume:" + _nWipiVolume + "]" +
						"[nStreamVolume:" + nStreamVolume + ", " + "_nWipiVolume:" + _nWipiVolume +"]");
			}
		}
	}
	/**
	 * Ignores the clip and reports the whole stream volume on the 0–100 scale.
	 */
	@Override
	public int mdaClipGetVolume( Object aOClip ) {

		int nCurrentVolume = 0;
		if(m_oAudioManager != null) {			

			//-- Note, 무조건 전체 볼륨에 대한 볼륨값이 리턴되어야 함.
			int nCurrentStreamVolume = m_oAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
			// Integer division truncates, so a stream volume of 7 of a maximum of 15 gives 700 / 15
			// = 46 and the maximum gives 100.
			nCurrentVolume = nCurrentStreamVolume * 100 / m_systemMaxVolume; 
		}	
		return nCurrentVolume;
	}
	@Override
	public int mdaGetDefaultVolume( int aNCategoryID ) {

		this.mLog.d (TAG,  "[mdaGetDefaultVolume]");
		return -1;
	}
	@Override
	public boolean mdaGetMuteState( int aNCategoryID ) {

		this.mLog.d (TAG,  "[mdaGetMuteState]");
		return m_bMuteState;
	}

	/**
	 * Uses the same conversion as mdaClipGetVolume: stream volume times 100 divided by the
	 * maximum.
	 */
	@Override
	public int mdaGetVolume() {

		int nCurrentVolume = 0;

		if(m_oAudioManager == null){

			nCurrentVolume = 0;
		}else {
			
			int nCurrentStreamVolume = m_oAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC );			
			nCurrentVolume = nCurrentStreamVolume * 100 / m_systemMaxVolume;

			this.mLog.d (TAG,  "[mdaGetVolume]");
		}
		return nCurrentVolume;
	}
	/**
	 * Returns -9 for an unkeyed clip. A non-clip argument leaves the pool null, the call throws
	 * inside the try, and 0 is still returned after logging.
	 */
	@Override
	public int mdaPause( Object aOClip ) {

		int key = 0;
		IEzAudio espSoundPool = null;
		
		try {
			
			if (aOClip instanceof EzClipObject) {
				EzClipObject ezClip = (EzClipObject)aOClip;
				key = ezClip.getKey();
				if (key == -1) {
					
					return -9;
				}
				
				espSoundPool = ezClip.getSoundPool(); 
			}

			espSoundPool.pause(key);
			m_Jlet.mediaClet(Define.MC_MDA_STATUS_PAUSED);
		
		} catch (Exception oEx) {

			this.mLog.e (TAG,  oEx.toString());
		}
	
		this.mLog.d (TAG,  "[mdaPause]");
		return 0;
	}
	/**
	 * While muted, it returns 0 without resuming anything or reporting status.
	 */
	@Override
	public int mdaResume( Object aOClip ) {

		if(m_bMuteState ){
		
			return 0;
		}		
		
		int key = 0;
		IEzAudio espSoundPool = null;
		
		try {
			
			if (aOClip instanceof EzClipObject) {
				EzClipObject ezClip = (EzClipObject)aOClip;
				key = ezClip.getKey();
				if (key == -1) {
					
					return -9;
				}

				espSoundPool = ezClip.getSoundPool();
			}

			espSoundPool.resume(key);
			m_Jlet.mediaClet(Define.MC_MDA_STATUS_RESUMED);
		
		} catch (Exception oEx) {

			this.mLog.e (TAG,  oEx.toString());
		}
		this.mLog.d (TAG,  "[mdaResume]");
		return 0;
	}

	/**
	 * Playback and the STARTED status happen only when the pool holds the key; a clip whose sound
	 * was never loaded still returns 0. Only a thrown exception gives -1.
	 */
	@Override
	public int mdaPlay( Object aOClip, boolean aBRepeat ) {

		int nRetVal;
		
		if( this.m_bMuteState ){
			
			return 0;
		}
		
		this.mLog.d (TAG,  "[mdaPlay()]" + "[clip:" + aOClip + ", repeat:" + aBRepeat + "]");
		
		int key = 0;

		try {
			
			IEzAudio espSoundPool = null;
			
			if (aOClip instanceof EzClipObject) {
				EzClipObject ezClip = (EzClipObject)aOClip;
				key = ezClip.getKey();
				if (key == -1) {
					
					return -9;
				}
				
				espSoundPool = ezClip.getSoundPool();
			}

			
			// A repeat request uses the looped play call; otherwise the sound plays once.
			if(espSoundPool.contain(key)){
				
				if (aBRepeat) {
					
					espSoundPool.playSoundLooped(key);

				} else {

					espSoundPool.playSound(key);
				}	
				this.mLog.d (TAG,  "[mdaPlay()] espSoundPool.playSound key=" + key  );
			
				m_Jlet.mediaClet(Define.MC_MDA_STATUS_STARTED);
			}
			
			nRetVal = 0;
			this.mLog.d (TAG,  "[mdaPlay()] " + "key=" + key );
			
		} catch (Exception oEx) {

			oEx.printStackTrace();
			nRetVal = -1;
		}

		return nRetVal;
	}
	/**
	 * Records nothing and only reports the recorded status.
	 */
	@Override
	public int mdaRecord( Object aOClip ) {

		m_Jlet.mediaClet(Define.MC_MDA_STATUS_RECORDED);
		this.mLog.d (TAG,  "[mdaRecord]");
		return 0;
	}
	@Override
	public int mdaSetDefaultVolume(int aNCategoryID, int aNVolume) {

		this.mLog.d (TAG,  "[mdaSetDefaultVolume]");
		return -1;
	}

	/**
	 * The category is ignored, and the mute flag changes only when an AudioManager is present; the
	 * flag then governs play, resume, vibration and volume setting.
	 */
	@Override
	public int mdaSetMuteState(int aNCategoryID, boolean aBmute) {

		int nRetVal;
		
		if( m_oAudioManager == null ){
			
			nRetVal = -1;
		}else{
			m_oAudioManager.setStreamMute( AudioManager.STREAM_MUSIC, aBmute);
			m_bMuteState = aBmute;
			
			nRetVal = 0;
			this.mLog.d (TAG,  "[mdaSetMuteState]");
		}

		return nRetVal;
	}
	/**
	 * Same conversion and same-value skip as mdaClipSetVolume, without a clip to update.
	 */
	@Override
	public void mdaSetVolume( int _nWipiVolume ) {

		if(m_oAudioManager != null) {
			
			if((m_bMuteState == false) && ((_nWipiVolume >= 0) && ( _nWipiVolume <= 100)))	{

				if(m_currentWIPIVoume != _nWipiVolume)	{
					
					m_currentWIPIVoume = _nWipiVolume;

					int nStreamVolume = convertSystemVolume(m_currentWIPIVoume);
					m_oAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, nStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE| 
							AudioManager.FLAG_VIBRATE);

				}

				this.mLog.d (TAG,  "[mdaSetVolume]");
			}

		}
	}

	@Override
	public void mdaSetWaterMark(Object aOClip, int aNWaterMark) {

		this.mLog.d (TAG,  "[mdaSetWaterMark]");
	}
	/**
	 * A null clip is rejected before the try, with the same -9 used for an unkeyed clip.
	 */
	@Override
	public int mdaStop(Object aOClip) {

		int key = 0;

		if(aOClip == null){
			
			return -9;
		}		
		
		IEzAudio espSoundPool = null; 
		
		try {
			
			if (aOClip instanceof EzClipObject) {
				EzClipObject ezClip = (EzClipObject)aOClip;
				key = ezClip.getKey();
				if (key == -1) {
					
					return -9;
				}
				
				espSoundPool = ezClip.getSoundPool();
			}

			espSoundPool.stop(key);
			m_Jlet.mediaClet(Define.MC_MDA_STATUS_STOPPED);
			
			this.mLog.d (TAG,  "[mdaStop] key=" + key);
		} catch (Exception oEx) {

			this.mLog.e (TAG,  oEx.toString());
		}
		return  0;
	}

	/**
	 * A non-positive on/off value does nothing, and no running vibration is cancelled here.
	 */
	@Override
	public void mdaVibrator(int aNOnOff, int aNTimeout) {

		if (m_bMuteState) {
			//-- Note, 뮤트 상태면 진동을 재생하지 않음.
		} else {

			if (aNOnOff > 0) {
				m_viberator.vibrate(aNTimeout);
			}
			this.mLog.d (TAG,  "[mdaVibrator]");
		}
	}
	
	/**
	 * Cache files are cleared before m_mediaCachePath is nulled below, because clearCacheFiles
	 * reads that path. Releasing the static pools affects every instance.
	 */
	@Override
	public void release(){
		
		if(m_ClipList != null){
			
			for( EzClipObject ezClip: m_ClipList){
				
				ezClip.clear();
			}

			m_ClipList.clear();
			m_ClipList.removeAll(m_ClipList);
			
			m_ClipList = null;
		}
		
		//-- MEDIA 작업이 끝나면 MEDIA 캐쉬 파일을 지운다
		clearCacheFiles();
		
		effectSoundPool.release();
		
		effectSoundPool = null;
		bgmSoundPool.release();
		bgmSoundPool = null;
		
		m_viberator = null;
		m_oAudioManager = null;
		m_Jlet = null;
		
		m_mediaCachePath = null;
		this.mLog.d (TAG,  "[release]");
	}
	
	/**
	 * dir.list() gives null when the path is not a readable directory, and then nothing is
	 * deleted. Each entry has its own try, so one failed delete does not stop the rest.
	 */
	private void clearCacheFiles() {

		String path = m_mediaCachePath;

		File dir = new File(path);

		try {
			
			String children[] = dir.list();
			if (children != null) {

				for (int i = 0; i < children.length; i++) {
					
					try {
						
						String filename = children[i];
						File f = new File(path + "/" + filename);
					
						if(filename.contains(MEDIA_CACHE_FILE_EXT)){
							if (true == f.exists()) {

								f.delete();
							} 
						}
						
					} catch (SecurityException e) {
						
						this.mLog.e (TAG,  e.getMessage());
					} catch (Exception e) {
					
						e.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			
			e.printStackTrace();
		}
		this.mLog.d (TAG,  "[clearFiles] " + "Cache Path=" + path  );
	}	
	
	/**
	 * Scales 0–100 onto 0..max and rounds to the nearest step. With a maximum of 15, 50 gives 7.5
	 * + 0.5 = 8, and 33 gives about 4.95 + 0.5, truncated to 5.
	 */
	public int convertSystemVolume(int _nWipiVolume){

		float volume = _nWipiVolume / 100f;
		return (int) ((m_systemMaxVolume * volume) + 0.5);
	}
	
	/**
	 * At 0, the step stays at 0 but the stream is still written with the system volume UI shown,
	 * and true is returned.
	 */
	@Override
	public boolean volumeDown() {

		boolean result = false;

		if (m_oAudioManager != null) {
			if(m_systemCurrentVolume > 0){
				
				m_systemCurrentVolume --;
			}
			m_oAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC , m_systemCurrentVolume, AudioManager.FLAG_SHOW_UI);
			result = true;
		}
		
		return result;
	}
	
	/**
	 * At the maximum, the step stays there; the stream is still rewritten and the UI shown.
	 */
	@Override
	public boolean volumeUp() {

		boolean result = false;
		
		if (m_oAudioManager != null) {
			
			if(m_systemCurrentVolume < m_systemMaxVolume){
				
				m_systemCurrentVolume ++;
			}
				
			m_oAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_systemCurrentVolume, AudioManager.FLAG_SHOW_UI);
			result = true;

		}

		return result;
	}

	/**
	 * Assigned in the constructor; every method logs through it.
	 */
	private EzLog mLog;
}
