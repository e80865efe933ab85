package zennotra.tb2gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import org.junit.jupiter.api.Test;

/** Device windows: a toolbar button asks for another window of the same device. */
class FlexMenuBarDefaultTest {

    @Test
    void toolbarAsksForOtherWindowsOfTheSameDevice() {
        FlexMenuBar<?> bar = new FlexMenuBarDefault<String>("127.0.0.1", FlexMenuBar.INTERNAL_FRAME_TYPE_STATE);
        List<String> fired = new ArrayList<>();
        bar.addPropertyChangeListener(e -> fired.add(e.getPropertyName()));

        for (Component c : bar.getToolBar().getComponents())
            if (c instanceof AbstractButton && "openColor".equals(((AbstractButton) c).getActionCommand()))
                ((AbstractButton) c).doClick();
        assertEquals(List.of("openColor127.0.0.1"), fired);
    }
}
