/*
 * Lets the user edit gamma, contrast and brightness for luma (Y) and gain and offset for the Cb
 * and Cr channels through sliders, and previews the result as curves or as one of two computed
 * pictures. Each slider handler writes its value to the shared state object su under a short key
 * and caches pair values in fields. Values coming back from su are parsed by the functions
 * registered in addToSUParameterMap, flagged per group by putChange and pushed into the sliders by
 * updateComponent. getContentPane must run before any slider, paint or update call, because
 * initComponents creates the change map and the drawing components that the layout methods add.
 */
package zennotra.tb2gui.panels.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Array;
import java.util.EnumMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2basics.parameters.AbstractParameterFunction;
import zennotra.tb2gui.components.Draw_Image;
import zennotra.tb2gui.components.PaintCurve;
import zennotra.tb2gui.components.PaintGrid;
import zennotra.tb2gui.lookandfeel.GuiDefaults;
import zennotra.tb2gui.panels.ImagePanel;
import zennotra.tb2gui.panels.ScalarEditPanel;
import zennotra.tb2gui.panels.StatePanel;

public class GammaPanel extends StatePanel {

	private static final long serialVersionUID = 7436819191677231275L;
	private static final String name = "Gamma/Contrast/Brightness";
	/**
	 * Shared by both link check boxes and both gain handlers; while true, a change to either gain
	 * slider is copied to the other.
	 */
	private boolean link_Cb_Cr_Gain = false;

	/**
	 * Each constant's name equals one property mnemonic, so putChange can turn an incoming update
	 * string into a group with valueOf.
	 */
	private enum ChangeGroup {
		ygl("ygl"), yll("yll"), bll("bll"), rll("rll"), cco("cco"), lco("lco");
		private String order;
		ChangeGroup(String order) {
			this.order = order;
		}
		String getOrder() {
			return order;
		}
	};
	/**
	 * Builds the six mnemonics that updateComponent accepts; they match the ChangeGroup names and
	 * the property keys below.
	 */
	private static final Vector<String> getMNEMOS() {
		Vector<String> v = new Vector<String>();
		v.add("ygl");
		v.add("yll");
		v.add("bll");
		v.add("rll");
		v.add("cco");
		v.add("lco");
		return v;
	}
	private static final Vector<String> updateStrings = getMNEMOS();
	
	/**
	 * One dirty flag per group; initComponents sets every flag to true, so the first
	 * updateComponent call pushes all values into the sliders.
	 */
	private Map<ChangeGroup, Boolean> changes;

	private PaintGrid paintedGrid;

	private PaintCurve curveY;
	private PaintCurve curveCb;
	private PaintCurve curveCr;

	private Draw_Image paintPic;
	private Draw_Image paintGenPic;

	// Slider definitions
	private static final double sliderScale = 1000.0;

	// Slider definitions	Y Slider
	private static final double y_gammaMin = 0.25;
	private static final double y_gammaDefault = 1.0;
	private static final double y_gammaMax = 4.0;

	// Slider definitions	gain and offset sliders
	private static final double gainMin = 0.0;
	private static final double gainDefault = 1.0;
	private static final double gainMax = 4.0;

	private static final double offsetMin = -1.0;
	private static final double offsetDefault = 0.0;
	private static final double offsetMax = 1.0;

	/**
	 * These keys are both the su parameter names and, wrapped as "[?key]", the update strings this
	 * panel subscribes to.
	 */
	public static final String propertyGammaY = "ygl"; //ygl
	/**
	 * Pair parameters such as this one carry two numbers in one string, "first,second", for
	 * example "1.2,-0.1" for contrast 1.2 and brightness -0.1.
	 */
	public static final String propertyConBrightY = "yll"; // 2 params // yll
	public static final String propertyCbGainOffset = "bll"; // 2 params // bll
	public static final String propertyCrGainOffset = "rll"; // 2 params // rll
	public static final String propertyColorCorrection = "cco"; //cco
	public static final String propertyLutCorrection = "lco"; //lco

	// EditPanels
	private JCheckBox enableCheckBox;
	private JPanel rearPanel;
	private JTabbedPane imageTabbedPane;
	private JPanel previewPanel;
	private JLayeredPane imagePane;
	private JTabbedPane sliderTabbedPane;
	// Y
	private JPanel y_sliderPanel;
	private ScalarEditPanel y_gammaEdit;
	private ScalarEditPanel y_contrastEdit;
	private ScalarEditPanel y_brightnessEdit;
	// Cb
	private JPanel cb_sliderPanel;
	private ScalarEditPanel cb_gainEdit;
	private ScalarEditPanel cb_offsetEdit;
	private JCheckBox link_Cb_Cr_CheckBox;
	// Cr
	private JPanel cr_sliderPanel;
	private ScalarEditPanel cr_gainEdit;
	private ScalarEditPanel cr_offsetEdit;
	private JCheckBox link_Cr_Cb_CheckBox;

	// control vars
	private int viewMode;

	// internal state vars
	private double y_contrast = 1.0;
	/**
	 * Cached halves of the pair parameters: a handler that changes one half must resend the whole
	 * pair, so it takes the other half from here. Both slider handlers and the parse functions
	 * write these fields.
	 */
	private double y_brightness = 0.0;
	private double cb_gain = 1.0;
	private double cb_offset = 0.0;
	private double cr_gain = 1.0;
	private double cr_offset = 0.0;

	public GammaPanel(StateUpdate su, boolean icon, boolean close) {
		super(name, su, icon, close);
	}

	@Override
	public void addToSUParameterMap() {
		// Gamma is a single value and is not cached; paintPicture and the gamma slider update read
		// it back from su with getDoubleParam.
		su.addParameter(propertyGammaY, 1, 1.0);
		// Splits the incoming text at the comma into contrast and brightness and stores them in
		// the cached fields only; the sliders follow later, when updateComponent runs for the
		// flagged group. Null or blank text is ignored. Text without a comma makes the second
		// nextToken throw NoSuchElementException, and a non-number throws NumberFormatException.
		su.addParameter(propertyConBrightY, 2, new AbstractParameterFunction(){
			public void run(String param){
				if(param == null || param.trim().equals("")){
					return;
				}
				// parse both values
				StringTokenizer st = new StringTokenizer(param, ",");

				double contrast = Double.parseDouble(st.nextToken());
				double brightness = Double.parseDouble(st.nextToken());
				if(y_contrast != contrast || y_brightness != brightness){
					y_contrast = contrast;
					y_brightness = brightness;
				}
			}
		});
		// Same parsing for the Cb pair, for example "0.8,0.1" gives gain 0.8 and offset 0.1.
		su.addParameter(propertyCbGainOffset, 2, new AbstractParameterFunction(){
			public void run(String param){
				if(param == null || param.trim().equals("")){
					return;
				}
				
				StringTokenizer st = new StringTokenizer(param, ",");
				double gain = Double.parseDouble(st.nextToken());
				double offset = Double.parseDouble(st.nextToken());
				if(cb_gain != gain || cb_offset != offset){
					cb_gain = gain;
					cb_offset = offset;
				}
			}
		});
		// Same parsing for the Cr pair.
		su.addParameter(propertyCrGainOffset, 2, new AbstractParameterFunction(){
			public void run(String param){
				if(param == null || param.trim().equals("")){
					return;
				}
				StringTokenizer st = new StringTokenizer(param, ",");
				double gain = Double.parseDouble(st.nextToken());
				double offset = Double.parseDouble(st.nextToken());
				if(cr_gain != gain || cr_offset!= offset){
					cr_gain = gain;
					cr_offset = offset;
				}
			}
		});
		// Both correction flags start false; the enable check box in getRightIcon sets them.
		su.addParameter(propertyColorCorrection, 3, false);
		su.addParameter(propertyLutCorrection, 3, false);
		
	}

	@Override
	public void addUpdateStrings() {
		// Registers the same "[?key]" form that removeUpdateStrings removes, so the two lists must
		// stay identical for the removal to match.
		su.addToUpdate("[?" + propertyGammaY +"]");
		su.addToUpdate("[?" + propertyConBrightY +"]");
		su.addToUpdate("[?" + propertyCbGainOffset +"]");
		su.addToUpdate("[?" + propertyCrGainOffset +"]");
		su.addToUpdate("[?" + propertyColorCorrection +"]");
		su.addToUpdate("[?" + propertyLutCorrection +"]");
	}

	@Override
	public void removeUpdateStrings() {
		su.removeFromUpdate("[?" + propertyGammaY +"]");
		su.removeFromUpdate("[?" + propertyConBrightY +"]");
		su.removeFromUpdate("[?" + propertyCbGainOffset +"]");
		su.removeFromUpdate("[?" + propertyCrGainOffset +"]");
		su.removeFromUpdate("[?" + propertyColorCorrection +"]");
		su.removeFromUpdate("[?" + propertyLutCorrection +"]");
	}

	/**
	 * Must run before getRearPanel: getImagePane and getImageTabbedPane add the grid, the curves
	 * and both pictures, which are created here. viewMode 0 matches the first image tab, Curves.
	 */
	private void initComponents() {
		changes = new EnumMap<ChangeGroup, Boolean>(ChangeGroup.class);
		for (ChangeGroup grp : ChangeGroup.values()) {
			changes.put(grp, true);
		}
		
		paintedGrid = new PaintGrid();
		// A 4 by 4 grid under the curves.
		paintedGrid.setDivX(4);
		paintedGrid.setDivY(4);
		paintedGrid.setColor(Color.DARK_GRAY);

		curveY = new PaintCurve();
		curveCb = new PaintCurve();
		curveCr = new PaintCurve();

		// Y curve white, Cb bluish and Cr reddish, matching the foreground colors of the slider
		// tabs.
		curveY.setColor(new Color(255, 255, 255));
		curveCb.setColor(new Color(168, 168, 255));
		curveCr.setColor(new Color(255, 168, 168));

		paintPic = new Draw_Image(false);
		paintGenPic = new Draw_Image(true);

		viewMode = 0;
	}

	/**
	 * Builds the components first and then the layout, in that order. A resize or show of this
	 * panel redraws the picture, so the curve resolution follows the new width.
	 */
	public JPanel getContentPane() {
		initComponents();
		getRearPanel();
		try {
			addComponentListener (new ComponentAdapter() {

				public void componentResized(ComponentEvent ce) {
					paintPicture();
				}

				public void componentShown(ComponentEvent cse) {
					paintPicture();
				}

			});
		} catch(java.lang.Throwable e) {
			//nothing to handle
		}
		return rearPanel;
	}

	/**
	 * A NullPointerException raised here, for example when su is null, is caught and ignored.
	 */
	public void destroy() {
		try{
			su.quit();
		} catch(NullPointerException npe){
			//nothing to handle
		}
	}

	/**
	 * The flag makes updateComponent ignore any update that arrives after the panel was closed.
	 */
	public void quitPanel() {
		quitPanel = true;
		super.quit();
	}

	/**
	 * Lays out gamma, contrast and brightness in rows 0 to 2. A blank label in row 3 takes all
	 * extra height (weighty 1), which keeps the sliders at the top, and its ipadx of 190 widens
	 * the column.
	 */
	private JPanel getYSliderPanel() {
		GridBagConstraints yEditCons = new GridBagConstraints();
		yEditCons.insets = new Insets(0, 0, 0, 0);
		yEditCons.gridx = 0;
		yEditCons.gridwidth = 2;
		yEditCons.weightx = 1.0;
		yEditCons.anchor = GridBagConstraints.NORTH;
		yEditCons.fill = GridBagConstraints.HORIZONTAL;

		y_sliderPanel = new JPanel();
		y_sliderPanel.setLayout(new GridBagLayout());

		// Y sliders
		y_gammaEdit = new ScalarEditPanel();
		y_gammaEdit.setVertical(false);
		y_gammaEdit.setInfo("Gamma");
		y_gammaEdit.setDefault(y_gammaDefault);
		y_gammaEdit.setRange(y_gammaMin, y_gammaMax);
		y_gammaEdit.setSliderScale(sliderScale);
		// Gamma goes to su as a plain number; paintPicture reads it back from su instead of from a
		// field.
		y_gammaEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				su.setParam(propertyGammaY, y_gammaEdit.getValue());
				paintPicture();
			}
		});

		// Contrast uses the gain range 0 to 4 with a default of 1.0.
		y_contrastEdit = new ScalarEditPanel();
		y_contrastEdit.setVertical(false);
		y_contrastEdit.setInfo("Contrast");
		y_contrastEdit.setDefault(y_gammaDefault);
		y_contrastEdit.setRange(gainMin, gainMax);
		y_contrastEdit.setSliderScale(sliderScale);
		y_contrastEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				y_contrast = y_contrastEdit.getValue();
				// Sends both halves because the parameter is a pair, for example contrast 1.5 with
				// cached brightness 0.0 gives "1.5,0.0".
				String val = String.valueOf(y_contrast) + "," + String.valueOf(y_brightness);
				su.setParam(propertyConBrightY, val);
				paintPicture();
			}
		});

		y_brightnessEdit = new ScalarEditPanel();
		y_brightnessEdit.setVertical(false);
		y_brightnessEdit.setInfo("Brightness");
		y_brightnessEdit.setRange(offsetMin, offsetMax);
		y_brightnessEdit.setDefault(offsetDefault);
		y_brightnessEdit.setSliderScale(sliderScale);
		y_brightnessEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				y_brightness = y_brightnessEdit.getValue();
				// Takes contrast from the cached field so that the pair stays complete.
				String val = String.valueOf(y_contrast) + "," + String.valueOf(y_brightness);
				su.setParam(propertyConBrightY, val);
				paintPicture();
			}
		});

		int y = 0;
		yEditCons.gridy = y;
		y_sliderPanel.add(y_gammaEdit, yEditCons);
		y++;
		yEditCons.gridy = y;
		y_sliderPanel.add(y_contrastEdit, yEditCons);
		y++;
		yEditCons.gridy = y;
		y_sliderPanel.add(y_brightnessEdit, yEditCons);
		y++;

		// filler
		GridBagConstraints fillConstraints = new GridBagConstraints();
		fillConstraints.gridx = 0;
		fillConstraints.gridwidth = 2;
		fillConstraints.fill = GridBagConstraints.HORIZONTAL;
		fillConstraints.weighty = 1.0;
		fillConstraints.weightx = 1.0;
		fillConstraints.gridy = y;
		fillConstraints.ipadx = 190;
		y_sliderPanel.add(new JLabel("         "), fillConstraints);

		return y_sliderPanel;
	}

	/**
	 * Grid of four cells: image tabs at column 0, row 0 with their natural size; slider tabs at
	 * column 1, row 0, stretched in width; the preview under the images in row 1; and a filler in
	 * row 2 that absorbs the remaining height.
	 */
	private JPanel getRearPanel() {
		GridBagConstraints imagePaneConstraints = new GridBagConstraints();
		imagePaneConstraints.gridx = 0;
		imagePaneConstraints.gridy = 0;
		imagePaneConstraints.fill = GridBagConstraints.NONE;
		imagePaneConstraints.weightx = 0;
		imagePaneConstraints.weighty = 0;
		imagePaneConstraints.anchor = GridBagConstraints.CENTER;
	
		GridBagConstraints sliderPaneConstraints = new GridBagConstraints();
		sliderPaneConstraints.fill = GridBagConstraints.BOTH;
		sliderPaneConstraints.gridx = 1;
		sliderPaneConstraints.gridy = 0;
		sliderPaneConstraints.weightx = 1.0;
			
		GridBagConstraints preConns = new GridBagConstraints();
		preConns.gridx = 0;
		preConns.gridy = 1;
		preConns.fill = GridBagConstraints.BOTH;
				
		GridBagConstraints fillConns = new GridBagConstraints();
		fillConns.gridx = 0;
		fillConns.gridy = 2;
		fillConns.fill = GridBagConstraints.BOTH;
		fillConns.weightx = 0;
		fillConns.weighty = 1;

		JLabel filler = new JLabel(" ");
		filler.setBorder(GuiDefaults.rightborder);
		rearPanel = new JPanel();
		rearPanel.setLayout(new GridBagLayout());
		rearPanel.setSize(400, 200);
		rearPanel.add(getImageTabbedPane(), imagePaneConstraints);
		rearPanel.add(getPreviewPanel(), preConns);
		rearPanel.add(filler, fillConns);
		rearPanel.add(getSliderTabbedPane(), sliderPaneConstraints);
		

		return rearPanel;
	}

	/**
	 * Tab indices 0, 1 and 2 are Y, Cb and Cr, and the colors set by index below depend on that
	 * order. Switching tabs only repaints; it does not change viewMode.
	 */
	private JTabbedPane getSliderTabbedPane() {
		try {
			sliderTabbedPane = new JTabbedPane();
			sliderTabbedPane.addTab(" Y ", null, getYSliderPanel(), null);
			sliderTabbedPane.addTab(" Cb", null, getCb_sliderPanel(), null);
			sliderTabbedPane.addTab(" Cr", null, getCr_sliderPanel(), null);
			sliderTabbedPane.setBackgroundAt(0,  Color.WHITE );
			sliderTabbedPane.setBackgroundAt(1,  Color.BLACK );
			sliderTabbedPane.setBackgroundAt(2,  Color.BLACK );
			sliderTabbedPane.setForegroundAt(0, Color.BLACK);
			sliderTabbedPane.setForegroundAt(1,  new Color(22, 193, 255) );
			sliderTabbedPane.setForegroundAt(2,  new Color(255, 96,  104) );		
			sliderTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					paintPicture();
				} 
			});
		} catch(java.lang.Throwable e) {
			//nothing to handle
		}
		return sliderTabbedPane;
	}

	/**
	 * The link check box sits in row 0 at the top right, followed by gain in row 1, offset in row
	 * 2 and a height-absorbing filler in row 3.
	 */
	private JPanel getCb_sliderPanel() {
		GridBagConstraints checkboxConstraints = new GridBagConstraints();
		checkboxConstraints.anchor = GridBagConstraints.NORTHEAST;
		checkboxConstraints.gridx = 0;
		checkboxConstraints.gridwidth = 2;

		GridBagConstraints cbEditCons = new GridBagConstraints();
		cbEditCons.insets = new Insets(0, 0, 0, 0);
		cbEditCons.gridx = 0;
		cbEditCons.gridwidth = 2;
		cbEditCons.weightx = 1.0;
		cbEditCons.anchor = GridBagConstraints.NORTH;
		cbEditCons.fill = GridBagConstraints.HORIZONTAL;

		cb_sliderPanel = new JPanel();
		cb_sliderPanel.setLayout(new GridBagLayout());

		cb_gainEdit = new ScalarEditPanel();
		cb_gainEdit.setVertical(false);
		cb_gainEdit.setInfo("Cb Gain");
		cb_gainEdit.setRange(gainMin, gainMax);
		cb_gainEdit.setDefault(gainDefault);
		cb_gainEdit.setSliderScale(sliderScale);
		cb_gainEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Caches the gain first, so the pair sent next and the value mirrored to Cr are
				// both the new one.
				cb_gain = cb_gainEdit.getValue();
				su.setParam(propertyCbGainOffset, String.valueOf(cb_gain) + "," + String.valueOf(cb_offset));
				// While linked, pushes the same gain into the Cr slider; the Cr gain handler does
				// the same in reverse.
				if(link_Cb_Cr_Gain){
					cr_gainEdit.setValue(cb_gain);
				}
				paintPicture();
			}
		});

		cb_offsetEdit = new ScalarEditPanel();
		cb_offsetEdit.setVertical(false);
		cb_offsetEdit.setInfo("Cb Offset");
		cb_offsetEdit.setRange(offsetMin, offsetMax);
		cb_offsetEdit.setDefault(offsetDefault);
		cb_offsetEdit.setSliderScale(sliderScale);
		cb_offsetEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				cb_offset = cb_offsetEdit.getValue();
				// Offset is never linked; only the Cb pair is sent.
				su.setParam(propertyCbGainOffset, String.valueOf(cb_gain) + "," + String.valueOf(cb_offset));
				paintPicture();
			}
		});

		int y = 0;

		checkboxConstraints.gridy = y;
		cb_sliderPanel.add(getLink_Cb_Cr_CheckBox(), checkboxConstraints);
		y++;
		cbEditCons.gridy = y;
		cb_sliderPanel.add(cb_gainEdit, cbEditCons);
		y++;
		cbEditCons.gridy = y;
		cb_sliderPanel.add(cb_offsetEdit, cbEditCons);
		y += 1;

		// filler
		GridBagConstraints fillConstraints = new GridBagConstraints();
		fillConstraints.gridx = 0;
		fillConstraints.gridwidth = 2;
		fillConstraints.fill = GridBagConstraints.HORIZONTAL;
		fillConstraints.weighty = 1.0;
		fillConstraints.weightx = 1.0;
		fillConstraints.gridy = y;
		fillConstraints.ipadx = 190;
		cb_sliderPanel.add(new JLabel("         "), fillConstraints);

		return cb_sliderPanel;
	}

	/**
	 * Same layout as the Cb panel, with a plain filler label that only absorbs extra height.
	 */
	private JPanel getCr_sliderPanel() {
		GridBagConstraints checkboxConstraints = new GridBagConstraints();
		checkboxConstraints.anchor = GridBagConstraints.NORTHEAST;
		checkboxConstraints.gridx = 0;
		checkboxConstraints.gridwidth = 2;

		GridBagConstraints crEditCons = new GridBagConstraints();
		crEditCons.insets = new Insets(0, 0, 0, 0);
		crEditCons.gridx = 0;
		crEditCons.gridwidth = 2;
		crEditCons.weightx = 1.0;
		crEditCons.anchor = GridBagConstraints.NORTH;
		crEditCons.fill = GridBagConstraints.HORIZONTAL;

		cr_sliderPanel = new JPanel();
		cr_sliderPanel.setLayout(new GridBagLayout());

		cr_gainEdit = new ScalarEditPanel();
		cr_gainEdit.setVertical(false);
		cr_gainEdit.setInfo("Cr Gain");
		cr_gainEdit.setRange(gainMin, gainMax);
		cr_gainEdit.setDefault(gainDefault);
		cr_gainEdit.setSliderScale(sliderScale);
		cr_gainEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Mirrors the Cb gain handler: cache, send the Cr pair, copy the gain to Cb while
				// linked, then repaint.
				cr_gain = cr_gainEdit.getValue();
				su.setParam(propertyCrGainOffset, String.valueOf(cr_gain) + "," + String.valueOf(cr_offset));
				if(link_Cb_Cr_Gain){
					cb_gainEdit.setValue(cr_gain);
				}
				paintPicture();
			}
		});

		cr_offsetEdit = new ScalarEditPanel();
		cr_offsetEdit.setVertical(false);
		cr_offsetEdit.setInfo("Cr Offset");
		cr_offsetEdit.setRange(offsetMin, offsetMax);
		cr_offsetEdit.setDefault(offsetDefault);
		cr_offsetEdit.setSliderScale(sliderScale);
		cr_offsetEdit.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				cr_offset = cr_offsetEdit.getValue();
				su.setParam(propertyCrGainOffset, String.valueOf(cr_gain) + "," + String.valueOf(cr_offset));
				paintPicture();
			}
		});

		int y = 0;

		checkboxConstraints.gridy = y;
		cr_sliderPanel.add(getlink_Cr_Cb_CheckBox(), checkboxConstraints);
		y++;
		crEditCons.gridy = y;
		cr_sliderPanel.add(cr_gainEdit, crEditCons);
		y++;
		crEditCons.gridy = y;
		cr_sliderPanel.add(cr_offsetEdit, crEditCons);
		y += 1;

		// filler
		GridBagConstraints fillConstraints = new GridBagConstraints();
		fillConstraints.weighty = 1.0;
		fillConstraints.gridy = y;
		cr_sliderPanel.add(new JLabel(), fillConstraints);

		return cr_sliderPanel;
	}

	/**
	 * The selected tab index becomes viewMode: 0 curves, 1 color picture, 2 YCbCr picture. The
	 * listener exists before the tabs are added, so early selection events can reach paintPicture
	 * before the slider panels exist; its null check stops those calls after the visibility step.
	 */
	private JTabbedPane getImageTabbedPane() {
		imageTabbedPane = new JTabbedPane();
		imageTabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				viewMode = imageTabbedPane.getSelectedIndex();
				paintPicture();
			}
		});
		imageTabbedPane.setBorder(GuiDefaults.rightborder);
		imageTabbedPane.addTab("Curves", getImagePane());
		imageTabbedPane.addTab("Color picture", paintPic);
		imageTabbedPane.addTab("YCbCr Picture", paintGenPic);

		return imageTabbedPane;
	}

	/**
	 * With a null layout the children get no size of their own, so the resize handler stretches
	 * every layer over the whole pane. The layer numbers stack the grid at the bottom, then Cr,
	 * Cb, and the Y curve on top.
	 */
	private JLayeredPane getImagePane() {
		//Grid and Curves for images

		imagePane = new JLayeredPane();
		imagePane.setLayout(null);
		imagePane.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				for (Component c: imagePane.getComponents()) {
					c.setBounds(0,0, imagePane.getWidth(), imagePane.getHeight());
				}
			}
		});
		imagePane.setBackground(Color.BLACK);
		imagePane.setOpaque(true);
		imagePane.setBorder(BorderFactory.createLoweredBevelBorder());
		imagePane.setMinimumSize(new Dimension(300, 300));
		imagePane.setPreferredSize(new Dimension(300, 300));

		imagePane.add(paintedGrid, new Integer(0));
		imagePane.add(curveCr, new Integer(1));
		imagePane.add(curveCb, new Integer(2));
		imagePane.add(curveY, new Integer(3));

		return imagePane;
	}

	/**
	 * Set the view mode
	 * @param mode 0 = curves, 1 = color picture, 2 = YCbCr picture
	 */
	void setViewMode(int mode) {
		// Values outside 0 to 2 are ignored. This changes neither the selected tab nor the display
		// until paintPicture runs next.
		if (mode >= 0 && mode < 3) viewMode = mode;
	}

	/**
	 * Holds an ImagePanel pointed at su's codebase, with a blank label below it that takes the
	 * extra height.
	 */
	private JPanel getPreviewPanel() {
		// generate Image Preview Panel
		previewPanel = new JPanel();
		previewPanel.setLayout(new GridBagLayout());
		previewPanel.setBorder(GuiDefaults.topRightLight);

		GridBagConstraints ipConns = new GridBagConstraints();
		ipConns.gridx = 0;
		ipConns.gridy = 0;
		ipConns.fill = GridBagConstraints.BOTH;
		ipConns.insets = new Insets(5, 0, 0, 0);
		ipConns.weightx = 1.0;


		GridBagConstraints fillConns = new GridBagConstraints();
		fillConns.gridx = 0;
		fillConns.gridy = 1;
		fillConns.fill = GridBagConstraints.BOTH;
		fillConns.weightx = 0;
		fillConns.weighty = 1;

		ImagePanel ip = new ImagePanel();
		ip.setHostName(su.getCodebase());
		ip.setScaling(300.0);

		previewPanel.add(ip, ipConns);
		previewPanel.add(new JLabel(" "), fillConns);

		return previewPanel;
	}


	/**
	 * Calculate Curve points of the different gamma and
	 * contrast/brightness curves
	 *
	 * @param who
	 * @param gamma
	 * @param gain
	 * @param offset
	 */

	private void calcCurvePoints(String who, double gamma, double gain, double offset) {
		// Segment count follows the panel width: a width of 330 gives (330 - 30) / 3 = 100
		// segments and 101 points. Widths under 30 give a negative count, which is replaced by 50.
		int segments = (rearPanel.getWidth() - 30) / 3;
		if (segments < 0) {
			segments = 50;
		}

		double exp = 0.0, x_d = 0.0,  y = 0.0;

		double[] xPoints = new double[segments + 1];
		double[] yPoints = new double[segments + 1];

		// Raising x to 1 / gamma: gamma 2 gives a square-root curve above the diagonal, and gamma
		// 0.5 gives a square below it.
		exp = 1.0 / gamma;

		for (int x = 0; x <= segments; x++) {
			x_d = (double) x *(1 / (double) segments);
			// Subtracting 0.5 before scaling makes gain pivot the curve around the midpoint, and
			// offset then shifts it. With gamma 1, gain 2 and offset 0, the point x = 0.25 maps to
			// (0.25 - 0.5) * 2 + 0.5 = 0.0, and x = 0.75 maps to 1.0.
			y = Math.pow(x_d, exp) - 0.5;
			y = y * gain + 0.5 + offset;
			// Clamps to the drawable range 0 to 1; a large gain or offset flattens the ends of the
			// curve.
			if (y > 1) {
				y = 1;
			}
			if (y < 0) {
				y = 0;
			}
			// Array.set on a double array unboxes the value, so this stores x_d and y at index x.
			Array.set(xPoints, x, x_d);
			Array.set(yPoints, x, y);
		}

		// Any other name still computes the points but draws nothing.
		if (who.equalsIgnoreCase("Y_curve")) {
			curveY.drawCurve(xPoints, yPoints);
		}
		else if (who.equalsIgnoreCase("Cb_curve")) {
			curveCb.drawCurve(xPoints, yPoints);
		}
		else if (who.equalsIgnoreCase("Cr_curve")) {
			curveCr.drawCurve(xPoints, yPoints);
		}
	}

	private JCheckBox getLink_Cb_Cr_CheckBox() {
		try {
			link_Cb_Cr_CheckBox = new JCheckBox();
			link_Cb_Cr_CheckBox.setText("link Cb/Cr gain");
			link_Cb_Cr_CheckBox.setFocusPainted(false);
			// Turning the link on copies the Cb gain into Cr and stores the Cr pair at once.
			// Turning it off only clears the flag. Both link boxes always show the same state.
			link_Cb_Cr_CheckBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Each box sets the other one, whose listener then finds the flag already
					// equal and returns, so the two listeners do not call each other without end.
					if(link_Cb_Cr_CheckBox.isSelected() == link_Cb_Cr_Gain){
						return;
					}
					link_Cb_Cr_Gain =link_Cb_Cr_CheckBox.isSelected();
					link_Cr_Cb_CheckBox.setSelected(link_Cb_Cr_Gain);
					if(link_Cb_Cr_Gain){
						cr_gainEdit.setValue(cb_gainEdit.getValue());
						su.setParam(propertyCrGainOffset, String.valueOf(cr_gainEdit.getValue()).concat(",").concat(String.valueOf(cr_offsetEdit.getValue())));
					}
					paintPicture();
				}

			});
		} catch (java.lang.Throwable e) {
			//nothing to handle
		}
		return link_Cb_Cr_CheckBox;
	}

	/**
	 * Checking the box sets both correction flags to true. Unchecking sets the LUT flag to false
	 * but keeps the color correction flag as it was, because of the OR with its current value.
	 */
	@Override
	public JComponent getRightIcon() {
		enableCheckBox = new JCheckBox("enable");
		enableCheckBox.setForeground(Color.white);
		enableCheckBox.setFocusPainted(false);
		enableCheckBox.setOpaque(false);
		enableCheckBox.setBorder(GuiDefaults.borderNone);
		enableCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				su.setParam(propertyColorCorrection, enableCheckBox.isSelected() || su.getBoolParam(propertyColorCorrection));
				su.setParam(propertyLutCorrection, enableCheckBox.isSelected());
			}
		});
		return enableCheckBox;
	}

	/**
	 * Mirror of the Cb link box: on linking, the Cr gain is copied into Cb, and the Cb pair is
	 * sent with the Cb offset.
	 */
	private JCheckBox getlink_Cr_Cb_CheckBox() {
		try {
			link_Cr_Cb_CheckBox = new JCheckBox();
			link_Cr_Cb_CheckBox.setText("link Cb/Cr gain");
			link_Cr_Cb_CheckBox.setFocusPainted(false);
			link_Cr_Cb_CheckBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if(link_Cr_Cb_CheckBox.isSelected() == link_Cb_Cr_Gain){
						return;
					}
					link_Cb_Cr_Gain =link_Cr_Cb_CheckBox.isSelected();
					link_Cb_Cr_CheckBox.setSelected(link_Cb_Cr_Gain);
					if(link_Cb_Cr_Gain){
						cb_gainEdit.setValue(cr_gainEdit.getValue());
						su.setParam(propertyCbGainOffset, String.valueOf(cb_gainEdit.getValue()).concat(",").concat(String.valueOf(cb_offsetEdit.getValue())));
					}
					paintPicture();
				}

			});
		} catch (java.lang.Throwable e) {
			//nothing to handle
		}
		return link_Cr_Cb_CheckBox;
	}

	/**
	 * The box shows checked only when both flags are true, which is the state that checking it
	 * produces.
	 */
	private void updateEnableCheckBox() {
		enableCheckBox.setSelected(su.getBoolParam(propertyColorCorrection) && su.getBoolParam(propertyLutCorrection));
	}

	/**
	 * Shows the layers of the current view mode and hides the others; a mode outside 0 to 2 leaves
	 * the visibility unchanged. Then it recomputes only what is visible, with gamma taken from su
	 * and the other values from the cached fields.
	 */
	private void paintPicture() {
		// display state
		switch (viewMode) {
		case 0:  // Curve
			curveY.setVisible(true);
			curveCb.setVisible(true);
			curveCr.setVisible(true);
			paintedGrid.setVisible(true);

			paintPic.setVisible(false);
			paintGenPic.setVisible(false);
			break;
		case 1: // Color Picture Display
			curveY.setVisible(false);
			curveCb.setVisible(false);
			curveCr.setVisible(false);
			paintedGrid.setVisible(false);

			paintPic.setVisible(true);
			paintGenPic.setVisible(false);
			break;
		case 2: //Generate Picture
			curveY.setVisible(false);
			curveCb.setVisible(false);
			curveCr.setVisible(false);
			paintedGrid.setVisible(false);

			paintPic.setVisible(false);
			paintGenPic.setVisible(true);
			break;
		}


		// Returns after the visibility step while the slider panels are not yet built, which
		// happens during getContentPane.
		if (y_sliderPanel == null || cb_sliderPanel == null || cb_sliderPanel == null ) {
			return;
		}

		// recalculate values
		if (paintPic.isVisible()) {
			paintPic.imageCalc(
					su.getDoubleParam(propertyGammaY),
					y_contrast,
					y_brightness,
					cb_gain,
					cb_offset,
					cr_gain,
					cr_offset
					);
		}

		if (paintGenPic.isVisible()) {
			paintGenPic.imageCalc(
					su.getDoubleParam(propertyGammaY),
					y_contrast,
					y_brightness,
					cb_gain,
					cb_offset,
					cr_gain,
					cr_offset
					);
		}



		// paint new curves
		if (paintedGrid.isVisible()) {
			// The chroma curves use gamma 1, so each is a straight line through the midpoint,
			// tilted by its gain and raised by its offset.
			calcCurvePoints("Y_curve", su.getDoubleParam(propertyGammaY), y_contrast, y_brightness);
			calcCurvePoints("Cb_curve", 1.0, cb_gain, cb_offset);
			calcCurvePoints("Cr_curve", 1.0, cr_gain, cr_offset);
		}
	}

	/**
	 * Sets the slider only when its value differs, so a slider that already agrees triggers no
	 * value event and no repeated send to su.
	 */
	private void updateY_Gamma_Slider() {
		if (y_gammaEdit.getValue() != su.getDoubleParam(propertyGammaY)) {
			y_gammaEdit.setValue(su.getDoubleParam(propertyGammaY));
		}
	}

	/**
	 * Copies the cached contrast and brightness, filled in by the parse function, into their
	 * sliders.
	 */
	private void updateY_Cb_Cr_Slider() {
		if (y_contrastEdit.getValue() != y_contrast) {
			y_contrastEdit.setValue(y_contrast);
		}
		if (y_brightnessEdit.getValue() != y_brightness) {
			y_brightnessEdit.setValue(y_brightness);
		}
	}

	private void updateCb_Gain_Offset_Slider() {
		if (cb_gainEdit.getValue() != cb_gain) {
			cb_gainEdit.setValue(cb_gain);
		}
		if (cb_offsetEdit.getValue() != cb_offset) {
			cb_offsetEdit.setValue(cb_offset);
		}
	}

	private void updateCr_Gain_Offset_Slider() {
		if (cr_gainEdit.getValue() != cr_gain) {
			cr_gainEdit.setValue(cr_gain);
		}
		if (cr_offsetEdit.getValue() != cr_offset) {
			cr_offsetEdit.setValue(cr_offset);
		}
	}

	/**
	 * The type must match a group name exactly, for example "ygl". Any other string makes valueOf
	 * throw, and nothing is flagged. This relies on initComponents having created the change map.
	 */
	@Override
	public void putChange(String type) {
		try{
			ChangeGroup grp = ChangeGroup.valueOf(type);
			changes.put(grp, true);
			getSetChanged(false);
		} catch(IllegalArgumentException iae) {
			// The string we got is not a valid updatestring 
			// for this panel. Don't store anything.
		}
	}

	public void updateComponent() {
	}

	/**
	 * The mnemonic only decides whether to run at all; every flagged group is then processed, not
	 * only the one named. Each flag is cleared before its slider is updated. The two correction
	 * flags are handled together and only refresh the enable box; only the slider groups trigger a
	 * repaint. Exceptions are printed and logged, not rethrown.
	 */
	public void updateComponent(String mnemo) {
		if (quitPanel || !updateStrings.contains(mnemo)) {
			return;
		}

		try {
			boolean doRepaint = false;
			
			if( changes.get(ChangeGroup.ygl) ) {
				changes.put(ChangeGroup.ygl, false);
				updateY_Gamma_Slider();
				doRepaint = true;
			}

			if( changes.get(ChangeGroup.yll) ) {
				changes.put(ChangeGroup.yll, false);
				updateY_Cb_Cr_Slider();
				doRepaint = true;
			}

			if( changes.get(ChangeGroup.bll) ) {
				changes.put(ChangeGroup.bll, false);
				updateCb_Gain_Offset_Slider();
				doRepaint = true;
			}

			if( changes.get(ChangeGroup.rll) ) {
				changes.put(ChangeGroup.rll, false);
				updateCr_Gain_Offset_Slider();
				doRepaint = true;
			}

			if( changes.get(ChangeGroup.cco) || changes.get(ChangeGroup.lco) ) {
				changes.put(ChangeGroup.cco, false);
				changes.put(ChangeGroup.lco, false);
				updateEnableCheckBox();
			}

			if( doRepaint ) {
				paintPicture();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.getLogger(name).warning("Exception: " + e.getMessage());
		}
	}

}
