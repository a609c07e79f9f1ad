package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

/**
 * Stand-in for AChartEngine's org.achartengine.chart.AbstractChart (compile and host stand-in; the
 * library is not on Maven Central). A chart draws itself into the given area of a canvas.
 */
public abstract class AbstractChart implements Serializable {

	public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
