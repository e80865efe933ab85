/*
 * Builds the chroma section of a colour-match GUI. It has a Gain block and an Offset block, and
 * each pairs a two-axis ColormatchControl with a vertical Cr slider, a horizontal Cb slider and
 * two text fields; a hue editor sits below. Cr always maps to the control's Y axis and Cb to its X
 * axis. Dragging the control, dragging or clicking a slider, or pressing Enter or leaving a text
 * field copies the value into the other two views of that channel and fires a property change
 * under one of the public property names. The public set* methods let outside code mirror values
 * in without firing events. setMode locks or unlocks the section.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.text.MaskFormatter;

import zennotra.tb2gui.components.ColormatchControl;
import zennotra.tb2gui.components.SliderLabels;
import zennotra.tb2gui.lookandfeel.GuiDefaults;
import zennotra.tb2gui.panels.ScalarEditPanel;

/**
 * Enthält die Steuerelemente für die Farbkorrektur der Chroma-Kanäle.
 */
public class ColormatchChromaPanel extends JPanel {

	private static final long serialVersionUID = 8995330513094542871L;

	/** Minimum des Gain-Faders. */
	private static final double gainMin = -1.0;

	/** Defaultwert des Gain-Faders. */
	private static final double gainDefault = 0.0;

	/** Maximum des Gain-Faders. */
	private static final double gainMax = 1.0;

	/** Skalierung der Slider. (1000 -> 0.001) */
	private static final double gainSliderScale = 1000;

	/** Minimum des Offset-Faders. */
	private static final double offsetMin = -512.0;

	/** Defaultwert des Offset-Faders. */
	private static final double offsetDefault = 0.0;

	/** Maximum des Offset-Faders. */
	private static final double offsetMax = 512;

	/** Skalierung der Slider. (1 -> 1) */
	private static final double offsetSliderScale = 1;

	/** Minimum des Hue-Faders. */
	private static final double hueMin = -90.0;

	/** Defaultwert des Hue-Faders. */
	private static final double hueDefault = 0.0;

	/** Maximum des Hue-Faders. */
	private static final double hueMax = 90.0;

	/** Skalierung der Slider. (1000 -> 0.001) */
	private static final double hueSliderScale = 1000;

	/** Property-Name für den Offsetwert des Cr-Kanals. */
	public static final String propertyOffsetCr = "orm";

	/** Property-Name für den Offsetwert des Cb-Kanals. */
	public static final String propertyOffsetCb = "obm";

	/** Property-Name für den Gainwert des Cr-Kanals. */
	public static final String propertyGainCr = "srm";

	/** Property-Name für den Gainwert des Cb-Kanals. */
	public static final String propertyGainCb = "sbm";

	/** Property-Name für den Hue-Korrekturwert. */
	public static final String propertyHue = "crm";

	/** Headline-Label für das Panel "Chroma". */
	private JLabel headlineLabel;

	/** Container für das Gain-Control Panel. */
	private JPanel gainControlPanel;

	/** Slider der den Verstärkungsfaktor des Cr-Kanals regelt. */
	private JSlider gainCrSlider;

	/** Skalenmarker des Gain-Sliders. */
	private SliderLabels cr_gainMarkers = new SliderLabels(true, new double[]{1.0, 0.5, 0.0, -0.5, -1.0}, 5);

	/** Label für den Cr-Gain-Slider. */
	private JLabel gainCrLabel;

	/** Textfeld für den Verstärkungsfaktor des Cr-Kanals. */
	private JFormattedTextField gainCrTextField;

	/** Slider der den Verstärkungsfaktor des Cb-Kanals regelt. */
	private JSlider gainCbSlider;

	/** Skalenmarker des Gain-Sliders. */
	private SliderLabels cb_gainMarkers = new SliderLabels(false, new double[]{-1.0, -0.5, 0.0, 0.5, 1.0}, 10);

	/** Label für den Cb-Gain-Slider. */
	private JLabel gainCbLabel;

	/** Textfeld für den Verstärkungsfaktor des Cb-Kanals. */
	private JFormattedTextField gainCbTextField;

	/** Steuerelement zur Visualisierung und Einstellung Verstärkungsfaktor. */
	private ColormatchControl gain;

	/** Container für das Offset-Control Panel. */
	private JPanel offsetControlPanel;

	/** Slider der den Verschiebungsfaktor des Cr-Kanals regelt. */
	private JSlider offsetCrSlider;

	/** Skalenmarker des Offset-Sliders. */
	private SliderLabels cr_offsetMarkers = new SliderLabels(true, new int[]{512, 256, 0, -256, -512}, 10);

	/** Label für den Cr-Offset-Slider. */
	private JLabel offsetCrLabel;

	/** Textfeld für den Verschiebungsfaktor des Cr-Kanals. */
	private JFormattedTextField offsetCrTextField;

	/** Slider der den Verschiebungsfaktor des Cb-Kanals regelt. */
	private JSlider offsetCbSlider;

	/** Skalenmarker des Offset-Sliders. */
	private SliderLabels cb_offsetMarkers = new SliderLabels(false, new int[]{-512, -256, 0, 256, 512}, 10);

	/** Label für den Cb-Offset-Slider. */
	private JLabel offsetCbLabel;

	/** Textfeld für den Verschiebungsfaktor des Cb-Kanals. */
	private JFormattedTextField offsetCbTextField;

	/** Steuerelement zur Visualisierung und Einstellung Verschiebungsfaktor. */
	private ColormatchControl offset;

	/** Container für alle Bedienelemente zur Hue-Korrektur */
	private JPanel huePanel;

	/** Editpanel für die Hue-Korrektur */
	private ScalarEditPanel hueEdit;

	private ColormatchPanel parent_gui;
	/**
	 * Snapshot of the gain control's motion listeners, taken right after the drag handler is
	 * attached. disableAll removes element 0 and enableAll re-adds it, which switches control
	 * dragging off and on.
	 */
	private MouseMotionListener[] mouse_gain;
	/**
	 * Same snapshot for the offset control, used the same way by disableAll and enableAll.
	 */
	private MouseMotionListener[] mouse_off;

	/**
	 * getChromaPanel must run first, because the apply calls and the resize listener below read
	 * the sliders, text fields and controls that it creates.
	 */
	public ColormatchChromaPanel(ColormatchPanel parent) {
		parent_gui = parent;
		setOpaque(true);
		getChromaPanel();

			// Pushes each slider's starting value (0 in slider units) into its text field and its
			// control axis, so all three views agree from the start.
			applyGainCbSlider();
			applyGainCrSlider();
			applyOffsetCbSlider();
			applyOffsetCrSlider();

		// On each resize, the Cb sliders are set to the width of their control and the Cr sliders
		// to its height, so each slider's travel matches the square it drives. The marker font is
		// set back to 9 each time.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ce) {
				gainCbSlider.setSize(gain.getWidth(), gainCbSlider.getHeight());
				gainCrSlider.setSize(gainCrSlider.getWidth(), gain.getHeight());
				cb_gainMarkers.setFontSize(9);
				cr_gainMarkers.setFontSize(9);
				// Offset Control
				offsetCbSlider.setSize(offset.getWidth(), offsetCbSlider.getHeight());
				offsetCrSlider.setSize(offsetCrSlider.getWidth(), offset.getHeight());
				cb_offsetMarkers.setFontSize(9);
				cr_offsetMarkers.setFontSize(9);

			}
		});

	}

	/**
	 * Lays the section out on a three-row grid. The headline spans both columns in row 0, the gain
	 * and offset blocks share row 1 with weightx 0.5 each, and the hue panel spans row 2.
	 */
	private void getChromaPanel() {

		setLayout(new GridBagLayout());
		GridBagConstraints headlineLabelCons = new GridBagConstraints();
		headlineLabelCons.gridx = 0;
		headlineLabelCons.gridy = 0;
		headlineLabelCons.gridwidth = 2;
		headlineLabelCons.fill = GridBagConstraints.HORIZONTAL;
		headlineLabelCons.gridwidth = 2;
		headlineLabelCons.weightx = 1;
		headlineLabelCons.anchor = GridBagConstraints.NORTH;

		headlineLabel = new JLabel("Chroma");
		headlineLabel.setHorizontalAlignment(SwingConstants.CENTER);
		headlineLabel.setOpaque(true);
		headlineLabel.setForeground(Color.white);
		headlineLabel.setBackground(Color.lightGray);
		headlineLabel.setBorder(GuiDefaults.bottom);

		GridBagConstraints gainControlCons = new GridBagConstraints();
		gainControlCons.weightx = 0.5;
		gainControlCons.fill = GridBagConstraints.BOTH;
		gainControlCons.gridx = 0;
		gainControlCons.gridy = 1;

		GridBagConstraints offsetControlCons = new GridBagConstraints();
		offsetControlCons.weightx = 0.5;
		offsetControlCons.fill = GridBagConstraints.BOTH;
		offsetControlCons.gridx = 1;
		offsetControlCons.gridy = 1;

		GridBagConstraints hueCons = new GridBagConstraints();
		hueCons.anchor = GridBagConstraints.CENTER;
		hueCons.fill = GridBagConstraints.BOTH;
		hueCons.gridx = 0;
		hueCons.gridy = 2;
		hueCons.gridwidth = 2;
		hueCons.weightx = 1;

		add(headlineLabel, headlineLabelCons);
		add(getGainControlPanel(), gainControlCons);
		// Must come after the gain block. getOffsetCrSlider sizes itself from gain.getHeight(),
		// and gain is created only inside getGainControlPanel.
		add(getOffsetControlPanel(), offsetControlCons);
		add(getHuePanel(), hueCons);
	}

	/**
	 * Builds the gain block on its own grid and stores both the block and the control in fields.
	 * Column 0 holds the Cr text field, the vertical Cr slider and the Cr label. Column 1 holds
	 * the Cr markers and the Cb label. Column 2, rows 2 to 4, holds the control, the Cb markers
	 * and the Cb slider. Column 3 holds a spacer and the Cb text field.
	 */
	private JPanel getGainControlPanel() {
		gainControlPanel = new JPanel();
		gainControlPanel.setLayout(new GridBagLayout());
		GridBagConstraints vertMarkerCons = new GridBagConstraints();
		vertMarkerCons.insets = new Insets(0, 0, 0, 0);
		vertMarkerCons.fill = GridBagConstraints.VERTICAL;
		vertMarkerCons.ipadx = 22;
		GridBagConstraints horiMarkerCons = new GridBagConstraints();
		horiMarkerCons.insets = new Insets(0, 0, 0, 0);
		horiMarkerCons.fill = GridBagConstraints.HORIZONTAL;
		horiMarkerCons.ipady = 12;
		GridBagConstraints gainTextFieldCons = new GridBagConstraints();
		gainTextFieldCons.gridwidth = 2;
		gainTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
		gainTextFieldCons.anchor = GridBagConstraints.WEST;
		gainTextFieldCons.insets = new Insets(2, 2, 2, 2);
		GridBagConstraints gainCrSliderCons = new GridBagConstraints();
		gainCrSliderCons.insets =  new Insets(0, 2, 0, 0);
		gainCrSliderCons.fill = GridBagConstraints.VERTICAL;
		gainCrSliderCons.anchor = GridBagConstraints.CENTER;
		gainCrSliderCons.ipadx = 5;
		GridBagConstraints gainCbSliderCons = new GridBagConstraints();
		gainCbSliderCons.fill = GridBagConstraints.HORIZONTAL;
		gainCbSliderCons.anchor = GridBagConstraints.CENTER;
		gainCbSliderCons.ipady = 4;
		GridBagConstraints gainCbLabelCons = new GridBagConstraints();
		gainCbLabelCons.fill = GridBagConstraints.HORIZONTAL;
		gainCbLabelCons.anchor = GridBagConstraints.WEST;
		gainCbLabelCons.insets = new Insets(0, 0, 0, 0);
		GridBagConstraints gainCrLabelCons = new GridBagConstraints();
		gainCrLabelCons.fill = GridBagConstraints.HORIZONTAL;
		gainCrLabelCons.anchor = GridBagConstraints.WEST;
		gainCrLabelCons.insets = new Insets(0, 0, 0, 0);
		GridBagConstraints visualGainControlCons = new GridBagConstraints();
		visualGainControlCons.insets =  new Insets(0, 0, 0, 0);
		// GridBagLayout adds ipadx and ipady to the component's minimum size, so these 151-pixel
		// pads are what give the control its large square cell.
		visualGainControlCons.ipadx = 151;
		visualGainControlCons.ipady = 151;
		visualGainControlCons.anchor = GridBagConstraints.NORTHWEST;
		GridBagConstraints gainHeadLabelCons = new GridBagConstraints();
		gainHeadLabelCons.insets =  new Insets(5, 0, 0, 0);
		gainHeadLabelCons.fill = GridBagConstraints.BOTH;
		gainHeadLabelCons.anchor = GridBagConstraints.CENTER;
		gainHeadLabelCons.gridwidth = 5;

		gain = new ColormatchControl();
		gain.setName("gaincontrol");
		gain.setBorder(GuiDefaults.bevelGrayWhite);
		gain.setSize(new Dimension(150, 150));
		// Both axes of the gain control span -1.0 to 1.0, the same range the sliders and text
		// fields clamp to.
		gain.setMinMax(gainMin, gainMax, gainMin, gainMax);
		try {
			gain.addMouseListener(new MouseAdapter() {

				// Press and release are forwarded to the control along with the press position;
				// the drag handler below acts only while the control reports mouse input.
				public void mousePressed(MouseEvent mp) {
					gain.mousePressed(mp.getX(), mp.getY());
				}

				public void mouseReleased(MouseEvent e) {
					gain.mouseReleased();
				}

			});
			gain.addMouseMotionListener(new MouseAdapter() {

				public void mouseDragged(MouseEvent md) {
					if (gain.getMouseInput()) {
						// After the control takes the mouse position, the coordinates it reports
						// are copied to both text fields and both sliders. setValue on a slider
						// does not re-enter applyGain*Slider, because those run only from the
						// sliders' own mouse listeners, so no update loops back.
						gain.setCoordinatesByMouse(md.getX(), md.getY());
						double gainCr = gain.getYCoordinate();
						double gainCb = gain.getXCoordinate();
						setGainCrTextfield(gainCr);
						setGainCbTextfield(gainCb);
						setGainCrSlider(gainCr);
						setGainCbSlider(gainCb);
						// firePropertyChange skips equal old and new values. -10.0 lies outside
						// the range, so a drag that lands exactly on 0.0 still fires.
						firePropertyChange(propertyGainCr, -10.0, gainCr);
						firePropertyChange(propertyGainCb, -10.0, gainCb);
					}
				}
			});
		}
		catch (Throwable e) {
		}
		// Reads the gain control's motion listeners after the drag handler above has been
		// attached.
		mouse_gain = gain.getMouseMotionListeners();

		gainCrLabel = new JLabel();
		gainCrLabel.setText(" Cr");
		gainCbLabel = new JLabel();
		gainCbLabel.setText(" Cb");

		JLabel gainHeadLabel = new JLabel("Gain");
		gainHeadLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// x and y walk the grid cells. Each add uses the constraints as they stand at that moment,
		// because GridBagLayout copies the constraints on add.
		int x = 0, y = 0;
		gainHeadLabelCons.gridx = x;
		gainHeadLabelCons.gridy = y;
		gainControlPanel.add(gainHeadLabel, gainHeadLabelCons);
		y++;
		gainTextFieldCons.gridx = x;
		gainTextFieldCons.gridy = y;
		gainTextFieldCons.gridwidth = 2;
		gainControlPanel.add(getGainCrTextField(), gainTextFieldCons);
		y++;
		gainCrSliderCons.gridx = x;
		gainCrSliderCons.gridy = y;
		vertMarkerCons.gridx = x + 1;
		vertMarkerCons.gridy = y;
		gainControlPanel.add(cr_gainMarkers, vertMarkerCons);
		gainControlPanel.add(getGainCrSlider(), gainCrSliderCons);
		y++;
		gainCbLabelCons.gridx = x;
		gainCbLabelCons.gridy = y;
		gainControlPanel.add(gainCrLabel, gainCbLabelCons);
		y++;
		x++;
		gainCrLabelCons.gridx = x;
		gainCrLabelCons.gridy = y;
		gainControlPanel.add(gainCbLabel, gainCrLabelCons);
		// Jumps back to row 2 so the control sits level with the vertical Cr slider and its
		// markers, one column further right.
		y = 2;
		x++;
		visualGainControlCons.gridx = x;
		visualGainControlCons.gridy = y;
		gainControlPanel.add(gain, visualGainControlCons);
		y++;
		horiMarkerCons.gridx = x;
		horiMarkerCons.gridy = y;
		gainControlPanel.add(cb_gainMarkers, horiMarkerCons);
		y++;
		gainCbSliderCons.gridx = x;
		gainCbSliderCons.gridy = y;
		gainControlPanel.add(getGainCbSlider(), gainCbSliderCons);

		// Unsichtbares Distanzlabel neben dem Cb-Slider
		x++;
		// Spacer in column 3, row 3, beside the Cb markers. Its 50-pixel ipadx gives that column
		// width, and the Cb text field below it reuses the same column.
		GridBagConstraints distConstraints = new GridBagConstraints();
		distConstraints.gridx = x;
		distConstraints.gridy = y - 1;
		distConstraints.gridwidth = 1;
		distConstraints.fill = GridBagConstraints.BOTH;
		distConstraints.ipadx = 50;
		distConstraints.ipady = 0;
		JLabel dist = new JLabel(" ");
		// A font of size 0 keeps the label's text from adding to its size, so only the padding
		// shapes the cell.
		dist.setFont(new Font(dist.getFont().getFontName(), Font.PLAIN, 0));
		gainControlPanel.add(dist, distConstraints);
		// Reusing gainTextFieldCons is fine here, because the Cr field was added with its own copy
		// of the earlier values.
		gainTextFieldCons.gridx = x;
		gainTextFieldCons.gridy = y;
		gainTextFieldCons.gridwidth = 2;
		gainControlPanel.add(getGainCbTextField(), gainTextFieldCons);

		return gainControlPanel;
	}

	/**
	 * Created once and reused on later calls. Slider units are gain times 1000, so the range is
	 * -1000 to 1000 and, for example, a gain of 0.25 sits at 250.
	 */
	private JSlider getGainCbSlider() {
		if (gainCbSlider == null) {
			try {
				gainCbSlider = new JSlider((int) (gainMin * gainSliderScale), (int) (gainMax * gainSliderScale),
						(int) (gainDefault * gainSliderScale));
				gainCbSlider.setMaximumSize(new Dimension(100, 17));
				gainCbSlider.setPreferredSize(new Dimension(100, 17));
				// Applies only on mouse drags. Values set through setGainCbSlider never come back
				// through here.
				gainCbSlider.addMouseMotionListener(new MouseMotionAdapter() {
					public void mouseDragged(MouseEvent mc) {
						applyGainCbSlider();
					}
				});
				gainCbSlider.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent mcr) {
						headlineLabel.requestFocus();
					}
				});
				// mouseClicked fires only when press and release happen without moving away. Such
				// a click snaps the slider back to 0, applies it and fires the event, so a plain
				// click works as a reset.
				gainCbSlider.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent mcc) {
						gainCbSlider.setValue((int) gainDefault);
						applyGainCbSlider();
					}
				});

			}
			catch (Throwable e) {
			}
		}

		return gainCbSlider;
	}

	/**
	 * Parses the field's text, clamps it to [min, max] and writes any correction back into the
	 * field. Blank text becomes def, so "" returns 0.0 and shows "0.0". With a range of -1.0 to
	 * 1.0, "1.5" returns 1.0 and the field shows "1.0"; with -512 to 512, "-600" returns -512.0.
	 * Text such as "--" or "1.2." makes parseDouble throw, and callers catch that and change
	 * nothing.
	 */
	static double limitTextField(JFormattedTextField field, double def, double min, double max)
			throws NumberFormatException {
		double val = def;
		if (field.getText() == null || field.getText().trim().equals("")) {
			field.setText(String.valueOf(def));
		} else {
			val = Double.parseDouble(field.getText());
			if (val < min) {
				val = min;
				field.setText(String.valueOf(min));
			} else if (val > max) {
				val = max;
				field.setText(String.valueOf(max));
			}
		}
		return val;
	}

	/**
	 * Clamped text drives the Cb slider and the gain control's X axis, then fires propertyGainCb.
	 * If the text does not parse, the slider, the control and listeners are left unchanged.
	 */
	void applyGainCbTextfield() {
		try {
			double gainCb = limitTextField(gainCbTextField, gainDefault, gainMin, gainMax);
			setGainCbSlider(gainCb);
			gain.setXCoordinate(gainCb);
			// -10.0 lies outside the range, so an entered 0.0 still fires a property event.
			firePropertyChange(propertyGainCb, -10.0, gainCb);
		} catch (NumberFormatException nfe) {
		}
	}

	/**
	 * Cr counterpart of applyGainCbTextfield: the clamped value goes to the Cr slider and to the
	 * gain control's Y axis.
	 */
	void applyGainCrTextfield() {
		try {
			double gainCr = limitTextField(gainCrTextField, gainDefault, gainMin, gainMax);
			setGainCrSlider(gainCr);
			gain.setYCoordinate(gainCr);
			firePropertyChange(propertyGainCr, -10.0, gainCr);
		} catch (NumberFormatException nfe) {
		}
	}


	/**
	 * Same flow for the offset Cb channel. The range is -512 to 512, and -1000.0 serves as the
	 * always-different old value.
	 */
	void applyOffsetCbTextfield() {
		try {
			double offsetCb = limitTextField(offsetCbTextField, offsetDefault, offsetMin, offsetMax);
			setOffsetCbSlider(offsetCb);
			offset.setXCoordinate(offsetCb);
			firePropertyChange(propertyOffsetCb, -1000.0, offsetCb);
		} catch (NumberFormatException nfe) {
		}
	}

	/**
	 * Cr counterpart for the offset block: the value goes to the Cr slider and the offset
	 * control's Y axis.
	 */
	void applyOffsetCrTextfield() {
		try {
			double offsetCr = limitTextField(offsetCrTextField, offsetDefault, offsetMin, offsetMax);
			setOffsetCrSlider(offsetCr);
			offset.setYCoordinate(offsetCr);
			firePropertyChange(propertyOffsetCr, -1000.0, offsetCr);
		} catch (NumberFormatException nfe) {
		}
	}

	private JFormattedTextField getGainCbTextField() {
		if (gainCbTextField == null) {
			try {
				// Six characters from digits, '.' and '-', enough for a thousandths value such as
				// "-0.125". Invalid keystrokes are rejected outright.
				MaskFormatter nft = new MaskFormatter("******");
				nft.setValidCharacters(".-0123456789");
				nft.setAllowsInvalid(false);
				gainCbTextField = new JFormattedTextField(nft);
				// PERSIST keeps typed text when focus leaves, rather than reverting to the last
				// committed value, so the focusLost handler below can still read and apply it.
				gainCbTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				gainCbTextField.setEnabled(true);
				gainCbTextField.setText(String.valueOf(gainDefault));
				// Enter applies the text at once, without leaving the field.
				gainCbTextField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							applyGainCbTextfield();
						}
					}
				});
				// Leaving the field applies it as well, so a value is taken even without Enter.
				// Selecting all on focus gain lets new typing replace the old value.
				gainCbTextField.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent fe) {
						applyGainCbTextfield();
					}

					public void focusGained(FocusEvent fg) {
						gainCbTextField.selectAll();
					}
				});
			}
			catch (Throwable e) {
			}
		}

		return gainCbTextField;
	}

	/**
	 * Vertical Cr gain slider in the same 1000-per-unit scale as the Cb slider. It is sized from
	 * gain.getHeight(), so the control must be created and sized to 150x150 before this runs.
	 */
	private JSlider getGainCrSlider() {
		if (gainCrSlider == null) {
			try {
				gainCrSlider = new JSlider((int) (gainMin * gainSliderScale), (int) (gainMax * gainSliderScale),
						(int) (gainDefault * gainSliderScale));
				gainCrSlider.setOrientation(JSlider.VERTICAL);
				gainCrSlider.setMaximumSize(new Dimension(17, gain.getHeight()));
				gainCrSlider.setPreferredSize(new Dimension(17, gain.getHeight()));
				gainCrSlider.addMouseMotionListener(new MouseMotionAdapter() {
					public void mouseDragged(MouseEvent mc) {
						applyGainCrSlider();
					}
				});
				gainCrSlider.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent mcr) {
						headlineLabel.requestFocus();
					}
				});
				// A click without motion resets the Cr gain to 0 and applies it, as on the Cb
				// slider.
				gainCrSlider.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent mcc) {
						gainCrSlider.setValue((int) gainDefault);
						applyGainCrSlider();
					}
				});
			}
			catch (Throwable e) {
			}
		}

		return gainCrSlider;

	}

	/**
	 * Cr gain field with the same six-character mask, PERSIST behaviour and Enter and focus
	 * handling as the Cb field.
	 */
	private JFormattedTextField getGainCrTextField() {
		if (gainCrTextField == null) {
			try {
				MaskFormatter nft = new MaskFormatter("******");
				nft.setValidCharacters(".-0123456789");
				nft.setAllowsInvalid(false);
				gainCrTextField = new JFormattedTextField(nft);
				gainCrTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				gainCrTextField.setEnabled(true);
				gainCrTextField.setText(String.valueOf(gainDefault));
				gainCrTextField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							applyGainCrTextfield();
						}
					}
				});
				gainCrTextField.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent fe) {
						applyGainCrTextfield();
					}

					public void focusGained(FocusEvent fg) {
						gainCrTextField.selectAll();
					}
				});
			}
			catch (Throwable e) {
			}
		}

		return gainCrTextField;
	}

	/**
	 * Builds the offset block with the same grid as the gain block. It differs only in its range
	 * of -512 to 512 at one slider unit per step, a thin left border, and wider vertical markers
	 * (ipadx 28).
	 */
	private JPanel getOffsetControlPanel() {
		offsetControlPanel = new JPanel();
		offsetControlPanel.setLayout(new GridBagLayout());
		offsetControlPanel.setBorder(GuiDefaults.leftthinborder);
		GridBagConstraints vertMarkerCons = new GridBagConstraints();
		vertMarkerCons.insets = new Insets(0, 0, 0, 0);
		vertMarkerCons.fill = GridBagConstraints.VERTICAL;
		vertMarkerCons.ipadx = 28;
		GridBagConstraints horiMarkerCons = new GridBagConstraints();
		horiMarkerCons.insets = new Insets(0, 0, 0, 0);
		horiMarkerCons.fill = GridBagConstraints.HORIZONTAL;
		horiMarkerCons.ipady = 12;
		GridBagConstraints offsetTextFieldCons = new GridBagConstraints();
		offsetTextFieldCons.gridwidth = 2;
		offsetTextFieldCons.fill = GridBagConstraints.HORIZONTAL;
		offsetTextFieldCons.anchor = GridBagConstraints.WEST;
		offsetTextFieldCons.insets = new Insets(2, 2, 2, 2);
		GridBagConstraints offsetCrSliderCons = new GridBagConstraints();
		offsetCrSliderCons.insets =  new Insets(0, 2, 0, 0);
		offsetCrSliderCons.fill = GridBagConstraints.VERTICAL;
		offsetCrSliderCons.anchor = GridBagConstraints.CENTER;
		offsetCrSliderCons.ipadx = 5;
		GridBagConstraints offsetCbSliderCons = new GridBagConstraints();
		offsetCbSliderCons.fill = GridBagConstraints.HORIZONTAL;
		offsetCbSliderCons.anchor = GridBagConstraints.CENTER;
		offsetCbSliderCons.ipady = 4;
		GridBagConstraints offsetCbLabelCons = new GridBagConstraints();
		offsetCbLabelCons.fill = GridBagConstraints.HORIZONTAL;
		offsetCbLabelCons.anchor = GridBagConstraints.WEST;
		offsetCbLabelCons.insets = new Insets(0, 0, 0, 0);
		GridBagConstraints offsetCrLabelCons = new GridBagConstraints();
		offsetCrLabelCons.fill = GridBagConstraints.HORIZONTAL;
		offsetCrLabelCons.anchor = GridBagConstraints.WEST;
		offsetCrLabelCons.insets = new Insets(0, 0, 0, 0);
		GridBagConstraints visualOffsetControlCons = new GridBagConstraints();
		visualOffsetControlCons.ipadx = 151;
		visualOffsetControlCons.ipady = 151;
		visualOffsetControlCons.anchor = GridBagConstraints.NORTHWEST;
		GridBagConstraints offsetHeadLabelCons = new GridBagConstraints();
		offsetHeadLabelCons.insets =  new Insets(5, 0, 0, 0);
		offsetHeadLabelCons.fill = GridBagConstraints.HORIZONTAL;
		offsetHeadLabelCons.anchor = GridBagConstraints.CENTER;
		offsetHeadLabelCons.gridwidth = 5;

		offset = new ColormatchControl();
		offset.setName("offcontrol");
		offset.setBorder(GuiDefaults.bevelGrayWhite);
		offset.setSize(new Dimension(150, 150));
		// Both axes of the offset control span -512 to 512.
		offset.setMinMax(offsetMin, offsetMax, offsetMin, offsetMax);
		try {
			offset.addMouseListener(new MouseAdapter() {

				public void mousePressed(MouseEvent mp) {
					offset.mousePressed(mp.getX(), mp.getY());
				}

				public void mouseReleased(MouseEvent e) {
					offset.mouseReleased();
				}
			});
			offset.addMouseMotionListener(new MouseAdapter() {

				public void mouseDragged(MouseEvent md) {
					// Same flow as the gain drag: Y becomes Cr and X becomes Cb, copied into both
					// text fields and both sliders before the events fire.
					if (offset.getMouseInput()) {
						offset.setCoordinatesByMouse(md.getX(), md.getY());
						double offsetCr = offset.getYCoordinate();
						double offsetCb = offset.getXCoordinate();
						setOffsetCrTextfield(offsetCr);
						setOffsetCbTextfield(offsetCb);
						setOffsetCrSlider(offsetCr);
						setOffsetCbSlider(offsetCb);
						// -1000.0 lies outside the range, so a drag that ends exactly on 0.0
						// still fires an event.
						firePropertyChange(propertyOffsetCr, -1000.0, offsetCr);
						firePropertyChange(propertyOffsetCb, -1000.0, offsetCb);
					}
				}
			});
		}
		catch (Throwable e) {
		}
		// Reads the offset control's motion listeners after its drag handler is attached, for
		// disableAll and enableAll.
		mouse_off = offset.getMouseMotionListeners();
		offsetCrLabel = new JLabel();
		offsetCrLabel.setText(" Cr");
		offsetCbLabel = new JLabel();
		offsetCbLabel.setText(" Cb");

		JLabel offsetHeadLabel = new JLabel("Offset");
		offsetHeadLabel.setHorizontalAlignment(SwingConstants.CENTER);
		int x = 0, y = 0;
		offsetHeadLabelCons.gridx = x;
		offsetHeadLabelCons.gridy = y;
		offsetControlPanel.add(offsetHeadLabel, offsetHeadLabelCons);
		y++;
		offsetTextFieldCons.gridx = x;
		offsetTextFieldCons.gridy = y;
		offsetTextFieldCons.gridwidth = 2;
		offsetControlPanel.add(getOffsetCrTextField(), offsetTextFieldCons);
		y++;
		offsetCrSliderCons.gridx = x;
		offsetCrSliderCons.gridy = y;
		vertMarkerCons.gridx = x + 1;
		vertMarkerCons.gridy = y;
		offsetControlPanel.add(cr_offsetMarkers, vertMarkerCons);
		offsetControlPanel.add(getOffsetCrSlider(), offsetCrSliderCons);
		y++;
		offsetCbLabelCons.gridx = x;
		offsetCbLabelCons.gridy = y;
		offsetControlPanel.add(offsetCrLabel, offsetCbLabelCons);
		y++;
		x++;
		offsetCrLabelCons.gridx = x;
		offsetCrLabelCons.gridy = y;
		offsetControlPanel.add(offsetCbLabel, offsetCrLabelCons);
		// Returns to row 2 so the offset control lines up with its Cr slider, as in the gain
		// block.
		y = 2;
		x++;
		visualOffsetControlCons.gridx = x;
		visualOffsetControlCons.gridy = y;
		offsetControlPanel.add(offset, visualOffsetControlCons);
		y++;
		horiMarkerCons.gridx = x;
		horiMarkerCons.gridy = y;
		offsetControlPanel.add(cb_offsetMarkers, horiMarkerCons);
		y++;
		offsetCbSliderCons.gridx = x;
		offsetCbSliderCons.gridy = y;
		offsetControlPanel.add(getOffsetCbSlider(), offsetCbSliderCons);

		// Unsichtbares Distanzlabel neben dem Cb-Slider
		x++;
		GridBagConstraints distConstraints = new GridBagConstraints();
		distConstraints.gridx = x;
		distConstraints.gridy = y - 1;
		distConstraints.gridwidth = 1;
		distConstraints.fill = GridBagConstraints.BOTH;
		distConstraints.ipadx = 50;
		distConstraints.ipady = 0;
		JLabel dist = new JLabel(" ");
		dist.setFont(new Font(dist.getFont().getFontName(), Font.PLAIN, 0));
		offsetControlPanel.add(dist, distConstraints);
		offsetTextFieldCons.gridx = x;
		offsetTextFieldCons.gridy = y;
		offsetTextFieldCons.gridwidth = 2;
		offsetControlPanel.add(getOffsetCbTextField(), offsetTextFieldCons);

		return offsetControlPanel;
	}

	private JSlider getOffsetCbSlider() {

		if (offsetCbSlider == null) {
			try {
				// The scale is 1, so slider positions equal offset values directly: 128 on the
				// slider is an offset of 128.0.
				offsetCbSlider = new JSlider((int) offsetMin, (int) offsetMax, (int) (offsetDefault));
				offsetCbSlider.setMaximumSize(new Dimension(100, 17));
				offsetCbSlider.setPreferredSize(new Dimension(100, 17));
				offsetCbSlider.addMouseMotionListener(new MouseMotionAdapter() {
					public void mouseDragged(MouseEvent mb) {
						applyOffsetCbSlider();
					}
				});
				offsetCbSlider.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent mbr) {
						headlineLabel.requestFocus();
					}
				});
				offsetCbSlider.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent mbc) {
						// A click without motion resets the Cb offset to 0 and applies it.
						offsetCbSlider.setValue((int) offsetDefault);
						applyOffsetCbSlider();
					}
				});
			}
			catch (Throwable e) {
			}
		}

		return offsetCbSlider;
	}

	/**
	 * Offset fields accept the same six characters and use the same Enter and focus handling as
	 * the gain fields; applied values are clamped to -512 to 512.
	 */
	private JFormattedTextField getOffsetCbTextField() {

		if (offsetCbTextField == null) {
			try {
				// Six characters, as the gain fields, so "-512.0" fits.
				MaskFormatter nft = new MaskFormatter("******");
				nft.setValidCharacters(".-0123456789");
				nft.setAllowsInvalid(false);
				offsetCbTextField = new JFormattedTextField(nft);
				offsetCbTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				offsetCbTextField.setEnabled(true);
				offsetCbTextField.setText(String.valueOf(offsetDefault));
				offsetCbTextField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							applyOffsetCbTextfield();
						}
					}
				});
				offsetCbTextField.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent fe) {
						applyOffsetCbTextfield();
					}

					public void focusGained(FocusEvent fg) {
						offsetCbTextField.selectAll();
					}
				});
			}
			catch (Throwable e) {
			}
		}
		return offsetCbTextField;
	}

	private JSlider getOffsetCrSlider() {
		if (offsetCrSlider == null) {
			try {
				offsetCrSlider = new JSlider((int) offsetMin, (int) offsetMax, (int) offsetDefault);
				offsetCrSlider.setOrientation(JSlider.VERTICAL);
				// Takes its height from the gain control, not the offset control. Both are set to
				// 150x150, so the sizes match.
				offsetCrSlider.setMaximumSize(new Dimension(17, gain.getHeight()));
				offsetCrSlider.setPreferredSize(new Dimension(17, gain.getHeight()));
				offsetCrSlider.addMouseMotionListener(new MouseMotionAdapter() {
					public void mouseDragged(MouseEvent mb) {
						applyOffsetCrSlider();
					}
				});
				offsetCrSlider.addMouseListener(new MouseAdapter() {
					public void mouseReleased(MouseEvent mbr) {
						headlineLabel.requestFocus();
					}
				});
				offsetCrSlider.addMouseListener(new MouseAdapter() {
					public void mouseClicked(MouseEvent mbc) {
						offsetCrSlider.setValue((int) offsetDefault);
						applyOffsetCrSlider();
					}
				});

			}
			catch (Throwable e) {
			}
		}

		return offsetCrSlider;
	}

	/**
	 * Cr offset field, built like the Cb one and applied through applyOffsetCrTextfield.
	 */
	private JFormattedTextField getOffsetCrTextField() {
		if (offsetCrTextField == null) {
			try {
				MaskFormatter nft = new MaskFormatter("******");
				nft.setValidCharacters(".-0123456789");
				nft.setAllowsInvalid(false);
				offsetCrTextField = new JFormattedTextField(nft);
				offsetCrTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				offsetCrTextField.setEnabled(true);
				offsetCrTextField.setText(String.valueOf(offsetDefault));
				offsetCrTextField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							applyOffsetCrTextfield();
						}
					}
				});
				offsetCrTextField.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent fe) {
						applyOffsetCrTextfield();
					}

					public void focusGained(FocusEvent fg) {
						offsetCrTextField.selectAll();
					}
				});
			}
			catch (Throwable e) {
			}
		}

		return offsetCrTextField;
	}

	/**
	 * Hosts the horizontal hue editor with a range of -90 to 90, a default of 0 and a slider scale
	 * of 1000.
	 */
	private JPanel getHuePanel() {
		huePanel = new JPanel();
		huePanel.setLayout(new GridBagLayout());
		huePanel.setBorder(GuiDefaults.topThinlight);

		GridBagConstraints hueEditCons = new GridBagConstraints();
		hueEditCons.gridx = 0;
		hueEditCons.fill = GridBagConstraints.HORIZONTAL;
		hueEditCons.gridwidth = 2;
		hueEditCons.weightx = 1;
		hueEditCons.weighty = 1;
		hueEditCons.anchor = GridBagConstraints.NORTH;

		hueEdit = new ScalarEditPanel();
		hueEdit.setVertical(false);
		hueEdit.setInfo("Hue");
		hueEdit.setRange(hueMin, hueMax);
		hueEdit.setDefault(hueDefault);
		hueEdit.setSliderScale(hueSliderScale);
		hueEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange(propertyHue, evt.getOldValue(), evt.getNewValue());
			}
		});

		huePanel.add(hueEdit, hueEditCons);

		return huePanel;
	}

	/**
	 * Looks only at the direct children of this panel and of the three sub-panels, not deeper.
	 * Each unnamed non-label child is disabled, which includes the sub-panels, sliders, text
	 * fields, markers and the hue editor. The two named controls are not disabled; instead their
	 * saved drag listener is removed, so they stay visible but no longer respond to dragging.
	 */
	private void disableAll() {
		Vector<Component[]> all_comps = new Vector<Component[]>();
		all_comps.addElement(getComponents());
		all_comps.addElement(gainControlPanel.getComponents());
		all_comps.addElement(offsetControlPanel.getComponents());
		all_comps.addElement(huePanel.getComponents());
		all_comps.trimToSize();
		for (int j = 0; j < all_comps.size(); j++) {
			Component[] comps = all_comps.get(j);
			for (int i = 0; i < comps.length; i++) {
				// Only the gain and offset controls get names in this class, so a null name marks
				// every other component. Labels are skipped and stay enabled.
				if (comps[i].getName() == null) {
					if (!(comps[i] instanceof JLabel)) {
						comps[i].setEnabled(false);
					}
				}else if (comps[i].getName().equals("gaincontrol")) {
					// Removing a listener that is not registered does nothing in AWT, so calling
					// disableAll twice in a row is harmless.
					gain.removeMouseMotionListener(mouse_gain[0]);
				} else if (comps[i].getName().equals("offcontrol")) {
					offset.removeMouseMotionListener(mouse_off[0]);
				}
			}
		}
	}

	/**
	 * Mirror of disableAll: re-enables unnamed non-label components and re-adds the saved drag
	 * listeners. Calling it twice in a row keeps a single copy of each listener.
	 */
	private void enableAll() {
		Vector<Component[]> all_comps = new Vector<Component[]>();
		all_comps.addElement(getComponents());
		all_comps.addElement(gainControlPanel.getComponents());
		all_comps.addElement(offsetControlPanel.getComponents());
		all_comps.addElement(huePanel.getComponents());
		all_comps.trimToSize();
		for (int j = 0; j < all_comps.size(); j++) {
			Component[] comps = all_comps.get(j);
			for (int i = 0; i < comps.length; i++) {
				if (comps[i].getName() == null) {
					if (!(comps[i] instanceof JLabel)) {
						comps[i].setEnabled(true);
					}
				} else if (comps[i].getName().equals("gaincontrol")) {
					gain.removeMouseMotionListener(mouse_gain[0]);
					gain.addMouseMotionListener(mouse_gain[0]);
				} else if (comps[i].getName().equals("offcontrol")) {
					offset.removeMouseMotionListener(mouse_off[0]);
					offset.addMouseMotionListener(mouse_off[0]);
				}
			}
		}
	}

	
	/**
	 * Converts to slider units and truncates toward zero: 0.4567 becomes 456 and -0.4567 becomes
	 * -456, so the slider resolves steps of 0.001. It fires no event and leaves the text field as
	 * it is.
	 */
	public void setGainCrSlider(double gainCr) {
		gainCrSlider.setValue((int) (gainCr * gainSliderScale));
	}

	public void setGainCbSlider(double gainCb) {
		gainCbSlider.setValue((int) (gainCb * gainSliderScale));
	}

	/**
	 * With a scale of 1 the fraction is dropped: 100.9 becomes 100 and -100.9 becomes -100.
	 */
	public void setOffsetCrSlider(double offsetCr) {
		offsetCrSlider.setValue((int) (offsetCr * offsetSliderScale));
	}

	public void setOffsetCbSlider(double offsetCb) {
		offsetCbSlider.setValue((int) (offsetCb * offsetSliderScale));
	}


	/**
	 * Arguments are in X, Y order (Cb, then Cr). Outside values are ignored while the user drags
	 * the control, so an outside update does not move the point under the mouse. Sliders and text
	 * fields are not touched, and no event fires.
	 */
	public void setOffsetControl(double offsetCb, double offsetCr) {
		if (!offset.getMouseInput()) {
			offset.setCoordinates(offsetCb, offsetCr);
		}
	}

	/**
	 * Same as setOffsetControl for the gain control, with Cb on X and Cr on Y.
	 */
	public void setGainControl(double gainCb, double gainCr) {
		if (!gain.getMouseInput()) {
			gain.setCoordinates(gainCb, gainCr);
		}
	}

	/**
	 * Reads the Cb slider back into gain units; for example, -250 gives -0.25. That value goes to
	 * the Cb text field (unless it has focus) and to the gain control's X axis.
	 */
	public void applyGainCbSlider() {
		double gainCb = gainCbSlider.getValue() / gainSliderScale;
		setGainCbTextfield(gainCb);
		gain.setXCoordinate(gainCb);

		// -10.0 lies outside the gain range (-1000.0 outside the offset range), so the old and new
		// values always differ and the event always fires, even for 0.0.
		firePropertyChange(propertyGainCb, -10.0, gainCb);
	}

	/**
	 * Example: a Cr slider at 1000 gives 1.0, which goes to the Cr text field and the gain
	 * control's Y axis.
	 */
	public void applyGainCrSlider() {
		double gainCr = gainCrSlider.getValue() / gainSliderScale;
		setGainCrTextfield(gainCr);
		gain.setYCoordinate(gainCr);

		firePropertyChange(propertyGainCr, -10.0, gainCr);
	}

	/**
	 * Slider units equal offset units, so 128 becomes 128.0 in the Cb field and on the offset
	 * control's X axis.
	 */
	public void applyOffsetCbSlider() {
		double offsetCb = offsetCbSlider.getValue() / offsetSliderScale;
		setOffsetCbTextfield(offsetCb);
		offset.setXCoordinate(offsetCb);

		firePropertyChange(propertyOffsetCb, -1000.0, offsetCb);
	}

	/**
	 * Cr counterpart: the slider value goes to the Cr field and the offset control's Y axis, then
	 * the event fires with -1000.0 as the old value.
	 */
	public void applyOffsetCrSlider() {
		double offsetCr = offsetCrSlider.getValue() / offsetSliderScale;
		setOffsetCrTextfield(offsetCr);
		offset.setYCoordinate(offsetCr);

		firePropertyChange(propertyOffsetCr, -1000.0, offsetCr);
	}

	/**
	 * Every other mode, including negative values, unlocks the controls. Both paths can be
	 * repeated with the same mode without piling up listeners or changing anything further.
	 */
	public void setMode(int mode) {
		// In den Modi 0 und 1 sind die Chroma-Regler gesperrt
		if (mode != 0 && mode != 1) {
			enableAll();
		}
		else {
			disableAll();
		}
	}

	/**
	 * Passes the value straight to the hue editor. Any "value" event the editor raises as a result
	 * reaches listeners as propertyHue through the forwarder set up in getHuePanel.
	 */
	public void setHueEdit(double y) {
		hueEdit.setValue(y);
	}

	/**
	 * Skipped while the field has focus, so an outside or slider update does not overwrite text
	 * the user is typing; that text is applied on Enter or focus loss. String.valueOf(-256.0)
	 * gives "-256.0".
	 */
	public void setOffsetCbTextfield(double cb) {
		if (!offsetCbTextField.hasFocus()) {
			offsetCbTextField.setText(String.valueOf(cb));
		}
	}

	public void setOffsetCrTextfield(double cr) {
		if (!offsetCrTextField.hasFocus()) {
			offsetCrTextField.setText(String.valueOf(cr));
		}
	}

	/**
	 * Same focus rule for the Cb gain field; for example, -0.25 is shown as "-0.25".
	 */
	public void setGainCbTextfield(double cb) {
		if (!gainCbTextField.hasFocus()) {
			gainCbTextField.setText(String.valueOf(cb));
		}
	}

	/**
	 * Same focus rule for the Cr gain field.
	 */
	public void setGainCrTextfield(double cr) {
		if (!gainCrTextField.hasFocus()) {
			gainCrTextField.setText(String.valueOf(cr));
		}
	}

}
