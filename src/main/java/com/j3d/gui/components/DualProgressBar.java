/*
 * Progress bar whose main text is prefixed with the text of sub-bar 1, with a label before a "::"
 * separator stripped from each text.
 */
package com.j3d.gui.components;

import com.j3d.generics.message.Message;

import java.awt.Color;

public class DualProgressBar extends MultiProgressBarSimple implements
DualProgressBarDisplayable{

	private volatile String masterString = "";

	public DualProgressBar() {
		this(0, 100);
	}

	public DualProgressBar(int min, int max) {

		super(1, 0, min, max);

		setBarHeight(8);		
		setBarColors(new Color[]{new Color(28,136,236), new Color(28,178,236)});
		setTextColor(Color.BLACK, barTxtBackColDefault);
		setUseGlossy(true);
	}

	/**
	 * Keeps only the part after a single "::": "Step::Load" gives "Load", while "a::b::c", or text
	 * with nothing after the separator, stays unchanged.
	 */
	private String cleanTxt(String txt){
		if (txt==null){
			return txt;
		}
		if (txt.contains("::")){
			String tmp[] = txt.split("::");
			if (tmp.length==2){
				return tmp[1];
			}
		}
		return txt;
	}

	public void setProgress(Message.SeverityEnum severity, int val, String txt){
		masterString = cleanTxt(txt);
		String tmp = getSubBarString(1);
		super.setProgress(severity, val, tmp==null?masterString:tmp.concat(" - ").concat(masterString));
	}

	public void setProgress(Message.SeverityEnum severity, int val, String txt, Message.SeverityEnum subseverity, int subval, String subtxt){
		masterString = cleanTxt(txt);
		String subt = cleanTxt(subtxt);
		// With sub text "Copy" at 40 and main text "Build", the main bar reads "Copy 40% - Build"
		// and sub-bar 1 reads "Copy 40%".
		super.setProgress(severity, val, subt==null?masterString:
			subt.concat(" ").concat(String.valueOf(subval)).concat("% - ").concat(masterString));
		super.setSubBarProgress(1, subseverity, subval, 
				subt==null?null:subt.concat(" ").concat(String.valueOf(subval)).concat("%"));
	}

	public void setSubProgress(Message.SeverityEnum subseverity, int subval, String subtxt){
		// Reuses the stored main text, severity and value so only the sub-task part changes.
		setProgress(getSeverity(), getValue(), masterString,	subseverity, subval, subtxt);
	}
}
