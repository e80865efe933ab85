package wellerix.basics;

import info.monitorenter.gui.chart.ITrace2D;
import info.monitorenter.gui.chart.traces.Trace2DLtd;

/**
 * Holds one loggable's definition, its logged flag and a chart trace capped at defaultTraceLength
 * points, so the oldest points drop once the cap is reached.
 */
public class LogInfo {
  static final int defaultTraceLength = 100;
  public String name; //Name of the Logger, as set in TLC
  public String mnemo; //Mnemonic of the logger
  public boolean isDouble; //Flag to identify Logger Type
  public boolean isString; //Flag to identify Logger Type
  public ITrace2D trace; //Self-deleting Trace for Chart panel
  public double scale;
  public boolean islogged;

  public LogInfo(String mnemo, String name, boolean isDouble, double scale) {
    //constructor for Standard Loggables
    this.name = name;
    this.mnemo = mnemo;
    this.isDouble = isDouble;
    this.scale = scale;
    this.trace = new Trace2DLtd(defaultTraceLength);
    this.islogged = false;
  }

  /**
   * Copies the definition and logged flag, but always starts a new empty trace, so the copy never
   * shares chart data with the source.
   */
  public LogInfo(LogInfo tmpinfo) {
    // constructor used by the Logging Config to store loggable defs
    this.name = new String(tmpinfo.name);
    this.mnemo = new String(tmpinfo.mnemo);
    this.isDouble = new Boolean(tmpinfo.isDouble);
    this.isString = tmpinfo.isString;
    this.scale = new Double(tmpinfo.scale);
    this.trace = new Trace2DLtd(defaultTraceLength);
    this.islogged = new Boolean(tmpinfo.islogged);
  }


  public String getLogInfoName() {
    return this.name;
  }

  public boolean getIsLogged() {
    return this.islogged;
  }

  public void setIsLogged() {
    this.islogged = true;
  }

  /**
   * Replaces the trace with a new empty one of the default length; callers holding the old trace
   * keep the old points.
   */
  public void initTrace() {
    this.trace = new Trace2DLtd(defaultTraceLength);
  }

  @Override
  public String toString() {
    return this.name;
  }
}
