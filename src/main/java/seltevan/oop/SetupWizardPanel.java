/*
 * Abstract Swing panel that frames a step-by-step wizard. It lays out a header with a title and
 * info text, a side image with a step icon, a central step area, navigation buttons and a status
 * bar holding a connection label and a progress bar. Subclasses supply the Wizard through
 * getWizard and call setWizardState for each step, which swaps the central component and refreshes
 * the labels, the progress and the Finish/Cancel buttons. The buttons and three keyboard bindings
 * forward to the wizard's previous, next, finish and cancel calls. createDialog and createFrame
 * wrap the panel in a window that closes only on a PROP_WIZARD_DONE property change and routes the
 * close box through askToCancel(true).
 */
package seltevan.oop;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.comm.connection.Connectable;
import com.j3d.generics.utils.logger.StdOutLogger;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.gui.image.Bicon;
import com.j3d.hardware.shuttlepro.ShuttlePro;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardState;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;

public abstract class SetupWizardPanel extends javax.swing.JPanel
{
    private java.awt.Component wizardComponent;
    
    /**
     * Shared logger handed out by getLog; nothing in this class writes to it.
     */
    private final TextLogger log = new StdOutLogger();

    /**
     * Instance fields, not static, yet usable from initComponents because field initializers run
     * before the constructor body.
     */
    private final java.awt.Font TITLE_FONT = new java.awt.Font("Dialog", java.awt.Font.BOLD, 12);

    private final java.awt.Font INFO_FONT = new java.awt.Font("Dialog", java.awt.Font.PLAIN, 9);

    /** Creates new form SetupWizardPanel */
    public SetupWizardPanel(TeeBeeTwoDeviceDescriptor sip)
    {
        // Must run first: every component touched below and by the other methods is created here.
        initComponents();
        infoText.setBackground(java.awt.Color.WHITE);
        // startLabel is the placeholder already placed in stepPanel by initComponents; recording
        // it here lets the first setWizardComponent call remove it.
        wizardComponent = startLabel;
        // Only registers the actions; getWizard is not called during construction, so a subclass
        // may create its wizard after this constructor returns.
        initShuttlePro();
    }

    /** Property name on which the windows created by createDialog/createFrame are disposed */
    public static final String PROP_WIZARD_DONE = "WIZARD_DONE";

    /** Must be implemented by derivatives to return their wizard instance. */
    protected abstract Wizard getWizard();

    /** Must be implemented by derivatives to provide the dialog title. */
    public abstract String getTitleString();

    // hook up desired shuttlePro actions
    private void initShuttlePro()
    {
        // WHEN_IN_FOCUSED_WINDOW makes the keystrokes fire whichever child of the window has
        // focus, not only when this panel itself is focused.
        ActionMap amap = getActionMap();
        InputMap imap = getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW);
        imap.put(ShuttlePro.ButtonPrev, "prev");
        imap.put(ShuttlePro.ButtonNext, "next");
        imap.put(ShuttlePro.Row2Button5, "cancel");

        amap.put("prev", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                getWizard().previous();
            }
        });
        // Unlike the Next button, this binding finishes the wizard once it reports finished, so
        // the same key steps forward and then closes out.
        amap.put("next", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getWizard().isFinished())
                    getWizard().finish();
                else
                    getWizard().next();
            }
        });
        // The key finishes a completed wizard and otherwise asks for confirmation without
        // scheduling an automatic finish.
        amap.put("cancel", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (getWizard().isFinished())
                    getWizard().finish();
                else
                    askToCancel(false);
            }
        });
    }

    public TextLogger getLog()
    {
        return log;
    }

    public java.awt.Component getWizardComponent()
    {
        return wizardComponent;
    }

    /**
     * Keeps exactly one component in the CENTER of stepPanel; a null argument removes the current
     * one and leaves the area empty.
     */
    private void setWizardComponent(java.awt.Component wizardComponent)
    {
        // Passing the component already shown returns early, so it is not removed and re-added and
        // no relayout happens.
        if (this.wizardComponent == wizardComponent)
            return;
        if (this.wizardComponent != null)
            stepPanel.remove(this.wizardComponent);
        this.wizardComponent = wizardComponent;
        if (this.wizardComponent != null)
            stepPanel.add(this.wizardComponent, BorderLayout.CENTER);
        // Adding or removing children of a visible container does not lay it out again by itself;
        // invalidate, validate and repaint make the swap appear at once.
        invalidate();
        validate();
        repaint();
    }

    /**
     * errorPanel is never placed in the layout by initComponents; this call is the only way it
     * becomes visible.
     */
    protected void setWizardError()
    {
        setWizardComponent(errorPanel);
    }

    /**
     * Refreshes the whole frame from one state: the step component, header, task text, step icon,
     * progress and the Finish/Cancel pair.
     */
    protected void setWizardState(WizardState state)
    {
        setWizardComponent(state.getComponent());
        // update info panel...
        infoLabel.setText(state.getInfoHeader());
        infoText.setText(state.getInfoText());
        // update task panel
        taskLabel.setText(state.getStepTask());
        javax.swing.Icon icon = state.getStepImage();
        stepLabel.setIcon(icon);
        // Hides the side label when the state has no image, so no empty label occupies the side
        // panel.
        stepLabel.setVisible(icon != null);
        // update progress bar
        wizardProgressBar.setString(getWizard().getProgressString());
        wizardProgressBar.setValue(getWizard().getProgress());
        // update buttons
        finishBtn.setVisible(getWizard().isFinished());
        cancelBtn.setVisible(!getWizard().isFinished());
    }

    /**
     * A finished wizard is finished directly. Otherwise a modal yes/no dialog appears, and only if
     * cancelling is enabled; when cancelling is disabled the call does nothing. showConfirmDialog
     * returns 0 for YES_OPTION, so only "Yes" cancels.
     */
    public void askToCancel(boolean autoClose)
    {
        if (getWizard().isFinished())
            getWizard().finish();
        else if (getWizard().isCancelEnabled())
            if (0 == javax.swing.JOptionPane.showConfirmDialog(this, "Really abort the wizard? All changes will be lost!", "Abort the wizard?", javax.swing.JOptionPane.YES_NO_OPTION))
            {
                getWizard().cancel();
                // With autoClose the wizard gets three seconds after cancel() before finish() is
                // called. The window callers pass true, because finishing is what lets their
                // window close.
                if (autoClose)
                {
                    // A java.util.Timer runs the task on its own background thread, not the Swing
                    // event thread.
                    java.util.Timer t = new java.util.Timer();
                    t.schedule(new java.util.TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            getWizard().finish();
                        }
                    }, 3000);
                }
            }
    }

    /**
     * Returns an 800x600 dialog, not yet shown and without an owner, whose content pane is the
     * given panel. The caller must make it visible.
     */
    public static javax.swing.JDialog createDialog(final SetupWizardPanel wiz)
    {
        final javax.swing.JDialog dlg = new javax.swing.JDialog();
        dlg.setTitle(wiz.getTitleString());
        dlg.setSize(800, 600);
        // The close box does not dispose the dialog; it goes through askToCancel(true) below, so
        // the user must confirm, or the wizard must already be finished.
        dlg.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
        dlg.setContentPane(wiz);
        // The dialog is disposed on any PROP_WIZARD_DONE change fired on the panel, whatever the
        // old and new values are.
        wiz.addPropertyChangeListener(PROP_WIZARD_DONE, new java.beans.PropertyChangeListener()
        {

            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                dlg.dispose();
            }
        });
        dlg.addWindowListener(new java.awt.event.WindowAdapter()
        {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                wiz.askToCancel(true);
            }
        });
        return dlg;
    }

    /**
     * Same wiring as createDialog, but it returns a top-level frame that also gets a window icon.
     */
    public static javax.swing.JFrame createFrame(final SetupWizardPanel wiz)
    {
        final javax.swing.JFrame dlg = new javax.swing.JFrame();
        dlg.setTitle(wiz.getTitleString());
        dlg.setSize(800, 600);
        dlg.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        dlg.setContentPane(wiz);
        dlg.setIconImage(Bicon.Window_ControlCenter.getIcon().getImage());
        wiz.addPropertyChangeListener(PROP_WIZARD_DONE, new java.beans.PropertyChangeListener()
        {

            public void propertyChange(java.beans.PropertyChangeEvent evt)
            {
                dlg.dispose();
            }
        });
        dlg.addWindowListener(new java.awt.event.WindowAdapter()
        {

            @Override
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                wiz.askToCancel(true);
            }
        });
        return dlg;
    }

    /**
     * Enables or disables only the Cancel button; askToCancel itself consults the wizard's
     * isCancelEnabled, not this button state.
     */
    protected void setCancelEnabled(boolean enabled)
    {
        cancelBtn.setEnabled(enabled);
    }

    /**
     * Enabled and visible are independent: (false, true) shows a greyed Next button, and (true,
     * false) hides it while keeping it enabled.
     */
    protected void setNextEnabled(boolean enabled, boolean visible)
    {
        nextBtn.setEnabled(enabled);
        nextBtn.setVisible(visible);
    }

    /**
     * Same pairing as setNextEnabled, applied to the Back button.
     */
    protected void setPreviousEnabled(boolean enabled, boolean visible)
    {
        prevBtn.setEnabled(enabled);
        prevBtn.setVisible(visible);
    }

    /**
     * Forwards the connection to the status-bar label.
     */
    protected void setConnectable(Connectable connectable)
    {
        connLabel.setConnectable(connectable);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // Builds the whole component tree. Nothing here consults the wizard.
        errorPanel = new javax.swing.JPanel();
        errorLabel = new javax.swing.JLabel();
        infoPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        infoLabel = new javax.swing.JLabel();
        infoScroll = new javax.swing.JScrollPane();
        infoText = new javax.swing.JTextArea();
        iconLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        wizardPanel = new javax.swing.JPanel();
        leftPanel = new seltevan.helper.ImagePanel("/seltevan/img/background.png", 3);
        stepLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        stepPanel = new javax.swing.JPanel();
        startLabel = new javax.swing.JLabel();
        taskPanel = new javax.swing.JPanel();
        taskLabel = new javax.swing.JLabel();
        jSeparator2 = new javax.swing.JSeparator();
        navPanel = new javax.swing.JPanel();
        navInnerPanel = new javax.swing.JPanel();
        prevPanel = new javax.swing.JPanel();
        prevBtn = new javax.swing.JButton();
        nextPanel = new javax.swing.JPanel();
        nextBtn = new javax.swing.JButton();
        cancelBtn = new javax.swing.JButton();
        finishBtn = new javax.swing.JButton();
        statusPanel = new javax.swing.JPanel();
        connStatusPanel = new javax.swing.JPanel();
        connLabel = new basicComponents.ConnectionLabel();
        statusMessagePanel = new javax.swing.JPanel();
        wizardProgressPanel = new javax.swing.JPanel();
        wizardProgressBar = new javax.swing.JProgressBar();

        errorPanel.setLayout(new java.awt.BorderLayout());

        errorLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        errorLabel.setText("error!");
        errorPanel.add(errorLabel, java.awt.BorderLayout.CENTER);

        // Single-column GridBagLayout: every child gets gridx 0 and the default relative gridy, so
        // the add order (header, separator, wizard area, separator, navigation, status) is the
        // top-to-bottom order.
        setLayout(new java.awt.GridBagLayout());

        infoPanel.setBackground(new java.awt.Color(255, 255, 255));
        infoPanel.setLayout(new java.awt.GridBagLayout());

        jPanel1.setOpaque(false);
        jPanel1.setLayout(new java.awt.GridBagLayout());

        infoLabel.setFont(TITLE_FONT);
        infoLabel.setText("Title");
        // Default gridx and gridy are RELATIVE, so the title lands at the first cell and the
        // scroll pane below it is placed explicitly at row 1.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        jPanel1.add(infoLabel, gridBagConstraints);

        infoScroll.setBackground(new java.awt.Color(255, 255, 255));
        infoScroll.setBorder(null);

        infoText.setColumns(20);
        infoText.setEditable(false);
        infoText.setFont(INFO_FONT);
        infoText.setLineWrap(true);
        infoText.setRows(3);
        infoText.setText("Info");
        infoText.setWrapStyleWord(true);
        infoText.setCursor(new java.awt.Cursor(java.awt.Cursor.TEXT_CURSOR));
        infoText.setFocusable(false);
        infoScroll.setViewportView(infoText);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(6, 12, 0, 0);
        jPanel1.add(infoScroll, gridBagConstraints);

        // jPanel1 takes all spare width (weightx 1) while the icon added next keeps its own size
        // at the right edge.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 8, 0, 0);
        infoPanel.add(jPanel1, gridBagConstraints);

        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/wellerix/icons/3ality-64x64.png")));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(4, 4, 4, 4);
        infoPanel.add(iconLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // Without weighty the header keeps its preferred height; only the wizard area grows
        // vertically.
        add(infoPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jSeparator1, gridBagConstraints);

        wizardPanel.setLayout(new java.awt.BorderLayout());

        leftPanel.setBackground(new java.awt.Color(255, 255, 204));
        leftPanel.add(stepLabel);

        wizardPanel.add(leftPanel, java.awt.BorderLayout.WEST);

        centerPanel.setLayout(new java.awt.BorderLayout());

        stepPanel.setLayout(new java.awt.BorderLayout());

        startLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        startLabel.setText("uninitialized");
        stepPanel.add(startLabel, java.awt.BorderLayout.CENTER);

        centerPanel.add(stepPanel, java.awt.BorderLayout.CENTER);

        taskPanel.setLayout(new java.awt.BorderLayout(5, 5));

        // Keeps the current style and adds bold, and enlarges the font by five points, e.g. a
        // 12-point font becomes a 17-point bold one.
        taskLabel.setFont(taskLabel.getFont().deriveFont(taskLabel.getFont().getStyle() | java.awt.Font.BOLD, taskLabel.getFont().getSize()+5));
        taskLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        taskLabel.setText("jLabel1");
        taskPanel.add(taskLabel, java.awt.BorderLayout.CENTER);

        centerPanel.add(taskPanel, java.awt.BorderLayout.PAGE_START);

        wizardPanel.add(centerPanel, java.awt.BorderLayout.CENTER);

        // The only child with weightx and weighty of 1, so it absorbs all extra space when the
        // window is resized.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(wizardPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(jSeparator2, gridBagConstraints);

        navPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        // One row with as many equal-width columns as children and a 5-pixel gap, so Back and Next
        // always have the same width.
        navInnerPanel.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        prevPanel.setLayout(new java.awt.BorderLayout());

        prevBtn.setText("Back");
        prevBtn.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                prevBtnActionPerformed(evt);
            }
        });
        prevPanel.add(prevBtn, java.awt.BorderLayout.CENTER);

        navInnerPanel.add(prevPanel);

        nextPanel.setLayout(new java.awt.BorderLayout());

        nextBtn.setText("Next");
        nextBtn.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                nextBtnActionPerformed(evt);
            }
        });
        nextPanel.add(nextBtn, java.awt.BorderLayout.CENTER);

        navInnerPanel.add(nextPanel);

        navPanel.add(navInnerPanel);

        cancelBtn.setText("Cancel");
        cancelBtn.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelBtnActionPerformed(evt);
            }
        });
        // Cancel and Finish sit outside the equal-width grid; setWizardState shows only one of
        // them at a time.
        navPanel.add(cancelBtn);

        finishBtn.setText("Finish");
        finishBtn.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                finishBtnActionPerformed(evt);
            }
        });
        navPanel.add(finishBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(navPanel, gridBagConstraints);

        statusPanel.setLayout(new java.awt.GridBagLayout());

        connStatusPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        connStatusPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        connLabel.setText("connectionLabel1");
        connStatusPanel.add(connLabel);

        // The status bar is connection label, message area and progress bar from left to right;
        // only the middle cell has weightx 1 and stretches.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        statusPanel.add(connStatusPanel, gridBagConstraints);

        statusMessagePanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        statusMessagePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        statusPanel.add(statusMessagePanel, gridBagConstraints);

        wizardProgressPanel.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        wizardProgressPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 1, 1));

        // A fixed preferred size of 48x16 pixels; with string painting on, the bar shows the
        // wizard's progress string set in setWizardState.
        wizardProgressBar.setPreferredSize(new java.awt.Dimension(48, 16));
        wizardProgressBar.setStringPainted(true);
        wizardProgressPanel.add(wizardProgressBar);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        statusPanel.add(wizardProgressPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        add(statusPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The Back button always goes to the previous step, just like the prev key binding.
     */
    private void prevBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_prevBtnActionPerformed
    {//GEN-HEADEREND:event_prevBtnActionPerformed
        getWizard().previous();
    }//GEN-LAST:event_prevBtnActionPerformed

    /**
     * The button always calls next(), even when the wizard is finished; the key binding instead
     * switches to finish() at that point.
     */
    private void nextBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_nextBtnActionPerformed
    {//GEN-HEADEREND:event_nextBtnActionPerformed
        getWizard().next();
    }//GEN-LAST:event_nextBtnActionPerformed

    /**
     * Passes false: a confirmed cancel here leaves the window open, with Finish still needed to
     * close it.
     */
    private void cancelBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelBtnActionPerformed
    {//GEN-HEADEREND:event_cancelBtnActionPerformed
        askToCancel(false);
    }//GEN-LAST:event_cancelBtnActionPerformed

    /**
     * Visible only once the wizard reports finished, as set in setWizardState.
     */
    private void finishBtnActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_finishBtnActionPerformed
    {//GEN-HEADEREND:event_finishBtnActionPerformed
        getWizard().finish();
    }//GEN-LAST:event_finishBtnActionPerformed
// Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton cancelBtn;
    private javax.swing.JPanel centerPanel;
    /**
     * Shows the Connectable passed to setConnectable.
     */
    private basicComponents.ConnectionLabel connLabel;
    private javax.swing.JPanel connStatusPanel;
    private javax.swing.JLabel errorLabel;
    /**
     * Shown in place of the step component by setWizardError.
     */
    private javax.swing.JPanel errorPanel;
    private javax.swing.JButton finishBtn;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JScrollPane infoScroll;
    private javax.swing.JTextArea infoText;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JPanel navInnerPanel;
    private javax.swing.JPanel navPanel;
    private javax.swing.JButton nextBtn;
    private javax.swing.JPanel nextPanel;
    private javax.swing.JButton prevBtn;
    private javax.swing.JPanel prevPanel;
    /**
     * Placeholder in stepPanel until the first wizard state replaces it.
     */
    private javax.swing.JLabel startLabel;
    private javax.swing.JPanel statusMessagePanel;
    private javax.swing.JPanel statusPanel;
    private javax.swing.JLabel stepLabel;
    /**
     * Holds exactly one step component, in its CENTER, managed by setWizardComponent.
     */
    private javax.swing.JPanel stepPanel;
    private javax.swing.JLabel taskLabel;
    private javax.swing.JPanel taskPanel;
    private javax.swing.JPanel wizardPanel;
    private javax.swing.JProgressBar wizardProgressBar;
    private javax.swing.JPanel wizardProgressPanel;
    // End of variables declaration//GEN-END:variables
}
