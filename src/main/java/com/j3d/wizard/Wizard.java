package com.j3d.wizard;

/**
 * Base for any wizard.
 * <p>
 * A wizard is responsible for coordinating the flow of processes and
 * information display in a graphical user interface.
 */
public interface Wizard {

    /** Call to enable the previous option. */
    public void setPreviousEnabled(boolean enable);

    /** Call to enable the next option. */
    public void setNextEnabled(boolean enable);

    /** Call to enable the cancel option. */
    public void setCancelEnabled(boolean enable);

    /** Call to determine is a previous option is available. */
    public boolean isPreviousEnabled();

    /** Call to determine is a next option is available. */
    public boolean isNextEnabled();

    /** Call to determine is a cancel option is available. */
    public boolean isCancelEnabled();

    /** Call to start the wizard. */
    public void start();

    /**
     * Call to go to the next step in the wizard's sequence.
     * This only works if next is enabled.
     *
     * @see WizardStep#leave(boolean) 
     */
    public void next();

    /**
     * Call to go to the previous step in the wizard's sequence.
     * This only works if previous is enabled.
     *
     * @see WizardStep#leave(boolean) 
     */
    public void previous();

    /** Call to cancel the current step of the wizard. */
    public void cancel();

    /** Call to finish the wizard. */
    public void finish();

    /** Call to determine if the wizard is finished. */
    public boolean isFinished();

    /** Call to fetch the current wizard state. */
    public WizardStep getState();

    /** Convenience method to get a string representation of the current state of the wizard. */
    public String getProgressString();

    /** Convenience method to get a 0-100 progress indicator for the current state of the wizard. */
    public int getProgress();
}
