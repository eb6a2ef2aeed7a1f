/*
 * Plays the video named by the "url" intent extra full screen in landscape, keeping it behind a
 * loading dialog until the buffer passes a configured percentage. An AudioServiceClient is bound
 * so background music can be released once the service reports ready. After the player is
 * prepared, a VideoViewWatcher reports position and buffer changes. These drive the seek bar's
 * primary and secondary progress and the dialog's buffering text. Control panels fade in on touch
 * or resume and fade out after controlDisplayTime through a TimerTask on a daemon Timer, and the
 * play, back and seek controls act only while those panels are showing.
 */
package com.cyvotia.app702455.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.media.audio.AudioServiceClient;
import com.cyvotia.app702455.media.audio.IAudioServiceClientCallback;
import com.cyvotia.app702455.media.video.VideoViewWatcher;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.DialogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The sole purpose of this class is to host a VideoView player that can watch 
 * events on playing and buffering.  This helps ensure there is enough buffer 
 * before the video starts and also calls back and updates the progress bars.
 *
 */
public class VideoViewActivityNew extends BaseActivity
{	
	/**
	 * Pattern "#0" shows no fraction digits, so a buffer value of 40.6 shows as "41".
	 */
	private final NumberFormat numberFormat = new DecimalFormat("#0");
	
	//whether the top and bottom controls are showing
	private boolean controlsOn = true;
	
	//spawns a task to turn off the controls
	private ControlsOffTask controlsOffTask;
	/**
	 * Daemon timer thread that runs ControlsOffTask; it is cancelled in onDestroy.
	 */
	private final Timer controlsOffTimer = new Timer(true);
	/**
	 * Milliseconds the controls stay visible after a touch, seek or resume.
	 */
	private final int controlDisplayTime = 5000;
	
    private VideoViewWatcher mWatcher;
    private VideoView mVideoPlayer;
    /**
     * Becomes true once buffering first reaches the threshold; until then the play button does
     * nothing.
     */
    private boolean started = false;
    /**
     * Buffer percentage on a 0–100 scale needed before playback starts; 0 or less starts on the
     * first buffer update.
     */
    private float preBufferPercent = 0;
    private ImageButton btnPlay = null;
    private AudioServiceClient audioClient;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.videoview);

    	//Turn off music if playing
        audioClient = new AudioServiceClient();
        // Only onReady acts; the other callbacks are empty because this client is used here just
        // to stop audio already playing.
        audioClient.init(this, null, null, null, null, new IAudioServiceClientCallback(){

			@Override
			public void onBufferUpdate(float percentageComplete) {}

			@Override
			public void onComplete() {}

			@Override
			public void onError(String errorMessage) {}

			@Override
			public void onPause() {}

			@Override
			public void onPrepared() {}

			@Override
			public void onProgressUpdate(float fraction) {}

			@Override
			public void onStart() {}

			@Override
			public void onResume() {}
			
			@Override
			public void onReady() 
			{
				//release background music when connected
				if(audioClient.isPlaying())
				{
					// Released only when the connected service reports something playing.
					audioClient.release();
				}
			}

			@Override
			public void onSeekComplete() {}

			@Override
			public void onRelease() {}
        });

		// Defaults to 0, which means no pre-buffering wait.
		preBufferPercent = SystemManager.getInstance().getConfigSystem().getSysConfig().getFloatProperty("video.buffer.percent", 0);
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        final SeekBar progressBar = (SeekBar)findViewById(R.id.video_progress);
        btnPlay = (ImageButton)findViewById(R.id.btn_video_play);
        Button btnBack = (Button)findViewById(R.id.btn_video_back);
        
        // Expects a "url" string extra; the URI is handed to the player near the end of onCreate.
        String url = getIntent().getExtras().getString("url");
        Uri uri = Uri.parse(url);
        
    	// Indeterminate and cancellable; cancelling it closes the activity.
    	final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...", true, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {	
			@Override
			public void onCancel(DialogInterface dialog) 
			{
				VideoViewActivityNew.this.finish();
			}
		});
        
        mVideoPlayer = (VideoView) findViewById(R.id.video_surface);
        mVideoPlayer.setKeepScreenOn(true);
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() 
        {	
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				dialog.dismiss();
				DialogUtils.errorDialog(VideoViewActivityNew.this, getText(R.string.video_error_message));
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
        
        btnPlay.setOnClickListener(new View.OnClickListener()
        {	
			@Override
			public void onClick(View v) 
			{
				// Taps are ignored while the controls are hidden or before playback has started;
				// the icon is switched to show what the next tap will do.
				if(controlsOn)
				{
					if(started)
					{
						if(mVideoPlayer.isPlaying())
						{
							mVideoPlayer.pause();
							btnPlay.setImageResource(R.drawable.play_icon);
						}
						else
						{
							mVideoPlayer.start();
							btnPlay.setImageResource(R.drawable.pause_icon);
						}
					}
				}
			}
		});
        
        btnBack.setOnClickListener(new View.OnClickListener()
        {	
			@Override
			public void onClick(View v) 
			{
				if(controlsOn)
				{
					onBackPressed();
				}
			}
		});
        
        // The watcher is created only once the media is prepared, so mWatcher is null until then.
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() 
        {
            public void onPrepared(MediaPlayer mp) 
            {
            	//setup the player progress watcher
            	mWatcher = new VideoViewWatcher(mVideoPlayer)
            	{
    				@Override
    				public void onPositionChange(final float fraction) 
    				{
    					// Scales the 0–1 position to the bar's range; with a max of 1000, a
    					// fraction of 0.25 gives 250.
    					int progress = (int)(progressBar.getMax() * fraction);
    					progressBar.setProgress(progress);
    				}
    
    				@Override
    				public void onBufferChange(final float percentageComplete) 
    				{
    					LogSystem.getLogger().info("Video buffer at " + percentageComplete);
    					
    					// With preBufferPercent 10, a buffer of 12 starts playback while 4 updates
    					// the dialog; started is set before the posted start runs so later updates
    					// cannot post another start.
    					if(!started && (preBufferPercent <= 0 || percentageComplete > preBufferPercent))
    					{
    						//start the video
    						started = true;
    						runOnUiThread(new Runnable(){
    							@Override
    							public void run() 
    							{
    		    					dialog.dismiss();
    		    					mVideoPlayer.start();
    		    					// Shows the controls and arms their auto-hide as playback
    		    					// begins.
    		    					controlsOn();
    		    					scheduleControlsOff(controlDisplayTime);
    		    					btnPlay.setImageResource(R.drawable.pause_icon);
    							}
    						});
    					}
    					else
    					{
    						// Maps buffer 0 to preBufferPercent to a 0–100 display, so with 10 a
    						// buffer value of 4 shows "Buffering... 40%".
    						final float percent = (percentageComplete / preBufferPercent) * 100;
    						
    						//update the buffering message
    						runOnUiThread(new Runnable(){
    							@Override
    							public void run() 
    							{
    		    					dialog.setMessage("Buffering... " + numberFormat.format(percent) + "%");
    							}
    						});
    					}
    					
    					// percentageComplete is on a 0–100 scale, so it is divided by 100: a max
    					// of 1000 and a buffer of 40 give secondary progress 400.
    					int progress = (int)(progressBar.getMax() * (percentageComplete/100));
    					progressBar.setSecondaryProgress(progress);
    				}
            	};
            	
            	mWatcher.start();
            }
        });
        
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
        {
			public void onCompletion(MediaPlayer mp)
        	{
				// Rewinds to the start and shows the play icon, so the next tap replays from the
				// beginning.
				mVideoPlayer.seekTo(0);
				btnPlay.setImageResource(R.drawable.play_icon);
        	}
        });
        
        mVideoPlayer.setOnTouchListener(new View.OnTouchListener()
        {	
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Only the initial press reshows the controls; returning false leaves the event
				// unconsumed.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					controlsOn();
					scheduleControlsOff(controlDisplayTime);
				}
				
				return false;
			}
		});
        
        mVideoPlayer.setVideoURI(uri);
        
    	progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    	{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				// The controls must not hide while the user is dragging.
				cancelControlsOff();
				
				if(controlsOn)
				{
					if(mVideoPlayer.isPlaying())
					{
						//pause while user is dragging
						mWatcher.pause();
					}
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				if(controlsOn)
				{
					//update the video position
					int progress = seekBar.getProgress();
					// Converts bar position to milliseconds: progress 300 of 1000 is 0.3, and with
					// a 120000 ms duration the seek goes to 36000 ms.
					float percent = (float)progress / (float)seekBar.getMax();
					
					int videoPosition = (int)(mVideoPlayer.getDuration() * percent);
					mVideoPlayer.seekTo(videoPosition);
					
					if(mVideoPlayer.isPlaying())
					{
						// Watcher updates resume only if the video is still playing after the
						// seek.
						mWatcher.unpause();
					}
					
					// Re-arms the auto-hide once the drag ends.
					scheduleControlsOff(controlDisplayTime);
				}
			}
    	});
    }
    
	@Override
	protected void onDestroy() 
	{
		// Stop video when the activity is destroyed
		if(mWatcher != null)
		{
			// The watcher is stopped before playback is stopped.
			mWatcher.finish();
		}
		
		if(mVideoPlayer != null)
		{
			mVideoPlayer.stopPlayback();
		}
		
		if(audioClient != null)
		{
			audioClient.unbind();
		}
		
		// Ends the timer thread, with any hide task still pending on it.
		controlsOffTimer.cancel();
		started = false;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() 
	{
		if(mVideoPlayer != null)
		{
			// The icon is reset as well, so it matches the paused player when the user returns.
			mVideoPlayer.pause();
			btnPlay.setImageResource(R.drawable.play_icon);
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() 
	{
		// Each resume brings the controls back and restarts their hide countdown.
		controlsOn();
		scheduleControlsOff(controlDisplayTime);
		
		super.onResume();
	}

	//timer to turn off controls
	private final class ControlsOffTask extends TimerTask
	{
		/**
		 * Runs on the timer thread, so the view changes are posted to the UI thread, the only
		 * thread allowed to touch views.
		 */
		public void run() 
		{
			runOnUiThread(new Runnable(){
				@Override
				public void run() 
				{
					controlsOff();
				}
			});
		}
	}
	
	private final void cancelControlsOff()
	{
		if(controlsOffTask != null)
		{
			// A cancelled task that has not yet run never runs; one that already ran is
			// unaffected.
			controlsOffTask.cancel();
		}
	}
	
	private final void scheduleControlsOff(int time)
	{
		// Cancelling first means only the latest request counts; a fresh task is built each time
		// because a TimerTask can be scheduled only once.
		cancelControlsOff();
		controlsOffTask = new ControlsOffTask();
		controlsOffTimer.schedule(controlsOffTask,  time);
	}
	
	//display top and bottom controls
	private final void controlsOn()
	{
		// The flag guard stops repeated touches from restarting the fade-in on panels already
		// shown.
		if(!controlsOn)
		{
			View controls = findViewById(R.id.video_controls);
			View nav = findViewById(R.id.video_navigation);
			
			viewOn(controls);
			viewOn(nav);
			
			controlsOn = true;
		}
	}
	
	//clear top and bottom controls
	private final void controlsOff()
	{
		// The same guard keeps an already hidden panel from fading out again.
		if(controlsOn)
		{
			View controls = findViewById(R.id.video_controls);
			View nav = findViewById(R.id.video_navigation);
			
			viewOff(controls);
			viewOff(nav);
			
			controlsOn = false;
		}
	}
	
	//animate fade in of a panel
	private final void viewOn(final View panel)
	{
		//pull top
		panel.getParent().bringChildToFront(panel);

		// The panel is made visible when the fade starts, since viewOff leaves it GONE.
		Animation controller = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        controller.reset();
        
        controller.setAnimationListener(new Animation.AnimationListener()
        {
			@Override
			public void onAnimationEnd(Animation animation){}

			@Override
			public void onAnimationRepeat(Animation animation){}

			@Override
			public void onAnimationStart(Animation animation) 
			{
				panel.setVisibility(View.VISIBLE);
			}
        });
        
        // Fill-after keeps the panel at the animation's end state instead of snapping back.
        controller.setFillAfter(true);
        panel.startAnimation(controller);
	}
	
	//animate fade out of a panel
	private final void viewOff(final View panel)
	{
		Animation controller = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        controller.reset();
        
        controller.setAnimationListener(new Animation.AnimationListener()
        {
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// GONE once faded out, so the hidden panel takes no layout space and receives no
				// touches.
				panel.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation){}

			@Override
			public void onAnimationStart(Animation animation){}
        });
        
        controller.setFillAfter(true);
        panel.startAnimation(controller);
	}
}
