/*
 * Builds an etched border with inner padding of 2 pixels top and bottom and 4 pixels left and
 * right.
 */
package seltevan.helper;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class ValueBorder
{
    public static Border create()
    {
        return BorderFactory.createCompoundBorder
                (BorderFactory.createEtchedBorder(),
                 BorderFactory.createEmptyBorder(2,4,2,4));
    }
}
