/*
 * Runs the app's main screen. onCreate starts the system manager and ORM, applies the theme, wires
 * the section drawer, ad banner and list and grid click listeners, then shows the last history
 * entry or the home section. Each lifecycle call is forwarded to SystemManager and its ORM system
 * inside a try block, so a failure goes to ErrorHandler and the super call still runs. The refresh
 * icon inside the sliding drawer is hit-tested against its screen rectangle imageRect, which
 * dispatchTouchEvent and the drawer's touch listener share. Refresh, from the icon or the menu,
 * shows the drawer's progress spinner and starts an asynchronous feed update for the current page.
 */
package com.cyvotia.app702455.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.album.listener.AlbumThumbnailOnClickListener;
import com.cyvotia.app702455.config.AppConfig;
import com.cyvotia.app702455.config.Section;
import com.cyvotia.app702455.error.ErrorHandler;
import com.cyvotia.app702455.error.ErrorPageButtonClickListener;
import com.cyvotia.app702455.feed.FeedManager;
import com.cyvotia.app702455.feed.callback.FeedLoadCallBack;
import com.cyvotia.app702455.feed.listener.FeedEntryOnClickListener;
import com.cyvotia.app702455.section.SectionOnClickListener;
import com.cyvotia.app702455.section.Sections;
import com.cyvotia.app702455.systems.LogSystem;
import com.cyvotia.app702455.ui.CustomImageView;
import com.cyvotia.app702455.util.ConnectionUtils;
import com.cyvotia.app702455.util.DialogUtils;
import com.cyvotia.app702455.util.DisplayUtils;
import com.cyvotia.app702455.util.StringUtils;

public class MainActivity extends BaseActivity {
    /**
     * The drawer's text view; handleThreadMessage writes status text sent with what 10099 into it.
     */
    private TextView statusBar;
    /**
     * Ad view made in onCreate when ads are enabled; it stays null otherwise, and onDestroy sets
     * it back to null.
     */
    private View adView;
    /**
     * Extra bottom margin given to the content flipper once an ad loads; onCreate replaces the 50
     * with DisplayUtils.getDIP(50).
     */
    private int adMargin = 50;
    /** The refresh icon's screen bounds, grown as getRefreshRect says. */
    private final Rect imageRect = new Rect();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any exception in the setup below goes to ErrorHandler and skips the remaining steps, so
        // the screen can be left partly wired.
        try {
            // set the content view so that the activity can hook into the content area
            setContentView(R.layout.main);
            // SystemManager and the ORM system get this activity before the config, ad, history
            // and view systems are read below.
            SystemManager.getInstance().onCreate(this);
            SystemManager.getInstance().getORMSystem().onCreate(this);

            this.adMargin = DisplayUtils.getDIP(50);
            //Apply the theme
            AppConfig appConfig = SystemManager.getInstance().getConfigSystem().getAppConfig();
            appConfig.getTheme().apply(this, appConfig.getAppName());
            final LinearLayout marker = (LinearLayout)findViewById(R.id.ad_marker);
            findViewById(R.id.error_button).setOnClickListener(new ErrorPageButtonClickListener(this));

            //Grab handles to the slider views
            final View sliderText = findViewById(R.id.slider_text);
            final CustomImageView sliderRefresh = (CustomImageView)findViewById(R.id.slider_refresh);
            final SlidingDrawer slider = (SlidingDrawer)findViewById(R.id.slider);
            // The handle's own click toggles the drawer; unclickable, it leaves a touch that finds
            // the drawer locked (see dispatchTouchEvent) to the drawer's touch listener.
            findViewById(R.id.slider_handle).setClickable(false);
            // The icon's rectangle is recomputed on each layout of the icon and on each drawer
            // open and close, because its screen position moves with the drawer.
            sliderRefresh.setOnLayoutListener(new CustomImageView.OnLayoutListener() {
                public void onLayout(Rect rect) {
                    getRefreshRect(sliderRefresh,imageRect);
                }
            });

            //Refresh when the refresh icon area of the slider is touched
            slider.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the down event is tested. A down inside imageRect is consumed and
                    // refreshes; returning false for anything else lets the drawer handle the
                    // touch itself.
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        if(LogSystem.getLogger().isDebugEnabled())
                            LogSystem.getLogger().debug("Slider touch at [" + (int)event.getRawX() + "," + (int)event.getRawY() + "]");
                        if(imageRect.contains((int)event.getRawX(),(int)event.getRawY())) {
                            if(LogSystem.getLogger().isDebugEnabled())
                                LogSystem.getLogger().debug("Refresh touched");
                            doRefresh();
                            return true;
                        }
                    }
                    return false;
                }
            });

            slider.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
                public void onDrawerOpened() {
                    getRefreshRect(sliderRefresh,imageRect);
                }
            });

            slider.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
                public void onDrawerClosed() {
                    getRefreshRect(sliderRefresh,imageRect);
                }
            });

            // slider_text must be a TextView; otherwise the cast throws and the rest of the setup
            // stops in the catch.
            this.statusBar = (TextView)sliderText;

            //VERY IMPORTANT THAT THIS HAPPENS BEFORE SECTIONS ARE CREATED
            if(SystemManager.getInstance().getAdSystem().isEnabled()) {
                LogSystem.getLogger().info("Creating ad view...");
                // The ad view is only added to marker after a successful update; on failure marker
                // is hidden and the content keeps its margin.
                this.adView = SystemManager.getInstance().getAdSystem().createAdView(this,marker);

                //Trigger the update of the ad
                IAdUpdateCallback callback = new IAdUpdateCallback() {

                    public void onAdUpdateSucceeded() {
                        marker.addView(adView);
                        marker.setVisibility(View.VISIBLE);
                        ViewGroup mainContentFlipper = (ViewGroup)findViewById(R.id.main_content_flipper);
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mainContentFlipper.getLayoutParams();
                        // The flipper gains adMargin more space at the bottom, for the ad row
                        // shown in marker.
                        params.bottomMargin += adMargin;
                        mainContentFlipper.setLayoutParams(params);
                    }

                    public void onAdUpdateFailed(int errorCode, String errorMessage) {
                        marker.setVisibility(View.GONE);
                        LogSystem.getLogger().warn("Failed to retrieve ad.  Code [" + errorCode + "], Msg [" + errorMessage + "]");
                    }
                };
                SystemManager.getInstance().getAdSystem().triggerAdUpdate(this.adView, callback);
            } else {
                if(LogSystem.getLogger().isDebugEnabled())
                    LogSystem.getLogger().debug("Ads disabled.  See previous log messages for reason.");
            }

            //Register the item click listeners
            GridView gridView = (GridView)findViewById(R.id.albumview);
            gridView.setOnItemClickListener(new AlbumThumbnailOnClickListener(this));

            ListView feedView = (ListView)findViewById(R.id.feedview);
            feedView.setOnItemClickListener(new FeedEntryOnClickListener(this));

            //This needs to be last since it may trigger showing a view that relies on the onClick events
            SectionOnClickListener sectionOnClickListener = new SectionOnClickListener(this,this.adView);
            Sections.initSections(this,sectionOnClickListener);

            // The refresh icon is hidden and the spinner shown while the first page loads; nothing
            // in this class swaps them back.
            showSliderProgess();

            //Get the last page stored or the home view
            if(SystemManager.getInstance().getHistorySystem().getLast() != null )
                SystemManager.getInstance().getHistorySystem().go(this, SystemManager.getInstance().getHistorySystem().getLast());
            else {
                // With no history, the home section is opened, and the view system picks its view
                // id from the section's type.
                Section section = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
                int viewId = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
                SystemManager.getInstance().getHistorySystem().go(this, section.getUrl(), section.getSectionName(), viewId);
            }
        } catch ( Exception e ) {
            ErrorHandler.handleException(e);
        }
    }

    @Override
    protected void handleThreadMessage(Message msg) {
        // What 10099 carries status text under the key "text". Text that StringUtils.isEmpty
        // counts as empty leaves the bar unchanged, and every other message goes to the message
        // system.
        if(msg.what == 10099) {
            String statusMessage = msg.getData().getString("text");
            if(!StringUtils.isEmpty(statusMessage)) {
                this.statusBar.setText(statusMessage);
            }
        } else {
            SystemManager.getInstance().getMessageSystem().handleMessage(this,msg);
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown runs in the reverse order of onCreate, ORM first and then SystemManager; an
        // exception is reported and super.onDestroy still runs.
        try {
            SystemManager.getInstance().getORMSystem().onDestroy(this);
            SystemManager.getInstance().onDestroy(this);
            // The ad is detached from its parent, if a successful update added it; a WebView ad is
            // destroyed, and the reference dropped, whether or not it was added.
            if(this.adView != null) {
                //Remove the ad
                ViewGroup vG = (ViewGroup) this.adView.getParent();
                if (vG != null) {
                    vG.removeView(adView);
                }
                if (adView instanceof WebView) {
                    ((WebView) adView).destroy();
                }
                this.adView = null;
            }
        } catch ( final Exception ex ) {
            ErrorHandler.handleException(ex);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Pause, start, resume and stop all call SystemManager before the ORM system, while
            // onDestroy stops the ORM first; each calls super after its own work.
            SystemManager.getInstance().onPause(this);
            SystemManager.getInstance().getORMSystem().onPause(this);
        } catch ( final Exception ex ) {
            ErrorHandler.handleException(ex);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            SystemManager.getInstance().onResume(this);
            SystemManager.getInstance().getORMSystem().onResume(this);
        } catch ( final Exception ex ) {
            ErrorHandler.handleException(ex);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        try {
            SystemManager.getInstance().onStart(this);
            SystemManager.getInstance().getORMSystem().onStart(this);
        } catch ( final Exception ex ) {
            ErrorHandler.handleException(ex);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            SystemManager.getInstance().onStop(this);
            SystemManager.getInstance().getORMSystem().onStop(this);
        } catch ( final Exception ex ) {
            ErrorHandler.handleException(ex);
        }
        super.onStop();
    }

    /**
     * The drawer takes every touch on its handle before its touch listener sees it, and a tap there
     * toggles it. A touch that starts on the refresh icon therefore finds the drawer locked, so that
     * only the slider's touch listener acts on it; any other touch unlocks it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        SlidingDrawer slider = (SlidingDrawer)this.findViewById(R.id.slider);
        if (slider != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // imageRect holds screen coordinates from getGlobalVisibleRect, so the raw event
            // coordinates are compared, not view-local ones.
            if (imageRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                slider.lock();
            } else {
                slider.unlock();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed, but the same back press still goes on to the history step
        // below.
        SlidingDrawer slider = ((SlidingDrawer)this.findViewById(R.id.slider) );
        if ( slider != null && slider.isOpened() ) {
            slider.animateClose();
        }

        //If we cannot go back in the history, go into actual back
        if(!SystemManager.getInstance().getHistorySystem().goToPrevious(this)) {
            super.onBackPressed();
        }
    }

    /**
     * The html screen's drawer returns the chosen section's position as its result; back returns
     * no data and stays where the user was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // resultCode carries the section's position, not RESULT_OK or RESULT_CANCELED; the section
        // is then opened through the history system as in onCreate.
        Section section = Sections.find(this, resultCode);
        int viewId = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
        SystemManager.getInstance().getHistorySystem().go(this, section.getUrl(), section.getSectionName(), viewId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = this.getMenuInflater();
        mi.inflate(R.menu.context_menu, menu);
        return true;
    }

    /**
     * Every transition this activity requests is replaced by none, since both animations are
     * forced to 0.
     */
    @Override
    public void overridePendingTransition(int enterAnim,int exitAnim){
        super.overridePendingTransition(0,0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sections opens the drawer and refresh reloads the page; any other item returns false so
        // the framework's default handling applies.
        switch(item.getItemId()) {
            case R.id.mnu_sections: {
                SlidingDrawer slider = ((SlidingDrawer)this.findViewById(R.id.slider) );
                if ( slider != null ) {
                    slider.animateOpen();
                }
                return true;
            }
            case R.id.mnu_refresh: {
                this.doRefresh();
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the last visited page, or the home section when the history is empty, by its URL.
     * The section config found for that URL picks the album grid or the feed list. The two
     * callbacks differ only in target view and first message code (10003 or 10001) and share 10007
     * and the slider id. Without a network connection it only shows an error dialog.
     */
    private void doRefresh() {
        if(ConnectionUtils.isNetworkAvailable(this)) {
            this.showSliderProgess();
            String url;
            String section;
            if(SystemManager.getInstance().getHistorySystem().getLast() != null ) {
                url = SystemManager.getInstance().getHistorySystem().getLast().url;
                section = SystemManager.getInstance().getHistorySystem().getLast().section;
            } else {
                Section s = SystemManager.getInstance().getConfigSystem().getAppConfig().getHomeSection();
                url = s.getUrl();
                section = s.getSectionName();
            }
            FeedLoadCallBack callback;
            // The lookup is keyed by page URL, so the page being refreshed must be one of the
            // configured sections.
            Section config = SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().get(url);
            if(config.getSectionType().equals("album")) {
                callback =  new FeedLoadCallBack(this,url,section,R.id.albumview,R.id.slider,10003,10007,false);
            } else {
                callback =  new FeedLoadCallBack(this,url,section,R.id.feedview,R.id.slider,10001,10007,false);
            }
            FeedManager.getInstance().updateFeedAsync(this,url,callback);

            //Trigger updating ad
            if(this.adView != null)
                SystemManager.getInstance().getAdSystem().triggerAdUpdate(this.adView,null);
        } else {
            DialogUtils.errorDialog(this,"No Internet Connection");
        }
    }

    //Show the progress bar
    private final void showSliderProgess() {
        // Both views are looked up on each call; the spinner becomes visible and the icon GONE.
        View imgRefresh = findViewById( R.id.slider_refresh );
        View imgProgress = findViewById( R.id.slider_progress );

        imgProgress.setVisibility(View.VISIBLE);
        imgRefresh.setVisibility(View.GONE);
    }

    /**
     * Fills rect with the icon's visible bounds in screen coordinates, then grows each side by 4.
     * A 40x40 icon at (100,200) gives the 48x48 box from (96,196) to (144,244), so touches just
     * outside the icon still count.
     */
    private final void getRefreshRect(CustomImageView sliderRefresh,Rect rect){
        sliderRefresh.getGlobalVisibleRect(rect);
        int fudge = 4;
        rect.inset(-fudge,-fudge);
    }
}
