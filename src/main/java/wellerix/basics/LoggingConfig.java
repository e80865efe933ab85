/*
 * Holds one logging setup: chart refresh rate, preset and file options, and its own copies of the
 * loggables from StateUpdate.getLoggable(). selectLoggers and cloneFrom change only the copies'
 * islogged flags. cloneLoggedLoggers writes those flags back into the shared list, matching
 * entries by mnemonic without regard to case.
 */
package wellerix.basics;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import zennotra.tb2basics.StateUpdate;

public class LoggingConfig {

  // CHART CONFIG:
  public List<LogInfo> logConfigLogInfo; // List of all interesting loggables
  public double refreshrate;

  // PRESET CONFIG:
  public String loadedPresetName;
  public boolean appendInFile;
  public String devicename;
  public List<String> logFilesInUse; //List of all possible log files.

  // FILE CONFIG:
  public boolean saveToFile;
  public String logFileName;
  public boolean logFileTypeXML; //false=csv, true=xml

  // IRRELEVANT
  public boolean stopped;

  public LoggingConfig() {
    super();
    this.refreshrate = -1;
    this.loadedPresetName = "";
    this.appendInFile = true;
    this.devicename = "";
    this.saveToFile = false;
    this.logFileName = "";
    this.logFileTypeXML = false;
    this.stopped = false;

    // Each loggable goes through the LogInfo copy constructor, so this configuration gets fresh
    // traces and its own flags instead of the objects in the shared list.
    List<LogInfo> tmpLogConfInf = StateUpdate.getLoggable();
    this.logConfigLogInfo = new ArrayList<LogInfo>();
    for (LogInfo tmp : tmpLogConfInf) {
      this.logConfigLogInfo.add(new LogInfo(tmp));
    }
  }

  public void cloneLoggedLoggers() {
    List<LogInfo> tmpLogConfInf = StateUpdate.getLoggable();

    for (LogInfo logg : this.logConfigLogInfo) {
      for (LogInfo templogg : tmpLogConfInf) {
        if (logg.mnemo.equalsIgnoreCase(templogg.mnemo)) {
          templogg.islogged = logg.islogged;
        }
      }
    }
  }

  /**
   * Only islogged flags of entries already present here are updated. The other settings are
   * assigned directly, so logFilesInUse refers to the original's list, and stopped is not copied.
   * Returns this for chaining.
   */
  public LoggingConfig cloneFrom(LoggingConfig original) {
    for (LogInfo logg : original.logConfigLogInfo) {
      for (LogInfo templogg : this.logConfigLogInfo) {
        if (logg.mnemo.equalsIgnoreCase(templogg.mnemo)) {
          templogg.islogged = logg.islogged;
        }
      }
    }

    this.refreshrate = original.refreshrate;
    this.loadedPresetName = original.loadedPresetName;
    this.appendInFile = original.appendInFile;
    this.devicename = original.devicename;
    this.logFilesInUse = original.logFilesInUse;
    this.saveToFile = original.saveToFile;
    this.logFileName = original.logFileName;
    this.logFileTypeXML = original.logFileTypeXML;


    return this;
  }

  /**
   * All flags are cleared first, so a null or empty argument deselects everything. For "a;B" the
   * entries with mnemonics "A" and "b" become logged; StringTokenizer skips empty tokens, so
   * "a;;B" gives the same result.
   */
  public void selectLoggers(String loggers) {
    for (LogInfo info : this.logConfigLogInfo) {
      info.islogged = false;
    }

    if (loggers == null) {
      //nothing to select
    } else if (loggers.isEmpty()) {
      //nothing to select
    } else {
      StringTokenizer st = new StringTokenizer(loggers, ";");
      while (st.hasMoreElements()) {
        String s = st.nextToken();
        for (LogInfo info : this.logConfigLogInfo) {
          if (info.mnemo.equalsIgnoreCase(s)) {
            info.islogged = true;
          }
        }
      }
    }
  }
}
