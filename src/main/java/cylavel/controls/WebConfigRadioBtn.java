/*
 * Radio button that joins the given ButtonGroup and carries a fixed value string. When it becomes
 * selected it fires a property change named "cvalue" plus mnemo, or "uvalue" plus mnemo when the
 * selection came through setControlValue. getControlValue reports the value of whichever
 * WebConfigRadioBtn in the group is selected.
 */
package cylavel.controls;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import cylavel.basics.WebConfigControl;

/**
 * inits a radio button as group choice
 * sends a propertyChange event when it gets selected
 */
public class WebConfigRadioBtn extends JRadioButton implements WebConfigControl {
    private String mnemo;
    private String value;
    private String current;
    private ButtonGroup group;
    /**
     * True only during setControlValue's setSelected call, so the item listener can tell selection
     * by code from a user click.
     */
    private boolean selectedFromOutside = false;


    public WebConfigRadioBtn(String nemo, String val, ButtonGroup grp)
    {
        mnemo = nemo;
        value = val;
        current = null;
        group = grp;
        grp.add(this);
        
        ItemListener itemList = new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) 
			{
				// current is refreshed on every state change, deselection included, so the next
				// event's old value is the group's earlier selection; only selection fires.
				String old = current;
                                current = (String) getControlValue();
                        if (!isSelected()) {
				return;
			}
			if (!selectedFromOutside) {
                            // selected by the user
				firePropertyChange("cvalue"+mnemo ,old, value);

                        } else
			{
                            // selected through setControlValue
                            firePropertyChange("uvalue"+mnemo, old, value);

			} 
			}
        };
        
        addItemListener(itemList);
    }


    /**
     * @see cylavel.basics.WebConfigControl#setControlValue(Object)
     */
    public void setControlValue(Object controlValue)
    {
        if (controlValue instanceof String) {
            selectedFromOutside = true;
            // A matching value selects this button, and the group then deselects its other
            // buttons.
            setSelected(value.equals(controlValue));
            selectedFromOutside = false;
        }
    }


    /**
     * Scans the whole group, so every button in it gives the same answer; null when nothing is
     * selected or the selected button is no WebConfigRadioBtn.
     */
    public Object getControlValue()
    {
        Object selection = null;
        for (Enumeration<AbstractButton> elements = group.getElements(); elements.hasMoreElements();)
        {
            AbstractButton c = elements.nextElement();
            if (c.isSelected() && c instanceof WebConfigRadioBtn)
            {
                selection =  ((WebConfigRadioBtn) c).getValue();
                break;
            }
        }
        return selection;
    }


    public String getMnemo ()
    {
        return mnemo;
    }


    public int getValueType()
    {
        return 2;
    }

    private String onChange = null;

    /**
     * @return the onChange
     */
    @Override
    public String getOnChange() {
        return onChange;
    }

    /**
     * @param change the onChange to set
     */
    @Override
    public void setOnChange(String change) {
        this.onChange = change;
    }

	public String getValue() {
		return value;
	}
}
