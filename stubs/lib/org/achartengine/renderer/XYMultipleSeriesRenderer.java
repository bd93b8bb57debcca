package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for achartengine's chart renderer: the settings the bar chart draws with. */
public class XYMultipleSeriesRenderer {
    private boolean applyBackgroundColor;
    private int backgroundColor;
    private float labelsTextSize = 10;
    private int[] margins = new int[] { 20, 30, 10, 20 };
    private double barSpacing;
    /**
     * The axis bounds default to 0 and the chart never derives them from the data, so each must be
     * set or the scale divides by zero; achartengine instead works out any unset bound from the
     * series.
     */
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    private boolean showLabels = true;
    private boolean showGrid;
    private boolean displayChartValues;
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    /** Top, left, bottom and right margins in pixels. */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** Gap between bars as a fraction of the bar width. */
    public double getBarSpacing() {
        return barSpacing;
    }

    public void setBarSpacing(double spacing) {
        barSpacing = spacing;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public boolean isShowLabels() {
        return showLabels;
    }

    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    // This chart draws no titles, legend, points or numeric x labels and offers no zoom or
    // clicks, so these settings have nothing to change.
    public void setAxisTitleTextSize(float size) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setPointSize(float size) {
    }

    public void setXLabels(int count) {
    }

    /**
     * The zoom and click settings are ignored here, whereas achartengine's view shows zoom buttons
     * and reacts to touches when they are enabled.
     */
    public void setZoomButtonsVisible(boolean visible) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setClickEnabled(boolean enabled) {
    }
}
