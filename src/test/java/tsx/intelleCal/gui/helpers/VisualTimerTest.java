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

    /** Far longer than the timer runs, so a slow run cannot bring the shown time up to it. */
    private static final int PAUSE_MS = 3000;

    @Test
    void pausedTimeIsNotCounted() throws Exception {
        VisualTimer vt = new VisualTimer();
        List<JLabel> digits = new ArrayList<>();
        collect(vt, digits);
        vt.start();
        // Waits until the timer shows more than zero, so it is surely running before the pause.
        shownAfter(digits, 0);
        // pause() toggles: this call pauses and the one after the sleep resumes.
        vt.pause();
        Thread.sleep(PAUSE_MS);
        // Read after the sleep, so this is the time shown while paused.
        int atPause = shown(digits);
        vt.pause();
        int afterPause = shownAfter(digits, atPause);
        vt.quit();
        // PAUSE_MS / 10 is 300 hundredths, 3 s; counting the pause would push the shown time to at
        // least that.
        assertTrue(afterPause > atPause && afterPause < PAUSE_MS / 10,
                "shown " + atPause + " then " + afterPause + " hundredths around a pause of " + PAUSE_MS + " ms");
    }

    /** Waits until the timer shows more than the given time; gives what it shows then. */
    private static int shownAfter(List<JLabel> digits, int than) throws InterruptedException {
        // At most 1000 × 10 ms, about 10 s. The current value is returned even if it never passes
        // the threshold, and the caller's assertion catches that.
        for (int i = 0; i < 1000 && shown(digits) <= than; i++) {
            Thread.sleep(10);
        }
        return shown(digits);
    }

    // hour, minute, second, hundredths
    private static int shown(List<JLabel> digits) {
        // The hour label is skipped. For example 01:02:03 gives 1 × 6000 + 2 × 100 + 3 = 6203
        // hundredths.
        return Integer.parseInt(digits.get(1).getText()) * 6000 + Integer.parseInt(digits.get(2).getText()) * 100
                + Integer.parseInt(digits.get(3).getText());
    }

    private static void collect(Container c, List<JLabel> digits) {
        for (Component child : c.getComponents()) {
            // Only labels showing exactly two digits are taken, in component order; that order is
            // what shown() reads as hour, minute, second, hundredths.
            if (child instanceof JLabel && ((JLabel) child).getText().matches("\\d\\d")) {
                digits.add((JLabel) child);
            } else if (child instanceof Container) {
                collect((Container) child, digits);
            }
        }
    }
}
