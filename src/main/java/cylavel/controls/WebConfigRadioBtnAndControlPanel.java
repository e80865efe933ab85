/*
 * Pairs a radio button with an input control in one row: selecting the button enables the control,
 * and deselecting it disables the control. The button joins a ButtonGroup that the caller
 * supplies, so choosing one row switches the other rows in the group off. A selection fires a
 * property named "cvalue" or "uvalue" plus the mnemonic, with the button number as its value, and
 * "uvalue" is used only while setEnabled runs. One PropertyChangeListener is registered on the
 * control, the button and the panel, so it hears events from all three.
 */
package cylavel.controls;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class WebConfigRadioBtnAndControlPanel extends JPanel
{
    private JRadioButton rdbtn;
    private JComponent control;
    /**
     * True only while setEnabled runs, so a selection it causes reports "uvalue" instead of
     * "cvalue".
     */
    private boolean setFromOutside = false;
    private String radiomnemo;
    private int btnnumber;
    
    public WebConfigRadioBtnAndControlPanel(JComponent newcontrol, String btnmnemo, int btnnum, 
		    ButtonGroup btngroup, boolean selected, PropertyChangeListener prop,
                    HashMap<String,List<Object>> controlList)
    {
        setLayout(new GridBagLayout());
        btnnumber = btnnum;
        radiomnemo = btnmnemo;
        control = newcontrol;
        control.setEnabled(selected);
	control.addPropertyChangeListener(prop);
        rdbtn = new JRadioButton(); 
        // The button is selected before the item listener is attached, so the starting state fires
        // no event.
        rdbtn.setSelected(selected);
	rdbtn.addPropertyChangeListener(prop);
	addPropertyChangeListener(prop);

        rdbtn.addItemListener(new ItemListener() {
            public void itemStateChanged (ItemEvent evt) {
            
                if(rdbtn.isSelected())
                {
                    control.setEnabled(true);
                    // The old value is null, so Component.firePropertyChange always delivers the
                    // event, even when the same button number is reported twice in a row.
                    if(!setFromOutside)
                        firePropertyChange("cvalue" + radiomnemo, null, btnnumber);
                    else {
                        firePropertyChange("uvalue" + radiomnemo, null, btnnumber); 
		    }
                } else {
                    control.setEnabled(false);
		}
            }
        });
        // The button joins the group after the listener is attached. If the group already holds a
        // selected button, ButtonGroup.add deselects this one, and the listener then disables the
        // control.
        btngroup.add(rdbtn);

        GridBagConstraints gb = new GridBagConstraints();

        gb.gridx = 0;
        gb.gridy = 0;
        // Column 0 gets no extra width, while column 1 takes all spare width and stretches the
        // control horizontally.
        gb.weightx = 0.0;
        add(rdbtn, gb);

        gb.gridx = 1;
        gb.fill = GridBagConstraints.HORIZONTAL;
        gb.weightx = 1.0;
        add(control, gb);
    }

    public int getBtnNumber() 
    {
        return btnnumber;
    }

    public String getRadiomnemo() 
    {
        return radiomnemo;
    }

    public boolean isRadioSelected()
    {
        return rdbtn.isSelected();
    }

    public void setRadioSelected(boolean b)
    {
        rdbtn.setSelected(b);
    }

    public JComponent getControl()
    {
        return control;
    }

    public JComponent getRdbtn() 
    {
        return rdbtn;
    }

    public void setNewFixedSize(int width)
    {
	// Keeps the current height, which is 0 until the panel has been laid out, and pins the
	// minimum, preferred and maximum size to the given width.
	int height = getHeight();

        setMinimumSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
        setMaximumSize(new Dimension(width, height));
        setSize(getPreferredSize());
    }

    public String isRdbtnSelected()
    {
        // For example, a selected button numbered 3 gives "true3", and an unselected one gives
        // "false3".
        return String.valueOf(rdbtn.isSelected()) + String.valueOf(btnnumber);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Enables or disables each child except WebConfigLabel and WebConfigRadioBtn instances,
        // then sets the button to the same state. Any selection this causes reaches the item
        // listener while the flag is set.
        setFromOutside = true;
        
        for (Component c : getComponents())
        {
            if(!(c instanceof WebConfigLabel) && !(c instanceof WebConfigRadioBtn))
                c.setEnabled(enabled);
        }
        rdbtn.setSelected(enabled); 
        
        setFromOutside = false;
    }

    @Override
    public void setToolTipText(String text)
    {
        // The panel keeps no tooltip of its own; the text goes only to the control and the button.
        getControl().setToolTipText(text);
        getRdbtn().setToolTipText(text);
    }
}
