/*
 * Builds a fixed-size, dark information box that shows a title, a thin separator and a read-only
 * wrapped message, with a small close button on the title row. Everything is created and laid out
 * once by initComponents, which both constructors call first. After that the title and message can
 * be replaced at any time through the setters. The close button only hides the panel, so the owner
 * can show it again or set new text on the same instance.
 */
package wellerix.panels;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.SoftBevelBorder;

/**
 * A GridBagLayout stacks the rows in one column: title at row 0, separator at row 1, message at
 * row 2, and the close button shares row 0 with the title.
 */
public class SlidingInfoPanel extends JPanel
{
    /** Creates new form SlidingInfoPanel */
    public SlidingInfoPanel() {initComponents();}
    
    /**
     * initComponents must run before the setters below because it creates the label and text area;
     * the given title and message then replace the placeholder texts "Title" and the tabbed
     * default message.
     */
    public SlidingInfoPanel(String title, String message)
    {
        initComponents();
        titleLabel.setText(title);
        messageTextArea.setText(message);
    }
    
    /**
     * sets the title of the info panel
     * @param title title of information
     */
    public void setTitle(String title){titleLabel.setText(title);}
    
    /**
     * sets the text message displayed by the info panel
     * @param message message text
     */
    public void setMessage(String message)
    {
        // The area is cleared first and then filled; a null message leaves it empty.
        messageTextArea.setText(null);
        messageTextArea.setText(message);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        titleLabel = new JLabel();
        titleSeparator = new JSeparator();
        messageScrollPane = new JScrollPane();
        messageTextArea = new JTextArea();
        closeBtn = new JButton();

        setBackground(new Color(0, 0, 0));
        setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, new Color(153, 204, 255), new Color(153, 153, 153), new Color(0, 51, 102), new Color(51, 51, 51)));
        // Minimum, maximum and preferred size are all 235x75, so a layout manager cannot grow or
        // shrink the panel.
        setMaximumSize(new Dimension(235, 75));
        setMinimumSize(new Dimension(235, 75));
        setPreferredSize(new Dimension(235, 75));
        setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Dialog", 1, 11)); // NOI18N
        titleLabel.setForeground(new Color(255, 255, 255));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setLabelFor(this);
        titleLabel.setText("Title");
        titleLabel.setAlignmentY(0.0F);
        titleLabel.setDoubleBuffered(true);
        titleLabel.setFocusable(false);
        titleLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        // The label asks for only 24x14, but fill BOTH stretches it across the cell, whose width
        // comes from the 230-pixel message pane in the same column.
        titleLabel.setMaximumSize(new Dimension(24, 14));
        titleLabel.setMinimumSize(new Dimension(24, 14));
        titleLabel.setPreferredSize(new Dimension(24, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(titleLabel, gridBagConstraints);

        titleSeparator.setBackground(new Color(153, 204, 255));
        titleSeparator.setForeground(new Color(0, 51, 255));
        titleSeparator.setDoubleBuffered(true);
        titleSeparator.setMinimumSize(new Dimension(50, 5));
        titleSeparator.setPreferredSize(new Dimension(50, 5));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Leaves a 1-pixel gap above and below the separator line.
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        add(titleSeparator, gridBagConstraints);

        // With both scroll bars disabled, the pane acts as a fixed 230x50 window, so text beyond
        // its visible part is clipped rather than scrolled to.
        messageScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        messageScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        messageScrollPane.setDoubleBuffered(true);
        messageScrollPane.setMaximumSize(new Dimension(230, 50));
        messageScrollPane.setMinimumSize(new Dimension(230, 50));
        messageScrollPane.setPreferredSize(new Dimension(230, 50));

        messageTextArea.setBackground(new Color(51, 51, 51));
        messageTextArea.setColumns(20);
        messageTextArea.setFont(new Font("Dialog", 0, 10)); // NOI18N
        messageTextArea.setForeground(new Color(255, 255, 255));
        messageTextArea.setLineWrap(true);
        messageTextArea.setRows(5);
        messageTextArea.setTabSize(4);
        messageTextArea.setText("insert\t\tmessage\t\there");
        messageTextArea.setWrapStyleWord(true);
        // The area is disabled below so it cannot be edited or focused; the disabled text colour
        // is set to white so the text stays readable on the dark background.
        messageTextArea.setDisabledTextColor(new Color(255, 255, 255));
        messageTextArea.setDoubleBuffered(true);
        messageTextArea.setEnabled(false);
        messageTextArea.setFocusable(false);
        // The text area is 230x84, taller than the 50-pixel viewport, so only the top of a long
        // message is visible.
        messageTextArea.setMaximumSize(new Dimension(230, 84));
        messageTextArea.setMinimumSize(new Dimension(230, 84));
        messageTextArea.setPreferredSize(new Dimension(230, 84));
        messageTextArea.setRequestFocusEnabled(false);
        messageTextArea.setVerifyInputWhenFocusTarget(false);
        messageScrollPane.setViewportView(messageTextArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(messageScrollPane, gridBagConstraints);

        // The font is two points smaller than the button's default, e.g. 12 becomes 10.
        closeBtn.setFont(closeBtn.getFont().deriveFont(closeBtn.getFont().getSize()-2f));
        // Both the normal and rollover icons are loaded from the classpath, so the images must be
        // packaged at these paths.
        closeBtn.setIcon(new ImageIcon(getClass().getResource("/wellerix/icons/closeSmall.png"))); // NOI18N
        closeBtn.setBorder(null);
        closeBtn.setBorderPainted(false);
        closeBtn.setContentAreaFilled(false);
        closeBtn.setFocusPainted(false);
        closeBtn.setIconTextGap(0);
        closeBtn.setMargin(new Insets(0, 0, 0, 0));
        closeBtn.setRolloverIcon(new ImageIcon(getClass().getResource("/wellerix/icons/closeSmallBright.png"))); // NOI18N
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The button sits in the same cell as the title label; anchoring it EAST puts it at the
        // right end of the title row instead of the centre.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(closeBtn, gridBagConstraints);

    }//GEN-END:initComponents

    private void closeBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_closeBtnActionPerformed
    {//GEN-HEADEREND:event_closeBtnActionPerformed
        // The panel is only hidden, not removed from its parent, so setVisible(true) shows it
        // again with its current text.
        setVisible(false);
    }//GEN-LAST:event_closeBtnActionPerformed
    
   
    //GEN-BEGIN:variables
    private javax.swing.JButton closeBtn;
    private javax.swing.JScrollPane messageScrollPane;
    private javax.swing.JTextArea messageTextArea;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JSeparator titleSeparator;
    //GEN-END:variables
}
