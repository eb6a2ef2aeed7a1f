/*
 * Shows one album image full screen under a social action bar, with the image URL, feed URL and
 * caption read from the launching intent's extras. onCreate builds the view and makes an
 * AlbumLoadMessageHandler bound to the flipper, image and caption views. It then asks the image
 * cache for the URL, passing an ImageLoadCallback tied to this activity. Messages with what 10002
 * that reach handleThreadMessage go to that handler, and onDestroy disposes it. Back, when this
 * activity is the task root, opens MainActivity instead of leaving the app.
 */
package com.cyvotia.app702455.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.album.callback.ImageLoadCallback;
import com.cyvotia.app702455.album.handler.AlbumLoadMessageHandler;
import com.cyvotia.app702455.socialize.SocializeUtils;
import com.cyvotia.app702455.systems.LogSystem;

public class AlbumImageActivity extends BaseActivity {
	private AlbumLoadMessageHandler handler;
	private ImageLoadCallback callback;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The intent must carry extras; with none, getExtras() returns null and onCreate fails
		// here.
		String url = this.getIntent().getExtras().getString("url");
		String feedUrl = this.getIntent().getExtras().getString("feed_url");
		String caption = this.getIntent().getExtras().getString("caption");
            SocializeUtils socializeUtils = new SocializeUtils();
        setContentView(socializeUtils.insertActionBar(this,R.layout.album_image_view, feedUrl, url, caption));
		ViewFlipper flipper = (ViewFlipper)this.findViewById(R.id.album_content_flipper);
		ImageView imageView = (ImageView)this.findViewById(R.id.album_image);
		TextView captionView = (TextView)this.findViewById(R.id.album_caption);
		
		flipper.setDisplayedChild(0);
		
		// handler is only assigned further down, so this disposes a handler left by an earlier
		// setup before it is replaced.
		if(this.handler != null) {
			LogSystem.getLogger().info("Disposing image");
			this.handler.dispose();
		}
		
		this.handler = new AlbumLoadMessageHandler(flipper,imageView,captionView,url,caption);	
		this.callback = new ImageLoadCallback(this);
		SystemManager.getInstance().getCacheSystem().getImageCache().get(url,this.callback);
	} 
	
	@Override
	protected void handleThreadMessage(Message msg) {	
		switch(msg.what) {
            // Only what 10002 is forwarded; any other message is dropped.
            case 10002: {
				this.handler.handleMessage(this,msg);
				break;
            }
		}
	}

	@Override 
	protected void onDestroy() { 
		
		if(this.handler != null) {
			LogSystem.getLogger().info("Disposing image");
			this.handler.dispose();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		//If this is the task root, go back to the main activity
		if(keyCode == KeyEvent.KEYCODE_BACK && this.isTaskRoot()) {
		    Intent intent = new Intent(this,MainActivity.class);
		    this.startActivity(intent);
		    this.finish();
		    return true;
		} else {
			return super.onKeyDown(keyCode,event);
		}
	}	
}
