package tsx.intelleCal.gui.helpers;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The editor to use for a JSPinner using a CmdSpinnerModel. It essentially just
 * provides a 2 decimal digit readout or something similar.
 * @see CmdSpinnerModel
 * @see JSpinner
 */
public class CmdSpinnerEditor extends JLabel implements ChangeListener
{

    ///////////////
    // Constructs
    // 

    public CmdSpinnerEditor( JSpinner spinner, boolean useBlackBack )
    {
        setOpaque( true );
        // The spinner's model must be a CmdSpinnerModel holding Double values, or this cast throws
        // ClassCastException.
        CmdSpinnerModel myModel = ( CmdSpinnerModel ) spinner.getModel();
        this.setHorizontalAlignment( SwingConstants.RIGHT );
        // Always two decimals, e.g. 3.14159 shows as "3.14"; the same format is reused in
        // stateChanged so both readouts match.
        setText( String.format( "%.2f", myModel.getDoubleValue() ) );
        if( useBlackBack )
        {
            setBackground( Color.BLACK );
            setForeground( Color.WHITE );
        }
        // Registered on the spinner itself, so every value change reformats this label.
        spinner.addChangeListener( this );
        Dimension size = new Dimension( 60, 15 );
        setMinimumSize( size );
        setPreferredSize( size );
    }

    ///////////////////////////////////////////
    // Implementation of ChangeListener
    // 

    @Override
    public void stateChanged( ChangeEvent e )
    {
        // The source is assumed to be the JSpinner this editor registered with in its constructor.
        JSpinner mySpinner = ( JSpinner ) e.getSource();
        CmdSpinnerModel myModel = ( CmdSpinnerModel ) mySpinner.getModel();
        setText( String.format( "%.2f", myModel.getDoubleValue() ) );
    }
}
