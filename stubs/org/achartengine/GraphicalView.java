package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/**
 * Stand-in for AChartEngine's org.achartengine.GraphicalView (compile and host stand-in; the
 * library is not on Maven Central). A View that lets its chart draw over the whole view.
 */
public class GraphicalView extends View {

	private final AbstractChart chart;
	private final Paint paint = new Paint();

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	public void repaint() {
		postInvalidate();
	}
}
