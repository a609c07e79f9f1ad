/*
 * Splash screen that on each resume picks the next screen by opt-in state and hands itself to a
 * SplashLoaderThread, which starts that screen and finishes this one.
 */
package com.ixvoza.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.tm.core.OptInOutCore;
import com.ixvoza.view.LayoutIds;
import com.ixvoza.view.info.InfoActivity;
import com.ixvoza.view.usage.UsageActivity;

/**
 * Splash screen; forwards to the usage screen or the info screen.
 * 
 */
public class SplashScreenActivity extends Activity {
	ProgressBar progressBar;
	Intent nextIntent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_splashscreen);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here makes the loader thread see isFinishing and start nothing when the user
		// leaves.
		finish();
	}	

	@Override
	public void onResume() {
		super.onResume();
		if (OptInOutCore.isOptedIn()) {
			nextIntent = new Intent(this, UsageActivity.class);			
		} else {
			nextIntent = new Intent(this, InfoActivity.class);
		}
		
		// nextIntent is set first because the thread reads it when it ends.
		new SplashLoaderThread(this).start();
	}
	
}
