package tsx.calibrationTweaker.gui;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import zennotra.tb2basics.ConfigureBrowsers;
import zennotra.tb2basics.FlexCCUtilities;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.VersionInfo;
import helpers.DefaultLookAndFeel;

import tsx.calibrationTweaker.data.SipProvider;
import tsx.calibrationTweaker.data.TweakPanelHandler;
import tsx.calibrationTweaker.gui.components.CalibrationTweakerMenuBar;
import tsx.calibrationTweaker.gui.components.TweakMainPanel;

/**
 * CalibrationTweakerFrame. A simple frame which holds the tweak content.
 */
public class CalibrationTweakerFrame extends JFrame implements Shutdown {

   /**
    * Chooses the quit path: true saves the network settings and exits the JVM, false only disposes
    * the frame.
    */
   private final boolean isApp;
   private volatile Frame parent;
   private volatile CalibrationTweakerMenuBar menuBar;

    /**
     * Default constructor.
     * @param parent the parent of the frame
     * @param isApp if true, the frame will be handled as an application, means it
     * will close itself on quit and the contained browser is an app own instance.
     * Otherwise, the frame gets disposed on quit and the contained browser is just
     * a shared instance of another instance (e.g. it is the browser of the C&C-GUI)
     */
    public CalibrationTweakerFrame(Frame parent, boolean isApp) {

        this.isApp = isApp;
        this.parent = parent;
        setIconImage( new ImageIcon(getClass().getResource("/wellerix/icons/tweaking16x16.png")).getImage() );

        initComponents();

        // The menu bar wraps tweakMainPanel, so it can only be built after initComponents has
        // created that panel.
        menuBar = new CalibrationTweakerMenuBar(tweakMainPanel);

        init();
    }

    private void init (){

        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                quit();
            }
        });
    }

    /**
     * Initializes the content. It sets location and some other window related stuff.
     */
    public void initContent() {

        // size should be only as big as needed for the preferred size of the tweakMainPanel
        // to get the control over the size, i limit the min size and the actual size to not grow to big
        Dimension dim = tweakMainPanel.getPreferredSize();
        // The frame gets the panel's preferred size plus 20 px by 30 px and cannot shrink below
        // it, e.g. a 400x300 panel gives 420x330.
        setPreferredSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));
        setMinimumSize(getPreferredSize());
        setSize(new Dimension((int)dim.getWidth()+20, (int)dim.getHeight()+30));

        // center the frame on the parent
        int x, y;
        Dimension screen = this.getToolkit().getScreenSize();
        // With no parent, the frame is centered on the screen; a 1920x1080 screen and a 420x330
        // frame give 750,375.
        if (parent == null){

            // if the frame has no parent, center the frame on the display
            x = screen.width/2 - this.getWidth()/2;
            y = screen.height/2 - this.getHeight()/2;
        }
        else{
            // if the frame has a parent, center the frame on the parent
            x = parent.getX() + parent.getWidth()/2 - this.getWidth()/2;
            y = parent.getY() + parent.getHeight()/2 - this.getHeight()/2;
        }

        // check if frame would be off-screen -> if so, fix values
        if (x < 0) x = 0;
        // The frame is clamped onto the screen; a frame larger than the screen ends up with a
        // negative coordinate after the second check.
        if (x+getWidth() > screen.width) x = screen.width - getWidth();
        if (y < 0) y = 0;
        if (y+getHeight() > screen.height) y = screen.height - getHeight();
        this.setLocation(x, y);


        // The menu bar reports Exit as an "exit" property change, and that is routed to the same
        // quit as the window close button.
        menuBar.addPropertyChangeListener("exit", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                quit();
            }
        });

        // Only the standalone application gets the network interface dialog, because only there
        // does the frame own the browser instance.
        if (isApp){

            JMenu extras = new JMenu("Extras");

            JMenuItem item = FlexCCUtilities.createMenu("Configure Network Interfaces", "showNetConfigDialog", null,
                            new ImageIcon(getClass().getResource("/wellerix/icons/preferences-system.png")),
                            new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {

                            ConfigureBrowsers.showNetworkConfigDialog(CalibrationTweakerFrame.this,
                                    tweakMainPanel.getTweakHandler().getSipProvider().getBettyBrowser(), null, null);
                        }
                    });

            item.setMnemonic(KeyEvent.VK_N);
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.ALT_MASK));
            extras.add(item);

            menuBar.add(extras);
        }

        // Installed last, so the Extras menu is already on the bar when it is shown.
        setJMenuBar(menuBar);
    }


    /**
     * Quits the frame. Either it closes (terminates) the frame (if it is an application) or disposes the frame (if it is not an own
     * isntance). It also stops the tweak environment.
     */
    @Override
    public void quit() {

        // The menu bar is quit before anything else so it stops reacting while the rest shuts
        // down.
        menuBar.quit();

        if (isApp){

            // The [netinterfaces] section is cleared and rewritten from the browser, so it holds
            // only the current interface settings before being saved.
            GlobalSettings.clearSection("[netinterfaces]");
            tweakMainPanel.getTweakHandler().getSipProvider().getBettyBrowser()
                    .storeSettings(GlobalSettings.getSection("[netinterfaces]"));
            GlobalSettings.saveSettings("3flexSettings.ini");

            // The JVM terminates here, so in application mode the handler and panel quits below
            // never run.
            System.exit(0);
        }
        else{
            dispose();
        }

        tweakMainPanel.getTweakHandler().quit();
        tweakMainPanel.quit(); 
    }


    /**
     * factory method to get an instance of the class and show the dialog
     * @param parent the parent component of the frames
     * @param isApp true, if it is an own instance of CalibrationTweaker, otherwise it is a shared instance
     * (e.g. it is a CC-CalibrationTweaker)
     * @param bb a BettyBrowser-instance
     * @param startUp path to a tweakerSetup which should be loaded on start or empty or null, if no setup should be loaded
     */
    public static void showCalibrationTweakerFrame(Component parent, boolean isApp, BettyBrowser bb, String startUp) {

        // A parent that is not a Frame becomes null, and the frame is then centered on the screen.
        CalibrationTweakerFrame ctd = new CalibrationTweakerFrame((parent instanceof Frame ? (Frame)parent : null), isApp);
        TweakPanelHandler tph = new TweakPanelHandler();
        tph.setSipProvider(new SipProvider(bb));
        ctd.getTweakMainPanel().setTweakHandler(tph);

        // init the content (important to have it done before showing the frame and load a startUp setup)
        ctd.initContent();
        // A null or empty startUp skips loading; tph is never null here, so that check always
        // passes.
        if (startUp != null && !startUp.isEmpty() && tph != null){
            ctd.getTweakMainPanel().loadSetup(startUp);
        }
        ctd.setVisible(true);
    }



    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      tweakMainPanel = new TweakMainPanel();

      // DO_NOTHING_ON_CLOSE leaves closing entirely to the windowClosing listener, so quit always
      // decides between exiting and disposing.
      setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
      setTitle("Calibration Tweaker " + VersionInfo.versionNumber);
      getContentPane().add(tweakMainPanel, java.awt.BorderLayout.CENTER);

      pack();
   }// </editor-fold>//GEN-END:initComponents



    /**
     * Gets the host which displays the sipPopup
     * @return sip popup's host
     */
    public TweakMainPanel getTweakMainPanel (){
        return tweakMainPanel;
    }



   public static void main(String[] args)
   {
      DefaultLookAndFeel.set();

      /* Create and display the form */
      java.awt.EventQueue.invokeLater(new Runnable() {
            

         public void run() {

            // The settings must be loaded before the browser is created and the interface is
            // chosen, because both read from them.
            GlobalSettings.loadSettings("3flexSettings.ini");
            BettyBrowser bb = ConfigureBrowsers.initBettyBrowser();
            ConfigureBrowsers.checkInterfaceSelection(null, bb, null, null);
            // The browser is started only after the interface check, so it runs on the selected
            // interface.
            bb.start(); // start after interface selection

            // An empty startUp means no setup is loaded.
            CalibrationTweakerFrame.showCalibrationTweakerFrame(null, true, bb, "");
         }
      });

   }

    // <editor-fold defaultstate="collapsed" desc="members">
   private TweakMainPanel tweakMainPanel;
   // </editor-fold>

}
