package cylavel.containers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigMultiControl;
import cylavel.controls.WebConfigLabel;

public class WebConfigMultiPanel extends JPanel implements WebConfigMultiControl {

    private boolean isEnabled = true;
    final List <WebConfigControl> controls;


    // This class implements the methods of the interface
    // <code>WebConfignMultiControl</code> in order to provide the content
    // of several web components, like set the value of them.
    // This panel will contain the given set of componets can be implemented
    // either as a <code>FlowLayout</code> or as <code>GridBagLayout</code> layout
    // managers.
    //
    // @param <code>comps</code> the linked list of the components added to this
    // panel.
    //
    // @param <code>layout</code>	the type of layout which this panel will
    // implement. Allowed values are <code>flow</code> for <code>FlowLayout</code>
    // and all other values will set a <code>GridBagLayout</code> layout manager
    // for this panel.
    //
    public WebConfigMultiPanel(List <Component> comps, String layout) {
        // Controls are collected before the components are added, and nested multi-controls are
        // flattened into one read-only list.
        controls = extractControls(comps);
        if ("flow".equalsIgnoreCase(layout)) {
            setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 0));
            for(Component c:comps) {
                add(c);
            }
        } else {
            setLayout ( new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            // gridx -1 (RELATIVE) with a fixed gridy places all components in one row, left to
            // right.
            gbc.gridx = -1;
            gbc.gridy = 0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(1,1,1,1);
            for(Component c:comps) {
                // Checkboxes get no extra width; every other component shares the spare space
                // equally.
                if (c instanceof JCheckBox) {
                    gbc.weightx = 0;
                } else {
                    gbc.weightx = 1;
                }
                add(c,gbc);
            }
        }
    }


    private List <WebConfigControl> extractControls (List<Component> components) {
        List <WebConfigControl> result = new ArrayList<WebConfigControl>();
        for(Component c:components) {
            if (c instanceof WebConfigControl) {
                result.add((WebConfigControl)c);
            } else if (c instanceof WebConfigMultiControl) {
                result.addAll(((WebConfigMultiControl)c).getControls());
            }
        }
        return Collections.unmodifiableList(result);
    }

    // Sets the dimensions of this multi panel to the given width. The height
    // is always the height of the component's dimension.
    //
    // @param width	The width of the panel to be set.
    //
    public void setWidth (int width) {
        // The height is the current laid-out height, so before layout it is 0.
        int height = getHeight();
        setMinimumSize(new Dimension(width,height));
        setPreferredSize(new Dimension(width,height));
        setMaximumSize(new Dimension(width,height));
        setSize(getPreferredSize());
    }

    // Returns the flag indicating if this multi-panel and all its children
    // are enabled or disabled.
    //
    // @return <code>true</code> if the panel is enabled, <code>false</code> if the
    // panel and its children are disabled.
    //
    @Override
    public boolean isEnabled () {
        return isEnabled;
    }

    // Sets the enable/disable state of this multi-panel and its children.  
    // <p>This method will enable/disable the panel and all its children excluding
    // children that are instances of WebConfigLabel class. Labels will not be 
    // disabled as they are acting only as labels.
    //
    @Override
    public void setEnabled(boolean isEnabled) {
        // The flag is stored here and returned by isEnabled, independent of the JPanel state;
        // labels are left enabled.
        this.isEnabled = isEnabled;
        for(Component c:getComponents()) {
            if (!(c instanceof WebConfigLabel)) c.setEnabled(isEnabled);
        }
    }

    @Override
    public int getControlCount () {
        return controls.size();
    }

    @Override
    public WebConfigControl getControl (int i) {
        // An out-of-range index logs and returns null instead of throwing.
        if (i > -1 && i < controls.size())
            return controls.get(i);
        System.err.println("WebConfigMultiPanel: Index out of bounds");
        return null;
    }

    @Override
    public Collection <WebConfigControl> getControls() {
        return controls;
    }

}
