package com.j3d.gui.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Threshold panel with option whether to draw a rectangular threshold bar or
 * a rounded threshold bar etc.
 * 
 * <p><strong>Preset Usage:</strong><br>
 * The color panel can be set to be vertical or horizontal. The threshold has
 * value between 0 and 100 and separates the panel into two areas with colorA
 * in the part below or to the left respective of the threshold and colorB
 * in the area above or to the right of the threshold.
 * The bar sizes of the two bar designs can be specified with the 
 * setBarSize-method. See the specific design and the setBarSize-method for
 * further information.
 */
public class ThresholdColorPanel extends JPanel {
    /** arc size of the rounded rectangles */
    private static final int RECT_ARC_SIZE = 10;
    
    /** width of the transition gradient */
    private static final int SEPARATION_GRAD_WIDTH = 16;

    /** Design how the selection view should be drawn. This design produces
     * a rounded threshold bar.
     */
    public static final int DESIGN_ROUND = 0;
    
    /** Design how the selection view should be drawn. This design produces
     * a rectangular threshold bar.
     */
    public static final int DESIGN_RECT = 1;
    
    /** value between 0 and 100 determines the split of the colors colorA
     * and colorB of the bar.
     */
    private int threshold = 0;
    
    /** Determines the panel width or height regarding to vertical attribute.
     * The area is used to set the slider (optional) for example.
     */
    private int sliderPadding = 13;
    
    /** determines if the threshold separates colors vertically or horizontally. */
    private boolean vertical = false;
    
    /** this attribute specifies which design is rendered */
    private int design = DESIGN_ROUND;
    
    /** size/width of the bar */
    private int barSize = 18;
    
    /** threshold color A */
    private Color thresholdColorA = Color.GREEN.darker().darker();
    /** threshold color B */
    private Color thresholdColorB = Color.RED.darker();
    
    /**
     * Getter for the threshold value. A value between 0 and 100 is expected.
     * @return the value of the threshold
     */
    public int getThreshold() {
        return threshold;
    }

    /**
     * Getter for the padding at both ends of the bar.
     * @return the slider padding
     */
    public int getSliderPadding() {
        return sliderPadding;
    }
    
    /**
     * Getter for the orientation of the panel. A true value means vertical
     * orientation.
     * @return 
     */
    public boolean isVertical() {
        return vertical;
    }
    
    /**
     * Getter for the color of threshold part below respective to the left of it.
     * @return 
     */
    public Color getThresholdColorA() {
        return thresholdColorA;
    }
    
    /**
     * Getter for the color of threshold part above respective to the right of it.
     * @return 
     */
    public Color getThresholdColorB() {
        return thresholdColorB;
    }
    
    /**
     * Getter for the design of this bar.
     * @see ThresholdColorPanel#DESIGN_ROUND for further information.
     * @return a design-value
     */
    public int getDesign() {
        return design;
    }

    /**
     * Getter for the barSize.
     * @see ThresholdColorPanel#DESIGN_ROUND for further information.
     * @return 
     */
    public int getBarSize() {
        return barSize;
    }
    
    
    // SETTERS
    /**
     * different padding (useful for placing sliders) 
     * @param padding 
     */
    public void setSliderPadding(int padding) {
        this.sliderPadding = padding;
    }
    
    /**
     * Setter for the orientation of the panel. True means vertical orientation.
     * @param en 
     */
    public void setVertical(boolean en) {
        this.vertical = en;
    }

    /**
     * Setter for the threshold-value. A value between 0 and 100 is expected.
     * @param thresh 
     */
    public void setThreshold(int thresh) {
        // Values outside 0..100 are ignored without error, so the previous threshold stays in
        // effect; the drawing code depends on this range.
        if(thresh > 100 || thresh < 0) {
            return;
        }
        this.threshold = thresh;
    }
  
    /**
     * Set the used colors for the respective parts of the bar.
     * ColorA is the part below of the threshold (or to the left).
     * ColorB is the part above of the threshold (or to the right).
     * @param colorA
     * @param colorB 
     */
    public void setThresholdColor(Color colorA, Color colorB) {
        // A null argument leaves that color unchanged, so either color can be updated alone by
        // passing null for the other.
        if(null != colorA) {
            this.thresholdColorA = colorA;
        }
        if(null != colorB) {
            this.thresholdColorB = colorB;
        }
    }
    
    /**
     * Set the new bar design. One can choose between a rectangular bar and
     * a rounded bar design.
     * @param design use one of ThresholdColorPanel.DESIGN_*
     */
    public void setDesign(int design) {
        this.design = design;
    }

    /**
     * Set the size of the used bar-design.
     * @param size width or height of the bar
     */
    public void setBarSize(int size) {
        if(isVertical()) {
            // The new size must fit into the panel; before layout the width and height are 0,
            // so any size is accepted then.
            if(getWidth() == 0 || size < getWidth()) {
                this.barSize = size;
            }
        } else {
            if(getHeight() == 0 || size < getHeight()) {
                this.barSize = size;
            }
        }
    }
    
    
    @Override
    protected void paintComponent(Graphics g) {
        
        Graphics2D g2d = (Graphics2D) g;
        
        // The whole area is cleared and refilled with the background first, because the gradient
        // end caps blend into the background color.
        g2d.clearRect(0, 0, getWidth(), getHeight());
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        

        // Any design value other than DESIGN_RECT or DESIGN_ROUND paints only the background.
        if(DESIGN_RECT == this.design) {
            drawRectThresholdBar(g2d);
        } else if(DESIGN_ROUND == this.design) {
            drawRoundThresholdBar(g2d);
        }
        
    }
    
    /**
     * This method draws a rounded threshold bar. The bar size can be varied
     * @see ThresholdColorPanel#getBarSize and ThresholdColorPanel#setBarSize
     * @param g 
     */
    private void drawRoundThresholdBar(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        
        if(isVertical()) {
            int start = this.sliderPadding;
            int end = this.getHeight() - this.sliderPadding - 1;

            // The vertical bar grows from the bottom, so a higher threshold moves the border up.
            // With height 126 and padding 13, end is 112, and threshold 50 gives 112 - 99*50/100 =
            // 63.
            int thresholdBorder = end - (end - start) * this.threshold / 100;

            // The bar is centred across the panel; with width 40 and barSize 18 it starts at x =
            // 11.
            int widthStart = this.getWidth()/2-this.barSize/2;

            //thresholdColor has 100%
            if(this.threshold == 100) {
                g2d.setColor(this.thresholdColorA);
                g2d.fillRoundRect(widthStart, 0, this.barSize, this.getHeight()-1,
                                RECT_ARC_SIZE, RECT_ARC_SIZE);
            //thresholdColor has 0%
            } else if (this.threshold == 0) {
                g2d.setColor(this.thresholdColorB);
                g2d.fillRoundRect(widthStart, 0, this.barSize, this.getHeight()-1,
                                RECT_ARC_SIZE, RECT_ARC_SIZE);
            //there is a threshold layout
            } else {

                //draw threshold ColorA
                g2d.setColor(this.thresholdColorA);
                // The rounded cap covers the padding area at the bottom, and the rectangle runs
                // RECT_ARC_SIZE past end so it hides the cap's rounded upper corners.
                g2d.fillRoundRect(widthStart, this.getHeight()-this.sliderPadding,
                                  this.barSize, this.sliderPadding,
                                  RECT_ARC_SIZE, RECT_ARC_SIZE);
                g2d.fillRect(widthStart, thresholdBorder,
                                    this.barSize,
                                    end - thresholdBorder + RECT_ARC_SIZE);

                //draw thresholdColorB
                g2d.setColor(this.thresholdColorB);
                // The top cap in colorB is extended downwards by RECT_ARC_SIZE in the same way, so
                // the join with the straight part has no visible corners.
                g2d.fillRoundRect(widthStart, 0, this.barSize, start,
                                  RECT_ARC_SIZE, RECT_ARC_SIZE);
                g2d.fillRect(widthStart, start - RECT_ARC_SIZE,
                                    this.barSize,
                                    thresholdBorder - start + RECT_ARC_SIZE);

            
                // The gradient band is centred on the border, reaching SEPARATION_GRAD_WIDTH/2 to
                // each side, and it goes from colorB above to colorA below.
                int sepLineStart = thresholdBorder - SEPARATION_GRAD_WIDTH/2;
                GradientPaint grad = new GradientPaint(
                        widthStart, sepLineStart, this.thresholdColorB,
                        widthStart, sepLineStart + SEPARATION_GRAD_WIDTH, 
                        this.thresholdColorA);
                g2d.setPaint(grad);
                g2d.fillRect(widthStart,
                             thresholdBorder-SEPARATION_GRAD_WIDTH/2, 
                             this.barSize, 16);
            }

            // make it rounded with a round light layout
            int arcXStart = widthStart + this.barSize*35/100;
            // This size depends on widthStart, so it changes with the panel width as well as with
            // barSize, and part of the oval can fall outside the bar.
            int arcXSize = (widthStart + this.barSize-RECT_ARC_SIZE-2)*2;

            // Semi-transparent white (alpha 0x70 fading to 0x40) is laid over the colors as a
            // highlight; it is drawn after the colored parts so the colors show through.
            GradientPaint grad = new GradientPaint(arcXStart, 0, 
                                                   new Color(0x70FFFFFF,true),
                                                   arcXStart+arcXSize/2, 0, 
                                                   new Color(0x40FFFFFF,true));
                                                                 
            g2d.setPaint(grad);
            g2d.fillOval(arcXStart,
                         0,
                         arcXSize,
                         this.getHeight());
            
            // draw border
            g2d.setColor(Color.DARK_GRAY);
            // The border is drawn last so that neither the highlight nor the gradient covers it.
            g2d.drawRoundRect(widthStart,
                              0,
                              this.barSize, this.getHeight()-1,
                              RECT_ARC_SIZE, RECT_ARC_SIZE);
          //horizontal rounded bar
        } else {
            int start = this.sliderPadding;
            int end = this.getWidth() - this.sliderPadding - 1;

            // The horizontal bar grows from the left. With width 226 and padding 13, end is 212,
            // and threshold 25 gives 13 + 199*25/100 = 62.
            int thresholdBorder = start + (end - start) * this.threshold / 100;

            int heightStart = this.getHeight()/2-this.barSize/2;

            //thresholdColor has 100%
            if(this.threshold == 100) {
                g2d.setColor(this.thresholdColorA);
                g2d.fillRoundRect(0, heightStart, this.getWidth()-2,
                                this.barSize,
                                RECT_ARC_SIZE, RECT_ARC_SIZE);
            //thresholdColor has 0%
            } else if (this.threshold == 0) {
                g2d.setColor(this.thresholdColorB);
                g2d.fillRoundRect(0, heightStart, this.getWidth()-2,
                                this.barSize,
                                RECT_ARC_SIZE, RECT_ARC_SIZE);
            //there is a threshold layout
            } else {

                //draw thresholdColor
                g2d.setColor(this.thresholdColorA);
                // The left cap has the width of the padding, and the following rectangle starts
                // RECT_ARC_SIZE before start to square off the cap's right corners.
                g2d.fillRoundRect(0, heightStart, this.sliderPadding,
                                this.barSize,
                                RECT_ARC_SIZE, RECT_ARC_SIZE);
                g2d.fillRect(start-RECT_ARC_SIZE, heightStart,
                             RECT_ARC_SIZE+thresholdBorder-start, this.barSize);

                //draw otherColor
                g2d.setColor(this.thresholdColorB);
                // The right cap starts at end and the colorB rectangle runs RECT_ARC_SIZE past
                // end, so they overlap in the same way as on the left.
                g2d.fillRoundRect(end, heightStart, this.sliderPadding,
                                this.barSize,
                                RECT_ARC_SIZE, RECT_ARC_SIZE);
                g2d.fillRect(thresholdBorder, heightStart,
                             end-thresholdBorder+RECT_ARC_SIZE, this.barSize);

                //make gradient between colors
                int sepLineStart = thresholdBorder-SEPARATION_GRAD_WIDTH/2;
                GradientPaint grad = new GradientPaint(
                                    sepLineStart, heightStart, 
                                    this.thresholdColorA,
                                    sepLineStart+SEPARATION_GRAD_WIDTH, 
                                    heightStart, 
                                    this.thresholdColorB);
                g2d.setPaint(grad);
                g2d.fillRect(sepLineStart, heightStart,
                             SEPARATION_GRAD_WIDTH, this.barSize);
            }

            // make it rounded with a round light layout
            int arcYStart = heightStart+this.barSize*35/100;
            int arcYSize = (heightStart+this.barSize-RECT_ARC_SIZE-2)*2;

            // The last argument makes the gradient cyclic, so it repeats beyond its end points
            // instead of holding the end color.
            GradientPaint grad = new GradientPaint(0, arcYStart, 
                                                   new Color(0x70FFFFFF,true),
                                                   0, arcYStart+arcYSize/2,
                                                   new Color(0x40FFFFFF,true), true);
            g2d.setPaint(grad);
            g2d.fillOval(0, arcYStart, this.getWidth(), arcYSize);
            
            // draw border
            g2d.setColor(Color.DARK_GRAY);
            g2d.drawRoundRect(0, heightStart,
                              this.getWidth()-2, this.barSize,
                              RECT_ARC_SIZE, RECT_ARC_SIZE);
        }
    }
    
    /**
     * This method draws a rectangular threshold bar. The bar size can be varied
     * @see ThresholdColorPanel#getBarSize and ThresholdColorPanel#setBarSize
     * @param g 
     */
    private void drawRectThresholdBar(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        
        if(isVertical()) {
            int start = this.sliderPadding;
            // Unlike the other branches, end here is not reduced by 1.
            int end = this.getHeight() - this.sliderPadding;
            
            // The border is measured from the bottom, as in the rounded vertical design.
            int thresholdBorder = end - (end - start) * this.threshold / 100;
            
            int widthStart = this.getWidth()/2-this.barSize/2;
            
            // The padding areas fade from the background into the bar colors instead of being
            // capped.
            GradientPaint grad = new GradientPaint(0, 0, getBackground(),
                                                   0, this.sliderPadding, this.thresholdColorB);
            g2d.setPaint(grad);
            g2d.fillRect(widthStart, 0, this.barSize, this.sliderPadding);
            
            grad = new GradientPaint(0, end,
                                     this.thresholdColorA,
                                     0, end+this.sliderPadding,
                                     getBackground());
            g2d.setPaint(grad);
            g2d.fillRect(widthStart, end, this.barSize, end+this.sliderPadding);
            
            // the threshold color has a slide in the panel
            // so this is the 2nd color in the rect
            
                g2d.setColor(this.thresholdColorA);
                // colorA fills from the border down to end, and colorB fills from start up to the
                // border; the transition gradient is painted over their join afterwards.
                g2d.fillRect(widthStart, thresholdBorder, this.barSize,
                             end - thresholdBorder);
            
                // the slide color is before the threshold
                g2d.setColor(this.thresholdColorB);
                g2d.fillRect(widthStart, start, this.barSize,
                             thresholdBorder - start);
            
            int sepLineStart = thresholdBorder-SEPARATION_GRAD_WIDTH/2;
            grad = new GradientPaint(widthStart, sepLineStart,
                                     this.thresholdColorB,
                                     widthStart, sepLineStart+SEPARATION_GRAD_WIDTH,
                                     this.thresholdColorA);
            g2d.setPaint(grad);
            g2d.fillRect(widthStart, thresholdBorder-SEPARATION_GRAD_WIDTH/2, 
                         this.barSize, SEPARATION_GRAD_WIDTH);
        } else {
            int start = this.sliderPadding;
            int end = this.getWidth() - this.sliderPadding - 1;
            
            // The border is measured from the left, as in the rounded horizontal design.
            int thresholdBorder = start + (end - start) * this.threshold / 100;
            
            int heightStart = this.getHeight()/2-this.barSize/2;
            
            GradientPaint grad = new GradientPaint(0, 0, getBackground(),
                                                   this.sliderPadding, 0,
                                                   this.thresholdColorA);
            g2d.setPaint(grad);
            g2d.fillRect(0, heightStart, this.sliderPadding, this.barSize);
            
            // The right fade runs from end to the last pixel column, so it blends colorB into the
            // background across the padding.
            grad = new GradientPaint(end, 0, this.thresholdColorB, 
                                     this.getWidth()-1, 0,
                                     getBackground());
            g2d.setPaint(grad);
            g2d.fillRect(end, heightStart, this.sliderPadding, this.barSize);
            
            // the threshold has a slide in the panel
            // so this is the 2nd color in the rect
            
            g2d.setColor(this.thresholdColorA);
            g2d.fillRoundRect(start, heightStart, thresholdBorder - start,
                         this.barSize, 2, 2);
            
                // the slide color is before the threshold
                g2d.setColor(this.thresholdColorB);
                g2d.fillRoundRect(thresholdBorder, heightStart, end -thresholdBorder,
                             this.barSize, 2, 2);
            
            int sepLineStart = thresholdBorder - SEPARATION_GRAD_WIDTH/2;
            grad = new GradientPaint(sepLineStart, heightStart, 
                                     this.thresholdColorA,
                                     sepLineStart+SEPARATION_GRAD_WIDTH, heightStart,
                                     this.thresholdColorB);
            g2d.setPaint(grad);
            g2d.fillRect(sepLineStart, heightStart, SEPARATION_GRAD_WIDTH, this.barSize);
        }
        
    }
}
