/*
 * Fixed holder of the previous, next and cancel targets that a wizard state hands to the wizard
 * when it navigates.
 */
package com.j3d.wizard;

/**
 * Default implementation of the link for the Wizard
 *
 */
public class DefaultWizardLink implements WizardLink {

    private final WizardState prevStep;
    private final WizardState nextStep;
    private final WizardState cancelStep;

    /**
     * Any argument may be null, and the wizard then stays in the current state for that action,
     * since it only moves to non-null targets.
     */
    public DefaultWizardLink(WizardState previous, WizardState next, WizardState cancel) {
        prevStep = previous;
        nextStep = next;
        cancelStep = cancel;
    }

    public WizardState getPrevStep() {
        return prevStep;
    }

    public WizardState getNextStep() {
        return nextStep;
    }

    public WizardState getCancelStep() {
        return cancelStep;
    }
}
