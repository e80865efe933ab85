package tsx.calibrationTweaker.gui.components;

import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.image.Cicon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import tsx.calibrationTweaker.data.connection.RigConnectionInfoCollection;

/**
 * A button that holds an icon and text on the left side.
 * Features auto-update when signaled via PropertyChangeListener.
 */
public class TabbedButton extends JToggleButton implements Shutdown, PropertyChangeListener, Observer {
    /**
     * ActionCommand of clicks on the main button
     */
    public static final String BTN_CMD_MAIN = "mainBtn";
    /**
     * ActionCommand of clicks on the button inside the main buttons
     */
    public static final String BTN_CMD_INNER = "innerBtn";

    private final String[] knownMnemos = {"dnm"};

    private volatile String innerBtnText;
    private volatile ImageIcon innerBtnIcon;
    private volatile JButton innerBtn;
    private volatile ImageIcon btnIcon;
    private volatile ImageIcon connIcon;
    private volatile ImageIcon disconnIcon;
    private volatile JLabel btnIconLabel;

    private volatile String text;
    private final JLabel btnTextLabel;
    private volatile Color deselectedForegroundColor;
    private volatile Color selectedForegroundColor;
    private volatile Color disabledForegroundColor;
    private volatile Color innerForegroundColor;
    private volatile Font btnFont;
    private volatile Font innerFont;

    private volatile RigConnectionInfoCollection rigInfo;

    private volatile boolean isSelfConnected = false;

    private boolean showInnerBtn = true;
    private boolean showIconLabel = true;

    /**
     * Creates a button with some default values
     */
    public TabbedButton() {
        innerBtnText = "";
        innerBtnIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/x_red_s.png"));
        innerBtn = new JButton();
        btnIcon = null;
        connIcon = Cicon.NetworkConnS.getIcon();
        disconnIcon = Cicon.NetworkDisconnS.getIcon();
        btnIconLabel = new JLabel();
        text = "";
        btnTextLabel = new JLabel();
        deselectedForegroundColor = new Color(70, 70, 70);
        selectedForegroundColor = Color.black;
        disabledForegroundColor = new Color(128, 0, 0);
        innerForegroundColor = new Color(70, 70, 70);
        // Bold and one point smaller than the label's default font, keeping any style the default
        // already had.
        btnFont = btnTextLabel.getFont().deriveFont(btnTextLabel.getFont().getStyle() | Font.BOLD, btnTextLabel.getFont().getSize() - 1);
        // One point smaller than the default button font; the style is kept as is.
        innerFont = innerBtn.getFont().deriveFont(innerBtn.getFont().getSize() - 1);
        isSelfConnected = false;
        showInnerBtn = true;
        showIconLabel = true;
        // The placeholder text and the disconnected icon hold until a rig info is set and its
        // parameters replace them.
        init("Sipxxx", disconnIcon, innerBtnIcon);
    }

    /**
     * Creates a button with defaul values and given text, main button icon
     * and button icon inside main button
     * @param text the text to display
     * @param icon the icon for the main button
     * @param innerBtnIcon the icon for the inner button (disconnect mainly)
     */
    public TabbedButton(String text, ImageIcon icon, ImageIcon innerBtnIcon) {
        innerBtnText = "";
        this.innerBtnIcon = new ImageIcon(getClass().getResource("/tsx/gui/icons/x_red_s.png"));
        innerBtn = new JButton();
        btnIcon = null;
        connIcon = Cicon.NetworkConnS.getIcon();
        disconnIcon = Cicon.NetworkDisconnS.getIcon();
        btnIconLabel = new JLabel();
        this.text = "";
        btnTextLabel = new JLabel();
        deselectedForegroundColor = new Color(70, 70, 70);
        selectedForegroundColor = Color.black;
        disabledForegroundColor = new Color(128,0,0);
        innerForegroundColor = new Color(70, 70, 70);
        btnFont = btnTextLabel.getFont().deriveFont(btnTextLabel.getFont().getStyle() | Font.BOLD, btnTextLabel.getFont().getSize() - 1);
        innerFont = innerBtn.getFont().deriveFont(innerBtn.getFont().getSize() - 1);
        isSelfConnected = false;
        showInnerBtn = true;
        showIconLabel = true;
        init(text, icon, innerBtnIcon);
    }

    private void init(String text, ImageIcon icon, ImageIcon innerBtnIcon) {
        this.text = text;
        btnIcon = icon;
        this.innerBtnIcon = innerBtnIcon;

        // The horizontal gap of 3 separates the icon, text and inner button, which sit in the
        // west, center and east regions.
        setLayout(new BorderLayout(3, 0));
        setActionCommand(BTN_CMD_MAIN);
        setFocusPainted(false);
        setMargin(new Insets(0, 1, 0, 1));

        addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Selection only changes the connected flag while enabled, so a disabled button
                // that gets toggled keeps its earlier state; the colour is still refreshed either
                // way.
                if (isEnabled()) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        //this button was selected
                        isSelfConnected = true;
                    } else {
                        //this button was deselected
                        isSelfConnected = false;
                    }
                }
                applyForegroundColor();
            }
        });

        // Applied once here because the item listener only fires on later selection changes.
        applyForegroundColor();

        initTextLabel();
        initIconLabel();
        initInnerBtn();

        add(btnIconLabel, BorderLayout.WEST);
        add(btnTextLabel, BorderLayout.CENTER);
        add(innerBtn, BorderLayout.EAST);
    }

    private void initIconLabel() {
        btnIconLabel.setIcon(btnIcon);
    }

    private void initTextLabel() {
        btnTextLabel.setText(text);
        btnTextLabel.setFont(btnFont);
    }

    private void initInnerBtn() {
        innerBtn.setIcon(innerBtnIcon);
        innerBtn.setFont(innerFont);
        // A fully transparent background, together with the disabled border and content fill, lets
        // the inner button blend into the main button until hovered.
        innerBtn.setBackground(new Color(0, 0, 0, 0));
        innerBtn.setMargin(null);
        innerBtn.setBorderPainted(false);
        innerBtn.setOpaque(false);
        innerBtn.setContentAreaFilled(false);
        innerBtn.setFocusPainted(false);
        // This margin replaces the null margin set a few lines above, so the inner button ends up
        // with a 1 pixel margin on left and right.
        innerBtn.setMargin(new Insets(0, 1, 0, 1));
        innerBtn.setActionCommand(BTN_CMD_INNER);

        // The content area is filled only while the pointer is over the inner button, which serves
        // as its hover highlight.
        innerBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent evt) {
                innerBtn.setContentAreaFilled(true);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                innerBtn.setContentAreaFilled(false);
            }

        });
    }

    /**
     * An empty holder string or a connection held by this button keeps it enabled and shows the
     * codebase as tooltip; any other holder disables it and names that holder.
     */
    private void enableButton(String s) {
        setEnabled(s.isEmpty() || isSelfConnected);
        if (s.isEmpty() || isSelfConnected) {
            // Needs rigInfo to be set, because the codebase tooltip is read from it.
            setToolTipText(rigInfo.getColaComm().getCodebase());
        } else {
            setToolTipText("Currently connection held by: ".concat(!s.isEmpty() ? s : "unknown"));
        }
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        applyForegroundColor();
    }

    /**
     * Only switches icons when a main icon was given, so a button created without an icon stays
     * without one.
     */
    private void updateConnIcon(boolean conn) {
        if (btnIcon != null) {
            if (conn) {
                btnIconLabel.setIcon(connIcon);
            } else {
                btnIconLabel.setIcon(disconnIcon);
            }
        }
    }

    /**
     * Registers this button as listener on the new rig info, then syncs icon, enabled state and
     * label from its current parameters.
     */
    private void applyRigInfo() {
        if (rigInfo != null) {
            rigInfo.addPropertyChangeListener(this);
            updateConnIcon(rigInfo.isColaCommConnected());
            enableButton(rigInfo.getColaComm().getStringParam("rcd"));
            // A name is only taken over when it is non-empty, does not contain "unknown" and
            // differs from the current text, ignoring case.
            String s = rigInfo.getColaComm().getStringParam(knownMnemos[0]);
            if(s != null && !s.isEmpty() && !s.contains("unknown") && !text.equalsIgnoreCase(s)) {
                setText(s);
            }
        }
    }

    /**
     * Adds the provided ActionListener to the button inside the main button
     * @param al the ActionListener to fire when the inner button was pressed
     */
    public void addActionListenerToInnerBtn(ActionListener al) {
        innerBtn.addActionListener(al);
    }

    /**
     * Removes the provided ActionListener from the button inside the main button
     * @param al the ActionListener to be removed
     */
    public void removeActionListenerFromInnerBtn(ActionListener al) {
        innerBtn.removeActionListener(al);
    }

    /**
     * Listens to PropertyChangeEvents in order to update the enabled state, the connection
     * icon and the label of this button
     * @param evt the PropertyChangeEvent; a new label is carried in it's newValue field with the
     *      property Name "SipName"
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // The events may come from any thread, so all Swing updates are moved onto the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if(evt.getPropertyName().equalsIgnoreCase("SipRcdState")) {
                    enableButton(((String)evt.getNewValue()));
                } else if (evt.getPropertyName().equalsIgnoreCase("SipConnected")) {
                    // The connection state is read again from rigInfo when the task runs, not
                    // taken from the event value.
                    boolean connected = rigInfo.isColaCommConnected();
                    updateConnIcon(connected);
                } else if (evt.getPropertyName().equalsIgnoreCase("SipName")) {
                    String s = (String)evt.getNewValue();
                    // Throws if the event carries a null name, because text.equalsIgnoreCase(null)
                    // is false and setText then stores null.
                    if (!text.equalsIgnoreCase(s)) {
                        setText(s);
                    }
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
    }

    /**
     * Drops every action and item listener on this button and its inner button. That includes the
     * internal listener added in init, so selection no longer updates the colour afterwards.
     */
    public void quit() {
        for (ActionListener al : getActionListeners()) {
            removeActionListener(al);
        }
        for (ItemListener il : getItemListeners()) {
            removeItemListener(il);
        }
        for (ActionListener al : innerBtn.getActionListeners()) {
            innerBtn.removeActionListener(al);
        }
    }

    //getters and setters

    @Override
    public void addActionListener(ActionListener al) {
        super.addActionListener(al);
    }

    /**
     * Returns the color for the foreground when the button is not selected
     * @return the currently active {@link Color}
     */
    public Color getDeselectedForegroundColor() {
        return deselectedForegroundColor;
    }

    /**
     * Sets the color for the foreground when the button is not selected
     * @param deselectedForegroundColor the {@link Color} to apply
     */
    public void setDeselectedForegroundColor(Color deselectedForegroundColor) {
        this.deselectedForegroundColor = deselectedForegroundColor;
        applyForegroundColor();
    }

    /**
     * Returns the color for the foreground when the button is selected
     * @return the currently active {@link Color}
     */
    public Color getSelectedForegroundColor() {
        return selectedForegroundColor;
    }

    /**
     * Sets the color for the foreground when the button is selected
     * @param selectedForegroundColor the {@link Color} to apply
     */
    public void setSelectedForegroundColor(Color selectedForegroundColor) {
        this.selectedForegroundColor = selectedForegroundColor;
        applyForegroundColor();
    }

    /**
     * Returns the color for the foreground when the button is not enabled
     * @return the currently active {@link Color}
     */
    public Color getDisabledForegroundColor() {
        return disabledForegroundColor;
    }

    /**
     * Sets the color for the foreground when the button is disabled
     * @param disabledForegroundColor the {@link Color} to apply
     */
    public void setDisabledForegroundColor(Color disabledForegroundColor) {
        this.disabledForegroundColor = disabledForegroundColor;
        applyForegroundColor();
    }

    /**
     * Returns the current {@link Icon} for the main button
     * @return the currently active {@link Icon}
     */
    public ImageIcon getBtnIcon() {
        return btnIcon;
    }

    /**
     * Sets the {@link Icon} for the main button
     * @param icon the {@link Icon} to apply
     */
    public void setBtnIcon(Icon icon) {
        // Throws ClassCastException for an Icon that is not an ImageIcon.
        btnIcon = (ImageIcon)icon;
        // Guards against calls made by superclass code before btnIconLabel is assigned in the
        // constructor.
        if (btnIconLabel != null) {
            btnIconLabel.setIcon(btnIcon);
        }
    }

    /**
     * Returns the current {@link Icon} for the inner button
     * @return the currently active {@link Icon}
     */
    public ImageIcon getInnerBtnIcon() {
        return innerBtnIcon;
    }

    /**
     * Sets the {@link Icon} for the inner button
     * @param innerBtnIcon the {@link Icon} to apply
     */
    public void setInnerBtnIcon(ImageIcon innerBtnIcon) {
        this.innerBtnIcon = innerBtnIcon;
        innerBtn.setIcon(this.innerBtnIcon);
    }

    /**
     * Returns the current name text for the inner button
     * @return the currently active name text
     */
    public String getInnerBtnText() {
        return innerBtnText;
    }

    /**
     * Sets the name text for the inner button
     * @param innerBtnText the name text to apply
     */
    public void setInnerBtnText(String innerBtnText) {
        this.innerBtnText = innerBtnText;
        innerBtn.setText(this.innerBtnText);
    }

    /**
     * Returns the currently active color of the foreground for the inner button
     * @return the currently active color of the foreground for the inner button
     */
    public Color getInnerForegroundColor() {
        return innerForegroundColor;
    }

    /**
     * Sets the color for the foreground of the inner button
     * @param innerForegroundColor the color to apply to the foreground of the inner button
     */
    public void setInnerForegroundColor(Color innerForegroundColor) {
        this.innerForegroundColor = innerForegroundColor;
        innerBtn.setForeground(this.innerForegroundColor);
    }

    /**
     * Returns whether the icon label is visible
     * @return the visibility of the icon label
     */
    public boolean isShowIconLabel() {
        return showIconLabel;
    }

    /**
     * Sets whether to show the icon label of this button
     * @param showIconLabel whether to show the icon label of this button
     */
    public void setShowIconLabel(boolean showIconLabel) {
        this.showIconLabel = showIconLabel;
        btnIconLabel.setVisible(this.showIconLabel);
    }

    /**
     * Returns whether the inner button is visible
     * @return the visibility of the inner button
     */
    public boolean isShowInnerBtn() {
        return showInnerBtn;
    }

    /**
     * Sets whether to show the inner button of this button
     * @param showInnerBtn whether to show the inner button of this button
     */
    public void setShowInnerBtn(boolean showInnerBtn) {
        this.showInnerBtn = showInnerBtn;
        innerBtn.setVisible(this.showInnerBtn);
    }

    /**
     * Returns the {@link Font} that the inner button text is rendered in
     * @return the current inner button {@link Font}
     */
    public Font getInnerFont() {
        return innerFont;
    }

    /**
     * Sets the {@link Font} that the inner button text is rendered in
     * @param innerFont the {@link Font} to apply
     */
    public void setInnerFont(Font innerFont) {
        this.innerFont = innerFont;
        innerBtn.setFont(this.innerFont);
    }

    /**
     * Returns the {@link Font} that the name label text is rendered in
     * @return the current name label {@link Font}
     */
    public Font getBtnFont() {
        return btnFont;
    }

    /**
     * Sets the {@link Font} that the name label text is rendered in
     * If the label has not been initialized yet, the font of the
     * master button will be adjusted
     * @param btnFont the {@link Font} to apply
     */
    public void setBtnFont(Font btnFont) {
        // btnTextLabel is still null when the superclass constructor calls setFont, so the font
        // then goes to the toggle button itself.
        if (btnTextLabel != null) {
            this.btnFont = btnFont;
            btnTextLabel.setFont(this.btnFont);
        } else {
            super.setFont(btnFont);
        }
    }

    @Override
    public void setToolTipText(String s) {
        super.setToolTipText(s);
    }

    @Override
    public String getToolTipText() {
        return super.getToolTipText();
    }

    /**
     * Sets the tooltip of the inner button
     * @param s the Tooltip to be displayed
     */
    public void setInnerToolTipText(String s) {
        innerBtn.setToolTipText(s);
    }

    /**
     * Returns the current tooltip for the inner button
     * @return the currently active tooltip for the inner button
     */
    public String getInnerToolTipText() {
        return innerBtn.getToolTipText();
    }

    /**
     * Returns the {@link RigConnectionInfoCollection} that this tabbed button uses
     * @return the currently active {@link RigConnectionInfoCollection}
     */
    public RigConnectionInfoCollection getRigInfo() {
        return rigInfo;
    }

    /**
     * Sets the {@link RigConnectionInfoCollection} to use with this button
     * @param rigInfo the {@link RigConnectionInfoCollection} to apply
     */
    public void setRigInfo(RigConnectionInfoCollection rigInfo) {
        // Unregisters from the previous rig info first, so this button never listens to two
        // collections at once.
        if (this.rigInfo != null) {
            this.rigInfo.removePropertyChangeListener(this);
        }
        this.rigInfo = rigInfo;
        applyRigInfo();
    }

    /**
     * Sets the text shown on the text label of the button
     * @param text the text to display
     */
    @Override
    public void setText(String text) {
        // Overrides the toggle button text so it is shown in the separate label; the button's own
        // text is never set.
        this.text = text;
        btnTextLabel.setText(this.text);
    }

    //private helpers

    private void applyForegroundColor() {
        // The disabled colour takes precedence over the selected and deselected colours.
        if (isEnabled()) {
            if (isSelected()) {
                btnTextLabel.setForeground(selectedForegroundColor);
            } else {
                btnTextLabel.setForeground(deselectedForegroundColor);
            }
        } else {
            btnTextLabel.setForeground(disabledForegroundColor);
        }
    }
}
