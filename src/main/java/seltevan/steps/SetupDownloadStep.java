/*
 * Shows, as a wizard step, the lens name, near focus distance, open iris and zoom range, each
 * bound to a model from the shared setup data. The constructor builds the Swing components and
 * then binds them, so initModels must run after initComponents has created the labels. On enter,
 * the step locks navigation, gives the lens manager the selected lens index and runs the manager's
 * download through WizardUtils. The completion action copies the downloaded lens name into the
 * manager and moves the wizard on unless it already reports finished.
 */
package seltevan.steps;

import com.j3d.gui.connectedcomponents.ConnectedLabel;
import com.j3d.model.ListModel;
import com.j3d.model.Model;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardStep;
import com.j3d.wizard.WizardUtils;

import seltevan.SelteVanSetupData;
import seltevan.SelteVanSetupKeys;
import seltevan.helper.LensManager;
import seltevan.helper.ValueBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SetupDownloadStep extends SelteVanStepPanel implements WizardStep, SelteVanSetupKeys {

	/**
	 * Assigned only by setWizard; enter and the completion action use it without a null check, so
	 * it must be set before the step is entered.
	 */
	private Wizard wizard;
	/**
	 * Supplies every bound model, the lens index and the LensManager used here.
	 */
	private final SelteVanSetupData data;

	public SetupDownloadStep(SelteVanSetupData data) {
		this.data = data;

		initComponents();

		initModels();
	}

	@Override
	public String getStepName() {
		// Fixed step identifier, just as WelcomeStep returns "welcome".
		return "setupdownload";
	}

	private void initModels() {

		// The name label follows the lens manager's template list model, not a single value model
		// taken from data.
		ListModel listmodel = data.getLensManager().getTemplateList();
		lensNameText.setConnectedModel(listmodel);

		Model model;

		model = data.getModel(SPC_LENS_FOCUSMIN);
		focusmin.setConnectedModel(model);
		// The unit keys are looked up by string literal while the limit keys use
		// SelteVanSetupKeys constants; a unit key spelled differently from the one the data
		// stores will not match it.
		model = data.getModel("SPC_LENS_FOCUSUNIT");
		focusunit.setConnectedModel(model);

		model = data.getModel(SPC_LENS_IRISMIN);
		irismin.setConnectedModel(model);
		model = data.getModel("SPC_LENS_IRISUNIT");
		irisunit.setConnectedModel(model);

		model = data.getModel(SPC_LENS_ZOOMMIN);
		zoommin.setConnectedModel(model);
		model = data.getModel(SPC_LENS_ZOOMMAX);
		zoommax.setConnectedModel(model);
		model = data.getModel("SPC_LENS_ZOOMUNIT");
		// Both zoom unit labels share one model, so the minimum and maximum of the range always
		// show the same unit.
		zoommaxunit.setConnectedModel(model);
		zoomminunit.setConnectedModel(model);
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
	private void initComponents() {
		mainPanel = new JPanel();
		lensPanel = new JPanel();
		lensNameLabel = new JLabel();
		lensNameText = new ConnectedLabel();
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
		zoomLimitLabel = new JLabel();
		zoomLimitPanel = new JPanel();
		zoommin = new ConnectedLabel();
		zoomLabel1 = new JLabel();
		zoomminunit = new ConnectedLabel();
		zoomLabel2 = new JLabel();
		zoommax = new ConnectedLabel();
		zoomLabel3 = new JLabel();
		zoommaxunit = new ConnectedLabel();
		bottomPanel = new JPanel();

		//======== this ========
		setLayout(new BorderLayout());

		//======== mainPanel ========
		{
			mainPanel.setLayout(new GridBagLayout());

			//======== lensPanel ========
			{
				lensPanel.setBorder(BorderFactory.createTitledBorder("Lens Information"));
				// Minimum width 320 stops GridBagLayout from shrinking the panel below that when
				// it falls back to minimum sizes.
				lensPanel.setMinimumSize(new Dimension(320, 1));
				lensPanel.setLayout(new GridBagLayout());

				//---- lensNameLabel ----
				lensNameLabel.setText("Lens Name");
				// With gridx fixed and gridy RELATIVE, each component drops to the next free row
				// of its column; adding label (column 0) and value (column 1) alternately pairs
				// them row by row.
				lensPanel.add(lensNameLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));

				//---- lensNameText ----
				lensNameText.setText("?");
				lensPanel.add(lensNameText, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

				//---- focusLimitLabel ----
				focusLimitLabel.setText("Near Focus Dist");
				lensPanel.add(focusLimitLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));

				//======== focusLimitPanel ========
				{
					focusLimitPanel.setBorder(ValueBorder.create());
					// Zero gaps keep value, spacer and unit flush; the one-space labels supply the
					// visible separation.
					focusLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

					//---- focusmin ----
					focusmin.setText("0");
					focusLimitPanel.add(focusmin);

					//---- focusLabel ----
					focusLabel.setText(" ");
					focusLimitPanel.add(focusLabel);

					//---- focusunit ----
					focusunit.setText("ft");
					focusLimitPanel.add(focusunit);
				}
				// weightx 1.0 gives any spare width to the value column, and WEST with fill NONE
				// keeps each value panel left-aligned at its preferred size.
				lensPanel.add(focusLimitPanel, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

				//---- irisLimitLabel ----
				irisLimitLabel.setText("Open Iris");
				lensPanel.add(irisLimitLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));

				//======== irisLimitPanel ========
				{
					irisLimitPanel.setBorder(ValueBorder.create());
					irisLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

					//---- irismin ----
					irismin.setText("0");
					irisLimitPanel.add(irismin);

					//---- irisLabel ----
					irisLabel.setText(" ");
					irisLimitPanel.add(irisLabel);

					//---- irisunit ----
					irisunit.setText("ft");
					irisLimitPanel.add(irisunit);
				}
				lensPanel.add(irisLimitPanel, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));

				//---- zoomLimitLabel ----
				zoomLimitLabel.setText("Zoom Range");
				lensPanel.add(zoomLimitLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
					GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));

				//======== zoomLimitPanel ========
				{
					zoomLimitPanel.setBorder(ValueBorder.create());
					zoomLimitPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

					//---- zoommin ----
					zoommin.setText("0");
					zoomLimitPanel.add(zoommin);

					//---- zoomLabel1 ----
					zoomLabel1.setText(" ");
					zoomLimitPanel.add(zoomLabel1);

					//---- zoomminunit ----
					zoomminunit.setText("in");
					zoomLimitPanel.add(zoomminunit);

					//---- zoomLabel2 ----
					zoomLabel2.setText(" - ");
					zoomLimitPanel.add(zoomLabel2);

					//---- zoommax ----
					zoommax.setText("0");
					zoomLimitPanel.add(zoommax);

					//---- zoomLabel3 ----
					zoomLabel3.setText(" ");
					zoomLimitPanel.add(zoomLabel3);

					//---- zoommaxunit ----
					zoommaxunit.setText("in");
					zoomLimitPanel.add(zoommaxunit);
				}
				lensPanel.add(zoomLimitPanel, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
			}
			// With zero weights the cell takes no spare space, so lensPanel stays centred in
			// mainPanel at its own width.
			mainPanel.add(lensPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		add(mainPanel, BorderLayout.CENTER);

		//======== bottomPanel ========
		{
			bottomPanel.setLayout(new GridBagLayout());
		}
		add(bottomPanel, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	@Override
	public void enter() {
		// Back and Next stay disabled during the download; only Cancel remains available until the
		// completion action turns Next back on.
		wizard.setPreviousEnabled(false);
		wizard.setNextEnabled(false);
		wizard.setCancelEnabled(true);

		// The index model must hold an Integer: a null value fails on unboxing and any other type
		// fails on the cast.
		int currentLens = (Integer) data.getModel(SPC_LENS_INDEX).getValue();

		final LensManager lens = data.getLensManager();
		// Set before createDownload is called, so the manager already holds the chosen index when
		// the download is created.
		lens.getTemplateNumber().setValue((currentLens));

		WizardUtils.performAndWaitFor(
			lens.createDownload(),
			lensNameLabel,
			"Downloading",
			new Runnable() {
				@Override
				public void run() {
					// The downloaded lens name becomes the manager's target name before the wizard
					// moves on.
					lens.getTargetName().setValue(data.getLensManager().getLensData().getName());
					// When the wizard reports finished, Next is neither enabled nor pressed.
					if (!wizard.isFinished()) {
						wizard.setNextEnabled(true);
						WizardUtils.next(wizard);
					}
				}
			});

	}

	@Override
	public void leave(boolean cancelled) {
	}

	@Override
	public void cancel() {
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel mainPanel;
	private JPanel lensPanel;
	private JLabel lensNameLabel;
	private ConnectedLabel lensNameText;
	private JLabel focusLimitLabel;
	private JPanel focusLimitPanel;
	private ConnectedLabel focusmin;
	private JLabel focusLabel;
	private ConnectedLabel focusunit;
	private JLabel irisLimitLabel;
	private JPanel irisLimitPanel;
	private ConnectedLabel irismin;
	private JLabel irisLabel;
	private ConnectedLabel irisunit;
	private JLabel zoomLimitLabel;
	private JPanel zoomLimitPanel;
	private ConnectedLabel zoommin;
	private JLabel zoomLabel1;
	private ConnectedLabel zoomminunit;
	private JLabel zoomLabel2;
	private ConnectedLabel zoommax;
	private JLabel zoomLabel3;
	private ConnectedLabel zoommaxunit;
	private JPanel bottomPanel;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

	@Override
	public void setWizard(Wizard wizard) {
		this.wizard = wizard;
	}
}
