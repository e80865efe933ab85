package cylavel.containers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import cylavel.basics.WebConfigChangeSupport;
import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;
import cylavel.basics.WebConfigMultiControl;
import cylavel.controls.WebConfigButton;
import cylavel.controls.WebConfigLabel;
import cylavel.controls.WebConfigRadioBtnAndControlPanel;

public class WebConfigGroupPanel extends JPanel implements WebConfigChangeSupport {

    public static final /*ENUM*/ int    GROUP_APPLY_MODE_INSTANT = 1;
    public static final /*ENUM*/ int    GROUP_APPLY_MODE_APPLY   = 2;
    public static final /*ENUM*/ int    GROUP_APPLY_MODE_CHANGE  = 3;
    private              PropertyChangeListener    groupPropChanger;
    private              ActionListener            applyAction;
    private              ActionListener            changeAction;
    private              ActionListener            revertAction;
    private              HashMap<String, Object>   oldValuesToCompare = null;
    private              int                       applyMode = 0;
    private              boolean                   forceEnable = false;
    private              WebConfigButton           applyChangeBtn;
    private              WebConfigButton           revertBtn;
    private              JPanel                    lines;
    private              int                       lineCount = 1;
    private              String                    title = "";


    // this panels manage a group of control, typically this panel is put to a
    // <code>addWebComp</code> method of <code>WebConfigTabBackPanel</code> class.
    // <p>This layout manager accommodates <code>WebConfigLineAppender</code>
    // instances. Instances of this class typically register as
    // <code>PropertyChangeListener</code> of Web2Config components they manage
    // so that updated values of those components to be setup to SIP.
    // Also this panels provides functionalities for managing the components
    // in terms of enabling/disabling them and storing/restoring previous values.
    //
    // @param title The title of the group.
    //
    // @param mode int constant representing the mode of this group panel
    // when applying back values to SIP. Allowed values are: 
    // <ul>
    // <li><code>GROUP_APPLY_MODE_INSTANT</code>:
    // When in this mode the value of any web component managed by this panel
    // ame to be applied to SIP as soon as this component detects a change in. 
    // <li><code>GROUP_APPLY_MODE_APPLY</code>:
    // When in this mode the value of the web component amaanged by this panel
    // come to be applied to SIP as soon as the user presses the 'apply' button.
    // <li><code>GROUP_APPLY_MODE_CHANGE:
    // When in this mode the web component handled by this panel to be disabled
    // until the user presses the 'Change' button to change the values of the
    // components.
    //
    // @param force	flag for the <code>PropertyChangeListener</code>.
    // If true the changed values of the newly updated web components
    // to apply back to SIP even if they had not been changed.
    //
    public WebConfigGroupPanel(String title, int mode, boolean force) {
        this.title = title;
        // The border must stay a TitledBorder, because setTitle casts getBorder() to that type.
        TitledBorder tb = BorderFactory.createTitledBorder(
            new LineBorder(new Color(53,53,123),1,true), title,
            TitledBorder.DEFAULT_JUSTIFICATION,TitledBorder.DEFAULT_POSITION,
            WebConfigGuiDefaults.GROUP_TITLE_FONT,
            WebConfigGuiDefaults.PANEL_NAME_COLOR
        );
        setBorder(tb);
        setLayout(new BorderLayout());
        // The lines panel must be the first child added, since every scan of the controls reads
        // getComponents()[0] as this panel.
        lines = new JPanel();
        lines.setLayout(new GridBagLayout());
        lines.setOpaque(false);
        add(lines,BorderLayout.CENTER);
        setMinimumSize(WebConfigGuiDefaults.MIN_GROUPBOX_SIZE);
        applyMode = mode;
        forceEnable = force;
        // In instant mode no map and no buttons exist, so every path that touches
        // oldValuesToCompare, applyChangeBtn or revertBtn must be unreachable in that mode.
        if (mode != GROUP_APPLY_MODE_INSTANT) {
            oldValuesToCompare = new HashMap<String,Object>();
            applyChangeBtn = new WebConfigButton("Apply");      
            if (mode == GROUP_APPLY_MODE_APPLY)
                applyChangeBtn.setEnabled(false);
            revertBtn = new WebConfigButton("Revert");      
            revertBtn.setEnabled(false);
            JPanel buttons = new JPanel();
            buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
            buttons.setOpaque(false);
            buttons.add(revertBtn);
            buttons.add(applyChangeBtn);
            add(buttons, BorderLayout.SOUTH);            
        }     
        // Change mode starts locked: the same button reads "Change" and the controls stay disabled
        // until it is pressed.
        if (mode == GROUP_APPLY_MODE_CHANGE) {
            applyChangeBtn.setText("Change");
            setControlsEnabled(false);
        }
        applyAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Values are sent before the snapshot is retaken, because applyValues compares
                // against the old snapshot to decide what to fire.
                applyValues();
                storeOldValues();
            }
        };
        changeAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button text is the state flag of change mode: "Change" means locked, "Apply"
                // means editing.
                if (applyChangeBtn.getText().equalsIgnoreCase("Change")){
                    applyChangeBtn.setText("Apply");
                    storeOldValues();
                } else {
                    Object[] options = {"Apply", "Revert", "Change input"};
                    int decision = JOptionPane.showOptionDialog(getParent(),
                        "Are you sure to change these important values?\n\n"
                        + "\tTo apply values to SIP press 'Apply'.\t \n" 
                        + "\tTo revert values press 'Revert'.\t \n" 
                        + "\tTo modify values press 'Change input'.\t \n ",
                        "Changing sensitive values.",
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                        null, options, options[2]);

                    // With these options YES_OPTION is "Apply" and NO_OPTION is "Revert"; "Change
                    // input" or closing the dialog leaves editing open.
                    if (decision == JOptionPane.YES_OPTION) {
                        applyChangeBtn.setText("Change");
                        applyValues();
                        storeOldValues();
                    } else if (decision == JOptionPane.NO_OPTION) {
                        revertActionPerformed();
                    }
                }
            }
        };
        revertAction = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                revertActionPerformed();
            }
        };
        groupPropChanger = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // A "uvalue" event carries a value pushed from outside, so it becomes the new
                // baseline for that mnemo rather than a user change; the text after the prefix is
                // the mnemo.
                if (evt.getPropertyName().startsWith("uvalue")) {
                    String mnemo = evt.getPropertyName().substring("uvalue".length());
                    // This throws in instant mode, where the map is null, so the listener is only
                    // usable on apply or change groups.
                    oldValuesToCompare.put(mnemo,evt.getNewValue());
                    enableButtons();
                } else if (evt.getPropertyName().startsWith("cvalue")) {
                    enableButtons();
                }
            }
        };
        if (applyMode != GROUP_APPLY_MODE_INSTANT)
            revertBtn.addActionListener(revertAction);
        if (applyMode == GROUP_APPLY_MODE_APPLY) 
            applyChangeBtn.addActionListener(applyAction);
        if (applyMode == GROUP_APPLY_MODE_CHANGE)
            applyChangeBtn.addActionListener(changeAction);
    }

    private void revertActionPerformed() {
        // Reverting writes back every stored mnemo, including those of controls that did not
        // change.
        Set<String> mnemoList = oldValuesToCompare.keySet();
        for(String mnemo:mnemoList){
            revertValue(mnemo,oldValuesToCompare.get(mnemo));
        } 
        enableButtons();
        if (applyMode == GROUP_APPLY_MODE_CHANGE) {
            applyChangeBtn.setText("Change");
            setControlsEnabled(false);
        }
    }

    // Add the line content to lines panel of the group.
    // This method to be called from the classes implementing the interface
    // <code>WebConfigLineAppender</code> to set the content of the group.
    //
    // @param left	The left component to be added to line
    // @param leftcons	The constraints of the left component
    // @param right	The right component to be added to line
    // @param rightcons	The constraints of the right component
    //
    public void addLine(Component left, GridBagConstraints leftcons,
        Component right, GridBagConstraints rightcons) {
        if (left != null)
            lines.add(left, leftcons);
        if (right != null)
            lines.add(right, rightcons);
        // lineCount starts at 1, so a group with n lines reports n+1; the layout code uses this
        // count to balance columns.
        lineCount++;
    }

    // Returns the title of this panel.
    //
    // @return the title of this group panel.
    //
    public String getTitle () {
        return title;
    }
    
    // Sets the title of this panel.
    //
    // @param the title to set to this group panel.
    //
    public void setTitle (String title) {
        this.title = title;
        ((javax.swing.border.TitledBorder)getBorder()).setTitle(title);
    }

    // Returns the property change listener of this panel.
    //
    // @return the <code>PropertyChangeListener</code> added to the children
    // components of this panel to manage values transfer to/from SIP.
    //
    public PropertyChangeListener getGroupPropChanger() {
        return groupPropChanger;
    }

    // Sets a fixed size on the dimension of this panel.
    // This method will set the given size to the minimum, maximum and preferred
    // dimension of this panel.
    //
    // @param size	the dimension to set.
    //
    public void setFixedSize (Dimension size) {
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
        setSize(getPreferredSize());
    }

    // Returns the preferred size of this panel.
    //
    // @return an <code>Dimension</code> reflecting the side of the content of
    // this panel. The returned dimension is calculated according to the
    // maximum width of the labels and the maximum width of the controls.
    //
    public Dimension getPanelSize() {
        int maxlabelwidth = 0;
        int maxcontrolwidth = 0;
        int maxheight = 20;
        // Sizes come from current component bounds, so the result is only useful after the panel
        // has been laid out. A label or control replaces the running maximum only when at least as
        // wide, and then 12 is added, e.g. widths 80 then 80 give 92.
        for(Component c:((JPanel)getComponents()[0]).getComponents()){

            if (c instanceof WebConfigLabel) {
                if (c.getWidth() >= maxlabelwidth)
                    maxlabelwidth = c.getWidth() + 12;
                maxheight += c.getHeight() + 5;
            } else if (c instanceof WebConfigButton) {
                maxheight += c.getHeight() + 15;
            } else {
                if (c.getWidth() >= maxcontrolwidth)
                    maxcontrolwidth = c.getWidth() + 12;
            }
        }
        return new Dimension(maxcontrolwidth + maxlabelwidth,maxheight);
    }

    // Sets this group panel and all its controls enabled/disabled.
    //
    // @param enale	This will set the enable/disable state of the panel.
    // and its controls. If false will disable it, if true will enable it.
    //
    public final void setControlsEnabled (boolean enable) {
        super.setEnabled(enable);
        // Only direct children of the lines panel are touched; nested panels handle their own
        // children through their own setEnabled.
        for(Component c:((JPanel)getComponents()[0]).getComponents()){
            if (!(c instanceof WebConfigButton) 
                && !(c instanceof Border) 
                && !(c instanceof WebConfigLabel)) {
                c.setEnabled(enable);
            }
        }
    }

    private void enableButtons() {
        boolean changed;
        switch (applyMode) {
        case WebConfigGroupPanel.GROUP_APPLY_MODE_INSTANT:
            break;
        case WebConfigGroupPanel.GROUP_APPLY_MODE_APPLY:
            changed = isChanged();
            // With force set, Apply stays enabled even when nothing differs from the snapshot.
            applyChangeBtn.setEnabled (forceEnable || changed);
            revertBtn.setEnabled(changed);
            break;
        case WebConfigGroupPanel.GROUP_APPLY_MODE_CHANGE:
            changed = isChanged();
            applyChangeBtn.setEnabled(true);
            revertBtn.setEnabled(changed);
            // While locked ("Change" text) controls are enabled only if a value already differs
            // from the snapshot, so pending external changes stay editable.
            if (applyChangeBtn.getText().startsWith("C")) {
                setControlsEnabled(changed);
            } else {
                setControlsEnabled(true);
            }
            break;
        default:
            break;
        }
    }

    private boolean isChanged() {
        for(Component c:((JPanel)getComponents()[0]).getComponents()){
            if (isChanged(c)) return true;
        }
        return false;
    }

    private boolean isChanged(Component c) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl)c;
            Object newval = wcc.getControlValue();
            Object oldval = oldValuesToCompare.get(wcc.getMnemo());
            // A value over an empty baseline counts as a change and does not become the baseline,
            // so Apply still sends it; a null new value never counts as a change.
            if (newval != null && oldval == null) {
                return true;
            } else {
                return (newval != null && oldval != null && !newval.equals(oldval));
            }
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl)c;
            int components = wcmc.getComponentCount();
            for (int i = 0; i < components; i++) {
                Component wcc = wcmc.getComponent(i);
                if (isChanged(wcc)) return true;
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel)c;
            if (isChanged (wcr.getControl())) {
                return true;
            } else {
                // The radio baseline is the selected button number stored under the radio mnemo,
                // so a panel whose button was selected before and is not now also counts as
                // changed.
                boolean wasSelected = 
                    Integer.valueOf(wcr.getBtnNumber()).
                        equals(oldValuesToCompare.get(wcr.getRadiomnemo()));
                if (wcr.isRadioSelected() != wasSelected)
                    return true;
            }
        }
        return false;
    }

    private void applyValues() {
        for(Component c:((JPanel)getComponents()[0]).getComponents()){
            applyValues(c);
        }
    }

    private void applyValues(Component c) {   
        // Disabled components are skipped, so locked or disabled controls never send values.
        if (!c.isEnabled()) return;                    
        if (c instanceof WebConfigControl) {
            applyValues((WebConfigControl)c);
        } else if (c instanceof WebConfigMultiControl) {
            applyValues((WebConfigMultiControl)c);
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            applyValues((WebConfigRadioBtnAndControlPanel)c);
        }
    }

    private void applyValues(WebConfigControl wcc) {
        Object newval = wcc.getControlValue();
        Object oldval = oldValuesToCompare.get(wcc.getMnemo());
        // Nothing is sent when the new value is null; a value over an empty baseline is sent, and
        // with force set an unchanged value is still sent.
        if (newval != null && 
            (oldval == null || forceEnable || !newval.equals(oldval)) ) {
                // The "cvalue" prefix marks a value meant for SIP; the old value is passed as null
                // so the event fires even if unchanged.
                firePropertyChange("cvalue" + wcc.getMnemo(),
                    null,wcc.getControlValue());
        } else {
            System.err.println("WebConfigConfigGroupPanel: applyValues(WebConfigControl): "
                + wcc.getMnemo() + ":" + oldval + "->" + newval);
        }
    }

    private void applyValues(WebConfigMultiControl wcmc) {
        for (WebConfigControl subcomp:wcmc.getControls()) {
            applyValues(subcomp);   
        }
    }

    private void applyValues(WebConfigRadioBtnAndControlPanel wcr) {
            applyValues(wcr.getControl());
            boolean wasSelected = 
                Integer.valueOf(wcr.getBtnNumber()).
                    equals(oldValuesToCompare.get(wcr.getRadiomnemo()));
            // Only a newly selected radio fires; deselection alone sends nothing, since the
            // selected sibling reports itself.
            if (wcr.isRadioSelected() && !wasSelected) {
                // Changed, also firing the radio button
                firePropertyChange("cvalue"+wcr.getRadiomnemo(),
                    null,Integer.valueOf(wcr.getBtnNumber()));
            }
    }

    // Stores the current panels controls values.
    // This method to call to store the current values so that they can be
    // compared in the future with updated values for applying those only.
    //
    public void storeOldValues() {
        // Instant mode keeps no snapshot, so this is a no-op there.
        if (applyMode == GROUP_APPLY_MODE_INSTANT) return;
        for(Component c:((JPanel)getComponents()[0]).getComponents()){
            // Disabled components keep their earlier snapshot entries.
            if (c.isEnabled())
                storeOldValues(c);
        }
        enableButtons();
    }

    private void storeOldValues(Component c) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl)c;
            oldValuesToCompare.put(wcc.getMnemo(),wcc.getControlValue());
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl)c;
            int controls = wcmc.getControlCount();
            for (int i = 0; i < controls; i++) {
                WebConfigControl wcc = wcmc.getControl(i);
                oldValuesToCompare.put(wcc.getMnemo(),wcc.getControlValue());
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel)c;
            // Only the selected radio records its number, so the radio mnemo maps to the one
            // chosen button number.
            if (wcr.isRadioSelected()) {
                oldValuesToCompare.put(wcr.getRadiomnemo(),wcr.getBtnNumber());
            }
        }
    }

    private void revertValue(String mnemo, Object value) {
        for(Component c:((JPanel)getComponents()[0]).getComponents()){
            revertValue(c,mnemo,value);
        }
    }

    private void revertValue(Component c, String mnemo, Object value) {
        if (c instanceof WebConfigControl) {
            WebConfigControl wcc = (WebConfigControl)c;
            if (mnemo.equals(wcc.getMnemo())) {
                wcc.setControlValue(value);
            }
        } else if (c instanceof WebConfigMultiControl) {
            WebConfigMultiControl wcmc = (WebConfigMultiControl)c;
            int controls = wcmc.getControlCount();
            for (int i = 0; i < controls; i++) {
                WebConfigControl wcc = wcmc.getControl(i);
                if (mnemo.equals(wcc.getMnemo())) {
                    wcc.setControlValue(value);
                }
            }
        } else if (c instanceof WebConfigRadioBtnAndControlPanel) {
            WebConfigRadioBtnAndControlPanel wcr = (WebConfigRadioBtnAndControlPanel)c;
            revertValue(wcr.getControl(),mnemo,value);
            if (mnemo.equals(wcr.getRadiomnemo())) {
                // The stored value for a radio mnemo must be an Integer or this cast fails.
                wcr.setRadioSelected(wcr.getBtnNumber() == ((Integer)value).intValue());
            }
        }
    }

    // Returns count of lines contained by this panel.
    //
    public int getLineCount() {
        int ret = lineCount;
        // Apply and change modes add one line for the button row.
        if (applyMode != GROUP_APPLY_MODE_INSTANT) ret++;
        return ret;
    }

    /** OnChange method will be executed every time onChange event occurs.
     *
     */
    private String onChange = null;
    @Override
    public String getOnChange() { return onChange; }
    @Override
    public void setOnChange(String s) { onChange = s; }
}
