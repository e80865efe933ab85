package tsx.wizard.framework.utility;

import javax.swing.JPanel;

/**
 * Holds one step of a wizard tree: its name, panel, help page, names to mark, parent step, and
 * done-listener.
 */
public class TreeStep {

    private int stepID;
    private String stepName;
    private javax.swing.JPanel panel;
    private String htmlFile;
    private String namesToMark;
    private String mainStep;
    private WizardStepDone stepDoneEvents;

    /**
     * Defaults to 0. This class gives no meaning to the value; it only stores what setStatus
     * provides.
     */
    private int status = 0;

    /**
     * Leaves every field null, so such a step reports itself as a main step, and
     * getNamesToMarkAsArray throws a NullPointerException.
     */
    public TreeStep(){
        
    }

    /**
     * The stepID is not set here and stays 0 until setStepID is called.
     */
    public TreeStep(String stepName, JPanel panel, String htmlFile, String namesToMark,String mainStep,WizardStepDone stepDoneEvents) {
        this.stepName = stepName;
        this.panel = panel;
        this.htmlFile = htmlFile;
        this.namesToMark = namesToMark;
        this.mainStep=mainStep;
        this.stepDoneEvents = stepDoneEvents;
    }

    /**
     * @return the stepName
     */
    public String getStepName() {
        return stepName;
    }

    /**
     * @return the panel
     */
    public JPanel getPanel() {
        return panel;
    }

    /**
     * @return the htmlFile
     */
    public String getHtmlFile() {
        return htmlFile;
    }

    /**
     * @return the namesToMark
     */
    public String getNamesToMarkAsString() {
        return namesToMark;
    }

    /**
     * @return the namesToMark as array
     */
    public String[] getNamesToMarkAsArray() {
        // Entries are separated by ';'. Trailing empty entries are dropped by String.split, so
        // "a;b;" gives two elements. A null value throws a NullPointerException.
        return namesToMark.split(";");
    }

    /**
     * Returns true if the Step is the Root Step of the Tree
     * @return the isMainStep
     */
    public boolean isMainStep() {
        // A step without a mainStep is treated as the root. There is no other check involved.
        return this.mainStep == null;
    }

     /**
     * Returns the Root Step as String
     * @return String the mainStep
     */
    public String getMainStep() {
        return mainStep;
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * @return the stepID
     */
    public int getStepID() {
        return stepID;
    }

    /**
     * @param stepID the stepID to set
     */
    public void setStepID(int stepID) {
        this.stepID = stepID;
    }

    public WizardStepDone getStepDoneEvents() {

        return this.stepDoneEvents;
    }
}
