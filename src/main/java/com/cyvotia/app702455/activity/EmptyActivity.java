package com.cyvotia.app702455.activity;

import android.os.Bundle;

import com.cyvotia.app702455.R;

//This class is used ONLY for tests
public class EmptyActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here, and no app systems are started.
		this.setContentView(R.layout.fortestsonly);
	}
}
