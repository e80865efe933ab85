package com.j3d.gui.components;

import com.j3d.generics.message.Message;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Implements MultiProgressBarAbstract to provide the actual 2D rendering support for the MultiProgressBar
 */
public class MultiProgressBarImpl extends MultiProgressBarAbstract
  {
  private static final float[] barColStopsDefault = new float[]{ 0f, 0.65f, 0.9f };
  private float[] barColStops = null;

  public MultiProgressBarImpl()
    {
    this( SwingConstants.HORIZONTAL );
    }
  public MultiProgressBarImpl( int orient )
    {
    this( orient, 0, 100 );
    }
  public MultiProgressBarImpl( int min, int max )
    {
    this( SwingConstants.HORIZONTAL, min, max );
    }
  public MultiProgressBarImpl( int orient, int min, int max )
    {
    this( 1, orient, min, max );
    }
  /**
   * Every shorter constructor ends here; the defaults are one sub bar, horizontal, range 0 to 100.
   */
  public MultiProgressBarImpl( int subBarCount, int orient, int min, int max )
    {
    super( subBarCount, orient, min, max );
    init();
    }

  /**
   * These defaults are applied after the superclass constructor, so they replace whatever it set
   * for text colours and insets.
   */
  private void init()
    {
    // If any defaults should be changed, perhaps externalizing them
    // so an override via addtn props can occur, change them here
    barTxtBackCol = new Color( 0, 0, 0 );
    barTxtForeCol = new Color( 255, 255, 255 );
    // The master bar is drawn closer to the edge; sub bars are indented further (4 down, 6
    // across), so they read as nested under it.
    masterBarInsets = new Insets( 2, 1, 0, 0 );
    subBarInsets = new Insets( 4, 6, 0, 0 );
    }

  @Override
  protected void paintBars( Graphics2D g2, Rectangle mainBounds )
    {
    // Bars are stacked top to bottom in the order the map yields them, each starting where the
    // previous one ended.
    int y = 0;  // top of the current bar

    // Run through the list and paint.  todo:  Note... no Orientation support
    for ( MultiProgressBarAbstract.SubBarDef bar : bars.values() )
      y = paintBar(y, bar, g2, mainBounds);
    }

  // Return Y for next bar
  private int paintBar( int currentY, SubBarDef bar, Graphics2D g2, Rectangle mainBounds )
    {
    // An invisible bar takes no vertical space, and the next visible bar moves up into its slot.
    if ( !bar.visible )
      return currentY;  // don't paint

    Rectangle barBounds;
    // Id 0 is the master bar and uses the master insets and height. The height is the desired
    // height times barHScale, rounded, less 2. For example, a desired height of 20 at a scale of
    // 1.5 gives 30 - 2 = 28.
    if ( bar.id == 0 )
      barBounds = new Rectangle( masterBarInsets.left, currentY + masterBarInsets.top
                               , mainBounds.width - 2 - (masterBarInsets.left + masterBarInsets.right)
                               , (int) Math.round( desiredMasterHeight * barHScale ) - 2 );
    else
      barBounds = new Rectangle( subBarInsets.left, currentY + subBarInsets.top
                               , mainBounds.width - 2 - (subBarInsets.left + subBarInsets.right)
                               , (int) Math.round( desiredSubbarHeight * barHScale ) - 2 );

    paintGraph( bar, g2, barBounds );

    // Now that the bar is painted, return the Y for the subsequent bar
    return (barBounds.y + barBounds.height);
    }

  private int paintGraph( SubBarDef bar, Graphics2D g2
                       , Rectangle barBounds )
    {
    int rpx = 8;
    int value = bar.smodel.getValue();

    // The width is reduced by 2 because the shadow and frame layers are drawn 1 and 2 pixels right
    // of the bar.
    int w = barBounds.width - 2;  // 2 for xy start at 1
    // The value is scaled into pixels and clipped to w, so a value at or above the maximum fills
    // the whole bar.
    int val = clipWidth( (int) Math.round( (value - bar.smodel.getMinimum()) * scaleValue(w, bar.smodel.getMaximum(), bar.smodel.getMinimum()) ), w );
    // Value width can't exceed widget width
    int valWidth = ( val < w ) ? val : w;

    // Paint a hazy shadow
    g2.setColor(Shadow);
    // Layers are drawn back to front: the shadow offset by 2, the black frame offset by 1, then
    // the bar itself at 0. Changing this order hides the frame and shadow.
    g2.fillRoundRect(barBounds.x + 2, barBounds.y + 2, valWidth, barBounds.height, rpx, rpx);

    // Add a thin black frame over the shadow
    g2.setColor(Color.BLACK);
    g2.fillRoundRect(barBounds.x + 1, barBounds.y + 1, valWidth, barBounds.height, rpx, rpx);

    Color[] cols = getColor( bar );
    float[] stops = getStops( bar );

    // With two or more colours, a gradient is used only when there is exactly one stop per colour.
    // If the counts differ, the bar keeps the black set for the frame above.
    switch ( cols.length )
      {
      case 0:
        g2.setColor( Shadow.brighter() );
        break;
      case 1:
        g2.setColor( cols[0] );
        break;

      default:
        if ( cols.length == stops.length )
          g2.setPaint( new LinearGradientPaint( barBounds.x,                barBounds.y
                                                 , barBounds.width,          barBounds.height
                                                 , stops, cols ) );
        break;
      }

    // Draw the height bar
    g2.fillRoundRect( barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx );

    // Now paint the text
    paintText( bar, g2, valWidth, barBounds );

    // Add a translucent highlight over the bar
    g2.setPaint( new LinearGradientPaint( barBounds.x,                barBounds.y
                                 , barBounds.x,                barBounds.y + barBounds.height
                                 , new float[]{ 0.05f, 0.6f, 0.95f }
                                 , new Color[]{ new Color( 255, 255, 255, 100 )
                                              , new Color(   0,   0,   0,   0 )
                                              , new Color( 255, 255, 255, 150 )
                                              } ) );

    // Draw the height bar
    g2.fillRoundRect( barBounds.x, barBounds.y, valWidth, barBounds.height, rpx, rpx );

    // The returned width is the painted value width, never more than w.
    return valWidth;
    }

  private void paintText( MultiProgressBarAbstract.SubBarDef bar, Graphics2D g2
                        , int valWidth, Rectangle barBounds )
    {
    // Now paint the text
    if ( bar.paintString )
      {
      // The percentage string is rebuilt on every paint so it follows the model value. When it is
      // not forced, it is set to empty rather than null.
      if ( bar.forceShowPercent )
        {
        bar.progressStrgDisp.percS = getFormattedPercentageString(bar.smodel);
        bar.progressStrgDisp.percF = null;
        bar.progressStrgDisp.percF = getBarPerFont( bar );
        }
      else   // not showing the % string
        bar.progressStrgDisp.percS = "";

      bar.progressStrgDisp.fore = null;
      bar.progressStrgDisp.back = null;
      bar.progressStrgDisp.progF = null;

      bar.progressStrgDisp.fore = getBarTxtForeCol( bar );
      bar.progressStrgDisp.back = getBarTxtBackCol( bar );
      bar.progressStrgDisp.progF = getBarTxtFont( bar );

      // The position is recomputed before every draw because the bounds and fonts can change
      // between paints.
      bar.progressStrgDisp.updatePos( 0, g2, barBounds );
      bar.progressStrgDisp.paintTextSwingStyle( g2, 0, barBounds, valWidth );
      }
    }

  private void paintText2( SubBarDef bar, Graphics2D g2, Rectangle barBounds )
    {
    if ( bar.paintString )
      {
      String text = bar.progressStrgDisp.progS;
      String percent = getFormattedPercentageString(bar.smodel);

      if ( (text == null) && (percent == null) )
        return;

      // When the display string equals the percentage, it is dropped so the same text is not drawn
      // twice.
      if ( (text != null) && text.equalsIgnoreCase(percent) )
        text = null;

      Font fontT = getBarTxtFont( bar );
      Font fontP = getBarPerFont( bar );

      Rectangle2D progBounds = ((text == null) ? null : g2.getFontMetrics(fontT).getStringBounds(text, g2) );
      Rectangle2D percentBounds = ((percent == null) ? null : g2.getFontMetrics(fontP).getStringBounds(percent, g2) );

      // Nothing is drawn when neither string has bounds. From here on, at least one of the two
      // bounds is non-null.
      if ( (progBounds == null) && (percentBounds == null) )
        return;

      // Determine starting point & paint a subtle highlight, so the text stands out
      int x = paintTextBack( bar, g2, barBounds, progBounds, percentBounds );

      if ( text != null )
        {
        // The text is centred vertically on the bar. If the percentage font is taller, the text is
        // raised by half the height difference so both share a centre line.
        int yT =  barBounds.y + (int)Math.round( barBounds.height / 2 + progBounds.getHeight()/2.0 );

        // Adjust for scale offset
        if ( (percentBounds != null)
             && (progBounds.getHeight() != percentBounds.getHeight())
             && (progBounds.getHeight() < percentBounds.getHeight()) )
          yT -= (int)Math.round( (percentBounds.getHeight() - progBounds.getHeight())/2.0 );

        g2.setFont( fontT );
        g2.setColor( getBarTxtForeCol( bar ) );
        g2.drawString( text, x, yT - 2 );

        // Now, increment x so the % can be added
        x += (int)progBounds.getWidth() + 3;
        }

      if ( percent != null )
        {
        int yP = barBounds.y + (int) Math.round(barBounds.height / 2 + percentBounds.getHeight() / 2.0);
        g2.setFont( fontP );
        g2.setColor( getBarTxtForeCol( bar ) );
        g2.drawString( percent, x, yP - 2 );
        }
      }

    }

  private int paintTextBack( SubBarDef bar, Graphics2D g2, Rectangle barBounds, Rectangle2D textBounds, Rectangle2D percentBounds )
    {
    Rectangle2D accBounds;
    if (textBounds == null)
      accBounds = percentBounds;
    else if (percentBounds == null)
      accBounds = textBounds;
    else
      {
      Rectangle copyTxtBounds = new Rectangle( textBounds.getBounds() );
      Rectangle copyPerBounds = new Rectangle( percentBounds.getBounds() );
      // The percentage bounds are shifted right by the text width, so the union covers both
      // strings laid end to end.
      accBounds = SwingUtilities.computeUnion( copyTxtBounds.width + copyPerBounds.x, copyPerBounds.y, copyPerBounds.width, copyPerBounds.height, copyTxtBounds );
      }

    Color[] c = new Color[]{getBarTxtBackCol( bar ), new Color( 0, 0, 0, 0 )};
    float[] x = new float[]{0.1f, 0.75f};
    Point2D center = new Point2D.Double(barBounds.getCenterX(), barBounds.getCenterY());
    // The gradient radius equals the combined text width. It is solid near the centre and fades to
    // transparent at 75% of that radius.
    g2.setPaint( new RadialGradientPaint( center, (float)accBounds.getWidth(), x, c ) );

    // Set the start point for the paint
    int sx = (int) Math.round(center.getX() - accBounds.getWidth() / 2.0);

    // Include a bit of an offset, so the solid color is not over the text itself
    g2.fillRoundRect( sx - 4
                    , (int)Math.round( center.getY() - accBounds.getHeight()/2.0 )
                    , (int)Math.round( accBounds.getWidth() + 8.0)
                    , (int)Math.round( accBounds.getHeight() )
                    , 10, 10 );

    return sx;
    }

  /**
   * Stop precedence is the bar's own stops first, then the stops set for all bars, then the
   * built-in default.
   */
  private float[] getStops( MultiProgressBarAbstract.SubBarDef bar )
    {
    float[] stops = bar.barColStops;
    if ( stops == null )
      if ( barColStops == null )
        stops = barColStopsDefault;
      else
        stops = barColStops;

    return stops;
    }

  /**
   * Allows a particular progress bar in the series to have display string set independently.
   * Note this is a repaint() after property update.
   * @param barId the bar ID, as defined in the setRange method
   * @param txt the string to be displayed
   */
  public void setSubBarString( int barId, String txt )
    {
    synchronized ( lock  )
      {
      if ( bars.containsKey(barId) )
        bars.get( barId ).progressStrgDisp.progS = txt;
      }
    repaint();
    }

  /**
   * Allows a particular sub-progress bar in the series to have string displayed (or turned off) independently.
   * Note this is a repaint() after property update.
   * @param barId the bar ID, as defined in the setRange method
   * @param paintString true turns on display, false turns off.
   */
  public void setSubBarStringPainted( int barId, boolean paintString )
    {
    synchronized ( lock  )
      {
      if ( bars.containsKey(barId) )
        bars.get( barId ).paintString = paintString;
      }
    repaint();
    }

  /**
   * Tells whether a particular sub bar has its string painted.
   * @param barId the bar ID, as defined in the setRange method
   * @return true if the string is painted, false if not or if the bar is unknown
   */
  public boolean isSubBarStringPainted( int barId )
    {
    synchronized ( lock  )
      {
      if ( bars.containsKey(barId) )
        return bars.get( barId ).paintString;
      else
        return false;
      }
    }

  /**
   * Allows a particular sub-progress bar in the series to have display string set and value set independently.<br>
   * The values set for the progress model must make sense if the string set represents a value.
   * @param barId the id of the progress bar being controlled
   * @param val the value updated on the sub-bar progress model instance
   * @param txt the string to the displayed.
   */
  public void setSubBarValText( int barId, int val, String txt )
    {
    // Unlike the other setters, this one requests no repaint itself.
    synchronized ( lock  )
      {
      if ( bars.containsKey(barId) )
        {
        bars.get(barId).progressStrgDisp.progS = txt;
        bars.get(barId).smodel.setValue( val );
        }
      }
    }

  /**
   * Provides the application a manner of controlling % display turning on and off at the sub-bar level.
   * @param barId the bar ID, as defined in the setRange method
   * @param force true turns on display of a percentage adjacent to display string, false turns off % display.
   */
  public void showForceShowPercentSubBar( int barId, boolean force )
    {
    synchronized ( lock  )
      {
      if ( bars.containsKey(barId) )
        bars.get(barId).forceShowPercent = force;
      }
    repaint();
    }

  /**
   * Allows a particular progress bar to control the paint for ALL bars.  Passing null for colors and stops
   * resets to system default.
   * @param colors the colors to be used as stops.  If not null, must be at least 2 colors in length.
   * @param stops the stops positions must be of same length as the color array AND colors must be at least 2.
   */
  public void setBarPaint( Color[] colors, float[] stops )
    {
    synchronized ( lock  )
      {
      // When both arguments are null, the shared settings are cleared, and the sub-bar copy below
      // clears every sub bar too.
      if ( (colors == null) && (stops == null) )
        {
        barColors = null;
        barColStops = null;
        }
      else
        {
        if ( stops == null )
          {
          barColStops = null;
          // Colours given without stops are normalised to the default stop count of three. Two
          // colours become {c0, c0, c1}. More than three become the first, second and last colour.
          switch (colors.length)
            {
            case 0:
                barColors =  null;
                barColors = colors;
              break;

            case 1:
                barColors = colors;
              break;

            case 2:
                barColors = new Color[]{ colors[0], colors[0], colors[1] };
              break;

            case 3:
                barColors = colors;
              break;

            default:
                barColors = new Color[]{ colors[0], colors[1], colors[colors.length-1] };
            }
          }
        else if ( colors == null )
          {
          // Stops alone are accepted only when their count matches the current colours, or the
          // default colours if none are set. Otherwise they are ignored silently.
          if ( barColors == null )
            {
            // If the length matches the default validation, then take it
            if ( barColorsDefault.length == stops.length )
              barColStops = stops;
            }
          else
            // If the length matches the *current* color length validation, then take it
            if ( barColors.length == stops.length )
              barColStops = stops;
          }
        else
          {
          // If the length matches the validation, then take it both
          if ( colors.length == stops.length )
            {
            barColors = colors;
            barColStops = stops;
            }
          }
        }

      // The shared settings overwrite every sub bar, replacing any per-bar colours set earlier.
      for ( MultiProgressBarAbstract.SubBarDef sub : bars.values() )
        {
        sub.barColStops = barColStops;
        sub.barColors = barColors;
        }
      }
    repaint();
    }

  /**
   * Allows a particular progress bar to sub bar paint color &amp; stops.  Passing null for stops resets
   * to any default master define (or system default)
   * @param barId the bar ID, as defined in the setRange method
   * @param colors the colors to be used as stops.  If not null, must be at least 2 entries in array
   * @param stops the positions of the stops, must be in consecutive order and within range [ 0.0, 1,0 ]
   */
  public void setSubBarColors( int barId, Color[] colors, float[] stops )
    {
    synchronized ( lock  )
      {
      if (! bars.containsKey(barId) )
        return;
      // The whole map is scanned for the matching id. The containsKey check above guarantees at
      // least one match.
      for ( MultiProgressBarAbstract.SubBarDef sub : bars.values() )
        {
        if ( sub.id != barId )
          continue;

        if ( (colors == null) && (stops == null) )
          {
          sub.barColors = null;
          sub.barColStops = null;
          return;
          }
        else
          {
          if ( stops == null )
            {
            sub.barColStops = null;
            // This follows the same normalisation as setBarPaint, except that an empty array
            // clears the colours to null.
            switch (colors.length)
              {
              case 0:
                sub.barColors =  null;
                break;
              case 1:
                sub.barColors = colors;
                break;
              case 2:
                sub.barColors = new Color[]{ colors[0], colors[0], colors[1] };
                break;
              case 3:
                sub.barColors = colors;
                break;
              default:
                sub.barColors = new Color[]{ colors[0], colors[1], colors[colors.length-1] };
                break;
              }
            }
          else if ( colors == null )
            {
            // Stops alone must match the bar's own colour count, or else the shared count, or else
            // the default count, in that order of preference.
            if ( sub.barColors == null )
              {
              if ( barColors == null )
                {
                // If the length matches the default validation, then take it
                if ( barColorsDefault.length == stops.length )
                  sub.barColStops = stops;
                }
              else
                // If the length matches the *current* color length validation, then take it
                if ( barColors.length == stops.length )
                  sub.barColStops = stops;
              }
            else
              // If the length matches the *current* color length validation, then take it
              if ( sub.barColors.length == stops.length )
                sub.barColStops = stops;
            }
          else
            {
            // If the length matches the validation, then take it both
            if ( colors.length == stops.length )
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

  /**
   * Allows a particular progress bar to sub bar text color.
   * @param barId The particular sub-bar id
   * @param fore text foreground color
   * @param back text background color
   */
  public void setSubBarTextColor( int barId, Color fore, Color back )
    {
    synchronized ( lock  )
      {
      // An unknown id matches no bar, and the call does nothing.
      for ( MultiProgressBarAbstract.SubBarDef sub : bars.values() )
        {
        if ( barId != sub.id )
          continue;
        sub.progressStrgDisp.fore = fore;
        sub.progressStrgDisp.back = back;
        }
      }
    }

  /**
   * Allows a particular progress bar to sub bar text font.
   * @param barId The particular sub-bar id
   * @param text font of the display string
   * @param percentage font of the percentage string
   */
  public void setSubBarTextFont( int barId, Font text, Font percentage )
    {
    synchronized ( lock  )
      {
      for ( MultiProgressBarAbstract.SubBarDef sub : bars.values() )
        {
        if ( barId != sub.id )
          continue;
        sub.progressStrgDisp.progF = text;
        sub.progressStrgDisp.percF = percentage;
        }
      }
    }

  public static void main( String[] args ) throws Exception
    {
    JFrame frame = new JFrame();
    JPanel panel = new JPanel( new BorderLayout() );
    AtomicInteger barCount = new AtomicInteger( 2 );
    AtomicInteger viz = new AtomicInteger( 0 );

    // The master range is 0 to 200 so it can hold the sum of the two sub bars, each ranging 0 to
    // 100.
    MultiProgressBarImpl bar = new MultiProgressBarImpl( 2, SwingConstants.HORIZONTAL, 0, 200 );
    bar.setSubBarRange( 1, 0, 100, 0 );
    bar.setSubBarString( 1, "I am #1 " );
    bar.setSubBarRange( 2, 0, 100, 0 );
    bar.setSubBarString( 2, "I am #2 " );
    bar.setBarStringPainted( true );
    panel.add( bar, BorderLayout.CENTER );

    frame.add( panel );
    frame.pack();
    frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    frame.setLocationRelativeTo( null );
    frame.setVisible(true);

    bar.addMouseListener(new MouseAdapter()
      {
      @Override
      public void mouseClicked(MouseEvent e)
        {
        // Ctrl-click resets all bars and restores their labels.
        if ( e.isControlDown() )
          {
          bar.resetAll();
          bar.setSubBarString( 1, "I am #1 " );
          bar.setSubBarString( 2, "I am #2 " );
          return;
          }

        // Alt-click toggles between showing both sub bars and showing only the one currently being
        // advanced.
        if ( e.isAltDown() )
          {
          if ( viz.compareAndSet( 1, 0 ) )
            {
            bar.setSubBarVisible( 1, true );
            bar.setSubBarVisible( 2, true );
            }
          else
            {
            viz.set( 1 );
            bar.setSubBarVisible(1, true);
            bar.setSubBarVisible(2, false);
            }

          return;
          }

        // A plain click alternates between bars 2 and 1. The other bar's value is read first, so
        // the master can show the sum.
        int id = ( ( barCount.get() % 2 == 0 ) ? 2 : 1 );
        int otherVal;
        if ( id > 1 )
          {
          barCount.set( 1 );
          otherVal = bar.getSubBarValue( 1 );
          if ( viz.get() == 1 )
            {
            bar.setSubBarVisible( 2, true );
            bar.setSubBarVisible( 1, false );
            }
          }
        else
          {
          barCount.set( 2 );
          otherVal = bar.getSubBarValue( 2 );
          if ( viz.get() == 1 )
            {
            bar.setSubBarVisible(1, true);
            bar.setSubBarVisible(2, false);
            }
          }

        bar.setSubBarValue( id, bar.getSubBarValue( id ) + 10 );
        int v = bar.getSubBarValue( id );
        // Each click adds 10. Above 100 the bar wraps back to 0, and above 90 it is labelled done
        // at 100.
        if ( v > 100 )
          {
          bar.setSubBarProgress( id, Message.SeverityEnum.None,   0, "bar #"+id+" RESET" );
          v = 0;
          }
        else if ( v > 90 )
          bar.setSubBarProgress( id, Message.SeverityEnum.None, 100, "bar #"+id+" DONE" );

        // The master shows the other bar's value plus this bar's value, for example 40 + 30 = 70.
        bar.setProgress( Message.SeverityEnum.None, otherVal + v, "" + otherVal + " + " + v + " = " );
        }
      } );
    }
  }
