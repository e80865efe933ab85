/*
 * Supplies one shared tooltip UI delegate that paints tooltips with a dark gray background and
 * white text. initialize() registers this class under the "ToolTipUI" key in UIManager. After
 * that, Swing calls createUI for each tooltip and always gets the same singleton.
 */
package basicComponents.tooltip;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

public class CustomLayoutToolTipUI extends BasicToolTipUI
{
    static CustomLayoutToolTipUI singleton = new CustomLayoutToolTipUI();

    public static void initialize()
    {
        String key = "ToolTipUI";
        Class cls = singleton.getClass();
        String name = cls.getName();
        UIManager.put(key, name);
        // UIDefaults resolves a UI class by first reading the class name under the key and then
        // reading the Class object stored under that name.
        UIManager.put(name, cls);
    }
    private CustomLayoutToolTipUI()
    {
    }

    public static ComponentUI createUI(JComponent c)
    {
        return singleton;
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        // The colors are set on the component before the superclass paints, so the painting uses
        // them.
        c.setBackground(new Color(80, 80, 80));
        c.setForeground(Color.white);
        super.paint(g, c);
    }
}
