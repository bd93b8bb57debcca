package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Stand-in for achartengine's bar chart: axes, grid, one bar per point of each series (series side
 * by side), the value above each bar and the renderer's text labels under the x axis.
 */
public class BarChart {
    /**
     * Only the default side-by-side type exists in this stub, while achartengine also offers
     * stacked bars.
     */
    public enum Type {
        DEFAULT
    }

    /**
     * The y axis always gets five intervals (six labels) here, whereas achartengine takes the
     * count from the renderer's y-label setting.
     */
    private static final int Y_LABELS = 5;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * This stub draws from the canvas origin over the given size, whereas achartengine's draw also
     * takes the x and y position of the chart area.
     */
    public void draw(Canvas canvas, int width, int height, Paint paint) {
        XYMultipleSeriesRenderer r = renderer;
        if (r.isApplyBackgroundColor()) {
            canvas.drawColor(r.getBackgroundColor());
        }
        int[] margins = r.getMargins(); // top, left, bottom, right
        float left = margins[1];
        float top = margins[0];
        float right = width - margins[3];
        float bottom = height - margins[2];
        double xMin = r.getXAxisMin();
        double yMin = r.getYAxisMin();
        double xScale = (right - left) / (r.getXAxisMax() - xMin);
        double yScale = (bottom - top) / (r.getYAxisMax() - yMin);
        paint.setTextSize(r.getLabelsTextSize());
        paint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i <= Y_LABELS; i++) {
            double value = yMin + (r.getYAxisMax() - yMin) * i / Y_LABELS;
            float y = (float) (bottom - (value - yMin) * yScale);
            if (r.isShowGrid()) {
                paint.setColor(Color.GRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (r.isShowLabels()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawText(format(value), left / 2, y, paint);
            }
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        canvas.save();
        canvas.clipRect(left, 0, right, height);
        if (r.isShowLabels()) {
            paint.setColor(Color.LTGRAY);
            for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
                float x = (float) (left + (label.getKey() - xMin) * xScale);
                canvas.drawText(label.getValue(), x, bottom + r.getLabelsTextSize() + 2, paint);
            }
        }
        int seriesCount = dataset.getSeriesCount();
        float barWidth = (float) (xScale / (1 + r.getBarSpacing()) / seriesCount);
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int color = r.getSeriesRendererAt(s).getColor();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - xMin) * xScale
                        + barWidth * (s - seriesCount / 2f));
                float y = (float) (bottom - (series.getY(i) - yMin) * yScale);
                paint.setColor(color);
                canvas.drawRect(x, y, x + barWidth, bottom, paint);
                if (r.isDisplayChartValues()) {
                    canvas.drawText(format(series.getY(i)), x + barWidth / 2, y - 3, paint);
                }
            }
        }
        canvas.restore();
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
