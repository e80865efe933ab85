/*
 * Builds a single-row header bar for a list of command-port browser rows. Each cell is a label
 * with white text one point smaller than its default font, a raised soft bevel and a fixed width.
 * The cells sit left to right in a GridBagLayout at columns 0 to 6. Only the Uuid cell takes
 * horizontal weight, so any extra width goes to it. A transparent, empty 33-pixel panel closes the
 * row in column 6.
 */
package tsx.intelleCal.gui.browser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Header showing simple description of row contents.
 * widht of components should be the same compared to row content
 */
public class CmdPortBrowseHeader extends JPanel {

    /** Row cnt label */
    private JLabel rowCntLabel;

    /** Service type label */
    private JLabel serviceTypeLabel;

    /** Ip label */
    private JLabel ipLabel;

    /** Udp label */
    private JLabel udpPortLabel;

    /** Tcp label */
    private JLabel tcpPortLabel;

    /** Uuid label */
    private JLabel uuidLabel;

    /** Custom spanning for header/contents */
    private JPanel jPanel2;

    /**
     * Creates new form BrowseHeader
     */
    public CmdPortBrowseHeader() {
        // All components are created and laid out once, here, so the header's columns are fixed
        // from construction on.
        initComponents();
    }

    /**
     * Init gui components
     */
    private void initComponents() {

        // Every component is created before any is configured or added, so the later blocks can
        // run in any order except for their add calls, which fix left-to-right placement.
        rowCntLabel = new JLabel();
        serviceTypeLabel = new JLabel();
        ipLabel = new JLabel();
        udpPortLabel = new JLabel();
        tcpPortLabel = new JLabel();
        uuidLabel = new JLabel();
        jPanel2 = new JPanel();

        // The mid-grey background shows behind the white label text and through the transparent
        // end panel.
        setBackground(new Color(153, 153, 153));
        setLayout(new GridBagLayout());

        // deriveFont with a float argument changes only the size, so a 12-point default becomes 11
        // points while family and style stay the same; every label repeats this step.
        rowCntLabel.setFont(rowCntLabel.getFont().deriveFont(rowCntLabel.getFont().getSize() - 1f));
        // The white foreground relies on the grey panel background set above for contrast.
        rowCntLabel.setForeground(new Color(255, 255, 255));
        rowCntLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        rowCntLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        // GridBagLayout sizes a cell from its preferred size and falls back to the minimum when
        // space runs short. Setting both to 19 by 20 keeps this unlabelled count column 19 pixels
        // wide either way.
        rowCntLabel.setMaximumSize(new Dimension(19, 20));
        rowCntLabel.setMinimumSize(new Dimension(19, 20));
        rowCntLabel.setPreferredSize(new Dimension(19, 20));
        // With gridx and gridy left at their defaults, this first component lands in column 0.
        // Fill BOTH stretches the label over its whole cell, so neighbouring bevels meet without
        // gaps.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(rowCntLabel, gridBagConstraints);

        serviceTypeLabel.setFont(serviceTypeLabel.getFont().deriveFont(serviceTypeLabel.getFont().getSize() - 1f));
        serviceTypeLabel.setForeground(new Color(255, 255, 255));
        serviceTypeLabel.setText("Service Type");
        serviceTypeLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        serviceTypeLabel.setMaximumSize(new Dimension(100, 20));
        serviceTypeLabel.setMinimumSize(new Dimension(100, 20));
        serviceTypeLabel.setPreferredSize(new Dimension(100, 20));
        // Each cell gets a new constraints object so every field starts from its default and
        // nothing set for an earlier cell carries over.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(serviceTypeLabel, gridBagConstraints);

        ipLabel.setFont(ipLabel.getFont().deriveFont(ipLabel.getFont().getSize() - 1f));
        ipLabel.setForeground(new Color(255, 255, 255));
        ipLabel.setHorizontalAlignment(SwingConstants.LEFT);
        ipLabel.setText("Ip");
        ipLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        ipLabel.setMaximumSize(new Dimension(120, 20));
        ipLabel.setMinimumSize(new Dimension(120, 20));
        ipLabel.setPreferredSize(new Dimension(120, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(ipLabel, gridBagConstraints);

        udpPortLabel.setFont(udpPortLabel.getFont().deriveFont(udpPortLabel.getFont().getSize() - 1f));
        udpPortLabel.setForeground(new Color(255, 255, 255));
        udpPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        udpPortLabel.setText("Udp port");
        udpPortLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        udpPortLabel.setMaximumSize(new Dimension(60, 20));
        udpPortLabel.setMinimumSize(new Dimension(60, 20));
        udpPortLabel.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(udpPortLabel, gridBagConstraints);

        tcpPortLabel.setFont(tcpPortLabel.getFont().deriveFont(tcpPortLabel.getFont().getSize() - 1f));
        tcpPortLabel.setForeground(new Color(255, 255, 255));
        tcpPortLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        tcpPortLabel.setText("Tcp port");
        tcpPortLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        tcpPortLabel.setMaximumSize(new Dimension(60, 20));
        tcpPortLabel.setMinimumSize(new Dimension(60, 20));
        tcpPortLabel.setPreferredSize(new Dimension(60, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(tcpPortLabel, gridBagConstraints);

        uuidLabel.setFont(uuidLabel.getFont().deriveFont(uuidLabel.getFont().getSize() - 1f));
        uuidLabel.setForeground(new Color(255, 255, 255));
        uuidLabel.setText("Uuid");
        uuidLabel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        uuidLabel.setMaximumSize(new Dimension(230, 20));
        uuidLabel.setMinimumSize(new Dimension(230, 20));
        uuidLabel.setPreferredSize(new Dimension(230, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // This is the only non-zero weight. All width beyond the fixed sizes therefore widens the
        // Uuid column; with every weight at zero, the grid would stay centred with empty margins
        // on both sides.
        gridBagConstraints.weightx = 1.0;
        add(uuidLabel, gridBagConstraints);

        jPanel2.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        jPanel2.setMaximumSize(new Dimension(33, 20));
        jPanel2.setMinimumSize(new Dimension(33, 20));
        // Because the panel is not opaque, only its bevel is painted, and the header's grey fills
        // the inside.
        jPanel2.setOpaque(false);
        jPanel2.setPreferredSize(new Dimension(33, 20));

        jPanel2.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        // Column 6 puts this closing cell after Uuid. It stays 33 pixels wide, since all spare
        // width goes to the weighted column.
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(jPanel2, gridBagConstraints);
    }
}
