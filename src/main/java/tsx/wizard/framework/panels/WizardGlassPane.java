/*
 * Draws translucent blue rounded outlines over other Swing content, either as a set of outlines or
 * as one highlight, each of which first appears enlarged and thick and then shrinks onto its
 * target over about 50 frames. Public methods write the shared fields state and repaintState under
 * animatorLock and start background threads in animateMulti or animateSingle. Those threads move
 * the rectangles one step per frame, count tCounter down and ask for repaints. paintComponent
 * reads repaintState under the same lock to choose what to draw. To stop a running animation, a
 * caller writes a stop state and then polls until the animator thread sets STATE_IDLE, so the
 * caller's thread blocks until then.
 */
package tsx.wizard.framework.panels;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;

public class WizardGlassPane extends JComponent {

    /*
     * CLASS FIELDS
     */
    private static final int FINAL_LINE_SIZE = 5; //stroke width of the final rectangles
    /**
     * Number of animation frames at 20 ms each. A rectangle starts 25 px larger on every side and
     * reaches its target after the last frame, so a full animation lasts about one second.
     */
    private static final int ANIMATION_STEPS_NUMBER = 50;
    /**
     * Values of state: the animator loops run only in the ANIMATING states and UPDATE_MULTI_RECTS,
     * STOP values ask a thread to end, and PAUSE is the handshake used while the multi rectangles
     * are swapped.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_ANIMATING_MULTI = 1;
    private static final int STATE_ANIMATING_SINGLE = 2;
    private static final int STATE_SET_MULTI_ANIM_RECTS = 3;
    private static final int STATE_UPDATE_MULTI_RECTS = 4;
    private static final int STATE_SET_MULTI_RECTS = 5;
    private static final int STATE_STOP_SINGLE_ANIM = 6;
    private static final int STATE_STOP_MULTI_ANIM = 7;
    private static final int STATE_CLEAR_ALL = 8;
    private static final int STATE_PAUSE = 9;
    /**
     * Values of repaintState, which paintComponent uses alone to choose what to draw; it is set
     * apart from state.
     */
    private static final int REPAINT_STATE_DRAW_MULTI_ANIM_RECTS = 0;
    private static final int REPAINT_STATE_DRAW_SINGLE_ANIM_RECT = 1;
    private static final int REPAINT_STATE_DRAW_FINAL_RECTS = 2;
    private static final int REPAINT_STATE_DRAW_NOTHING = 3;
    /**
     * Shared by caller threads and animator threads; writes are made under animatorLock, but the
     * wait loops poll it without the lock.
     */
    private int state = STATE_IDLE;
    private int repaintState = REPAINT_STATE_DRAW_NOTHING;
    /**
     * The shrinking single highlight; resetAnimValues sets it to null and setReHighlightRect
     * replaces it.
     */
    private Rectangle2D singleRect = null;
    /**
     * The caller's vector, kept by reference and drawn as thin final outlines once the animation
     * is over; it also holds rectangles too small to be animated.
     */
    private Vector<Rectangle2D> allRectsToDraw;
    /**
     * Enlarged copies of the qualifying rectangles; the multi animator changes them in place each
     * frame.
     */
    private LinkedList<Rectangle2D> animatedRects = new LinkedList();
    /**
     * Fair lock guarding the state fields, the rectangles and the counters; paintComponent also
     * takes it for the whole paint.
     */
    private ReentrantLock animatorLock = new ReentrantLock(true);
    /**
     * Remaining frames, counting down from 50 to 0; its parity decides whether a rectangle moves
     * one pixel in that frame.
     */
    private double tCounter = ANIMATION_STEPS_NUMBER;
    /**
     * Stroke width during animation. One is subtracted when (int)(tCounter/2) is odd, which
     * happens for 25 of the values 50 down to 1, so it falls from 30 to 5.
     */
    private int thickness = 30;
    /**
     * Repaint area of the current animation, shared with the animator threads.
     */
    private int x;
    private int y;
    private int w;
    private int h;

    public WizardGlassPane() {
        setDoubleBuffered(true);
    }

    /* Runnable and helper method
     * for threaded animation.
     */
    private synchronized void animateMulti() {
        // The runnable repaints through jc; the method returns as soon as the thread has started.
        final JComponent jc = this;
        Thread animator = new Thread(new Runnable() {

            public void run() {
                // If the state changed before this thread ran, it exits, and a pending multi stop
                // request is answered with STATE_IDLE so that waiting callers can go on.
                if (state != STATE_ANIMATING_MULTI && state != STATE_UPDATE_MULTI_RECTS) {
                    animatorLock.lock();
                    if (state == STATE_STOP_MULTI_ANIM) {
                        state = STATE_IDLE;
                    }
                    animatorLock.unlock();
                    return;
                }
                try {
                    // The loop runs only while the state is one of the two animating states; any
                    // other value set by a caller ends it, and the finally block leaves the pane in
                    // STATE_IDLE drawing the final rectangles, unless a single highlight has
                    // started meanwhile.
                    while (state == STATE_ANIMATING_MULTI || state == STATE_UPDATE_MULTI_RECTS) {
                        if (tCounter > 0) {
                            // Pause handshake with setAllRectsWithoutAnim: the thread parks in
                            // STATE_PAUSE until the caller has swapped the rectangles and set
                            // STATE_ANIMATING_MULTI again, or any other state, which also ends the
                            // outer loop.
                            if (state == STATE_UPDATE_MULTI_RECTS) {
                                animatorLock.lock();
                                state = STATE_PAUSE;
                                animatorLock.unlock();
                                while (state == STATE_PAUSE) {
                                    Thread.sleep(5);
                                }
                            }
                            animatorLock.lock();
                            // Each frame shifts a rectangle by tCounter % 2 and shrinks it by one
                            // pixel. For example, x=75, width 90 ends after 50 frames as x=100,
                            // width 40, since 25 of those frames have odd parity.
                            for (Rectangle2D r : animatedRects) {
                                r.setRect(r.getX() + tCounter % 2, r.getY() + tCounter % 2, r.getWidth() - 1, r.getHeight() - 1);
                            }
                            thickness = thickness - (int) (tCounter / 2) % 2;
                            tCounter--;
                            animatorLock.unlock();
                            // Repaint with a 3 px margin so that the edges of the thick stroke are
                            // erased as well.
                            jc.repaint(x -3, y -3, w +6, h +6);
                            Thread.sleep(20);
                        } else {
                            break;
                        }
                    }
                    // Short pause after the last frame before switching to the final outlines.
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    System.err.println("InterruptedException in animation thread.");
                } finally {
                    // Takes the lock unless this thread still holds it, so that the state change
                    // below is made under it.
                    if (!animatorLock.isHeldByCurrentThread()) {
                        animatorLock.lock();
                    }
                    // a single highlight started meanwhile keeps its state and drawing until its
                    // own thread ends it
                    if (state != STATE_ANIMATING_SINGLE && state != STATE_STOP_SINGLE_ANIM) {
                        state = STATE_IDLE;
                        repaintState = REPAINT_STATE_DRAW_FINAL_RECTS;
                    }
                    if (animatorLock.isHeldByCurrentThread()) {
                        try {
                            animatorLock.unlock();
                        } catch (Exception e) {
                            System.out.println(animatorLock.getHoldCount());
                            animatorLock.isHeldByCurrentThread();
                            System.out.println("Someone unlocks before me");
                        }
                    }
                    // The repaint area comes from the pane's bounds rather than from x, y, w, h,
                    // so final outlines outside the animated area are drawn too.
                    repaint(90, 20, jc.getBounds().width, jc.getBounds().height-30);
                    // Second pass that turns a leftover stop request or pause state into
                    // STATE_IDLE, so that callers polling for idle return; a newly started
                    // animation is left alone.
                    animatorLock.lock();
                    if (state != STATE_ANIMATING_MULTI && state != STATE_ANIMATING_SINGLE
                            && state != STATE_STOP_SINGLE_ANIM) {
                        state = STATE_IDLE;
                    }
                    animatorLock.unlock();
                }
            }
        }, "GlassPaneAnimatorThread");
        animator.start();
    }

    /* Runnable and helper method
     * for threaded animation.
     */
    private synchronized void animateSingle() {

        final JComponent jc = this;
        Thread animator = new Thread(new Runnable() {

            public void run() {
                // Exits at once if the highlight was stopped or replaced before the thread ran,
                // answering a stop request with STATE_IDLE.
                if (state != STATE_ANIMATING_SINGLE) {
                    animatorLock.lock();
                    if (state == STATE_STOP_SINGLE_ANIM) {
                        state = STATE_IDLE;
                    }
                    animatorLock.unlock();
                    return;
                }
                try {
                    animatorLock.lock();
                    // clearAll can set singleRect to null; the return still runs the finally
                    // block, which sets STATE_IDLE after 400 ms.
                    if( singleRect == null ) {
                        animatorLock.unlock();
                        return;
                    }
                    // Repaint area: the start rectangle grown by 18 px on every side to cover the
                    // 30 px stroke. With tCounter reset to 50 the parity term is 0, so a rectangle
                    // at x=75 gives x=57.
                    x = (int) (singleRect.getX() + tCounter % 2 -18);
                    y = (int) (singleRect.getY() + tCounter % 2 -18);
                    w = (int) singleRect.getWidth() + 36;
                    h = (int) singleRect.getHeight() + 36;
                    animatorLock.unlock();
                    // Ends after 50 frames or as soon as a caller writes any other state, such as
                    // STATE_STOP_SINGLE_ANIM.
                    while (state == STATE_ANIMATING_SINGLE) {
                        if (tCounter > 0) {
                            animatorLock.lock();
                            // Checked again under the lock because clearAll may have set it to
                            // null between frames.
                            if (singleRect != null) {
                                singleRect.setRect(singleRect.getX() + (tCounter % 2), singleRect.getY() + (tCounter % 2), singleRect.getWidth() - 1, singleRect.getHeight() - 1);
                            }
                            thickness = thickness - (int) (tCounter / 2) % 2;
                            tCounter--;
                            animatorLock.unlock();
                            jc.repaint(x - 3, y -3, w + 6, h + 6);
                            Thread.sleep(20);
                        } else {
                            break;
                        }
                    }
                } catch (InterruptedException ie) {
                    System.err.println("InterruptedException in animation thread.");
                } catch (Exception e) {
                    System.err.println("Exception in single animation thread. \n stackTrace follows:\n");
                    e.printStackTrace();
                } finally {
                    animatorLock.lock();
                    // The highlight is replaced by the final outlines of allRectsToDraw, if there
                    // are any.
                    repaintState = REPAINT_STATE_DRAW_FINAL_RECTS;
                    animatorLock.unlock();
                    jc.repaint(x, y, w, h);
                    try {
                        // State stays in the single-animation states during this hold, so
                        // setReHighlightRect and the other waiting callers wait 400 ms longer.
                        Thread.sleep(400);
                    } catch (InterruptedException ie) {
                        System.err.println("InterruptedException in animation thread.");
                    } finally {
                        animatorLock.lock();
                        // Always set, which also answers a pending STATE_STOP_SINGLE_ANIM.
                        state = STATE_IDLE;
                        animatorLock.unlock();
                    }
                }
            }
        }, "GlassPaneSingleAnimatorThread");
        animator.start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Holding the lock while painting keeps the animator from changing rectangles in the
        // middle of a draw. Each outline is drawn 4 px up and left and 6 px larger: (100,50,40,20)
        // becomes (96,46) with size 46×26 and 5 px corner arcs.
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON); // Antialiasing
        Stroke lineSize;
        animatorLock.lock();
        if (repaintState == REPAINT_STATE_DRAW_NOTHING) {
            /* nothing to do, just exit and unlock
             */
        } else if (repaintState == REPAINT_STATE_DRAW_FINAL_RECTS) {
            if (allRectsToDraw != null && !allRectsToDraw.isEmpty()) {
                lineSize = new BasicStroke(FINAL_LINE_SIZE, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
                g2d.setStroke(lineSize);
                g2d.setColor(new Color(0, 0, 255, 150));
                for (Rectangle2D r : allRectsToDraw) {
                    g2d.drawRoundRect((int) r.getX() - 4, (int) r.getY() - 4, (int) r.getWidth() + 6, (int) r.getHeight() + 6, 5, 5);
                }
            }
        } else if (repaintState == REPAINT_STATE_DRAW_SINGLE_ANIM_RECT) {
            if (singleRect != null) {
                // Keeps the stroke at or above the final width; this writes the shared field.
                if (thickness < FINAL_LINE_SIZE) {
                    thickness = FINAL_LINE_SIZE;
                }
                lineSize = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);  // Line size
                g2d.setStroke(lineSize);
                g2d.setColor(new Color(0, 0, 255, 150)); // Color of the lines
                g2d.drawRoundRect((int) singleRect.getX() - 4, (int) singleRect.getY() - 4, (int) singleRect.getWidth() + 6, (int) singleRect.getHeight() + 6, 5, 5);

            }
        } else if (repaintState == REPAINT_STATE_DRAW_MULTI_ANIM_RECTS) {
            if (animatedRects != null && !animatedRects.isEmpty()) {
                if (thickness < FINAL_LINE_SIZE) {
                    thickness = FINAL_LINE_SIZE;
                }
                lineSize = new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);  // Line size
                g2d.setStroke(lineSize);
                g2d.setColor(new Color(0, 0, 255, 150)); // Color of the lines
                for (Rectangle2D r : animatedRects) {
                    // Stops drawing part-way through the list once the state leaves
                    // ANIMATING_MULTI, for example during the pause handshake.
                    if( state != STATE_ANIMATING_MULTI ) {
                        break;
                    }
                    g2d.drawRoundRect((int) (r.getX() - 4), (int) (r.getY() - 4), (int) (r.getWidth() + 6), (int) (r.getHeight() + 6), 5, 5);
                }
            }
        }
        animatorLock.unlock();
    }

    /*
     * PUBLIC INTERFACE METHODS
     */
    public void clearAll() {
        // Stops and waits for any animation first, then resets every field under the lock and
        // repaints the whole pane to erase the outlines.
        deleteAllRects();
        animatorLock.lock();
        state = STATE_IDLE;
        repaintState = REPAINT_STATE_DRAW_NOTHING;
        resetAnimValues();
        animatorLock.unlock();
        repaint();
    }

    /**
     * The caller must hold animatorLock. This restores the start values of the animation but
     * leaves allRectsToDraw as it is.
     */
    private void resetAnimValues() {
        singleRect = null;
        tCounter = ANIMATION_STEPS_NUMBER;
        thickness = 30;
        animatedRects.clear();
    }

    /**
     * Used during the update handshake. It sizes the new rectangles from the current tCounter so
     * that they land on their targets when the count reaches 0. With tCounter 20, (100,50,40,30)
     * becomes (90,40,60,50) and shrinks back to (100,50,40,30) in 20 frames.
     */
    private void setAnimationRects(Vector<Rectangle2D> v) {
        // rebuild the animated rectangles, enlarged by the remaining animation steps
        animatedRects.clear();
        // Start values for the min/max search over the qualifying rectangles.
        int reDrawX = 10000;
        int reDrawY = 10000;
        int reDrawXR = 0;
        int reDrawYB = 0;
        for (Rectangle2D r : v) {
            // Rectangles no wider than 25 or no taller than 18 are not animated.
            if (r.getWidth() > 25 && r.getHeight() > 18) {
                int xtmp = (int) (r.getX() - (tCounter / 2));
                int ytmp = (int) (r.getY() - (tCounter / 2));
                int wtmp = (int) (r.getWidth() + tCounter);
                int htmp = (int) (r.getHeight() + tCounter);
                Rectangle2D tmp = new Rectangle(xtmp, ytmp, wtmp, htmp);
                animatedRects.add(tmp);
                if (xtmp < reDrawX) {
                    reDrawX = xtmp;
                }
                if (ytmp < reDrawY) {
                    reDrawY = ytmp;
                }
                if (xtmp + wtmp > reDrawXR) {
                    reDrawXR = xtmp + wtmp;
                }
                if (ytmp + htmp > reDrawYB) {
                    reDrawYB = ytmp + htmp;
                }
            }
        }
        // The repaint area is the bounding box plus 30 px on every side.
        x = reDrawX -30;
        y = reDrawY -30;
        w = reDrawXR-reDrawX + 60;
        h = reDrawYB-reDrawY + 60;
    }

    /**
     * Blocks the caller until any running animation has stopped, then animates the new set. If no
     * rectangle is larger than 25×18, it ends idle with nothing drawn and allRectsToDraw
     * unchanged.
     */
    public void setAllRects(Vector<Rectangle2D> v) {
        animatorLock.lock();
        // Setting a stop state makes a running animation loop exit; the wait below then lasts
        // until that thread has set STATE_IDLE.
        if (state == STATE_ANIMATING_MULTI || state == STATE_UPDATE_MULTI_RECTS || state == STATE_PAUSE) { //clean all
            state = STATE_STOP_MULTI_ANIM;
        } else if (state == STATE_ANIMATING_SINGLE) {
            state = STATE_STOP_SINGLE_ANIM;
        }
        animatorLock.unlock();
        try {
            // Also returns at once when the state is already idle.
            while (state != STATE_IDLE) {
                Thread.sleep(1);
            }
        } catch (InterruptedException ex) {
            System.err.println(ex.getCause() + "\n" + ex.getMessage());
        }
        animatorLock.lock();

        state = STATE_SET_MULTI_ANIM_RECTS;
        repaintState = REPAINT_STATE_DRAW_NOTHING;
        resetAnimValues();

        // build the enlarged starting rectangles and their bounding repaint area
        int reDrawX = 10000;
        int reDrawY = 10000;
        int reDrawXR = 0;
        int reDrawYB = 0;
        for (Rectangle2D r : v) {
            if (r.getWidth() > 25 && r.getHeight() > 18) {
                // Example: (100,50,40,30) becomes (75,25,90,80), which the 50 frames shrink back
                // to the target.
                int xtmp = (int) (r.getX() - (ANIMATION_STEPS_NUMBER / 2));
                int ytmp = (int) (r.getY() - (ANIMATION_STEPS_NUMBER / 2));
                int wtmp = (int) (r.getWidth() + ANIMATION_STEPS_NUMBER);
                int htmp = (int) (r.getHeight() + ANIMATION_STEPS_NUMBER);
                Rectangle2D tmp = new Rectangle(xtmp, ytmp, wtmp, htmp);
                animatedRects.add(tmp);
                if (xtmp < reDrawX) {
                    reDrawX = xtmp;
                }
                if (ytmp < reDrawY) {
                    reDrawY = ytmp;
                }
                if (xtmp + wtmp > reDrawXR) {
                    reDrawXR = xtmp + wtmp;
                }
                if (ytmp + htmp > reDrawYB) {
                    reDrawYB = ytmp + htmp;
                }
            }
        }
        // Only a non-empty animated list stores the vector and starts the thread.
        if (!animatedRects.isEmpty()) {
            this.allRectsToDraw = v;
            state = STATE_ANIMATING_MULTI;
            repaintState = REPAINT_STATE_DRAW_MULTI_ANIM_RECTS;
            // The repaint area is the bounding box plus 15 px on every side.
            x = reDrawX -15;
            y = reDrawY -15;
            w = reDrawXR-reDrawX + 30;
            h = reDrawYB-reDrawY + 30;
            // Unlocks before starting the thread so that the new animator and paintComponent can
            // take the lock.
            animatorLock.unlock();
            animateMulti();
        } else {
            state = STATE_IDLE;
            animatorLock.unlock();
        }
    }

    /**
     * When idle, it shows the outlines at once; during a multi animation it swaps the rectangles
     * in mid-flight; during a single highlight it waits for that highlight to end. In any other
     * state the call does nothing.
     */
    public void setAllRectsWithoutAnim(Vector<Rectangle2D> v) {
        if (this.state == STATE_IDLE) {
            animatorLock.lock();
            // The setup state is set and cleared in the same locked section, so no other thread
            // sees it.
            state = STATE_SET_MULTI_RECTS;
            repaintState =  REPAINT_STATE_DRAW_FINAL_RECTS;
            resetAnimValues();
            allRectsToDraw = v;
            state = STATE_IDLE;
            animatorLock.unlock();
        }else if( state == STATE_ANIMATING_MULTI ) {
            //lock, set to update, unlock
            animatorLock.lock();
            // Checked again under the lock because the first check was made without it.
            if (state == STATE_ANIMATING_MULTI) {
                state = STATE_UPDATE_MULTI_RECTS;
                repaintState = REPAINT_STATE_DRAW_NOTHING;
            }
            animatorLock.unlock();
            try {
                // Waits for the animator to reach STATE_PAUSE, re-checking under the lock each
                // millisecond.
                while(  state != STATE_PAUSE ) {
                    Thread.sleep(1);
                    // If the animator already finished, it never enters STATE_PAUSE, so the
                    // rectangles are set without animation, as in the idle case.
                    animatorLock.lock();
                    if( state == STATE_IDLE ) {
                        allRectsToDraw = v;
                        resetAnimValues();
                        repaintState = REPAINT_STATE_DRAW_FINAL_RECTS;
                        animatorLock.unlock();
                        return;
                    }
                    animatorLock.unlock();
                }
                //acquire lock:
                animatorLock.lock();
                allRectsToDraw = v;
                // Swaps in rectangles sized to the remaining frames; setting STATE_ANIMATING_MULTI
                // then releases the animator from its pause loop.
                setAnimationRects(v);
                state = STATE_ANIMATING_MULTI;
                repaintState = REPAINT_STATE_DRAW_MULTI_ANIM_RECTS;
                animatorLock.unlock();
            } catch (InterruptedException ex) {
                System.err.println(ex.getCause() + "\n" + ex.getMessage());
            }
        }

        else if( state == STATE_ANIMATING_SINGLE) {
            // Stops the highlight and waits out its 400 ms hold before setting the outlines.
            animatorLock.lock();
            state = STATE_STOP_SINGLE_ANIM;
            repaintState = REPAINT_STATE_DRAW_NOTHING;
            animatorLock.unlock();
            try {
                while( state != STATE_IDLE ) {
                    Thread.sleep(1);
                }
                animatorLock.lock();
                allRectsToDraw = v;
                resetAnimValues();
                state = STATE_IDLE;
                repaintState = REPAINT_STATE_DRAW_FINAL_RECTS;
                animatorLock.unlock();
            } catch (InterruptedException ex) {
                System.err.println(ex.getCause() + "\n" + ex.getMessage());
            }
        }
    }

    /**
     * Returns without highlighting while a rectangle set is being installed, and waits for a
     * running highlight to finish. A running multi animation is not waited for: its loop ends
     * because the state changes, and resetAnimValues clears its rectangles.
     */
    public void setReHighlightRect(Rectangle2D r) {
        if (state == STATE_SET_MULTI_ANIM_RECTS || state == STATE_SET_MULTI_RECTS) {
            return;
        }
        // If a caller stops the running highlight while this waits, the request is dropped.
        while (state == STATE_ANIMATING_SINGLE) {
            try {
                Thread.sleep(10);
                if (state == STATE_STOP_SINGLE_ANIM) {
                    return;
                }
            } catch (InterruptedException ex) {
                System.err.println(ex.getCause() + "\n" + ex.getMessage());
            }
        }

        animatorLock.lock();
        state = STATE_ANIMATING_SINGLE;
        resetAnimValues();
        // The highlight starts enlarged by 25 px on every side, like the multi rectangles, and
        // shrinks onto r over 50 frames.
        Rectangle2D tmp = new Rectangle((int) (r.getX() - (ANIMATION_STEPS_NUMBER / 2)),
                (int) (r.getY() - (ANIMATION_STEPS_NUMBER / 2)),
                (int) (r.getWidth() + ANIMATION_STEPS_NUMBER),
                (int) (r.getHeight() + ANIMATION_STEPS_NUMBER));
                singleRect = tmp;
                if( state != STATE_ANIMATING_SINGLE )   {
                    animatorLock.unlock();
                    return;
                }
                // Unlocks before starting the thread so that the animator can take the lock.
                repaintState = REPAINT_STATE_DRAW_SINGLE_ANIM_RECT;
                animatorLock.unlock();
                animateSingle();
    }

    private void deleteAllRects() {
        // Only the two animating states are turned into stop requests; the loop then polls until
        // the animator thread sets STATE_IDLE.
        if (state != STATE_IDLE) {
            animatorLock.lock();
            if (state == STATE_ANIMATING_MULTI) {
                state = STATE_STOP_MULTI_ANIM;
            }
            if(state == STATE_ANIMATING_SINGLE ) {
                state = STATE_STOP_SINGLE_ANIM;
            }
            repaintState = REPAINT_STATE_DRAW_NOTHING;
            animatorLock.unlock();
            try {
                while( state != STATE_IDLE ) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException ex) {
                System.err.println(ex.getCause() + "\n" + ex.getMessage());
            }
        }

    }
}
