/*
 * Declares what a progress display exposes, modeled on a Swing progress bar's range, model,
 * listener and string accessors, plus a setProgress that carries a severity. ProgBarMsgCreator
 * turns a severity and a text into one line that starts with the progress marker from
 * ProgressBarDisplayableDefs.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

import java.awt.Dimension;

import javax.swing.BoundedRangeModel;
import javax.swing.event.ChangeListener;

public interface ProgressBarDisplayable extends ProgressBarDisplayableDefs
{
    int getOrientation();

    void setOrientation(final int newOrientation);

    boolean isStringPainted();

    void setStringPainted(boolean b);

    String getString();

    double getPercentComplete();

    boolean isBorderPainted();

    void setBorderPainted(boolean b);

    void addChangeListener(final ChangeListener l);

    void removeChangeListener(final ChangeListener l);

    ChangeListener[] getChangeListeners();

    BoundedRangeModel getModel();

    void setModel(final BoundedRangeModel nm);

    int getValue();

    int getMinimum();

    int getMaximum();

    void setMinimum(final int n);

    void setMaximum(final int n);

    void setIndeterminate(final boolean newValue);

    boolean isIndeterminate();

    void setEnabled(boolean enable);

    boolean isEnabled();

    void setPreferredSize(final Dimension d);

    /** Set the current progress. */
    void setProgress(final Message.SeverityEnum severity, final int val, final String txt);

    Message.SeverityEnum getSeverity();

    public final static class ProgBarMsgCreator
    {
        private final static Object lock = new Object();

        /**
         * The result is MsgTypeProgress, then the severity code, DividerMsg and the text, so a
         * severity with code 2 and text "x" gives "#2;;x"; calls run one at a time on a class-wide
         * lock.
         */
        public static String createProgressMsg(final Message.SeverityEnum severity, final String msg)
        {
            synchronized(lock) {
                return MsgTypeProgress.concat(createMsg(severity, msg));
            }
        }

        /**
         * severity must be non-null, since code() is called on it directly.
         */
        private static String createMsg(final Message.SeverityEnum severity, final String msg)
        {
            return String.valueOf(severity.code()).concat(DividerMsg).concat(msg);
        }
    }
}
