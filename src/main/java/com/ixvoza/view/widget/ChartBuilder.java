package com.ixvoza.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;

/**
 * Builds the usage bar charts: one bar per {time, value} sample row, scaled to the largest value.
 */
public final class ChartBuilder {

	private final Context context;
	/** 0 = calls, 1 = data; both draw the same bars. */
	private final int kind;

	public ChartBuilder(Context context, int kind) {
		this.context = context;
		this.kind = kind;
	}

	/**
	 * Null or empty samples give an empty chart.
	 */
	public GraphicalView build(long[][] samples, int color) {
		return new GraphicalView(context, new BarChart(samples, color));
	}

	static final class BarChart extends AbstractChart {
		private final long[][] samples;
		private final int color;

		BarChart(long[][] samples, int color) {
			this.samples = samples;
			this.color = color;
		}

		@Override
		public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
			if (samples == null || samples.length == 0) {
				return;
			}
			long max = 1;
			for (long[] row : samples) {
				max = Math.max(max, row[1]);
			}
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			float slot = (float) width / samples.length;
			for (int i = 0; i < samples.length; i++) {
				float top = y + height - height * (float) Math.max(0, samples[i][1]) / max;
				canvas.drawRect(x + i * slot + slot / 8, top, x + (i + 1) * slot - slot / 8, y + height, paint);
			}
		}
	}
}
