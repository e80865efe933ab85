/*
 * Builds the bottom command panel for SIP devices and keeps its widgets in step with a
 * StateUpdate. User actions either send fixed bracketed command strings through sendCommand or
 * write the pln, psn and msg parameters through setParam, and parameter changes reported back
 * through update are copied into the spinners and the text field. setSu must be called before any
 * button, spinner or field has an effect, because every handler does nothing while su is null.
 * setSu first takes the update orders and the observer off the previous StateUpdate, then
 * registers parameters, orders and the observer on the new one; quit undoes that registration.
 */
package cylavel.containers;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zennotra.tb2basics.Mnemos;
import zennotra.tb2basics.StateUpdate;

/**
 *
 * This is the command panel for the bottom of SIP devices
 * It will show the commands to
 * - Restore the factory defaults
 * - Select a parameter set and load or store it
 * - Reset the device
 * - Send an operator text message
 *
 */
public class WebConfigCommandPanel extends javax.swing.JPanel implements Observer, Mnemos {
    /**
     * Null until setSu is called and again after quit; every handler checks it, so the panel shows
     * its widgets but sends nothing without one.
     */
    private StateUpdate su = null;

    private JButton clrButton;
    private JButton fcdButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JButton ldpButton;
    private JTextField msgText;
    private JSpinner plnSpinner;
    private JSpinner psnSpinner;
    private JButton rstButton;
    private JButton stpButton;

    /** Creates new form WebConfigCommandPanel */
    public WebConfigCommandPanel() {
        initComponents();
    }

    /** @return the StateUpdate used
     */
    public StateUpdate getSu() {
        return su;
    }

    /** set a new state update - with deregistering the listeners on the old one */
    public void setSu(StateUpdate su) {
        // Deregistering first stops the old StateUpdate from calling update on this panel and
        // drops its orders; quitObserving also sets su to null, which the next line then
        // overwrites.
        quitObserving();
        this.su = su;
        startObserving();
    }

    /** quit this panel, i.e. deregister its listeners */
    public void quit() {
        quitObserving();
    }

    /** add all the listeners to the StateUpdate instance */
    public void addUpdates() {
        // Besides startObserving, SipConfigContentPane.addOrdersToSU calls this, so the three
        // queries are requested again whenever that pane rebuilds its orders.
        if (su!=null) {
            su.addToUpdate("[?pln]");
            su.addToUpdate("[?psn]");
            su.addToUpdate("[?msg]");
        }
    }


    /** quit observing the state update */
    private void quitObserving() {
        if (su!=null) {
            su.removeFromUpdate("[?pln]");
            su.removeFromUpdate("[?psn]");
            su.removeFromUpdate("[?msg]");
            su.deleteObserver(this);
        }
        // Cleared even when it was already null, so after quit every handler and addUpdates
        // becomes a no-op.
        su = null;
    }

    /** start observing the current state update */
    private void startObserving() {
        if (su != null) {
            // parameter types 0: int, 2: string
            su.addParameter("pln",0);
            su.addParameter("psn",0);
            su.addParameter("msg",2);
            addUpdates();
            // The observer is added only after the parameters and orders exist, so update is only
            // called on this panel once su is fully set up.
            su.addObserver(this);
        }
    }
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanel5 = new JPanel();
        jPanel1 = new JPanel();
        fcdButton = new JButton();
        JSeparator jSeparator1 = new JSeparator();
        jPanel2 = new JPanel();
        plnSpinner = new JSpinner();
        ldpButton = new JButton();
        psnSpinner = new JSpinner();
        stpButton = new JButton();
        JSeparator jSeparator2 = new JSeparator();
        jPanel4 = new JPanel();
        rstButton = new JButton();
        jPanel3 = new JPanel();
        jPanel6 = new JPanel();
        msgText = new JTextField();
        clrButton = new JButton();

        setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));

        jPanel5.setBorder(BorderFactory.createTitledBorder("Commands"));
        jPanel5.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

        jPanel1.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));

        fcdButton.setText("Factory Defaults");
        fcdButton.setMargin(new Insets(2, 2, 2, 2));
        fcdButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fcdButtonActionPerformed(evt);
            }
        });

        jPanel1.add(fcdButton);

        jPanel5.add(jPanel1);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        jSeparator1.setMinimumSize(new Dimension(2, 16));
        jSeparator1.setPreferredSize(new Dimension(2, 16));
        jPanel5.add(jSeparator1);

        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));

        // Range 0 to 9 in steps of 1, starting at 0; psn below uses 0 to 7. A value set by update
        // fires this listener only when it differs from the current one, and then setParam writes
        // it straight back.
        plnSpinner.setModel(new SpinnerNumberModel(0, 0, 9, 1));
        plnSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                plnSpinnerStateChanged(evt);
            }
        });

        jPanel2.add(plnSpinner);

        ldpButton.setText("Load");
        ldpButton.setMargin(new Insets(2, 2, 2, 2));
        ldpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ldpButtonActionPerformed(evt);
            }
        });

        jPanel2.add(ldpButton);

        psnSpinner.setModel(new SpinnerNumberModel(0, 0, 7, 1));
        psnSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                psnSpinnerStateChanged(evt);
            }
        });

        jPanel2.add(psnSpinner);

        stpButton.setText("Store");
        stpButton.setMargin(new Insets(2, 2, 2, 2));
        stpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                stpButtonActionPerformed(evt);
            }
        });

        jPanel2.add(stpButton);

        jPanel5.add(jPanel2);

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setMinimumSize(new Dimension(2, 16));
        jSeparator2.setPreferredSize(new Dimension(2, 16));
        jPanel5.add(jSeparator2);

        jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));

        rstButton.setText("Reset Device");
        rstButton.setMargin(new Insets(2, 2, 2, 2));
        rstButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                rstButtonActionPerformed(evt);
            }
        });

        jPanel4.add(rstButton);

        jPanel5.add(jPanel4);

        add(jPanel5);

        jPanel3.setBorder(BorderFactory.createTitledBorder("Operator Message"));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));

        jPanel6.setLayout(new FlowLayout(FlowLayout.CENTER, 2, 2));

        // The font is shrunk to 10 points and the width fixed at 160 pixels to keep the message
        // field compact in the flow layout.
        msgText.setFont(msgText.getFont().deriveFont(10.0F));
        msgText.setPreferredSize(new Dimension(160, 20));
        // Leaving the field commits whatever was typed as the msg parameter, even if Enter was
        // never pressed.
        msgText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                msgTextFocusLost(evt);
            }
        });
        // Both key events go to the same Enter/Escape handling; see msgTextKeyReleased.
        msgText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                msgTextKeyReleased(evt);
            }
            @Override
            public void keyTyped(KeyEvent evt) {
                msgTextKeyTyped(evt);
            }
        });

        jPanel6.add(msgText);

        clrButton.setText("Clear");
        clrButton.setMargin(new Insets(2, 2, 2, 2));
        clrButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clrButtonActionPerformed(evt);
            }
        });

        jPanel6.add(clrButton);

        jPanel3.add(jPanel6);

        add(jPanel3);

    }//GEN-END:initComponents

    private void fcdButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fcdButtonActionPerformed
        // Sends the factory-defaults command at once, with no confirmation and no check of the
        // device's state.
        if(su!=null)
            su.sendCommand("[!fcd]");
    }//GEN-LAST:event_fcdButtonActionPerformed

    private void ldpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ldpButtonActionPerformed
        if(su!=null) {
            // The command string is constant; the chosen set number reaches the device only
            // through the pln parameter that the spinner listener writes on each change.
            su.sendCommand("[%ldp 1]");
        }
    }//GEN-LAST:event_ldpButtonActionPerformed

    private void stpButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_stpButtonActionPerformed
        if(su!=null) {
            // Store works the same way as Load, with the target set number taken from psn as
            // written by its spinner listener.
            su.sendCommand("[%stp 1]");
        }
    }//GEN-LAST:event_stpButtonActionPerformed

    private void rstButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rstButtonActionPerformed
        // The reset command is sent as soon as the button is pressed, with no confirmation.
        if(su!=null)
            su.sendCommand("[!res]");
    }//GEN-LAST:event_rstButtonActionPerformed

    private void msgTextKeyTyped(KeyEvent evt) {//GEN-FIRST:event_msgTextKeyTyped
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                if (su != null)
                    su.setParam("msg", msgText.getText());
                break;
            case KeyEvent.VK_ESCAPE:
                if (su != null)
                    msgText.setText(su.getStringParam("msg"));
                break;
        }
    }//GEN-LAST:event_msgTextKeyTyped

    private void clrButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_clrButtonActionPerformed
        // The field is cleared even without a StateUpdate, but the empty msg is only sent when su
        // is set.
        msgText.setText("");
        if (su != null)
            su.setParam("msg", "");
    }//GEN-LAST:event_clrButtonActionPerformed

    private void plnSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_plnSpinnerStateChanged
        // SpinnerNumberModel built from int arguments holds Integer values, so the cast holds for
        // the range 0 to 9 set above.
        if (su!=null)
            su.setParam("pln",(Integer)plnSpinner.getValue());
    }//GEN-LAST:event_plnSpinnerStateChanged

    private void psnSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_psnSpinnerStateChanged
        // Every step of the spinner sends psn right away, so moving it from 0 to 3 with the arrows
        // sends 1, 2 and 3 in turn.
        if (su!=null)
            su.setParam("psn",(Integer)psnSpinner.getValue());
    }//GEN-LAST:event_psnSpinnerStateChanged

    private void msgTextFocusLost(FocusEvent evt) {//GEN-FIRST:event_msgTextFocusLost
        if (su!=null)
            su.setParam("msg",msgText.getText());
    }//GEN-LAST:event_msgTextFocusLost

    private void msgTextKeyReleased(KeyEvent evt) {//GEN-FIRST:event_msgTextKeyReleased
        // Enter commits the text as msg; Escape throws away unsaved edits by reloading the last
        // msg value known to the StateUpdate.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                if (su != null)
                    su.setParam("msg", msgText.getText());
                break;
            case KeyEvent.VK_ESCAPE:
                if (su != null)
                    msgText.setText(su.getStringParam("msg"));
                break;
        }
    }//GEN-LAST:event_msgTextKeyReleased


    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from a StateUpdate carrying a parameter name are handled; the name is
        // compared case-insensitively, so "PLN" also updates the spinner.
        if (o instanceof StateUpdate && arg instanceof String) {
            String s = (String) arg;
            StateUpdate u = (StateUpdate) o;
            if ("pln".equalsIgnoreCase(s))
                plnSpinner.setValue(u.getIntParam(s));
            else if ("psn".equalsIgnoreCase(s))
                psnSpinner.setValue(u.getIntParam(s));
            else if ("msg".equalsIgnoreCase(s)) {
                // While the user is typing, incoming msg values are ignored so they cannot
                // overwrite the edit; the text is sent on focus loss or Enter and later updates
                // show again.
                if (!msgText.hasFocus()) {
                    msgText.setText(u.getStringParam(s));
                }
            }
        }
    }
}
