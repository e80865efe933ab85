package com.j3d.gui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

public class MultiProgressBarImpl extends MultiProgressBarAbstract  {

	//Bar colors
	private static final float[] barColStopsDefault =  {0.00f, 0.65f, 0.90f};
	private float[] barColStops = null;

	// Constructors
	public MultiProgressBarImpl() {
		// Defaults to orientation 0 and range 0 to 100.
		this(0);	
	}
	
	public MultiProgressBarImpl(int orient) {
		 this(orient, 0, 100);	
	}
		
	public MultiProgressBarImpl (int min, int max) {
		 this(0, min, max);	
	}
	
	public MultiProgressBarImpl(int orient, int min, int max) {
		// Delegates with one sub bar.
		this(1, orient, min, max);	
	}
	
	public MultiProgressBarImpl(int subBarCount, int orient, int min, int max)
	{
		super(subBarCount, orient, min, max);
		init();
	}
	
	private void init() {
		//Default Black background
		barTxtBackCol = new Color(0, 0, 0);
		
		//Default white foreground
		barTxtForeCol = new Color(255, 255, 255);
		masterBarInsets = new Insets(2, 1, 0, 0);
		subBarInsets  = new Insets(4, 6, 0, 0);
	}
	
	@Override
	protected void paintBars(Graphics2D g2, Rectangle mainBounds)
	{
		int y = 0;
		// Bars stack vertically; each painted bar returns its bottom edge as the next top, and
		// hidden bars take no space.
		for(MultiProgressBarAbstract.SubBarDef bar: bars.values())
			y = paintBar(y, bar, g2, mainBounds);
	}

	/**Paint an individual bar in the gui to screen.*/
	private int paintBar(int currentY, MultiProgressBarAbstract.SubBarDef bar, Graphics2D g2, Rectangle mainBounds)
	{
		if(!bar.visible)
			return currentY;
		
		Rectangle barBounds;
		// Bar id 0 is the master bar and uses its own insets and height; all others use sub bar
		// insets and height.
		if(bar.id == 0)
			barBounds = new Rectangle(masterBarInsets.left, currentY + masterBarInsets.top,   
				mainBounds.width-2-(masterBarInsets.left+masterBarInsets.right), (int)Math.round(desiredMasterHeight*barHScale)-2);	
		else
			barBounds = new Rectangle(subBarInsets.left,    currentY + subBarInsets.top, 
					mainBounds.width-2-(subBarInsets.left+subBarInsets.right),    (int)Math.round(desiredSubbarHeight*barHScale)-2);
		
		paintGraph(bar, g2, barBounds);					
						
		return barBounds.y + barBounds.height;
	}
		
	/**Paint the graphics representing the sub bar*/
	private int paintGraph(MultiProgressBarAbstract.SubBarDef bar, Graphics2D g2, Rectangle barBounds)
	{
		int rpx = 8;

		int value = bar.smodel.getValue();
		
		int w = barBounds.width - 2;		
		// The value is scaled to the inner width and then clipped, so the fill never passes w.
		int val = clipWidth((int)Math.round((value - bar.smodel.getMinimum())*scaleValue(w, bar.smodel.getMaximum(), bar.smodel.getMinimum())), w);
		int valWidth = val < w ? val : w;
					   		  		    	
		//Paint a background drop shadow	
		g2.setColor(Shadow);
		g2.fillRoundRect(barBounds.x + 2, barBounds.y + 2, valWidth, barBounds.height, rpx, rpx);
				
		//Paint the black foreground background fill
		g2.setColor(Color.BLACK);
		g2.fillRoundRect(barBounds.x + 1, barBounds.y + 1, valWidth, barBounds.height, rpx, rpx);
		    
		// paint LinearGradient
		Color[] cols = getColor(bar);
		float[] stops = getStops(bar);
		// No colors gives a brighter shadow; one color a solid fill; more uses a gradient only
		// when colors and stops match in count, otherwise the previous paint stays.
		switch (cols.length)
		{	
			case 0: 	g2.setColor(Shadow.brighter());
						break;
			case 1:  	g2.setColor(cols[0]);
						break;	
			default:	if(cols.length == stops.length)
							g2.setPaint(new LinearGradientPaint(barBounds.x, barBounds.y, barBounds.width, barBounds.height, stops, cols));											    
		}								    				    		    	    			   
			
		g2.fillRoundRect(barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx);
			    
		//Paint the string
		paintText(bar, g2, valWidth, barBounds);
		    
		//Paint a glass type effect
		g2.setPaint(new LinearGradientPaint(barBounds.x, barBounds.y, barBounds.x, barBounds.y + barBounds.height, new float[]{0.05f, 0.60f, 0.95f}, 
				new Color[]{new Color(255, 255, 255, 100), new Color(0, 0, 0, 0), new Color(255, 255, 255, 150)}));
		g2.fillRoundRect(barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx);
		    
		return valWidth;
	}
	
	/**Paint the text, including percentage if necessary*/
	private void paintText(MultiProgressBarAbstract.SubBarDef bar, Graphics2D g2, int valWidth, Rectangle barBounds)
	{
		if(bar.paintString) 
		{
			if(bar.forceShowPercent)
			{
				// Percentage font is refreshed only when a percentage is forced.
				bar.progressStrgDisp.percS = getFormattedPercentageString(bar.smodel);
				bar.progressStrgDisp.percF = null;
				bar.progressStrgDisp.percF = getBarPerFont(bar);
			}
			else 
				bar.progressStrgDisp.percS ="";
			
			bar.progressStrgDisp.fore = null;
			bar.progressStrgDisp.back = null;
			bar.progressStrgDisp.progF = null;			
			
			// Refresh the text colors and font
			bar.progressStrgDisp.fore = getBarTxtForeCol(bar);
			bar.progressStrgDisp.back = getBarTxtBackCol(bar);
			bar.progressStrgDisp.progF = getBarTxtFont(bar);
						
			//Position the text									
		    bar.progressStrgDisp.updatePos(HORIZONTAL, g2, barBounds);					
		    //Paint the text
		    bar.progressStrgDisp.paintTextSwingStyle(g2, HORIZONTAL, barBounds, valWidth);
		}
	}
	
	/**Paint the text, including percentage if necessary*/
	private void paintText2(MultiProgressBarAbstract.SubBarDef bar, Graphics2D g2, Rectangle barBounds)
	{		    
		if(bar.paintString) 
		{
			String text       = bar.progressStrgDisp.progS;
			String percent    = getFormattedPercentageString(bar.smodel);
							     
			//No Text or percentage to display
			if(text == null && percent == null)
				return;
			
			//Remove text if just showing %
		    if(text != null) 
		    	if(text.equalsIgnoreCase(percent))
		    		text = null;
    		
		    Font fontT        = getBarTxtFont(bar);
		    Font fontP       = getBarPerFont(bar);
		    
		    //Find where to place the text
		    //Note if there is huge percentage font used with no text font text will be missaligned. 
		    Rectangle2D progBounds = text==null?      null : g2.getFontMetrics(fontT).getStringBounds(text, g2);  
		    Rectangle2D percentBounds = percent==null? null : g2.getFontMetrics(fontP).getStringBounds(percent, g2); 

		    //Nothing to paint just return.
		    if(progBounds==null && percentBounds==null)
		    	return;
		    
		    
		    //calculate where the text will be rendered a x and y co-ords
		    int x = paintTextBack(bar, g2, barBounds, progBounds, percentBounds);
		    					
		    //Paint the text
		    if(text != null)
		    {		   		   	
				int yT = barBounds.y + (int)Math.round(barBounds.height/2 + progBounds.getHeight()/2);
				
				// When the percentage font is taller, the text baseline is raised by half the
				// height difference so both stay aligned.
				if(percentBounds != null && (progBounds.getHeight() != percentBounds.getHeight() && progBounds.getHeight() < percentBounds.getHeight()))
					yT -= (int)Math.round(((percentBounds.getHeight() - progBounds.getHeight()) /2));  				
			    
				g2.setFont(fontT);														
				g2.setColor(getBarTxtForeCol(bar));									
				g2.drawString(text, x, yT-2);	

				// Percentage starts 3 pixels after the text.
				x += (int)progBounds.getWidth() + 3; //Add spacing if necessary
		    }
		    
		    if(percent != null) 
			{
		    	int yP = barBounds.y + (int)Math.round(barBounds.height/2 + percentBounds.getHeight()/2);			   				
		    	
				g2.setFont(fontP);														
				g2.setColor(getBarTxtForeCol(bar));									
				g2.drawString(percent, x, yP-2);	
			}   		    	
	    }
	}
	
	/**Calculate the best possible co-ordinates to display the text*/
	private int paintTextBack(MultiProgressBarAbstract.SubBarDef bar, Graphics2D g2, Rectangle barBounds, Rectangle2D textBounds, Rectangle2D percentBounds)
	{				
		Rectangle2D accBounds;
		
		//Sort out bounds
		if(textBounds == null)
			accBounds = percentBounds;
		else if(percentBounds == null)
			accBounds = textBounds;
		else
		{  
			Rectangle copyTxtBounds = new Rectangle(textBounds.getBounds());
			Rectangle copyPerBounds = new Rectangle(percentBounds.getBounds());
			// Joined bounds: the percentage box placed right after the text box.
			accBounds = SwingUtilities.computeUnion (copyTxtBounds.width +  copyPerBounds.x, copyPerBounds.y, copyPerBounds.width, copyPerBounds.height, copyTxtBounds);
		}
		
		Color[] c = {getBarTxtBackCol(bar), new Color(0,0,0,0)};
		float[] x = {0.1f, 0.75f};	
		Point2D center = new Point2D.Double(barBounds.getCenterX(), barBounds.getCenterY());
		
		// Radius equals the text width, so the backing fades out around the label.
		g2.setPaint(new RadialGradientPaint (center, (float)accBounds.getWidth(), x, c));	
		
		//Paint the text box using a radial gradient behind the text
		int sx = (int)Math.round(center.getX() - accBounds.getWidth()/2.0);
					
		//Draw the text rounded box behind the string
		g2.fillRoundRect(sx - 4, (int)Math.round(center.getY() - accBounds.getHeight()/2.0), (int)Math.round(accBounds.getWidth() + 8), 
				(int)Math.round(accBounds.getHeight()), 10, 10);
		
		return sx;		
	}
	
	private float[] getStops(MultiProgressBarAbstract.SubBarDef bar)
	{
		// Per bar stops win, then the component's, then the defaults.
		float[] stops = bar.barColStops;
		
		if(stops == null)
		{
			if(barColStops == null)
			{	
				stops  = barColStopsDefault;
			}
			else
				stops = barColStops;
		}
		return stops;
	}
	
	/**Set the string to be shown for a particular bar*/
	public void setSubBarString(int barId, String txt)
	{		
		synchronized(lock){
			// Unknown bar ids are ignored.
			if(bars.containsKey(barId))
				bars.get(barId).progressStrgDisp.progS = txt;
		}
		repaint();		
	}
	
	/**Set if the string of the bar is painted*/
	public void setSubBarStringPainted(int barId, boolean paintString)
	{		
		synchronized(lock){
			if(bars.containsKey(barId))
				bars.get(barId).paintString = paintString;
		}
		repaint();
	}
	
	/**Get if the string of the bar is painted*/
	public boolean isSubBarStringPainted(int barId)
	{
		synchronized(lock){
			if(bars.containsKey(barId))
				return bars.get(barId).paintString;
			return false;
		}
	}
	
	/**Set the string to be shown for a particular bar and set the value to match*/
	public void setSubBarValText(int barId, int val, String txt)
	{		
		synchronized(lock){
			if(bars.containsKey(barId))
			{
				bars.get(barId).progressStrgDisp.progS = txt;
				// Unknown bar ids are ignored.
				bars.get(barId).smodel.setValue(val);
			}
		}
	}
	
	// Force the percentage to be shown on a particular bar
	public void showForceShowPercentSubBar(int barId, boolean force)
	{
		synchronized(lock){
			if(bars.containsKey(barId))
				bars.get(barId).forceShowPercent = force;
		}	
		repaint();
	}
		
	/**Change the overall color scheme of the bars*/
	public void setBarPaint(Color[] colors, float[] stops)
	{						
		synchronized(lock){
			if(colors == null && stops == null)
			{
				barColors = null;
				barColStops = null;
			}
			else if(stops == null)
			{
				barColStops = null;
				// With no stops, color lists are reduced or widened to three entries to match the
				// three default stops; two colors repeat the first, more than three keep the
				// first, second and last.
				switch (colors.length)
				{	
					case 0: 	barColors = null;
								barColors = colors;
								break;
					case 1:		barColors = colors;	
								break;
					case 2:		barColors = new Color[]{colors[0], colors[0], colors[1]};
								break;
					case 3:		barColors = colors;
								break;
					default:	barColors = new Color[]{colors[0], colors[1], colors[colors.length-1]};						
				}
			}
			else
			{
				if(colors == null)	
					if(barColors == null)
					{
						// New stops alone are kept only if their count matches the colors in use.
						if(barColorsDefault.length == stops.length)
							barColStops = stops;
					}
					else
					{
						// With custom colors set, the new stops must match the count of the
						// current stops, or of the default stops when none are set.
						if((barColStops == null ? barColStopsDefault : barColStops).length == stops.length)
							barColStops = stops;
					}
				else
				{	
					if(colors.length == stops.length)
					{
						barColors = colors;
						barColStops = stops;
					}
				}				
			}							
						
			//Apply to all sub bars
			for(SubBarDef sub: bars.values())
			{
				sub.barColStops = barColStops;
				sub.barColors = barColors;
			}
		}	
		repaint();
	}	
	
	public void setSubBarColors(int barId, Color[] colors, float[] stops)
	{		
		synchronized(lock){
			if(!bars.containsKey(barId))
				return;
			
			for(SubBarDef sub: bars.values())
			{
				if(sub.id != barId)
					continue;
				
				if(colors == null && stops == null)
				{
					sub.barColors = null;
					sub.barColStops = null;
					// Returns out of the method here, so repaint is skipped.
					return;
				}
							
				if(stops == null)
				{
					sub.barColStops = null;
					switch (colors.length)
					{	
						case 0: 	sub.barColors = null;
									break;
						// One color falls through to store the array as given.
						case 1:		break;	
						case 2:		sub.barColors = new Color[]{colors[0], colors[0], colors[1]};
									// continue skips the final store so the reshaped array is
									// kept.
									continue;
						case 3:		sub.barColors = colors;
									continue;
						default:	sub.barColors = new Color[]{colors[0], colors[1], colors[colors.length-1]};
									continue;
					}
					sub.barColors = colors;
				}
				else
				{
					if(colors == null)	
						if(sub.barColors == null)
						{
							// With no bar colors, new stops must match the count of whichever
							// colors apply: component or defaults.
							if(barColors == null)
							{
								if(barColorsDefault.length == stops.length)
									sub.barColStops = stops;
							}
							else
							{
								if(barColors.length == stops.length)
									sub.barColStops = stops;
							}
						}
						else
						{
							// With bar colors set, new stops must match the bar's current stop
							// count.
							if(getStops(sub).length == stops.length)
								sub.barColStops = stops;
						}
					else
					{	
						if(colors.length == stops.length)
						{
							sub.barColors = colors;
							sub.barColStops = stops;
						}
					}				
				}											
			}
		}	
		repaint();
	}
	
	public void setSubBarTextColor(int barId, Color fore, Color back)
	{
		synchronized(lock){
			for(SubBarDef sub: bars.values())
			{
				if(barId == sub.id)
				{
					sub.progressStrgDisp.fore = fore;
					sub.progressStrgDisp.back = back;	
				}
			}			
		}
	}
	
	// Set the text font and the percentage font of a sub bar
	public void setSubBarTextFont(int barId, Font text, Font percentage)
	{ 
		synchronized(lock){
			for(SubBarDef sub: bars.values())
			{
				if(barId == sub.id)
				{
					sub.progressStrgDisp.progF = text;  
					sub.progressStrgDisp.percF = percentage;
				}
			}			
		}
	}
}
