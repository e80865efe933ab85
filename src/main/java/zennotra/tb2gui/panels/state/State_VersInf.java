/*
 * Shows firmware version text in a read-only text area and uses the "vnr" parameter as the panel
 * title. It queries "ver" and "vnr". On an update for either, it sets the title when "vnr" is
 * non-empty and replaces the whole text with the version string held by StateUpdate.
 */
package zennotra.tb2gui.panels.state;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import zennotra.tb2basics.StateUpdate;
import zennotra.tb2gui.panels.StatePanel;

/**
 * This class represents the version info of all firmware versions.
 *
 */
public class State_VersInf extends StatePanel{
	
	private static final long serialVersionUID = 6283318377882630903L;
	public static final String name = "Version Info";
    private static Vector<String> getMNEMOS(){
    	Vector<String> v = new Vector<String>();
    	v.add("ver");
    	v.add("vnr");
    	return v;
    }
    private static Vector<String>updateStrings = getMNEMOS();
    
    private JTextArea versInfTextArea;
    
    public State_VersInf(StateUpdate su, boolean icon, boolean close) {
        super(name, su,icon,close);
    }

    @Override
	public JPanel getContentPane() {
       JPanel pane = new JPanel();
       versInfTextArea = new JTextArea();
       versInfTextArea.setLineWrap(true);
       versInfTextArea.setWrapStyleWord(true);
       versInfTextArea.setOpaque(true);
       versInfTextArea.setSize(230, 80);
       versInfTextArea.setTabSize(3);
       // Takes the background of a fresh JPanel, so the read-only area blends into the panel like
       // a label.
       versInfTextArea.setBackground(new JPanel().getBackground());
       versInfTextArea.setEditable(false);
       // Placeholder text has one line per version entry, each indented by a tab of width 3. It
       // stays until the first update replaces the whole text.
       versInfTextArea.setText("\tF1:  -\n" +
       						   "\tF2:  -\n" +
    		   				   "\tF3:  -\n" +
    		   				   "\tF4:  -\n" +
    		   				   "\tPPC: -\n");
       pane.add(versInfTextArea );
       return pane;
    }
    public void quitPanel() {
        quitPanel =true;
        super.quit();
    }

    @Override
    public void addToSUParameterMap() {
        su.addParameter("ver",2,su.getReformatVersionParamDef());
        // Registered without a parameter definition, unlike "ver".
        su.addParameter("vnr",2);
    }

    @Override
    public void addUpdateStrings() {
        su.addToUpdate("[?ver]");
        su.addToUpdate("[?vnr]");
    }
    @Override
    public void removeUpdateStrings() {
        su.removeFromUpdate("[?ver]");
        su.removeFromUpdate("[?vnr]");
    }


    @Override
    public void updateComponent() {
    }
    
	@Override
    public void updateComponent(String mnemo) {
		if (quitPanel || !updateStrings.contains(mnemo)) return;
		String x_vnr = su.getStringParam("vnr");
		// A null or empty "vnr" leaves the current title unchanged, while the text area is always
		// overwritten.
		if (x_vnr!=null&&x_vnr.length()>0)setTitle(x_vnr);
		versInfTextArea.setText(su.update_ver);
	}//updateComponent(String)

}//class State_VersInf
