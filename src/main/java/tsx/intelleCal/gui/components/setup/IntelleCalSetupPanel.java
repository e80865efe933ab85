/*
 * Builds the main setup view: a Swing panel with a connection component on top and a titled
 * "Setup" panel below, holding zoom, focus-image and node-setting components in GridBagLayouts.
 * The constructor builds the children first, then styles them and shares one tracking spinner
 * between the two node components. A step handler is supplied later through setSetupStepChanger,
 * which registers six step components with it and applies expert mode. A glass pane on the root
 * pane's modal layer shows status text for connecting, disconnecting and quitting. quit walks the
 * nested panels and quits every IntelleCalComponent it finds, and a static flag holds the last
 * expert mode applied by any instance.
 */
package tsx.intelleCal.gui.components.setup;

import com.j3d.gui.components.ComponentTitledBorder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import zennotra.tb2basics.GlobalSettings;

import tsx.intelleCal.gui.components.IntelleCalComponent;
import tsx.intelleCal.gui.components.defs.IntelleCalSetupGroupSteps;
import tsx.intelleCal.gui.helpers.IntelleCalSetupStateHandler;
import tsx.intelleCal.gui.helpers.TransparentGlassPane;

/**
 * Container for all setup components.
 * Default size is: 544x470
 *
 */
public class IntelleCalSetupPanel extends IntelleCalComponent {
    // ------------------------------------------------------------------------
    // Static fields

    private final static AtomicBoolean isExpert = new AtomicBoolean(false);
    // ------------------------------------------------------------------------


    // ------------------------------------------------------------------------
    // Instance fields

    private final Object overlayPaneLock = new Object();

    /**
     * Passed to the five step components built in initComponents; a ButtonGroup keeps at most one
     * of its buttons selected at a time.
     */
    private final ButtonGroup setupBtnGrp = new ButtonGroup();
    /**
     * Stays null until setSetupStepChanger is called; applyExpertMode dereferences it whenever the
     * mode changes.
     */
    private IntelleCalSetupStateHandler setupChanger;

    /**
     * Volatile so isQuitting and applyDisconnect see the flag set by quit even when they run on
     * another thread.
     */
    private volatile boolean quitting = false;
    /**
     * Created lazily, because a root pane exists only once this panel is inside a window; access
     * is guarded by overlayPaneLock.
     */
    private TransparentGlassPane infoTxtOverlayPane = null;

    /**
     * Shown only in expert mode: init sets its first visibility and applyExpertMode updates it.
     */
    private EnableFocusOptim invertedRigPanel;
    private JPanel nodeSettingsBackPanel;
    private IntelleCalSetupBackFI setupBackFI;
    private IntelleCalSetupForeFI setupForeFI;
    private JPanel setupPanel;
    private IntelleCalSetupSelectForeZMax setupSelectForeMaxZ;
    private IntelleCalSetupSelectForeZMin setupSelectForeMinZ;
    private IntelleCalSetupZoom setupZoom;
    private IntelleCalSetupSipConnection sipConnection;
    private IntelleCalSetupZoomMatchNodes zoomMatchNodes;
    private IntelleCalSetupZoomTrackNodes zoomTrackNodes;
    // ------------------------------------------------------------------------


    // ------------------------------------------------------------------------
    // Constuctor and initializers

    public IntelleCalSetupPanel(){
        // Label mode with the title "Main View"; the child components are built only after the
        // super constructor returns.
        super(IntelleCalComponentMode.Label, null, "Main View", null);
        // Must run before init, which reads the border set here and the sub-components created
        // here.
        initComponents();
        init();
    }

    private void init() {
        invertedRigPanel.setVisible(GlobalSettings.isExpertMode(null));

        // During construction the panel usually has no root pane yet, so this returns without
        // creating anything; the overlay is created on the first showInfoTxtOverlayPane call after
        // the panel is in a window.
        createInfoTxtOverlayPane();

        // The cast relies on initComponents having installed a ComponentTitledBorder on
        // setupPanel.
        initCompTitledBorder((ComponentTitledBorder) setupPanel.getBorder());

        // Share the tracking spinner with the match nodes component
        zoomMatchNodes.setTrackingSpinner(zoomTrackNodes.getTrackingSpinner());
    }

    /**
     * Applies the inherited default colours and font to the titled border, and enlarges the title
     * to the hover font while the mouse is over it.
     */
    private void initCompTitledBorder(ComponentTitledBorder border){
        border.setBorderColor(defaultBorderColor);
        border.setTextColor(defaultBorderTextColor);

        final JComponent borderComp = border.getTitleComponent();
        borderComp.setFont(defFont);
        borderComp.setForeground(defaultBorderTextColor);
        borderComp.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseEntered(MouseEvent e) { borderComp.setFont(hoverFont); }
            @Override
            public void mouseExited(MouseEvent e) {  borderComp.setFont(defFont); }
        });
    }

    /**
     * Maps each setup step to the component that handles it; Connected goes to the connection
     * component and the other five to the zoom and focus components.
     */
    private void initSetupChanger() {
        setupChanger.putStep(IntelleCalSetupGroupSteps.Connected, sipConnection);
        setupChanger.putStep(IntelleCalSetupGroupSteps.MaxZoom, setupZoom);
        setupChanger.putStep(IntelleCalSetupGroupSteps.BackFI, setupBackFI);
        setupChanger.putStep(IntelleCalSetupGroupSteps.ForeFI, setupForeFI);
        setupChanger.putStep(IntelleCalSetupGroupSteps.ForeMaxZoom,setupSelectForeMaxZ);
        setupChanger.putStep(IntelleCalSetupGroupSteps.ForeMinZoom,setupSelectForeMinZ);
    }
    // ------------------------------------------------------------------------


    // ------------------------------------------------------------------------
    // Overrides for IntelleCalComponent

    @Override
    protected final List<String> getKnownCmdKeys() {
        // Returns a new list holding only the SIP connection key, so this panel handles just that
        // command itself.
        List<String> tmp = new ArrayList<>();
        tmp.add(IntelleCalSetupSipConnection.SipConn);
        return  tmp;
    }

    @Override
    protected void addWatchesToHandler() {
        // handled by subcomponents
    }

    @Override
    protected void addTriggersToHandler() {
        // handled by subcomponents
    }

    @Override
    protected void removeWatchesFromHandler() {
        // handled by subcomponents
    }

    @Override
    protected void applyCmdPortDeviceInfo() {
        // Only direct children are scanned here; plain JPanels are descended through the recursive
        // helper, so components nested in setupPanel or nodeSettingsBackPanel still get the device
        // info.
        for (Component c : this.getComponents()) {
            if (c instanceof IntelleCalComponent)
                ((IntelleCalComponent) c).setCmdPortDeviceInfo(cmdPortDeviceInfo);
            else if (c instanceof JPanel) {
                applyCmdPortDeviceInfoRecursive((JPanel) c);
            }
        }
    }

    /**
     * Because of the else, an IntelleCalComponent child receives the info but its own children are
     * not visited by this walk.
     */
    private void applyCmdPortDeviceInfoRecursive(JPanel co){
        for (Component c : co.getComponents()){
            if (c instanceof IntelleCalComponent)
                ((IntelleCalComponent)c).setCmdPortDeviceInfo(cmdPortDeviceInfo);
            else if (c instanceof JPanel) {
                applyCmdPortDeviceInfoRecursive((JPanel)c);
            }
        }
    }

    @Override
    protected void applyGuiMode() {
        // no gui mode to apply here yet
    }

    @Override
    public void applyLock(String lockName) {
        // to implement
    }

    @Override
    public void applyState(IntelleCalSetupGroupSteps.SetupStepState state) {
        // to implement
    }

    @Override
    public void enableInnerComps(boolean enable) {
        // to implement
    }

    @Override
    public void enableComponent(boolean enable) {
        // to implement
    }

    @Override
    public void applyDisconnect() {
        // While quitting, a disconnect keeps or restores the "Quitting..." message. Otherwise it
        // hides the overlay and clears its text.
        if (quitting)
            showInfoTxtOverlayPane(true, "Quitting...");
        else {
            showInfoTxtOverlayPane(false, null);
            showInfoTxtOverlayPane(false, null);
            showInfoTxtOverlayPane(false, null);
        }
    }
    // ------------------------------------------------------------------------


    // ------------------------------------------------------------------------
    // Overlay handling and overrides for Components

    private void createInfoTxtOverlayPane(){
        // The lock makes creating, resizing and updating the overlay one step at a time, so two
        // callers cannot each add a pane.
        synchronized (overlayPaneLock) {
            // Without a root pane there is no layered pane to attach to, and infoTxtOverlayPane
            // stays null.
            if (this.getRootPane() == null)
                return;
            // Once the overlay exists, this call only resyncs its size with the root pane and
            // returns, so the resize listener below is added only once.
            if (infoTxtOverlayPane != null) {
                infoTxtOverlayPane.setSize(this.getRootPane().getSize());
                infoTxtOverlayPane.setPreferredSize(infoTxtOverlayPane.getSize());
                return;
            }

            JLabel l = new JLabel();
            // Keeps the label's style bits and adds bold, four points larger: a 12-point plain
            // label font becomes 16-point bold.
            Font txt = l.getFont().deriveFont(l.getFont().getStyle() | Font.BOLD, l.getFont().getSize() + 4.0f);

            infoTxtOverlayPane = new TransparentGlassPane(null, txt, true);
            infoTxtOverlayPane.setSize(this.getRootPane().getSize());

            infoTxtOverlayPane.setPreferredSize(infoTxtOverlayPane.getSize());
            // MODAL_LAYER sits above the default content layer, so the text is drawn over the
            // whole window.
            this.getRootPane().getLayeredPane().add(infoTxtOverlayPane, JLayeredPane.MODAL_LAYER);

        }

        // Keeps the overlay covering the full root pane when the window is resized.
        this.getRootPane().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Both values are rechecked because the event can arrive after the panel has left
                // its window.
                if (IntelleCalSetupPanel.this.getRootPane() != null && infoTxtOverlayPane != null) {
                    infoTxtOverlayPane.setSize(IntelleCalSetupPanel.this.getRootPane().getSize());
                    infoTxtOverlayPane.setPreferredSize(infoTxtOverlayPane.getSize());
                }
            };
        });

    }

    /**
     * Public entry for showing or hiding status text; returns silently when no root pane exists
     * yet.
     */
    public void showInfoTxtOverlayPane(boolean show, String text){
        createInfoTxtOverlayPane();
        if (infoTxtOverlayPane == null)
            return;
        synchronized (overlayPaneLock) {
            // Hiding first means the new text is never painted on a visible pane with the old
            // text.
            infoTxtOverlayPane.setVisible(false);
            // A null text clears the label instead of keeping the previous message.
            if (text != null)
                infoTxtOverlayPane.setText(text);
            else
                infoTxtOverlayPane.setText("");

            infoTxtOverlayPane.setVisible(show);
            infoTxtOverlayPane.getTxtLabel().repaint();
            infoTxtOverlayPane.repaint();
        }
    }

    /**
     * Both checks are independent, so a child that is an IntelleCalComponent is quit and its own
     * children are visited too, depth first.
     */
    private void shutdownRecursive(JPanel p) {
        for (Component c : p.getComponents()) {
            if (c instanceof IntelleCalComponent)
                ((IntelleCalComponent) c).quit();
            if (c instanceof JPanel)
                shutdownRecursive((JPanel) c);
        }
    }

    /**
     * Delegates entirely to the connection component.
     */
    public boolean shouldQuit(){
        return sipConnection.shouldQuit();
    }

    @Override
    public void quit() {
        // The flag makes quit run once; later calls return at once.
        if (quitting)
            return;
        // Set before the overlay and the child shutdowns, so an applyDisconnect raised while
        // shutting down shows "Quitting..." rather than hiding the overlay.
        quitting = true;
        showInfoTxtOverlayPane(true, "Quitting...");
        // Validates the layout so the newly shown overlay is laid out before the shutdown work
        // begins.
        this.validate();

        // recursively quit all the subcomponents
        shutdownRecursive(this);

        // The children are quit before the parent class's own quit runs.
        super.quit();
    }

    @Override
    public synchronized void propertyChange(PropertyChangeEvent evt) {
        // Only the SIP connection property is handled; the event's new value is ignored and the
        // current value is read from the handler's value map.
        if (evt.getPropertyName().equalsIgnoreCase(IntelleCalSetupSipConnection.SipConn)) {
            // Falls back to "none" when the key is absent, which matches neither branch below and
            // leaves the overlay unchanged.
            String tmp = cmdPortDeviceInfo.getICalHandler().getValueMap().getStringVal(evt.getPropertyName(), "none");
            if (tmp != null) {
                if (tmp.equalsIgnoreCase(IntelleCalSetupSipConnection.SipConn))
                    showInfoTxtOverlayPane(true, "Connecting to Sip...");
                else if (tmp.equalsIgnoreCase(IntelleCalSetupSipConnection.SipDisconn))
                    showInfoTxtOverlayPane(true, "Disconnecting from Sip...");
            }
        }
    }

    /**
     * Acts only when this instance's mode differs from the shared flag. Example: mode true and
     * flag false flips the flag to true, shows the inverted rig panel and forwards to the step
     * handler. A second call with the same mode does nothing.
     */
    @Override
    public void applyExpertMode(){
        if (this.isExpertMode() != isExpert.get()){
            isExpert.set(!isExpert.get());
            invertedRigPanel.setVisible(isExpert.get());
            setupChanger.applyExpertMode();
        }
    }
    // ------------------------------------------------------------------------


    // ------------------------------------------------------------------------
    // Auto generated stuff below...

    private void initComponents() {

        // The five step components share setupBtnGrp; the node and connection components take no
        // group.
        setupPanel = new JPanel();
        setupBackFI= new IntelleCalSetupBackFI(setupBtnGrp);
        setupForeFI= new IntelleCalSetupForeFI(setupBtnGrp);
        setupSelectForeMaxZ = new IntelleCalSetupSelectForeZMax(setupBtnGrp);
        setupSelectForeMinZ = new IntelleCalSetupSelectForeZMin(setupBtnGrp);
        setupZoom = new IntelleCalSetupZoom(setupBtnGrp);

        nodeSettingsBackPanel = new JPanel();
        zoomTrackNodes = new IntelleCalSetupZoomTrackNodes();
        zoomMatchNodes = new IntelleCalSetupZoomMatchNodes();

        invertedRigPanel = new EnableFocusOptim();

        sipConnection = new IntelleCalSetupSipConnection();

        //======== this ========
        setMinimumSize(new java.awt.Dimension(544, 470));
        setPreferredSize(new java.awt.Dimension(544, 470));
        // Outer grid: the connection component in row 0 and setupPanel in row 1. Only setupPanel
        // has a vertical weight, so it takes all extra height.
        setLayout(new GridBagLayout());

        //======== setupPanel ========
        setupPanel.setBorder(new ComponentTitledBorder(new JLabel("Setup"), setupPanel));
        setupPanel.setLayout(new GridBagLayout());

        //-- setupPanelBackFI --
        setupBackFI.setEditable(false);
        // setupPanel rows: node settings in row 0, zoom in row 1, background FI in row 2,
        // foreground FI in row 3, and the foreground max and min zoom side by side in row 4.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        setupPanel.add(setupBackFI, gridBagConstraints);

        //-- setupPanelFI --
        setupForeFI.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        setupPanel.add(setupForeFI, gridBagConstraints);

        //--  setupPanelMaxForeZoom
        setupSelectForeMaxZ.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        setupPanel.add(setupSelectForeMaxZ, gridBagConstraints);

        //-- setupPanel MinFocusZoom
        setupSelectForeMinZ.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        setupPanel.add(setupSelectForeMinZ, gridBagConstraints);

        //-- setupPanelZoom --
        setupZoom.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        setupPanel.add(setupZoom, gridBagConstraints);

        //======== nodeSettingsBackPanel ========
        nodeSettingsBackPanel.setOpaque(false);
        // Three columns weighted 0.45, 0.45 and 0.1: with 100 extra pixels the track and match
        // components gain 45 each and the inverted rig panel gains 10.
        nodeSettingsBackPanel.setLayout(new GridBagLayout());

        //-- zoomTrackNodes --
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.45;
        nodeSettingsBackPanel.add(zoomTrackNodes, gridBagConstraints);

        //-- zoomMatchNodes --
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.45;
        nodeSettingsBackPanel.add(zoomMatchNodes, gridBagConstraints);

        //-- invertedRigPanel --
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        nodeSettingsBackPanel.add(invertedRigPanel, gridBagConstraints);

        // Places the node settings row across both columns of setupPanel with no vertical weight,
        // so it keeps its preferred height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        setupPanel.add(nodeSettingsBackPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(setupPanel, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        add(sipConnection, gridBagConstraints);
    }

    // ------------------------------------------------------------------------

    // ------------------------------------------------------------------------
    // GETTER SETTER

    public void setSetupStepChanger(IntelleCalSetupStateHandler setupChanger) {
        // The handler must be stored before the steps are registered and before applyExpertMode,
        // which calls it when the mode changed.
        this.setupChanger = setupChanger;
        initSetupChanger();
        applyExpertMode();
    }

    /**
     * Reads the volatile flag, so callers on other threads see a quit that has begun.
     */
    public boolean isQuitting(){
        return quitting;
    }

    // ------------------------------------------------------------------------
}
