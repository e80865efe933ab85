/*
 * Modal, undecorated setup dialog that shows two zoom node panels and an EnableFocusOptim panel
 * side by side, above a Done button. The constructor builds the widgets and then calls init. init
 * links the match panel to the track panel's tracking spinner. It then either gives every panel
 * the device info or, when the info is null, disables the panels and paints a translucent notice
 * over them. Done is the only way to close the dialog: it removes the no-op mouse listeners, calls
 * quit on each panel, hides the dialog and disposes it.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.generics.utils.Gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import tsx.intelleCal.data.CmdPortDeviceInfo;

public class IntelleCalSetupDialog extends JDialog {

    /**
     * No-op listeners are created once and kept, so releaseListeners removes the same instances
     * that grabListeners added.
     */
    private MouseListener ml;
    private MouseMotionListener mml;
    /**
     * Parent whose bounds init uses to center the dialog, so it must not be null.
     */
    private final Window parentC;

    private JPanel backPanel;
    private JPanel btnPanel;
    private JButton doneBtn;
    private EnableFocusOptim invertedRigPanel;
    private JPanel mainPanel;
    private IntelleCalSetupZoomMatchNodes zoomMatchNodes;
    private IntelleCalSetupZoomTrackNodes zoomTrackNodes;

    
    /**
     * The modal flag is ignored and initComponents always makes the dialog modal; passing null
     * info means the dialog opens disabled and covered.
     */
    public IntelleCalSetupDialog(Frame parent, boolean modal){
        this(parent, null);
    }
    
    public IntelleCalSetupDialog(Frame parent, CmdPortDeviceInfo cmdPortInfo) {
        parentC = parent;
        // initComponents must run first, because init uses the panels it creates.
        initComponents();
        init(cmdPortInfo);
    }

    private void init(CmdPortDeviceInfo cmdPortInfo) {
        
        // The spinner is linked before the null check so both branches have it.
        zoomMatchNodes.setTrackingSpinner(zoomTrackNodes.getTrackingSpinner());
        
        
        if (cmdPortInfo == null) {
            zoomTrackNodes.setEnabled(false);
            zoomMatchNodes.setEnabled(false);
            invertedRigPanel.setEnabled(false);
            
            // Not connected: cover the panels with a translucent notice
            if(getRootPane() != null){
                // Adds the empty listeners to the dialog window itself; nothing else in this class
                // calls this method, so they are added once.
                grabListeners();
                JPanel p = new JPanel();
                p.setLayout(new GridBagLayout());
                p.setBackground(new Color(255, 255, 255, 200));
                JLabel l = new JLabel("Can not set parameters -> Connected?", SwingConstants.CENTER);
                l.setFont(l.getFont().deriveFont(l.getFont().getStyle() | Font.BOLD, l.getFont().getSize() + 4f));
                GridBagConstraints gc = new GridBagConstraints();
                gc.weightx = 1.0;
                gc.weighty = 1.0;
                gc.anchor = GridBagConstraints.CENTER;
                // The layered pane does no layout, so the overlay needs an explicit size; it
                // copies backPanel's fixed 530 by 60 and sits at the origin, over the node panels
                // at the top and not over the Done row below.
                p.setSize(backPanel.getPreferredSize());
                p.setPreferredSize(backPanel.getPreferredSize());
                p.setMinimumSize(backPanel.getPreferredSize());
                p.setMaximumSize(backPanel.getPreferredSize());
                p.add(l, gc);
                // MODAL_LAYER is above the content pane's default layer, so the notice paints over
                // the disabled panels.
                getRootPane().getLayeredPane().add(p, JLayeredPane.MODAL_LAYER);
                validate();
            }
        }else{
            zoomMatchNodes.setTrackingSpinner(zoomTrackNodes.getTrackingSpinner());
            zoomTrackNodes.setCmdPortDeviceInfo(cmdPortInfo);
            zoomMatchNodes.setCmdPortDeviceInfo(cmdPortInfo);
            invertedRigPanel.setCmdPortDeviceInfo(cmdPortInfo);
        }
        // Frames the undecorated window with a light blue line, plus a translucent grey one-pixel
        // strip on the right and bottom edges.
        mainPanel.setBorder(BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 1, new Color(80, 80, 80, 150)), 
                BorderFactory.createLineBorder(new Color(0, 180, 255))));
        
        doneBtn.requestFocus(true);
        
        // The dialog size is already set by pack in initComponents, so centering uses the final
        // bounds.
        Gui.centerOn(parentC.getBounds(), this);
        
    }

    
    private void grabListeners(){
        if(ml == null)
            ml = new MouseListener() {
                public void mouseClicked(MouseEvent e) {}
                public void mousePressed(MouseEvent e) {}
                public void mouseReleased(MouseEvent e) {}
                public void mouseEntered(MouseEvent e) {}
                public void mouseExited(MouseEvent e) {}
            };
        if(mml == null)
            mml = new MouseMotionListener() {
                public void mouseDragged(MouseEvent e) {}
                public void mouseMoved(MouseEvent e) {}
            };
        
        addMouseListener(ml);
        addMouseMotionListener(mml);

    }
    
    /**
     * Removes the exact instances stored by grabListeners; if they were never added, nothing is
     * removed.
     */
    private void releaseListeners(){
        removeMouseListener(ml);
        removeMouseMotionListener(mml);
    }
    
    /**
     * Stops the three panels but leaves the dialog open; doneBtnActionPerformed closes it after
     * this call.
     */
    public void quit(){
        zoomMatchNodes.quit();
        zoomTrackNodes.quit();
        invertedRigPanel.quit();
    }
    

    
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        mainPanel = new JPanel();
        btnPanel = new JPanel();
        doneBtn = new JButton();
        backPanel = new JPanel();
        zoomTrackNodes = new IntelleCalSetupZoomTrackNodes();
        zoomMatchNodes = new IntelleCalSetupZoomMatchNodes();
        invertedRigPanel = new EnableFocusOptim();

        // With no title bar and a do-nothing close action, the Done button is the only way to
        // close the dialog.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Setup");
        setModal(true);
        setResizable(false);
        setUndecorated(true);
        getContentPane().setLayout(new java.awt.BorderLayout(0, 10));

        mainPanel.setLayout(new java.awt.BorderLayout(0, 5));

        btnPanel.setLayout(new java.awt.GridBagLayout());

        doneBtn.setText("Done");
        doneBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doneBtnActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 0);
        btnPanel.add(doneBtn, gridBagConstraints);

        mainPanel.add(btnPanel, java.awt.BorderLayout.PAGE_END);

        // backPanel is fixed at 530 by 60, which the overlay in init copies.
        backPanel.setMaximumSize(new java.awt.Dimension(530, 60));
        backPanel.setMinimumSize(new java.awt.Dimension(530, 60));
        backPanel.setPreferredSize(new java.awt.Dimension(530, 60));
        backPanel.setRequestFocusEnabled(false);
        backPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        backPanel.add(zoomTrackNodes, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        backPanel.add(zoomMatchNodes, gridBagConstraints);

        // Default constraints give this panel no weight, so it keeps its preferred width while the
        // two zoom panels split any extra width evenly at 0.5 each.
        backPanel.add(invertedRigPanel, new java.awt.GridBagConstraints());

        mainPanel.add(backPanel, java.awt.BorderLayout.CENTER);

        getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

        pack();
    }//</editor-fold>//GEN-END:initComponents

    private void doneBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_doneBtnActionPerformed
        // Listeners are removed and the panels stopped before the window is hidden and its
        // resources released.
        releaseListeners();
        quit();
        setVisible(false);
        super.dispose();
    }//GEN-LAST:event_doneBtnActionPerformed


    
    
}
