/*
 * Drives a linear wizard: steps appended with addStep are chained through their links, and start,
 * next, previous and cancel move a single current state by following those links. Each move goes
 * through setState, which calls leave on the old state before enter on the new one. Nothing moves
 * until start has run and the matching enabled flag is set. Optional start, final and abort states
 * sit outside the step list, and isFinished and the progress methods compare the current state
 * against them and against its position in the list.
 */
package com.j3d.wizard;

import java.util.LinkedList;

/**
 * A simple shell implementation for managing a wizard.
 */
public abstract class AbstractWizard implements Wizard {

    /**
     * The ordered step sequence; its order gives the progress positions and the default first and
     * last steps.
     */
    private final LinkedList<WizardState> states;
    private WizardState currentState;
    private WizardState startState;
    private WizardState abortState;
    private WizardState finalState;

    /**
     * Set by start; until then next, previous and cancel do nothing.
     */
    private boolean started = false;
    /**
     * All three flags start false and are not reset when the state changes, so a step must enable
     * the moves it allows, for example from its enter method.
     */
    private boolean nextEnabled = false;
    private boolean prevEnabled = false;
    private boolean cancelEnabled = false;

    public AbstractWizard() {
        this.states       = new LinkedList<>();
        this.currentState = null;
        this.startState   = null;
        this.abortState   = null;
    }

    /**
     * Add a wizard state to the end of the wizard sequence.
     *
     * @param step A wizard state to add to this wizard.
     * @param allowSkip Whether backwards navigation to the previous step is allowed.
     */
    public void addStep(WizardState step, boolean allowSkip) {
        step.setWizard(this);
        // Read before the add, so this is the step that was last until now, or null for the first
        // step.
        WizardState prev = this.states.isEmpty() ? null : this.states.getLast();
        // A step that already has a link is used as given and is not chained to its neighbour.
        if (step.getLink() == null) {
            // Without allowSkip the new step gets no previous step, so previous() does not move
            // from it; its next step is filled in when a later step is added.
            step.setLink(new DefaultWizardLink(allowSkip ? prev : null, null, null));
            if (prev != null) {
                // Make sure the previous step goes to this step
                if (prev.getLink() instanceof DefaultWizardLink) {
                    ((DefaultWizardLink)prev.getLink()).setNextStep(step);
                }
            }
        }

        this.states.add(step);
    }

    /**
     * Set a special start state in addition to the normal
     * wizard sequence.
     *
     * @param step the start state
     */
    public void setStartState(WizardState step) {
        step.setWizard(this);
        this.startState = step;
    }

    /**
     * Set a special final state at which to terminate the wizard sequence.
     *
     * @param step the final state
     */
    public void setFinalState(WizardState step) {
        step.setWizard(this);
        this.finalState = step;
    }

    /**
     * Set a special state to which the wizard goes upon cancellation
     * when the current state has no cancel step of its own.
     *
     * @param step the abort state
     */
    public void setAbortState(WizardState step) {
        step.setWizard(this);
        this.abortState = step;
    }

    @Override
    public WizardState getState() {
        return this.currentState;
    }

    protected void setState(WizardState state, boolean aborted) {
        // Setting the current state again is a no-op, so leave and enter are not called twice.
        if (this.currentState == state)
            return;
        // The old state is left, with the abort flag, before the new one becomes current and is
        // entered.
        if (this.currentState != null)
            this.currentState.leave(aborted);
        this.currentState = state;
        if (this.currentState != null)
            this.currentState.enter();

    }

    @Override
    public boolean isFinished() {
        boolean res = false;
        // Without a final state the last list step counts as finished; with no steps and no
        // current state, lastIndexOf gives -1, which equals size-1, so this also reports true.
        if (this.finalState != null)
            res |= this.currentState == this.finalState;
        else
            res |= this.states.lastIndexOf(this.currentState) == this.states.size()-1;
        if (this.abortState != null)
            res |= this.currentState == this.abortState;
        return res;
    }

    @Override
    public void next() {
        if (this.started && this.nextEnabled && this.currentState != null && this.currentState.getNextStep() != null)
            setState(this.currentState.getNextStep(), false);
    }

    @Override
    public void previous() {
        if (this.started && this.prevEnabled && this.currentState != null && this.currentState.getPrevStep() != null)
            setState(this.currentState.getPrevStep(), false);
    }

    @Override
    public void cancel() {
        if (this.started && this.cancelEnabled && this.currentState != null) {
            // The current state is told to cancel before the target is chosen, and the move then
            // passes aborted=true to its leave.
            this.currentState.cancel();
            // Fallback order: the state's own cancel step, then the abort state, then the start
            // state, then the first step.
            if (this.currentState.getCancelStep() != null)
                setState(this.currentState.getCancelStep(), true);
            else if (this.abortState != null)
                setState(this.abortState, true);
            else if (this.startState != null)
                setState(this.startState, true);
            else
                setState(this.states.get(0), true);
        }
    }

    @Override
    public void start() {
        if (this.started) {
            return;
        }
        // Without a start state the first added step is used; with no steps and no start state,
        // get(0) throws and started stays false.
        if (this.startState == null)
            this.startState = this.states.get(0);
        this.started = true;
        setState(this.startState, false);
    }

    @Override
    public void finish() {
        if (isFinished())
            System.err.println("Finished");
    }

    @Override
    public void setCancelEnabled(boolean enabled) {
        this.cancelEnabled = enabled;
    }

    @Override
    public boolean isCancelEnabled() {
        return this.cancelEnabled;
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        this.nextEnabled = enabled;
    }

    @Override
    public boolean isNextEnabled() {
        return this.nextEnabled;
    }

    @Override
    public void setPreviousEnabled(boolean enabled) {
        this.prevEnabled = enabled;
    }

    @Override
    public boolean isPreviousEnabled() {
        return this.prevEnabled;
    }

    @Override
    public String getProgressString() {
        String res = "";
        if (this.currentState != null) {
            if (this.currentState == this.abortState)
                return "Aborted";

            int steps    = this.states.size();
            int thisstep = this.states.indexOf(this.currentState);
            // States outside the list, such as a separate start or final state, show as "? / n";
            // the third of five steps shows "3 / 5".
            if (thisstep < 0)
                res = "? / " + steps;
            else
                res = (1+thisstep) + " / " + steps;
        }
        return res;
    }

    @Override
    public int getProgress() {
        int res = 0;
        if (this.currentState != null) {
            if (this.currentState == this.abortState)
                return 0;

            int steps    = this.states.size();
            int thisstep = this.states.indexOf(this.currentState);
            if (thisstep < 0)
                res = 0;
            else {
                // The first step maps to 0 and the last to 100; index 2 of 5 gives 100*2/4 = 50,
                // and integer division rounds down, so index 1 of 4 gives 33. A single step gives
                // 100, which also avoids dividing by zero.
                if (steps > 1)
                    res = 100 * thisstep / (steps-1);
                else
                    res = 100;
            }
        }
        return res;
    }
}
