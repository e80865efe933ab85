package com.j3d.wizard;

/**
 * A wizard can be seen as a container of various states that go through a process
 * The wizard basically keeps track of the current state, 
 * and calls all the methods necessary to move from one state to the next.
 * 
 * The wizard provides a next, previous and cancel method which the used code can call.
 * The states of the wizard also define functions that are called on state
 * changes (on entering a state, on leaving a state).
 *
 */

public interface Wizard {

    /**
     * next/previous
     */
    public void setPreviousEnabled(boolean enabled);
    /**
     * Both flags start disabled in AbstractWizard and must be enabled before navigation has any
     * effect.
     */
    public void setNextEnabled(boolean enabled);

    /**
     * Cancel enable function
     */
    public void setCancelEnabled(boolean enabled);
    /**
     * start wizard from first state. Note that the wizard may have already
     * been started, which is to be ignored.
     */
    public void start();
    
    /**
     * move to next step of the wizard. This is ignored if we are at the end
     * of the chain or if next is disabled.
     */
    public void next();
    
    /**
     * go back to previous step of the wizard. Ignored if there is no
     * previous step or if previous is disabled.
     */
    public void previous();
    
    /**
     * trigger the cancel operation. The current state is cancelled and the
     * wizard moves to its cancel step, if there is one. This is ignored if
     * cancel is disabled.
     */
    public void cancel();
    
    /**
     * Returns the current state
     * @return the current state
     */
    public WizardStep getState();
}
