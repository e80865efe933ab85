/*
 * Declares what a wizard window must offer: a connection indicator, a frame title with a default
 * to fall back to, and a settable wizard glass pane.
 */
package tsx.wizard.framework.utility;

import tsx.wizard.framework.panels.WizardGlassPane;

public interface WizardContentPaneCapable
{
    
    public void updateConnectedIcon(boolean connected);
    
    public void updateFrameTitle(String title);
    
    public void setDefaultFrameTitle();
    
    public String getDefaultFrameTitle();
    
    public void setWizGlassPane(WizardGlassPane glassPane);
    
    public WizardGlassPane getWizGlassPane();
    
}
