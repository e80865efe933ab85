package seltevan.steps;

import com.j3d.wizard.WizardStep;

import seltevan.SelteVanSetupResources;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Base panel for the setup steps; every text and icon is looked up in the setup resources under
 * keys of the form "<stepName>.<suffix>".
 */
abstract public class SelteVanStepPanel extends JPanel implements WizardStep {
    
    private final String INFOHEADER = "info";
    private final String INFOTEXT   = "text";
    private final String STEPTEXT   = "step";
    private final String STEPICON   = "icon";

    /**
     * getStepName returns the name for this step.
     * Combined with a descriptive suffix such as "info"/"icon",
     * this value is used to access the Setup Resources.
     */
    abstract public String getStepName();
    
    public String getInfoHeader() {
        // For example, a step named "lensselect" reads its header from the key "lensselect.info".
        return SelteVanSetupResources.get().getString(getStepName()+"."+INFOHEADER);
    }

    public String getInfoText() {
        return SelteVanSetupResources.get().getString(getStepName()+"."+INFOTEXT);
    }
    
    @Override
    public String getStepTask()  {
        return SelteVanSetupResources.get().getString(getStepName()+"."+STEPTEXT);
    }
    
    @Override
    public Icon getStepImage() {
        String filename = SelteVanSetupResources.get().getString(getStepName()+"."+STEPICON);
        // A missing or empty icon entry means the step shows no image, rather than failing to load
        // "/seltevan/img/".
        if (filename == null || filename.isEmpty())
            return null;
        
        return new ImageIcon(getClass().getResource("/seltevan/img/" + filename)); 
    }
    
    @Override
    public Component getComponent() {
        // The step itself is the panel the wizard displays.
        return this;
    }

}
