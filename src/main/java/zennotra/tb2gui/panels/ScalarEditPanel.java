package zennotra.tb2gui.panels;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor of one number: a name, a slider, a text field and a button that restores the default.
 * The slider works in steps of 1/sliderScale. A change by the user fires the property "value"
 * with the old and new value as Double; {@link #setValue(double)} only shows a value and fires
 * nothing, so device updates are not sent back.
 */
public class ScalarEditPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JLabel infoLabel = new JLabel();
	private final JSlider slider = new JSlider();
	private final JTextField valueField = new JTextField(6);
	private final JButton defaultButton = new JButton("Default");

	private double min = 0.0;
	private double max = 1.0;
	private double defaultValue = 0.0;
	private double sliderScale = 1.0;
	private double value = 0.0;
	private boolean vertical = false;
	/** Raised while the components are set from code, so their listeners stay quiet. */
	private boolean updating = false;

	public ScalarEditPanel()
	{
		setLayout(new GridBagLayout());
		valueField.setHorizontalAlignment(SwingConstants.RIGHT);
		defaultButton.setMargin(new Insets(0, 4, 0, 4));
		defaultButton.setToolTipText("Set to default value");

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Slider positions are whole steps; with sliderScale 100, position 37 gives 0.37.
				if (!updating)
					userChange(slider.getValue() / sliderScale);
			}
		});
		valueField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fieldEntered();
			}
		});
		// Leaving the field commits the text as Enter does; committing the same value again fires
		// nothing.
		valueField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				fieldEntered();
			}
		});
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				userChange(defaultValue);
			}
		});
		layoutComponents();
		updateComponents();
	}

	private void layoutComponents()
	{
		removeAll();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		if (vertical)
		{
			slider.setOrientation(JSlider.VERTICAL);
			c.gridx = 0;
			c.gridy = 0;
			add(infoLabel, c);
			c.gridy = 1;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.VERTICAL;
			add(slider, c);
			c.weighty = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridy = 2;
			add(valueField, c);
			c.gridy = 3;
			add(defaultButton, c);
		}
		else
		{
			slider.setOrientation(JSlider.HORIZONTAL);
			c.gridy = 0;
			c.gridx = 0;
			c.gridwidth = 3;
			c.anchor = GridBagConstraints.WEST;
			add(infoLabel, c);
			c.gridwidth = 1;
			c.gridy = 1;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(slider, c);
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.gridx = 1;
			add(valueField, c);
			c.gridx = 2;
			add(defaultButton, c);
		}
		revalidate();
	}

	private void fieldEntered()
	{
		// Ignored while the components are being set from code, the same guard the slider uses.
		if (updating)
			return;
		try
		{
			userChange(Double.parseDouble(valueField.getText().trim()));
		}
		catch (NumberFormatException ex)
		{
			// Unparseable text is replaced by the current value and nothing fires.
			updateComponents();
		}
	}

	/**
	 * A value chosen by the user: limited to the range, shown, and fired if it changed.
	 */
	private void userChange(double newValue)
	{
		double old = value;
		value = clamp(newValue);
		updateComponents();
		// Exact comparison: pressing Default at the default, or a clamp back to the same value,
		// fires nothing.
		if (old != value)
			firePropertyChange("value", Double.valueOf(old), Double.valueOf(value));
	}

	private double clamp(double v)
	{
		return Math.max(min, Math.min(max, v));
	}

	private void updateComponents()
	{
		updating = true;
		// Bounds and position are rounded to whole steps; with min 0.005 and sliderScale 100 the
		// minimum becomes 1.
		slider.setMinimum((int) Math.round(min * sliderScale));
		slider.setMaximum((int) Math.round(max * sliderScale));
		slider.setValue((int) Math.round(value * sliderScale));
		// Shown to three decimals, so 0.12345 appears as 0.123; the value itself keeps full
		// precision.
		valueField.setText(String.valueOf(Math.round(value * 1000.0) / 1000.0));
		updating = false;
	}

	public void setVertical(boolean vertical)
	{
		this.vertical = vertical;
		layoutComponents();
	}

	public void setInfo(String info)
	{
		infoLabel.setText(info);
	}

	public void setRange(double min, double max)
	{
		this.min = min;
		this.max = max;
		// The current value is pulled into the new range without firing "value".
		value = clamp(value);
		updateComponents();
	}

	public void setDefault(double defaultValue)
	{
		this.defaultValue = defaultValue;
		defaultButton.setToolTipText("Set to default value " + defaultValue);
	}

	/**
	 * @param sliderScale slider steps per unit of the value, e.g. 100 for steps of 0.01
	 */
	public void setSliderScale(double sliderScale)
	{
		this.sliderScale = sliderScale;
		updateComponents();
	}

	public double getValue()
	{
		return value;
	}

	/**
	 * Shows the value (limited to the range) without firing "value".
	 */
	public void setValue(double value)
	{
		this.value = clamp(value);
		updateComponents();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// In Swing, setEnabled on a container does not reach its children, so each one is set
		// here.
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
		valueField.setEnabled(enabled);
		defaultButton.setEnabled(enabled);
	}
}
