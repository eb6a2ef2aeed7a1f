/*
 * Handles a tap on a section row. It closes the slider drawer if the activity has one and
 * refreshes the ad view if one was given. It then resolves the tapped position to a Section from
 * its own copy of the configured sections. goToSection navigates through the history system using
 * the section's URL and name plus the view type mapped from its section type. Subclasses override
 * goToSection to act differently.
 */
package com.cyvotia.app702455.section;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SlidingDrawer;

import com.cyvotia.app702455.R;
import com.cyvotia.app702455.SystemManager;
import com.cyvotia.app702455.activity.BaseActivity;
import com.cyvotia.app702455.config.Section;

import java.util.ArrayList;
import java.util.List;

public class SectionOnClickListener implements AdapterView.OnItemClickListener {

    protected Activity source;
    private View adView;
    private List<Section> sections;

    public SectionOnClickListener(Activity source, View ad) {
        this.source = source;
        // Copied from the same map values as SectionAdapter, so a list position names the same
        // section in both.
        this.sections = new ArrayList<Section>(SystemManager.getInstance().getConfigSystem().getAppConfig().getSections().values());
        this.adView = ad;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        SlidingDrawer drawer = (SlidingDrawer) source.findViewById(R.id.slider);
        if (drawer != null) {
            drawer.close();
        }
        
        if (adView != null) {
            // Passing a null callback means the outcome of this refresh is not acted on here.
            SystemManager.getInstance().getAdSystem().triggerAdUpdate(adView, null);
        }
        
        Section section = sections.get(position);
        goToSection(section, position);
    }

    protected void goToSection(Section section, int position) {
        int type = SystemManager.getInstance().getViewSystem().getViewForType(section.getSectionType());
        // The cast requires source to be a BaseActivity. PhoneGapSectionOnClickListener overrides
        // this method and makes no such cast.
        SystemManager.getInstance().getHistorySystem().go((BaseActivity) source, section.getUrl(), section.getSectionName(), type);
    }

}
