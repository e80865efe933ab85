/*
 * Draws one master progress bar with a configurable number of sub-bars stacked below it, and
 * leaves the drawing of the bars themselves to subclasses through paintBars. Each bar is a
 * SubBarDef stored in a sorted map under its id, with the master at id 0 and sub-bars at 1 upward.
 * Each bar has its own BoundedRangeModel, and changes to it are forwarded to this component's
 * ChangeListeners. Public setters change bars while holding the shared lock object and then
 * repaint, and paintComponent takes the same lock before handing the bars to paintBars. Resizing,
 * or changing bar heights and insets, recomputes a vertical scale factor for subclasses, and an
 * inner helper centres each bar's text and percentage and paints them with a shadow or a
 * fill-dependent colour.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;
import com.j3d.generics.utils.GuiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements SwingConstants so HORIZONTAL and VERTICAL can be used unqualified; the
 * ProgressBarDisplayable methods near the end act on the master bar only.
 */
public abstract class MultiProgressBarAbstract extends JComponent implements ProgressBarDisplayable, SwingConstants{

	protected static final int minDefault = 0;
	protected static final int maxDefault = 100;
	protected static final int oriDefault = HORIZONTAL;

	protected static final int subBarCountDefault = 1;

	protected static final Color Shadow = new Color(0, 0, 0, 80);
	protected static final Color WhiteShadow =  new Color(255, 255, 255, 150);
	
	/**
	 * Last fallback of getColor when neither the bar nor the component sets colours; paintBars
	 * decides how the entries are used.
	 */
	protected static final Color[] barColorsDefault =  new Color[]{
		new Color(28, 136, 236),
        new Color(28, 163, 236),
        new Color(28, 178, 236)
	};	
	protected static final Color barTxtBackColDefault = new Color(255, 255, 255, 176);
	protected static final Color barTxtForeColDefault = new Color(0, 0, 0, 176);
	
	/**
	 * Both are assigned in the constructor from the look-and-feel progress bar font, made one
	 * point smaller; they are the last fallback of getBarTxtFont and getBarPerFont.
	 */
	protected final Font barTxtFontDefault;
	protected final Font barPerFontDefault;

	protected final int masterBarid = 0;
	/**
	 * Created during field initialisation, before the constructor assigns the font defaults and
	 * before init creates changeListener. Its displayer therefore starts with null fonts, which
	 * the getBar*Font fallbacks resolve, and its model only gets the listener later in
	 * applySubBarCount.
	 */
	protected final SubBarDef masterBar = new SubBarDef(masterBarid);
	/**
	 * Monitor guarding the bar map and the per-bar fields; setters, calcHeights and painting all
	 * take it, so a paint never sees a half-updated set of bars.
	 */
	protected final Object lock = new Object();
	/**
	 * Keyed by bar id; the TreeMap's ascending order makes iteration visit the master (id 0)
	 * first, then sub-bars 1..subBarCount.
	 */
	protected final SortedMap<Integer,SubBarDef> bars = 
		Collections.synchronizedSortedMap(new TreeMap<Integer,SubBarDef>());

	/**
	 * Created on the first fire and reused for every later notification, always with this
	 * component as source.
	 */
	protected transient ChangeEvent changeEvent = null;
	protected ChangeListener changeListener = null;

	protected Format format;
	protected boolean borderPainted = false;

	protected boolean forceShowPercent = true;

	protected int subBarCount;
	/**
	 * Written by calcHeights and read during painting, which may run on different threads, hence
	 * volatile. It is 1.0 whenever the height is at or below the minimum needed.
	 */
	protected volatile double barHScale = 1.0;
	protected int desiredMasterHeight = 15;
	protected int desiredSubbarHeight= 15;
	/**
	 * The master has space above it and the sub-bars below them, so with these defaults there is a
	 * 2 px gap between stacked bars.
	 */
	protected Insets masterBarInsets = new Insets(2, 2, 0, 2);
	protected Insets subBarInsets = new Insets(0, 2, 2, 2);
	protected Color[] barColors = null;
	protected Color barTxtBackCol = null;
	protected Color barTxtForeCol = null;
	protected Font barTxtFont = null;
	protected Font barPerFont = null;
	
	/**
	 * Corner radius in pixels: getRpx uses rpxdef at scale 1 and clamps scaled values to
	 * rpxmin..rpxmax.
	 */
	protected int rpxmin = 5;
	protected int rpxmax = 20;
	protected int rpxdef = 6;

	public MultiProgressBarAbstract() {
		this(oriDefault);
	}

	public MultiProgressBarAbstract(int orient) {
		this(orient, minDefault, maxDefault);
	}

	public MultiProgressBarAbstract(int min, int max) {
		this(oriDefault, min, max);
	}

	public MultiProgressBarAbstract(int orient, int min, int max) {
		this(subBarCountDefault, orient, min, max);
	}

	/**
	 * subBarCount must be stored before init, because init calls applySubBarCount, which builds
	 * that many sub-bars. Only the master takes its range and orientation from the arguments;
	 * sub-bars keep the default 0..100.
	 */
	public MultiProgressBarAbstract(
			int subBarCount, int orient, int min, int max) {
		this.subBarCount = subBarCount;
		Font def = GuiUtils.getDefaultFontForPropertyString(
		        "ProgressBar.font");
		barTxtFontDefault = def.deriveFont(Font.PLAIN, def.getSize() - 1f);
		barPerFontDefault = barTxtFontDefault;
		def = null;
		// Runs after the font defaults are assigned, so the sub-bars it creates copy real fonts
		// into their displayers.
		init();
		// The model keeps minimum <= value <= maximum itself. So with min 200 and max 300,
		// setMinimum first lifts value and maximum to 200, and setMaximum(300) then widens the
		// range again.
		masterBar.smodel.setMinimum(min);
		masterBar.smodel.setValue(min);
		masterBar.smodel.setMaximum(max);
		masterBar.sori = orient;
	}

	private void init() {
		// The listener must exist before applySubBarCount creates SubBarDefs, because each
		// SubBarDef constructor registers it on its model.
		changeListener = createChangeListener();
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e){
			    // Taken because calcHeights iterates the bar map, which setters change under the
			    // same lock.
			    synchronized (lock){
	                calcHeights();
			    }
				validate();
			}
		});
		this.updateMasterBar();
		applySubBarCount();
	}

	protected abstract void paintBars(Graphics2D g2, Rectangle bounds);

	/**
	 * Clears the whole area first, then paints the bars only while holding the lock; an empty map
	 * leaves just the cleared background.
	 */
	@Override
	protected void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		clearGraphics(g2);

		synchronized (lock) {
			if (bars.isEmpty()){
				return;
			}
			// getBounds is in the parent's coordinates, so x and y give the component's position
			// rather than zero.
			paintBars(g2, getBounds());
		}
	}

	/**
	 * Uses the parent's background, or a fixed light grey when there is no parent, and restores
	 * paint mode so later drawing overwrites pixels.
	 */
	protected void clearGraphics(final Graphics2D g2){
		if(this.getParent() != null){
			g2.setBackground(this.getParent().getBackground());
		}else{
			g2.setBackground(new Color(238, 238, 238));
		}
		g2.setColor(g2.getBackground());
		g2.fillRect(0,0,getWidth(),getHeight());
		g2.setPaintMode();
	}

	/**
	 * Scale 1 gives rpxdef; otherwise rpxdef*scale is rounded and clamped. With the defaults 6, 5
	 * and 20: scale 2.5 gives 15, scale 0.5 gives 3, raised to 5, and scale 4 gives 24, lowered to
	 * 20.
	 */
	protected int getRpx(final double scale){
		if(scale == 1){
			return rpxdef;
		}
		int tmp = (int)Math.round(rpxdef * scale);
		if(tmp > rpxmax){
			return rpxmax;
		}else if(tmp < rpxmin){
			return rpxmin;
		}
		return tmp;
	}
	
	/**
	 * Clamps to 0..100, e.g. -3 gives 0 and 140 gives 100.
	 */
	protected int clipValue(final int val) {
		return val < 100 ? val < 0 ? 0 : val : 100;
	}

	/**
	 * Clamps a pixel length to 0..width, so a fill can't extend past its bar.
	 */
	protected int clipWidth(final int scaledVal, final int width) {
		return scaledVal < width ? scaledVal < 0 ? 0 : scaledVal : width;
	}

	/**
	 * Pixels per model unit: a 200 px bar over 0..100 gives 2.0. Equal xmax and xmin give a zero
	 * divisor, which in double arithmetic yields Infinity or NaN rather than an exception.
	 */
	protected double scaleValue(
	        final double width,
	        final int xmax,
	        final int xmin)
	{
		return width/((double)(xmax-xmin));
	}

	/**
	 * The master is always counted once, even though the loop skips it. With heights of 15 and
	 * insets of 2+0 and 0+2, one visible sub-bar needs 34 px. At a height of 51, the insets take 4
	 * px, leaving 47 px for 30 px of desired bar height, so the scale is 47/30, about 1.57.
	 */
	protected void calcHeights(){
		int vizCount = 0;
		for (SubBarDef bar : bars.values()){
			if(bar.id == masterBarid){
				continue;
			}
			vizCount += bar.visible ? 1 : 0;
		}
		final int fullMinMasterBarSpace = desiredMasterHeight+
		masterBarInsets.top+masterBarInsets.bottom;
		final int fullMinSubBarSpace =
			(desiredSubbarHeight+subBarInsets.top+subBarInsets.bottom)*vizCount;
		final int minHForAll = fullMinMasterBarSpace+fullMinSubBarSpace;
		// When the component is too small, it asks for at least the required height, and a width
		// of at least 40, through its minimum and preferred size. Bars are then drawn at their
		// unscaled heights.
		if(getHeight() < minHForAll){
			setMinimumSize(new Dimension(getWidth()<40 ? 40 : getWidth(), minHForAll));
			setPreferredSize(getMinimumSize());
			barHScale = 1.0;
			return;
		}else if(getHeight() == minHForAll){
			barHScale = 1.0;
			return;
		}
		// Insets are never scaled; only the remaining space is shared among the bar heights.
		final int sumTopBottomInsets = masterBarInsets.top+masterBarInsets.bottom+
		(subBarInsets.top+subBarInsets.bottom)*vizCount;
		final int minSpaceForAllBarsWithoutInsets =
			(desiredSubbarHeight*vizCount) +desiredMasterHeight;
		final int spaceForAllBars = getHeight()-sumTopBottomInsets;
		barHScale = ((double)spaceForAllBars)/(double)minSpaceForAllBarsWithoutInsets;
	}

	/**
	 * Resolves in three steps: the bar's own displayer value, else the component-wide value from
	 * setTextFont or setTextColor, else the built-in default. The three getters that follow use
	 * the same rule.
	 */
	protected Font getBarTxtFont(SubBarDef bar){
		Font textFont = bar.progressStrgDisp.progF;
		if(textFont == null){
			if(barTxtFont == null){
				textFont = barTxtFontDefault;
			}else{
				textFont = barTxtFont;
			}
		}
		return textFont;
	}
	
	protected Font getBarPerFont(SubBarDef bar){
		Font percentFont = bar.progressStrgDisp.percF;
		if(percentFont == null){
			if(barPerFont == null){
				percentFont = barPerFontDefault;
			}else{
				percentFont = barPerFont;
			}
		}
		return percentFont;		
	}

	protected Color getBarTxtForeCol(SubBarDef bar){
		Color fore = bar.progressStrgDisp.fore;
		if(fore == null){
			if(barTxtForeCol == null){
				fore = barTxtForeColDefault;
			}else{
				fore = barTxtForeCol;
			}
		}
		return fore;		
	}

	protected Color getBarTxtBackCol(SubBarDef bar){
		Color back = bar.progressStrgDisp.back;
		if(back == null){
			if(barTxtBackCol == null){
				back = barTxtBackColDefault;
			}else{
				back = barTxtBackCol;
			}
		}
		return back;		
	}
	
	/**
	 * Same fallback for colours: the per-bar array, then setBarColors, then barColorsDefault.
	 */
	protected Color[] getColor(SubBarDef bar){
		Color[] cols = bar.barColors;
		if(cols == null){
			if(barColors == null){
				cols = barColorsDefault;
			}else{
				cols = barColors;
			}
		}
		return cols;
	}

	protected void updateMasterBar(){
		repaint();
	}

	/**
	 * builds the text shown on a bar: its own text, followed by the percentage
	 * if forced, or only the percentage if the bar has no text
	 */
	protected String createProgressString(SubBarDef sbar){
		// Text "Loading" with forcing on and a model at 50 of 0..100 gives "Loading 50%" in an
		// English locale, and "Loading" with forcing off. A null text, as after resetBar, gives
		// just "50%".
		if(sbar.progressStrgDisp.progS != null){
			return sbar.progressStrgDisp.progS.concat(sbar.forceShowPercent
					? " ".concat(getFormattedPercentageString(sbar.smodel)) : "");
		}
		return getFormattedPercentageString(sbar.smodel);
	}

	protected String getFormattedPercentageString(BoundedRangeModel model){
		return getFormattedPercentageString(getPercentComplete(model));
	}

	/**
	 * Created lazily with the default locale and then cached; it multiplies by 100, so 0.5 appears
	 * as 50%.
	 */
	protected String getFormattedPercentageString(double val){
		if(format == null){
			format = NumberFormat.getPercentInstance();
		}
		return format.format(Double.valueOf(val));
	}
	
	
	/**
	 * Holds one bar's text and percentage, their computed drawing origins, and optional font and
	 * colour overrides; updatePos must run before painting so the points are set.
	 */
	protected class ProgressStringDisplayer{
		String progS = "";
		String percS = "";
		Point progP;
		Point percP;
		private Rectangle progRect;
		private Rectangle percRect;		
		
		/**
		 * Copied from the outer defaults at creation; a null means the outer getters fall back to
		 * the component-wide or default value.
		 */
		Font progF = barTxtFontDefault;
		Font percF = barPerFontDefault;
		Color fore = barTxtForeColDefault;
		Color back = barTxtBackColDefault;		
		
		public ProgressStringDisplayer(){};
		
		public ProgressStringDisplayer(
		        final String progS,
                final String percS,
			    final Font progF,
                final Font percF,
                final Color fore,
                final Color back){
			this.progS = progS;
			this.percS = percS;
			this.progF = progF;
			this.percF = percF;
			this.fore = fore;
			this.back = back;
		}

		/**
		 * Placement is measured with the font currently set on g2, so the caller must set the
		 * matching font first. A null or empty string becomes "" and keeps a (0,0) point, so
		 * drawString still gets a position.
		 */
		public final void updatePos(final int orientation, final Graphics2D g2, final Rectangle boundsForString){
			if(progS == null || progS.isEmpty()){
				progRect = null;
				progS = "";
				if(progP == null){
					progP = new Point(0,0);// just for paint string
				}
			}else{
				progRect = getStringPlacement(orientation, g2, progS, boundsForString);
				progP = new Point(progRect.x, progRect.y);
			}
			if(percS == null || percS.isEmpty()){
				percRect = null;;
				percS = "";
				if(percP == null){
					percP = new Point(0,0);// just for paint string
				}
			}else{
				percRect = getStringPlacement(orientation, g2, percS, boundsForString);
				percP = new Point(percRect.x, percRect.y);
			}
			// Each string is centred on its own, so the text moves left by half the percentage
			// width and the percentage follows right after it. With bounds width 200, text width
			// 40 and percentage width 30, the text goes from 80 to 65 and the percentage starts at
			// 105, so the pair spans 65..135 around the centre 100.
			if(percRect != null && progRect != null){
				//move text to the left
				progP.x = progP.x - Math.round(percRect.width/2);
				percP.x = progP.x + Math.round(progRect.width);
			}
		}
		
		/**
		 * Chooses the two-string or text-only painter depending on whether a percentage is
		 * present; clipBounds is not read here.
		 */
		public final void paintText(final Graphics2D g2, final int orientation, final Rectangle clipBounds){
			if(percS == null || percS.isEmpty()){
				paintTxtOnly(g2, orientation);
			}else{
				paintTxtWithPercent(g2, orientation);
			}
		}
		
		/**
		 * Each string is drawn in the back colour one pixel up and left as a shadow, then in the
		 * fore colour at its real place. Vertical bars use fonts rotated a quarter turn.
		 */
		private void paintTxtWithPercent(final Graphics2D g2, final int orientation){
			if(orientation == SwingConstants.HORIZONTAL){
				g2.setColor(back); //paint shadow
				g2.setFont(progF);
				g2.drawString(progS, progP.x-1, progP.y-1);
				g2.setFont(percF);
				g2.drawString(percS, percP.x-1, percP.y-1);
				g2.setColor(fore);
				g2.setFont(progF);
				g2.drawString(progS, progP.x, progP.y);
				g2.setFont(percF);
				g2.drawString(percS, percP.x, percP.y);				
			}else{
				AffineTransform rotate = 
					AffineTransform.getRotateInstance(Math.PI/2);//vertical
				g2.setColor(back); //paint shadow
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x-1, progP.y-1);
				g2.setFont(percF.deriveFont(rotate));
				g2.drawString(percS, percP.x-1, percP.y-1);
				g2.setColor(fore);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x, progP.y);
				g2.setFont(percF.deriveFont(rotate));
				g2.drawString(percS, percP.x, percP.y);
			}
		}
		
		private void paintTxtOnly(final Graphics2D g2, final int orientation){
			if(orientation == SwingConstants.HORIZONTAL){
				g2.setColor(back);
				g2.setFont(progF);
				g2.drawString(progS, progP.x-1, progP.y-1);
				g2.setColor(fore);
				g2.setFont(progF);
				g2.drawString(progS, progP.x, progP.y);				
			}else{
				AffineTransform rotate = 
					AffineTransform.getRotateInstance(Math.PI/2);//vertical
				g2.setColor(back);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x-1, progP.y-1);
				g2.setColor(fore);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x, progP.y);
			}
		}
		
		/**
		 * Draws the strings entirely in the back colour, then narrows the clip to the filled part
		 * of the bar and redraws them in the fore colour, so the text changes colour where the
		 * fill lies under it. The old clip is restored afterwards, because clipRect only ever
		 * narrows the current clip.
		 */
		public final void paintTextSwingStyle(final Graphics2D g2, final int orientation, final Rectangle clipBounds, final int amountFull){
			Rectangle oldClip = g2.getClipBounds();
			if(percS == null || percS.isEmpty()){
				paintTxtOnly(g2, orientation, clipBounds, amountFull);
			}else{
				paintTxtWithPercent(g2, orientation, clipBounds, amountFull);
			}
			g2.setClip(oldClip);
		}
		
		private void paintTxtWithPercent(final Graphics2D g2, final int orientation, final Rectangle clipBounds, final int amountFull){
			if(orientation == SwingConstants.HORIZONTAL){
				g2.setColor(back);
				g2.setFont(progF);
				g2.drawString(progS, progP.x, progP.y);
				g2.setFont(percF);
				g2.drawString(percS, percP.x, percP.y);
				g2.setColor(fore);
				// A horizontal fill grows along x, so the clip keeps amountFull pixels of width
				// from the left of clipBounds.
				g2.clipRect(clipBounds.x, clipBounds.y, amountFull, clipBounds.height);
				g2.setFont(progF);
				g2.drawString(progS, progP.x, progP.y);				
				g2.setFont(percF);
				g2.drawString(percS, percP.x, percP.y);
			}else{
				AffineTransform rotate = AffineTransform.getRotateInstance(Math.PI/2);//vertical
				g2.setColor(back);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x, progP.y);
				g2.setFont(percF.deriveFont(rotate));
				g2.drawString(percS, percP.x, percP.y);
				g2.setColor(fore);
				// A vertical fill is measured along y, so the clip keeps amountFull pixels of
				// height from the top of clipBounds.
				g2.clipRect(clipBounds.x, clipBounds.y, clipBounds.width, amountFull);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x, progP.y);
				g2.setFont(percF.deriveFont(rotate));
				g2.drawString(percS, percP.x, percP.y);
			}
		}
		
		private void paintTxtOnly(final Graphics2D g2, final int orientation, final Rectangle clipBounds, final int amountFull){
			if(orientation == SwingConstants.HORIZONTAL){
				g2.setColor(back);
				g2.setFont(progF);
				g2.drawString(progS, progP.x, progP.y);
				g2.setColor(fore);
				g2.clipRect(clipBounds.x, clipBounds.y, amountFull, clipBounds.height);
				g2.setFont(progF);
				g2.drawString(progS, progP.x, progP.y);				
			}else{
				AffineTransform rotate = AffineTransform.getRotateInstance(Math.PI/2);//vertical
				g2.setColor(back);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x, progP.y);
				g2.setColor(fore);
				g2.clipRect(clipBounds.x, clipBounds.y, clipBounds.width, amountFull);
				g2.setFont(progF.deriveFont(rotate));
				g2.drawString(progS, progP.x, progP.y);
			}
		}
		
		/**
		 * x and y are the origin for drawString, and width and height are the measured string
		 * size. Horizontally, x centres the string in bounds.width, and y places the baseline so
		 * that ascent minus leading and descent is centred in the height, using integer halving.
		 * Vertically, the same centring is applied across the width, and y lies half the string
		 * length below the middle of the height.
		 */
		private Rectangle getStringPlacement(final int orientation, final Graphics2D g2, final String string, final Rectangle bounds) {
			FontMetrics met = g2.getFontMetrics();
			Rectangle2D stringBounds = met.getStringBounds(string, g2); 
			if(orientation == SwingConstants.HORIZONTAL){
				return new Rectangle(
				    (int)Math.round(bounds.width / 2 - stringBounds.getWidth() / 2),
					bounds.y + Math.round( ( ( bounds.height + met.getAscent() - met.getLeading() - met.getDescent() ) / 2) ),
					(int)  stringBounds.getWidth(),
					(int) stringBounds.getHeight());	
			}else{//vertical
				return new Rectangle(
				    Math.round(bounds.x + ((bounds.width - met.getAscent() + met.getLeading() + met.getDescent()) / 2)),
				    bounds.y + (int)Math.round(bounds.height / 2 + stringBounds.getWidth() / 2),
				    (int) stringBounds.getWidth(),
				    (int) stringBounds.getHeight());
			}
		}
		
	}
	
	
	/**
	 * Orientation, range model, display flags, severity, text displayer, optional colour overrides
	 * and visibility of one bar; getOrientation and setOrientation touch only the master's sori.
	 */
	protected class SubBarDef{
		public final int id;
		public int sori = oriDefault;

		/**
		 * The arguments are value, extent, minimum and maximum, so each bar starts at 0 in 0..100
		 * with no extent.
		 */
		public BoundedRangeModel smodel = new DefaultBoundedRangeModel(
				minDefault, minDefault, minDefault, maxDefault);
		public boolean paintString = true;
		public boolean forceShowPercent = true;
		public Message.SeverityEnum severity = Message.SeverityEnum.None;
		public ProgressStringDisplayer progressStrgDisp =
			new ProgressStringDisplayer();

		Color[] barColors = null;
		float[] barColStops = null;

		public boolean visible = true;		

		public SubBarDef(final int id) {
			this.id = id;
			// Every change to this bar's model reaches the component's listeners through
			// changeListener.
			smodel.addChangeListener(changeListener);
		}

	}

	/**
	 * Re-fires any bar's model change with the component as source, so component listeners hear
	 * about all bars.
	 */
	private class ModelListener  implements ChangeListener, Serializable {

		/**
		 * Just forward the change event from the model
		 * to the listeners. The forwarded event has the
		 * progress bar as it's source.
		 *
		 * @param e  The ChangeEvent sent from the model.
		 */
		public void stateChanged(ChangeEvent e) {
			fireStateChanged();
		}

	}

	protected ChangeListener createChangeListener() {
		return new ModelListener();
	}

	/**
	 * Adds a <code>ChangeListener</code> to the progress bar.
	 *
	 * @param l  the ChangeListener to add
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * remove a ChangeListener from the progress bar.
	 *
	 * @param l  the ChangeListener to remove
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Return an array of all the ChangeListeners added
	 * to this progress bar with addChangeListener().
	 *
	 * @return   all of the <code>ChangeListener</code>s added or an empty
	 *           array if no listeners have been added
	 */
	public ChangeListener[] getChangeListeners() {
		return listenerList.getListeners(
				ChangeListener.class);
	}

	/**
	 * Runs each <code>ChangeListener</code>'s <code>stateChanged</code> method.
	 *
	 * @see #setModel
	 * @see javax.swing.event.EventListenerList
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// The list stores class/listener pairs, which is why the loop steps by two and reads
			// the listener at i + 1.
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener)listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}


	/**
	 * The argument order is default, maximum, minimum; the values are stored as given and only
	 * take effect through getRpx at the next paint.
	 */
	public void setRoundedCornerPxRange(int rpxdef, int rpxmax, int rpxmin){
	    this.rpxdef = rpxdef;
	    this.rpxmax = rpxmax;
	    this.rpxmin = rpxmin;
	    repaint();
	}



	/**
	 * These height and inset setters recompute barHScale under the lock; calcHeights may also
	 * raise the minimum and preferred size when the new sizes no longer fit.
	 */
	public void setBarHeight(int height){
		synchronized (lock) {
			this.desiredMasterHeight = height;
			this.desiredSubbarHeight = height;
			calcHeights();
		}
	}

	public void setMasterBarHeight(int height){
		synchronized (lock) {
			this.desiredMasterHeight = height;
			calcHeights();
		}
	}

	public void setSubBarHeight(int height){
		synchronized (lock) {
			this.desiredSubbarHeight = height;
			calcHeights();
		}		
	}

	public void setSubBarInsets(Insets insets){
		synchronized (lock) {
			this.subBarInsets = insets;
			calcHeights();
		}
	}

	public void setMasterBarInsets(Insets insets){
		synchronized (lock) {
			this.masterBarInsets = insets;
			calcHeights();
		}
	}

	public void setBarInsets(Insets insets){
		synchronized (lock) {
			this.subBarInsets = insets;
			this.masterBarInsets = insets;
			calcHeights();
		}
	}

	/**
	 * Every bar, master included, returns to its minimum and loses its text, so its next label is
	 * just the percentage.
	 */
	public void resetAll(){
		synchronized (lock) {
			for (SubBarDef sub : bars.values()){
				sub.smodel.setValue(sub.smodel.getMinimum());
				sub.progressStrgDisp.progS = null;
			}
		}
		repaint();
	}

	public void resetBar(int barId){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				SubBarDef tmp = bars.get(barId);
				tmp.smodel.setValue(tmp.smodel.getMinimum());
				tmp.progressStrgDisp.progS = null;
			}
		}
		repaint();
	}
	/**
	 * The listener is detached from every old model, the master goes back in at id 0 with the
	 * listener re-attached, and fresh sub-bars are created at ids 1..subBarCount. Earlier sub-bar
	 * values, texts, colours and visibility are therefore lost, and a count of zero or less leaves
	 * only the master.
	 */
	protected void applySubBarCount(){
		synchronized (lock) {
			for (SubBarDef sub : bars.values()){
				sub.smodel.removeChangeListener(changeListener);
			}
			bars.clear();
			bars.put(masterBarid, masterBar);
			masterBar.smodel.addChangeListener(changeListener);
			for(int i = 1; i <= subBarCount; i++){
				bars.put(i, new SubBarDef(i));
			}
			calcHeights();
		}
	}

	/**
	 * Sets the total number of sub bars this progress bar has displays
	 */
	public void setSubBarCount(int count){
		// An unchanged count keeps the existing sub-bars and their state; any other count rebuilds
		// all of them.
		if (subBarCount == count){
			return;
		}
		this.subBarCount = count;
		applySubBarCount();
	}

	/**
	 * gets the total number of sub bars this progress bar has
	 */
	public int getSubBarCount(){
		return subBarCount;
	}

	/**
	 * Unknown ids are ignored. The master (id 0) can be hidden as well, but calcHeights still
	 * reserves its space.
	 */
	public void setSubBarVisible(int barId, boolean viz){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				bars.get(barId).visible = viz;
				calcHeights();
			}	
		}
		repaint();
	}

	public boolean isSubBarVisible(int barId){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				return bars.get(barId).visible;
			}
		}
		return false;
	}

	public void setSubBarValue(int barId, int val){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				bars.get(barId).smodel.setValue(val);
			}	
		}
		repaint();
	}

	/**
	 * These getters return Integer.MIN_VALUE as a marker when no bar has the id.
	 */
	public int getSubBarValue(int barId){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				return bars.get(barId).smodel.getValue();
			}
		}
		return Integer.MIN_VALUE;		
	}

	public int getSubBarMin(int barId){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				return bars.get(barId).smodel.getMinimum();
			}
		}
		return Integer.MIN_VALUE;
	}

	public int getSubBarMax(int barId){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				return bars.get(barId).smodel.getMaximum();
			}	
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * null stands both for an unknown id and for a bar whose text was cleared by a reset.
	 */
	public String getSubBarString(int barId){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				return bars.get(barId).progressStrgDisp.progS;
			}
		}
		return null;
	}

	/**
	 * set bar strings visible
	 */
	public void setBarStringPainted(boolean show){
		// Sets the flag on every bar, master included, then calls setStringPainted so a
		// "stringPainted" property change fires; the nested lock there is re-entrant.
		synchronized (lock) {
			for (SubBarDef sub : bars.values()){
				sub.paintString = show;
			}
			setStringPainted(show);
		}
		repaint();
	}

	/**
	 * sets the ranges and current value for all bars.
	 */
	public void setRange(int min, int max, int current){
		// Minimum and maximum are set before the value, so the value is not clamped against the
		// old range while the models keep minimum <= value <= maximum.
		synchronized (lock) {
			for (SubBarDef sub : bars.values()){
				sub.smodel.setMinimum(min);
				sub.smodel.setMaximum(max);
				sub.smodel.setValue(current);
			}	
		}
		repaint();
	}

	/**
	 * sets the ranges and current value of a sub bar
	 * @param barId the id of the bar
	 * @param min the new minimum for the bar to have
	 * @param max thew new maximum for the bar to have
	 * @param current the new progress at which this bar should be
	 */
	public void setSubBarRange(int barId, int min, int max, int current){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				SubBarDef tmp = bars.get(barId);
				tmp.smodel.setMinimum(min);
				tmp.smodel.setMaximum(max);
				tmp.smodel.setValue(current);
			}	
		}
		repaint();
	}

	/**
	 * forces the progress bar to show the percent string for all bars,
	 * even if they have text to display
	 * This defaults to true
	 */
	public void forceShowPercent(boolean force){
		synchronized (lock) {
			for (SubBarDef sub : bars.values()){
				sub.forceShowPercent = force;
			}
		}
		repaint();
	}

	/**
	 * sets the internal representation of a sub bar
	 * @param barId id of bar to change model of
	 * @param model the new model to represent this bar with
	 */
	public void setSubBarModel(int barId, BoundedRangeModel model){
		// The listener moves from the old model to the new one, so only the new model's changes
		// are forwarded.
		synchronized (lock) {
			if(bars.containsKey(barId)){
				SubBarDef tmp = bars.get(barId);
				tmp.smodel.removeChangeListener(changeListener);
				tmp.smodel= model;
				tmp.smodel.addChangeListener(changeListener);
			}	
		}
	}

	/**
	 * sets the severity, value and text of a sub bar
	 * @param barId id of bar to change
	 * @param severity the new severity of the this bar
	 */
	public void setSubBarProgress(int barId, Message.SeverityEnum severity, int value, String txt){
		synchronized (lock) {
			if(bars.containsKey(barId)){
				SubBarDef bar = bars.get(barId);
				bar.severity = severity;
				bar.smodel.setValue(value);
				bar.progressStrgDisp.progS = txt;
			}	
		}
		repaint();
	}

	/**
	 * gets the severity for a sub bar
	 * @return if there is no sub bar with that id returns the severity of the master bar,
	 * otherwise it returns the severity associated with that bar.
	 */
	public Message.SeverityEnum getSubBarSeverity(int barId){
		// Falls back to the master's severity for an unknown id.
		synchronized (lock) {
			if(bars.containsKey(barId)){
				return bars.get(barId).severity;
			}	
		}
		return masterBar.severity;		
	}

	/**
	 * sets the colors of the bars; null restores the default colors
	 */
	public void setBarColors(final Color[] colors){
		// null clears the component-wide colours, so getColor falls back to per-bar or default
		// colours.
		synchronized (lock) {
			if(colors == null){
				barColors = null;
				return;
			}
			this.barColors = colors;
		}
		repaint();
	}

/**
 * The colors used to fill in the foreground and background of the string
 * displayed on the progress bar.
 * Note: this is only used iff a color is not set for a sub bar
 */
public void setTextColor(final Color fore, final Color back){
	// Per-bar colours are cleared so the new pair applies to every current bar, and null values
	// fall back to the defaults. Sub-bars created later by applySubBarCount start with the default
	// colours in their displayers instead.
	synchronized (lock) {
		barTxtForeCol = fore;
		barTxtBackCol = back;
		for (SubBarDef sub : bars.values()){
			sub.progressStrgDisp.fore = null;
			sub.progressStrgDisp.back = null;
		}
	}
}

	/**
	 * sets the fonts used to paint the text and percentage of the bars
	 */
public void setTextFont(final Font text, final Font percentage){
	// Per-bar fonts are cleared, so text and percentage resolve to these fonts, or to the defaults
	// when null.
	synchronized (lock) {
		barTxtFont = text;
		barPerFont = percentage;
		for (SubBarDef sub : bars.values()){
			sub.progressStrgDisp.progF = null;
			sub.progressStrgDisp.percF = null;
		}
	}
}

	/**
	 * Fires a "string" property change with the old and new text; the caller already holds the
	 * lock.
	 */
	private void applyNewString(final String s) {
		String oldValue = null;
		oldValue = masterBar.progressStrgDisp.progS;
		masterBar.progressStrgDisp.progS = s;
		firePropertyChange("string", oldValue, masterBar.progressStrgDisp.progS);
	}

	@Override
	public void setProgress(Message.SeverityEnum severity, int value, String txt) {
		synchronized (lock) {
			masterBar.smodel.setValue(value);
			masterBar.severity = severity;
			applyNewString(txt);
		}
		repaint();
	}

	@Override
	public Message.SeverityEnum getSeverity() {
		return masterBar.severity;
	}

	@Override
	public int getOrientation() {
		synchronized (lock) {
			return masterBar.sori;
		}
	}

	@Override
	public void setOrientation(int newOrientation) {
		synchronized (lock) {
			masterBar.sori = newOrientation;
		}
		repaint();
	}

	@Override
	public boolean isStringPainted() {
		synchronized (lock) {
			return masterBar.paintString;
		}
	}

	@Override
	public void setStringPainted(boolean b) {
		boolean oldValue = true;
		synchronized (lock) {
			oldValue = masterBar.paintString;
			masterBar.paintString = b;
			firePropertyChange("stringPainted", oldValue, masterBar.paintString);
		}
		repaint();
	}

	@Override
	public String getString() {
		synchronized (lock) {
			return masterBar.progressStrgDisp.progS;
		}
	}

	@Override
	public double getPercentComplete() {
		synchronized (lock) {
			return getPercentComplete(masterBar.smodel);
		}
	}

	/**
	 * Minimum 0, maximum 200 and value 50 give 0.25. The division is done in floating point, so an
	 * empty range gives NaN or infinity rather than an exception.
	 */
	protected double getPercentComplete(BoundedRangeModel model){
		long span = model.getMaximum() - model.getMinimum();
		double currentValue = model.getValue();
		return (currentValue - model.getMinimum()) / span;
	}

	@Override
	public boolean isBorderPainted(){
		synchronized (lock) {
			return borderPainted;
		}
	}

	@Override
	public void setBorderPainted(boolean b){
		synchronized (lock) {
			borderPainted = b;
		}
		repaint();
	}

	@Override
	public BoundedRangeModel getModel(){
		synchronized (lock) {
			return masterBar.smodel;
		}
	}

	@Override
	public void setModel(BoundedRangeModel newModel) {
		// The model reference is swapped and the change listener is moved to the new model.
		synchronized (lock) {
			// The null check lets a null model be set and later replaced without failing.
			if (masterBar.smodel != null) {
				masterBar.smodel.removeChangeListener(changeListener);
			}
			masterBar.smodel = newModel;
			if (newModel != null) {
				newModel.addChangeListener(changeListener);
			}
		}
		repaint();
	}

	@Override
	public int getValue() {
		synchronized (lock) {
			return masterBar.smodel.getValue();
		}
	}

	@Override
	public int getMinimum() {
		synchronized (lock) {
			return masterBar.smodel.getMinimum();
		}
	}

	@Override
	public int getMaximum() {
		synchronized (lock) {
			return masterBar.smodel.getMaximum();
		}
	}

	@Override
	public void setMinimum(int n) {
		synchronized (lock) {
			masterBar.smodel.setMinimum(n);
		}
		repaint();
	}

	@Override
	public void setMaximum(int n) {
		synchronized (lock) {
			masterBar.smodel.setMaximum(n);
		}
	}

	@Override
	public void setIndeterminate(boolean newValue) {
		// indeterminate mode is not supported
	}

	/**
	 * Always false, because setIndeterminate ignores its argument.
	 */
	@Override
	public boolean isIndeterminate() {
		return false;
	}
}
