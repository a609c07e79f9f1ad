/*
 * Relays monitoring's opt-in and opt-out events by setting the shared static OptInOutCore.state
 * and calling the owner's callback when one is set; an opt-in also logs a status once if optIn()
 * left it pending.
 */
package com.tm.core;

import com.tm.monitoring.ErrorReporter;
import com.tm.monitoring.Monitor;

final class CoreListener implements Monitor {
	final OptInOutCore owner;

	CoreListener(OptInOutCore core) {
		owner = core;
	}

	@Override
	public final void onOptedIn() {
		// Opt-in

		OptInOutCore.state = OptInOutCore.optedIn;

        if(owner.callback != null) {
            owner.callback.onOptIn();
        }

        if( OptInOutCore.notifyPending > 0) {
            OptInOutCore.notifyPending = 0;

            ErrorReporter errorReporter = ErrorReporter.getInstance();
            errorReporter.logOptIn(OptInOutCore.buildStatus(1));
        }
	}

	@Override
	public final void onOptedOut() {
        // Opt-out
        OptInOutCore.state = OptInOutCore.optedOut;

        if(owner.callback != null) {
            owner.callback.onOptOut();
        }
	}
}
