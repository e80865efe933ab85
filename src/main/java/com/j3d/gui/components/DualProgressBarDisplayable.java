/*
 * Adds a secondary progress line, which can be set together with the main progress or on its own.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

public interface DualProgressBarDisplayable extends ProgressBarDisplayable{

	void setProgress(Message.SeverityEnum severity, int val, String txt, Message.SeverityEnum subseverity, int subval, String subtxt);
	void setSubProgress(Message.SeverityEnum subseverity, int subval, String subtxt);

}
