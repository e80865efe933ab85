/*
 * Setting three shared bar colours and then null must leave each of the two bars with the default
 * colours.
 */
package com.j3d.gui.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.awt.Color;
import javax.swing.SwingConstants;
import org.junit.jupiter.api.Test;

/** Shared bar colours of the multi progress bar. */
class MultiProgressBarImplTest {

    @Test
    void resetOfTheSharedPaintGivesEveryBarTheDefaultColours() {
        MultiProgressBarImpl bar = new MultiProgressBarImpl(2, SwingConstants.HORIZONTAL, 0, 100);
        bar.setBarPaint(new Color[] {Color.RED, Color.GREEN, Color.BLUE}, null);
        // null for the shared paint resets it rather than keeping the three colours set above.
        bar.setBarPaint(null, null);
        for (MultiProgressBarAbstract.SubBarDef sub : bar.bars.values()) {
            assertArrayEquals(MultiProgressBarAbstract.barColorsDefault, bar.getColor(sub));
        }
    }
}
