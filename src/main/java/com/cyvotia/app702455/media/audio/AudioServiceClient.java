package com.cyvotia.app702455.media.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvotia.app702455.R;

/**
 * Binds a screen to AudioService. It keeps the screen's player views (each may be null) in step
 * with the audio and hands every event on to the screen's callback.
 */
public class AudioServiceClient {
	private Context context;
	private View playerView;
	private TextView statusView;
	private ProgressBar progressBar;
	private IAudioServiceClientCallback callback;
	private AudioService service;
	private boolean bound = false;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((AudioService.AudioBinder)binder).getService();
			service.addCallback(listener);
			// Audio that a screen started before still plays, so the player shows it.
			showPlayer(service.isPlaying() ? R.string.audio_player_playing : 0);
			callback.onReady();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/**
	 * Updates the player views, then tells the screen's callback.
	 */
	private final IAudioServiceClientCallback listener = new IAudioServiceClientCallback() {
		@Override
		public void onReady() {
			callback.onReady();
		}

		@Override
		public void onPrepared() {
			callback.onPrepared();
		}

		@Override
		public void onStart() {
			showPlayer(R.string.audio_player_playing);
			callback.onStart();
		}

		@Override
		public void onPause() {
			callback.onPause();
		}

		@Override
		public void onResume() {
			callback.onResume();
		}

		@Override
		public void onBufferUpdate(float percentageComplete) {
			if(progressBar != null) {
				progressBar.setSecondaryProgress((int)(progressBar.getMax() * (percentageComplete / 100)));
			}
			callback.onBufferUpdate(percentageComplete);
		}

		@Override
		public void onProgressUpdate(float fraction) {
			if(progressBar != null) {
				progressBar.setProgress((int)(progressBar.getMax() * fraction));
			}
			callback.onProgressUpdate(fraction);
		}

		@Override
		public void onSeekComplete() {
			callback.onSeekComplete();
		}

		@Override
		public void onComplete() {
			showPlayer(0);
			callback.onComplete();
		}

		@Override
		public void onError(String errorMessage) {
			showPlayer(0);
			callback.onError(errorMessage);
		}

		@Override
		public void onRelease() {
			showPlayer(0);
			callback.onRelease();
		}
	};

	/**
	 * Binds to the service; callback.onReady follows once connected.
	 *
	 * @param playerView Shown while audio loads or plays, hidden otherwise.
	 * @param statusView Tells whether the audio loads or plays.
	 * @param progressBar Shows the play position, and the buffer as secondary progress.
	 * @param stopButton Stops the audio when tapped.
	 */
	public void init(Context context, View playerView, TextView statusView, ProgressBar progressBar,
			View stopButton, IAudioServiceClientCallback callback) {
		this.context = context;
		this.playerView = playerView;
		this.statusView = statusView;
		this.progressBar = progressBar;
		this.callback = callback;

		if(stopButton != null) {
			stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					release();
				}
			});
		}

		doBindService();
	}

	public void doBindService() {
		this.bound = this.context.bindService(new Intent(this.context, AudioService.class), this.connection, Context.BIND_AUTO_CREATE);
	}

	public void doUnbindService() {
		if(this.service != null) {
			this.service.removeCallback(this.listener);
			this.service = null;
		}
		this.context.unbindService(this.connection);
		this.bound = false;
	}

	/**
	 * Unbinds when bound; the audio itself goes on.
	 */
	public void unbind() {
		if(this.bound) {
			doUnbindService();
		}
	}

	/**
	 * Stops what plays and plays the stream at url.
	 */
	public void play(String url) {
		showPlayer(R.string.audio_player_loading);
		this.service.play(url);
	}

	/**
	 * Stops the audio.
	 */
	public void release() {
		this.service.release();
	}

	/**
	 * True while audio loads or plays.
	 */
	public boolean isPlaying() {
		return this.service.isPlaying();
	}

	/**
	 * True while the stream at url loads or plays.
	 */
	public boolean isPlaying(String url) {
		return this.service.isPlaying(url);
	}

	/**
	 * Shows the player with the status text textId, or hides it when textId is 0.
	 */
	private void showPlayer(int textId) {
		if(this.playerView != null) {
			this.playerView.setVisibility(textId != 0 ? View.VISIBLE : View.GONE);
		}
		if(this.statusView != null && textId != 0) {
			this.statusView.setText(textId);
		}
	}
}
