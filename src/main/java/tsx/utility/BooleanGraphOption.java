package tsx.utility;

import java.awt.Graphics2D;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Option to show a boolean property as one of two textual replacements, one
 * for each case. Clicking the option toggles the property.
 */
public class BooleanGraphOption extends AbstractGraphOption {

    private Object model;
    private String propertyName;
    private String trueString;
    private String falseString;
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Instantiate an option to display state of boolean property.
     *
     * @param model Model to manipulate property
     * @param propertyName Property to manipulate
     * @param trueString Text shown for property true
     * @param falseString Text shown for property false
     */
    public BooleanGraphOption(Object model, String propertyName,
            String trueString, String falseString) {
        this.model = model;
        this.propertyName = propertyName;
        this.trueString = trueString;
        this.falseString = falseString;
    }

    private String getDisplayedString() {
        return getValue() ? trueString : falseString;
    }

    private boolean getValue() {
        try {
            // The getter is looked up as "is" + propertyName, so propertyName must carry its own
            // capitalisation, e.g. "Visible" for isVisible(). A missing getter, a null return or a
            // thrown exception is logged and reads as false.
            Method getter = model.getClass().getMethod("is" + propertyName);
            return (Boolean) getter.invoke(model);
        } catch (Throwable ex) {
            Logger.getLogger(BooleanGraphOption.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private void setValue(boolean value) {
        try {
            // The setter must take a primitive boolean; a setter taking Boolean is not found by
            // this lookup. Failures are only logged, so a click can leave the property unchanged.
            Method setter = model.getClass().getMethod("set" + propertyName, boolean.class);
            setter.invoke(model, value);
        } catch (Throwable ex) {
            Logger.getLogger(BooleanGraphOption.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void toggle() {
        // If the getter fails, this reads false and sets the property to true.
        setValue(!getValue());
    }

    @Override
    public void paint(Graphics2D g2d, int x, int y) {
        // The text baseline is drawn 10 pixels below y, while the stored bounds start at y itself.
        g2d.drawString(getDisplayedString(), x, y + 10);
        // Width and height are only known after the first paint; before it they are 0.
        width = g2d.getFontMetrics().stringWidth(getDisplayedString());
        height = g2d.getFontMetrics().getAscent() + 1;
        this.x = x;
        this.y = y;
    }

    @Override
    public void click(int x, int y) {
        toggle();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getY() {
        return y;
    }
}
