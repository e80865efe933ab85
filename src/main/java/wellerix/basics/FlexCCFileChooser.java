package wellerix.basics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import wellerix.panels.FlexCCDirectoryHistory;

/**
 * A file chooser that offers a history panel which allows to see, add and store
 * the selected directories.
 *
 */
public class FlexCCFileChooser extends JFileChooser implements Observer {

    public static final String PROPERTY_ADD_AS_DEFAULT_TO_HISTORY = "addAsDefault";
    /**
     * The icons are loaded when the object is built; a missing resource makes getResource return
     * null, and new ImageIcon with a null URL throws.
     */
    private ImageIcon hideArrow = new ImageIcon(getClass().getResource(
            "/tsx/gui/icons/HideArrow.png"));
    private ImageIcon showArrow = new ImageIcon(getClass().getResource(
            "/tsx/gui/icons/ShowArrow.png"));
    private JDialog dialog;
    private FlexCCDirectoryHistory fdh;
    private JButton hideBtn;

    /**
     * Creates a dialog for show purposes and modifies the dialog adding the
     * directory list component. This methods basically instantiates the
     * FlexCCDirectoryHistory. All components are added to the dialog before
     * showing it.
     *
     * @param parent
     * @return The JDialog that was created.
     * @throws HeadlessException Exception that is thrown if something went
     * wrong with the JFileChooser.
     */
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // Built on the dialog the superclass creates, so the layout of the standard chooser is
        // kept and the history is added on the east side.
        this.dialog = super.createDialog(parent);
        // Inherit the file chooser's orientation (LTR or RTL)
        this.dialog.setComponentOrientation(this.getComponentOrientation());
        Container contentPane = this.dialog.getContentPane();

        JPanel dirListPanel = new JPanel();
        dirListPanel.setOpaque(false);
        dirListPanel.setLayout(new BorderLayout(3, 2));
        this.fdh = new FlexCCDirectoryHistory();
        // A fully transparent matte border, used only to create a 5 px gap.
        this.fdh.setBorder(BorderFactory.createMatteBorder(5, 5, 5, 5, new Color(0, 0, 0, 0)));
        this.fdh.addObserver(this);
        this.fdh.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });
        this.hideBtn = new JButton(showArrow);
        this.hideBtn.setMargin(new Insets(2, 1, 2, 1));
        this.hideBtn.setIconTextGap(0);
        this.hideBtn.setFocusPainted(false);
        this.hideBtn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                hideBtnActionPerformed(e);
            }
        });
        dirListPanel.add(this.fdh, BorderLayout.CENTER);
        dirListPanel.add(this.hideBtn, BorderLayout.EAST);
        dirListPanel.validate();
        // Starts hidden, and the toggle button shows the "show" arrow to match.
        this.fdh.setVisible(false); // although not visible, the component is in the layout
        contentPane.add(dirListPanel, BorderLayout.EAST);
        return this.dialog;
    }

    /**
     * This method handles property change events. At the moment it waits for
     * the addAsDefault event to be fired, and actually does something, namely
     * adding the current directory as a deault value.
     *
     * @param evt The property change event.
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        // handle property changes fired from the FlexCCDirectoryHistory
        if (evt.getPropertyName().equalsIgnoreCase(PROPERTY_ADD_AS_DEFAULT_TO_HISTORY)) {
            // Stores the chooser's current directory, not the item selected in the history.
            this.fdh.setDefaultDirectory(this.getCurrentDirectory().getPath());
            System.out.println("got it");
        }
    }

    /**
     * The function of the select button. Will only add the current directory,
     * if the action was performed via that button.
     *
     */
    @Override
    public void approveSelection() {
        // Records the current directory in the history, then lets the chooser close with
        // APPROVE_OPTION when Select is pressed.
        this.fdh.addDirectory(this.getCurrentDirectory().getPath());
        super.approveSelection();
    }

    /**
     * Check if the event was fired from the history and the user wanted to see
     * the selected item's path.
     *
     * If the argument is the FlexCCDirectoryHistory, a change has happened in
     * the list and the JFileChooser's current directory needs to be changed
     * appropriately. The rescan is needed to refresh the file list for the
     * directory.
     *
     * @param o The observable source that fired an event.
     * @param arg The object passed with the event (the history on a change of
     * its selection).
     */
    @Override
    public void update(Observable o, Object arg) {
        // Throws NullPointerException if an Observable notifies with a null argument.
        if (arg.equals(this.fdh)) {
            this.setCurrentDirectory(new File(this.fdh.getSelectedItem()));
            this.rescanCurrentDirectory();
        }
    }

    /**
     * This acgtion handles the show / hide button, which shows and hides the
     * history panel.
     *
     * @param e The action event that is fired (e.g. if a button was clicked)
     */
    private void hideBtnActionPerformed(java.awt.event.ActionEvent e) {
        // switch the visibility of the panel and size the window accordingly
        if (this.fdh.isVisible()) {
            this.fdh.setVisible(false);
            this.hideBtn.setIcon(showArrow);
            // Shrinks by the panel's current width but grows by its minimum width, so repeated
            // toggling can change the dialog's size over time.
            this.dialog.setSize(this.dialog.getWidth() - this.fdh.getWidth(),
                    this.dialog.getHeight());
        } else {
            this.fdh.setVisible(true);
            this.hideBtn.setIcon(hideArrow);
            this.dialog.setSize(this.dialog.getWidth()
                    + (int) this.fdh.getMinimumSize().getWidth(),
                    this.dialog.getHeight());
        }
        // Revalidates the chooser and not the dialog.
        this.validate();
    }
}
