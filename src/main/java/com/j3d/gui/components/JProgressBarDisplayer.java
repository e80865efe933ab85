/*
 * Sets a JProgressBar's value and string from setProgress and stores the severity for getSeverity;
 * the severity does not change the bar.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

import javax.swing.JProgressBar;

public class JProgressBarDisplayer extends JProgressBar implements
ProgressBarDisplayable{
	
	private Message.SeverityEnum severity;

	public void setProgress(Message.SeverityEnum severity, int value, String txt) {
		super.setValue(value);
		super.setString(txt);
		this.severity = severity;
	}

	public Message.SeverityEnum getSeverity() {
		return severity;
	}
}
