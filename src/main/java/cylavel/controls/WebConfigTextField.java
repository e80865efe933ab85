/*
 * A right-aligned, single-line text field, 80 by 18 pixels, used as a text configuration control.
 * Its text is delivered as "cvalue" plus the mnemonic when focus is lost or Enter is released.
 * When setControlValue writes a new value, the text is delivered as "uvalue" plus the mnemonic.
 */
package cylavel.controls;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;

public class WebConfigTextField extends JTextField implements WebConfigControl
{
    private String mnemo;
    private int format = 2;
    private boolean setFromOutside = true;
    
    public WebConfigTextField(String formatType, String mnemo)
    {
        this.mnemo = mnemo;
        // setValueType ignores its argument and sets format to 2, so getValueType returns 2 for
        // every instance.
        setValueType(formatType);
        setFont(WebConfigGuiDefaults.TEXT_FONT);
        setMargin(new Insets(0, 2, 0, 2));

        addFocusListener(new FocusAdapter() 
        {
            public void focusLost(FocusEvent fe)
            {
                deliverPropChange();
            }

            public void focusGained(FocusEvent fe)
            {
                // Selecting everything on focus lets new typing replace the whole value.
                selectAll();
            }
        });
        addKeyListener (new KeyAdapter() {
            public void keyReleased (KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    deliverPropChange();
                }
        }
        });
        
        int width, height = 18;
        setHorizontalAlignment(SwingConstants.RIGHT);
        width = 80;
        
        setMinimumSize(new Dimension(width, height));
        setPreferredSize(new Dimension(width, height));
        setSize(getPreferredSize());
    }
        
    private void setValueType(String valTp)
    {
        format = 2;
    }

    private void deliverPropChange()
    {
        // The old value is null, so every call fires. Releasing Enter and then losing focus
        // therefore reports the same text twice.
        if(!setFromOutside) 
            firePropertyChange("cvalue" + mnemo, null, getText());
        else {
            firePropertyChange("uvalue" + mnemo, null, getText());
        }
    }

    public void setControlValue(Object value)
    {
        setFromOutside = true;
        // String.valueOf turns a null value into the text "null".
        setText(String.valueOf(value));
        // setText raises no focus or key event, so the value is delivered here directly while the
        // flag still selects "uvalue".
        deliverPropChange();
        setFromOutside = false;
    }

    public Object getControlValue()
    {
        return getText();
    }

    public String getMnemo()
    {
        return mnemo;
    }

    public int getValueType() 
    {
        return format;
    }
    
    private String onChange = null;

    public String getOnChange() 
    {
    	return onChange;
    }
    
    public void setOnChange(String s)
    {
        onChange = s;
    }
}
