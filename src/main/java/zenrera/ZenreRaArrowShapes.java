/*
 * Swing component that paints an arrow lengthwise, or along its height when vertical is set. With
 * doubleArrow it outlines a closed shape: a shaft band plus optional heads at each end, optionally
 * filled in the background colour, with the component name centred on top. Without it, it draws
 * one centre line with open chevrons at the selected ends. All fields are read only while painting
 * and no setter repaints, so a repaint is needed after any change.
 */
package zenrera;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ZenreRaArrowShapes extends JComponent {
    
    public ZenreRaArrowShapes(){
        setOpaque(true);
        setBackground(new Color(0x80FAFF));
        setForeground(new Color(0xFFFFFF));
        setMinimumSize(new Dimension(30, 9));
        setPreferredSize(new Dimension(60, 40));
    }
    
    /**
     * thickness sets the shaft band as a fraction of the cross size and matters only in double
     * mode; arrowsize scales each head's length against half the cross size.
     */
    private double thickness = 0.5;
    private double arrowsize = 1.0;
    private int strokeSize = 4;
    
    private boolean vertical = false;
    private boolean doubleArrow = false;
    private boolean filled = false;
    private boolean leftArrow = false;
    private boolean rightArrow = true;
    
    
    public void setDoubleArrow(boolean b) {
        doubleArrow = b;
    }
    
    public boolean isDoubleArrow() {
        return doubleArrow;
    }
    
    public double getArrowsize() {
        return arrowsize;
    }
    
    public void setArrowsize(double arrowsize) {
        this.arrowsize = arrowsize;
    }
    
    public boolean isFilled() {
        return filled;
    }
    
    public void setFilled(boolean filled) {
        this.filled = filled;
    }
    
    public boolean isLeftArrow() {
        return leftArrow;
    }
    
    public void setLeftArrow(boolean leftArrow) {
        this.leftArrow = leftArrow;
    }
    
    public boolean isRightArrow() {
        return rightArrow;
    }
    
    public void setRightArrow(boolean rightArrow) {
        this.rightArrow = rightArrow;
    }
    
    public int getStrokeSize() {
        return strokeSize;
    }
    
    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }
    
    public double getThickness() {
        return thickness;
    }
    
    public void setThickness(double thickness) {
        this.thickness = thickness;
    }
    
    public boolean isVertical() {
        return vertical;
    }
    
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
    
    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(getFont());
        g2d.setStroke(new BasicStroke(strokeSize, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 20f));
        
        // xsize runs along the arrow and ysize across it. For vertical arrows both are taken
        // swapped, and the coordinates are swapped back at draw time.
        double ysize,xsize;
        if (vertical) {
            ysize = getBounds().getWidth();
            xsize = getBounds().getHeight();
        } else {
            xsize = getBounds().getWidth();
            ysize = getBounds().getHeight();
        }
        final int x0 = 0;
        final int x1 = (int)(arrowsize*ysize/2d);
        final int x2 = (int)(xsize-1-arrowsize*ysize/2d);
        final int x3 = (int)(xsize-1);
        
        final int y0 = 0;
        // Example for a horizontal 60×40 component with default settings: x1=20, x2=39, x3=59,
        // y1=9, y2=19, y3=29, y4=39.
        final int y1 = (int)((ysize-1)/2-ysize/2*thickness);
        final int y2 = (int)((ysize-1)/2);
        final int y3 = (int)((ysize-1)/2+ysize/2*thickness);
        final int y4 = (int)(ysize-1);
        
        if (doubleArrow) {
            // Only indices 0–9 are drawn; the eleventh slot is never passed to the draw calls.
            int px[] = new int[11];
            int py[] = new int[11];
            // Each head flag picks between a pointed end and a flat one. With no left head, points
            // 0–2 and 8–9 all land on x0, so the ends stay flat. The default outline is
            // (0,9),(0,9),(0,9),(39,9),(39,0),(59,19),(39,39),(39,29),(0,29),(0,29).
            px[0] = x0;     py[0] = leftArrow?y2:y1;
            px[1] = leftArrow?x1:x0;     py[1] = leftArrow?y0:y1;
            px[2] = px[1];  py[2] = y1;
            px[3] = rightArrow?x2:x3;     py[3] = py[2];
            px[4] = px[3];  py[4] = rightArrow?y0:y1;
            px[5] = x3;     py[5] = rightArrow?y2:y1;
            px[6] = px[3];  py[6] = rightArrow?y4:y3;
            px[7] = px[3];  py[7] = y3;
            px[8] = px[1];  py[8] = py[7];
            px[9] = px[1];  py[9] = leftArrow?y4:y3;
            // 10th point joins up with the first
            
            // get the right point to use
            int rpx[],rpy[];
            // Exchanging the arrays transposes each point to undo the size swap above.
            if (vertical) {
                rpx = py;
                rpy = px;
            } else {
                rpx = px;
                rpy = py;
            }
            
            // The fill is painted before the outline so that the foreground edge stays visible.
            if (filled) {
                g2d.setColor(getBackground());
                g2d.fillPolygon(rpx,rpy,10);
            }
            
            g2d.setColor(getForeground());
            g2d.drawPolygon(rpx,rpy,10);
            
            
            String name = getName();
            if (name != null){
                int fontSizeX = g2d.getFontMetrics().stringWidth(name);
                // The baseline is placed half of 0.8 × font size below the middle, e.g. height 40
                // and font size 12 give fontSizeY 9 and baseline y=24. The real bounds are used,
                // so vertical arrows are centred too.
                int fontSizeY = (int)(g2d.getFontMetrics().getFont().getSize()*0.8);
                int fontPosX = (int) ((getBounds().getWidth() - fontSizeX) / 2.0);
                int fontPosY = (int) ((getBounds().getHeight() + fontSizeY) / 2.0);
                g2d.drawString(name, fontPosX, fontPosY);
            }
            
        } else {
            
            int px1[] = new int[3];
            int px2[] = new int[3];
            // py is shared by both chevrons, and the second block writes the same y0, y2 and y4
            // into it.
            int py[] = new int[3];
            // With the defaults, the left chevron runs (20,0),(0,19),(20,39), tip at the left
            // edge.
            px1[0] = x1;  py[0] = y0;
            px1[1] = x0;  py[1] = y2;
            px1[2] = x1;  py[2] = y4;
            
            px2[0] = x2;  py[0] = y0;
            px2[1] = x3;  py[1] = y2;
            px2[2] = x2;  py[2] = y4;
            
            g2d.setColor(getForeground());
            
            // In this mode filled and thickness are ignored, and no name is drawn.
            if (leftArrow) {
                if (vertical)   g2d.drawPolyline(py,px1,3);
                else            g2d.drawPolyline(px1,py,3);
            }
            
            if (rightArrow) {
                if (vertical)   g2d.drawPolyline(py, px2,3);
                else            g2d.drawPolyline(px2, py,3);
            }
            
            // The line runs from x0 to x3 along y2, meeting both chevron tips.
            if (vertical)   g2d.drawLine(y2, x0, y2, x3);
            else            g2d.drawLine(x0, y2, x3, y2);
            
        }
        
    }
}
