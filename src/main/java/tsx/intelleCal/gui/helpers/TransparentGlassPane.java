/*
 * A transparent overlay panel that shows a centered text label and, below it, at most one extra
 * component in a GridBag content panel. Visibility is reference-counted, so matching show and hide
 * calls can nest. grabListeners installs mouse listeners that do nothing. Because Swing delivers
 * mouse events to a visible glass pane that has listeners, this stops clicks from reaching the
 * components underneath until releaseListeners is called.
 */
package tsx.intelleCal.gui.helpers;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import tsx.intelleCal.gui.components.defs.Colors;

public class TransparentGlassPane extends JPanel {

    /**
     * Constraints for the text label in row 0. They are filled after the first add, so the re-add
     * in getTxtLabel is the one that uses them.
     */
    private final GridBagConstraints gcl;

    private MouseListener ml;
    private MouseMotionListener mml;

    /**
     * Number of unmatched setVisible(true) calls; it never goes below zero.
     */
    private volatile int vizCount = 0;
    private ReentrantLock lock = new ReentrantLock(true);

    private volatile JLabel defaultTxtLabel;
    private volatile JComponent component;

    private Font font;

    private JPanel contentPanel;

    public TransparentGlassPane() {
        this("", null, false);
    }

    public TransparentGlassPane(String txt) {
        this(txt, null, false);
    }

    public TransparentGlassPane(boolean grabListeners) {
        this("", null, grabListeners);
    }

    public TransparentGlassPane(String txt, Font font, boolean grabListeners) {
        gcl = new GridBagConstraints();

        initComponents();

        // A null font falls back to the default JLabel font, so the label always has one.
        if (font == null)
            font = new JLabel().getFont();

        this.font = font;

        initAndAddTxtLabel();

        gcl.gridx = 0;
        gcl.gridy = 0;
        gcl.weightx = 1.0;
        gcl.fill = GridBagConstraints.BOTH;

        if (txt != null && !txt.isEmpty())
            setText(txt);

        if (grabListeners)
            grabListeners();
    }
    
    /**
     * Creates the label once. Every call adds it to contentPanel again, which Swing treats as a
     * move, so the label never appears twice.
     */
    private void initAndAddTxtLabel() {
        if (defaultTxtLabel == null) {
            defaultTxtLabel = new JLabel();
            defaultTxtLabel.setHorizontalAlignment(SwingConstants.CENTER);
            defaultTxtLabel.setFont(font);
        }
        contentPanel.add(defaultTxtLabel, gcl);
    }

    private void initComponents() {
        contentPanel = new JPanel();
        
        setBackground(Colors.TranspPaneWhite);
        setOpaque(false);
        setLayout(new BorderLayout());

        contentPanel.setBackground(Colors.TranspPaneWhite);
        contentPanel.setLayout(new GridBagLayout());

        add(contentPanel, BorderLayout.CENTER);
    }
 
    /**
     * The listeners do nothing on purpose. Having them registered is what makes the pane take the
     * mouse events. They are created only once, but each call adds them again.
     */
    public final void grabListeners() {
        if (ml == null) {
            ml = new MouseListener() {

                @Override
                public void mouseClicked(MouseEvent e) {
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            };
        }

        if (mml == null) {
            mml = new MouseMotionListener() {

                @Override
                public void mouseDragged(MouseEvent e) {
                }

                @Override
                public void mouseMoved(MouseEvent e) {
                }
            };
        }

        addMouseListener(ml);
        addMouseMotionListener(mml);
    }

    public void releaseListeners() {
        removeMouseListener(ml);
        removeMouseMotionListener(mml);
    }

    /**
     * Only stores the font; the label that already exists keeps its current font.
     */
    public void setTxtFont(Font font) {
        this.font = font;
    }

    /**
     * Example: true, true, false leaves the count at 1, so the pane stays visible until one more
     * false arrives.
     */
    @Override
    public void setVisible(boolean viz) {
        if (viz)
            vizCount++;
        else
            vizCount--;

        if (vizCount < 0)
            vizCount = 0;

        if (vizCount > 0)
            super.setVisible(true);
        else
            super.setVisible(false);
    }

    public void setTooltipTxtToPanel(String tip) {
        setToolTipText(tip);
    }

    /**
     * Also re-adds the label with the now-filled constraints before returning it.
     */
    public JLabel getTxtLabel() {
        initAndAddTxtLabel();
        return defaultTxtLabel;
    }

    /**
     * The component goes in row 1 with a 10-pixel top gap below the label. It replaces any earlier
     * component, and null only removes the old one.
     */
    public void addComponent(JComponent jc) {
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 1;
        gc.insets = new Insets(10, 5, 0, 5);

        removeComponent();

        component = jc;

        if (component != null)
            contentPanel.add(component, gc);

        validate();
    }

    /**
     * Same as addComponent, but it also hides the text label so only the component shows.
     */
    public void setComponent(JComponent jc) {
        addComponent(jc);
        defaultTxtLabel.setVisible(false);
        validate();
    }

    public void removeComponent() {
        if (component != null)
            contentPanel.remove(component);

        validate();
    }

    /**
     * Both panels are validated so that the new label size is laid out again.
     */
    public final void setText(String txt) {
        defaultTxtLabel.setText(txt);
        contentPanel.validate();
        validate();
    }

    public void setTxtLabelVisible(boolean visible) {
        defaultTxtLabel.setVisible(visible);
        validate();
    }
    
}
