package tsx.wizard.framework.utility;

import RenleVel.Interfaces.ErrorDefinition;

import com.j3d.filetype.inifile.IniFileReader;
import com.j3d.filetype.inifile.IniStyleSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import zennotra.tb2basics.FlexCCUtilities;

public abstract class WizardContent extends Observable
{
    protected LinkedList<TreeStep> treeStepList;
    protected TreeStep actualStep;
    protected int wizardPage;
    protected String wizardPageName;

    protected void initialize()
    {
        createTreeStepList();
        generateStepNumbers();
    }

    // must be filled with content!!
    protected abstract void createTreeStepList();

    /**
     * This method will store the page settings of the wizard into the given settings
     * and let every storable wizard panel save its data
     */
    public void save(IniStyleSettings settings, String filename)
    {
        saveGeneralPageSettings(settings);
        // let every storable panel save its data
        for (TreeStep ts : treeStepList)
        {
            if (ts.getPanel() != null && ts.getPanel() instanceof WizardLoadableStorablePanel)
            {
                ((WizardLoadableStorablePanel) ts.getPanel()).save(filename.replace(WizardConstants.EXTENSION_WIZ_SETTINGS, ""));
            }
        }
    }

    /**
     * will let the contained wizard panels load their data
     * and apply the data of the matching flexWiz file to the wizard
     */
    public int load(WizardLoadable loadObject)
    {
        int returnVal = WizardConstants.FILES_OK;
        List<ErrorDefinition> err = new ArrayList<ErrorDefinition>();
        JPanel jp = null;
        // first let all wizPanels, which implement the WizardStorablePanel interface, load the files!
        for (TreeStep ts : treeStepList)
        {
            if (ts.getPanel() != null && ts.getPanel() instanceof WizardLoadableStorablePanel)
            {
                if (jp == null || (jp != null && !jp.equals(ts.getPanel())))
                {
                    jp = ts.getPanel();
                    err.addAll(((WizardLoadableStorablePanel) ts.getPanel()).load(loadObject));
                }
            }
        }
        // a panel that could not find or read its files fails the whole load
        if (!err.isEmpty())
        {
            returnVal = WizardConstants.ERROR_EXCEPTION;
        }
        if (returnVal != WizardConstants.FILES_OK)
        {
            return returnVal;
        }
        
        File[] files = loadObject.getDirectory().listFiles(WizardConstants.FILEFILTER_FLEX_WIZARD());
        File wizFile = null;
        for (File f : files)
        {
            if (FlexCCUtilities.getFileNameWithoutExtension(f.getName()).equalsIgnoreCase(loadObject.getFileNameWithoutExtension()) && f.getName().toLowerCase().endsWith(WizardConstants.EXTENSION_WIZ_SETTINGS.toLowerCase()))
            {
                wizFile = f;
                break;
            }
        }
        try
        {
            if (wizFile != null)
            {
                returnVal = loadWizardFromFile(wizFile);
            }
            else
            {
                returnVal = WizardConstants.ERROR_NO_FLEX_WIZ_FILE;
            }
        }
        catch (Exception ex)
        {
            returnVal = WizardConstants.ERROR_EXCEPTION;
            Logger.getLogger(WizardContent.class.getName()).log(Level.SEVERE, null, ex);
        }
        finally
        {
            // the resulting error code is returned here
            return returnVal;
        }
    }

    /**
     * @return the error code
     * @throws IOException
     */
    private int loadWizardFromFile(File file) throws IOException
    {
        int returnVal = WizardConstants.FILES_OK;
        Map<String, Map<String, String>> contentMap = IniFileReader.GET_PARSED_CONTENT(file);
        // check version
        if (WizardConstants.LOADABLE_VERSION.equalsIgnoreCase(contentMap.get(WizardConstants.SECTION_GENERAL).get(WizardConstants.ATTR_VERSION)))
        {
            for (String section : contentMap.keySet())
            {
                Map<String, String> attrMap = contentMap.get(section);
                for (String attr : attrMap.keySet())
                {
                    applyLoadedData(section, attr, attrMap.get(attr));
                }
            }
            returnVal = WizardConstants.FILES_OK;
        }
        else
        {
            returnVal = WizardConstants.ERROR_WRONG_LOADABLE_VERSION;
        }
        return returnVal;
    }

    /**
     * this method will apply the data got from the loading process of a file
     * to the ContentPane (which IS the wizard) itself;
     * the wizard holds all TreeSteps
     * !!! all entries depend on the override of the createTreeStepList() method !!!
     */
    private void applyLoadedData(String section, String attrName, String value)
    {
        if (attrName != null && !attrName.isEmpty())
        {
            String mysection = "[" + getWizPageName() + "]";
            if (mysection.equalsIgnoreCase(section))
            {
                if (attrName.equalsIgnoreCase(WizardConstants.ATTR_LAST_VISITED))
                {
                    setActualTreeStep(getTreeStepToID(Integer.decode(value)));
                    setChanged();
                    notifyObservers(actualStep);
                }
                else if (attrName.equalsIgnoreCase(WizardConstants.ATTR_DONE))
                {
                    for (String id : value.split(";"))
                    {
                        if (!id.trim().isEmpty())
                        {
                            getTreeStepToID(Integer.decode(id.trim())).setStatus(WizardConstants.STATUS_DONE);
                        }
                    }
                }
            }
        }
    }

    private void saveGeneralPageSettings(IniStyleSettings settings)
    {
        String doneIDs = "";
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStatus() == WizardConstants.STATUS_DONE)
            {
                doneIDs += String.valueOf(ts.getStepID()) + ";";
            }
        }
        String section = "[" + getWizPageName() + "]";
        settings.setValue(section, WizardConstants.ATTR_LAST_VISITED, getActualStepID());
        settings.setValue(section, WizardConstants.ATTR_DONE, doneIDs);
    }

    /**
     * This method will generate the stepNumbers to every step of the treeList
     */
    private void generateStepNumbers()
    {
        // the step ID of every member is its index in the treeStepList
        for (TreeStep ts : treeStepList)
        {
            ts.setStepID(treeStepList.indexOf(ts));
        }
    }

    /**
     * This method gets to a named sub wizard Step the main step
     * returns "" if the step could not be found!
     */
    public String getMainStepToStep(String step)
    {
        String main = "";
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(step))
            {
                if (ts.isMainStep())
                {
                    main = step;
                }
                else
                {
                    main = ts.getMainStep();
                }
            }
        }
        return main;
    }

    /**
     * This method gets to a sub wizard Step the main step
     * returns the step itself, if it is a main step
     */
    public TreeStep getMainStepToStepID(int stepID)
    {
        TreeStep ts = treeStepList.get(stepID);
        if (ts.isMainStep())
        {
            return ts;
        }
        else
        {
            return getTreeStepToName(ts.getMainStep());
        }
    }

    /**
     * This method will give out a boolean value if the given WizStep is a main step
     */
    public boolean checkIsMainStep(String stepName)
    {
        boolean isMain = false;
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(stepName))
            {
                isMain = ts.isMainStep();
                break;
            }
        }
        return isMain;
    }

    public boolean checkIsMainStep(int stepID)
    {
        return treeStepList.get(stepID).isMainStep();
    }

    /**
     * This method will proof, if all non-mainSteps of the desired mainStep are done
     */
    public boolean checkMainStepDone(String mainStepName)
    {
        boolean done = false;
        for (TreeStep ts : treeStepList)
        {
            if (!ts.isMainStep() && ts.getMainStep().equalsIgnoreCase(mainStepName))
            {
                if (ts.getStatus() != WizardConstants.STATUS_DONE)
                {
                    done = false;
                    break;
                }
                else
                {
                    done = true;
                }
            }
        }
        return done;
    }

    public boolean checkMainStepDone(int mainStepID)
    {
        boolean done = false;
        String tmp = treeStepList.get(mainStepID).getStepName();
        for (TreeStep ts : treeStepList)
        {
            if (!ts.isMainStep() && ts.getMainStep().equalsIgnoreCase(tmp))
            {
                if (ts.getStatus() == WizardConstants.STATUS_DONE)
                {
                    done = true;
                }
                else
                {
                    done = false;
                    break;
                }
            }
            else if (ts.isMainStep() && ts.getStepName().equalsIgnoreCase(tmp))
            {
                if (ts.getStatus() == WizardConstants.STATUS_DONE)
                {
                    done = true;
                    break;
                }
            }
        }
        return done;
    }

    /**
     * This method will proof, if the given sub wizard step is done
     */
    public boolean checkStepDone(String stepName)
    {
        boolean done = false;
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(stepName))
            {
                done = (ts.getStatus() == WizardConstants.STATUS_DONE);
                break;
            }
        }
        return done;
    }

    public boolean checkStepDone(int stepID)
    {
        return treeStepList.get(stepID).getStatus() == WizardConstants.STATUS_DONE;
    }

    public int getWizPage()
    {
        return wizardPage;
    }

    public String getWizPageName()
    {
        return wizardPageName;
    }

    public LinkedList<TreeStep> getTreeStepList()
    {
        return treeStepList;
    }

    public void setActualTreeStep(TreeStep actualStep)
    {
        this.actualStep = actualStep;
    }

    public TreeStep getActualTreeStep()
    {
        return actualStep;
    }

    public TreeStep getTreeStepToName(String stepName)
    {
        TreeStep element = null;
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(stepName))
            {
                element = ts;
                break;
            }
        }
        return element;
    }

    public TreeStep getTreeStepToID(int stepID)
    {
        return treeStepList.get(stepID);
    }

    public String getHTMLFileName(String stepName)
    {
        String name = "";
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(stepName))
            {
                name = ts.getHtmlFile();
                break;
            }
        }
        return name;
    }

    public String getHTMLFileNameToID(int stepID)
    {
        return treeStepList.get(stepID).getHtmlFile();
    }

    public String getActualHTMLFileName()
    {
        return actualStep.getHtmlFile();
    }

    public JPanel getActualPanelToDisplay()
    {
        if (actualStep.isMainStep())
        {
            return actualStep.getPanel();
        }
        else
        {
            return getPanelToDisplay(actualStep.getMainStep());
        }
    }

    public String getActualStepName()
    {
        return actualStep.getStepName();
    }

    public JPanel getPanelToDisplay(String mainStepName)
    {
        JPanel panel = null;
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(mainStepName))
            {
                panel = ts.getPanel();
                break;
            }
        }
        return panel;
    }

    public JPanel getPanelToDisplay(int mainStepID)
    {
        return treeStepList.get(mainStepID).getPanel();
    }

    public int getActualStepID()
    {
        return actualStep != null ? actualStep.getStepID() : 0;
    }

    public int getMainStepIDToActualStepID()
    {
        if (actualStep.isMainStep())
        {
            return actualStep.getStepID();
        }
        else
        {
            return getMainStepToStepID(actualStep.getStepID()).getStepID();
        }
    }

    /**
     * This method sets a new status to a desired wizStep and notifies all observers, if the status equals DONE
     */
    public void setStepStatus(String stepName, int state)
    {
        for (TreeStep ts : treeStepList)
        {
            if (ts.getStepName().equalsIgnoreCase(stepName))
            {
                ts.setStatus(state);
                break;
            }
        }
        if (state == WizardConstants.STATUS_DONE)
        {
            setChanged();
            notifyObservers(stepName);
        }
    }

    public void setStepStatus(int stepID, int state)
    {
        treeStepList.get(stepID).setStatus(state);
        if (state == WizardConstants.STATUS_DONE)
        {
            setChanged();
            notifyObservers(stepID);
        }
    }
}
