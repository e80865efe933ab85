package com.j3d.generics.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.UIManager;

public class GuiUtils {

    /**
     * Walks up the parent chain to the enclosing Window. Returns null when comp is null or is not
     * inside any window.
     */
    public static Window findWindowFor(final Component comp) {
        if (comp == null) {
            return null;
        } else if (comp instanceof Window) {
            return (Window) comp;
        } else {
            return findWindowFor(comp.getParent());
        }
    }

    /**
     * Disable a component for a couple of milliseconds.
     * Use this method after a click (for example exitting the main window.
     *
     * @param component    a component
     * @param milliseconds number of milliseconds to disable this component
     */
    public static void disableComponentFor(final Component component, final long milliseconds) {

        ArrayList<Component> clist = new ArrayList<Component>();
        clist.add(component);

        disableComponentsFor(clist, milliseconds);
    }

    /**
     * Disable a couple of components for a couple of milliseconds.
     * Use this method after a click (for example exiting the main window.
     *
     * @param components   a collection of components to en/disable
     * @param milliseconds number of milliseconds to disable these components
     */
    public static void disableComponentsFor(final Collection<Component> components, final long milliseconds) {

        // Components are disabled right away on the calling thread and re-enabled later on the
        // Timer's thread, not on the Swing event thread.
        for (Component comp : components) {
            comp.setEnabled(false);
        }

        // A new daemon Timer is created on every call and is cancelled once its task has fired.
        final Timer t = new Timer("DisableComp", true);
        TimerTask tt = new TimerTask() {
            public void run() {
                for (Component comp : components) {
                    comp.setEnabled(true);
                }
                t.cancel();
            }
        };
        t.schedule(tt, milliseconds);
    }

    public static void setFixedWidth(final Component ctrl, final int w) {
        // Only the preferred size changes, so layouts that use minimum or maximum sizes can still
        // resize the component. The size is copied before the width is set, so the other dimension
        // is kept as it was.
        Dimension pref = ctrl.getPreferredSize();
        pref.width = w;
        ctrl.setPreferredSize(pref);
    }

    public static void setFixedHeight(final Component ctrl, final int h) {
        Dimension pref = ctrl.getPreferredSize();
        pref.height = h;
        ctrl.setPreferredSize(pref);
    }

    /**
     * Keeps the font family and size but forces a plain style and grey text. The component must
     * already have a font, otherwise getFont is null and this throws.
     */
    public static void setFontUnnoticable(final Component component) {
        Font font = new Font(
                component.getFont().getFamily(),
                Font.PLAIN,
                component.getFont().getSize());

        component.setForeground(Color.GRAY);
        component.setFont(font);
    }

    public static void setFontNormal(final Component component) {
        Font font = new Font(
                component.getFont().getFamily(),
                Font.PLAIN,
                component.getFont().getSize());

        component.setForeground(Color.BLACK);
        component.setFont(font);
    }

    /**
     * Bold red text with the family and size kept unchanged.
     */
    public static void setFontNoticeable(final Component componant) {
        Font font = new Font(
                componant.getFont().getFamily(),
                Font.BOLD,
                componant.getFont().getSize());

        componant.setForeground(Color.RED);
        componant.setFont(font);
    }

    /**
     * @param compPropertyName a JComponents property name. Example: "JTextArea"
     * @return If not found a working font.
     */
    public static Font getDefaultFontForPropertyString(String compPropertyName) {
        Font def = null;
        try {

            try {
                def = (Font) UIManager.getDefaults().getFont(compPropertyName.endsWith(".font") ?
                        compPropertyName : compPropertyName.concat(".font"));
                if (def == null) {
                    throw new IllegalStateException("no default font for " + compPropertyName);
                }
            } catch (Throwable t) {
                // couldn't get the font by the property-string
                // try guess a working font
                def = new Font(
                        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()[0],
                        Font.PLAIN,
                        12);
            }
        } catch (Throwable e) {
            /* no fallback font could be created either */
        }

        return def;
    }


}
