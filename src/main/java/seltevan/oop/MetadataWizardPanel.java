/*
 * Builds a wizard panel for one device descriptor. The constructor creates an inner wizard whose
 * steps all share one SelteVanSetupData, passes that data to setConnectable and starts the wizard.
 * The wizard runs connection, setup download, lens select, other distances, apply setup and
 * finished, with a separate abort state. Its overrides pass every state change and button-enable
 * change on to the enclosing panel. Static factories wrap a new panel in a dialog or a frame.
 */
package seltevan.oop;

import com.j3d.comm.betty.browser.TeeBeeTwoDeviceDescriptor;
import com.j3d.wizard.AbstractWizard;
import com.j3d.wizard.DefaultWizardState;
import com.j3d.wizard.Wizard;
import com.j3d.wizard.WizardState;

import seltevan.SelteVanSetupData;
import seltevan.steps.AbortStep;
import seltevan.steps.ApplySetupStep;
import seltevan.steps.ConnectionStep;
import seltevan.steps.FinishedStep;
import seltevan.steps.LensSelectStep;
import seltevan.steps.OtherDistancesStep;
import seltevan.steps.SetupDownloadStep;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class MetadataWizardPanel extends SetupWizardPanel
{
    
    /**
     * Null when building the wizard threw IOException; the panel is then neither connected nor
     * started.
     */
    private final MetadataWizard wizard;
    
    public MetadataWizardPanel(final TeeBeeTwoDeviceDescriptor sip)
    {
        super(sip);
        // A temporary is needed because a final field cannot be assigned both inside the try and
        // in the catch.
        MetadataWizard tmp = null;
        try {
            tmp = new MetadataWizard(sip);
        }
        catch (IOException ex){
            setWizardError();
        }
        wizard = tmp;
        
        if (wizard != null) {
            setConnectable(wizard.data);
            wizard.start();
        }
    }
    
    @Override
    public String getTitleString(){
        return "Metadata Optimization - " + wizard.data.getSip().getIPString();
    }
    
    @Override
    protected Wizard getWizard(){
        return wizard;
    }
    
    public static JDialog createDialog(final TeeBeeTwoDeviceDescriptor sip){
        final MetadataWizardPanel swp = new MetadataWizardPanel(sip);
        return createDialog(swp);
    }

    public static JFrame createFrame(final TeeBeeTwoDeviceDescriptor sip){
        final MetadataWizardPanel swp = new MetadataWizardPanel(sip);
        return createFrame(swp);
    }
    
    private class MetadataWizard extends AbstractWizard
    {
        
        private final SelteVanSetupData data;
        
        MetadataWizard(TeeBeeTwoDeviceDescriptor sip_) throws IOException{
            // The data is built before any step, so every step below gets the same instance; an
            // IOException here ends up in the panel constructor's catch.
            data = new SelteVanSetupData(sip_, MetadataWizardPanel.this.getLog());
            initSteps();
        }
        
        private void initSteps(){
            // Set on the shared data before any step is built.
            data.setNumbersVisible(true);
            
            final DefaultWizardState connectionState = new DefaultWizardState(new ConnectionStep(data));
            final DefaultWizardState setupState = new DefaultWizardState(new SetupDownloadStep(data));
            final DefaultWizardState lensSelectState = new DefaultWizardState(new LensSelectStep(data));
            final DefaultWizardState otherMetaState = new DefaultWizardState(new OtherDistancesStep(data, true));
            final DefaultWizardState applySetupStep = new DefaultWizardState(new ApplySetupStep(data));
            final DefaultWizardState finishedState = new DefaultWizardState(new FinishedStep(data));
            final DefaultWizardState abortState = new DefaultWizardState(new AbortStep(data));
            
            // The order of these calls gives the step sequence; the abort state is never added
            // here and is only registered through setAbortState.
            addStep(connectionState, false);
            addStep(setupState, false);
            addStep(lensSelectState, false);
            addStep(otherMetaState, true);
            addStep(applySetupStep, false);
            addStep(finishedState, false);
            
            setStartState(connectionState);
            setFinalState(finishedState);
            setAbortState(abortState);
        }
        
        @Override
        protected void setState(WizardState state, boolean isCancelled){
            super.setState(state, isCancelled);
            // The superclass updates its own state first, and the panel then mirrors that state.
            MetadataWizardPanel.this.setWizardState(state);
        }
        
        @Override
        public void finish(){
            // Calls made before the wizard is finished are ignored, so nothing is disconnected and
            // no event is fired early.
            if (isFinished()){
                super.finish();
                data.disconnect();
                // The old and new values differ, so registered listeners are notified.
                MetadataWizardPanel.this.firePropertyChange("WIZARD_DONE", false, true);
            }
        }
        
        @Override
        public void setCancelEnabled(boolean enabled){
            super.setCancelEnabled(enabled);
            MetadataWizardPanel.this.setCancelEnabled(enabled);
        }
        
        @Override
        public void setNextEnabled(boolean enabled){
            super.setNextEnabled(enabled);
            // The second argument is false when there is no current state or it has no next step,
            // even if enabled is true.
            MetadataWizardPanel.this.setNextEnabled(enabled, getState() != null && getState().getNextStep() != null);
        }
        
        @Override
        public void setPreviousEnabled(boolean enabled){
            super.setPreviousEnabled(enabled);
            MetadataWizardPanel.this.setPreviousEnabled(enabled, getState() != null && getState().getPrevStep() != null);
        }
        
    }
    
}
