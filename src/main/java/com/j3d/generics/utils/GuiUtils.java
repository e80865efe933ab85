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
	 * Walks up the parent chain and returns null when no ancestor is a Window.
	 */
	public static Window findWindowFor(Component comp) {
		if (comp == null) return null;
		if (comp instanceof Window) return (Window)comp;
		return findWindowFor(comp.getParent());
	}

	/**
	 * disables the component for the given milliseconds and enables it again afterwards
	 * @param component
	 * @param milliseconds
	 */
	public static void disableComponentFor(Component component,
			long milliseconds) {
		ArrayList<Component> clist = new ArrayList<Component>();
		clist.add(component);
		disableComponentsFor(clist, milliseconds);
	}

	/**
	 * disables the components for the given milliseconds and enables them again afterwards
	 * @param components
	 * @param milliseconds
	 */
	public static void disableComponentsFor(final Collection<Component> components,
			long milliseconds) {
		for (Component comp : components)
			comp.setEnabled(false);
		// A new Timer, with its own daemon thread, is made on every call and is cancelled
		// once its task has run. Re-enabling runs on that timer thread, not the Swing event thread.
		final Timer t = new Timer("DisableComp", true);
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				for (Component comp : components)
					comp.setEnabled(true);
				t.cancel();
			}
		};
		t.schedule(tt, milliseconds);
	}
	
	public static void setFixedWidth(Component ctrl, int w) {
		// Changes only one dimension of the current preferred size and keeps the other.
		Dimension pref = ctrl.getPreferredSize();
		pref.width = w;
		ctrl.setPreferredSize(pref);
	}

	public static void setFixedHeight(Component ctrl, int h) {
		Dimension pref = ctrl.getPreferredSize();
		pref.height = h;
		ctrl.setPreferredSize(pref);
	}
	
	public static void setFontUnnoticable(Component component) {
		// Keeps the family and size but resets the style; any italic is lost.
		Font font = new Font(component.getFont().getFamily(), Font.PLAIN, component.getFont().getSize());
		component.setForeground(Color.GRAY);
		component.setFont(font);
	}
	
	public static void setFontNormal(Component component) {
		Font font = new Font(component.getFont().getFamily(), Font.PLAIN, component.getFont().getSize());
		component.setForeground(Color.BLACK);
		component.setFont(font);
	}
	
	public static void setFontNoticeable(Component componant) {
		Font font = new Font(componant.getFont().getFamily(), Font.BOLD, componant.getFont().getSize());
		componant.setForeground(Color.RED);
		componant.setFont(font);
	}
	
	/**
	 * gets default Font found for the used Look-And-Feel
	 * @param compPropertyName e.g. "JFormattedTextField" 
	 * @return Font Object for the specific component used
	 */
	public static Font getDefaultFontForPropertyString(String compPropertyName) { // "JFormattedTextField"
		Font def = null;
		try {
			try {
				// The ".font" suffix is added only when missing, so "JLabel" and "JLabel.font"
				// give the same key.
				def = UIManager.getDefaults().getFont(compPropertyName.endsWith(".font")?compPropertyName:compPropertyName.concat(".font"));
				if (def == null) {
					throw new IllegalStateException("no default font for " + compPropertyName);
				}
			} catch (Throwable t) {
				// The fallback takes the first installed font family at 12 pt. If that also fails,
				// null is returned.
				def = new Font(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()[0], Font.PLAIN, 12);
			}
		} catch (Throwable e) { //NOSONAR
			// ignore
		}
		return def;
	}
	
	/**
	 * Converts the number to a string with the correct extension (st, nd, rd, th)
	 * @param number number to convert
	 * @return string representing the number (e.g. 1st, 2nd, 3rd, 4th)
	 */
	public static String getHumanReadableNumber(int number) {
		// 11, 12 and 13 (and 111, 212, …) take "th" despite their last digit. A negative number
		// gives a negative remainder, so -1 falls through to "th".
		switch (number%100) {
		case 11 :
		case 12 :
		case 13 :
			return String.valueOf(number).concat("th");
		}
		switch (number%10) {
		case 1 :
			return String.valueOf(number).concat("st");
		case 2 :
			return String.valueOf(number).concat("nd");
		case 3 :
			return String.valueOf(number).concat("rd");
		}
		return String.valueOf(number).concat("th");
	}
	
	/**
	 * you can force a component to repaint itself completely by calling this method.
	 * @param component
	 */
	public static void forceRepaint(Component component) {
	      component.invalidate();
	      if (component.getParent() != null)
	    	  component.getParent().validate();
	      else
	    	  component.validate();
	      component.repaint();
	}
}
