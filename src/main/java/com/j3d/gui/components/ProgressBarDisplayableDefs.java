/*
 * Holds the marker strings used to build and split textual progress messages.
 */
package com.j3d.gui.components;

public interface ProgressBarDisplayableDefs
{
    String KeyProgress = "progress";
    String DividerMsg = ";;";
    String DividerVal = "::";
    String MsgTypeProgress = "#";
}
