/*
 * Starts the game: onCreate measures the screen, fits the game size from the launching intent into
 * it, then builds the screen view, media, files and socket and starts AlarmService. The display
 * fields it computes and the service fields it fills are public for the rest of the game to read,
 * and onDestroy releases the services in turn. startHMP ends the loading animation that onCreate
 * starts.
 */
package com.draroren.jlet;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.draroren.alarm.AlarmService;
import com.draroren.global.Singleton_Gloval;
import com.draroren.lcd.ScreenView;
import com.draroren.media.JletMediaSoundPool;
import com.draroren.network.DrarorenSocket;
import com.draroren.spec.Define;
import com.draroren.util.EzLog;

import java.io.File;

/**
 * The launcher activity. It hosts the game screen and creates the services the game calls: media,
 * files and the network socket.
 */
public class Jlet extends Activity {
	private static final String TAG = "[Jlet.java]";
	public static final String COMMON_FILES_PATH = "entaz/Baseball2011/commonfiles/";

	public int m_nSystemWidth = 0;
	public int m_nSystemHeight = 0;
	public int m_nGameWidth = 0;
	public int m_nGameHeight = 0;
	// The game screen fitted into the system screen, keeping its aspect, and centred.
	public int m_nDisplayStartX = 0;
	public int m_nDisplayStartY = 0;
	public int m_nDisplayWidth = 0;
	public int m_nDisplayHeight = 0;

	// The last Define.MC_MDA_STATUS_* reported by the media, for the game to read.
	public int m_nMediaStatus = 0;

	public ScreenView m_ScreenView = null;
	public JletMediaSoundPool m_JletMedia = null;
	public DrarorenFile m_DrarorenFile = null;
	public DrarorenSocket m_DrarorenSocket = null;

	private EzLog mLog = new EzLog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_nSystemWidth = dm.widthPixels;
		m_nSystemHeight = dm.heightPixels;

		Intent intent = getIntent();
		// Without these extras the game size equals the screen, so the display fills it with zero
		// offsets.
		m_nGameWidth = intent.getIntExtra(Define.EXTRA_GAME_SIZE_W, m_nSystemWidth);
		m_nGameHeight = intent.getIntExtra(Define.EXTRA_GAME_SIZE_H, m_nSystemHeight);

		// The side that is relatively longer fills the screen; the other is scaled to keep the aspect.
		if (m_nGameWidth * m_nSystemHeight > m_nGameHeight * m_nSystemWidth) {
			// Example: game 320x480 on a 480x800 screen: 320*800 = 256000 beats 480*480 = 230400,
			// so the width is 480, the height 480*480/320 = 720 and the start Y (800 - 720) / 2 =
			// 40.
			m_nDisplayWidth = m_nSystemWidth;
			m_nDisplayHeight = m_nGameHeight * m_nSystemWidth / m_nGameWidth;
		}
		else {
			m_nDisplayHeight = m_nSystemHeight;
			m_nDisplayWidth = m_nGameWidth * m_nSystemHeight / m_nGameHeight;
		}
		// Integer halves: an odd leftover puts the extra pixel on the right or at the bottom.
		m_nDisplayStartX = (m_nSystemWidth - m_nDisplayWidth) / 2;
		m_nDisplayStartY = (m_nSystemHeight - m_nDisplayHeight) / 2;

		m_ScreenView = new ScreenView(this, this);
		setContentView(m_ScreenView);
		// The animation runs until startHMP stops it.
		m_ScreenView.startAnimation();

		m_JletMedia = new JletMediaSoundPool(this);
		m_JletMedia.initJletMedia((AudioManager) getSystemService(AUDIO_SERVICE),
				(Vibrator) getSystemService(VIBRATOR_SERVICE), getCacheDir().getAbsolutePath());

		File externalDir = Environment.getExternalStorageDirectory();
		// The common files directory is created before DrarorenFile gets the external root; mkdirs
		// just returns false when it already exists.
		new File(externalDir, COMMON_FILES_PATH).mkdirs();
		m_DrarorenFile = new DrarorenFile(getFilesDir(), externalDir);

		m_DrarorenSocket = new DrarorenSocket(this);

		// The flag is set here and cleared first thing in onDestroy.
		Singleton_Gloval.GetInstance().SetRunApplet(true);

		startService(new Intent(this, AlarmService.class));
	}

	/**
	 * Called once the surface exists: the loading animation ends and the game screen is shown.
	 */
	public void startHMP() {
		m_ScreenView.stopAnimation();
		m_ScreenView.flushScreen();
	}

	public boolean IsModel_320_480() {
		return (m_nSystemWidth == 320 && m_nSystemHeight == 480) || (m_nSystemWidth == 480 && m_nSystemHeight == 320);
	}

	public void mediaClet(int status) {
		m_nMediaStatus = status;
		mLog.d(TAG, "[mediaClet] status=" + status);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys go to the media object, and its answer tells Android whether the key was
		// handled.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return m_JletMedia.volumeUp();
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return m_JletMedia.volumeDown();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Singleton_Gloval.GetInstance().SetRunApplet(false);
		m_JletMedia.release();
		m_DrarorenSocket.destroy();
		m_ScreenView.destroy();
		super.onDestroy();
	}
}
