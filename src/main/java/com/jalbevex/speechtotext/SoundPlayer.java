/*
 * Plays short sound resources through a one-stream SoundPool and audio files by path through a
 * MediaPlayer, with one shared instance reached through getInstance. load must run before the
 * SoundPool play overloads, since they reuse the sound id it stores. streamId keeps the last
 * stream started so release can stop it. Playback is skipped while AppUtil reports not ready, and
 * load and play print exceptions instead of throwing them.
 */
package com.jalbevex.speechtotext;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundPlayer {
	
	private static SoundPlayer instance = new SoundPlayer();
	public static SoundPlayer getInstance() { return instance; }
	
	private int soundId;
	private int streamId;
	private SoundPool soundPool;
	private MediaPlayer mediaPlayer;
	
	public SoundPlayer() {
		try {
			// With at most one stream, a new play can cut off a sound still playing.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void release() {
		if(soundPool != null) {
			soundPool.stop(streamId);
			soundPool.release();
			soundPool = null;
		}
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void load(int soundId, boolean isPlay, final boolean isLoop) {
		try {
			final AppUtil appUtil = AppUtil.getInstance();
			
			// The id SoundPool returns, not the resource id passed in, is what later play calls
			// use.
			this.soundId = soundPool.load(appUtil.context, soundId, 1);
			
			if(isPlay) {
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool pool, int soundId, int status) {
						// Readiness is checked when loading finishes, so a sound that finishes
						// loading before then is not played.
						if(appUtil.isReady == true) {
							play(isLoop);
						}
					}
				});
			} else {
				// A later load without play drops the listener an earlier load set.
				soundPool.setOnLoadCompleteListener(null);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays an audio file; a new file stops the one playing before.
	 */
	public void play(String path) {
		try {
			if(mediaPlayer != null) mediaPlayer.release();
			
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			// prepare blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void play(boolean isLoop) {
		play(isLoop, 1f, 1f);
	}
	
	public void play(boolean isLoop, float volume) {
		// One volume serves both channels, so 0.5 gives left 0.5 and right 0.5.
		play(isLoop, volume, volume);
	}
	
	public void play(final boolean isLoop, final float leftVolume, final float rightVolume) {
		try {
			if(AppUtil.getInstance().isReady == false) {
				return;
			}
			
			Thread soundThread = new Thread() {
				@Override
				public void run() {
					// -1 loops forever, 0 plays once
					int loop = isLoop == true ? -1 : 0;
					
					// The field is read once: release() may clear it before this thread runs.
					SoundPool pool = soundPool;
					// Each play overwrites streamId, so release stops only the latest stream.
					if(pool != null) streamId = pool.play(soundId, leftVolume, rightVolume, 1, loop, 1f);
				}
			};
			
			soundThread.start();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
