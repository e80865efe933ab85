/*
 * Shows elapsed time as four two-digit fields (hours, minutes, seconds, hundredths), driven by one
 * background thread that wakes every interval milliseconds and recomputes the fields from
 * startTime. Callers drive a three-state machine through start, pause, stop and quit. These
 * methods change state under the thread's monitor and notify it, and the thread waits with no
 * timeout whenever state is not Running. Pausing stores the elapsed time in pauseTime, and
 * resuming moves startTime back by that amount, so the count carries on instead of jumping.
 * setTimerMode hides and removes unit panels, and update skips any hidden field.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class VisualTimer extends JPanel implements Shutdown {

    /**
     * Each constant selects which of the four unit panels configure keeps, always in hour, minute,
     * second, hundredths order; the fall-through in configure defines the exact set.
     */
    public static enum TimerMode { HMSMs, HMS, HM, MS, MSMs, SMs, H, M, S, Ms }

    /**
     * Serves both as the worker thread and as the monitor that run, start, pause and stop
     * synchronize on; wait and notify may only be called while holding it.
     */
    private final Thread timer;

    // For timer thread state.
    enum TimerState { Running, Paused, Stopped }
    /**
     * Written by the caller's thread and read by the worker on each loop pass. It starts as
     * Stopped, so the first start call takes the branch that launches the thread.
     */
    private volatile TimerState state = TimerState.Stopped;
    
    // Timer related member variables.
    private volatile long startTime = 0;
    /**
     * Elapsed milliseconds at the moment of pausing; only pause and reset use it, never the
     * worker.
     */
    private long pauseTime = 0;
    private volatile TimerMode timerMode = TimerMode.HMSMs;
    /**
     * Milliseconds between refreshes, read at each Running wait; 100 gives about ten updates a
     * second.
     */
    private volatile int interval = 100;
    

    // GUI component member variables.
    private JLabel hourLabel;
    private JPanel hourPanel;
    private JLabel milliColon;
    private JLabel milliLabel;
    private JPanel milliPanel;
    private JLabel minColon;
    private JLabel minLabel;
    private JPanel minPanel;
    private JLabel secColon;
    private JLabel secLabel;
    private JPanel secPanel;
    private JLabel timeElapsedLabel;
    private JPanel timerPanel;

    /**
     * The thread is only created here; start launches it later, after the panel has been laid out.
     */
    public VisualTimer() {
        // Create the timer thread.
        timer = createThread();
        // Create the GUI components and lay them out.
        initComponents();
    }

    private Thread createThread(){
        return new Thread(createTimerRunnable(), "VisualTimer");
    }

    /**
     * Creates the runnable for the timer thread.
     * The timer thread will alternate between update and wait, depending on
     * the current state. Update is done by the timer thread, and not the
     * AWT thread.
     */
    private Runnable createTimerRunnable(){
        return new Runnable() {
            @Override
            public void run() {
                // The monitor is held for the whole loop, and each wait releases it, which lets
                // start, pause and stop enter their synchronized blocks and call notify.
                try {
                    // Set state instance variable.
                    state = TimerState.Running;
                    synchronized (timer) {
                        // Use switch statement to perform various functions depending
                        // on current TimerState.
                        while (true) {
                            switch (state) {
                                case Running:
                                    // Wait for a specified interval time before
                                    // calling the update method.
                                    timer.wait(interval);
                                    update();
                                    break;
                                // Paused falls through to Stopped: both wait with no timeout until
                                // a notify from start, pause or stop.
                                case Paused:
                                
                                case Stopped:
                                    // Wait until we are notified by a change in state.
                                    timer.wait();
                                    break;
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                    System.err.println("InterruptedException VisualTimer to quit.");
                }
            }
        };
    }

    /**
     * Recurses into nested panels but changes only non-panel leaves, so the unit panels' own
     * visibility is left alone; configure sets those separately.
     */
    private void setAllVisible(JPanel panel, boolean b) {
        for (Component c : panel.getComponents()) {
            if (c instanceof JPanel) {
                setAllVisible((JPanel) c, b);
            } else {
                c.setVisible(b);
            }
        }
    }

    /**
     * Adding a panel that is already a child moves it to the end, so this restores hour, minute,
     * second, milli order.
     */
    private void addAll() {
        timerPanel.add(hourPanel);
        timerPanel.add(minPanel);
        timerPanel.add(secPanel);
        timerPanel.add(milliPanel);
    }

    /**
     * Every leaf and unit panel is made visible and the four panels are put back in hour, minute, second, milli
     * order before the switch. Adding a child that is already present moves it to the end, which
     * restores that order whatever the previous mode removed.
     */
    private void configure() {
        setAllVisible(timerPanel, true);
        hourPanel.setVisible(true);
        minPanel.setVisible(true);
        secPanel.setVisible(true);
        milliPanel.setVisible(true);
        addAll();

        // Use switch statement because certain components need to be hidden, 
        // depending on mode the TimerMode. The fall-through is intentional.
        switch (timerMode) {
            case HMSMs:
                // Do nothing, HMSMs is all components.
                break;

            case H:
                minPanel.setVisible(false);
                timerPanel.remove(minPanel);
            case HM:
                secPanel.setVisible(false);
                timerPanel.remove(secPanel);
            case HMS:
                milliPanel.setVisible(false);
                timerPanel.remove(milliPanel);
                break;

            case M:
                secPanel.setVisible(false);
                timerPanel.remove(secPanel);
            case MS:
                milliPanel.setVisible(false);
                timerPanel.remove(milliPanel);
            case MSMs:
                // Minutes become the first field, so the colon that leads minPanel is hidden.
                minColon.setVisible(false);
                hourPanel.setVisible(false);
                timerPanel.remove(hourPanel);
                break;

            case Ms:
                // Only the hundredths field remains, so its leading colon is hidden.
                milliColon.setVisible(false);
                secPanel.setVisible(false);
                timerPanel.remove(secPanel);
                minPanel.setVisible(false);
                timerPanel.remove(minPanel);
                hourPanel.setVisible(false);
                timerPanel.remove(hourPanel);                
                break;

            case S:
                milliPanel.setVisible(false);
                timerPanel.remove(milliPanel);                
            case SMs:
                // Seconds become the first field, so their leading colon is hidden.
                secColon.setVisible(false);
                minPanel.setVisible(false);
                timerPanel.remove(minPanel);
                hourPanel.setVisible(false);
                timerPanel.remove(hourPanel);
                break;
        }
    }

    private void update(){
        // Example: 3,723,456 ms elapsed gives hundredths 372345 % 100 = 45, seconds 3723 % 60 = 3,
        // minutes 62 % 60 = 2, hours 1, shown as 01:02:03:45. Each field wraps by its own modulus
        // in every mode, so 25 hours shows as 01.
        long current = System.currentTimeMillis() - startTime;

        // Removed panels keep their false visibility flag, so fields not shown in the current mode
        // are never written.
        if (milliPanel.isVisible())
            milliLabel.setText(String.format("%02d", (current / 10 % 100)));
        if (secPanel.isVisible())
            secLabel.setText(String.format("%02d", (current / 1000 % 60)));
        if (minPanel.isVisible())
            minLabel.setText(String.format("%02d", (current / 60000 % 60 )));
        if (hourPanel.isVisible())
            hourLabel.setText(String.format("%02d", (current / 3600000 % 24)));
    }

    /**
     * Zeroes the display and both times. While running, counting restarts from zero at the next
     * update. While paused, resuming through pause computes startTime = now - 0, so it also
     * continues from zero.
     */
    public void reset() {
        hourLabel.setText(String.format("%02d", 0));
        minLabel.setText(String.format("%02d", 0));
        secLabel.setText(String.format("%02d", 0));
        milliLabel.setText(String.format("%02d", 0));
        pauseTime = 0;
        startTime = System.currentTimeMillis();
    }

    /**
     * After this, getPreferredSize returns the fixed size, so later text or mode changes do not
     * alter the size the panel reports. It is called only just before the thread is first started.
     */
    private void initSize() {
        // Fix the size of the timerPanel to its current preferred size.
        timerPanel.setSize(timerPanel.getPreferredSize());
        timerPanel.setMinimumSize(timerPanel.getSize());
        timerPanel.setPreferredSize(timerPanel.getSize());
    }

    /**
     * Acts as a toggle: when the timer is not stopped, a second press behaves like pause,
     * switching between Running and Paused.
     */
    public void start() {
        switch (state) {
            case Stopped:
                // A live thread here was stopped with stop and is waiting with no timeout;
                // startTime is reset, so counting restarts from zero.
                if (timer.isAlive()) {
                    synchronized (timer) {
                        state = TimerState.Running;
                        startTime = System.currentTimeMillis();
                        timer.notify();
                    }
                } else {
                    initSize();
                    // Kick off the timer thread.
                    timer.start();
                    startTime = System.currentTimeMillis();
                }
                break;

            // If we hit Start button again, just Pause it.
            case Paused:
            case Running:
                pause();
                break;
        }
    }

    public void pause() {
        switch (state) {
            case Running:
                // No notify is needed: the worker's timed wait ends within interval ms, and the
                // loop then sees Paused and waits with no timeout.
                pauseTime = System.currentTimeMillis() - startTime;
                state = TimerState.Paused;
                break;

            case Paused:
                synchronized (timer) {
                    state = TimerState.Running;
                    // Example: pausing at 5,000 ms elapsed stores 5000; resuming at time T sets
                    // startTime to T - 5000, so the next update shows 00:00:05 plus the time since
                    // T.
                    startTime = System.currentTimeMillis() - pauseTime;
                    timer.notify();
                }
                break;

            case Stopped:
                // Do nothing.
                break;
        }
    }

    /**
     * The notify ends a Running worker's timed wait early, or wakes a Paused worker, and either
     * way the worker then waits with no timeout. The labels keep the last values shown.
     */
    public void stop() {
        if (state != TimerState.Stopped) {
            // Lock the timer object's monitor.
            synchronized (timer) {
                state = TimerState.Stopped;
                timer.notify();
            }
        } else {
            // Already stopped: the worker, if started, is already waiting with no timeout, so
            // nothing needs waking.
            state = TimerState.Stopped;
        }
    }

    /**
     * stop comes first so the state reads Stopped, then the interrupt makes the worker's current
     * wait throw and run return.
     */
    public void quit() {
        stop();
        timer.interrupt();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        timeElapsedLabel.setEnabled(enable);
        enableCounter(enable);
    }

    public void enableTimerLabel(boolean enable) {
        timeElapsedLabel.setEnabled(enable);
    }

    /**
     * Only leaves change; nested panels keep their own enabled flag, while enableCounter sets
     * timerPanel's flag directly, which isCounterEnabled reads.
     */
    private void enableRecursive(JPanel panel, boolean enable) {
        for (Component c : panel.getComponents()) {
            if (c instanceof JPanel) {
                enableRecursive((JPanel) c, enable);
            } else {
                c.setEnabled(enable);
            }
        }
    }

    public void enableCounter(boolean enable) {
        timerPanel.setEnabled(enable);
        enableRecursive(timerPanel, enable);
    }

    public boolean isCounterEnabled() {
        return timerPanel.isEnabled();
    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents() {

        timeElapsedLabel = new JLabel();
        timerPanel = new JPanel();
        hourPanel = new JPanel();
        hourLabel = new JLabel();
        minPanel = new JPanel();
        minLabel = new JLabel();
        minColon = new JLabel();
        secPanel = new JPanel();
        secLabel = new JLabel();
        secColon = new JLabel();
        milliPanel = new JPanel();
        milliLabel = new JLabel();
        milliColon = new JLabel();

        setOpaque(false);
        setLayout(new GridBagLayout());

        timeElapsedLabel.setText("Time elapsed:");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        add(timeElapsedLabel, gridBagConstraints);

        // One row with as many equal-width columns as there are children, so removing unit panels
        // narrows the row.
        timerPanel.setLayout(new GridLayout(1, 0));

        hourPanel.setLayout(new GridBagLayout());

        // Hours have no colon, so a five-pixel left inset separates the first field from the panel
        // edge instead.
        hourLabel.setFont(hourLabel.getFont().deriveFont(hourLabel.getFont().getStyle() | Font.BOLD, hourLabel.getFont().getSize() + 3));
        hourLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        hourLabel.setText("00");
        hourLabel.setToolTipText("Hours");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        hourPanel.add(hourLabel, gridBagConstraints);

        timerPanel.add(hourPanel);

        minPanel.setLayout(new GridBagLayout());

        minLabel.setFont(minLabel.getFont().deriveFont(minLabel.getFont().getStyle() | Font.BOLD, minLabel.getFont().getSize() + 3));
        minLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        minLabel.setText("00");
        minLabel.setToolTipText("Minutes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        minPanel.add(minLabel, gridBagConstraints);

        minColon.setFont(minColon.getFont().deriveFont(minColon.getFont().getStyle() | Font.BOLD, minColon.getFont().getSize() + 3));
        minColon.setText(":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        minPanel.add(minColon, gridBagConstraints);

        timerPanel.add(minPanel);

        secPanel.setLayout(new GridBagLayout());

        secLabel.setFont(secLabel.getFont().deriveFont(secLabel.getFont().getStyle() | Font.BOLD, secLabel.getFont().getSize() + 3));
        secLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        secLabel.setText("00");
        secLabel.setToolTipText("Seconds");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        secPanel.add(secLabel, gridBagConstraints);

        secColon.setFont(secColon.getFont().deriveFont(secColon.getFont().getStyle() | Font.BOLD, secColon.getFont().getSize() + 3));
        secColon.setText(":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        secPanel.add(secColon, gridBagConstraints);

        timerPanel.add(secPanel);

        milliPanel.setLayout(new GridBagLayout());

        milliLabel.setFont(milliLabel.getFont().deriveFont(milliLabel.getFont().getStyle() | Font.BOLD, milliLabel.getFont().getSize() + 3));
        milliLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        milliLabel.setText("00");
        milliLabel.setToolTipText("Milliseconds");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        milliPanel.add(milliLabel, gridBagConstraints);

        milliColon.setFont(milliColon.getFont().deriveFont(milliColon.getFont().getStyle() | Font.BOLD, milliColon.getFont().getSize() + 3));
        milliColon.setText(":");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 3);
        milliPanel.add(milliColon, gridBagConstraints);

        timerPanel.add(milliPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // The counter is the only child given weight, so it takes any extra space the parent
        // layout grants.
        add(timerPanel, gridBagConstraints);
    }

    /**
     * Null or an unchanged mode is ignored. The initial HMSMs layout needs no configure call,
     * since initComponents already adds all four panels in order.
     */
    public void setTimerMode(TimerMode mode) {
        if (mode != null && mode!=timerMode) {
            timerMode = mode;
            configure();
        }
    }
    
    public TimerMode getTimerMode() {
        return timerMode;
    }

    /**
     * Standalone demo: the panel plus Start, Pause and Stop buttons wired to the matching methods,
     * built on the event queue.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame jf = new JFrame("Watch test...");
                jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

                final VisualTimer vt = new VisualTimer();

                JButton startbtn = new JButton("Start");
                startbtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        vt.start();
                    }
                });

                JButton pausebtn = new JButton("Pause");
                pausebtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        vt.pause();
                    }
                });

                JButton stopbtn = new JButton("Stop");
                stopbtn.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        vt.stop();
                    }
                });

                jf.getContentPane().setLayout(new FlowLayout());
                jf.add(vt);
                jf.add(startbtn);
                jf.add(pausebtn);
                jf.add(stopbtn);

                // Both closing events call quit; a second call finds state Stopped and interrupts
                // a thread that has already ended, which has no effect.
                jf.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        vt.quit();
                    }

                    @Override
                    public void windowClosed(WindowEvent e) {
                        vt.quit();
                    }
                });

                jf.pack();
                jf.setVisible(true);
            }
        });
    }
}
