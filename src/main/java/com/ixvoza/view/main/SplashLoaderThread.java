package com.ixvoza.view.main;

import com.tm.core.OptInOutCore;

/**
 * Shows the splash progress, then starts the next activity.
 * 
 */
final class SplashLoaderThread extends Thread {
	
	// members
	
	final SplashScreenActivity activity;
	
	SplashLoaderThread(SplashScreenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
		    if (activity.progressBar != null) { // progress animation
		    	for (int i = 0; i < 100; i++) {
		    		activity.progressBar.incrementProgressBy(1);
		    		sleep(10);					// display animation for about 1000ms
		    		// True for i = 0, 20, 40, 60 and 80, so the opt-in state is checked about
		    		// every 200 ms.
		    		if (i*10 % 200 == 0) {		// stop early once opted in
		    			if (OptInOutCore.isOptedIn()) {
							// Interrupting itself makes the next sleep throw, which ends the wait
							// early.
							interrupt();
						}
		    		}
		    	}
		    } else {
		    	sleep(500);						// display splash screen for about 500ms
		    }
		    
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// Runs after a normal end and after an interruption alike; a splash already finished
			// on pause (the user left) starts nothing.
			if (!activity.isFinishing()) {
				activity.startActivity(activity.nextIntent);
			}
		    activity.finish();
		}			
	}

}
