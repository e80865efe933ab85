/*
 * Builds a list model bound to an int target model, with the values -1, 0 and 1 shown as " ",
 * "Lens 0" and "Lens 1". It attaches the model to a ConnectedList, chooses 1 and then fires a list
 * change. The target must still hold 1 afterwards instead of being reset by the refreshed list.
 */
package com.j3d.gui.connectedcomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.j3d.model.simple.SimpleIntModel;
import com.j3d.model.simple.SimpleListModel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The lens wizard's target list, as LensManager builds it: new lens names keep the chosen target. */
class ConnectedListTest {

    @Test
    void listChangeKeepsTheChosenValue() throws Exception {
        SimpleIntModel target = new SimpleIntModel(-1);
        SimpleListModel<Integer, String> list = new SimpleListModel<>(target,
                new Integer[] {-1, 0, 1}, new String[] {" ", "Lens 0", "Lens 1"});
        // All Swing work runs on the event thread, and invokeAndWait returns only after it has
        // finished, so the assertion reads the final value.
        SwingUtilities.invokeAndWait(() -> {
            new ConnectedList<Integer, String>().setConnectedModel(list);
            target.setValue(1);
            list.notifyListListeners();
        });
        assertEquals(1, target.getValue());
    }
}
