/*
 * Forwards each message to a wrapped logger with the ip text prefixed in brackets, so "x" with ip
 * "a" becomes "[a] x".
 */
package com.j3d.generics.utils.logger;

public class IpTextLogger implements TextLogger
{
	private TextLogger logger;
	private String ip;
	
	public final void setIp(String ip) {
		this.ip = ip;
	}
	public String getIp() {
		return ip;
	}
	public final void setTextLogger(TextLogger logger) {
		this.logger = logger;
	}
	public TextLogger getTextLogger() {
		return logger;
	}
	public IpTextLogger(TextLogger l, String ip)
	{
		setIp(ip);
		setTextLogger(l);
	}
	
	@Override
	public void addText(String s)
	{
		// The wrapped logger must be non-null here.
		logger.addText("["+ip+"] "+s);
	}
	
}
