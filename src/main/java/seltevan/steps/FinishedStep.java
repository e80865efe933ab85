/*
 * Final wizard page that shows a fixed message above a yellow text pane. On entry it disables
 * every navigation button, then has the shared setup data restore its settings and disconnect. The
 * Wizard arrives through setWizard, which must run before enter because enter uses it without a
 * check.
 */
package seltevan.steps;

import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;

import seltevan.SelteVanSetupData;

public class FinishedStep extends SelteVanStepPanel implements WizardStep {

    private Wizard wizard;
    private final SelteVanSetupData data;
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    // End of variables declaration//GEN-END:variables
    
    public FinishedStep(SelteVanSetupData data) {
        initComponents();
        this.data = data;
    }

    @Override
    public String getStepName() {
        return "finished";
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        setLayout(new java.awt.BorderLayout());

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("The Wizard has finished");
        // The label takes the centre of the BorderLayout, so it fills the space left below the
        // text pane placed at PAGE_START.
        add(jLabel1, java.awt.BorderLayout.CENTER);

        jTextPane1.setBackground(new java.awt.Color(255, 255, 102));
        jTextPane1.setText("The Wizard has finished. This screen could show some sort of summary. Or should it be removed?");
        jScrollPane1.setViewportView(jTextPane1);

        add(jScrollPane1, java.awt.BorderLayout.PAGE_START);
    }

    public void enter() {
        // All three buttons are disabled, so the user can neither go back nor cancel once the
        // settings have been restored and the connection closed.
        wizard.setPreviousEnabled(false);
        wizard.setNextEnabled(false);
        wizard.setCancelEnabled(false);
        
        data.restoreSettingsAfterDone();
        data.disconnect();
    }

    public void leave(final boolean isCancelled) {
        
    }
    
    public void cancel() {
        
    }

    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }
}
