/*
 * Lists the activation state of several devices in a scrollable column, with one
 * ActivationInfoPanel per device, keyed by the codebase string of that panel's StateUpdate. Adding
 * a device builds a titled panel and gives it a fresh StateUpdate. That StateUpdate is started at
 * once and quit ten seconds later by a task on a single-thread scheduler, and the panel is
 * inserted above a vertical glue filler that is kept below the last panel. Removing a device
 * detaches and quits its StateUpdate before the panel is dropped. The Refresh button repeats the
 * start-and-quit cycle for every panel, and the Show All box passes its state on to every panel.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;

/**
 * Shows the activation info of several devices, one ActivationInfoPanel per device.
 */
public final class ActivationInfoMultiPanel extends JPanel {

    /**
     * Panels in the order they were added; because addDevice checks findPanel first, at most one
     * panel per codebase string is kept here.
     */
    List<ActivationInfoPanel> panels = new LinkedList<ActivationInfoPanel>();
    
    /**
     * Runs the delayed Quitter tasks one at a time on its own thread, not on the Swing event
     * thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * With weighty 1.0 this glue takes all spare height, so the device panels stay packed at the
     * top of the scroll view.
     */
    private final Component filler = Box.createVerticalGlue();
    private final GridBagConstraints fillerConstraints = new GridBagConstraints();
    private final GridBagConstraints panelConstraints = new GridBagConstraints();
    
    /**
     * Both sets fix gridx to 0 and leave gridy RELATIVE, so each add lands below the previous
     * component in one column. GridBagLayout copies constraints on add, so these shared objects
     * can be reused for every panel. Panels stretch across the width, and only the filler takes
     * extra height.
     */
    private void createConstraints() {
        fillerConstraints.gridx = 0;
        fillerConstraints.fill = GridBagConstraints.BOTH;
        fillerConstraints.weighty = 1.0;

        panelConstraints.gridx = 0;
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelConstraints.weightx = 1.0;
    }
    
    /**
     * createConstraints finishes inside this() before the list constructor's addDevice calls run.
     * The filler is not added here; the first addDevice or removeAllDevices puts it in.
     */
    public ActivationInfoMultiPanel(){
        initComponents();
        this.enableComponents();
        createConstraints();
    }

    /**
     * @param devices IP strings or BettyDeviceDescriptors
     */
    public ActivationInfoMultiPanel(List<Object> devices) {
        this();

        // Elements of any other type, including null, are skipped. Plain strings get no name, so
        // their title is the bare address.
        for (Object o : devices) {
            if (o instanceof String) {

                // simple IP
                addDevice((String) o, null);
                
            } else if (o instanceof BettyDeviceDescriptor) {

                // betty-style device descriptor
                BettyDeviceDescriptor bdd = (BettyDeviceDescriptor) o;
                addDevice(bdd.getIPString(), bdd.getDeviceName());
            }
        }

    }    
    
    /**
     * Every StateUpdate is detached and quit before the list is cleared; the grid is left holding
     * only the filler, ready for later adds.
     */
    public void removeAllDevices() {
        
        // clean up "old" panels
        for (ActivationInfoPanel panel : panels) {
            cleanupPanel(panel);
        }
        
        panels.clear();

        infoPanel.removeAll();
        infoPanel.add(filler, fillerConstraints);
        infoPanel.invalidate();
        validate();
        repaint();
    }
    
    /**
     * An unknown ip changes nothing. The filler stays last because removing a panel does not
     * reorder the remaining children.
     */
    public void removeDevice(String ip) {
        ActivationInfoPanel findPanel = findPanel(ip);
        if (findPanel != null) {
            cleanupPanel(findPanel);
            panels.remove(findPanel);
        
            infoPanel.remove(findPanel);
            infoPanel.invalidate();
            validate();
            repaint();
        }
    } 
    
    /**
     * An ip that is already shown is ignored even if name differs, so the title keeps the first
     * name. Removing and re-adding the filler puts it after the new panel; remove does nothing
     * when the filler is not yet a child, as on the first add.
     */
    public void addDevice(String ip, String name) {
        ActivationInfoPanel findPanel = findPanel(ip);
        if (findPanel == null) {
            ActivationInfoPanel panel = createPanel(ip, name);
            panels.add(panel);
            
            infoPanel.remove(filler);
            infoPanel.add(panel, panelConstraints);
            infoPanel.add(filler, fillerConstraints);
            infoPanel.invalidate();
            validate();
            repaint();            
        }
    } 
    
    /**
     * Matches the ip against the codebase of each panel's current StateUpdate and returns the
     * first hit or null. Panels detached by cleanupPanel are never found. ip must not be null
     * because equals is called on it.
     */
    private ActivationInfoPanel findPanel(String ip) {
        ActivationInfoPanel findPanel = null;
        for (ActivationInfoPanel panel : panels) {
            StateUpdate su = panel.getSipComm();
            if ((su != null) && ip.equals(su.getCodebase())) {
                findPanel = panel;
                break;
            }
        }     
        return findPanel;
    }
    
    /**
     * Detaching comes first, so the panel's observer and update parameters are taken off the
     * StateUpdate before it is quit.
     */
    private void cleanupPanel(ActivationInfoPanel panel) {
        StateUpdate su = panel.getSipComm();
        panel.setSipComm(null);
        if (su != null) {
            su.quit();
        }        
    }

    /**
     * showAll is applied before the first refresh so the first rendering already uses the current
     * filter. A name such as Lab gives the title ip + " - Lab"; a null or empty name leaves just
     * the ip.
     */
    private ActivationInfoPanel createPanel(String ip, String name) {
        ActivationInfoPanel panel = new ActivationInfoPanel();
        panel.setShowAll(showAll.isSelected());
        String title = ip;
        if ((name != null) && !name.isEmpty()) {
            title += " - " + name;
        }
        
        panel.setBorder(BorderFactory.createTitledBorder(title));
        refresh(panel, ip);
        
        return panel;
    }
    
    /**
     * Each call makes a new StateUpdate instead of restarting the old one, and the panel is
     * attached to it before it starts. The Quitter holds this exact instance, so every instance is
     * quit ten seconds after its own start. The panel keeps the quit instance, and the next
     * refresh reuses its codebase.
     */
    private void refresh(ActivationInfoPanel panel, String ip) {
        StateUpdate su = new StateUpdate(ip);
        panel.setSipComm(su);
        su.startStateUpdate();
        // the state update is only kept alive for a short while
        scheduler.schedule(new Quitter(su), 10, TimeUnit.SECONDS);
    }
    
    /**
     * Panels with no StateUpdate are skipped.
     */
    private void refresh(ActivationInfoPanel panel) {
        StateUpdate su = panel.getSipComm();
        if (su != null) {
            refresh(panel, su.getCodebase());
        } 
    }
    
    public void refresh() {
        for (ActivationInfoPanel panel : panels) {
            refresh(panel);
        }
    }   

    /**
     * Keeps the StateUpdate it must quit, whatever the panel holds when the task fires.
     */
    private static class Quitter implements Runnable {
        private final StateUpdate su;
        public Quitter(StateUpdate su) {
            this.su = su;
        }
        @Override
        public void run() {
            su.quit();
        }
    }    
    
    // <editor-fold defaultstate="collapsed" desc="NetBeans Generated Code">//GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="NetBeans Generated Code">                          
    private void initComponents() {

        bottomPanel = new javax.swing.JPanel();
        showAll = new javax.swing.JCheckBox();
        jButton1 = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();
        infoPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        bottomPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        showAll.setText("Show All");
        showAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showAllActionPerformed(evt);
            }
        });
        bottomPanel.add(showAll);

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/view-refresh.png"))); // NOI18N
        jButton1.setText("Refresh");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        bottomPanel.add(jButton1);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);

        infoPanel.setLayout(new java.awt.GridBagLayout());

        scrollPane.setViewportView(infoPanel);

        add(scrollPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>                        
    // Variables declaration - do not modify                     
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JButton jButton1;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JCheckBox showAll;
    // End of variables declaration                   
    // </editor-fold>//GEN-END:initComponents

    private void showAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_showAllActionPerformed
        // A panel whose value does not change does not redraw.
        for (ActivationInfoPanel panel : panels) {
            panel.setShowAll(showAll.isSelected());         
        }
    }//GEN-LAST:event_showAllActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        refresh();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void enableComponents() {
    }


}
