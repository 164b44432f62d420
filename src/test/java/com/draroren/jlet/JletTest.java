/*
 * Tests the Jlet activity and the helpers it owns: how a game size from the intent is fitted to
 * the screen, how DrarorenFile opens, seeks, reads and reports errors in two storage modes, how
 * JletMediaSoundPool loads, plays, stops and frees clips and maps volume onto the music stream,
 * and how the volume keys step that stream. Each test builds a fresh activity, and the media tests
 * read its m_nMediaStatus, which the media calls update.
 */
package com.draroren.jlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.draroren.BaseBall2011Eng_Pro.R;
import com.draroren.global.Singleton_Gloval;
import com.draroren.media.EzClipObject;
import com.draroren.media.JletMediaSoundPool;
import com.draroren.spec.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JletTest {

	/**
	 * The activity reads the game size from these extras when it is created and works out the
	 * display rectangle from it.
	 */
	private static Jlet start(int gameWidth, int gameHeight) {
		Intent intent = new Intent().putExtra(Define.EXTRA_GAME_SIZE_W, gameWidth).putExtra(Define.EXTRA_GAME_SIZE_H, gameHeight);
		return Robolectric.buildActivity(Jlet.class, intent).setup().get();
	}

	@Test
	public void startFitsTheGameAndShowsItOnceTheSurfaceExists() {
		ActivityController<Jlet> controller = Robolectric.buildActivity(Jlet.class,
				new Intent().putExtra(Define.EXTRA_GAME_SIZE_W, 240).putExtra(Define.EXTRA_GAME_SIZE_H, 120)).setup();
		Jlet jlet = controller.get();

		// 240x120 on the 320x470 screen: the width fills it and the height keeps the aspect.
		assertEquals(320, jlet.m_nSystemWidth);
		assertEquals(470, jlet.m_nSystemHeight);
		assertEquals(0, jlet.m_nDisplayStartX);
		// Scaling 240 up to 320 is a factor of 4/3, which gives a height of 160; the spare 470 -
		// 160 = 310 rows are split evenly, so the image starts at row 155.
		assertEquals(155, jlet.m_nDisplayStartY);
		assertEquals(320, jlet.m_nDisplayWidth);
		assertEquals(160, jlet.m_nDisplayHeight);
		// The global running flag is set while the activity lives, and destroy clears it again at
		// the end of this test.
		assertTrue(Singleton_Gloval.GetInstance().getRunApplet());
		assertEquals("com.draroren.alarm.AlarmService",
				shadowOf(jlet).getNextStartedService().getComponent().getClassName());

		// The loading animation ticks every second until the surface exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);

		// The surface callbacks are called by hand, because nothing in the test environment
		// creates the surface.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(jlet.m_ScreenView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Once the surface exists, the loading tick stops posting itself, so after two more
		// seconds no task is left pending.
		assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());

		controller.destroy();
		assertFalse(Singleton_Gloval.GetInstance().getRunApplet());
	}

	@Test
	public void gameScreenTakesTheWholeHeightForATallGame() {
		Jlet jlet = start(100, 200);
		// A 100x200 game is limited by its height: 470/200 = 2.35 gives a width of 235, and (320 -
		// 235)/2 = 42.5 is cut to 42 for the left edge.
		assertEquals(235, jlet.m_nDisplayWidth);
		assertEquals(470, jlet.m_nDisplayHeight);
		assertEquals(42, jlet.m_nDisplayStartX);
		assertEquals(0, jlet.m_nDisplayStartY);
	}

	@Test
	public void saveFileIsWrittenSoughtAndReadBackInBothStorageModes() throws Exception {
		DrarorenFile files = start(320, 470).m_DrarorenFile;
		byte[] data = "slot one".getBytes();
		// Both storage modes run the whole sequence on the same file name.
		for (int mode : new int[] { 1, 2 }) {
			Object fd = files.fsOpen("save/slot1.dat", 4, mode);
			assertTrue(fd instanceof RandomAccessFile);
			assertEquals(data.length, files.fsWrite(fd, ByteBuffer.wrap(data), data.length));
			// Seeking to offset 0 with origin 2 lands at the end and returns the new position: the
			// 8 bytes of "slot one".
			assertEquals(data.length, files.fsSeek(fd, 0, 2));
			assertEquals(5, files.fsSeek(fd, 5, 0));
			ByteBuffer tail = ByteBuffer.allocate(3);
			assertEquals(3, files.fsRead(fd, tail, 3));
			assertArrayEquals("one".getBytes(), tail.array());
			assertEquals(0, files.fsClose(fd));

			// fsFileSize takes no name; it answers for the file that was last passed to
			// fsFileAttri.
			assertEquals(0, files.fsFileAttri("save/slot1.dat", mode));
			assertEquals(data.length, files.fsFileSize());
		}
		// At least one of the two modes puts the save under this folder of external storage.
		File external = new File(Environment.getExternalStorageDirectory(), "entaz/Baseball2011/commonfiles/save/slot1.dat");
		assertTrue(external.isFile());
	}

	@Test
	public void fileErrorsHaveTheirCodes() {
		DrarorenFile files = start(320, 470).m_DrarorenFile;
		// A missing file gives -12, both when removing it and when checking whether it exists.
		assertEquals(-12, files.fsRemove("missing.dat", 1));
		assertEquals(-12, files.fsIsExist("missing.dat", 2));
		files.fsClose(files.fsOpen("a.dat", 4, 1));
		files.fsClose(files.fsOpen("b.dat", 4, 1));
		// Renaming onto a name that already exists gives -5; renaming into a directory that does
		// not exist gives -1.
		assertEquals(-5, files.fsRename("a.dat", "b.dat", 1));
		assertEquals(0, files.fsRename("a.dat", "c.dat", 1));
		assertEquals(-1, files.fsRename("c.dat", "nodir/c.dat", 1));
		files.fsClose(files.fsOpen("save/slot1.dat", 4, 1));
		// A directory that still holds a file is not removed: the call gives -1 and the file
		// stays.
		assertEquals(-1, files.fsRmDir("save", 1));
		assertEquals(0, files.fsIsExist("save/slot1.dat", 1));
		assertEquals(-2, files.fsRead(null, ByteBuffer.allocate(1), 1));
		assertEquals(-2, files.fsWrite(null, ByteBuffer.allocate(1), 1));
		// A null handle gives -2 for read, write and seek alike.
		assertEquals(-2, files.fsSeek(null, 0, 0));
	}

	@Test
	public void effectClipIsLoadedPlayedStoppedAndFreed() throws Exception {
		Jlet jlet = start(320, 470);
		JletMediaSoundPool media = jlet.m_JletMedia;
		Object clip = media.mdaClipCreate("wav", 0);
		// The last argument is the id under which the sound is kept, and it is checked again after
		// the clip is freed.
		assertEquals(1, media.mdaClipPutDataByFile(clip, "beep.ogg", 0, 7));
		SoundPool soundPool = ReflectionHelpers.getField(((EzClipObject) clip).getSoundPool(), "m_SoundPool");

		// A second clip given the same mode plays the sound already loaded for it.
		Object second = media.mdaClipCreate("wav", 0);
		assertEquals(1, media.mdaClipPutDataByFile(second, "beep.ogg", 0, 7));
		assertEquals(0, media.mdaPlay(second, false));

		assertEquals(0, media.mdaPlay(clip, false));
		assertEquals(Define.MC_MDA_STATUS_STARTED, jlet.m_nMediaStatus);
		// Playback reaches the pool off the test thread, so the test waits up to 100 x 10 ms for
		// it.
		for (int i = 0; i < 100 && !shadowOf(soundPool).wasResourcePlayed(R.raw.beep); i++) {
			Thread.sleep(10);
		}
		assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.beep));

		assertEquals(0, media.mdaStop(clip));
		assertEquals(Define.MC_MDA_STATUS_STOPPED, jlet.m_nMediaStatus);
		assertEquals(0, media.mdaClipFree(clip));
		// Freeing the first clip unloads id 7 from the pool, even though the second clip loaded
		// under the same id.
		assertFalse(((EzClipObject) clip).getSoundPool().contain(7));
	}

	@Test
	public void bgmClipPlaysLoopedThroughItsPlayer() {
		// The shadow player can prepare only a source it has media info for, and 200 ms of length
		// is enough for it to play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Jlet jlet = start(320, 470);
		JletMediaSoundPool media = jlet.m_JletMedia;
		// The padded " Draroren_BGM " type makes the clip play through a MediaPlayer rather than
		// the SoundPool.
		Object clip = media.mdaClipCreate(" Draroren_BGM ", 0);
		media.mdaClipPutDataByFile(clip, "beep.ogg", 0, 1);

		assertEquals(0, media.mdaPlay(clip, true));
		MediaPlayer player = ReflectionHelpers.getField(((EzClipObject) clip).getSoundPool(), "m_mediaPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(Define.MC_MDA_STATUS_STARTED, jlet.m_nMediaStatus);

		// As a phone's player does, a start in the wrong state puts it in its error state.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		assertEquals(0, media.mdaStop(clip));
		assertFalse(player.isPlaying());
		// Under the emulated state checks, a start in the stopped state would fail, so this play
		// must bring the stopped player back to a startable state.
		assertEquals(0, media.mdaPlay(clip, true));
		assertTrue(player.isPlaying());
	}

	@Test
	public void muteRefusesPlayAndVolumeMapsOntoTheStream() {
		// a phone whose music stream has 25 steps
		shadowOf((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(25);
		Jlet jlet = start(320, 470);
		JletMediaSoundPool media = jlet.m_JletMedia;
		AudioManager audio = (AudioManager) jlet.getSystemService(Context.AUDIO_SERVICE);
		Object clip = media.mdaClipCreate("wav", 0);
		media.mdaClipPutDataByFile(clip, "beep.ogg", 0, 3);

		media.mdaSetVolume(50);
		// Half of 25 steps is 12.5, and the stream ends at 13; read back as a share of 25 steps
		// that is 52, which both the overall and the clip volume report.
		assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(52, media.mdaGetVolume());
		assertEquals(52, media.mdaClipGetVolume(clip));
		media.mdaSetVolume(101);
		// 101 is outside 0 to 100, so the stream stays where it was.
		assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		assertEquals(0, media.mdaSetMuteState(0, true));
		assertEquals(0, media.mdaPlay(clip, false));
		// While muted, play still returns 0, but the status never moves to started.
		assertEquals(0, jlet.m_nMediaStatus);
		media.mdaSetVolume(100);
		// A volume change does not reach the stream while muted either.
		assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void volumeKeysStepTheStream() {
		Jlet jlet = start(320, 470);
		AudioManager audio = (AudioManager) jlet.getSystemService(Context.AUDIO_SERVICE);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The key is consumed, and each press moves the music stream by exactly one step.
		assertTrue(jlet.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
		jlet.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(before + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(jlet.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, down));
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
