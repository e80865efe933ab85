/*
 * Shows five colour-threshold quantities (luma offset, luma scale, chroma offset, chroma scale,
 * chroma angle) as rows of an LED, a value label and a caption, fed by the shared StateUpdate
 * object su. addToSUParameterMap registers fifteen parameters with su, addUpdateStrings and
 * removeUpdateStrings subscribe and unsubscribe matching query strings, and
 * updateComponent(String) redraws all five rows when a name from updateStrings arrives.
 * getContentPane builds the components, so it has to run before the first accepted update, and
 * once quitPanel is set, later updates are ignored.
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

/**
 * Shows the state of the colour thresholds.
 */

public class State_Color extends StatePanel {

    private static final long serialVersionUID = -4916144307190118582L;

    public static final String name = "Color Analysis";

    /**
     * Builds a new vector on each call holding fifteen names: the w, e and v forms for each of the
     * cr, oy, oc, sy and sc groups.
     */
    private static Vector<String> getMNEMOS(){
        Vector<String> v = new Vector<>();

        v.add("crw");
        v.add("cre");
        v.add("crv");

        v.add("oyw");
        v.add("oye");
        v.add("oyv");

        v.add("ocw");
        v.add("oce");
        v.add("ocv");

        v.add("syw");
        v.add("sye");
        v.add("syv");

        v.add("scw");
        v.add("sce");
        v.add("scv");
        return v;
    }

    /**
     * Filled once at class initialisation and shared by all instances; updateComponent(String)
     * uses it only as a membership test.
     */
    private static Vector<String> updateStrings = getMNEMOS();

    /**
     * Chroma angle row, driven by "crv" and su.update_color_rotation_LED; all component fields
     * stay null until getContentPane runs.
     */
    private Show_LED threshold_rotation_LED;
    private JLabel   threshold_rotation_Value_Label;
    private JLabel   threshold_rotation_Label;

    private Show_LED threshold_yoffset_LED;
    private JLabel   threshold_yoffset_Value_Label;
    private JLabel   threshold_yoffset_Label;

    private Show_LED threshold_coffset_LED;
    private JLabel   threshold_coffset_Value_Label;
    private JLabel   threshold_coffset_Label;

    private Show_LED threshold_yscale_LED;
    private JLabel   threshold_yscale_Value_Label;
    private JLabel   threshold_yscale_Label;

    private Show_LED threshold_cscale_LED;
    private JLabel   threshold_cscale_Value_Label;
    private JLabel   threshold_cscale_Label;


    /**
     * Passes the fixed title and the two closing flags straight to StatePanel; no components are
     * built here.
     */
    public State_Color(StateUpdate stateUpdate, boolean closedGiven,boolean closeable) {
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
        threshold_yoffset_LED = new Show_LED();
        threshold_yscale_LED = new Show_LED();        
        threshold_coffset_LED = new Show_LED();
        threshold_cscale_LED = new Show_LED();        
        threshold_rotation_LED = new Show_LED();

        // Value labels show "-" until the first accepted update replaces them.
        this.threshold_yoffset_Value_Label = getValLabel("-");
        this.threshold_yscale_Value_Label = getValLabel("-");
        this.threshold_coffset_Value_Label = getValLabel("-");
        this.threshold_cscale_Value_Label = getValLabel("-");
        this.threshold_rotation_Value_Label = getValLabel("-");

        this.threshold_yoffset_Label = getTxtLabel("Luma Offset");
        this.threshold_yscale_Label = getTxtLabel("Luma Scale");
        this.threshold_coffset_Label = getTxtLabel("Chroma Offset");
        this.threshold_cscale_Label = getTxtLabel("Chroma Scale");
        this.threshold_rotation_Label = getTxtLabel("Chroma Angle");

        //Add each of the elements to the container
        int y=0;
        
        // The constraint objects are shared across rows and only gridy changes; GridBagLayout
        // copies the constraints on add, so earlier rows keep their own gridy. Rows run luma
        // offset, luma scale, chroma offset, chroma scale, then chroma angle (0 to 4).
        ledGDBC.gridy=y;
        valGDBC.gridy=y;
        txtGDBC.gridy=y;
        contentPane.add( threshold_yoffset_LED, ledGDBC );
        contentPane.add( threshold_yoffset_Value_Label, valGDBC );
        contentPane.add( threshold_yoffset_Label, txtGDBC );
        y++;

        ledGDBC.gridy=y;
        valGDBC.gridy=y;
        txtGDBC.gridy=y;
        contentPane.add( threshold_yscale_LED, ledGDBC );
        contentPane.add( threshold_yscale_Value_Label, valGDBC );
        contentPane.add( threshold_yscale_Label, txtGDBC );
        y++;

        ledGDBC.gridy=y;
        valGDBC.gridy=y;
        txtGDBC.gridy=y;
        contentPane.add( threshold_coffset_LED, ledGDBC );
        contentPane.add( threshold_coffset_Value_Label, valGDBC );
        contentPane.add( threshold_coffset_Label, txtGDBC );
        y++;

        ledGDBC.gridy=y;
        valGDBC.gridy=y;
        txtGDBC.gridy=y;
        contentPane.add( threshold_cscale_LED, ledGDBC );
        contentPane.add( threshold_cscale_Value_Label, valGDBC );
        contentPane.add( threshold_cscale_Label, txtGDBC );
        y++;

        ledGDBC.gridy=y;
        valGDBC.gridy=y;
        txtGDBC.gridy=y;
        contentPane.add( threshold_rotation_LED, ledGDBC );
        contentPane.add( threshold_rotation_Value_Label, valGDBC );
        contentPane.add( threshold_rotation_Label, txtGDBC );
        y++;

        //Return the new container
        return contentPane;
    }

    @Override
    public void quitPanel() {
            // Setting the flag first makes any notification arriving afterwards return at the top
            // of updateComponent(String) before it touches a component.
            quitPanel = true;
            super.quit();
    }
    
    /**
     * Each group registers its v, e and w parameters with one shared definition from su and the
     * argument 1; there is no state-control parameter here, unlike the "rac" entry in State_Align.
     */
    @Override
    public void addToSUParameterMap() {
            //Chroma Rotation Parameters
            su.addParameter("crv",1,su.getThreshRotationParamDef());
            su.addParameter("cre",1,su.getThreshRotationParamDef());
            su.addParameter("crw",1,su.getThreshRotationParamDef());

            //Luminance Offset Parameters
            su.addParameter("oyv",1,su.getThreshYOffsetParamDef());
            su.addParameter("oye",1,su.getThreshYOffsetParamDef());
            su.addParameter("oyw",1,su.getThreshYOffsetParamDef());

            //Chroma Offset Parameters
            su.addParameter("ocv",1,su.getThreshCOffsetParamDef());
            su.addParameter("oce",1,su.getThreshCOffsetParamDef());
            su.addParameter("ocw",1,su.getThreshCOffsetParamDef());

            //Luminance Scale Parameters
            su.addParameter("syv",1,su.getThreshYScaleParamDef());
            su.addParameter("sye",1,su.getThreshYScaleParamDef());
            su.addParameter("syw",1,su.getThreshYScaleParamDef());

            //Chroma Scale Parameters
            su.addParameter("scv",1,su.getThreshChromascaleParamDef());
            su.addParameter("sce",1,su.getThreshChromascaleParamDef());
            su.addParameter("scw",1,su.getThreshChromascaleParamDef());
    }

    /**
     * Subscribes with each of the fifteen names wrapped as "[?name]"; these strings are written
     * out here rather than built from getMNEMOS, so adding a name means editing getMNEMOS, this
     * method and removeUpdateStrings together.
     */
    @Override
    public void addUpdateStrings() {
            //Register the update strings
            su.addToUpdate("[?crw]");
            su.addToUpdate("[?cre]");
            su.addToUpdate("[?crv]");

            su.addToUpdate("[?oyw]");
            su.addToUpdate("[?oye]");
            su.addToUpdate("[?oyv]");

            su.addToUpdate("[?ocw]");
            su.addToUpdate("[?oce]");
            su.addToUpdate("[?ocv]");

            su.addToUpdate("[?syw]");
            su.addToUpdate("[?sye]");
            su.addToUpdate("[?syv]");

            su.addToUpdate("[?scw]");
            su.addToUpdate("[?sce]");
            su.addToUpdate("[?scv]");
    }

    /**
     * Removes exactly the fifteen strings addUpdateStrings added, in the same "[?name]" form.
     */
    @Override
    public void removeUpdateStrings() {
            //Unregister the update strings
            su.removeFromUpdate("[?crw]");
            su.removeFromUpdate("[?cre]");
            su.removeFromUpdate("[?crv]");

            su.removeFromUpdate("[?oyw]");
            su.removeFromUpdate("[?oye]");
            su.removeFromUpdate("[?oyv]");

            su.removeFromUpdate("[?ocw]");
            su.removeFromUpdate("[?oce]");
            su.removeFromUpdate("[?ocv]");

            su.removeFromUpdate("[?syw]");
            su.removeFromUpdate("[?sye]");
            su.removeFromUpdate("[?syv]");

            su.removeFromUpdate("[?scw]");
            su.removeFromUpdate("[?sce]");
            su.removeFromUpdate("[?scv]");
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
        
        // Once quitPanel has run, late notifications stop here.
        if (quitPanel) return;
        
        // Any one of the fifteen names refreshes all five rows; for example "oye" still updates
        // the chroma angle label, while "gmy" from the alignment panel returns here.
        if (!updateStrings.contains(mnemo))  {
            return;
        }
        // Labels show only the v parameters as String.valueOf text; the w and e parameters are
        // registered and subscribed but not read in this method.
        threshold_rotation_Value_Label.setText(String.valueOf(su.getDoubleParam("crv")));
        threshold_yoffset_Value_Label.setText(String.valueOf(su.getDoubleParam("oyv")));
        threshold_coffset_Value_Label.setText(String.valueOf(su.getDoubleParam("ocv")));
        threshold_yscale_Value_Label.setText(String.valueOf(su.getDoubleParam("syv")));
        threshold_cscale_Value_Label.setText(String.valueOf(su.getDoubleParam("scv")));

        // LED states come from the per-threshold fields su holds at the moment of this call.
        threshold_rotation_LED.setColor(su.update_color_rotation_LED);
        threshold_yoffset_LED.setColor(su.update_color_yoffset_LED);
        threshold_coffset_LED.setColor(su.update_color_coffset_LED);
        threshold_yscale_LED.setColor(su.update_color_yscale_LED);
        threshold_cscale_LED.setColor(su.update_color_cscale_LED);
    }
}
