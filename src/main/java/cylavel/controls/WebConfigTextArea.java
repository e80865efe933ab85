/*
 * Wraps a line-wrapping JTextArea in a scroll pane that scrolls only vertically, as a text
 * configuration control. Edits are not reported on each keystroke. The text is sent as "cvalue" or
 * "uvalue" plus the mnemonic when the area loses focus or Enter or Tab is released, and
 * setControlValue sends it at once. Enter and Tab are rebound to a no-op, so they end an entry
 * instead of inserting a line break or a tab.
 */
package cylavel.controls;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import cylavel.basics.WebConfigControl;
import cylavel.basics.WebConfigGuiDefaults;

public class WebConfigTextArea extends JScrollPane implements WebConfigControl
{
    private String mnemo;
    private boolean setFromOutside = true;
    private JTextArea area;
    
    public WebConfigTextArea(String mnemo)
    {
        this.mnemo = mnemo;
        
        area = new JTextArea();
        setViewportView(area);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        area.setLineWrap(true);
        area.setFont(WebConfigGuiDefaults.TEXT_FONT);
        area.setMargin(new Insets(0, 2, 0, 2));

        area.addFocusListener(new FocusAdapter() 
        {
            public void focusLost(FocusEvent fe)
            {
                deliverPropChange();
            }

            public void focusGained(FocusEvent fe)
            {
                // Selecting everything on focus lets new typing replace the whole value.
                area.selectAll();
            }
        });
        
        Action noAction = new AbstractAction() 
        {
            public void actionPerformed(ActionEvent e) {}
        };
        // The new keymap has the current one as its parent, so only Enter and Tab change and all
        // other bindings still apply.
        area.setKeymap(JTextArea.addKeymap(null, area.getKeymap()));
        area.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), noAction);
        area.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), noAction);
        
        area.addKeyListener (new KeyAdapter() {
            public void keyReleased (KeyEvent e) {
                
                switch(e.getKeyCode())
                {
                    case KeyEvent.VK_TAB : 
                    // The key-release handler does the reporting, because the key-press bindings
                    // above do nothing.
                    case KeyEvent.VK_ENTER : deliverPropChange(); break;
                    default: break;
                }
            }
        });

        // A fixed 150 by 18 size shows about one line; longer text wraps and scrolls vertically.
        int width = 150, height = 18;
        
        Dimension size = new Dimension(width, height);
        setMinimumSize(size);
        setPreferredSize(size);
        setSize(size);
    }

    private void deliverPropChange()
    {
        System.err.println(mnemo + " - " + setFromOutside + " - " + getControlValue());
        if(!setFromOutside) 
            firePropertyChange("cvalue" + mnemo, null, getControlValue());
        else {
            firePropertyChange("uvalue" + mnemo, null, getControlValue());
        }
    }

    public void setControlValue(Object value)
    {
        setFromOutside = true;
        // String.valueOf turns a null value into the text "null".
        area.setText(String.valueOf(value));
        // setText raises no focus or key event, so the value is delivered here directly while the
        // flag still selects "uvalue".
        deliverPropChange();
        setFromOutside = false;
    }

    public Object getControlValue()
    {
        return area.getText();
    }

    public String getMnemo()
    {
        return mnemo;
    }

    public int getValueType() 
    {
        // 2 is the value type code for text, the same code the text field reports.
        return 2;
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
    
    @Override
    public void setEnabled(boolean enabled)
    {
	// Both the pane and the inner area are switched, since the area is the part that takes input.
	super.setEnabled(enabled);
	area.setEnabled(enabled);
    }
}
