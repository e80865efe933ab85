package com.j3d.wizard;

/**
 * A wizard step combined with its links to other states.
 */
public interface WizardState extends WizardStep, WizardLink {

    /** The wizard step. */
    public WizardStep getStep();

    /** The links for this step. */
    public WizardLink getLink();

    /**
     * Set the links for this step.
     * @param l the new link
     */
    public void setLink(WizardLink l);

}
