/*
 * Shows a scrolling strip chart of colored signed bars around a horizontal zero line. addBar
 * stores each value in a bounded queue, dropping the oldest entry when the queue is full. In auto
 * mode it also widens the shared range and scale, and paintComponent draws the newest bars
 * right-aligned. The fair queueLock guards the queue while bars are added, drawn and rebuilt, and
 * setFixedRange and setDrawRange also run under it. Resizing and setDrawRange recompute how many
 * bars fit to the right of the optional left label margin.
 */
package zennotra.tb2gui.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;

public class BarChart extends JComponent{

    /**
     * One sample: value is the scaled height used for drawing, and oriVal is the raw input kept so
     * rescaleBars can recompute value whenever globalScale changes.
     */
    private class Bar{
        private Color state = Color.green;
        private double value = 0;
        private double oriVal = 0;
        
        public Bar(){}
        
        public Bar(Color state, double val, double originalVal){
            this.state = state;
            this.value = val;
            this.oriVal = originalVal;
        }
        
        public double getBarValue(){
            return value;
        }
        
        public void setBarValue(double value)  {
            this.value = value;
        }
        
        public void setOriValue(double originalVal){
            this.oriVal = originalVal;
        }
        
        public double getOriBarValue(){
            return oriVal;
        }
        
        public Color getState() {
            return state;
        }
        
        public void setBarColor(Color state) {
            this.state = state;
        }
    }
    
    private class Range{
        public double min = 0;
        public double max = 0;
        
        public Range(){
        
        }
        
        public Range(double min, double max){
            this.min = min;
            this.max = max;
        }
    }
    
    /**
     * Preset bar colors that callers can pass to addBar; the chart itself only stores whatever
     * color it is given.
     */
    public static final Color GREEN = new Color(38,182,0);
    public static final Color YELLOW = new Color(255,216,0);
    public static final Color RED = new Color(255,106,0);
    public static final Color BAD = new Color(255, 0, 0);
    public static final Color DISABLE = new Color(204,204,204);
    public static final int BAR_WIDTH = 3;
    /**
     * Left margin in pixels reserved for the min and max labels, applied only while drawRange is
     * on.
     */
    public static final int DEFUALT_XOFF = 41;
    /**
     * Capacity of the sample queue, which is independent of how many bars fit on screen; extra
     * samples are kept but not drawn.
     */
    public static final int QUEUE_SIZE = 1280;
    
    private LinkedBlockingQueue<Bar> barQueue;
    private ReentrantLock queueLock = new ReentrantLock(true);
    
    private Font font = new Font("Monospaced",Font.PLAIN, 8);

    /**
     * Number of bars that fit in the drawable width; drawBars draws at most this many of the
     * newest samples.
     */
    private int visibleBars = 10;
    private boolean starting = true;
    /**
     * Scaled bounds (raw value times globalScale) used for pixel mapping; oriRange holds the same
     * bounds unscaled for the labels.
     */
    private Range range = new Range(-0.001,0.001);
    private Range oriRange = new Range(-0.001,0.001);
    private boolean useFixedRange = false;
    /**
     * Only ever 1 or 10000 in this class; it is applied to every stored bar value.
     */
    private int globalScale = 1;
    private boolean drawRange = false;
    
    /**
     * Left margin, 0 without range labels and DEFUALT_XOFF with them.
     */
    private int xOff = 0;
    
    public BarChart(){
        super();
        
        setDoubleBuffered(true);
        setOpaque(true);
        
        // The listener ignores resizes until starting is false, which the constructor sets after
        // registering it.
        this.addComponentListener(new ComponentAdapter(){
           @Override
            public void componentResized(ComponentEvent e) {
                if(!starting) updateOnResize();
            }
        });
        
        this.starting = false;
        barQueue = new LinkedBlockingQueue<Bar>(QUEUE_SIZE);
    }
    
    /**
     * Adds one sample and schedules a repaint. The scale is updated before the Bar is built, so
     * the new value uses the same globalScale as the rescaled older bars.
     */
    public void addBar(Color state, double value){
        
        if(barQueue == null) return;
        
        queueLock.lock();
        
        // Frees one slot by dropping the oldest sample, so the following offer cannot fail on a
        // full queue.
        if(barQueue.remainingCapacity() == 0)
            barQueue.poll();
        
        if(!useFixedRange)
            updateScale(value);
        
        barQueue.offer(new Bar(state, value*globalScale, value));
        
        queueLock.unlock();
        repaint();
    }
    
    /**
     * Widens range in either direction when a scaled value falls outside it. Starting from
     * globalScale 1 and max 0.001, addBar(0.5) finds 0.001 <= 1, so it sets scale 10000, max 5000
     * and rescales. Then 0.7 gives max 7000, and the scale stays at 10000. Once max exceeds 10000,
     * as with 2, which gives 20000, the reset branch no longer runs and the scale is kept.
     */
    private void updateScale(double value){
        if(value*globalScale > range.max){
            //reset globale scale
            if(range.max <= (1*globalScale)){
                globalScale = 1;
                globalScale *= 10000;
            }
            range.max = value*globalScale;
            oriRange.max = value;
            rescaleBars();
        }
        
        if(value*globalScale < range.min){
            //reset globale scale
            if(range.min >= (-1*globalScale)){
                globalScale = 1;
                globalScale *= 10000;
            }
            range.min = value*globalScale;
            oriRange.min = value;
            rescaleBars();
        }
    }
    
    /**
     * Recomputes each stored bar from its raw value, so all bars stay comparable after globalScale
     * changes.
     */
    private void rescaleBars(){
        if(barQueue == null) return;
        for(Bar b : barQueue){
            b.value = b.oriVal*globalScale;
        }
    }

    
    /**
     * The division is integer, so a width of 341 with xOff 41 gives 300 / 3 = 100 bars before ceil
     * is applied.
     */
    private void updateOnResize(){
        visibleBars = (int) Math.ceil((this.getSize().width - xOff) / BAR_WIDTH);
    }
    
    /**
     * Rebuilds the queue with capacity visibleBars under the lock. It drains the old entries and
     * copies back either a tail slice or all of them, depending on whether they exceed the new
     * capacity.
     */
    private void resetQueueToNewSize(){
        if(barQueue == null){
            barQueue = new LinkedBlockingQueue<Bar>(visibleBars);
            return;
        }
        
        LinkedList<Bar> temp = new LinkedList<Bar>();
        queueLock.lock();
        barQueue.drainTo(temp);
        
        barQueue = null;
        barQueue = new LinkedBlockingQueue<Bar>(visibleBars);
        
        if(temp.size() >= visibleBars)
            barQueue.addAll(temp.subList(temp.size()-visibleBars, temp.size()-1));
        else
            barQueue.addAll(temp);
        
        queueLock.unlock();
    }
    
    private int scaleMin(double value, double negativeScale){
        return (int) Math.round(value*-1*negativeScale);
    }
    
    private int scaleMax(double value, double positiveScale){
        return (int) Math.round(value*positiveScale);
    }
    
    /**
     * Maps scaled values to pixels so that range.max reaches just below the top and range.min
     * reaches just above the bottom. With a height of 101, zeroLine is 50, so a bar equal to
     * range.max gets h = 49 and y = 1.
     */
    private void drawBars(Graphics2D g2d, Dimension d, int zeroLine){

        if(barQueue == null) return;
        
        double negativeScale = (range.min != 0) ? (zeroLine -1)/(range.min*-1) : 1;
        double positiveScale = (range.max != 0) ? (zeroLine -1)/range.max : 1;
        
        queueLock.lock();
        // The snapshot and the size are read under the same lock, so startIndex matches the copy's
        // length.
        Object[] copy = barQueue.toArray();
        int i = barQueue.size();
        int startIndex = 0;
        
        if(barQueue.size() > visibleBars){
            startIndex = barQueue.size() - visibleBars;
            i = visibleBars;
        }
        
        for(int j=startIndex; j<copy.length; j++){
            Bar b = (Bar) copy[j];
            
            // i counts down from the number of drawn bars, so the oldest drawn bar is leftmost and
            // the newest sits at d.width - 3. Each bar fills BAR_WIDTH - 1 pixels, leaving a
            // 1-pixel gap.
            int x = d.width - i*BAR_WIDTH;
            int h = (b.value >= 0) ? scaleMax(b.value, positiveScale) : scaleMin(b.value, negativeScale);
            int y = (b.value >= 0) ? zeroLine - h : zeroLine + 1;
            
            // A value too small to round to a pixel, or exactly zero, is still drawn as a 1-pixel
            // mark on the zero line.
            if(h == 0){
                h = 1;
                y = zeroLine;
            }
            
            if(b.value == 0){
                y = zeroLine;
                h = 1;
            }
            
            g2d.setColor(b.getState());
            g2d.fillRect(x, y, (BAR_WIDTH-1), h);

            i--;
        }
        queueLock.unlock();
    }
    
    /**
     * Fills the background and draws the zero axis from xOff. With drawRange on, it also draws a
     * vertical divider and right-aligns the max label at the top and the min label at the bottom,
     * just left of xOff. Label width is estimated as the width of 'W' times the character count,
     * which matches the monospaced font.
     */
    private void drawGrid(Graphics2D g2d, Dimension d, int zeroLine){
        //clear back screen
        g2d.setColor(Color.BLACK);
        g2d.fillRect(0, 0, d.width, d.height);
        
        g2d.setColor(Color.WHITE);
        g2d.drawLine(xOff, zeroLine, d.width, zeroLine);
        
        if(drawRange){
            g2d.drawLine(xOff-1, 0, xOff-1, d.height);
            // Auto mode shows the raw bounds in oriRange instead of the scaled values in range.
            String txt = (useFixedRange) ? String.valueOf(range.max) : String.valueOf(oriRange.max);
            g2d.setFont(font);
            int fontHeight = g2d.getFontMetrics().getMaxAscent();
            int textWidth = g2d.getFontMetrics().charWidth('W')*txt.length();
            g2d.drawString(txt, xOff - textWidth - 1, fontHeight);
            
            txt = (useFixedRange) ? String.valueOf(range.min) : String.valueOf(oriRange.min);
            textWidth = g2d.getFontMetrics().charWidth('W')*txt.length();
            g2d.drawString(txt, xOff - textWidth - 1, d.height-2);
        }
    }
    
    @Override
    protected void paintComponent(Graphics g){
        Graphics2D g2d = (Graphics2D) g;
        g2d.setBackground(Color.BLACK);
        
        Dimension d = getSize();
        g.clearRect(0, 0, d.width, d.height);
        
        // The zero line sits at half the height; drawBars scales positive and negative bars into
        // the halves above and below it.
        int zeroLine = Math.round(d.height / 2);

        drawGrid(g2d, d, zeroLine);
        
        drawBars(g2d, d, zeroLine);

    }
    
    /**
     * The flag is inverted: true means auto scaling. A fixed range resets globalScale to 1, so
     * each bar value equals its raw value. In auto mode the bounds reset to ±0.001 with scale 1;
     * feeding them back through updateScale leaves them unchanged, and later addBar calls widen
     * them.
     */
    public void setFixedRange(boolean useAutoScale, double min, double max){
        queueLock.lock();
        useFixedRange = !useAutoScale;
        if(useFixedRange) {
            oriRange.min = min; oriRange.max = max;
            range.min = min; range.max = max;
            globalScale = 1;
            rescaleBars();
        }else{
            range.min = -0.001; range.max = 0.001;
            oriRange.min = -0.001; oriRange.max = 0.001;
            globalScale = 1;
            updateScale(range.max);
            updateScale(range.min);
        }
        
        queueLock.unlock();
    }
    
    public boolean getUseFixedRange(){
        return useFixedRange;
    }
    
    public boolean isDrawRange() {
        return drawRange;
    }

    /**
     * The margin changes before visibleBars is recomputed, so the bar count reflects the new
     * drawable width.
     */
    public void setDrawRange(boolean drawRange) {
        queueLock.lock();
        this.drawRange = drawRange;
        if(!drawRange) xOff = 0;
        else xOff = DEFUALT_XOFF;
        updateOnResize();
        queueLock.unlock();
    }
    
    
    
}
