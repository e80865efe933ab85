/*
 * Tab pane using the configured tab font that reports every tab selection change to its property
 * listeners as a "tabchange" event.
 */
package cylavel.containers;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import cylavel.basics.WebConfigGuiDefaults;

public class WebConfigTabbedPane extends JTabbedPane {
    public WebConfigTabbedPane() {
        setFont (WebConfigGuiDefaults.TAB_FONT);
        addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged (ChangeEvent e) {
               deliverViewChange();
            }
        });
    }

    private void deliverViewChange() {
        // The old value is one millisecond earlier than the new one, so the two always differ and
        // the event is never suppressed as unchanged.
        firePropertyChange("tabchange",
            System.currentTimeMillis() - 1,System.currentTimeMillis());

    }
}
