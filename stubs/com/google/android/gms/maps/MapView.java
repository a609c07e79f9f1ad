package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services' com.google.android.gms.maps.MapView (compile and host
 * stand-in). A plain grey view holding one GoogleMap; the lifecycle calls do nothing.
 */
public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
	}

	public final GoogleMap getMap() {
		return map;
	}

	public final void onCreate(Bundle savedInstanceState) {
	}

	public final void onResume() {
	}

	public final void onPause() {
	}

	public final void onDestroy() {
	}

	public final void onLowMemory() {
	}

	public final void onSaveInstanceState(Bundle outState) {
	}
}
