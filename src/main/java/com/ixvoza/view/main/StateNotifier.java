package com.ixvoza.view.main;

import com.tm.core.OptInOutCallback;

import java.util.Observable;

/**
 * 
 * when receiving notification from the opt-in/out status,
 * StateNotifier will notice its observer by implementing the OptInOutCallback
 * 
 */
public final class StateNotifier extends Observable implements OptInOutCallback {
	
	// members
	
	private static StateNotifier instance;
	
	private StateNotifier() {
	}
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized StateNotifier getInstance() {
		if (instance==null)
			instance = new StateNotifier();
		return instance;
	}
	
	@Override
	public final void onOptIn() {
		notifyChange();
	}

	@Override
	public final void onOptOut() {
		notifyChange();
	}

	public final void notifyChange() {
		// Observable ignores notifyObservers unless the changed flag is set first.
		setChanged();
		notifyObservers();
	}
	
}
