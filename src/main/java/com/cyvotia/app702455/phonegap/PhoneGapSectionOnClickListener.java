/*
 * Replaces the history-based navigation of SectionOnClickListener with a plain exit. The list
 * position of the picked section is handed back as the source activity's result code, and the
 * activity then finishes.
 */
package com.cyvotia.app702455.phonegap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyvotia.app702455.config.Section;
import com.cyvotia.app702455.section.SectionOnClickListener;

public class PhoneGapSectionOnClickListener extends SectionOnClickListener {

    public PhoneGapSectionOnClickListener(Activity source, View ad) {
        super(source, ad);
    }

    protected void goToSection(Section section, int position) {
        // The position travels as the result code itself, and the Intent carries no extras.
        source.setResult(position, new Intent());
        source.finish();
        // Called after finish() so that the closing runs without a transition animation.
        source.overridePendingTransition(0, 0);
    }

}
