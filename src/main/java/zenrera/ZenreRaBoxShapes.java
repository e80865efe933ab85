/*
 * Swing component that paints a labelled frame. The component name sits at the top left, an
 * outline wraps the rest of the bounds with a gap left for the name, and a raised rectangle in the
 * background colour fills the inside. Lines from the comma-separated boxText, then from the
 * boxStrings list, are drawn inside, one per line. The highlight methods switch the outline colour
 * and width, and the error methods switch the background; none of them repaints, so callers must.
 */
package zenrera;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ZenreRaBoxShapes extends JComponent {
    
    
    private String boxText="";
    private int strokeSize = 1;
    private Color namecolor = new Color(0xD2D2);
    /**
     * This list only grows: both setBoxString overloads append, and nothing here removes entries.
     */
    private Vector<String> boxStrings = new Vector<String>(); 
    
    public ZenreRaBoxShapes(){
        setOpaque(true);
        setBackground(new Color(0x80FAFF));
        setForeground(new Color(0x1E3A65));
        setName("");        
        setFont(new Font("Arial Black", Font.PLAIN, 9));
        setMinimumSize(new Dimension(80, 25));
        setPreferredSize(new Dimension(120,55));
    }
    
    
    
    /**
     * Commas split the text into lines, and StringTokenizer drops empty pieces, so "a,,b" gives
     * two lines.
     */
    public void setBoxText(String s) {
        boxText = s;
    }
    
    public void setBoxString(String s) {
        boxStrings.add(s);
    }
    
    public void setBoxString(Vector<String> v) {
        boxStrings.addAll(v);
    }
    
    public String getBoxText() {
        return boxText;
    }
    
    public void setHighlight() {
        namecolor = new Color(0x84FFFF);
        strokeSize = 2;
    }

    public void removeHighlight() {
        namecolor = new Color(0xD2D2);
        strokeSize = 1;
    }
    
    public void setErrorColor(){
    	this.setBackground(new Color(0xC10000));
    }
    
    public void removeErrorColor(){
    	// Restores the background that the constructor sets.
    	this.setBackground(new Color(0x80FAFF));
    }
    
    public void paintComponent(Graphics g){
        
        int xsize = getWidth();
        int ysize = getHeight();
        final int locationX=0;
        final int locationY=0;
        
        
        
        
        String name = getName();
        
        
        
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setFont(getFont());
        g2d.setStroke(new BasicStroke(strokeSize,BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,1));
        
        int fontWidth = g2d.getFontMetrics().stringWidth(name);
        // The 5 pixels pad the gap after a non-empty name. With the default empty name, the top
        // edge runs on to x=0.
        if (fontWidth != 0) {
            fontWidth += 5;
        }
        
        int fontHeight = (int)(g2d.getFontMetrics().getStringBounds(name,g2d).getHeight())-2;
        
        g2d.setColor(getBackground());
        // Example for a 120×55 box, a name 30 wide and fontHeight 12: the fill rectangle is at
        // (4,13), sized 111×38. The outline runs (1,6)→(1,54)→(117,54)→(117,6)→(35,6), and the
        // text starts at y=22.
        g2d.fill3DRect(locationX+4,locationY+fontHeight+1,xsize-9,ysize-fontHeight-5,true);
        
        int[] xpoints = {
                locationX+1,
                locationX+1,
                locationX+xsize-3,
                locationX+xsize-3,
                locationX+fontWidth
        };
        
        int[] ypoints = {
                locationY+(int)Math.round(fontHeight/2d),
                locationY+ysize-1,
                locationY+ysize-1,
                locationY+(int)Math.round(fontHeight/2d),
                locationY+(int)Math.round(fontHeight/2d)
        };
        
        g2d.setColor(namecolor);
        // The five points leave the top-left stretch open, and the name is drawn there.
        g2d.drawPolyline(xpoints, ypoints, 5);
        
        // The name uses the same namecolor as the outline, so highlighting changes both.
        g2d.drawString(name, locationX+3, locationY+(int)Math.round(fontHeight/1.2));
        
        // Shared by both blocks: if boxText is drawn, the boxStrings lines continue below its lines.
        int ytextposition = locationY+fontHeight+10;
        if (!boxText.isEmpty()) {
            g2d.setColor(getForeground());
            g2d.setFont(new Font("Arial",Font.BOLD,10));
            int xtextposition = locationX+8;
            // Line spacing now follows the text font's height, not the name's.
            fontHeight = g2d.getFontMetrics().getHeight();
            
            StringTokenizer st = new StringTokenizer(boxText,",");
            
            while (st.hasMoreTokens()) {
                g2d.drawString(st.nextToken(), xtextposition, ytextposition);
                ytextposition = ytextposition+fontHeight;
            }
        }

        // Each entry is drawn as exactly one line; commas in these strings are not split.
        if (!boxStrings.isEmpty()) {
            g2d.setColor(getForeground());
            g2d.setFont(new Font("Arial",Font.BOLD,10));
            ListIterator<String> lit = boxStrings.listIterator();
            int xtextposition = locationX+8;
            fontHeight = g2d.getFontMetrics().getHeight();
            
            while (lit.hasNext()) {
                g2d.drawString(lit.next(), xtextposition, ytextposition);
                ytextposition = ytextposition+fontHeight;
            }
        }

    }
    
    
}
