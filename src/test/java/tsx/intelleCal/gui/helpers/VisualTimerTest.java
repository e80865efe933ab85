package tsx.intelleCal.gui.helpers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JLabel;
import org.junit.jupiter.api.Test;

/** The timer shows the running time only: a pause is not counted, the last two digits are hundredths. */
class VisualTimerTest {

    @Test
    void pausedTimeIsNotCounted() throws Exception {
        VisualTimer vt = new VisualTimer();
        vt.start();
        Thread.sleep(300);
        vt.pause();
        Thread.sleep(1500);
        vt.pause();
        Thread.sleep(350);
        vt.pause();
        Thread.sleep(200);
        List<JLabel> digits = new ArrayList<>();
        collect(vt, digits);
        vt.quit();
        // hour, minute, second, hundredths
        int shown = Integer.parseInt(digits.get(2).getText()) * 100 + Integer.parseInt(digits.get(3).getText());
        assertTrue(shown >= 45 && shown <= 70, "shown " + shown + " hundredths for about 0.65 s running");
    }

    private static void collect(Container c, List<JLabel> digits) {
        for (Component child : c.getComponents()) {
            if (child instanceof JLabel && ((JLabel) child).getText().matches("\\d\\d")) {
                digits.add((JLabel) child);
            } else if (child instanceof Container) {
                collect((Container) child, digits);
            }
        }
    }
}
