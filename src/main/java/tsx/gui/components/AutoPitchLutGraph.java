package tsx.gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * AutoPitchLutGraph is a self-painting representation of a LUT with pitch in
 * values on x and some other parameter (vrel, applied data, etc.) on y
 * {@link #setBins(String, String)}.
 * The bins are spread evenly over the x range; the view can optionally
 * zoom automatically to the valid bins and the mark.
 */
@SuppressWarnings("serial")
public class AutoPitchLutGraph extends JComponent {

  private static final Color DEFAULT_COLOR_BG = Color.BLACK;
  private static final Color DEFAULT_COLOR_FG = Color.LIGHT_GRAY;
  private static final Color DEFAULT_COLOR_MARKER = Color.RED;
  private static final Color DEFAULT_COLOR_GRID = Color.GRAY;
  private static final Color DEFAULT_COLOR_HIGHLIGHT = Color.WHITE;
  private static final Color DEFAULT_COLOR_SPLINE = Color.BLUE;
  private static final Color DEFAULT_COLOR_INVBIN = Color.DARK_GRAY;
  private static final Color DEFAULT_COLOR_VLDBIN = Color.GREEN;

  // Settings:
  private double xMin = 0;
  private double xMax = 355;
  private double xMinView = 8.5;
  private double xMaxView = 30;
  private double yMin = -16000.0;
  private double yMax = +16000.0;
  private double yMinView = -16000.0;
  private double yMaxView = +16000.0;
  private double[] binsx = null;
  private double[] binsy = null;
  private Color splineColor = Color.blue;
  private Color vldBinColor = Color.green;
  private Color invBinColor = Color.darkGray;
  private Color markColor = Color.red;
  private Color gridColor = Color.gray;
  private Color scaleColor = Color.white;
  private boolean splineVisible = true;
  private boolean binsVisible = true;
  private boolean markXVisible = false;
  private boolean markYVisible = false;
  private boolean gridVisible = false;
  private boolean scaleVisible = true;
  private int gridX = 4;
  private int gridY = 4;
  private double markX = 0;
  private double markY = 0;
  private boolean autoZoom = false;
  private long lastChangeMillis = 0;

  // Private member variables:
  private double xScale;
  private double yScale;
  private double xNull;
  private double yNull;
  private int xOff;
  private int yOff;

  /**
   * Set x range (and reset view).
   * 
   * @param min
   *          Minimum value.
   * @param max
   *          Maximum value.
   * @see #setXRangeView(double, double)
   */
  public void setXRange(double min, double max) {
    // Empty or reversed ranges are ignored silently, which keeps the divisions in the scale and
    // bin math away from zero.
    if (min < max) {
      xMin = min;
      xMax = max;
      xMinView = min;
      xMaxView = max;
      repaint();
    }
  } // End: setXRange(double, double) ----------------------

  /**
   * Set x range for view, which may be smaller than the full range
   * (zoomed in).
   * 
   * @param min
   *          View minimum value
   * @param max
   *          View maximum
   * @see #setXRange
   */
  public void setXRangeView(double min, double max) {
    if (min < max) {
      System.out.println("Setting range to [" + min + ", " + max
          + "]");
      xMinView = min;
      xMaxView = max;
      repaint();
    }
  } // End: setXRangeView(double, double) --------------------

  /**
   * Set y range for data bins.
   */
  public void setYRange(double min, double max) {
    if (min < max) {
      yMin = min;
      yMax = max;
      repaint();
    }
  } // End: setYRange(double, double) ----------------------

  /**
   * Removes all bins.
   */
  public void clearBins() {
    binsx = null;
    binsy = null;
    repaint();
  } // End: clearBins() ------------------------------------

  /**
   * Returns true if the input bins are defined and valid.
   */
  public boolean hasValidBins() {
    // At least two points are needed because bin spacing divides by length minus one.
    return (binsx != null) && (binsy != null) && (binsx.length > 1)
        && (binsx.length == binsy.length);
  } // End: hasValidBins() --------------------------------

  /**
   * Checks the input value for bound validity.
   * 
   * @param x
   *          The value to compare to min/max.
   * @param y
   *          The value to compare to min/max.
   * @return true if the given value is within the min/max x/y range.
   */
  public boolean isValidBin(double x, double y) {
    return (x >= xMin) && (x <= xMax) && (y >= yMin)
        && (y <= yMax);
  } // End: isValidBin(double, double) ---------------------

  /**
   * Returns the index of the bin at the current mark. If no bins are
   * set, then -1 is returned.
   * 
   * @return The bins index, else -1 if there are no bins.
   * @see {@link #getNumBins()}, {@link #getBinNumber(double)}
   */
  public int getActiveBin() {
    if (binsx == null) {
      return -1;
    }
    else {
      // The active bin is the bin nearest to the mark value:
      return getBinNumber(markX);
    }
  } // End: getActiveBin() ---------------------------------

  /**
   * Returns the bin number for the x value.
   * 
   * @param x
   *          Some value that may exist within or outside the bin range
   *          xMin-xMax.
   * @return The bin number that the x value would exist in.
   */
  public int getBinNumber(double x) {
    // Rounds to the nearest bin point; for 11 bins over 0..100, x = 14 gives floor(0.5 + 1.4) = 1.
    // Values outside the range give indices below 0 or past the end. Bins must be set, or this
    // throws.
    return (int) Math
        .floor(0.5 + (binsx.length - 1) * (x - xMin) / (xMax - xMin));
  } // End: getBinNumber(double) --------------------------

  /**
   * Returns the x position at which the bin with the given index
   * starts.
   * 
   * @param index
   *          The bin index (does <i>not</i> need to exist).
   * @return The x value at which the bin with the given index starts, or
   *         the index itself if no bins are set.
   */
  public double getBinStartX(int index) {
    if (binsx == null) {
      return index;
    }
    else {
      // Bin i spans half a spacing on each side of its point; for 11 bins over 0..100, bin 1
      // starts at 5 and bin 2 at 15.
      return xMin + (index - 0.5) * (xMax - xMin)
          / (binsx.length - 1);
    }
  } // End: getBinStartX(int) -----------------------------

  /**
   * Returns the number of bins (precisely: points describing bins).
   * 
   * @return The number of bins, else 0 if the bins are not defined or
   *         are not valid.
   */
  public int getNumBins() {
    return this.hasValidBins() ? binsx.length : 0;
  } // End: getNumBins -------------------------------------

  /**
   * Decodes the comma-separated String S and returns a list of decoded
   * double values.
   * 
   * @param s
   *          The string containing double values.
   * @return An array containing the decoded values, or null if fewer
   *         than two values are given or a value is not a number.
   */
  private static double[] decodeDoubleList(String s) {
    String[] s2 = s.split(",");
    // A single value, including an empty string, is rejected, so a set of bins always has at least
    // two points.
    if (s2.length < 2) {
      System.err.println("decodeDoubleList: split failed - " + s);
      return null;
    }
    double[] result = new double[s2.length];
    try {
      for (int i = 0; i < s2.length; i++) {
        result[i] = Double.parseDouble(s2[i]);
      }
      return result;
    }
    catch (NumberFormatException nfe) {
      System.err.println("decodeDoubleList: NumberFormatException - "
          + nfe.getMessage());
      return null;
    }
  } // End: decodeDoubleList(String) ----------------------

  /**
   * Sets bins array (bins point description).
   * <p>
   * Also repaints the set bin values.
   * 
   * @param x Comma-separated bin x values.
   * @param y Comma-separated bin y values.
   */
  public void setBins(String x, String y) {
    // Either list may end up null or the two lists may differ in length; hasValidBins guards every
    // use of them.
    binsx = decodeDoubleList(x);
    binsy = decodeDoubleList(y);
    repaint();
  }

  public void setMarkX(double x) {
    markX = x;
    repaint();
  }

  public double getMarkX() {
    return markX;
  }

  public void setMarkY(double y) {
    markY = y;
    repaint();
  }

  public double getMarkY() {
    return markY;
  }

  /**
   * Returns the number of vertical divisions.
   * 
   * @return The number of vertical divisions.
   * @see {@link #setGridX(int)}
   */
  public int getGridX() {
    return gridX;
  } // End: getGridX() -------------------------------------

  /**
   * Sets the number of vertical divisions to draw.
   * <p>
   * To activate the vertical grid,
   * use {@link AutoPitchLutGraph#setGridVisible(boolean)}.
   * 
   * @param gridX
   *          The number of grid segments vertically left-to-right.
   * @see {@link #setGridVisible(boolean)}
   */
  public void setGridX(int gridX) {
    if (gridX > 0) {
      this.gridX = gridX;
    }
  } // End: setGridX(int) ----------------------------------

  /**
   * Returns the number of horizontal divisions.
   * 
   * @return The number of horizontal divisions.
   * @see {@link #setGridY(int)}
   */
  public int getGridY() {
    return gridY;
  } // End: getGridY() -------------------------------------

  /**
   * Sets the number of horizontal divisions to draw.
   * <p>
   * To activate the horizontal grid,
   * use {@link AutoPitchLutGraph#setGridVisible(boolean)}.
   * 
   * @param gridY
   *          The number of grid segments horizontally top-to-bottom.
   * @see {@link #setGridVisible(boolean)}
   */
  public void setGridY(int gridY) {
    if (gridY > 0) {
      this.gridY = gridY;
    }
  } // End: setGridY(int gridY) ----------------------------

  /**
   * Constructs the graph with default colors.
   */
  public AutoPitchLutGraph() {
    initialize(
        DEFAULT_COLOR_BG, DEFAULT_COLOR_FG, DEFAULT_COLOR_SPLINE,
        DEFAULT_COLOR_INVBIN, DEFAULT_COLOR_VLDBIN,
        DEFAULT_COLOR_MARKER, DEFAULT_COLOR_GRID,
        true, true, true, true, true);
    repaint();
  }

  private int xPos(double x) {
    // These use the scale and offsets from the last paint, so positions are only meaningful during
    // or after paintComponent.
    return (int) ((x - xNull) * xScale) + xOff;
  }

  private int yPos(double y) {
    return (int) ((y - yNull) * yScale) + yOff;
  }

  private static Color inactive(Color c) {
    return desaturate(c, 0.5, 0.5);
  }

  private static Color disabled(Color c) {
    return desaturate(c, 0.2, 0.8);
  }

  private static Color desaturate(Color c, double sfact, double bfact) {
    float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(),
        c.getBlue(), null);
    hsb[1] *= sfact;
    hsb[2] *= bfact;
    return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
  }

  private void drawScale(Graphics2D g2d) {
    g2d.setColor(scaleColor);
    double delta = xMaxView - xMinView;
    double step = 1.0;
    // Picks a tick step of 1, 2 or 5 times a power of ten, giving about 5 to 10 ticks; a view
    // width of 21.5 gives step 10 first, then 5, because 2 times 10 is not above 21.5 but 5 times
    // 10 is.
    while (10 * step < delta) {
      step *= 10.0;
    }
    if (2 * step > delta) {
      step *= 0.2;
    }
    else if (5 * step > delta) {
      step *= 0.5;
    }
    // Ticks are handled in tenths so that the first tick lines up with a multiple of the step; a
    // view minimum of 8.5 and a step of 5 give a first tick of 5.0, left of the view.
    int istep10 = (int) Math.round(10 * step);
    int imin10 = (int) Math.round(10 * xMinView);

    double tick = (imin10 - imin10 % istep10) / 10.0;

    int h = getHeight() / 80; // length of ticks
    while (tick < xMaxView) {
      g2d.drawLine(xPos(tick), 0, xPos(tick), h);
      String s = String.format("%.1f mm", tick);
      int w = g2d.getFontMetrics().stringWidth(s);
      g2d.drawString(s, xPos(tick) - w / 2, h
          + g2d.getFontMetrics().getHeight());
      tick += step;
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    // The zoom runs before the scale is computed, so a changed view takes effect in this same
    // paint.
    performAutoZoom();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    int w = getWidth();
    int h = getHeight();
    g2d.setColor(getBackground());
    g2d.fillRect(0, 0, getWidth(), getHeight());
    g2d.setColor(getForeground());
    g2d.setFont(new Font("Arial", Font.BOLD, 9));

    xScale = (w - 1) / (xMaxView - xMinView);
    xNull = xMinView;
    xOff = 0;
    // Negative y scale puts yMinView at the bottom pixel row h - 1 and yMaxView at the top.
    yScale = (1 - h) / (yMaxView - yMinView);
    yNull = yMinView;
    yOff = h - 1;

    if (binsVisible && hasValidBins()) {
      int active = getActiveBin();
      for (int i = 0; i < binsx.length; i++) {
        Color actColor = isValidBin(binsx[i], binsy[i]) ? vldBinColor
            : invBinColor;
        if (i != active) {
          actColor = inactive(actColor);
        }
        if (!isEnabled()) {
          actColor = disabled(actColor);
        }
        int start = xPos(getBinStartX(i));
        // The bin's right edge is one pixel before the next bin starts, so adjacent bins do not
        // overlap.
        int end = xPos(getBinStartX(i + 1)) - 1;
        g2d.setColor(actColor);
        g2d.fillRect(start, 0, end - start, h - 1);
        g2d.setColor(inactive(actColor));
        g2d.drawRect(start, 0, end - start, h - 1);
      }
    }
    if (gridVisible) {
      int x;
      int y;
      Color actColor = gridColor;
      if (!isEnabled()) {
        actColor = disabled(actColor);
      }
      g2d.setColor(actColor);
      for (x = 0; x <= gridX; x++) {
        int posX = x * (w - 1) / gridX;
        g2d.drawLine(posX, 0, posX, h - 1);
      }
      for (y = 0; y <= gridY; y++) {
        int posY = y * (h - 1) / gridY;
        g2d.drawLine(0, posY, w - 1, posY);
      }
    }
    if (splineVisible && hasValidBins()) {
      // Two extra slots hold the flat lead-in from xMin and the flat tail to xMax.
      int[] x = new int[binsx.length + 2];
      int[] y = new int[binsy.length + 2];
      int j = 0;
      for (int i = 0; i < binsx.length; i++) {
        if (isValidBin(binsx[i], binsy[i])) {
          if (j == 0) {
            x[j] = xPos(xMin);
            y[j] = yPos(binsy[i]);
            j++;
          }
          x[j] = xPos(binsx[i]);
          y[j] = yPos(binsy[i]);
          j++;
          // The tail point is overwritten at every valid bin, so it always carries the y value of
          // the last valid bin.
          x[j] = xPos(xMax);
          y[j] = yPos(binsy[i]);
        }
      }
      if (j > 0) {
        // j indexes the tail point, so adding one gives the point count, including both ends.
        j++; // length of array is one higher than index
        Color actColor = splineColor;
        if (!isEnabled()) {
          actColor = disabled(actColor);
        }
        g2d.setColor(actColor);
        g2d.drawPolyline(x, y, j);
        // Boxes mark only the real bin points, leaving out the lead-in and tail.
        for (int n = 1; n < j - 1; n++) {
          g2d.drawRect(x[n] - 3, y[n] - 3, 6, 6);
        }
      }
    }
    Color actColor = markColor;
    if (!isEnabled()) {
      actColor = disabled(actColor);
    }
    g2d.setColor(actColor);
    if (markXVisible) {
      g2d.drawLine(xPos(markX), 0, xPos(markX), h - 1);
    }
    if (markYVisible) {
      g2d.drawLine(0, yPos(markY), w - 1, yPos(markY));
    }
    if (scaleVisible) {
      drawScale(g2d);
    }
  }

  private void initialize(Color bgColor, Color fgColor,
      Color splColor, Color ibinColor, Color vbinColor,
      Color markColor, Color gridColor, boolean binsVis,
      boolean splVis, boolean gridVis, boolean markXVis,
      boolean markYVis) {
    this.setBackground(bgColor);
    this.setForeground(fgColor);
    this.splineColor = splColor;
    this.vldBinColor = vbinColor;
    this.invBinColor = ibinColor;
    this.markColor = markColor;
    this.gridColor = gridColor;
    this.binsVisible = binsVis;
    this.splineVisible = splVis;
    this.markXVisible = markXVis;
    this.markYVisible = markYVis;
    this.gridVisible = gridVis;
  }

  private void performAutoZoom() {
    if (autoZoom && hasValidBins()) {
      // Starts from an inverted range so that the first comparisons always replace both bounds.
      double min = xMax;
      double max = xMin;
      double pl;
      double ph;
      long delta;
      // data bins around active mark bar - 1 ... 1
      pl = getBinStartX(getActiveBin() - 1);
      // The view covers one bin before the active bin and one after it.
      ph = getBinStartX(getActiveBin() + 2);
      if (pl < min) {
        min = pl;
      }
      if (ph > max) {
        max = ph;
      }
      // first and last data bins with value - may be distant
      int i;
      for (i = 0; (i < binsx.length)
          && (!isValidBin(binsx[i], binsy[i])); i++) {
        ;
      }
      // If no bin is valid, i ends at the array length and at -1 here, so these bounds still give
      // finite values.
      pl = getBinStartX(i - 1);
      if (pl < min) {
        min = pl;
      }
      for (i = binsx.length - 1; (i >= 0)
          && (!isValidBin(binsx[i], binsy[i])); i--) {
        ;
      }
      ph = getBinStartX(i + 2);
      if (ph > max) {
        max = ph;
      }
      delta = System.currentTimeMillis() - lastChangeMillis;
      // Within 2 seconds of the last zoom change the view can only grow, not shrink; this damps
      // jitter while the mark moves.
      if ((min > xMinView) && (delta < 2000)) {
        min = xMinView;
      }
      if ((max < xMaxView) && (delta < 2000)) {
        max = xMaxView;
      }
      if ((min != xMinView) || (max != xMaxView)) {
        setXRangeView(min, max);
        // The time is stamped after each change, so the 2-second window restarts with every change
        // of zoom.
        lastChangeMillis = System.currentTimeMillis();
      }
    }
  }

  public boolean isSplineVisible() {
    return splineVisible;
  }

  public void setSplineVisible(boolean splineVisible) {
    this.splineVisible = splineVisible;
    repaint();
  }

  public boolean isBinsVisible() {
    return binsVisible;
  }

  public void setBinsVisible(boolean binsVisible) {
    this.binsVisible = binsVisible;
    repaint();
  }

  public Color getGridColor() {
    return gridColor;
  }

  public void setGridColor(Color gridColor) {
    this.gridColor = gridColor;
    repaint();
  }

  public boolean isGridVisible() {
    return gridVisible;
  }

  public void setGridVisible(boolean gridVisible) {
    this.gridVisible = gridVisible;
    repaint();
  }

  public boolean isScaleVisible() {
    return scaleVisible;
  }

  public void setScaleVisible(boolean isScaleVisible) {
    this.scaleVisible = isScaleVisible;
    repaint();
  }

  public Color getInvBinColor() {
    return invBinColor;
  }

  public void setInvBinColor(Color invBinColor) {
    this.invBinColor = invBinColor;
    repaint();
  }

  public Color getMarkColor() {
    return markColor;
  }

  public void setMarkColor(Color markColor) {
    this.markColor = markColor;
    repaint();
  }

  public boolean isMarkXVisible() {
    return markXVisible;
  }

  public void setMarkXVisible(boolean markXVisible) {
    this.markXVisible = markXVisible;
    repaint();
  }

  public boolean isMarkYVisible() {
    return markYVisible;
  }

  public void setMarkYVisible(boolean markYVisible) {
    this.markYVisible = markYVisible;
    repaint();
  }

  public Color getSplineColor() {
    return splineColor;
  }

  public void setSplineColor(Color splineColor) {
    this.splineColor = splineColor;
    repaint();
  }

  public Color getVldBinColor() {
    return vldBinColor;
  }

  public void setVldBinColor(Color vldBinColor) {
    this.vldBinColor = vldBinColor;
    repaint();
  }

  public boolean isAutoZoom() {
    return autoZoom;
  }

  public void setAutoZoom(boolean autoZoom) {
    this.autoZoom = autoZoom;
    repaint();
  }

}
