/*
 * Holds one parsed CoLa reply as status, mnemonic and parameter text, with constants for the
 * status codes.
 */
package com.j3d.comm.cola;

/**
 * Class representing a single CoLa response
 */
public class CoLaAnswer{

	public final String status;
	public final String mnemo;
	public final String param;

	public static final String STATUS_OK = "OK";
	public static final String STATUS_PE = "PE";
	public static final String STATUS_SE = "SE";
	
	public CoLaAnswer(String status, String mnemo, String param) {
		this.status = status;
		this.mnemo = mnemo;
		this.param = param;
	}
	
	/**
	 * The comparison ignores case, and a null status gives false.
	 */
	public boolean isOk(){
		return STATUS_OK.equalsIgnoreCase(status);
	}
	
	@Override
	public String toString() {
		return "{"+status+" " + mnemo + " " + param +"}";
	}
	
	
}
