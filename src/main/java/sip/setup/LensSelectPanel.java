/*
 * Shows the lens data loaded into the lens manager next to a list of storage targets, and lets the
 * user name the upload. The labels, the list and the name editor are bound to models from the
 * setup data, so the values they show come through those models rather than through this class.
 * Keystrokes from a ShuttlePro controller move the list selection one step at a time. Callers must
 * call enter before showing the panel and leave afterwards, because those calls attach and detach
 * a listener on the shared target-number model.
 */
package sip.setup;

import com.j3d.gui.connectedcomponents.ConnectedLabel;
import com.j3d.gui.connectedcomponents.ConnectedList;
import com.j3d.gui.connectedcomponents.ConnectedTextEdit;
import com.j3d.hardware.shuttlepro.ShuttlePro;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.ValueBorder;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class LensSelectPanel extends JPanel {

    /**
     * Setup data shared with the caller. Every bound label, the target list and the name editor
     * take their models from it.
     */
    private final SelteVanSetupData data;

    /**
     * Creates a new instance of <code>LensSelectPanel</code>.
     */
    public LensSelectPanel(SelteVanSetupData data) {
        this.data = data;
        initComponents();
        initShuttlePro();
        connectComponents();
    }

    private void initShuttlePro() {
        ActionMap amap = getActionMap();
        // WHEN_IN_FOCUSED_WINDOW makes the controller keystrokes act while any component of the
        // dialog window has focus, not only this panel.
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
        // The jog wheel and the shuttle map to the same two actions: right moves down the list and
        // left moves up.
        imap.put(ShuttlePro.JogWheelRight, "down");
        imap.put(ShuttlePro.JogWheelLeft, "up");
        imap.put(ShuttlePro.ShuttleRight, "down");
        imap.put(ShuttlePro.ShuttleLeft, "up");
        amap.put("up", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                moveSelection(-1);
            }

        });
        amap.put("down", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                moveSelection(1);
            }

        });
    }

    private void moveSelection(int direction) {
        // Example: with index 0 selected and direction -1 the result is -1, which fails the range
        // check and leaves the selection alone. With nothing selected the index is -1, so
        // direction 1 selects the first entry.
        int sel = targetList.getSelectedIndex() + direction;
        int size = targetList.getModel().getSize();
        // On an empty list size is 0, so no index passes and nothing changes.
        if (sel >= 0 && sel < size) {
            targetList.setSelectedIndex(sel);
        }
    }

    private void connectComponents() {
        // Some models are looked up by SelteVanSetupKeys constants and others by literal key
        // strings. All of them go through data.getModel.
        focusmin.setConnectedModel(data.getModel(SelteVanSetupKeys.SPC_LENS_FOCUSMIN));
        focusunit.setConnectedModel(data.getModel("SPC_LENS_FOCUSUNIT"));
        irismin.setConnectedModel(data.getModel(SelteVanSetupKeys.SPC_LENS_IRISMIN));
        irisunit.setConnectedModel(data.getModel("SPC_LENS_IRISUNIT"));
        zoommin.setConnectedModel(data.getModel(SelteVanSetupKeys.SPC_LENS_ZOOMMIN));
        zoommax.setConnectedModel(data.getModel(SelteVanSetupKeys.SPC_LENS_ZOOMMAX));
        // Both zoom unit labels are bound to the same SPC_LENS_ZOOMUNIT model, so the minimum and
        // maximum show the same unit.
        zoomminunit.setConnectedModel(data.getModel("SPC_LENS_ZOOMUNIT"));
        zoommaxunit.setConnectedModel(data.getModel("SPC_LENS_ZOOMUNIT"));
        lensNameInfo.setConnectedModel(data.getModel(SelteVanSetupKeys.SPC_LENS_SHORTNAME));
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        targetScroll = new JScrollPane();
        targetList = new ConnectedList();
        // The list is bound to the lens manager's target list as soon as it is created, before the
        // key bindings and the target listener exist.
        targetList.setConnectedModel(data.getLensManager().getTargetList());
        lensPanel = new JPanel();
        lensNameLabel = new JLabel();
        lensNameInfo = new ConnectedLabel();
        zoomLimitLabel = new JLabel();
        zoomLimitPanel = new JPanel();
        zoommin = new ConnectedLabel();
        zoomLabel1 = new JLabel();
        zoomminunit = new ConnectedLabel();
        zoomLabel2 = new JLabel();
        zoommax = new ConnectedLabel();
        zoomLabel3 = new JLabel();
        zoommaxunit = new ConnectedLabel();
        focusLimitLabel = new JLabel();
        focusLimitPanel = new JPanel();
        focusmin = new ConnectedLabel();
        focusLabel = new JLabel();
        focusunit = new ConnectedLabel();
        irisLimitLabel = new JLabel();
        irisLimitPanel = new JPanel();
        irismin = new ConnectedLabel();
        irisLabel = new JLabel();
        irisunit = new ConnectedLabel();
        filler = new JLabel();
        namePanel = new JPanel();
        nameEditor = new ConnectedTextEdit();
        // Shows and edits the lens manager's target name, which LensLoaderHelper presets from the
        // lens file's short name.
        nameEditor.setConnectedModel(data.getLensManager().getTargetName());
        filler1 = new JLabel();

        setLayout(new GridBagLayout());

        targetList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                targetListMouseClicked(evt);
            }
        });

        targetScroll.setViewportView(targetList);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // gridheight 0 is GridBagConstraints.REMAINDER, so the target list fills the full height
        // of column 1 beside the panels stacked in column 0.
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(targetScroll, gridBagConstraints);

        lensPanel.setBorder(BorderFactory.createTitledBorder("Lens Information"));
        // A minimum width of 320 keeps the information column from being squeezed when the dialog
        // shrinks. The height of 1 places no real limit.
        lensPanel.setMinimumSize(new Dimension(320, 1));
        lensPanel.setOpaque(false);
        lensPanel.setLayout(new GridBagLayout());

        // Each lensPanel row is a label in column 0 followed by its value in column 1. gridy is
        // left RELATIVE, so each component goes below whatever already fills its column, which
        // pairs each label with the value added after it.
        lensNameLabel.setText("Type");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 6);
        lensPanel.add(lensNameLabel, gridBagConstraints);

        lensNameInfo.setBorder(ValueBorder.create());
        lensNameInfo.setText("<type>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        lensPanel.add(lensNameInfo, gridBagConstraints);

        zoomLimitLabel.setText("Zoom Range");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 6);
        lensPanel.add(zoomLimitLabel, gridBagConstraints);

        // Each limit panel runs value and unit labels together with zero gaps. The space and dash
        // labels supply the separators, giving "0 in - 0 in" with the initial texts.
        zoomLimitPanel.setBorder(ValueBorder.create());
        zoomLimitPanel.setOpaque(false);
        zoomLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        zoommin.setText("0");
        zoomLimitPanel.add(zoommin);

        zoomLabel1.setText(" ");
        zoomLimitPanel.add(zoomLabel1);

        zoomminunit.setText("in");
        zoomLimitPanel.add(zoomminunit);

        zoomLabel2.setText(" - ");
        zoomLimitPanel.add(zoomLabel2);

        zoommax.setText("0");
        zoomLimitPanel.add(zoommax);

        zoomLabel3.setText(" ");
        zoomLimitPanel.add(zoomLabel3);

        zoommaxunit.setText("in");
        zoomLimitPanel.add(zoommaxunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(zoomLimitPanel, gridBagConstraints);

        focusLimitLabel.setText("Nearest Distance");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        lensPanel.add(focusLimitLabel, gridBagConstraints);

        focusLimitPanel.setBorder(ValueBorder.create());
        focusLimitPanel.setOpaque(false);
        focusLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        focusmin.setText("0");
        focusLimitPanel.add(focusmin);

        focusLabel.setText(" ");
        focusLimitPanel.add(focusLabel);

        focusunit.setText("ft");
        focusLimitPanel.add(focusunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(focusLimitPanel, gridBagConstraints);

        irisLimitLabel.setText("Open Iris");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 6);
        lensPanel.add(irisLimitLabel, gridBagConstraints);

        irisLimitPanel.setBorder(ValueBorder.create());
        irisLimitPanel.setOpaque(false);
        irisLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        irismin.setText("0");
        irisLimitPanel.add(irismin);

        irisLabel.setText(" ");
        irisLimitPanel.add(irisLabel);

        irisunit.setText("ft");
        irisLimitPanel.add(irisunit);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        lensPanel.add(irisLimitPanel, gridBagConstraints);

        // filler takes all the extra vertical space in lensPanel, which pushes the rows to the
        // top.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weighty = 1.0;
        lensPanel.add(filler, gridBagConstraints);

        // lensPanel, namePanel and filler1 stack in column 0 in the order they are added.
        // filler1's weighty keeps the two panels at the top.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(lensPanel, gridBagConstraints);

        namePanel.setBorder(BorderFactory.createTitledBorder("Save as..."));
        nameEditor.setColumns(15);
        // With apply and revert hidden, the Save as box holds only the text field.
        nameEditor.setShowApply(false);
        nameEditor.setShowRevert(false);
        namePanel.add(nameEditor);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(namePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.weighty = 1.0;
        add(filler1, gridBagConstraints);

    }

    private void targetListMouseClicked(MouseEvent evt) {
    }
    private JLabel filler;
    private JLabel filler1;
    private JLabel focusLabel;
    private JLabel focusLimitLabel;
    private JPanel focusLimitPanel;
    private ConnectedLabel focusmin;
    private ConnectedLabel focusunit;
    private JLabel irisLabel;
    private JLabel irisLimitLabel;
    private JPanel irisLimitPanel;
    private ConnectedLabel irismin;
    private ConnectedLabel irisunit;
    private ConnectedLabel lensNameInfo;
    private JLabel lensNameLabel;
    private JPanel lensPanel;
    private ConnectedTextEdit nameEditor;
    private JPanel namePanel;
    private ConnectedList targetList;
    private JScrollPane targetScroll;
    private JLabel zoomLabel1;
    private JLabel zoomLabel2;
    private JLabel zoomLabel3;
    private JLabel zoomLimitLabel;
    private JPanel zoomLimitPanel;
    private ConnectedLabel zoommax;
    private ConnectedLabel zoommaxunit;
    private ConnectedLabel zoommin;
    private ConnectedLabel zoomminunit;

    /**
     * Must be matched by leave. It refreshes the buttons once and then starts listening to the
     * target number.
     */
    public void enter() {
        updateButtons();
        addListeners();
    }

    private void updateButtons() {
    }

    /**
     * Detaches the listener whatever isCancelled says.
     */
    public void leave(boolean isCancelled) {
        removeListeners();
    }

    private void addListeners() {
        // The listener stays on the lens manager's shared model until removeListeners runs.
        // Without leave, that model would keep this panel reachable after the dialog closes.
        data.getLensManager().getTargetNumber().addListener(targetListener);
    }

    private void removeListeners() {
        data.getLensManager().getTargetNumber().removeListener(targetListener);
    }

    /**
     * Field initialisers run before the constructor body, so this listener exists before enter can
     * be called, even though it is declared last.
     */
    private ModelListener targetListener = new ModelListener() {

        public void valueChanged(Model source, boolean isComplete) {
            // Every change of the target number reruns updateButtons while the panel is entered.
            LensSelectPanel.this.updateButtons();
        }

    };
}
