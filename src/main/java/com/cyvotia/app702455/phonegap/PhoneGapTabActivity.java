/*
 * Builds a screen that shows a PhoneGap page inside a single-tab TabHost, along with an optional
 * ad bar and a section list. onCreate sets a title-less layout and shows the "section" extra in
 * the slider text. It then adds one tab whose content is PhoneGapActivityGroup with the same
 * extras, and that group embeds PhoneGapActivity. When the ad system is enabled, an ad view is
 * created and added to the marker only after an update succeeds. The same ad view goes to the
 * section click listener, and onDestroy detaches and releases it.
 */
package com.cyvotia.app702455.phonegap;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.ads.IAdUpdateCallback;
import com.cyvotia.app702455.section.Sections;
import com.cyvotia.app702455.systems.LogSystem;

/**
 * Provides the entire infrastructure for the PhoneGap View
 */

public class PhoneGapTabActivity extends TabActivity {

    /**
     * Set in onCreate only when ads are enabled and null otherwise. Both the section listener and
     * onDestroy check it for null.
     */
    private View adView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phonegap_view);
        this.getWindow().setWindowAnimations(0);
        
        // Extras are read without a null check, so this activity needs them. A missing "section"
        // only leaves the slider text unchanged.
        Bundle extras = getIntent().getExtras();
        String section = extras.getString("section");
        if (section != null) {
            TextView sliderText = (TextView) findViewById(R.id.slider_text);
            sliderText.setText(section);
        }
        
        TabHost tabHost = getTabHost();

        Intent intent = new Intent().setClass(this, PhoneGapActivityGroup.class);
        // The tab content receives the same extras, so PhoneGapActivityGroup, and through it
        // PhoneGapActivity, see the same "section" value.
        intent.putExtras(getIntent().getExtras());

        TabHost.TabSpec spec = tabHost.newTabSpec("PhoneGapActivityGroup").setIndicator(
                "PhoneGapActivityGroup", getResources().getDrawable(R.drawable.icon)).setContent(
                intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);

        final LinearLayout marker = (LinearLayout) findViewById(R.id.ad_marker);
        if (SystemManager.getInstance().getAdSystem().isEnabled()) {
            adView = SystemManager.getInstance().getAdSystem().createAdView(this, marker);
           
            IAdUpdateCallback callback = new IAdUpdateCallback() {
                
                @Override
                public void onAdUpdateSucceeded() {
                    // The view joins the marker only on success. After a failed update it has no
                    // parent, and onDestroy then skips removeView.
                    marker.addView(adView);
                    marker.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAdUpdateFailed(int errorCode, String error) {
                    LogSystem.getLogger().warn("Failed to retrieve ad.  Code [" + errorCode + "], Msg [" + error + "]");                    
                }
            };
            
            SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, callback);
        }

        // adView is null here when ads are disabled, and the listener then skips its ad refresh on
        // each tap.
        PhoneGapSectionOnClickListener listener = new PhoneGapSectionOnClickListener(this, adView);
        Sections.initSections(this, listener);
    }

    
    @Override
    protected void onDestroy() {
        if (adView != null) {
            // The ad view is detached from its parent, if a successful update added it, before the
            // WebView is destroyed.
            ViewGroup vG = (ViewGroup) adView.getParent();
            if (vG != null) {
                vG.removeView(adView);
            }
            
            // An ad view that is a WebView is destroyed explicitly after it has left the view
            // tree.
            if (adView instanceof WebView) {
                ((WebView)adView).destroy();
            }
            
            adView = null;
        }
        
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole tab screen at once, and the zero animations remove its exit
        // transition.
        finish();
        overridePendingTransition(0, 0);
    }
}
