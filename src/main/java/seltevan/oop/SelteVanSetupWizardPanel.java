/*
 * Builds the full setup wizard panel for one device descriptor. Its inner wizard keeps a single
 * SelteVanSetupData that every step receives, and the panel constructor passes that data to
 * setConnectable before starting it. The steps run welcome, connection, setup check, lens select,
 * far distance, far foreground, near at wide, other distances, apply setup and finished, with a
 * separate abort state. State changes and button enabling are passed on to the enclosing panel,
 * and finishing disconnects the data and fires WIZARD_DONE. Static factories wrap a new panel in a
 * dialog or a frame.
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
import seltevan.steps.FarDistanceStep;
import seltevan.steps.FarForegroundStep;
import seltevan.steps.FinishedStep;
import seltevan.steps.LensSelectStep;
import seltevan.steps.NearAtWideStep;
import seltevan.steps.OtherDistancesStep;
import seltevan.steps.SetupCheckStep;
import seltevan.steps.WelcomeStep;

import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class SelteVanSetupWizardPanel extends SetupWizardPanel
{
    
    /**
     * Null if constructing the wizard threw IOException; in that case the panel only records the
     * error.
     */
    private final SelteVanSetupWizard wizard;
    
    public SelteVanSetupWizardPanel(final TeeBeeTwoDeviceDescriptor sip)
    {
        super(sip);
        // The local holds the result so that the final field is assigned exactly once, whether or
        // not construction succeeds.
        SelteVanSetupWizard tmp = null;
        try {
            tmp = new SelteVanSetupWizard(sip);
        }
        catch (IOException ex){
            setWizardError();
        }
        wizard = tmp;

        if (wizard != null) {
            setConnectable(wizard.data);
            // Starting happens only after setConnectable has received the wizard's shared data.
            wizard.start();
        }
    }
    
    @Override
    public String getTitleString(){
        return "SelteVan Setup - " + wizard.data.getSip().getIPString();
    }
    
    @Override
    protected Wizard getWizard(){
        return wizard;
    }
    
    public static JDialog createDialog(final TeeBeeTwoDeviceDescriptor sip){
        final SelteVanSetupWizardPanel swp = new SelteVanSetupWizardPanel(sip);
        return createDialog(swp);
    }

    public static JFrame createFrame(final TeeBeeTwoDeviceDescriptor sip){
        final SelteVanSetupWizardPanel swp = new SelteVanSetupWizardPanel(sip);
        return createFrame(swp);
    }
    
    private class SelteVanSetupWizard extends AbstractWizard
    {
        
        private final SelteVanSetupData data;
        
        SelteVanSetupWizard(TeeBeeTwoDeviceDescriptor sip_) throws IOException{
            // The log comes from the enclosing panel; an IOException while building the data skips
            // initSteps and reaches the panel constructor.
            data = new SelteVanSetupData(sip_, SelteVanSetupWizardPanel.this.getLog());
            initSteps();
        }
        
        private void initSteps(){
            final DefaultWizardState welcomeState = new DefaultWizardState(new WelcomeStep(data));
            final DefaultWizardState connectionState = new DefaultWizardState(new ConnectionStep(data));
            final DefaultWizardState setupState = new DefaultWizardState(new SetupCheckStep(data));
            final DefaultWizardState farDistanceState = new DefaultWizardState(new FarDistanceStep(data));
            final DefaultWizardState farObjectState = new DefaultWizardState(new FarForegroundStep(data));
            final DefaultWizardState nearObjectState = new DefaultWizardState(new NearAtWideStep(data));
            final DefaultWizardState otherMetaState = new DefaultWizardState(new OtherDistancesStep(data));
            // The lens select step is created late here, but only the addStep order below decides
            // where it runs.
            final DefaultWizardState lensSelectState = new DefaultWizardState(new LensSelectStep(data));
            final DefaultWizardState applySetupStep = new DefaultWizardState(new ApplySetupStep(data));
            final DefaultWizardState finishedState = new DefaultWizardState(new FinishedStep(data));
            final DefaultWizardState abortState = new DefaultWizardState(new AbortStep(data));
            
            // Steps run in the order they are added: lens select comes right after setup check and
            // before the three distance steps. The second argument is true for those five middle
            // steps and false for the rest.
            addStep(welcomeState, false);
            addStep(connectionState, false);
            addStep(setupState, false);
            addStep(lensSelectState, true);
            addStep(farDistanceState, true);
            addStep(farObjectState, true);
            addStep(nearObjectState, true);
            // Unlike the metadata wizard, this step is built without the extra boolean argument.
            addStep(otherMetaState, true);
            addStep(applySetupStep, false);
            addStep(finishedState, false);
            
            // The wizard begins at the welcome step, ends at the finished step, and uses the abort
            // state outside the added sequence.
            setStartState(welcomeState);
            setFinalState(finishedState);
            setAbortState(abortState);
        }
        
        @Override
        protected void setState(WizardState state, boolean isCancelled){
            super.setState(state, isCancelled);
            // The panel is updated only after the superclass has changed the current state.
            SelteVanSetupWizardPanel.this.setWizardState(state);
        }
        
        @Override
        public void finish(){
            // Does nothing until the wizard reports it is finished; otherwise it finishes, drops
            // the device connection and then tells listeners.
            if (isFinished()){
                super.finish();
                data.disconnect();
                SelteVanSetupWizardPanel.this.firePropertyChange("WIZARD_DONE", false, true);
            }
        }
        
        @Override
        public void setCancelEnabled(boolean enabled){
            super.setCancelEnabled(enabled);
            // Keeps the panel's cancel button in step with the wizard's flag.
            SelteVanSetupWizardPanel.this.setCancelEnabled(enabled);
        }
        
        @Override
        public void setNextEnabled(boolean enabled){
            super.setNextEnabled(enabled);
            // The panel gets the requested flag together with whether a next step exists; with no
            // current state, that second value is false.
            SelteVanSetupWizardPanel.this.setNextEnabled(enabled, getState() != null && getState().getNextStep() != null);
        }
        
        @Override
        public void setPreviousEnabled(boolean enabled){
            super.setPreviousEnabled(enabled);
            // The same pattern as for Next, but it checks for a previous step instead.
            SelteVanSetupWizardPanel.this.setPreviousEnabled(enabled, getState() != null && getState().getPrevStep() != null);
        }
        
    }
    
}
