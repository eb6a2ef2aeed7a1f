package com.cyvotia.app702455.media.audio;

/**
 * Receives the events of the audio that AudioService plays. AudioService calls these on the main
 * thread; onReady comes from AudioServiceClient once it is connected to the service.
 */
public interface IAudioServiceClientCallback {

	/**
	 * The client is connected to the service, whose state can now be read.
	 */
	void onReady();

	void onPrepared();

	void onStart();

	void onPause();

	void onResume();

	/**
	 * @param percentageComplete How much of the stream is buffered, 0 to 100.
	 */
	void onBufferUpdate(float percentageComplete);

	/**
	 * @param fraction The play position as a fraction of the duration, 0 to 1.
	 */
	void onProgressUpdate(float fraction);

	void onSeekComplete();

	void onComplete();

	void onError(String errorMessage);

	/**
	 * The stream was stopped and its player released.
	 */
	void onRelease();
}
