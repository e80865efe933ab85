package com.j3d.wizard;

/**
 * Defines a link of a wizard.
 * The link points to the next, previous and cancel entry in the chain.
 *
 */
public interface WizardLink {
    /**
     * Returns null when there is no step in that direction.
     */
    public WizardState getNextStep();
    public WizardState getPrevStep();
    public WizardState getCancelStep();
}
