package com.j3d.wizard;

import furbelow.SpinningDial;
import furbelow.SpinningDialWaitIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class WizardUtils {

    /**
     * Deferred to the event dispatch thread, so the move happens after the current event is
     * handled and can be requested from any thread.
     */
    public static void next(final Wizard wizard) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                wizard.next();
            }
        });
    }

    public static void previous(final Wizard wizard) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                wizard.previous();
            }
        });
    }

    public static void cancel(final Wizard wizard) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                wizard.cancel();
            }
        });
    }

    /**
     * A JLabel swaps its icon for a dial; other components get an overlay indicator.
     */
    private static void setWaiting(final JComponent c, final boolean b, final String message) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setWaiting(c, b, message);
                }
            });
            return;
        }
        if (c instanceof JLabel)
            setLabelWaiting( (JLabel) c, b, message);
        else
            setComponentWaiting(c, b, message);
    }

    /**
     * The dial and the replaced icon are kept as client properties so they persist between calls.
     */
    private static void setLabelWaiting(JLabel l, boolean b, String message) {
        Icon oldicon = (Icon) l.getClientProperty("oldicon");
        SpinningDial newicon = (SpinningDial) l.getClientProperty("waiter");
        if (b) {
            // Repeated waiting calls keep the first saved icon, so the original can still be
            // restored. The message is not shown on a label.
            if (newicon == null) {
                newicon = new SpinningDial(16, 16);
                l.putClientProperty("oldicon", l.getIcon());
                l.putClientProperty("waiter", newicon);
                l.setIcon(newicon);
            }
        } else {
            // Restoring runs only if a dial was set, so clearing twice leaves the icon alone.
            if (newicon != null) {
                l.putClientProperty("waiter", null);
                l.putClientProperty("oldicon", null);
                l.setIcon(oldicon);
            }
        }
    }

    private static void setComponentWaiting(JComponent c, boolean b, String message) {
        SpinningDialWaitIndicator w = (SpinningDialWaitIndicator) c.getClientProperty("waiter");
        if (b) {
            // One indicator per component is reused; only its text changes on later calls.
            if (w == null)
                w = new SpinningDialWaitIndicator(c);
            w.setText(message);
        } else if (w != null) {
            w.dispose();
            w = null;
        }
        // Stores the indicator, or clears it after dispose, so the next call sees the current
        // state.
        c.putClientProperty("waiter", w);
    }

    /**
     * Show a spinning dial wait indicator on the given component, and
     * call performAndWaitFor(worker, indicator, message, null, null).
     *
     * @param worker A work to execute.
     * @param indicator A component to show a spinning wait indicator on.
     * @param message An optional message display.
     */
    public static void performAndWaitFor(SwingWorker worker,
                                    JComponent indicator,
                                    final String message) {
        performAndWaitFor(worker, indicator, message, null, null);
    }

    /**
     * Show a spinning dial wait indicator on the given component, and
     * call performAndWaitFor(worker, indicator, message, onDone, null).
     *
     * @param worker A work to execute.
     * @param indicator A component to show a spinning wait indicator on.
     * @param message An optional message display.
     * @param onDone What to do (if anything) when the worker is done.
     */
    public static void performAndWaitFor(SwingWorker worker,
                                    JComponent indicator,
                                    final String message,
                                    Runnable onDone) {
        performAndWaitFor(worker, indicator, message, onDone, null);
    }

    /**
     * Show a spinning dial wait indicator on the given component.
     * Once 'worker' is done, the wait indicator is removed again.
     *
     * @param worker A work to execute.
     * @param indicator A component to show a spinning wait indicator on.
     * @param message An optional message display.
     * @param onDone What to do (if anything) when the worker is done.
     * @param onFail What to do (if anything) when the worker fails.
     */
    public static void performAndWaitFor(final SwingWorker worker,
                                         final JComponent indicator,
                                         final String message,
                                         final Runnable onDone,
                                         final Runnable onFail) {

        PropertyChangeListener pcl = new PropertyChangeListener() {
            // Per-listener copy updated with progress; the original message stays the base for
            // each percentage.
            String msg = message;
            boolean done = false;
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                System.err.println(evt.getPropertyName() + evt.getNewValue());
                if ("state".equals(evt.getPropertyName())) {
                    SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
                    if (state == SwingWorker.StateValue.DONE) {
                        done = true;
                        msg = "";
                        // The listener removes itself, so DONE is handled once.
                        worker.removePropertyChangeListener(this); // Avoid multiple invocations
                        try {
                            // get rethrows a failure from the background task (as
                            // ExecutionException), sending it to onFail. onDone runs inside the
                            // same try, so an exception from onDone also runs onFail.
                            worker.get();
                            if (onDone != null)
                                onDone.run();
                        } catch (Exception ex) {
                            System.err.println(ex.getClass().getSimpleName() + " performing task: " + ex.getMessage());
                            ex.printStackTrace(System.err);
                            if (onFail != null)
                                onFail.run();
                        }
                    }
                } else if ("progress".equals(evt.getPropertyName())) {
                    // A progress of 40 with message "Loading" shows "Loading (40%)".
                    msg = message + " (" + evt.getNewValue() + "%)";
                }
                // Runs for every event, so the indicator is cleared once done is set and otherwise
                // refreshed with the latest text.
                setWaiting(indicator, !done, msg);
            }
        };

        // The listener is added before execute so no state change is missed.
        worker.addPropertyChangeListener(pcl);
        setWaiting(indicator, true, message);
        worker.execute();
    }
}
