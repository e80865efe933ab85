package tsx.gui.components;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ActionMapUIResource;

/**
 * Check box with a third, indeterminate state, used for "all" boxes heading a
 * group of check boxes. The state changes on a mouse press inside the box (or
 * on the space key), not on doClick; each change fires an ActionEvent. The
 * indeterminate state is drawn as a dash in the check box icon and reads as not
 * selected.
 */
public class TristateCheckBox extends JCheckBox {

    public TristateCheckBox() {
        super();
        // The tristate model ignores arming and pressing, so the look and feel's release toggle
        // never fires. State changes come only from the listener and action installed below.
        setModel(new TristateButtonModel());

        super.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Only a press that lands inside the component changes the state, and it changes
                // on press rather than on release.
                if (contains(e.getPoint())) {
                    iterateState();
                }
            }
        });

        // Replacing the UI action map routes the space key to iterateState as well. Mapping
        // "released" to null leaves no second action on key release.
        ActionMap actions = new ActionMapUIResource();
        actions.put("pressed", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                iterateState();
            }
        });
        actions.put("released", null);
        SwingUtilities.replaceUIActionMap(this, actions);
    }

    /**
     * The model is shared with other boxes through getModel/setModel; a model
     * that is no TristateButtonModel only knows selected and deselected.
     */
    @Override
    public void setModel(ButtonModel newModel) {
        super.setModel(newModel);
        repaint();
    }

    public TristateState getState() {
        ButtonModel m = getModel();

        if (m instanceof TristateButtonModel) {
            return ((TristateButtonModel) m).getState();
        }
        return m.isSelected() ? TristateState.SELECTED : TristateState.DESELECTED;
    }

    public void setState(TristateState state) {
        ButtonModel m = getModel();

        if (m instanceof TristateButtonModel) {
            ((TristateButtonModel) m).setState(state);
        } else {
            // On a plain model INDETERMINATE is stored as not selected and cannot be read back.
            m.setSelected(state == TristateState.SELECTED);
        }
        repaint();
    }

    public void setIndeterminate() {
        setState(TristateState.INDETERMINATE);
    }

    public boolean isIndeterminate() {
        return getState() == TristateState.INDETERMINATE;
    }

    private void iterateState() {
        if (!getModel().isEnabled()) {
            return;
        }
        setState(getState().next());
        fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        if (!isIndeterminate()) {
            return;
        }
        // With no icon set and none from the look and feel, only the normal painting shows.
        Icon icon = getIcon() != null ? getIcon() : UIManager.getIcon("CheckBox.icon");
        if (icon == null) {
            return;
        }
        Insets insets = getInsets();
        Rectangle view = new Rectangle(insets.left, insets.top,
                getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();
        // The icon rectangle is computed with the button's own alignment and text position, so the
        // dash lands on the drawn icon.
        SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), getText(), icon,
                getVerticalAlignment(), getHorizontalAlignment(), getVerticalTextPosition(),
                getHorizontalTextPosition(), view, iconRect, textRect, getIconTextGap());

        g.setColor(isEnabled() ? getForeground() : UIManager.getColor("CheckBox.disabledText"));
        int w = iconRect.width / 2;
        int h = Math.max(2, iconRect.height / 6);
        // Example: a 13x13 icon gives a 6x2 dash at offset (3, 5) inside the icon.
        g.fillRect(iconRect.x + (iconRect.width - w) / 2, iconRect.y + (iconRect.height - h) / 2, w, h);
    }

    /**
     * Button model holding the tristate state. Pressing and arming are ignored,
     * so the normal release toggle of a check box does not take place.
     */
    public static class TristateButtonModel extends JToggleButton.ToggleButtonModel {

        private TristateState state = TristateState.DESELECTED;

        public TristateState getState() {
            return state;
        }

        public void setState(TristateState state) {
            if (this.state == state) {
                return;
            }
            this.state = state;
            fireStateChanged();
            // Item events know only two states, so INDETERMINATE is reported as DESELECTED.
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                    (state == TristateState.SELECTED) ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }

        @Override
        public void setSelected(boolean b) {
            setState(b ? TristateState.SELECTED : TristateState.DESELECTED);
        }

        @Override
        public boolean isSelected() {
            return state == TristateState.SELECTED;
        }

        @Override
        public void setArmed(boolean b) {
        }

        /**
         * With pressed and armed never set, ToggleButtonModel's release handling does not toggle
         * the selection.
         */
        @Override
        public void setPressed(boolean b) {
        }
    }
}
