/*
 * Renders the activations of one device as rows of icon, id, package name and package info, taken
 * from the StateUpdate set through setSipComm. setSipComm moves an observer and a set of update
 * parameters from the old StateUpdate to the new one, and each notification from the StateUpdate
 * rebuilds the table. A rebuild is queued on the Swing event thread. It reads the two activation
 * strings, parses them with ActivationInfo and shows only the rows that isVisible accepts. A parse
 * failure shows the raw strings, and a null StateUpdate shows "disconnected".
 */
package wellerix.panels;

import com.j3d.activation.ActivationInfo;
import com.j3d.activation.LicenseStateIcon;
import com.j3d.generics.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import zennotra.tb2basics.StateUpdate;

/**
 * ActivationInfoPanel
 *
 */
public class ActivationInfoPanel extends JPanel {

    /**
     * Current data source, with null meaning disconnected; only setSipComm changes it, keeping the
     * observer and mnemos in step with it.
     */
    private StateUpdate sipComm;

    public static final String PROP_DEVICE = "device";

    /**
     * False by default, so only active, future and pending activations are listed until
     * setShowAll(true).
     */
    private boolean showAll;
    
    /**
     * The queued updateAll reads sipComm when it runs, not now, so it may already see a
     * StateUpdate set in between; otherwise it shows "disconnected".
     */
    public ActivationInfoPanel() {
        initComponents();
        updateAll();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        infoPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout infoPanelLayout = new javax.swing.GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 433, Short.MAX_VALUE)
        );
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 298, Short.MAX_VALUE)
        );

        add(infoPanel, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JPanel infoPanel;
    // End of variables declaration                   

    private void updateAll() {
        // invokeLater moves every Swing change onto the event thread, whatever thread calls
        // updateAll.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (sipComm != null) {

                    infoPanel.removeAll();
                    // Only these two of the registered parameters are read for display.
                    String lai = sipComm.getStringParam(LIC_ACTIVATION_INFO);
                    String lat = sipComm.getStringParam(LIC_ACTIVATION_TEXT);

                    try {
                        List<ActivationInfo> activations = ActivationInfo.getActivationInfoList(lai, lat);

                        // The layout is replaced on every rebuild because the error and
                        // disconnected branches switch infoPanel to BorderLayout.
                        infoPanel.setLayout(new GridBagLayout());                        
                        int y = 0;                        
                        GridBagConstraints gbc = new GridBagConstraints();
                        gbc.anchor = GridBagConstraints.WEST;
                        gbc.fill = GridBagConstraints.HORIZONTAL;
                        gbc.insets = new Insets(2, 6, 2, 6);
                        
                        Font titleFont = new JLabel().getFont().deriveFont(Font.BOLD);
                        JLabel label;
                        // Row 0 is the header. gridx stays RELATIVE, so each add within a row goes
                        // right of the previous one, giving the columns icon, id, package name and
                        // package info.
                        gbc.gridy = y++;
                        // status symbol
                        label = new JLabel("");
                        infoPanel.add(label, gbc);

                        // activation id
                        label = new JLabel("ID");
                        label.setFont(titleFont);
                        infoPanel.add(label, gbc);

                        // package name
                        label = new JLabel("Activations");
                        label.setFont(titleFont);
                        infoPanel.add(label, gbc);

                        // package info
                        gbc.weightx =1;
                        label = new JLabel("Status");
                        label.setHorizontalAlignment(SwingConstants.RIGHT);
                        label.setFont(titleFont);
                        infoPanel.add(label, gbc);
                        gbc.weightx =0;

                        // Hidden activations take no row, so y counts only the rows shown.
                        // Example: three activations with the second hidden give rows 1 and 2, and
                        // the filler goes in row 3.
                        for (ActivationInfo info : activations) {
                            if (isVisible(info)) {
                                gbc.gridy = y++;
                                Icon icon = LicenseStateIcon.getIcon(info.getState());

                                // status symbol
                                JLabel iconLabel = new JLabel();
                                iconLabel.setIcon(icon);
                                infoPanel.add(iconLabel, gbc);

                                // activation id
                                JLabel idLabel = new JLabel("Activation #" + info.getId());
                                infoPanel.add(idLabel, gbc);

                                // package name
                                JLabel nameLabel = new JLabel(info.getPkgname());
                                infoPanel.add(nameLabel, gbc);

                                // package info
                                gbc.weightx =1;
                                JLabel packageLabel = new JLabel(info.getPkginfo());
                                packageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
                                infoPanel.add(packageLabel, gbc);
                                gbc.weightx =0;
                            }
                        }
                        // An empty label with weighty 1 below the last row takes the spare height
                        // and keeps the rows at the top. fill and weighty are not reset because
                        // gbc is not used again.
                        gbc.gridy = y++;
                        gbc.weighty = 1;
                        gbc.fill = GridBagConstraints.VERTICAL;
                        infoPanel.add(new JLabel(), gbc);                        

                    } catch (Throwable t) {

                        // some kind of parse error, just dump the raw strings     
                        infoPanel.setLayout(new BorderLayout());
                        // Any Throwable from parsing or from building the rows lands here, and the
                        // raw lai and lat strings are shown instead of a table.
                        infoPanel.add(new JLabel("parse error: " + lai + " " + lat), BorderLayout.CENTER);
                    }

                    GuiUtils.forceRepaint(ActivationInfoPanel.this);

                } else {
                    // With no StateUpdate, a placeholder replaces whatever rows were shown before.
                    infoPanel.removeAll();
                    infoPanel.setLayout(new BorderLayout());
                    infoPanel.add(new JLabel("disconnected"), BorderLayout.CENTER);

                    GuiUtils.forceRepaint(ActivationInfoPanel.this);
                }
            }
        });

    }

    /**
     * With showAll off, only ACTIVE, FUTURE and PENDING pass; every other state falls out of the
     * switch and returns false.
     */
    private boolean isVisible(ActivationInfo info) {
        if (showAll) {
            return true;

        }  else {
            switch (info.getState()) {
                case ACTIVE:
                case FUTURE:
                case PENDING:
                    return true;
            }
        }
        return false;
    }

    /**
     * Mnemonics added to the current StateUpdate's update list, so that clearParameters can take
     * exactly those off again.
     */
    private final List<String> mnemos = new LinkedList<String>();

    /**
     * Any notification from the StateUpdate triggers a full rebuild, whatever its argument.
     */
    private final java.util.Observer sipObserver = new java.util.Observer() {
        public void update(Observable o, Object arg) {
            updateAll();
        }
    };

    /**
     * Mnemonics registered with each StateUpdate; updateAll reads only the activation pair.
     */
    private static final String LIC_SYS_ACTIVE = "lsa";
    private static final String LIC_PACKAGE_INFO = "lpi";
    private static final String LIC_PACKAGE_TEXT = "lpt";
    private static final String LIC_EEPROM_INFO = "lei";
    private static final String LIC_EEPROM_TEXT = "let";
    private static final String LIC_ACTIVATION_INFO = "lai";
    private static final String LIC_ACTIVATION_TEXT = "lat";

    /**
     * Does nothing while sipComm is null, so nothing is recorded in mnemos either. type is passed
     * through unchanged.
     */
    private void addParameter(String mnemo, int type) {
        if (sipComm != null) {
            sipComm.addParameter(mnemo, type);
            sipComm.addToUpdate(mnemo);
            mnemos.add(mnemo);
        }
    }

    private void addParameters() {
        addParameter(LIC_SYS_ACTIVE, 3);

        addParameter(LIC_PACKAGE_INFO, 2);
        addParameter(LIC_PACKAGE_TEXT, 2);

        addParameter(LIC_EEPROM_INFO, 2);
        addParameter(LIC_EEPROM_TEXT, 2);

        addParameter(LIC_ACTIVATION_INFO, 2);
        addParameter(LIC_ACTIVATION_TEXT, 2);
    }

    /**
     * Works on the current sipComm, so it must run before the field is reassigned, or the old
     * instance keeps the mnemonics on its update list.
     */
    private void clearParameters() {
        if (sipComm != null) {
            for (String mnemo : mnemos) {
                sipComm.removeFromUpdate(mnemo);
            }
            mnemos.clear();
        }
    }

    private void removeObserver() {
        if (sipComm != null) {
            sipComm.deleteObserver(sipObserver);
        }
    }

    private void addObserver() {
        if (sipComm != null) {
            sipComm.addObserver(sipObserver);
        }
    }

    /**
     * Restarts only a StateUpdate that reports it is not connected; with none set, it does
     * nothing.
     */
    public void refresh() {
        if ((sipComm != null) && !sipComm.isConnected()) {
            sipComm.startStateUpdate();
        }
    }

    /**
     * sets the StateUpdate
     * It is the responsibility of the caller to ensure that the StateUpdate is connected etc.
     * @param su the SipStateUpdate
     */
    public void setSipComm(StateUpdate su) {
        // The same instance changes nothing. Otherwise the old StateUpdate loses its observer and
        // mnemonics before the field changes, and a non-null new one gets them. The table is not
        // rebuilt here; it changes on the next notification or updateAll.
        if (su != sipComm) {
            removeObserver();
            clearParameters();

            sipComm = su;
            addParameters();
            addObserver();
        }
    }

    public StateUpdate getSipComm() {
        return sipComm;
    }

    /**
     * show all or just current / future ?
     * @return true if all, false otherwise
     */
    public boolean isShowAll() {
        return showAll;
    }

    /**
     * Rebuilds only when the value actually changes.
     */
    public void setShowAll(boolean all) {
        if (showAll != all) {
            showAll = all;
            updateAll();
        }
    }

    /**
     * Every enable or disable also rebuilds the table.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);      
        this.updateAll();
    }


}
