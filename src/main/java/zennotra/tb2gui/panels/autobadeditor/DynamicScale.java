package zennotra.tb2gui.panels.autobadeditor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;

/**
 * DynamicScale
 * scale for dynamic scrolling displays, that plot eg. some vs. time
 */
public class DynamicScale extends JComponent {

    /**
     * Every tenth tick is a major tick with a label.
     */
    private final static int MAJOR_TICK_SPACING = 10;
    private final static int CURRENT_BAR_WIDTH = 3;
    private final static int MAJOR_TICK_H = 6;
    private final static int FONT_H = 9;
    private final static int TICK_H = 3;
    private final static int TIMESTEP_SEC = 1000;
    private final static String TIMESTEP_SEC_TXT = "Time in seconds";
    private final static int TIMESTEP_MIN = 60000;
    private final static String TIMESTEP_MIN_TXT = "Time in minutes";
    /**
     * Holds at most 1280 ticks; the oldest is dropped before a new one is added when the queue is
     * full.
     */
    private LinkedBlockingQueue<Tick> tickQueue;
    private ReentrantLock queueLock = new ReentrantLock(true);
    private Font font = new Font("Monospaced", Font.PLAIN, DynamicScale.FONT_H);
    private int drawWidth = 30;
    private int updateTime = 500; // half a second
    private int timeCounter = 0;
    private int bin = 0;
    private int visibleTicks = 10; //ticks that can be drawn on the screen
    private int timeStep = TIMESTEP_SEC; //no difference in visual.. except of text
    private boolean switchToMinutes = false; //set to true once the labels switch to minutes

    public DynamicScale() {
        this.setDoubleBuffered(true);
        this.setOpaque(true);

        // Capacity 1280; addTick keeps the queue below this by polling first.
        tickQueue = new LinkedBlockingQueue<Tick>(1280);
    }

    public void addTick() {
        if (tickQueue == null) {
            return;
        }

        queueLock.lock();

        //remove oldest value if the queue is full
        if (tickQueue.remainingCapacity() == 0) {
            tickQueue.poll(); //removes the oldest element from the queue
        }

        // Label time is timeCounter × updateTime / timeStep; with updateTime 500 and tick 20 that
        // is 20 × 500 / 1000 = 10 seconds.
        if (timeCounter % MAJOR_TICK_SPACING == 0) {

            int time = timeCounter * this.updateTime / this.timeStep;
            String txt = String.valueOf(time);
            int yPos = FONT_H - 1;

            //after 600 ticks show minutes and alternate the y position of long labels
            if (timeCounter > 600) {
                String tmp = "." + String.valueOf(time % 60);

                time = timeCounter * this.updateTime / TIMESTEP_MIN;
                txt = String.valueOf(time) + tmp;

                switchToMinutes = true;
                // Labels of three or more minute digits alternate between two heights so that
                // neighbours do not overlap.
                if (time >= 100) {
                    if (bin % 2 == 0) {
                        bin++;
                        yPos = FONT_H + TICK_H + 1;
                    } else {
                        bin = 0;
                        yPos = FONT_H - 1;
                    }
                }
            }
            tickQueue.offer(new Tick(true, txt, yPos));
        } else {
            tickQueue.offer(new Tick());
        }
        timeCounter++;
        // Not in a finally block; an exception between lock and unlock would leave the lock held.
        queueLock.unlock();

        this.repaint();
    }

    private void updateVisibleTicks() {
        // For example, width 30 with bars 3 wide gives 10 visible ticks.
        visibleTicks = (int) Math.ceil((double) this.drawWidth / (double) CURRENT_BAR_WIDTH);
    }

    /**
     * draws ticks from tickQueue to the given graphics
     */
    private void drawTicks(Graphics2D g2d, int w, int h) {
        if (tickQueue == null) {
            return;
        }

        queueLock.lock();

        g2d.setFont(font);
        int charWidth = g2d.getFontMetrics().charWidth('W');

        // Drawing uses a snapshot taken while holding the lock, so addTick cannot change the order
        // during painting.
        Object[] copy = tickQueue.toArray();
        Tick t;

        int x;
        int i = tickQueue.size();
        int txtW;
        int pos;
        int startIndex = 0;

        //do not draw all elements, but only visible ones!
        //if this is not done, the higher timecounter the laggier the graphic performance
        //will get!
        if (tickQueue.size() > visibleTicks) {
            startIndex = tickQueue.size() - visibleTicks;
            i = visibleTicks;
        }

        for (int j = startIndex; j < copy.length; j++) {
            t = (Tick) copy[j];
            // The newest tick is drawn nearest the right edge, one bar width in from the previous
            // one.
            x = w - i * CURRENT_BAR_WIDTH + 1;

            if (t.isMajorTick) {
                g2d.drawLine(x, h - 1, x, h - 1 - MAJOR_TICK_H);

                txtW = t.time.length() * charWidth;
                pos = x - txtW / 2;
                g2d.drawString(t.time, pos, h - t.yPos);
            } else {
                g2d.drawLine(x, h - 1, x, h - 1 - TICK_H);
            }
            i--;
        }
        queueLock.unlock();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Dimension d = this.getSize();

        g.clearRect(0, 0, d.width, d.height);

        g2d.setColor(Color.blue);
        this.drawTicks(g2d, d.width, d.height);
    }

    public void setDrawWidth(int width) {
        queueLock.lock();

        drawWidth = width;
        this.setMinimumSize(new Dimension(width, this.getHeight()));
        this.setPreferredSize(this.getMinimumSize());
        this.setSize(this.getPreferredSize());
        this.updateVisibleTicks();

        queueLock.unlock();
    }

    /**
     * call this if the update time of the currently displayed data changes
     * @param time
     */
    public void setUpdateTime(int time) {
        queueLock.lock();
        // Rescales the counter so labels keep the same elapsed time, for example 50 ms to 500 ms
        // divides 100 ticks to 10; a time of zero would divide by zero.
        if (time > this.updateTime) {
            //if time changes from 50 to 500, we'd have to divide the timeCounter
            //by 10, because now we need to plot 10 times slower
            double div = (double) time / (double) this.updateTime;
            timeCounter = (int) Math.round((double) timeCounter / div);
        } else if (time < this.updateTime) {
            double mult = (double) this.updateTime / (double) time;
            timeCounter = (int) Math.round((double) timeCounter * mult);
        }
        this.updateTime = time;
        queueLock.unlock();
    }

    private class Tick {

        public boolean isMajorTick = false;
        public String time = "";
        public int yPos = 0;

        public Tick() {
        }

        public Tick(boolean isMajorTick, String time, int yPos) {
            this.isMajorTick = isMajorTick;
            this.time = time;
            this.yPos = yPos;
        }
    }
}
