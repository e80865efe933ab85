/*
 * Edits a connection's MIN and MAX values through two vertical rail controls, each under a bold
 * header label naming that end of the connection's type. The constructor builds the widgets, then
 * loads labels, names and values from the connection info, then registers both controls in ctrls.
 * Dragging or editing a rail fires a "valueChange" property change that sends that rail's value.
 * Focusing a rail makes its side active, and selectSide marks the active side's header with the
 * Selected border.
 */
package tsx.calibrationTweaker.gui.components;

import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import tsx.calibrationTweaker.data.connection.ConnectionInfo;

public class TweakPanelFIZMatch<C extends ConnectionInfo> extends TweakPanel<C> {

	public TweakPanelFIZMatch() {
		// With a null connection, applyConnInfoLocal skips labels and values and only enables the
		// GUI, so the headers keep their "near" and "far" text.
		this(null);
	}

	public TweakPanelFIZMatch(C connInfo) {
		super(connInfo);
		// This must run first, because applyConnInfoLocal and initCtrls dereference the rail
		// controls and labels it creates.
		initComponents();
		applyConnInfoLocal();
		initCtrls();
	}

	@Override
	protected final void initCtrls() {
		// Each side's map holds a single control at index 0, since this panel has one rail per
		// side.
		Map<Integer, RailControl> left = new HashMap<>();
		left.put(0, leftRailControl);
		Map<Integer, RailControl> right = new HashMap<>();
		right.put(0, rightRailControl);
		ctrls.put(Side.Left, left);
		ctrls.put(Side.Right, right);
	}

	@Override
	protected String createStatusMsgPanelPart() {
		String s = "";
		// The body is empty, so the result is the empty string whether or not a connection is set.
		if (connInfo != null) {
		}
		return s;
	}

	@Override
	protected final void updateValues() {
		// Both the connection and its rig info must be present; otherwise the controls keep their
		// current values.
		if (connInfo == null || connInfo.getRigInfo() == null) {
			return;
		}
		// The flag stays true only while the controls are loaded from the connection, and is
		// cleared after both are set.
		updatingValues = true;

		leftRailControl.setValue(connInfo.getValue("MIN"));
		// Calling setDefault right after setValue stores the loaded value as the default that
		// revertValues later restores.
		leftRailControl.setDefault();

		rightRailControl.setValue(connInfo.getValue("MAX"));
		rightRailControl.setDefault();

		updatingValues = false;
	}

	@Override
	protected final void applyConnInfoLocal() {
		if (connInfo != null) {
			leftHeaderLabel.setText(connInfo.getType().getMinEnd());
			rightHeaderLabel.setText(connInfo.getType().getMaxEnd());
			// These names match the keys that updateValues reads from the connection.
			leftRailControl.setName("MIN");
			rightRailControl.setName("MAX");
			updateValues();
		}
		// This runs even with no connection, so the enabled state is applied in every case.
		enableGui();
	}

	@Override
	protected synchronized void enableGuiLocal() {
		leftRailControl.setEnabled(enable);
		leftHeaderLabel.setEnabled(enable);
		rightRailControl.setEnabled(enable);
		rightHeaderLabel.setEnabled(enable);
		centerPanel.setEnabled(enable);
		// When enabled, the active side gets its border; when disabled, both headers get the Empty
		// border so neither side looks selected.
		if (enable) {
			selectSide();
		} else {
			leftHeaderLabel.setBorder(Empty);
			rightHeaderLabel.setBorder(Empty);
		}
	}

	@Override
	public void revertValues() {
		// Each rail returns to the value stored by its last setDefault call, as made in
		// updateValues or currentValuesToDefault.
		leftRailControl.setValue(leftRailControl.getDef());
		rightRailControl.setValue(rightRailControl.getDef());
	}

	@Override
	public void clearValues() {
		// Zero lies inside the configured range of -32768 to 32768.
		leftRailControl.setValue(0);
		rightRailControl.setValue(0);
	}

	@Override
	public void currentValuesToDefault() {
		leftRailControl.setDefault();
		rightRailControl.setDefault();
	}

	/**
	 * select the appropriate side border depending on active side enum
	 */
	@Override
	public void selectSide() {
		// Any value other than Left, including null, marks the right header as selected.
		if (selectedSide == Side.Left) {
			leftHeaderLabel.setBorder(Selected);
			rightHeaderLabel.setBorder(Empty);
		} else {
			leftHeaderLabel.setBorder(Empty);
			rightHeaderLabel.setBorder(Selected);
		}
	}

	@Override
	public void quit() {
		super.quit();
	}

	@Override
	public String toString() {
		return super.toString();
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		leftRailPanel = new JPanel();
		leftRailControl = new RailControl();
		leftHeaderLabel = new JLabel();
		rightRailPanel = new JPanel();
		rightRailControl = new RailControl();
		rightHeaderLabel = new JLabel();
		centerPanel = new JPanel();
		jLabel1 = new JLabel();

		setLayout(new BorderLayout(3, 0));

		leftRailPanel.setLayout(new BorderLayout());

		// Both rails share this range, from -32768 to 32768.
		leftRailControl.setMax(32768);
		leftRailControl.setMin(-32768);
		leftRailControl.setVertical(true);
		leftRailControl.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				leftRailControlFocusGained(evt);
			}
		});
		leftRailControl.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				leftRailControlPropertyChange(evt);
			}
		});
		leftRailPanel.add(leftRailControl, BorderLayout.CENTER);

		// Adds bold to the label's existing style and enlarges the font by one point.
		leftHeaderLabel.setFont(leftHeaderLabel.getFont().deriveFont(leftHeaderLabel.getFont().getStyle() | Font.BOLD, leftHeaderLabel.getFont().getSize() + 1));
		leftHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		leftHeaderLabel.setText("near");
		leftHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		leftRailPanel.add(leftHeaderLabel, BorderLayout.NORTH);

		add(leftRailPanel, BorderLayout.WEST);

		rightRailPanel.setLayout(new BorderLayout());

		rightRailControl.setMax(32768);
		rightRailControl.setMin(-32768);
		// Only the right rail has showinfo turned on.
		rightRailControl.setShowinfo(true);
		rightRailControl.setVertical(true);
		rightRailControl.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				rightRailControlFocusGained(evt);
			}
		});
		rightRailControl.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				rightRailControlPropertyChange(evt);
			}
		});
		rightRailPanel.add(rightRailControl, BorderLayout.CENTER);

		rightHeaderLabel.setFont(rightHeaderLabel.getFont().deriveFont(rightHeaderLabel.getFont().getStyle() | Font.BOLD, rightHeaderLabel.getFont().getSize() + 1));
		rightHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
		rightHeaderLabel.setText("far");
		rightHeaderLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		rightRailPanel.add(rightHeaderLabel, BorderLayout.NORTH);

		add(rightRailPanel, BorderLayout.EAST);

		centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		centerPanel.setLayout(new BorderLayout());

		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		// This placeholder label fills the bevelled center panel between the two rails.
		jLabel1.setText("todo: add graph here");
		centerPanel.add(jLabel1, BorderLayout.CENTER);

		add(centerPanel, BorderLayout.CENTER);

	}

	private void leftRailControlPropertyChange(PropertyChangeEvent evt) {
		// The property name is compared case-insensitively, and any other property change is
		// ignored.
		if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
			sendValue(leftRailControl);
		}
	}

	private void rightRailControlPropertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equalsIgnoreCase("valueChange")) {
			sendValue(rightRailControl);
		}
	}

	private void leftRailControlFocusGained(FocusEvent evt) {
		// Gaining focus on a rail makes its side the active one.
		switchCtrlsSide(Side.Left);
	}

	private void rightRailControlFocusGained(FocusEvent evt) {
		switchCtrlsSide(Side.Right);
	}

	private JPanel centerPanel;
	private JLabel jLabel1;
	private JLabel leftHeaderLabel;
	private RailControl leftRailControl;
	private JPanel leftRailPanel;
	private JLabel rightHeaderLabel;
	private RailControl rightRailControl;
	private JPanel rightRailPanel;
}
