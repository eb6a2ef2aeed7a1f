/*
 * Opens a PhoneGap view for one section: the "section" extra is passed through
 * CryptoUtils.md5Hash, and that value names the asset folder whose index.html is loaded.
 */
package com.cyvotia.app702455.phonegap;

import android.os.Bundle;

import com.cyvotia.app702455.util.CryptoUtils;
import com.phonegap.DroidGap;

/**
 * Associating an Activity with a PhoneGap View for HTML5
 */
public class PhoneGapActivity extends DroidGap {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras with a "section" entry, because extras is used
        // without a null check.
        Bundle extras = getIntent().getExtras();
        
        String section = extras.getString("section");
        section = CryptoUtils.md5Hash(section);

        String path = "file:///android_asset/www/" + section + "/index.html";

        super.loadUrl(path);
    }
}
