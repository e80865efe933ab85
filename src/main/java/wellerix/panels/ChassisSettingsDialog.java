/*
 * Wraps a NetworkSettingsCommPanel built for the "chassissets" window type in a dialog that is
 * sized from the panel and centred on the parent. Both the window close button and the Escape key
 * call quit on the panel before disposing the dialog, so the panel can release its resources. The
 * three public setters only forward to that panel.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import wellerix.basics.XPortHandler;

import zennotra.tb2basics.WindowTypes;

/**
 * Dialog for the chassis settings.
 */
public class ChassisSettingsDialog extends JDialog {

    private NetworkSettingsCommPanel networkSettingsCommPanel;

    /**
     * Creates new ChassisSettingsDialog.
     */
    public ChassisSettingsDialog(final Frame parent, final boolean modal) {
        super(parent, modal);
        initComponents();
        
        // The panel is added after initComponents, so the pack there ran on an empty content pane;
        // the explicit sizes below are what actually size the dialog.
        networkSettingsCommPanel = new NetworkSettingsCommPanel("chassissets", this);
        getContentPane().add(networkSettingsCommPanel, BorderLayout.CENTER);
        setTitle(WindowTypes.GET_WINDOWNAME_TO_TYPE("chassissets"));
        
        Dimension dim = networkSettingsCommPanel.getPreferredSize();
        // Adds a margin of 20 px in width and 30 px in height to the panel's preferred size, e.g.
        // a 400x300 panel gives a 420x330 dialog; the minimum size is the same, so the dialog
        // cannot shrink below it.
        setPreferredSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));
        setMinimumSize(getPreferredSize());
        setSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));
        Gui.centerOnPossible(parent, this);
        
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
               networkSettingsCommPanel.quit();
               ChassisSettingsDialog.this.dispose();
            }
        });
        
        Action actionListener = new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent actionEvent) {
                networkSettingsCommPanel.quit();
                ChassisSettingsDialog.this.dispose();
            }
        };
        
        // Bound for WHEN_IN_FOCUSED_WINDOW so Escape works whichever child has focus, and it takes
        // the same quit-then-dispose path as closing the window.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),
                "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        pack();
    }

    public void setPreSelection(String chassisID) {
       networkSettingsCommPanel.setPreSelection(chassisID);
    }
    
    public void setBettyBrowser(BettyBrowser bettyBrowser){
        networkSettingsCommPanel.setBettyBrowser(bettyBrowser);
    }
    
    public void setXPortHandler(XPortHandler xpHandler) {
        networkSettingsCommPanel.setXPortHandler(xpHandler);
    }
}
