/*
 * Shows five alignment-analysis quantities (vertical shift, zoom, rotation, vergence, confidence)
 * as rows of an LED, a value label and a caption, fed by the shared StateUpdate object su.
 * addToSUParameterMap registers the parameters with su, addUpdateStrings and removeUpdateStrings
 * subscribe and unsubscribe the sixteen names from getMnemos, and updateComponent(String) redraws
 * every row when one of those names arrives. getContentPane creates the LEDs and labels, so it
 * must run before the first accepted update, or the setColor and setText calls hit null fields.
 * The "rac" flag decides whether the LEDs show su's computed states or are all forced to 0.
 */
package zennotra.tb2gui.panels.state;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.components.Show_LED;
import zennotra.tb2gui.panels.StatePanel;

public class State_Align extends StatePanel {

    private static final long serialVersionUID = 8857480198080223336L;

    public static final String name = "Alignment Analysis";

    /**
     * Filled on first use with sixteen names: for each of the five quantities (y, r, z, v, q) a
     * gm, w and e name, plus "rac".
     */
    private static Vector<String> mnemos = null;
    /**
     * Synchronized so concurrent first calls build the vector only once; every later call returns
     * that same shared instance, so changing its contents would change what every panel of this
     * class filters on.
     */
    private static synchronized Vector<String> getMnemos( ) {
        if( mnemos == null ){
            mnemos = new Vector<String>();
            mnemos.add( "gmy" );
            mnemos.add( "gyw" );
            mnemos.add( "gye" );
            mnemos.add( "gmr" );
            mnemos.add( "grw" );
            mnemos.add( "gre" );
            mnemos.add( "gmz" );
            mnemos.add( "gzw" );
            mnemos.add( "gze" );
            mnemos.add( "gmv" );
            mnemos.add( "gvw" );
            mnemos.add( "gve" );
            mnemos.add( "gmq" );
            mnemos.add( "gqw" );
            mnemos.add( "gqe" );
            mnemos.add( "rac" );
        }

        return mnemos;
    }


    //rotation
    protected Show_LED alignment_rLED;
    private JLabel alignment_rValLabel;
    private JLabel alignment_rTxtLabel;

    //vertical shift
    protected Show_LED alignment_yLED;
    private JLabel alignment_yValLabel;
    private JLabel alignment_yTxtLabel;

    //vergence
    protected Show_LED alignment_vLED;
    private JLabel alignment_vValLabel;
    private JLabel alignment_vTxtLabel;

    /**
     * Zoom row; like the other rows, its LED and labels stay null until getContentPane runs.
     */
    protected Show_LED alignment_zLED;
    private JLabel alignment_zValLabel;
    private JLabel alignment_zTxtLabel;

    protected Show_LED alignment_qLED;
    private JLabel alignment_qValLabel;
    private JLabel alignment_qTxtLabel;


    /**
     * Passes the fixed title and the two closing flags straight to StatePanel; no components are
     * built here.
     */
    public State_Align(StateUpdate stateUpdate, boolean closedGiven,boolean closeable) {
        super(name, stateUpdate,closedGiven,closeable);
    }

    @Override
    public JPanel getContentPane() {
        //Create a new JPanel
        JPanel contentPane = new JPanel();
        //Create a new gridbag
        GridBagLayout gdb = new GridBagLayout();
        //Set the layout for the current and new container
        contentPane.setLayout(gdb);

        //Create new GridBagConstraints for each type (reuseable)
        GridBagConstraints ledGDBC = getLedConstraints();
        GridBagConstraints valGDBC = getValConstraints();
        GridBagConstraints txtGDBC = getTxtConstraints();

        //Initialise every element of the container

        alignment_rLED = new Show_LED();
        alignment_yLED = new Show_LED();
        alignment_zLED = new Show_LED();
        alignment_vLED = new Show_LED();
        alignment_qLED = new Show_LED();

        // Value labels show "-" until the first accepted update writes a number into them.
        this.alignment_rValLabel = getValLabel("-");
        this.alignment_yValLabel = getValLabel("-");
        this.alignment_zValLabel = getValLabel("-");
        this.alignment_vValLabel = getValLabel("-");
        this.alignment_qValLabel = getValLabel("-");

        this.alignment_rTxtLabel = getTxtLabel("Rotation");
        this.alignment_yTxtLabel = getTxtLabel("Vert. Shift");
        this.alignment_zTxtLabel = getTxtLabel("Zoom");
        this.alignment_vTxtLabel = getTxtLabel("Vergence");
        this.alignment_qTxtLabel = getTxtLabel("Confidence");

        //Add each of the elements to the container
        int y=0;

        // The three constraint objects are reused for every row and only gridy changes; this works
        // because GridBagLayout stores a copy of the constraints when a component is added, so row
        // 0 keeps gridy 0 after y is bumped. Rows run vertical shift, zoom, rotation, vergence,
        // then confidence (0 to 4), which differs from the field order.
        ledGDBC.gridy=y; valGDBC.gridy=y; txtGDBC.gridy=y;
        contentPane.add( alignment_yLED, ledGDBC );
        contentPane.add( alignment_yValLabel, valGDBC );
        contentPane.add( alignment_yTxtLabel, txtGDBC );
        y++;

        ledGDBC.gridy=y; valGDBC.gridy=y; txtGDBC.gridy=y;
        contentPane.add( alignment_zLED, ledGDBC );
        contentPane.add( alignment_zValLabel, valGDBC );
        contentPane.add( alignment_zTxtLabel, txtGDBC );
        y++;

        ledGDBC.gridy=y; valGDBC.gridy=y; txtGDBC.gridy=y;
        contentPane.add( alignment_rLED, ledGDBC );
        contentPane.add( alignment_rValLabel, valGDBC );
        contentPane.add( alignment_rTxtLabel, txtGDBC );
        y++;

        ledGDBC.gridy=y; valGDBC.gridy=y; txtGDBC.gridy=y;
        contentPane.add( alignment_vLED, ledGDBC );
        contentPane.add( alignment_vValLabel, valGDBC );
        contentPane.add( alignment_vTxtLabel, txtGDBC );
        y++;

        ledGDBC.gridy=y; valGDBC.gridy=y; txtGDBC.gridy=y;
        contentPane.add( alignment_qLED, ledGDBC );
        contentPane.add( alignment_qValLabel, valGDBC );
        contentPane.add( alignment_qTxtLabel, txtGDBC );
        y++;

        //Return the new container
        return contentPane;
    }

    @Override
    public void quitPanel() {
        // Records the closing state in the inherited quitPanel flag, then leaves the rest of
        // shutdown to StatePanel.quit.
        quitPanel = true;
        super.quit();
    }

    /**
     * Each quantity gets three parameters sharing one definition object from su, all with the
     * argument 1; "rac" is registered with 3 and no definition.
     */
    @Override
    public void addToSUParameterMap() {
        //Vertical Shift Parameters
        su.addParameter("gyw",1,su.getAlignmentYShiftParamDef());
        su.addParameter("gye",1,su.getAlignmentYShiftParamDef());
        su.addParameter("gmy",1,su.getAlignmentYShiftParamDef());

        //Zoom Parameters
        su.addParameter("gzw",1,su.getAlignmentZoomParamDef());        
        su.addParameter("gze",1,su.getAlignmentZoomParamDef());        
        su.addParameter("gmz",1,su.getAlignmentZoomParamDef());        

        //Rotation Parameters
        su.addParameter("grw",1,su.getAlignmentRotateParamDef());        
        su.addParameter("gre",1,su.getAlignmentRotateParamDef());        
        su.addParameter("gmr",1,su.getAlignmentRotateParamDef());        

        //Vergence Parameters
        su.addParameter("gvw",1,su.getAlignmentVergenceParamDef());        
        su.addParameter("gve",1,su.getAlignmentVergenceParamDef());        
        su.addParameter("gmv",1,su.getAlignmentVergenceParamDef());        

        //Quality Parameters
        su.addParameter("gqw",1,su.getAlignmentQualityParamDef());        
        su.addParameter("gqe",1,su.getAlignmentQualityParamDef());        
        su.addParameter("gmq",1,su.getAlignmentQualityParamDef());        

        //Alignments State Control Parameters
        su.addParameter("rac",3);        
    }

    @Override
    public void addUpdateStrings() {
        // Subscribes with the bare names, the same strings updateComponent(String) accepts.
        for( String mnemo : getMnemos()){
            su.addToUpdate(mnemo);        
        }
    }

    @Override
    public void removeUpdateStrings() {
        // Walks the same shared list as addUpdateStrings, so every name subscribed there is
        // removed here.
        for( String mnemo : getMnemos()){
            su.removeFromUpdate(mnemo);
        }
    }

    /**
     * Does nothing; this panel redraws only through updateComponent(String).
     */
    @Override
    public void updateComponent() {
        //NOP
    }

    @Override
    public void updateComponent(String mnemo) {
        // Notifications for names outside getMnemos stop here; for example "crv" returns without
        // touching any component.
        if(!getMnemos().contains(mnemo)){ 
                return;
        }

        //Get the current alignment analysis state
        boolean analysis_is_running = su.getBoolParam("rac");
        
        //LED states to show
        int update_alignment_yLED;
        int update_alignment_zLED;
        int update_alignment_rLED;
        int update_alignment_vLED;
        int update_alignment_qLED;

        //Show the user that the alignment analysis is currently inactive
        if( !analysis_is_running ) {
            // With "rac" false the title gains "(inactive)" and every LED is forced to state 0;
            // for example a "gmy" update with rac false shows five state-0 LEDs yet still
            // refreshes all five numbers below.
            setTitle("Alignment Analysis (inactive)");

            update_alignment_yLED = 0;
            update_alignment_zLED = 0;
            update_alignment_rLED = 0;
            update_alignment_vLED = 0;
            update_alignment_qLED = 0;
        } else {
            // While analysis runs the plain title is restored and the LED states are copied from
            // the per-quantity fields su holds at this moment.
            setTitle("Alignment Analysis");

            //Display results for data on the rows
            update_alignment_yLED = su.update_alignment_yLED;
            update_alignment_zLED = su.update_alignment_zLED;
            update_alignment_rLED = su.update_alignment_rLED;
            update_alignment_vLED = su.update_alignment_vLED;
            update_alignment_qLED = su.update_alignment_qLED;
        }

        //Update all the LED values!
        alignment_yLED.setColor(update_alignment_yLED);
        // All five LEDs and all five labels are refreshed on any accepted name, not only the row
        // that name belongs to.
        alignment_zLED.setColor(update_alignment_zLED);
        alignment_rLED.setColor(update_alignment_rLED);
        alignment_vLED.setColor(update_alignment_vLED);
        alignment_qLED.setColor(update_alignment_qLED);

        //Set all the value labels
        alignment_yValLabel.setText(String.valueOf(su.getDoubleParam("gmy")));
        // The value labels ignore the rac state and always show the gm parameters as
        // String.valueOf text, so a value of 0.5 appears as "0.5".
        alignment_zValLabel.setText(String.valueOf(su.getDoubleParam("gmz")));
        alignment_rValLabel.setText(String.valueOf(su.getDoubleParam("gmr")));
        alignment_vValLabel.setText(String.valueOf(su.getDoubleParam("gmv")));
        alignment_qValLabel.setText(String.valueOf(su.getDoubleParam("gmq")));
    }
}
