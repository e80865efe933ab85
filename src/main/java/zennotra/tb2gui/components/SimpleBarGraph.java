/*
 * Converts values on a [minValue, maxValue] scale into 0..1 fractions for its BarGraph parent. It
 * keeps one marker at the mark value and one bar that stretches from the mark to the current
 * value. Each setter stores its field, then pushes the recomputed fractions to the parent using
 * the saved ids.
 */
package zennotra.tb2gui.components;

import java.awt.Color;

public class SimpleBarGraph extends BarGraph {
    
    private double minValue;
    private double maxValue;
    private double markValue;
    
    private double value;
    
    private long markId;
    private long barId;
    
    public static final int green = 1, yellow = 2, red = 3, white = 4;
    private Color color;

    public SimpleBarGraph() {
        // The default scale is -1..1 with the mark at 0, so relPos(0) = 0.5.
        this(-1, 1, 0);
    }

    public SimpleBarGraph(int minValue, int maxValue, int markValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.markValue = markValue;
        this.color = Color.white;
        // A marker and a bar are created once here at their initial positions, and every setter only moves them by id.
        markId = addMarker(relPos(this.markValue), "", Color.white);
        // value is still 0.0 here, so the bar starts with zero length when the mark is also 0.
        barId = addBar(relPos(this.markValue), relPos(value), Color.white);
    }
    
    private double relPos(double nv)
    {
        // Example: with min -1 and max 1, a value of 0 gives 0.5 and 1 gives 1.0. Values outside
        // the range give fractions below 0 or above 1. If min equals max, the double division
        // yields Infinity or NaN.
        return (nv - minValue) / (maxValue - minValue);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        changeBarColor(barId, color);
    }
    
    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
        // The bar is always redrawn from the mark to the value, so it grows either way from the
        // marker.
        changeBarPos(barId, relPos(markValue), relPos(value));
    }

    public double getMarkValue() {
        return markValue;
    }

    public void setMarkValue(double markValue) {
        this.markValue = markValue;
        changeMarkerPos(markId, relPos(markValue));
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
        // Both positions depend on min and max through relPos, so changing the range must move the
        // bar and the marker together.
        changeBarPos(barId, relPos(markValue), relPos(value));
        changeMarkerPos(markId, relPos(markValue));
    }

    public double getMinValue() {
        return minValue;
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
        changeBarPos(barId, relPos(markValue), relPos(value));
        changeMarkerPos(markId, relPos(markValue));
    }
}
