/*
 * Shows a NetworkSettingsXPortPanel in its own dialog, sizes the dialog from that panel's
 * preferred size and centres it on the parent. Closing the window, pressing Escape or the panel
 * firing a close property each call the panel's quit before dispose, so the panel shuts down on
 * every close path. The XPort component and handler setters pass straight through to the panel
 * created in the constructor.
 */
package wellerix.panels;

import com.j3d.generics.utils.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import wellerix.basics.XPortComponent;
import wellerix.basics.XPortHandler;

import zennotra.tb2basics.WindowTypes;

/**
 * The stand alone dialog for network xport settings
 *
 */
public class NetworkSettingsXPortDialog extends javax.swing.JDialog
{
    /**
     * Created in the constructor after initComponents and never replaced.
     */
    private NetworkSettingsXPortPanel netSetXportPanel;

    /**
     * Creates the dialog
     * @param parent
     * @param modal
     */
    public NetworkSettingsXPortDialog(final java.awt.Window parent, 
                                      final boolean modal)
    {
        super(parent, 
              modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        // initComponents runs before the panel is added, so its pack sees an empty content pane;
        // the sizes are set explicitly afterwards.
        initComponents();
        netSetXportPanel = new NetworkSettingsXPortPanel();
        this.getContentPane().add(netSetXportPanel,BorderLayout.CENTER);
        
        setTitle(WindowTypes.GET_WINDOWNAME_TO_TYPE("xportnetsets"));
        
        final Dimension dim = netSetXportPanel.getPreferredSize();
        // Adds 20 pixels of width and 30 of height around the panel: a 400 by 300 panel gives a
        // 420 by 330 dialog, which is also used as the minimum size.
        setPreferredSize(new Dimension((int)dim.getWidth()+20, 
                                       (int)dim.getHeight()+30));
        setMinimumSize(getPreferredSize());
        setSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));
        // Centring comes after sizing so it uses the final dimensions.
        Gui.centerOnPossible(parent, this);
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(final WindowEvent e)
            {
                netSetXportPanel.quit();
                dispose();
            }
        });

        // setup escape keyStroke
        final Action actionListener = new AbstractAction() 
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent) 
            {
                netSetXportPanel.quit();
                dispose();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child holds focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"),"ESCAPE");
        rootPane.getActionMap().put("ESCAPE",actionListener);

        netSetXportPanel.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent evt)
            {
                // Any other property name from the panel is ignored.
                if (evt.getPropertyName().equalsIgnoreCase("close"))
                {
                    handlePropertychangeToClose();
                }
            }
        });
    }

    /**
     * Closes
     */
    private void handlePropertychangeToClose()
    {
        netSetXportPanel.quit();
        dispose();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setModal(true);
        setResizable(false);
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Accessor
     * @param xpc 
     */
    public void setXPortComponent(final XPortComponent xpc)
    {
        netSetXportPanel.setXPortComponent(xpc);
    }
    
    /**
     * Accessor
     * @param xph
     */
    public void setXPortHandler(final XPortHandler xph)
    {
        netSetXportPanel.setXPortHandler(xph);
    }
}
