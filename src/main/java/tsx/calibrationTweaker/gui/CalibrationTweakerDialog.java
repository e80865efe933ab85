package tsx.calibrationTweaker.gui;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import tsx.calibrationTweaker.data.SipProvider;
import tsx.calibrationTweaker.data.TweakPanelHandler;
import tsx.calibrationTweaker.gui.components.TweakMainPanel;

/**
 * CalibrationTweakerDialog
 * Creates a modal or unmodal dialog to tweak your TSX-devices/displays.
 */
public class CalibrationTweakerDialog extends javax.swing.JDialog implements Shutdown {

   /**
    * Set by the constructor and read only by initContent to center the dialog; null when the
    * factory gets a parent that is not a Frame.
    */
   private volatile Frame parent;

    /** Creates new form CalibrationTweakerDialog */
    public CalibrationTweakerDialog(Frame parent, boolean modal) {
        super(parent, modal);
        this.parent = parent;

        // The generated components must exist first, because init and initContent both use
        // tweakMainPanel.
        initComponents();

        init();
        initContent();
    }

    private void init (){

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });

        Action actionListener = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                quit();
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever child has focus, and it
        // runs the same quit path as the window close button.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
        rootPane.getActionMap().put("ESCAPE", actionListener);
    }

    private void initContent() {

        // size should be only as big as needed for the preferred size of the tweakMainPanel
        // to get the control over the size, i limit the min size and the actual size to not grow to big
        Dimension dim = tweakMainPanel.getPreferredSize();
        // The window is sized from the panel's preferred size plus 20 px width and 30 px height,
        // e.g. a 400x300 panel gives a 420x330 window; the minimum size is pinned to that too.
        setPreferredSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));
        setMinimumSize(getPreferredSize());
        setSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));

        // center the dialog on the parent
        if (parent != null){

            // Centering uses the parent's bounds; a 1000 px wide parent at x=100 with a 420 px
            // dialog gives x = 100 + 500 - 210 = 390.
            int x = parent.getX() + parent.getWidth()/2 - this.getWidth()/2;
            int y = parent.getY() + parent.getHeight()/2 - this.getHeight()/2;
            Dimension screen = this.getToolkit().getScreenSize();

            // The position is clamped so the dialog stays on the primary screen; if the dialog is
            // wider than the screen, the right-edge check moves x below zero again.
            if (x < 0) x = 0;
            if (x+getWidth() > screen.width) x = screen.width - getWidth();
            if (y < 0) y = 0;
            if (y+getHeight() > screen.height) y = screen.height - getHeight();

            this.setLocation(x, y);
        }
    }

    /**
     * quits the dialog and the tweak environment
     */
    public void quit() {
        // The tweak handler is stopped before the panel and the window are released; this throws
        // if no handler was ever set, which the factory prevents.
        tweakMainPanel.getTweakHandler().quit();
        tweakMainPanel.quit();
        dispose();
    }


    /**
     * factory method to get an instance of the class and show the dialog
     * @param parent the parent component of the dialog
     * @param modal true, if the dialog should be modal
     * @param bb a BettyBrowser-instance
     */
    public static void showCalibrationTweakerDialog(Component parent, boolean modal, BettyBrowser bb) {

        // Any parent that is not a Frame becomes null, so the dialog is then left at its default
        // location.
        CalibrationTweakerDialog ctd = new CalibrationTweakerDialog((parent instanceof Frame ? (Frame)parent : null), modal);
        TweakPanelHandler tph = new TweakPanelHandler();
        tph.setSipProvider(new SipProvider(bb));
        // The handler has to be set before setVisible, because a modal dialog blocks inside
        // setVisible until it is closed.
        ctd.getTweakMainPanel().setTweakHandler(tph);

        ctd.setVisible(true);
    }



    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      tweakMainPanel = new TweakMainPanel();
      menuBar = new javax.swing.JMenuBar();
      fileMenu = new javax.swing.JMenu();
      loadMenuItem = new javax.swing.JMenuItem();
      storeMenuItem = new javax.swing.JMenuItem();

      // DISPOSE_ON_CLOSE disposes the window on close, and the windowClosing listener still calls
      // quit, so dispose can run twice.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Calibration Tweaker");
      setName("calibTweakDialog");
      getContentPane().add(tweakMainPanel, java.awt.BorderLayout.CENTER);

      fileMenu.setText("File");

      loadMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_L, java.awt.event.InputEvent.CTRL_MASK));
      loadMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/document-open.png"))); // NOI18N
      loadMenuItem.setText("Load");
      loadMenuItem.setToolTipText("Load setup");
      fileMenu.add(loadMenuItem);

      storeMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
      storeMenuItem.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/media-floppy.png"))); // NOI18N
      storeMenuItem.setText("Store");
      storeMenuItem.setToolTipText("Store current setup");
      fileMenu.add(storeMenuItem);

      menuBar.add(fileMenu);

      setJMenuBar(menuBar);

      pack();
   }// </editor-fold>//GEN-END:initComponents



    /**
     * Gets the host which displays the sipPopup
     * @return sip popup's host
     */
    public TweakMainPanel getTweakMainPanel (){
        return tweakMainPanel;
    }

    // <editor-fold defaultstate="collapsed" desc="members">
   private javax.swing.JMenu fileMenu;
   private javax.swing.JMenuItem loadMenuItem;
   private javax.swing.JMenuBar menuBar;
   private javax.swing.JMenuItem storeMenuItem;
   private TweakMainPanel tweakMainPanel;
   // </editor-fold>

}
