/*
 * Preloads the feed the user will land on, either the last history location or the home section,
 * while a splash layout is shown, then opens the login or main screen. Two paths lead on from
 * here. The load callback posts message 10001, and its handler pads the wait up to a minimum time.
 * A daemon SplashTimer thread gives up after a maximum time, cancels the load and moves on. Both
 * paths share startTime and the volatile callbackComplete flag, and both end in the synchronized
 * goToStart, where only the first caller starts the next activity.
 */
package com.cyvotia.app702455.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.config.Section;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.event.ICallback;
import com.cyvotia.app702455.feed.IFeedStore;
import com.cyvotia.app702455.feed.components.Feed;
import com.cyvotia.app702455.history.HistoryLocation;
import com.cyvotia.app702455.login.LoginActivity;
import com.cyvotia.app702455.systems.FeedSystem;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.util.StringUtils;

/**
 * This activity will preload the feed the user will first see before showing
 * it, waiting at most a configured time for the load to finish.
 *
 */
public class SplashActivity extends BaseActivity
{
	/**
	 * Set just before the timer thread starts; both the timer and the completion handler measure
	 * elapsed time from it.
	 */
	private long startTime;
	/**
	 * Written by the message handler and polled by the timer thread, so it is volatile; once true
	 * the timer exits without cancelling the load.
	 */
	private volatile boolean callbackComplete = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        callbackComplete = false;
                
        try
        {
        	//make sure everything is setup correctly
        	SystemManager.getInstance().getLogSystem().onCreate(this);
			SystemManager.getInstance().getConfigSystem().onCreate(this);
			SystemManager.getInstance().getHistorySystem().onCreate(this);
			SystemManager.getInstance().getStorageSystem().onCreate(this);
			SystemManager.getInstance().getCacheSystem().onCreate(this);
			SystemManager.getInstance().getORMSystem().onCreate(this);
			SystemManager.getInstance().getFeedSystem().onCreate(this);
			
			LogSystem.getLogger().info("Splash Activity Starting");
			
			getWindow().setWindowAnimations(0);
			
			String splashUrl = SystemManager.getInstance().getConfigSystem().getAppConfig().getSplashUrl();
			
			// With no splash URL configured nothing is preloaded and the next screen opens at
			// once.
			if(!StringUtils.isNull(splashUrl) )
			{
				setContentView(R.layout.splash_screen);
				
				startTime = System.currentTimeMillis();
				// Upper bound in milliseconds before the timer gives up on the load; 5000 when the
				// property is not set.
				int maxTime = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("splash.max.ms", 5000);
				
				//attempt to grab a feed to load the page
				HistoryLocation location = SystemManager.getInstance().getHistorySystem().getLast();
				
				String url;
				
				// The last history location wins; the home section URL is used only when history
				// has none.
				if(location != null)
				{
					url = location.url;
				}
				else
				{
					Section homeSection = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
					url = homeSection.getUrl();
				}
				
				//fetch the last or home URL
                CancelableLoadCallback callback = new CancelableLoadCallback();
            	SystemManager.getInstance().getFeedSystem().getFeedStore().getFeed(url, callback);
            	
				// The timer is started after the request is issued and holds the same callback so
				// it can mark it cancelled on timeout.
				SplashTimer timer = new SplashTimer(maxTime, callback);
				timer.setDaemon(true);
				timer.start();
			}
			else
			{
				goToStart();
			}
        }
        catch(Exception ex)
        {
        	ErrorHandler.handleException(ex);
        	// A setup failure is reported and still leads on to the next screen rather than
        	// leaving the splash up.
        	goToStart();
        }
    }
    
    // The load's handler and the timer may both get here; only the first one moves on.
    private synchronized void goToStart()
    {
    	// The first caller's finish() makes this true, so a second arrival from the other path
    	// returns without opening a second activity.
    	if(isFinishing())
    	{
    		return;
    	}
    	LogSystem.getLogger().info("Splash screen going to main...");
		boolean login = SystemManager.getInstance().getConfigSystem().getAppConfig().getLogin();
		
		if(login)
		{
			String loginUrl = SystemManager.getInstance().getConfigSystem().getAppConfig().getLoginUrl();
			
			Intent intentToPass = new Intent(this, LoginActivity.class );
			// The login screen receives its URL through this extra.
			intentToPass.putExtra("com.cyvotia.app702455.UiExtra.URL", loginUrl);
			intentToPass.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentToPass); 
			finish();
			// Paired with FLAG_ACTIVITY_NO_ANIMATION so no transition animation plays.
			overridePendingTransition(0, 0);
		}
		else
		{
	        Intent i = new Intent(this, MainActivity.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        startActivity(i);
	        
	        finish();
	        overridePendingTransition(0, 0);
		}
    }
    
	@Override
	protected void handleThreadMessage(Message msg) 
	{
		//feed load completed
		if(msg.what == 10001)
		{
			try
			{
				// Set first so the timer stops polling on its next 100 ms check and will not
				// cancel the finished load.
				callbackComplete = true;
				int minTime = SystemManager.getInstance().getConfigSystem().getSysConfig().getIntProperty("splash.min.ms", 3000);
				
				long current = System.currentTimeMillis();
				long diff = current - startTime;
				
				// Keeps the splash up for at least minTime (default 3000 ms): a load finished
				// after 1200 ms sleeps 1800 ms more, one finished after 4000 ms goes on at once.
				if(diff < minTime)
				{
					try
					{
						Thread.sleep(minTime-diff);
					}
					catch(InterruptedException ex)
					{
						//nothing to do...
					}
				}
			}
			catch(Exception ex)
			{
				ErrorHandler.handleException(ex);
			}
			finally
			{
				//show the main screen
				goToStart();
			}
		}
	}
	
	
	/**
	 * A timer to wait till complete or timeout has occurred
	 *
	 */
	private final class SplashTimer extends Thread
	{
		int maxTime;
		CancelableLoadCallback callback;
		
		public SplashTimer(int maxTime, CancelableLoadCallback callback)
		{
			this.maxTime = maxTime;
			this.callback = callback;
		}
		
		@Override
		public void run()
		{
			long updated = System.currentTimeMillis();
				
			// Polls every 100 ms until maxTime has passed since startTime or completion is
			// reported; an interrupt just continues polling.
			while(((updated - startTime) < maxTime) && !callbackComplete)
			{
				try
				{
					Thread.sleep(100);
					updated = System.currentTimeMillis();
				}
				catch(InterruptedException ex)
				{
					//just continue the timer;
				}
			}
			
			//now we stopped waiting - we should go to main now
			if(!callbackComplete)
			{
				//cancel the feed callback and goto main
				FeedSystem feedSystem = SystemManager.getInstance().getFeedSystem();
				
				if(feedSystem != null)
				{
					IFeedStore feedStore = feedSystem.getFeedStore();
					
					if(feedStore != null)
					{
						// Each step is null-checked before the outstanding load is cancelled.
						feedStore.cancelLast();
					}
				}
				
				// Marks the callback so a completion arriving after the timeout posts no message.
				callback.cancelled = true;
				goToStart();
			}
		}
	}
	
	/**
	 * Load callback for when the feed is loaded
	 * 
	 */
	private class CancelableLoadCallback implements ICallback<Feed>
	{
		//is the callback cancelled?
		volatile boolean cancelled = false;
		
		@Override
		public void onCompleteImmediate(Feed object, Integer result) {}

		@Override
		public void onCompleteUI(Feed object, Integer result) 
		{
			if(!cancelled)
			{
				// 10001 is the code handleThreadMessage waits for.
				getMessageHandler().sendEmptyMessage(10001);
			}
		}

		@Override
		public void onError(Exception ex, Integer result) 
		{
			// No message is posted on error, so only the timer moves the app on, after maxTime.
			onMessage("Error");
			ErrorHandler.handleException(ex);
		}

		@Override
		public void onMessage(String message) {}
	}

}
