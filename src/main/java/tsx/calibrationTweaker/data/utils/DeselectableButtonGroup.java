/*
 * Keeps at most one registered button selected by listening to each button's item events. When one
 * button becomes selected, every other selected button in the group is switched off. Unlike a
 * standard button group, all buttons can be left deselected through deselectAll. Registration,
 * removal and scans share one lock, and current records the button selected last.
 */
package tsx.calibrationTweaker.data.utils;

import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tsx.calibrationTweaker.gui.components.TabbedButton;

public class DeselectableButtonGroup<B extends TabbedButton> implements ItemListener, Shutdown {

    private final Object lock = new Object();
    private final List<B> btns = Collections.synchronizedList(new ArrayList<B>());
    private volatile B current = null;

    /**
     * Deselecting a button fires a DESELECTED event back into itemStateChanged, which ignores it,
     * so the loop does not recurse. Passing null makes every button differ from the argument, so
     * all of them are deselected.
     */
    private void deselectOthers(B btn) {
        current = btn;

        synchronized (lock) {
            for (B b : btns) {
                if (!b.equals(btn)) {
                    if (b.isSelected()) {
                        b.setSelected(false);
                    }
                }
            }
        }
    }

    public void registerBtn(B btn) {

        synchronized (lock) {
            // The contains check keeps a button from being listened to twice, which would deliver
            // each of its events twice.
            if (!btns.contains(btn)) {
                btn.addItemListener(this);
                btns.add(btn);
            }
        }
    }

    public void unregisterBtn(B btn) {
        synchronized (lock) {
            btn.removeItemListener(this);

            // Clearing current keeps it from pointing at a button that is no longer in the group.
            if (current != null && current.equals(btn)) {
                current = null;
            }

            btns.remove(btn);
        }
    }

    public void deselectAll() {
        deselectOthers(null);
    }

    public void unregisterAll() {
        synchronized (lock) {
            for (B b : btns) {
                b.removeItemListener(this);
            }

            btns.clear();
        }
    }

    @Override
    public synchronized void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED && e.getSource() instanceof TabbedButton) {
            // The cast is unchecked: the source is only tested to be a TabbedButton, not a B.
            deselectOthers((B) e.getSource());
        }
    }

    @Override
    public void quit() {
        unregisterAll();
    }

    /**
     * Scans the buttons instead of returning current, so the result reflects actual selection
     * state; it returns the first selected button, or null if none is selected.
     */
    public B getSelectedBtn() {
        synchronized (lock) {
            for (B b : btns) {
                if (b.isSelected()) {
                    return b;
                }
            }
        }

        return null;
    }
}
