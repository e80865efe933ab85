package tsx.wizard.framework.help.frame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A WizardHelpFrame to be displayed when the associated
 * WizardHelpFrame gets unpinned.
 *
 */
public class WizardUnpinnedHelpFrame extends JFrame {

    /**
     * The width is fixed; setLocationAndHeight only lets the caller choose position and height.
     */
    private static final int DEFAULT_WIDTH = 250;
    // Observable for communicating user input
    // from this Frame to the parent WizardHelpFrame
    private PinBtnObservable observable;
    private JToolBar.Separator toolBarSeparator1;
    private JToolBar wizHelpFrameToolBar;


    /**
     * The default constructor which will create the 
     * frame and initialize the GUI
     */
    public WizardUnpinnedHelpFrame() {
        // Load the wizard icon
        setIconImage(new ImageIcon(getClass().getResource("/tsx/gui/icons/wizard-16x16.png")).getImage());
        // Create the GUI components
        initComponents();
        // Create the PinBtnObservable
        observable = new PinBtnObservable();
    }


    /**
     * This method adds the given JPanel to the
     * center of the BorderLayout.
     * 
     * @param helpPanel The helpPanels JPanel to be displayed
     */
    public void addHelpPanel(JPanel helpPanel) {
        add(helpPanel, BorderLayout.CENTER);
    }


    /**
     * Closes the frame.
     * (Alias for dispose())
     */
    public void closeUnpinnedHelp() {
        dispose();
    }


    /**
     * Initializes all GUI components.
     */
    private void initComponents() {
        wizHelpFrameToolBar = new JToolBar();
        toolBarSeparator1 = new JToolBar.Separator();

        wizHelpFrameToolBar.setBorder(BorderFactory.createEtchedBorder());
        wizHelpFrameToolBar.setFloatable(false);
        wizHelpFrameToolBar.setRollover(true);

        wizHelpFrameToolBar.add(toolBarSeparator1);

        // Closing the window does not dispose of it. It notifies the observers, which then decide
        // how to pin back, and the frame is only released through closeUnpinnedHelp.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setName("wizardUnpinnedHelpFrame");
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent evt) {
                helpWindowClosing(evt);
            }
        });

        // pack runs before any help panel is added. Callers size the frame with
        // setLocationAndHeight.
        pack();
    }


    /**
     * This method gets called when the Frame gets closed and will
     * handle it as pinning back the WizardHelpFrame.
     * 
     * @param evt The WindowEvent called.
     */
    private void helpWindowClosing(WindowEvent evt) {
        // The observable is created after initComponents, but window events only arrive once the
        // frame is shown, so it is set by then.
        this.observable.observableCloseChange();
    }


    /**
     * Returns the PinBtnObservable for the parent
     * WizardHelpFrame.
     * 
     * @return The PinBtnObservable.
     */
    public PinBtnObservable getPinBtnObservable() {
        return this.observable;
    }


    /**
     * Setting needed Size and Location of this frame.
     * 
     * @param x x-Coordinate of the frame.
     * @param y y-Coordinate of the frame.
     * @param h Height of the frame.
     */
    public void setLocationAndHeight(int x, int y, int h) {
        setSize(DEFAULT_WIDTH, h);
        setLocation(x, y);
    }


    /**
     * Setting the frame's title
     * 
     * @param title The new title
     */
    public void setFrameTitle(String title) {
        setTitle(title);
    }


    /**
     * Returns the frame's title
     * 
     * @return The frame's title
     */
    public String getFrameTitle() {
        return this.getTitle();
    }


    /**
     *
     * This class implements and extends the Observable
     * to communicate the user input from unpinning the
     * WizardHelpFrame to the parent WizardHelpFrame
     * by comunicating an observableCloseChange() event.
     */
    public class PinBtnObservable extends Observable {

        // Gets called if the WizardHelpFrame should switch back
        // to pinned mode
        public void observableCloseChange() {
            // setChanged is required, otherwise notifyObservers sends nothing. Observers receive
            // the argument "pinBack".
            setChanged();
            notifyObservers("pinBack");
        }
    }
}
