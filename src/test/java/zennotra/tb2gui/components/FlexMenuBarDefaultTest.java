package zennotra.tb2gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import org.junit.jupiter.api.Test;

/** Device windows: the toolbar opens the device's other windows and closes its own. */
class FlexMenuBarDefaultTest {

    @Test
    void toolbarAsksForOtherWindowsOfTheSameDevice() {
        FlexMenuBar<?> bar = new FlexMenuBarDefault<String>("127.0.0.1", FlexMenuBar.INTERNAL_FRAME_TYPE_STATE);
        List<String> fired = new ArrayList<>();
        bar.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));

        List<String> commands = new ArrayList<>();
        for (Component c : bar.getToolBar().getComponents())
            if (c instanceof AbstractButton)
                commands.add(((AbstractButton) c).getActionCommand());
        assertEquals(List.of("openDataLog", "openColor", "openTsx", "openwebconf", "openThreshold", "exit"), commands);

        for (Component c : bar.getToolBar().getComponents())
            if (c instanceof AbstractButton && "openColor".equals(((AbstractButton) c).getActionCommand()))
                ((AbstractButton) c).doClick();
        assertEquals(List.of("openColor127.0.0.1"), fired);
    }

    @Test
    void appletsAndBarsWithoutDeviceHaveNoToolbar() {
        JToolBar applet = new FlexMenuBarDefault<String>("127.0.0.1", FlexMenuBar.TYPE_APPLET).getToolBar();
        JToolBar noDevice = new FlexMenuBarDefault<String>(null, FlexMenuBar.INTERNAL_FRAME_TYPE_RIG).getToolBar();
        assertNull(applet);
        assertNull(noDevice);
    }
}
