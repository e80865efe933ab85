/*
 * Implements the progress display interface by printing each update as one line of text instead of
 * painting. Main and sub progress are cached in separate fields; each setProgress or
 * setSubProgress call rebuilds txt as a two-part string, sub part first, and prints it with the
 * severity prefix. Display-only operations such as orientation, listeners and model do nothing or
 * return fixed values.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

import java.awt.Dimension;
import java.io.PrintStream;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeListener;

public class StdOutProgressDisplayer extends ProgressBarDisplayer implements DualProgressBarDisplayable
{
    private final PrintStream stream;
    /**
     * The last main task text, kept so setSubProgress can rebuild the combined string without
     * being passed it again.
     */
    private volatile String taskTxt;
    private int subvalue;
    private String subtxt;
    private Message.SeverityEnum subseverity;

    public StdOutProgressDisplayer() {
        this.stream = System.out;
    }

    public StdOutProgressDisplayer(final PrintStream stream)
    {
        // A null stream falls back to System.out.
        this.stream = stream == null ? System.out : stream;
    }

    private void writeMsg()
    {
        // Nothing is printed until a severity has been set.
        if(severity == null) {
            return;
        }

        stream.println(ProgBarMsgCreator.createProgressMsg(severity, txt));
    }

    @Override
    public int getOrientation()
    {
        return 0;
    }

    @Override
    public void setOrientation(final int newOrientation)
    {
    }

    @Override
    public boolean isStringPainted()
    {
        return true;
    }

    @Override
    public void setStringPainted(final boolean b)
    {
    }

    @Override
    public String getString()
    {
        return txt;
    }

    /**
     * Always 0, whatever the value, min and max.
     */
    @Override
    public double getPercentComplete()
    {
        return 0;
    }

    @Override
    public boolean isBorderPainted()
    {
        return false;
    }

    @Override
    public void setBorderPainted(final boolean b)
    {
    }

    @Override
    public void addChangeListener(final ChangeListener l)
    {
    }

    @Override
    public void removeChangeListener(ChangeListener l)
    {
    }

    /**
     * No listeners are kept, and null is returned rather than an empty array.
     */
    @Override
    public ChangeListener[] getChangeListeners()
    {
        return null;
    }

    /**
     * No model backs this displayer, so callers get null.
     */
    @Override
    public BoundedRangeModel getModel()
    {
        return null;
    }

    @Override
    public void setModel(final BoundedRangeModel nm)
    {
    }

    @Override
    public int getValue()
    {
        return this.value;
    }

    @Override
    public int getMinimum() {
        return min;
    }

    @Override
    public int getMaximum() {
        return max;
    }

    @Override
    public void setMinimum(final int n)
    {
        this.min = n;
    }

    @Override
    public void setMaximum(final int n)
    {
        this.max = n;
    }

    @Override
    public void setIndeterminate(final boolean newValue)
    {
    }

    @Override
    public boolean isIndeterminate()
    {
        return false;
    }

    @Override
    public void setEnabled(final boolean enable)
    {
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public void setPreferredSize(final Dimension d)
    {
    }

    @Override
    public void setProgress(final Message.SeverityEnum severity, final int val, final String txt)
    {
        this.value = val;
        this.severity = severity;
        this.taskTxt = txt;
        // The sub part comes from the cached sub fields: before any sub update, value 40 with text
        // "Load" yields "progress::0::null;;progress::40::Load".
        this.txt = KeyProgress + DividerVal + String.valueOf(subvalue) + DividerVal
                + subtxt + DividerMsg
                + KeyProgress + DividerVal + String.valueOf(val) + DividerVal
                + taskTxt;

        writeMsg();
    }

    @Override
    public void setProgress(final Message.SeverityEnum severity, final int val, final String txt, final Message.SeverityEnum subseverity,
                            final int subval, final String subtxt)
    {
        this.value = val;
        this.severity = severity;
        this.subvalue = subval;
        this.subtxt = subtxt;
        this.subseverity = subseverity;
        this.taskTxt = txt;
        this.txt = KeyProgress + DividerVal + String.valueOf(subval) + DividerVal
                + subtxt + DividerMsg
                + KeyProgress + DividerVal + String.valueOf(val) + DividerVal
                + taskTxt;

        writeMsg();
    }

    @Override
    public void setSubProgress(final Message.SeverityEnum subseverity, final int subval, final String subtxt) {
        this.subvalue = subval;
        this.subtxt = subtxt;
        this.subseverity = subseverity;
        // The sub-bar's severity replaces the main severity, so the printed prefix and getSeverity
        // follow the latest sub update.
        this.severity = subseverity;

        // The main value and task text are reused from the last full progress call.
        this.txt = KeyProgress + DividerVal + String.valueOf(subval) + DividerVal
                + subtxt + DividerMsg
                + KeyProgress + DividerVal + String.valueOf(value) + DividerVal
                + taskTxt;

        writeMsg();
    }

    @Override
    public Message.SeverityEnum getSeverity()
    {
        return severity;
    }
}
