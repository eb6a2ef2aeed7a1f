package com.cyvotia.app702455.media.video;

import android.widget.VideoView;

/**
 * Watches a VideoView from a thread of its own and reports each change of its play position and
 * buffer. The reports run on that thread, so work on views must be posted to the UI thread.
 */
public abstract class VideoViewWatcher implements Runnable {
	/**
	 * Milliseconds between two looks at the video.
	 */
	private static final int INTERVAL = 250;

	private final VideoView videoView;
	private Thread thread;
	private volatile boolean paused = false;
	private volatile boolean finished = false;
	private float lastPosition = -1;
	private float lastBuffer = -1;

	public VideoViewWatcher(VideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * @param fraction The play position as a fraction of the duration, 0 to 1.
	 */
	public abstract void onPositionChange(float fraction);

	/**
	 * @param percent How much of the video is buffered, 0 to 100.
	 */
	public abstract void onBufferChange(float percent);

	public void start() {
		this.thread = new Thread(this, "VideoViewWatcher");
		this.thread.start();
	}

	/**
	 * Holds the reports back until unpause.
	 */
	public void pause() {
		this.paused = true;
	}

	public void unpause() {
		this.paused = false;
	}

	/**
	 * Ends the thread.
	 */
	public void finish() {
		this.finished = true;
		this.thread.interrupt();
	}

	@Override
	public void run() {
		while(!this.finished) {
			if(!this.paused) {
				float buffer = this.videoView.getBufferPercentage();
				if(buffer != this.lastBuffer) {
					this.lastBuffer = buffer;
					onBufferChange(buffer);
				}

				// The duration is unknown (-1) until the video is prepared.
				int duration = this.videoView.getDuration();
				if(duration > 0) {
					float position = (float)this.videoView.getCurrentPosition() / duration;
					if(position != this.lastPosition) {
						this.lastPosition = position;
						onPositionChange(position);
					}
				}
			}

			try {
				Thread.sleep(INTERVAL);
			} catch(InterruptedException e) {
				return;
			}
		}
	}
}
