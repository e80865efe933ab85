package com.j3d.wizard;

/**
 * A single step of a wizard.
 * The contents of the step needs to be implemented by the implementing class.
 *
 */
public interface WizardStep {
    /**
     * send cancel to this step and handle it appropriately
     */
    public void cancel();
    
    /**
     * enter this step of the wizard
     */
    public void enter();
    /**
     * leave this step of the wizard, including cleanup
     */
    public void leave();

    /**
     * set the wizard
     */
    public void setWizard(Wizard wizard);
}
