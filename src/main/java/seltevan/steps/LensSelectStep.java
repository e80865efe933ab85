/*
 * Wizard page that binds a list and a text field to the lens manager's target list and target
 * name, and ties the Next button to the target number. enter sets the buttons and starts listening
 * to the target number, and leave stops listening, so updates reach the buttons only while this
 * page is shown. Jog wheel and shuttle key strokes move through the list, and a double click moves
 * past it. setWizard must be called before enter or a double click, since both use the wizard
 * without a check.
 */
package seltevan.steps;

import com.j3d.gui.connectedcomponents.ConnectedList;
import com.j3d.gui.connectedcomponents.ConnectedTextEdit;
import com.j3d.hardware.shuttlepro.ShuttlePro;
import com.j3d.model.Model;
import com.j3d.model.ModelListener;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * LensSelectStep lets the user select a lens target from a list
 * and enter the name to save the lens as.
 * The next button is only enabled while a valid target is selected.
 */
public class LensSelectStep extends SelteVanStepPanel implements WizardStep {

    private Wizard wizard;
    private final SelteVanSetupData data;
    
    // Variables declaration - do not modify
    private ConnectedTextEdit nameEditor;
    private JLabel nameLabel;
    private JPanel namePanel;
    private ConnectedList targetList;
    private JScrollPane targetScroll;
    // End of variables declaration    
    
    public LensSelectStep(final SelteVanSetupData data) {
        this.data = data;
        initComponents();
        initShuttlePro();
    }
    
    private void initShuttlePro() {
        ActionMap amap = getActionMap();

        // WHEN_IN_FOCUSED_WINDOW lets the ShuttlePro strokes act while any component of the window
        // holds focus, not just this panel; right maps to down and left to up.
        InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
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
        // getSelectedIndex is -1 with no selection, so a step of +1 selects index 0, while -1
        // gives -2 and is ignored; with 5 items and index 4 selected, +1 gives 5 and the selection
        // stays put, so there is no wrap-around.
        int sel = targetList.getSelectedIndex() + direction;
        int size = targetList.getModel().getSize();
        if (sel >= 0 && sel < size) {
            targetList.setSelectedIndex(sel);
        }
    }
    
    @Override
    public String getStepName() {
        return "lensselect";
    }

    private void initComponents() {
        
        targetScroll = new JScrollPane();
        targetList = new ConnectedList();
        targetList.setConnectedModel( data.getLensManager().getTargetList() );
        namePanel = new JPanel();
        nameLabel = new JLabel();
        nameEditor = new ConnectedTextEdit();
        nameEditor.setConnectedModel( data.getLensManager().getTargetName() );

        setLayout(new java.awt.BorderLayout());

        targetList.setModel(new javax.swing.AbstractListModel() {
            String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        targetList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                targetListMouseClicked(evt);
            }
        });
        targetScroll.setViewportView(targetList);

        add(targetScroll, java.awt.BorderLayout.CENTER);

        nameLabel.setText("Save Lens as...");
        namePanel.add(nameLabel);

        nameEditor.setColumns(15);
        nameEditor.setShowEdit(true);
        nameEditor.setShowRevert(false);
        namePanel.add(nameEditor);

        add(namePanel, java.awt.BorderLayout.PAGE_START);
    }
    
    private void targetListMouseClicked(java.awt.event.MouseEvent evt) {
        // Only the event whose click count is exactly 2 advances, and only while Next is enabled,
        // so a double click cannot skip the check that a target is selected.
        if (evt.getClickCount() == 2) {
            if (wizard.isNextEnabled())
                WizardUtils.next(wizard);
        }
    }
    
    public void enter() {
        updateButtons();
        addListeners();
    }

    private void updateButtons() {
        wizard.setPreviousEnabled(true);
        // A negative target number, such as -1, means no target is chosen and keeps Next disabled.
        wizard.setNextEnabled( data.getLensManager().getTargetNumber().getValue() >= 0);
        wizard.setCancelEnabled(true);
    }
    
    public void leave(final boolean isCancelled) {
        removeListeners();
    }
    
    public void cancel() {
        
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    private void addListeners() {
        data.getLensManager().getTargetNumber().addListener(targetListener);
    }
    
    private void removeListeners() {
        data.getLensManager().getTargetNumber().removeListener(targetListener);
    }

    /**
     * The listener is initialised with the field declarations before the constructor body runs, so
     * the same instance is added in enter and removed in leave.
     */
    private ModelListener targetListener = new ModelListener() {
        @Override
        public void valueChanged(final Model source, boolean updated) {
            updateButtons();
        }
    };

    
}
