/*
 * Shows a fixed welcome text in a scroll pane and, on entering, runs a short SwingWorker as a
 * progress demonstration. All three wizard buttons stay disabled until the worker's done() turns
 * them back on.
 */
package seltevan.steps;

import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingWorker;

public class WelcomeStep extends SelteVanStepPanel implements WizardStep {

	private Wizard wizard;
	private final SelteVanSetupData data;

	public WelcomeStep(SelteVanSetupData data) {
		this.data = data;
		initComponents();
	}

	@Override
	public String getStepName() {
		return "welcome";
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        jTextPane1.setText("This is the welcome screen. Proposals for what should appear here or whether this step should be skipped are welcome");
        jScrollPane1.setViewportView(jTextPane1);

        // Preferred size works out to 123+162+115 = 400 wide and 82+133+85 = 300 high; the
        // flexible container gaps absorb extra space, so the pane keeps 162x133 and stays 115 from
        // the right and 82 from the top.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(123, Short.MAX_VALUE)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE)
                .addGap(115, 115, 115))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(82, 82, 82)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(85, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

	@Override
	public void enter() {
		wizard.setPreviousEnabled(false);
		wizard.setNextEnabled(false);
		wizard.setCancelEnabled(false);

		// Counts progress 0 to 100 off the event thread with 5 ms sleeps, 101 steps or roughly
		// half a second, firing a progress change each step.
		SwingWorker<Void, Void> testWorker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				for (int i = 0; i <= 100; i++) {
					setProgress(i);
					Thread.sleep(5L);
				}
				return null;
			}

			@Override
			protected void done() {
				// done() runs on the event dispatch thread, so the buttons can be re-enabled
				// directly here.
				super.done();
				wizard.setPreviousEnabled(true);
				wizard.setNextEnabled(true);
				wizard.setCancelEnabled(true);
			}
		};

		// The completion action is null; re-enabling the buttons is left to done().
		WizardUtils.performAndWaitFor(testWorker, this, "Testing Worker", null);
	}

	@Override
	public void leave(boolean cancelled) {
	}

	@Override
	public void cancel() {
	}


	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    // End of variables declaration//GEN-END:variables

	@Override
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}
}
