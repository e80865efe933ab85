package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.betty.browser.BettyDeviceDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import zennotra.tb2basics.WindowTypes;

/**
 * Dialog that hosts one NetworkSettingsCommPanel and forwards the selection and browser setters to
 * it.
 */
public class NetworkSettingsDialog extends JDialog {
    private NetworkSettingsCommPanel networkSettingsCommPanel;
    
    /** Creates new form NetworkSettingsDialog */
    public NetworkSettingsDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        
        // initComponents calls pack() before the panel is added, so the sizes set below, not pack,
        // decide the final dialog size.
        initComponents();
        
        // Build the network settings panel:
        networkSettingsCommPanel = new NetworkSettingsCommPanel("networksets", this);
        this.getContentPane().add(networkSettingsCommPanel, BorderLayout.CENTER);
        
        // Adjust the frame according to the size of the panel:
        this.setTitle(WindowTypes.GET_WINDOWNAME_TO_TYPE("networksets"));
        Dimension dim = networkSettingsCommPanel.getPreferredSize();
        // Preferred size adds 20 by 30 pixels to the panel's own preferred size to leave room for
        // the window frame; the minimum size is pinned to that value so the dialog cannot shrink
        // below it.
        this.setPreferredSize(new Dimension( (int)dim.getWidth()+20, (int)dim.getHeight()+30 ));
        this.setMinimumSize(this.getPreferredSize());
        // The starting height is 170 pixels taller than the preferred height (200 against 30), so
        // the dialog opens with extra vertical space; a 400 by 300 panel gives a 420 by 500
        // window.
        this.setSize(new Dimension( (int)dim.getWidth()+20, (int)dim.getHeight()+200 ));
        
        com.j3d.generics.utils.Gui.centerOnPossible(parent, this);
        
        this.addWindowListener(new WindowAdapter() {
           @Override
           public void windowClosing(WindowEvent e) {
                // The panel's listeners and state updates are released before the dialog goes
                // away; closing by the window button and by Escape run the same two steps in the
                // same order.
                networkSettingsCommPanel.quit();
                NetworkSettingsDialog.this.dispose();
           }
        });
           
        // ACTIONS AND ACTION LISTENERS:
        Action actionListener = new AbstractAction() {
           @Override
           public void actionPerformed(ActionEvent actionEvent) {
               networkSettingsCommPanel.quit();
               NetworkSettingsDialog.this.dispose();
           }
        };
        
        // WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever child component currently
        // holds the focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);
        
    }
    
    
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        pack();
    }//GEN-END:initComponents
   
    /** Sets the list of selected IP addresses to act on.
     *  The same operation will be applied to all components in the list.
     * @param ips IP address to be set as selection.
     */
    public void setSelection( String ips ){
        networkSettingsCommPanel.setSelection( ips );
    }
    
    /** Sets the list of selected IP addresses to act on.
     *  The same operation will be applied to all components in the list.
     * @param bc BettyDeviceDescriptor to be set as selection for operation on it.
     */
    public void setSelection( BettyDeviceDescriptor bc ){
        networkSettingsCommPanel.setSelection( bc );
    }
    
    /** Sets the list of selected IP addresses to act on.
     *  The same operation will be applied to all components in the list.
     * @param sips List of selected IP addresses to act on.
     */
    public void setSelection( LinkedList<BettyDeviceDescriptor> sips ){
        networkSettingsCommPanel.setSelection( sips );
    }
    
    /**
     * Sets the BettyBrowser object
     * @param bb the Betty Browser object 
     */
    public void setBettyBrowser( BettyBrowser bb ){
        networkSettingsCommPanel.setBettyBrowser( bb );
    }
    
    
}
