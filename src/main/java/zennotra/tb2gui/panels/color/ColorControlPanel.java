/*
 * Builds a Swing panel that turns contrast, brightness, hue, saturation and a colorize tint into
 * one 3x3 color matrix with an offset vector, and stores it in the shared state under "mcr". The
 * same panel also lets the RGB ("mcr") and YCbCr ("mcy") matrices be edited directly. Sliders, the
 * hue/saturation and hex/amount text fields, and drags on the color picker all end in applyCBHS.
 * That method rebuilds the matrix, shows it in the RGB matrix panel and writes it to the state.
 * Incoming updates for the four subscribed mnemonics go through updateComponent, which refreshes
 * the enable box, demo image, picker and both matrix panels. Most components are created only in
 * getContentPane, and the enable box only in getRightIcon, so both must run before updates arrive.
 * Between a mouse press and the drags that follow, oldX, oldY and moveMode carry the picker's
 * state.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import zennotra.tb2basics.Matrix;
import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.Colorpicker;
import zennotra.tb2gui.components.Draw_Image;
import zennotra.tb2gui.lookandfeel.GuiDefaults;
import zennotra.tb2gui.panels.ImagePanel;
import zennotra.tb2gui.panels.ScalarEditPanel;
import zennotra.tb2gui.panels.StatePanel;

/**
 * @brief Panel for basic artistic color control.
 *
 * Contrast, Brightness, Hue and Saturation are selectable with the mouse or directly from text fields.
 * They are editable in Matrix form.
 * Basic lock functions are implemented.
 * <p>
 * mcr + mcy, aco + cco
 * </p>
 *
 */
public class ColorControlPanel extends StatePanel implements ActionListener
{
	/**  Unity matrix*/
	private static final String unityMatrix = "(1,0,0, 0,1,0, 0,0,1)(0,0,0)";
	/**
	 * Passed to the StatePanel constructor.
	 */
	private static final String name = "Artistic Color";
	/**
	 * Contrast is the diagonal factor of the matrix, so the default of 1 leaves each channel's
	 * scale unchanged.
	 */
	private static final double contrastMin = 0.0;
	private static final double contrastDefault = 1.0;
	private static final double contrastMax = 4.0;
	/**
	 * Handed to ScalarEditPanel.setSliderScale, like brightnessSliderScale.
	 */
	private static final double contrastSliderScale = 1000;
	/**
	 * Brightness is the offset-vector entry for each channel, so the default of 0 adds nothing.
	 */
	private static final double brightnessMin = -1.0;
	private static final double brightnessDefault = 0.0;
	private static final double brightnessMax = 1.0;
	private static final double brightnessSliderScale = 1000;
	/**
	 * Lists the mnemonics updateComponent reacts to, the same four that addUpdateStrings
	 * subscribes. "lco" and "wco" are registered but not listed, so their updates are ignored
	 * here.
	 */
	private static final Vector<String> getMNEMOS()
	{
		Vector<String> v = new Vector<String>();
		v.add("mcr");
		v.add("mcy");
		v.add("aco");
		v.add("cco");
		return v;
	}
	/**
	 * Static and built once, so every instance filters updates against the same list.
	 */
	private static final Vector<String> updateStrings =
		getMNEMOS();
	/**  RGB matrix panel*/
	private MatrixPanel rgbMatrix;
	/**  YCbCr matrix panel*/
	private MatrixPanel ycbcrMatrix;
	/**  Enable button*/
	private JCheckBox enableCheckBox;
	/**  Graphics panel*/
	private JPanel graphicsPanel;
	/**  Demo image, used for visible feedback*/
	private Draw_Image di;
	/**  Demo image preview panel*/
	private JPanel previewPanel;
	/**  Slider panel for controls*/
	private JPanel sliderPanel;
	/**  Warning label shown when the values are not actual*/
	private JLabel noActualValueLabel;
	/**  Contrast control panel*/
	private ScalarEditPanel contrastEdit;
	/**  Brightness control panel*/
	private ScalarEditPanel brightnessEdit;
	/**  Builtin color picker*/
	private Colorpicker cp;
	/**  Panel for color hex and amount values*/
	private JPanel rgbhexPanel;
	/**  Field for color hex value*/
	private JFormattedTextField rgbhexTextField;
	/**  Lock color hex field*/
	private JCheckBox hexlock;
	/**  Field for saturation amount value*/
	private JFormattedTextField rgbsatAmountTextField;
	/**  Lock amount field*/
	private JCheckBox amountlock;
	/**  Amount label*/
	private JLabel amount;
	/**  Reset color button*/
	private JButton resetCol;
	/**  HueSaturationControl panel*/
	private JPanel hsbPanel;
	/**  Hue label*/
	private JLabel h;
	/**  Hue control field*/
	protected JFormattedTextField hTextField;
	/**  Lock hue field*/
	private JCheckBox hlock;
	/**  Saturation label*/
	private JLabel s;
	/**  Saturation control field*/
	protected JFormattedTextField sTextField;
	/**  Lock saturation field*/
	private JCheckBox slock;
	/**  Reset hue saturation button*/
	private JButton resetHSB;
	/**  Mouse x position variable*/
	private int oldX;
	/**  Mouse y position variable*/
	private int oldY;
	/**  Mouse move mode (hue, sat or color)*/
	private int moveMode = 0;
	/**  Last received mcr string*/
	private String oldMCR = "";
	/**
	 * Constructor.
	 *
	 * @param su  StateUpdate
	 * @param icon  Passed to the StatePanel
	 * @param close  Passed to the StatePanel
	 */
	public ColorControlPanel(StateUpdate su, boolean icon, boolean close)
	{
		super( name, su, icon, close );
		// Registration happens at construction, before any content or update subscription exists.
		addToSUParameterMap();
	}
	/**
	 * Registers the parameters used by this panel.
	 */
	public void addToSUParameterMap()
	{
		// the parameters this panel needs
		su.addParameter( "cco", 3 );
		// The numeric second arguments are passed through unchanged to StateUpdate.addParameter.
		su.addParameter( "lco", 3 );
		su.addParameter( "aco", 3 );
		su.addParameter( "wco", 0 );
		// Both matrices start as unityMatrix: nine matrix entries forming the identity, followed
		// by a zero offset vector.
		su.addParameter( "mcr", 2, unityMatrix );
		su.addParameter( "mcy", 2, unityMatrix );
	}
	/**
	 * This adds the updateStrings for the matrices and the enable flags.
	 */
	public void addUpdateStrings()
	{
		// ?mcr
		su.addToUpdate( "[?mcr]" );
		// ?mcy
		su.addToUpdate( "[?mcy]" );
		// ?aco
		su.addToUpdate( "[?aco]" );
		// ?cco
		su.addToUpdate( "[?cco]" );
	}
	/**
	 * Unsubscribe the updateStrings.
	 */
	public void removeUpdateStrings()
	{
		// These strings must match those in addUpdateStrings exactly for the subscriptions to be
		// dropped.
		su.removeFromUpdate( "[?mcr]" );
		su.removeFromUpdate( "[?mcy]" );
		su.removeFromUpdate( "[?aco]" );
		su.removeFromUpdate( "[?cco]" );
	}
	/**
	 *  Method, creating and returning the panel.
	 *
	 * @return JPanel containing the Panel
	 */
	public JPanel getContentPane()
	{
		// demo image shown in the graphics panel
		di = new Draw_Image(false);
		// The demo image is fixed at 250x250, the same size the preview ImagePanel is scaled to.
		di.setPreferredSize(new Dimension(250,250));

		rgbMatrix = new MatrixPanel(true, "RGB", " R", " G", " B");
		// Fires on the RGB panel's "matrix" property. The matrix is always written to "mcr" first.
		// A null new value clears the YCbCr panel and resets the controls. Any other value raises
		// the warning, because the controls no longer describe a hand-edited matrix.
		rgbMatrix.addPropertyChangeListener("matrix", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				su.setParam("mcr", rgbMatrix.getMatrix());
				if(evt.getNewValue() == null)
				{	//reset ycbcrMatrix, since rgbMatrix went null or had an error
					ycbcrMatrix.clear();
					// setIdentityValues ends in applyCBHS, which overwrites "mcr" and the RGB
					// display with the matrix built from the reset controls. The value written
					// just above is therefore replaced.
					setIdentityValues();
					resetValueWarning();
				}
				else
					setValueWarning();
				getSetChanged(false);
			}
		});
		ycbcrMatrix = new MatrixPanel(true, "YCbCr", " Y", "Cb", "Cr");
		// Mirrors the RGB listener for "mcy". A null value clears the RGB panel instead, and the
		// reset that follows also writes a fresh "mcr" through applyCBHS.
		ycbcrMatrix.addPropertyChangeListener("matrix", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				su.setParam("mcy", ycbcrMatrix.getMatrix());
				if(evt.getNewValue() == null)
				{	// reset rgbMatrix, since ycbcrMatrix went null or had an error
					rgbMatrix.clear();
					setIdentityValues();
					resetValueWarning();
				}
				else
					setValueWarning();
				getSetChanged(false);
			}
		});
		JPanel pane = new JPanel();
		// Grid plan: columns 0-1 hold the demo image (row 0), preview (row 1) and a filler that
		// takes spare height (row 2). Column 2 holds the RGB matrix (row 0) over the YCbCr matrix
		// (row 1). Column 3 holds the control panel across both rows and takes most of the spare
		// width.
		GridBagConstraints sliderConstraints = new GridBagConstraints();
		sliderConstraints.gridx = 3;
		sliderConstraints.gridy = 0;
		sliderConstraints.gridheight = 2;
		sliderConstraints.weightx = 0.7;
		sliderConstraints.fill = GridBagConstraints.BOTH;
		GridBagConstraints to_ycbcrConstraints = new GridBagConstraints();
		to_ycbcrConstraints.gridx = 2;
		to_ycbcrConstraints.gridy = 1;
		to_ycbcrConstraints.weighty = 1;
		to_ycbcrConstraints.fill = GridBagConstraints.BOTH;
		GridBagConstraints to_rgbConstraints = new GridBagConstraints();
		to_rgbConstraints.gridx = 2;
		to_rgbConstraints.gridy = 0;
		to_rgbConstraints.weighty = 1;
		to_rgbConstraints.fill = GridBagConstraints.BOTH;
		GridBagConstraints graphicsConstraints = new GridBagConstraints();
		graphicsConstraints.gridx = 0;
		graphicsConstraints.gridy = 0;
		graphicsConstraints.gridheight = 1;
		graphicsConstraints.gridwidth = 2;
		graphicsConstraints.fill = GridBagConstraints.BOTH;
		GridBagConstraints preConns = new GridBagConstraints();
		preConns.gridx = 0;
		preConns.gridy = 1;
		preConns.gridwidth = 2;
		preConns.fill = GridBagConstraints.BOTH;
		GridBagConstraints fillConns = new GridBagConstraints();
		fillConns.gridx = 0;
		fillConns.gridy = 2;
		fillConns.gridwidth = 2;
		fillConns.fill = GridBagConstraints.BOTH;
		fillConns.weightx = 0;
		fillConns.weighty = 1;
		JLabel filler = new JLabel(" ");
		filler.setBorder(GuiDefaults.rightborder);
		pane.setBorder(GuiDefaults.outerborder);
		pane.setSize(975, 325);
		pane.setEnabled(true);
		pane.setLayout(new GridBagLayout());
		// getGraphicsPanel adds di, so di must already exist, which is why it is created at the
		// top of this method.
		pane.add(getGraphicsPanel(), graphicsConstraints);
		pane.add(getPreviewPanel(), preConns);
		pane.add(filler, fillConns);
		pane.add(rgbMatrix, to_rgbConstraints);
		pane.add(ycbcrMatrix, to_ycbcrConstraints);
		pane.add(getSliderPanel(), sliderConstraints);
		return pane;
	}
	/**
	 * Checkbox for enabling the color matrix.
	 * Only the handling of manual changes is implemented.
	 *
	 * @return  JComponent shown on the icon bar
	 */
	public JComponent getRightIcon()
	{
		// A new box replaces the field on each call, and updateComponent writes to whichever box
		// was made last.
		enableCheckBox = new JCheckBox("enable");
		enableCheckBox.setForeground(Color.white);
		enableCheckBox.setFocusPainted(false);
		enableCheckBox.setOpaque(false);
		enableCheckBox.setBorder(GuiDefaults.borderNone);
		enableCheckBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// "cco" can be switched on here but never off. Example: with "cco" true, unticking
				// leaves "cco" true and sets "aco" false. Because updateComponent shows "cco" AND
				// "aco", the box then reads unticked.
				su.setParam("cco", enableCheckBox.isSelected() || su.getBoolParam("cco") );
				su.setParam("aco", enableCheckBox.isSelected() );
			}
		});
		return enableCheckBox;
	}
	/**
	 * Catching actions from:
	 * Reset hue & saturation button
	 * Reset color button
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The commands match the setActionCommand values of resetHSB and resetCol. Each branch
		// resets only the unlocked fields of its group, then rebuilds the matrix from them.
		String actionCommand = e.getActionCommand();
		if("resethsb".equals(actionCommand))
		{
			setHueSatIdentityValues();
			applyCBHS();
		}
		else if("resetcolor".equals(actionCommand))
		{
			setColorizeIdentityValues();
			applyCBHS();
		}
	}
	/**
	 * No call because of individual updateStrings.
	 */
	public void updateComponent(){}
	/**
	 * Handles the parameters from updateStrings.
	 */
	public void updateComponent(String mnemo)
	{
		// quitPanel is set by quitPanel(), so updates arriving after shutdown are dropped. Any of
		// the four mnemonics triggers the same full refresh from current state.
		if(!quitPanel && updateStrings.contains(mnemo))
		{
			// Ticked only when both flags are true, matching how the box's own listener sets them.
			enableCheckBox.setSelected( su.getBoolParam("cco") && su.getBoolParam("aco") );
			oldMCR = su.getStringParam("mcr");
			// The demo image and picker are recomputed from the stored "mcr" string, not from the
			// controls, so they show what the state holds.
			di.calcNewRGBImage(su.getStringParam("mcr"));
			cp.recalcInner(0, 0, su.getStringParam("mcr"));
			rgbMatrix.setMatrix(su.getStringParam("mcr"));
			ycbcrMatrix.setMatrix(su.getStringParam("mcy"));
		}
	}
	/**
	 * Marks the panel as quit and shuts it down.
	 */
	public void quitPanel()
	{
		// The flag is set before super.quit so that updates arriving during shutdown are already
		// ignored.
		quitPanel = true;
		super.quit();
	}
	/**
	 * This builds the new matrix based on user input and controls the preview images accordingly.
	 * It is called after every manual change.
	 */
	protected void applyCBHS()
	{
		// variables
		double contrast = contrastEdit.getValue();
		// Contrast and brightness come from the slider panels. The three text fields below are
		// read with fallbacks, so a half-typed field cannot stop the rebuild.
		double brightness = brightnessEdit.getValue();
		// The mask allows text such as "--.." that parseDouble cannot read. Such text falls back
		// to the identity value and is written back, so that later reads agree.
		double hue = numberOr(hTextField, 0.0);
		double sat = numberOr(sTextField, 1.0);
		int tone;
		try
		{
			// The hex field is read as base 16, e.g. "FFFFFF" gives 0xFFFFFF. Unfilled mask places
			// are spaces, which parseInt rejects, so such text falls back to black and the field
			// shows "000000".
			tone = Integer.parseInt(rgbhexTextField.getText(), 16);
		}
		catch(NumberFormatException nfe)
		{
			tone = 0x000000;
			rgbhexTextField.setText(String.format("%06X", tone));
		}
		double colorize = numberOr(rgbsatAmountTextField, 0.0);
		// constrast and brightness
		Matrix mConBright = new Matrix(3);
		// The diagonal scales each channel by contrast, and the vector holds brightness as each
		// channel's offset. For contrast 1 and brightness 0 this stage is the identity.
		mConBright.setMatrixEntry(contrast, 0, 0);
		mConBright.setMatrixEntry(contrast, 1, 1);
		mConBright.setMatrixEntry(contrast, 2, 2);
		mConBright.setVectorEntry(brightness, 0);
		mConBright.setVectorEntry(brightness, 1);
		mConBright.setVectorEntry(brightness, 2);

		// hue
		double angle = Math.atan(1 / Math.sqrt(2));
		angle *= 180/3.141592653589793238462643383279502884D;
		Matrix mRot45z = mRotZ(45.0);
		Matrix mRot45x = mRotX(-angle);
		Matrix mRot45xi = mRotX(angle);
		Matrix mRot45zi = mRotZ(-45.0);
		// Hue turns colors around the gray axis in degrees. The text handlers clamp it to ±90.
		Matrix mRotRGB = mRotY(-hue);
		// Adjacent pairs are inverses, so for hue 0 mRotRGB is the identity and mHue collapses to
		// the identity. Grays lie on the rotation axis, so they stay fixed for any hue.
		Matrix mHue =
			mRot45zi.concatMatrix(mRot45xi).concatMatrix(mRotRGB).concatMatrix(mRot45x).concatMatrix(mRot45z);

		// saturation
		Matrix mSat = new Matrix(3);
		// Each row sums to sat + 3·offset = 1, so grays (r = g = b) keep their value. sat 1 gives
		// the identity. sat 0 makes every entry 1/3, so each channel becomes the mean of the
		// three. Values above 1 push channels away from that mean.
		double offset = (1 - sat) / 3;
		mSat.setMatrixEntry(sat + offset, 0, 0);
		mSat.setMatrixEntry(offset, 0, 1);
		mSat.setMatrixEntry(offset, 0, 2);
		mSat.setMatrixEntry(offset, 1, 0);
		mSat.setMatrixEntry(sat + offset, 1, 1);
		mSat.setMatrixEntry(offset, 1, 2);
		mSat.setMatrixEntry(offset, 2, 0);
		mSat.setMatrixEntry(offset, 2, 1);
		mSat.setMatrixEntry(sat + offset, 2, 2);

		// colorize
		Matrix mColorize = new Matrix(3);
		int r = (tone >> 16) & 0xFF, g = (tone >> 8) & 0xFF, b = (tone >> 0) & 0xFF;
		float[] hsb = new float[3];
		// Only the tint's hue is kept: saturation and brightness are forced to 1 below. Example:
		// 0x804040 has hue 0 and becomes pure red (255,0,0), so rref = 1, gref = 0, bref = 0.
		Color.RGBtoHSB(r, g, b, hsb);
		hsb[1] = 1f;
		hsb[2] = 1f;
		Color c = new Color(Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]));
		double rref = c.getRed() / 255.0;
		double gref = c.getGreen() / 255.0;
		double bref = c.getBlue() / 255.0;
		// fa + 2·fb is always 1, so each row sums to its cor factor. With colorize 0, fa = 1, fb =
		// 0 and every cor = 1, giving the identity whatever the tone. With colorize 1, fa = fb =
		// 1/3 and cor equals the reference: for red, output red is the input mean and green and
		// blue drop to 0.
		double fa = (3.0 - 2.0 * colorize) / 3.0;
		double fb = (1 - fa) / 2.0;
		double rcor = 1 - colorize * (1 - rref);
		double gcor = 1 - colorize * (1 - gref);
		double bcor = 1 - colorize * (1 - bref);
		mColorize.setMatrixEntry(rcor * fa, 0, 0);
		mColorize.setMatrixEntry(rcor * fb, 0, 1);
		mColorize.setMatrixEntry(rcor * fb, 0, 2);
		mColorize.setMatrixEntry(gcor * fb, 1, 0);
		mColorize.setMatrixEntry(gcor * fa, 1, 1);
		mColorize.setMatrixEntry(gcor * fb, 1, 2);
		mColorize.setMatrixEntry(bcor * fb, 2, 0);
		mColorize.setMatrixEntry(bcor * fb, 2, 1);
		mColorize.setMatrixEntry(bcor * fa, 2, 2);

		// building the matrix
		Matrix m = mColorize.concatMatrix(mSat).concatMatrix(mHue).concatMatrix(mConBright);
		rgbMatrix.setMatrix(m.toString());
		su.setParam("mcr", m.toString());
		getSetChanged(false);
		// The matrix now follows from the controls, so any warning raised by a direct matrix edit
		// is cleared.
		resetValueWarning();
	}
	/**
	 * Rotation matrix around the x axis.
	 *
	 * @param alpha  Angle of rotation in degrees
	 *
	 * @return  The matrix
	 */
	public Matrix mRotX(double alpha)
	{
		// Angles arrive in degrees and are converted with pi before cos and sin. This fills the
		// y-z block, e.g. 45 gives cos = sin ≈ 0.7071.
		double ca = Math.cos(3.141592653589793238462643383279502884D * (alpha) / 180), sa = Math.sin(3.141592653589793238462643383279502884D * (alpha) / 180);
		Matrix m = new Matrix(3);
		m.setMatrixEntry(ca, 1, 1);
		m.setMatrixEntry(-sa, 1, 2);
		m.setMatrixEntry(sa, 2, 1);
		m.setMatrixEntry(ca, 2, 2);
		return m;
	}
	/**
	 * Rotation matrix around the y axis.
	 *
	 * @param alpha  Angle of rotation in degrees
	 *
	 * @return  The matrix
	 */
	public Matrix mRotY(double alpha)
	{
		// Fills the x-z block. All three rotation builders put -sin above the diagonal, so a
		// positive angle turns the lower-index axis toward the higher one (here x toward z).
		double ca = Math.cos(3.141592653589793238462643383279502884D * (alpha) / 180), sa = Math.sin(3.141592653589793238462643383279502884D * (alpha) / 180);
		Matrix m = new Matrix(3);
		m.setMatrixEntry(ca, 0, 0);
		m.setMatrixEntry(-sa, 0, 2);
		m.setMatrixEntry(sa, 2, 0);
		m.setMatrixEntry(ca, 2, 2);
		return m;
	}
	/**
	 * Rotation matrix around the z axis.
	 *
	 * @param alpha  Angle of rotation in degrees
	 *
	 * @return  The matrix
	 */
	public Matrix mRotZ(double alpha)
	{
		// Fills the x-y block, turning x toward y for a positive angle. mRotZ(45) and mRotZ(-45)
		// are used as an inverse pair in applyCBHS.
		double ca = Math.cos(3.141592653589793238462643383279502884D * (alpha) / 180), sa = Math.sin(3.141592653589793238462643383279502884D * (alpha) / 180);
		Matrix m = new Matrix(3);
		m.setMatrixEntry(ca, 0, 0);
		m.setMatrixEntry(-sa, 0, 1);
		m.setMatrixEntry(sa, 1, 0);
		m.setMatrixEntry(ca, 1, 1);
		return m;
	}
	/**
	 * Preview panel.
	 *
	 * @return  previewPanel
	 */
	private JPanel getPreviewPanel()
	{
		// Built anew on every call, unlike the graphics and slider panels, which are created once.
		previewPanel = new JPanel();
		previewPanel.setLayout(new GridBagLayout());
		previewPanel.setBorder(GuiDefaults.topRightLight);
		GridBagConstraints ipConns = new GridBagConstraints();
		ipConns.gridx = 0;
		ipConns.gridy = 0;
		ipConns.fill = GridBagConstraints.BOTH;
		ipConns.insets = new Insets(5,0,0,0);
		ipConns.weightx = 1;
		GridBagConstraints fillConns = new GridBagConstraints();
		fillConns.gridx = 0;
		fillConns.gridy = 1;
		fillConns.fill = GridBagConstraints.BOTH;
		fillConns.weightx = 0;
		fillConns.weighty = 1;
		ImagePanel ip = new ImagePanel();
		ip.setHostName(su.getCodebase());
		// Scaled to 250, the same size as the demo image beside it.
		ip.setScaling(250);
		previewPanel.add(ip, ipConns);
		// The empty label takes all spare height, keeping the image at the top.
		previewPanel.add(new JLabel(" "), fillConns);
		return previewPanel;
	}
	/**
	 * This method initializes graphicsPanel.
	 *
	 * @return  graphicsPanel
	 */
	private JPanel getGraphicsPanel()
	{
		// Created once. di must already be set, since it is added here without a check.
		if (graphicsPanel == null)
		{
			graphicsPanel = new JPanel();
			graphicsPanel.setBorder(GuiDefaults.rightborder);
			graphicsPanel.setLayout(new GridBagLayout());

			GridBagConstraints paintPicConstraints = new GridBagConstraints();
			paintPicConstraints.fill = GridBagConstraints.BOTH;
			paintPicConstraints.insets = new Insets(0, 0, 0, 0);
			paintPicConstraints.anchor = GridBagConstraints.CENTER;
			paintPicConstraints.gridx = 0;
			paintPicConstraints.gridy = 0;
			paintPicConstraints.ipadx = 0;
			paintPicConstraints.ipady = 0;
			graphicsPanel.add(di, paintPicConstraints);
		}
		return graphicsPanel;
	}
	/**
	 * Method building the hue text field.
	 *
	 * @return  hTextField
	 */
	private JFormattedTextField getHTextField()
	{
		if (hTextField == null)
			try
			{
				// Five places, each a digit, '.' or '-'. With setAllowsInvalid(false), other keys
				// are refused while typing.
				MaskFormatter nft = new MaskFormatter ("*****");
				nft.setValidCharacters (".-0123456789");
				nft.setAllowsInvalid(false);
				hTextField = new JFormattedTextField(nft);
				hTextField.setBorder(GuiDefaults.topThinlight);
				// PERSIST keeps the typed text when focus leaves, so the focus handler below sees
				// what the user entered.
				hTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				hTextField.setEnabled(true);
				hTextField.setText("0.0");
				hTextField.setBorder(GuiDefaults.bevelGrayWhite);
				hTextField.setHorizontalAlignment(JTextField.CENTER);
				hTextField.addKeyListener(new KeyAdapter()
				{
					public void keyPressed(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							// Double.valueOf skips the trailing spaces the mask leaves, so "0.0  "
							// reads as 0.0. Both fields are read because the picker takes hue and
							// saturation together.
							double h = Double.valueOf(hTextField.getText()).doubleValue();
							double s = Double.valueOf(sTextField.getText()).doubleValue();
							// Hue is kept in [-90, 90] and saturation in [0, 4]. Example: typing
							// 120 sends 90 to the picker and shows "90.0". Only the hue field is
							// rewritten here.
							if(h < -90)  h = -90;
							if(h > 90)  h = 90;
							if(s < 0)  s = 0;
							if(s > 4)  s = 4;
							cp.hs_textInput(h, s);
							hTextField.setText(String.valueOf(Double.valueOf(h)));
							resetValueWarning();
							applyCBHS();
						}
					}
				});
				hTextField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent fe)
					{
						// Leaving the field applies it exactly as Enter does, so a value takes
						// effect even without Enter.
						double h = Double.valueOf(hTextField.getText()).doubleValue();
						double s = Double.valueOf(sTextField.getText()).doubleValue();
						if(h < -90)  h = -90;
						if(h > 90)  h = 90;
						if(s < 0)  s = 0;
						if(s > 4)  s = 4;
						cp.hs_textInput(h, s);
						hTextField.setText(String.valueOf(Double.valueOf(h)));
						resetValueWarning();
						applyCBHS();
					}
					public void focusGained(FocusEvent fg)
					{
						// Selection stops at the trimmed length, so the mask's padding spaces are
						// not selected.
						hTextField.setSelectionStart(0);
						hTextField.setSelectionEnd(hTextField.getText().trim().length());
					}
				});
			}
			catch (Throwable e) {}
		return hTextField;
	}
	/**
	 * Method building the saturation text field.
	 *
	 * @return  sTextField
	 */
	private JFormattedTextField getSTextField()
	{
		if (sTextField == null)
			try
			{
				// Same five-place numeric mask as the hue field.
				MaskFormatter nft = new MaskFormatter ("*****");
				nft.setValidCharacters (".-0123456789");
				nft.setAllowsInvalid(false);
				sTextField = new JFormattedTextField(nft);
				sTextField.setBorder(GuiDefaults.topThinlight);
				sTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				sTextField.setEnabled(true);
				sTextField.setText("1.0");
				sTextField.setBorder(GuiDefaults.bevelGrayWhite);
				sTextField.setHorizontalAlignment(JTextField.CENTER);
				sTextField.addKeyListener(new KeyAdapter()
				{
					public void keyPressed(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							double h = Double.valueOf(hTextField.getText()).doubleValue();
							// Same clamps as the hue handler, e.g. a saturation of 5 is sent as 4
							// and shown as "4.0". Here only the saturation field is rewritten.
							double s = Double.valueOf(sTextField.getText()).doubleValue();
							if(h < -90)  h = -90;
							if(h > 90)  h = 90;
							if(s < 0)  s = 0;
							if(s > 4)  s = 4;
							cp.hs_textInput(h, s);
							sTextField.setText(String.valueOf(Double.valueOf(s)));
							resetValueWarning();
							applyCBHS();
						}
					}
				});
				sTextField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent fe)
					{
						// Leaving the field applies it as Enter does.
						double h = Double.valueOf(hTextField.getText()).doubleValue();
						double s = Double.valueOf(sTextField.getText()).doubleValue();
						if(h < -90)  h = -90;
						if(h > 90)  h = 90;
						if(s < 0)  s = 0;
						if(s > 4)  s = 4;
						cp.hs_textInput(h, s);
						sTextField.setText(String.valueOf(Double.valueOf(s)));
						resetValueWarning();
						applyCBHS();
					}
					public void focusGained(FocusEvent fg)
					{
						sTextField.setSelectionStart(0);
						sTextField.setSelectionEnd(sTextField.getText().trim().length());
					}
				});
			}
			catch (Throwable e) {}
		return sTextField;
	}
	/**
	 * Slider panel for controls.
	 *
	 * @return  sliderPanel
	 */
	private JPanel getSliderPanel()
	{
		// Built once. Later calls return the same panel.
		if (sliderPanel == null)
		{
			int y ;

			// Rows: warning label 0, contrast 1, brightness 2, picker and hue/saturation column 3,
			// hex/amount row 4.
			GridBagConstraints noActValConstraints = new GridBagConstraints();
			noActValConstraints.fill = GridBagConstraints.BOTH;
			noActValConstraints.gridwidth = 2;
			noActValConstraints.insets = new Insets(3, 0, 3, 0);

			GridBagConstraints scalarEditCons = new GridBagConstraints();
			scalarEditCons.gridx = 0;
			scalarEditCons.fill = GridBagConstraints.HORIZONTAL;
			scalarEditCons.gridwidth = 2;
			scalarEditCons.weightx = 1;
			scalarEditCons.weighty = 1;
			scalarEditCons.anchor = GridBagConstraints.NORTH;

			noActualValueLabel = new JLabel(" ");
			noActualValueLabel.setOpaque(true);
			noActualValueLabel.setForeground(Color.red);
			noActualValueLabel.setHorizontalAlignment(JTextField.CENTER);
			noActualValueLabel.setFont(new Font("Comic Sans MS", Font.PLAIN, 20));

			sliderPanel = new JPanel();
			sliderPanel.setBorder(GuiDefaults.leftborder);
			sliderPanel.setLayout(new GridBagLayout());

			contrastEdit = new ScalarEditPanel();
			contrastEdit.setVertical(false);
			contrastEdit.setInfo("Contrast");
			contrastEdit.setRange(contrastMin,contrastMax);
			contrastEdit.setDefault(contrastDefault);
			contrastEdit.setSliderScale(contrastSliderScale);
			// Any contrast change rebuilds the whole matrix from every control, not only the
			// contrast entries.
			contrastEdit.addPropertyChangeListener(
						"value",
						new PropertyChangeListener()
						{
							public void propertyChange(PropertyChangeEvent evt)
							{
								applyCBHS();
							}
						});

			brightnessEdit = new ScalarEditPanel();
			brightnessEdit.setVertical(false);
			brightnessEdit.setInfo("Brightness");
			brightnessEdit.setRange(brightnessMin,brightnessMax);
			brightnessEdit.setDefault(brightnessDefault);
			brightnessEdit.setSliderScale(brightnessSliderScale);
			// As with contrast, any brightness change triggers a full rebuild.
			brightnessEdit.addPropertyChangeListener(
						"value",
						new PropertyChangeListener()
						{
							public void propertyChange(PropertyChangeEvent evt)
							{
								applyCBHS();
							}
						});

			y = 0;
			noActValConstraints.gridy = y;
				sliderPanel.add(noActualValueLabel,noActValConstraints);
			y++;
			scalarEditCons.gridy = y;
				sliderPanel.add(contrastEdit,scalarEditCons);
			y++;
			scalarEditCons.gridy = y;
				sliderPanel.add(brightnessEdit,scalarEditCons);
			// spacing
			GridBagConstraints distConstraints = new GridBagConstraints();
			distConstraints.gridx = 0;
			distConstraints.gridy = y;
			distConstraints.gridwidth = 3;
			distConstraints.fill = GridBagConstraints.BOTH;
			distConstraints.ipadx = sliderPanel.getWidth() / 2;
			distConstraints.ipady = 0;
			JLabel dist = new JLabel(" ");
			dist.setFont(new Font(dist.getFont().getFontName(), Font.PLAIN, 0));
			dist.setBorder(GuiDefaults.bottomLight);
			y++;
			GridBagConstraints cpCons = new GridBagConstraints();
			cpCons.anchor = GridBagConstraints.WEST;
			cpCons.insets = new Insets(10, 10, 0, 0);
			cpCons.gridx = 0;
			// The picker sits in column 0 of row 3, padded to at least 256 pixels each way, with
			// the hue/saturation column beside it.
			cpCons.gridy = y;
			cpCons.ipadx = 256;
			cpCons.ipady = 256;
			cpCons.gridwidth = 1;
			GridBagConstraints hsbPanelConstraints = new GridBagConstraints();
			hsbPanelConstraints.anchor = GridBagConstraints.WEST;
			hsbPanelConstraints.gridx = 1;
			hsbPanelConstraints.gridy = y;
			hsbPanelConstraints.gridwidth = 1;
			hsbPanelConstraints.weightx = 1;
			y++;
			GridBagConstraints rgbhexPanelConstraints = new GridBagConstraints();
			rgbhexPanelConstraints.anchor = GridBagConstraints.WEST;
			rgbhexPanelConstraints.gridx = 0;
			rgbhexPanelConstraints.gridy = y;
			rgbhexPanelConstraints.gridwidth = 2;
			rgbhexPanelConstraints.weightx = 1;
			rgbhexPanelConstraints.fill = GridBagConstraints.HORIZONTAL;

			cp = new Colorpicker();
			cp.setOpaque(true);
			cp.setVisible(true);
			cp.setEnabled(true);
			cp.setBorder(GuiDefaults.bevelGrayWhite);
			try
			{
				cp.addMouseMotionListener(new MouseMotionAdapter()
				{
					public void mouseMoved(MouseEvent mm)
					{
						// Highlights what is under the pointer without changing any value.
						cp.setHighlight(mm.getX(), mm.getY());
					}
				});

				cp.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent mp)
					{
						// The press point is the start of the drag. The picker decides the drag
						// mode from where the press landed, and that mode holds until the next
						// press.
						oldX = mp.getX();
						oldY = mp.getY();
						resetValueWarning();
						moveMode = cp.getMoveMode(oldX, oldY);
					}
				});
				cp.addMouseMotionListener(new MouseAdapter()
				{
					public void mouseDragged(MouseEvent md)
					{
						int newX = md.getX();
						int newY = md.getY();
						switch (moveMode)
						{
							case 0:	// move freely, i.e. without constraints
								// The lock boxes are passed on so the picker can keep a locked hue
								// or saturation fixed. The fields then show the picker's hsbreturn
								// values.
								cp.freeMove(newX, newY, hlock.isSelected(), slock.isSelected());
								hTextField.setText(String.valueOf(cp.hsbreturn[0]));
								sTextField.setText(String.valueOf(cp.hsbreturn[1]));
								applyCBHS();
								break;
							case 1:	// determine hue and saturation
								// Uses the previous and current points. Because old points are
								// updated after every event, each call sees only the latest step
								// of the drag.
								cp.newHueSat(oldX, oldY, newX, newY, hlock.isSelected(), slock.isSelected());
								hTextField.setText(String.valueOf(cp.hsbreturn[0]));
								sTextField.setText(String.valueOf(cp.hsbreturn[1]));
								applyCBHS();
								break;
							case 2:	// pick the rgb/hex value and satpick
								// The hex field shows the picked color as its own background. Past
								// x = 192 the text is white, otherwise black.
								cp.pickColor(newX, newY, hexlock.isSelected(), amountlock.isSelected());
								rgbhexTextField.setText(cp.hexCol.toUpperCase());
								rgbhexTextField.setBackground(new Color(Color.decode("0x"+cp.hexCol).getRGB()));
								if(newX > 192)
									rgbhexTextField.setForeground(Color.white);
								else rgbhexTextField.setForeground(Color.black);
								rgbsatAmountTextField.setText(String.valueOf(cp.amount));
								applyCBHS();
								break;
						}
						// Stored after each event so the next drag event measures from here.
						oldX = newX;
						oldY = newY;
					}
				});
			}
			catch (Throwable e) {}

			GridBagConstraints hsbLabelConstraints = new GridBagConstraints();
			hsbLabelConstraints.anchor = GridBagConstraints.WEST;
			hsbLabelConstraints.ipadx = 30;
			hsbLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			hsbLabelConstraints.insets = new Insets(15, 5, 5, 7);
			GridBagConstraints hsbTextConstraints = new GridBagConstraints();
			hsbTextConstraints.fill = GridBagConstraints.HORIZONTAL;
			hsbTextConstraints.insets = new Insets(0, 5, 0, 7);
			GridBagConstraints hsbCheckBoxConstraints = new GridBagConstraints();
			hsbCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			hsbCheckBoxConstraints.ipadx = 25;
			hsbCheckBoxConstraints.insets = new Insets(0, 5, 0, 7);
			GridBagConstraints resethsbButtonConstraints = new GridBagConstraints();
			resethsbButtonConstraints.anchor = GridBagConstraints.NORTH;
			resethsbButtonConstraints.insets = new Insets(10, 0, 0, 0);

			hsbPanel = new JPanel();
			hsbPanel.setLayout(new GridBagLayout());
			h = new JLabel("Hue");
			h.setHorizontalAlignment(JTextField.CENTER);
			// The lock boxes are read by the drag handler and the reset methods, so locked values
			// survive both.
			hlock = new JCheckBox("lock");
			s = new JLabel("Sat");
			s.setHorizontalAlignment(JTextField.CENTER);
			slock = new JCheckBox("lock");
			resetHSB = new JButton("Reset HSB");
			resetHSB.setFont(new Font("Dialog", Font.BOLD, 11));
			resetHSB.setToolTipText("Resets values that are not locked");
			// Routed to this panel's actionPerformed by command string.
			resetHSB.setActionCommand("resethsb");
			resetHSB.addActionListener(this);
			int x = 0;
			int y_hsb = 0;
			hsbLabelConstraints.gridx = x;
			hsbLabelConstraints.gridy = y_hsb;
				hsbPanel.add(h, hsbLabelConstraints);
				y_hsb++;
			hsbTextConstraints.gridx = x;
			hsbTextConstraints.gridy = y_hsb;
				hsbPanel.add(getHTextField(), hsbTextConstraints);
				y_hsb++;
			hsbCheckBoxConstraints.gridx = x;
			hsbCheckBoxConstraints.gridy = y_hsb;
				hsbPanel.add(hlock, hsbCheckBoxConstraints);
				y_hsb++;
			hsbLabelConstraints.gridx = x;
			hsbLabelConstraints.gridy = y_hsb;
				hsbPanel.add(s, hsbLabelConstraints);
				y_hsb++;
			hsbTextConstraints.gridx = x;
			hsbTextConstraints.gridy = y_hsb;
				hsbPanel.add(getSTextField(), hsbTextConstraints);
				y_hsb++;
			hsbCheckBoxConstraints.gridx = x;
			hsbCheckBoxConstraints.gridy = y_hsb;
				hsbPanel.add(slock, hsbCheckBoxConstraints);
				y_hsb++;
			resethsbButtonConstraints.gridx = x;
			resethsbButtonConstraints.gridy = y_hsb;
				hsbPanel.add(resetHSB, resethsbButtonConstraints);

			GridBagConstraints colorLabelConstraints = new GridBagConstraints();
			colorLabelConstraints.anchor = GridBagConstraints.CENTER;
			colorLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			colorLabelConstraints.insets = new Insets(0, 10, 0, 7);
			colorLabelConstraints.ipadx = 30;
			GridBagConstraints amountLabelConstraints = new GridBagConstraints();
			amountLabelConstraints.anchor = GridBagConstraints.CENTER;
			amountLabelConstraints.fill = GridBagConstraints.HORIZONTAL;
			amountLabelConstraints.insets = new Insets(0, 10, 0, 7);
			GridBagConstraints rgbhexTextConstraints = new GridBagConstraints();
			rgbhexTextConstraints.fill = GridBagConstraints.HORIZONTAL;
			rgbhexTextConstraints.insets = new Insets(0, 10, 0, 7);
			rgbhexTextConstraints.anchor = GridBagConstraints.CENTER;
			GridBagConstraints colorizeCheckBoxConstraints = new GridBagConstraints();
			colorizeCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			colorizeCheckBoxConstraints.insets = new Insets(0, 0, 0, 7);
			GridBagConstraints resethexButtonConstraints = new GridBagConstraints();
			resethexButtonConstraints.anchor = GridBagConstraints.NORTH;
			resethexButtonConstraints.insets = new Insets(0, 0, 0, 0);

			rgbhexPanel = new JPanel();
			rgbhexPanel.setLayout(new GridBagLayout());
			JLabel colorize = new JLabel("Color");
			colorize.setHorizontalAlignment(JTextField.CENTER);
			hexlock = new JCheckBox("lock");
			hexlock.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					// Only ticking informs the picker. Unticking sends nothing.
					if(hexlock.isSelected())
						cp.setkeepColor();
				}
			});
			amountlock = new JCheckBox("lock");
			amountlock.addItemListener(new ItemListener()
			{
				public void itemStateChanged(ItemEvent ie)
				{
					if(amountlock.isSelected())
						cp.setkeepAmount(Float.valueOf(rgbsatAmountTextField.getText().trim()));
				}
			});
			amount = new JLabel("Amount");
			amount.setHorizontalAlignment(JTextField.CENTER);
			resetCol = new JButton("Reset Color");
			resetCol.setFont(new Font("Dialog", Font.BOLD, 11));
			resetCol.setToolTipText("Resets values that are not locked");
			// Handled by actionPerformed, which resets the unlocked color values and rebuilds.
			resetCol.setActionCommand("resetcolor");
			resetCol.addActionListener(this);
			x = 0;
			int y_rgbhex = 0;
			colorLabelConstraints.gridx = x;
			colorLabelConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(colorize, colorLabelConstraints);
				x = x + 2;
			amountLabelConstraints.gridx = x;
			amountLabelConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(amount, amountLabelConstraints);
				x = 0;
				y_rgbhex++;
			rgbhexTextConstraints.gridx = x;
			rgbhexTextConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(getRGBHexTextField(), rgbhexTextConstraints);
				x++;
			colorizeCheckBoxConstraints.gridx = x;
			colorizeCheckBoxConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(hexlock, colorizeCheckBoxConstraints);
				x++;
			rgbhexTextConstraints.gridx = x;
			rgbhexTextConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(getRGBSatAmountTextField(), rgbhexTextConstraints);
				x++;
			colorizeCheckBoxConstraints.gridx = x;
			colorizeCheckBoxConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(amountlock, colorizeCheckBoxConstraints);
				x++;
			resethexButtonConstraints.gridx = x;
			resethexButtonConstraints.gridy = y_rgbhex;
				rgbhexPanel.add(resetCol, resethexButtonConstraints);

			sliderPanel.add(rgbhexPanel, rgbhexPanelConstraints);
			sliderPanel.add(hsbPanel, hsbPanelConstraints);
			// Each child has its own gridx and gridy, so the order of these adds does not change
			// placement.
			sliderPanel.add(cp, cpCons);
		}
		return sliderPanel;
	}
	/**
	 * Method building the amount text field.
	 *
	 * @return  rgbsatAmountTextField
	 */
	private JFormattedTextField getRGBSatAmountTextField()
	{
		if (rgbsatAmountTextField == null)
			try
			{
				// Five places. The mask has no '-', so the amount cannot be typed negative and
				// only the upper bound needs a clamp below.
				MaskFormatter nft = new MaskFormatter ("*****");
				nft.setValidCharacters (".s0123456789");
				nft.setAllowsInvalid(false);
				rgbsatAmountTextField = new JFormattedTextField(nft);
				rgbsatAmountTextField.setBorder(GuiDefaults.topThinlight);
				rgbsatAmountTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				rgbsatAmountTextField.setEnabled(true);
				rgbsatAmountTextField.setText("0.0");
				rgbsatAmountTextField.setBorder(GuiDefaults.bevelGrayWhite);
				rgbsatAmountTextField.setHorizontalAlignment(JTextField.CENTER);
				rgbsatAmountTextField.addKeyListener(new KeyAdapter()
				{
					public void keyPressed(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							// Amounts above 1 become 1. Example: 1.5 is sent to the picker and
							// shown as "1.0". The hex field then shows the picker's hexCol in
							// upper case, over that color as background.
							double amount = Double.valueOf(rgbsatAmountTextField.getText()).doubleValue();
							String rgbhex = rgbhexTextField.getText();
							if(amount > 1) amount = 1;
							cp.hextorgb(rgbhex, amount, false);
							rgbhexTextField.setText(cp.hexCol.toUpperCase());
							rgbhexTextField.setBackground(new Color(Color.decode("0x"+cp.hexCol).getRGB()));
							if(cp.pickX > 192)
								rgbhexTextField.setForeground(Color.white);
							else rgbhexTextField.setForeground(Color.black);
							rgbsatAmountTextField.setText(String.valueOf(Double.valueOf(amount)));
							applyCBHS();
						}
					}
				});
				rgbsatAmountTextField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent fe)
					{
						// Leaving the field applies the amount as Enter does.
						double amount = Double.valueOf(rgbsatAmountTextField.getText()).doubleValue();
						String rgbhex = rgbhexTextField.getText();
						if(amount > 1) amount = 1;
						cp.hextorgb(rgbhex, amount, false);
						rgbhexTextField.setText(cp.hexCol.toUpperCase());
						rgbhexTextField.setBackground(new Color(Color.decode("0x"+cp.hexCol).getRGB()));
						if(cp.pickX > 192)
							rgbhexTextField.setForeground(Color.white);
						else rgbhexTextField.setForeground(Color.black);
						rgbsatAmountTextField.setText(String.valueOf(Double.valueOf(amount)));
						applyCBHS();
					}
					public void focusGained(FocusEvent fg)
					{
						rgbsatAmountTextField.selectAll();
					}
				});
			}
			catch (Throwable e) {}
		return rgbsatAmountTextField;
	}
	/**
	 * Method building the color hex text field.
	 *
	 * @return  rgbhexTextField
	 */
	private JFormattedTextField getRGBHexTextField()
	{
		if (rgbhexTextField == null)
			try
			{
				// Exactly six places, each a hex digit in either case.
				MaskFormatter nft = new MaskFormatter ("******");
				nft.setValidCharacters ("0123456789ABCDEFabcdef");
				nft.setAllowsInvalid(false);
				rgbhexTextField = new JFormattedTextField(nft);
				rgbhexTextField.setOpaque(true);
				rgbhexTextField.setBorder(GuiDefaults.topThinlight);
				rgbhexTextField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				rgbhexTextField.setEnabled(true);
				rgbhexTextField.setText("FFFFFF");
				rgbhexTextField.setBorder(GuiDefaults.bevelGrayWhite);
				rgbhexTextField.setHorizontalAlignment(JTextField.CENTER);
				rgbhexTextField.addKeyListener(new KeyAdapter()
				{
					public void keyPressed(KeyEvent e)
					{
						if (e.getKeyCode() == KeyEvent.VK_ENTER)
						{
							double amount = Double.valueOf(rgbsatAmountTextField.getText()).doubleValue();
							// Text that does not read as hex becomes "000000" before it reaches
							// the picker.
							String rgbhex = hexOrBlack(rgbhexTextField.getText());
							cp.hextorgb(rgbhex, amount, true);
							// Color.decode needs all six digits. A field that is not fully filled
							// was replaced by black above.
							rgbhexTextField.setBackground(new Color(Color.decode("0x"+rgbhex).getRGB()));
							if(cp.pickX > 192)
								rgbhexTextField.setForeground(Color.white);
							else rgbhexTextField.setForeground(Color.black);
							// The amount field takes the picker's amount, and the hex field is
							// rewritten in upper case, e.g. "ff8000" becomes "FF8000".
							rgbsatAmountTextField.setText(String.valueOf(cp.amount));
							rgbhexTextField.setText(rgbhex.toUpperCase());
							applyCBHS();
						}
					}
				});
				rgbhexTextField.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent fe)
					{
						// Leaving the field applies it as Enter does.
						double amount = Double.valueOf(rgbsatAmountTextField.getText()).doubleValue();
						String rgbhex = hexOrBlack(rgbhexTextField.getText());
						cp.hextorgb(rgbhex, amount, true);
						rgbhexTextField.setBackground(new Color(Color.decode("0x"+rgbhex).getRGB()));
						if(cp.pickX > 192)
							rgbhexTextField.setForeground(Color.white);
						else rgbhexTextField.setForeground(Color.black);
						rgbsatAmountTextField.setText(String.valueOf(cp.amount));
						rgbhexTextField.setText(rgbhex.toUpperCase());
						applyCBHS();
					}
					public void focusGained(FocusEvent fg)
					{
						// Selecting everything lets a new six-digit value replace the old one in
						// one pass.
						rgbhexTextField.selectAll();
					}
				});
			}
			catch (Throwable e) {}
		return rgbhexTextField;
	}
	/**
	 * Returns the number in the field, or the fallback, which is then written to the field.
	 *
	 * @param field  Text field holding a number
	 * @param fallback  Value for text that parseDouble cannot read
	 *
	 * @return  The number read or the fallback
	 */
	private double numberOr(JFormattedTextField field, double fallback)
	{
		try
		{
			// parseDouble skips surrounding spaces, so mask padding is harmless. Text like "-."
			// fails to parse.
			return Double.parseDouble(field.getText());
		}
		catch(NumberFormatException nfe)
		{
			// Writing the fallback back keeps the field in line with the value used for the
			// matrix.
			field.setText(String.valueOf(fallback));
			return fallback;
		}
	}
	/**
	 * Returns the hex text if it reads as a number, else black.
	 *
	 * @param rgbhex  Text of the hex field
	 *
	 * @return  The hex text or "000000"
	 */
	private String hexOrBlack(String rgbhex)
	{
		try
		{
			// The parse only checks the text. Example: "FF    " fails because of the spaces and
			// becomes "000000", while "ff8000" passes and is returned as typed.
			Integer.parseInt(rgbhex, 16);
			return rgbhex;
		}
		catch(NumberFormatException nfe)
		{
			return "000000";
		}
	}
	/**
	 * Resets the hue and saturation values that are not locked.
	 */
	private void setHueSatIdentityValues()
	{
		// Locked fields keep their text, so a reset with hue locked at 30 leaves hue at 30.
		if(!hlock.isSelected())
			hTextField.setText("0.0");
		if(!slock.isSelected())
			sTextField.setText("1.0");
		// The picker is given the resulting pair so its display matches the fields.
		cp.hs_textInput(Double.valueOf(hTextField.getText()).doubleValue(), Double.valueOf(sTextField.getText()).doubleValue());
	}
	/**
	 * Resets the color and amount values that are not locked.
	 */
	private void setColorizeIdentityValues()
	{
		if(!hexlock.isSelected())
		{
			// White with black text is the unlocked default, matching the field's initial
			// "FFFFFF".
			rgbhexTextField.setText("FFFFFF");
			rgbhexTextField.setForeground(Color.black);
			rgbhexTextField.setBackground(Color.white);
		}
		if(!amountlock.isSelected())
			rgbsatAmountTextField.setText("0.0");
		// The picker is told which parts were locked along with the values the fields now hold.
		cp.rgbhex_reset(hexlock.isSelected(), rgbhexTextField.getText(), amountlock.isSelected(), Double.valueOf(rgbsatAmountTextField.getText()).doubleValue());
	}
	/**
	 * Resets all values to identity and rebuilds the matrix.
	 */
	public void setIdentityValues()
	{
		// Contrast 1 and brightness 0 make the contrast/brightness stage the identity. The whole
		// result is the identity only if no lock holds a non-default value.
		setContrast(contrastDefault);
		setBrightness(brightnessDefault);
		
		setColorizeIdentityValues();
		setHueSatIdentityValues();
		// The matrix is rebuilt once, after all fields are set.
		applyCBHS();
	}
	/**
	 * Setting the warningText field.
	 */
	protected void setValueWarning()
	{
		// Shown when a matrix was edited directly, so the controls no longer describe it.
		noActualValueLabel.setText("!!No actual values here!!");
	}
	/**
	 * Resetting the warningText field.
	 */
	protected void resetValueWarning()
	{
		// A single space rather than an empty string keeps the label's row height.
		noActualValueLabel.setText(" ");
	}
	/**
	 * Sets the brightness value.
	 *
	 * @param y  Brightness value to be set.
	 */
	public void setBrightness(double y)
	{
		brightnessEdit.setValue(y);
	}
	/**
	 * Sets the contrast value.
	 *
	 * @param y  Contrast value to be set.
	 */
	public void setContrast( double y )
	{
		contrastEdit.setValue( y );
	}
	/**
	 * Sends the given matrix to the state.
	 *
	 * @param who  Mnemonic for the matrix.
	 */
	protected void setmatrixOrder(String who)
	{
		// Any mnemonic other than "mcr" (case ignored) sends the YCbCr matrix. Example: "MCR"
		// writes "mcr", while "abc" writes "mcy".
		if (who.equalsIgnoreCase("mcr"))
			su.setParam("mcr", rgbMatrix.getMatrix());
		else // mcy
			su.setParam("mcy", ycbcrMatrix.getMatrix());
	}
}
