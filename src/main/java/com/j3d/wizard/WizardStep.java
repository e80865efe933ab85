package com.j3d.wizard;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A single step of a wizard.
 */
public interface WizardStep {

    /**
     * Do whatever to set up the step, which may include
     * setting controls such as next enabled and ajusting
     * the progress indicator.
     */
    public void enter();

    /**
     * Do whatever is needed when leaving the step.
     *
     * @param aborted If true, the leaving was a result of a cancel request.
     */
    public void leave(boolean aborted);

    /** Call to cancel current step. */
    public void cancel();

    /**
     * Set the wizard to which this step belongs.
     *
     * @param wizard the owning wizard
     */
    public void setWizard(Wizard wizard);

    /** Information about the task being performed. */
    public String getInfoHeader();

    /** Detailed information about the task being performed. */
    public String getInfoText();

    /** The name of the task being done. */
    public String getStepTask();

    /** The component displaying this step. */
    public Component getComponent();

    /** An optional graphic image illustrating the step, suggesting the fixture, etc. */
    public Icon getStepImage();

}
