package com.cyvotia.app702455.media.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.cyvotia.app702455.systems.LogSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one audio stream at a time with a MediaPlayer. AudioSystem starts it, so the audio goes on
 * after the screen that started it is closed; AudioServiceClient binds to it in the same process
 * and gets its events through IAudioServiceClientCallback.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Milliseconds between two progress reports while the stream plays.
	 */
	private static final int PROGRESS_INTERVAL = 1000;

	private final IBinder binder = new AudioBinder();
	private final Handler handler = new Handler();
	private final List<IAudioServiceClientCallback> callbacks = new ArrayList<IAudioServiceClientCallback>();
	private MediaPlayer player;
	private String url;

	/**
	 * Reports the play position and posts itself again while the player plays.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			if(player != null && player.isPlaying()) {
				float position = (float)player.getCurrentPosition() / player.getDuration();
				for(IAudioServiceClientCallback callback : callbacks) {
					callback.onProgressUpdate(position);
				}
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	/**
	 * Gives bound clients the service itself.
	 */
	public class AudioBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}

	public void addCallback(IAudioServiceClientCallback callback) {
		this.callbacks.add(callback);
	}

	public void removeCallback(IAudioServiceClientCallback callback) {
		this.callbacks.remove(callback);
	}

	/**
	 * Stops what plays and starts loading the stream at url; it plays once prepared.
	 */
	public void play(String url) {
		stop();
		this.url = url;
		LogSystem.getLogger().info("Playing audio " + url);
		this.player = new MediaPlayer();
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.player.setOnPreparedListener(this);
		this.player.setOnBufferingUpdateListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnErrorListener(this);
		try {
			this.player.setDataSource(url);
			this.player.prepareAsync();
		} catch(Exception e) {
			onError(this.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/**
	 * True while a stream is loading or playing.
	 */
	public boolean isPlaying() {
		return this.player != null;
	}

	/**
	 * True while the stream at url is loading or playing.
	 */
	public boolean isPlaying(String url) {
		return isPlaying() && url.equals(this.url);
	}

	/**
	 * Stops the stream and tells the clients.
	 */
	public void release() {
		stop();
		for(IAudioServiceClientCallback callback : callbacks) {
			callback.onRelease();
		}
	}

	private void stop() {
		if(this.player != null) {
			this.handler.removeCallbacks(this.progressTask);
			this.player.release();
			this.player = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		for(IAudioServiceClientCallback callback : callbacks) {
			callback.onPrepared();
		}
		mp.start();
		for(IAudioServiceClientCallback callback : callbacks) {
			callback.onStart();
		}
		this.handler.post(this.progressTask);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		for(IAudioServiceClientCallback callback : callbacks) {
			callback.onBufferUpdate(percent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		for(IAudioServiceClientCallback callback : callbacks) {
			callback.onComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogSystem.getLogger().error("Audio error " + what + "/" + extra);
		stop();
		for(IAudioServiceClientCallback callback : callbacks) {
			callback.onError("Audio error " + what + "/" + extra);
		}
		// Handled here, so MediaPlayer does not go on to call the completion listener.
		return true;
	}
}
