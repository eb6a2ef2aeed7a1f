package com.cyvotia.app702455.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.feed.FeedFormatter;
import com.cyvotia.app702455.feed.IFeedStore;
import com.cyvotia.app702455.feed.components.Entity;
import com.cyvotia.app702455.media.audio.AudioServiceClient;
import com.cyvotia.app702455.media.audio.IAudioServiceClientCallback;
import com.cyvotia.app702455.socialize.SocializeUtils;
import com.cyvotia.app702455.util.DialogUtils;

/**
 * The page of one feed entry: FeedFormatter's page for the entry that the "url" (feed) and
 * "entry_url" extras name, read from the feed store. Its playaudio://, playvideo:// and showmap://
 * links play the entry's audio, open its video and show its point on a map.
 */
public class WebViewActivity extends BaseActivity {
	private Entity entry;
	private AudioServiceClient audioClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String feedUrl = this.getIntent().getExtras().getString("url");
		String entryUrl = this.getIntent().getExtras().getString("entry_url");
		String caption = this.getIntent().getExtras().getString("caption");
		SocializeUtils socializeUtils = new SocializeUtils();
		// SocializeUtils wraps the page layout with an action bar built from the feed URL, entry
		// URL and caption extras.
		setContentView(socializeUtils.insertActionBar(this, R.layout.webview_activity, feedUrl, entryUrl, caption));
		WebView webView = (WebView)this.findViewById(R.id.webview_content);

		IFeedStore feedStore = SystemManager.getInstance().getFeedSystem().getFeedStore();
		this.entry = feedStore.getFeedEntry(feedUrl, entryUrl);

		// The player bar above the page shows the audio while it loads or plays.
		this.audioClient = new AudioServiceClient();
		this.audioClient.init(this, this.findViewById(R.id.webview_audio_player),
				(TextView)this.findViewById(R.id.webview_audio_status),
				(ProgressBar)this.findViewById(R.id.webview_audio_progress),
				this.findViewById(R.id.webview_audio_stop), new IAudioServiceClientCallback() {

			@Override
			public void onError(String errorMessage) {
				DialogUtils.errorDialog(WebViewActivity.this, getText(R.string.audio_player_error));
			}

			@Override
			public void onReady() {}

			@Override
			public void onPrepared() {}

			@Override
			public void onStart() {}

			@Override
			public void onPause() {}

			@Override
			public void onResume() {}

			@Override
			public void onBufferUpdate(float percentageComplete) {}

			@Override
			public void onProgressUpdate(float fraction) {}

			@Override
			public void onSeekComplete() {}

			@Override
			public void onComplete() {}

			@Override
			public void onRelease() {}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleMediaLink(url);
			}
		});
		webView.loadDataWithBaseURL(entryUrl, new FeedFormatter().format(this, this.entry), "text/html", "utf-8", null);
	}

	/**
	 * Handles the media links that FeedFormatter writes; any other link loads in the page.
	 */
	private boolean handleMediaLink(String url) {
		if(url.startsWith("playaudio://")) {
			// A second tap stops this entry's audio; another entry's audio gives way to this one.
			if(this.audioClient.isPlaying(this.entry.getPlayableAudioUrl())) {
				this.audioClient.release();
			} else {
				this.audioClient.play(this.entry.getPlayableAudioUrl());
			}
			return true;
		} else if(url.startsWith("playvideo://")) {
			Intent intent = new Intent(this, VideoViewActivityNew.class);
			intent.putExtra("url", this.entry.getPlayableVideoUrl());
			this.startActivity(intent);
			return true;
		} else if(url.startsWith("showmap://")) {
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.putExtra("lat", this.entry.getGeoPointLat());
			intent.putExtra("long", this.entry.getGeoPointLong());
			intent.putExtra("caption", this.entry.getTitle());
			this.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The audio goes on after the page closes; only the binding ends.
		this.audioClient.unbind();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//If this is the task root, go back to the main activity
		if(keyCode == KeyEvent.KEYCODE_BACK && this.isTaskRoot()) {
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
			this.finish();
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
