package org.achartengine.renderer;

/** Stand-in for achartengine's series renderer: the colour of a series. */
public class XYSeriesRenderer {
    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
