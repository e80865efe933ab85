/*
 * Keeps the shared progress state in volatile fields, so updates made on one thread are seen by
 * others.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

public abstract class ProgressBarDisplayer implements ProgressBarDisplayable
{
    protected volatile String txt;
    protected volatile int value;
    protected volatile int min;
    protected volatile int max;
    protected volatile Message.SeverityEnum severity;
}
