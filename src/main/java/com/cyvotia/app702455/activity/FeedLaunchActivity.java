package com.cyvotia.app702455.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.media.audio.AudioServiceClient;

/**
 * Shows a loading screen while the feed named by the "url" extra is fetched. It then starts
 * WebViewActivity with the same extras and finishes itself; a failed fetch only finishes it.
 */
public class FeedLaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.loading_screen);

            // 0 selects no window animation.
            getWindow().setWindowAnimations(0);

            SystemManager.getInstance().onCreate(this);
            SystemManager.getInstance().getORMSystem().onCreate(this);

            final Intent intent = new Intent(this,WebViewActivity.class);
            intent.putExtras(getIntent().getExtras());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            String id = getIntent().getExtras().getString("id");
            String url = getIntent().getExtras().getString("entry_url");

            // When no entry_url extra is given, the id extra is used as the entry URL.
            if ( url == null && id != null ) {
                intent.putExtra("entry_url", id);
            }

            String feed = getIntent().getExtras().getString("url");
            SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(feed, new ICallback<Feed>() {

                public void onMessage(String message) {}

                // A fetch that fails without an error (no network, no feed in the answer) leaves
                // this screen too, on the UI thread.
                public void onCompleteImmediate(Feed object, Integer returnCode) {
                    if (object == null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                finish();
                            }
                        });
                    }
                }

                // The web view is started only once the feed has loaded, on the UI thread.
                // Finishing with overridePendingTransition(0,0) removes this screen without a
                // transition.
                public void onCompleteUI(Feed object, Integer returnCode) {
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0,0);
                }

                // A failed fetch leaves this screen instead of keeping the user on it.
                public void onError(Exception ex, Integer returnCode) {
                    onMessage( "Error" );
                    ErrorHandler.handleException( ex );
                    finish();
                }

            });

        } catch ( final Exception ex ) {

            ErrorHandler.handleException(ex);

            // On failure, the audio service is bound, released and unbound. Errors in that step
            // are reported on their own so the first exception is not lost.
            try {

                final AudioServiceClient client = new AudioServiceClient();
                client.doBindService();
                client.release();
                client.doUnbindService();

            } catch ( final Exception ex2 ) {

                ErrorHandler.handleException(ex2);
            }
        }
    }
}
