/*
 * A pool of sounds kept under int keys: addSound loads one from a path or an asset descriptor, the
 * other calls act on that key, and contain tells whether it is loaded.
 */
package com.draroren.media;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;

/**
 * One audio pool: sounds are loaded and played by key.
 */
public interface IEzAudio {
	public void initSounds(AudioManager audioManager);

	public void addSound(int key, String path);

	public void addSound(int key, AssetFileDescriptor afd);

	public void playSound(int key);

	public void playSoundLooped(int key);

	public boolean contain(int key);

	public void stop(int key);

	public void pause(int key);

	public void resume(int key);

	public void release();

	public void remove(int key);
}
