/*
 * Holds the three neighbour states used for navigation; a null neighbour means that move has no
 * target. The references are mutable, so a link can be built with a null next step and completed
 * later, as addStep does.
 */
package com.j3d.wizard;

/**
 * Default link between two wizard states.
 */
public class DefaultWizardLink implements WizardLink {

    private WizardState prevStep;
    private WizardState nextStep;
    private WizardState cancelStep;

    /**
     * Any of the three may be null.
     */
    public DefaultWizardLink(WizardState prev, WizardState next, WizardState cancel) {
        this.prevStep = prev;
        this.nextStep = next;
        this.cancelStep = cancel;
    }

    @Override
    public WizardState getPrevStep() {
        return this.prevStep;
    }

    @Override
    public WizardState getNextStep() {
        return this.nextStep;
    }

    @Override
    public WizardState getCancelStep() {
        return this.cancelStep;
    }

    public void setCancelStep(WizardState cancelStep) {
        this.cancelStep = cancelStep;
    }

    public void setNextStep(WizardState nextStep) {
        this.nextStep = nextStep;
    }

    public void setPrevStep(WizardState prevStep) {
        this.prevStep = prevStep;
    }
}
