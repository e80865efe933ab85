/*
 * Adapts a WizardStep into a WizardState by pairing it with a WizardLink. Lifecycle, display and
 * setWizard calls are forwarded to the wrapped step, while the previous, next and cancel targets
 * are read from the link. A missing link makes all three targets null, so next and previous from
 * that state do nothing.
 */
package com.j3d.wizard;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Default wrapper for a wizard step and its links.
 */
public class DefaultWizardState implements WizardState {

    private final WizardStep step;
    private WizardLink link;

    public DefaultWizardState(WizardStep step) {
        // Leaves the link null, so addStep will give this state a default link chained to the
        // previous step.
        this(step, null);
    }

    public DefaultWizardState(WizardStep step, WizardLink link) {
        this.step = step;
        this.link = link;
    }

    @Override
    public WizardLink getLink() {
        return this.link;
    }

    @Override
    public void setLink(WizardLink link) {
        this.link = link;
    }

    @Override
    public WizardStep getStep() {
        return this.step;
    }

    @Override
    public WizardState getPrevStep() {
        // A null link yields null, which next and previous treat as no move and cancel treats as a
        // reason to fall back to other states.
        return this.link == null ? null : this.link.getPrevStep();
    }

    @Override
    public WizardState getNextStep() {
        return this.link == null ? null : this.link.getNextStep();
    }

    @Override
    public WizardState getCancelStep() {
        return this.link == null ? null : this.link.getCancelStep();
    }

    @Override
    public void setWizard(Wizard wizard) {
        this.step.setWizard(wizard);
    }

    @Override
    public void leave(boolean aborted) {
        this.step.leave(aborted);
    }

    @Override
    public void enter() {
        this.step.enter();
    }

    @Override
    public void cancel() {
        this.step.cancel();
    }

    @Override
    public String getInfoText() {
        return this.step.getInfoText();
    }

    @Override
    public String getInfoHeader() {
        return this.step.getInfoHeader();
    }

    @Override
    public String getStepTask() {
        return this.step.getStepTask();
    }

    @Override
    public Icon getStepImage() {
        return this.step.getStepImage();
    }

    @Override
    public Component getComponent() {
        return this.step.getComponent();
    }
}
