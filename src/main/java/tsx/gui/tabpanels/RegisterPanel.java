/*
 * Shows every register of the attached TsxInfoCollection as a name label and a value label in a
 * grid, with a Refresh button and a progress bar underneath. The grid is rebuilt from the register
 * control's field map when a collection is attached and whenever the register control notifies its
 * observers. The Refresh button asks the collection to download the registers and report progress
 * to the bar.
 */
package tsx.gui.tabpanels;

import com.j3d.generics.utils.FieldDefMap;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import tsx.control.TsxInfoCollection;
import tsx.control.TsxRegisterControl;

/**
 * Panel which displays all register values.
 * The panel uses an instance of the class <code>TsxRegisterControl</code> to
 * store and print the register values.
 * 
 * @see TsxRegisterControl
 *
 */
public class RegisterPanel extends JPanel implements Observer {

	private TsxInfoCollection tsxInfo = null;
	private JPanel bottomPanel;
	private JButton refreshButton;
	private JProgressBar refreshProgress;
	private JPanel registerPanel;
	
	
	public RegisterPanel() {
		initComponents();
	}
	
	private void initComponents() {
		registerPanel = new JPanel();
		bottomPanel = new JPanel();
		refreshProgress = new JProgressBar();
		refreshButton = new JButton();

		setLayout(new BorderLayout());

		// Zero rows lets the grid grow as needed; eight columns hold four name and value pairs per
		// row.
		registerPanel.setLayout(new GridLayout(0, 8));
		add(registerPanel, BorderLayout.CENTER);

		bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		bottomPanel.add(refreshProgress);

		// The icon is loaded from the classpath.
		refreshButton.setIcon(new ImageIcon(getClass().getResource("/tsx/gui/icons/view-refresh.png")));
		refreshButton.setText("Refresh");
		refreshButton.setMargin(new Insets(0, 0, 0, 0));
		refreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				refreshButtonActionPerformed(evt);
			}
		});
		bottomPanel.add(refreshButton);
		add(bottomPanel, BorderLayout.SOUTH);
	}
	
	private void refreshButtonActionPerformed(ActionEvent evt) {
		// Needs a collection from setTsxInfo first; the bar is handed over so the download can
		// report its progress.
		tsxInfo.downloadAndApplyRegs(0, refreshProgress);
	}
	
	public TsxInfoCollection getTsxInfo() {
		return tsxInfo;
	}

	public void setTsxInfo(TsxInfoCollection tsxInfo)	{
		// The argument must not be null; attaching the collection already held does nothing.
		if (tsxInfo.equals(this.tsxInfo)) return;
		if (this.tsxInfo != null)	{
			this.tsxInfo.getTsxRegisters().deleteObserver(this);
		}
		tsxInfo.getTsxRegisters().addObserver(this);
		this.tsxInfo = tsxInfo;
		// Fills the grid at once rather than waiting for the first register notification.
		updateValues();
	}


	public void updateValues()	{
		if (tsxInfo == null) return;
		TsxRegisterControl regs = tsxInfo.getTsxRegisters();
		if (regs == null)	return;
		
		// Clears the old labels first, so repeated updates replace the pairs instead of adding to
		// them.
		registerPanel.removeAll();
		FieldDefMap fields = regs.getFields();
		String s;
		for (String key : fields.keySet()) {
			registerPanel.add(new JLabel(key));
			// Each value is shown as a double, so a whole number such as 5 appears as 5.0.
			s = Double.toString(regs.getValue(key));
			registerPanel.add(new JLabel(s));
		}
		// The panel's contents changed after layout, so it must be validated again and repainted
		// before the new labels appear.
		registerPanel.invalidate();
		registerPanel.validate();
		registerPanel.repaint();
	}

	@Override
	public void update(Observable observable, Object arg) {
		if (observable instanceof TsxRegisterControl) {
			updateValues();
		}
	}
	
}
