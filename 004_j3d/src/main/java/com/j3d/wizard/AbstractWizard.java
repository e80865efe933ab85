package com.j3d.wizard;

import java.util.LinkedList;
import java.util.List;

/**
 * Simple default implementation for the wizard pattern. Maintains the linked
 * list of the steps.
 *
 */
public abstract class AbstractWizard implements Wizard {

    /** ordered linked list of states */
    private final List<WizardState> states;
    /** current wizard state */
    private WizardState currentState;
    /** start state */
    private WizardState startState;
    /** final state */
    private WizardState finalState;
    /** has been started already? */
    private boolean started = false;
    /** is next enabled? */
    private boolean nextEnabled = false;
    /** is previous enabled? */
    private boolean previousEnabled = false;
    /** is cancel enabled? */
    private boolean cancelEnabled = false;
    
    

    /**
     * Create new empty Wizard
     */
    public AbstractWizard() {
        states = new LinkedList<WizardState>();
        currentState = null;
        startState = null;
        finalState = null;
    }
    
    public void addStep(WizardState state) {
        // The step gets a back-reference to this wizard before it joins the list.
        state.setWizard(this);
        states.add(state);
    }
    
    public void setStartState(WizardState state) {
        startState = state;
    }
    
    public void setFinalState(WizardState state) {
        finalState = state;
    }
    
    /* returns current state */
    @Override
    public WizardState getState() {
        return currentState;
    }
    
    /* set new state */
    protected void setState(WizardState state) {
        // Setting the same state again calls neither leave nor enter.
        if (currentState == state) {
            /* already in this state, nothing to do */
            return;
        }
        /* leave the old state before entering the new one */
        if (currentState != null) {
            // The old state is left before the new one is entered, so its cleanup runs first.
            currentState.leave();
        }
        currentState = state;
        if (currentState != null) {
            currentState.enter();
        }
    }
    
    @Override
    public void next() {
        // Ignored until start() runs, while next is disabled, or when no next step is linked.
        if (started && nextEnabled && currentState != null && currentState.getNextStep() != null)
            setState(currentState.getNextStep());
    }

    @Override
    public void previous() {
        if (started && previousEnabled && currentState != null && currentState.getPrevStep() != null)
            setState(currentState.getPrevStep());
    }

    @Override
    public void cancel() {
        if (started && cancelEnabled && currentState != null) {
            // The state's own cancel runs even when no cancel step is linked.
            currentState.cancel();
            if (currentState.getCancelStep() != null) {
                setState(currentState.getCancelStep());
            }
        }
    }

    @Override
    public void start() {
        if (!started) {
            // Without an explicit start state the first added step is used; with no steps added
            // this throws.
            if (startState == null)
                startState = states.get(0);
            started = true;
            // Started is set before entering, so calls made during enter are not ignored.
            setState(startState);
        }
    }
    
    @Override
    public void setCancelEnabled(boolean enabled) {
        this.cancelEnabled = enabled;
    }
    
    @Override
    public void setNextEnabled(boolean enabled) {
        this.nextEnabled = enabled;
    }
    
    @Override
    public void setPreviousEnabled(boolean enabled) {
        this.previousEnabled = enabled;
    }

}
