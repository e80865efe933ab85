package com.j3d.wizard;

import com.j3d.comm.connection.ConnectionUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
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
                ConnectionUtils.setWaiting(indicator, !done, msg);
            }
        };

        // The listener is added before execute so no state change is missed.
        worker.addPropertyChangeListener(pcl);
        ConnectionUtils.setWaiting(indicator, true, message);
        worker.execute();
    }
}
