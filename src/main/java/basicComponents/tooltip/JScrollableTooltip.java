/*
 * A fixed-size tooltip that shows its text as HTML in a read-only, scrollable text pane. If a
 * target component is given, the tooltip listens for wheel events on that component while the
 * tooltip is showing and forwards them to its scroll pane, so the tip scrolls without the pointer
 * moving onto it. The ancestor callbacks add and remove that registration. A wheel turn over the
 * scroll pane itself sends a synthetic MOUSE_MOVED event to the component.
 */
package basicComponents.tooltip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class JScrollableTooltip extends JToolTip implements MouseWheelListener, AncestorListener
{

    private JTextPane tipArea;
    private JScrollPane scrollpane;
    private JComponent comp;

    public JScrollableTooltip(int width, int height)
    {
        this(width, height, null);
    }

    /**
     * comp may be null; then no wheel events are forwarded and no move events are sent.
     */
    public JScrollableTooltip(int width, int height, JComponent comp)
    {
        this.comp = comp;
        // Use BorderLayout as the Layout.. might have to change this.
        setPreferredSize(new Dimension(width, height));
        // The single scroll pane added without a constraint goes into the BorderLayout center, so
        // it fills the tooltip's preferred size.
        setLayout(new BorderLayout());
        tipArea = new JTextPane();
        tipArea.setEditable(false);
        tipArea.setBackground(new Color(80, 80, 80));
        tipArea.setForeground(Color.white);
        tipArea.setFont(Font.getFont("SansSerif"));
        // The content type is set before any text, so that setTipText parses the text as HTML.
        tipArea.setContentType("text/html");

        scrollpane = new JScrollPane(tipArea);
        add(scrollpane);


        scrollpane.addMouseWheelListener(new MouseWheelListener()
        {

            @Override
            public void mouseWheelMoved(MouseWheelEvent e)
            {
                if (comp != null)
                {
                    // The event is at point 0,0 with no modifiers. comp here is the constructor
                    // parameter captured by this listener.
                    MouseEvent movedEvent = new MouseEvent(comp, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);
                    comp.dispatchEvent(movedEvent);
                }
            }
        });
        scrollpane.setBorder(BorderFactory.createLineBorder(new Color(0, 180, 255), 1));
        addAncestorListener(this);
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        // Redispatching the component's wheel event to the scroll pane is what scrolls the tip
        // text.
        scrollpane.dispatchEvent(e);
        new MouseEvent(comp, MouseEvent.MOUSE_MOVED, 0, 0, 0, 0, 0, false);

    }

    @Override
    public void ancestorRemoved(AncestorEvent e)
    {
        if (comp != null)
        {
            // This undoes the registration made in ancestorAdded once the tooltip leaves its
            // window.
            comp.removeMouseWheelListener(this);
        }
    }

    @Override
    public void ancestorAdded(AncestorEvent e)
    {
        if (comp != null)
        {
            comp.addMouseWheelListener(this);
        }
    }

    @Override
    public void ancestorMoved(AncestorEvent e)
    {
    }

    /**
     * Sets the hovering tip's text
     */
    @Override
    public void setTipText(String tipText)
    {
        String oldValue = tipArea.getText();
        tipArea.setText(tipText);
        // Resetting the caret makes each new tip start scrolled to the top.
        tipArea.setCaretPosition(0);
        firePropertyChange("tiptext", oldValue, tipText);
    }

    /**
     * Returns the tip text
     *
     * @return the tipText
     */
    @Override
    public String getTipText()
    {
        // Returns an empty string when called before the constructor has created the text pane.
        return tipArea == null ? "" : tipArea.getText();
    }

    @Override
    protected String paramString()
    {
        String tipTextString = tipArea.getText() != null ? tipArea.getText() : "";

        return super.paramString()
                + ",tipText=" + tipTextString;
    }
}
