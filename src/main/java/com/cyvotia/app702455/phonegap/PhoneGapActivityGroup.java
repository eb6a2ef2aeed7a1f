/*
 * Embeds PhoneGapActivity as a child activity. The group's own extras are copied onto a new
 * intent, the child is started through the local activity manager under the id "PhoneGapActivity",
 * and the child's decor view becomes this group's content.
 */
package com.cyvotia.app702455.phonegap;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class PhoneGapActivityGroup extends ActivityGroup {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, PhoneGapActivity.class);
		
		intent.putExtras(getIntent().getExtras());

		View v = getLocalActivityManager().startActivity("PhoneGapActivity",
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		
		setContentView(v);
	}
}
