package com.j3d.wizard;

/**
 * Defines a state for use in the wizard.
 * This basically combines a Wizard step with a wizard link.
 *
 */
public interface WizardState extends WizardStep, WizardLink {

    /**
     * The wrapped step that receives enter, leave and cancel.
     */
    public WizardStep getStep();
}
