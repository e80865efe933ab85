package com.j3d.wizard;

/**
 * Default implementation for a Wizard state. Basically just wraps around the
 * step, using the links that point to the next and previous link in the chain.
 *
 */
public class DefaultWizardState implements WizardState {

    private final WizardStep step;
    private WizardLink link;

    public DefaultWizardState(WizardStep step) {
        // No link means every navigation getter returns null.
        this(step, null);
    }

    public DefaultWizardState(WizardStep step, WizardLink link) {
        this.step = step;
        this.link = link;
    }

    /**
     * @return Returns the link.
     */
    public WizardLink getLink() {
        return link;
    }

    /**
     * @param link The link to set.
     */
    public void setLink(WizardLink link) {
        this.link = link;
    }

    public WizardStep getStep() {
        return step;
    }

    public WizardState getPrevStep() {
        // A missing link means no previous step, not an error.
        return link == null ? null : link.getPrevStep();
    }

    public WizardState getNextStep() {
        return link == null ? null : link.getNextStep();
    }

    public WizardState getCancelStep() {
        return link == null ? null : link.getCancelStep();
    }

    /**
     * Wizard events are forwarded to the wrapped step.
     */
    public void setWizard(Wizard wizard) {
        step.setWizard(wizard);
    }

    public void leave() {
        step.leave();
    }

    public void enter() {
        step.enter();
    }

    public void cancel() {
        step.cancel();
    }
}
