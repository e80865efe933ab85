package tb2log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * A debug message read from a teebeetwo 2 log file.
 */
public class DbgMessage implements Comparable<DbgMessage>, Comparator<DbgMessage>, Serializable {
    // names for differen debug classes
    public static final String DBG_NAME_NONE = "NONE";
    public static final String DBG_NAME_CRITICAL = "CRITICAL";
    public static final String DBG_NAME_ERROR = "ERROR";
    public static final String DBG_NAME_INFO = "INFO";
    public static final String DBG_NAME_SERIAL = "SERIAL";
    public static final String DBG_NAME_COLA = "COLA";
    public static final String DBG_NAME_NET = "NET";
    public static final String DBG_NAME_SYSTEM = "SYSTEM";
    public static final String DBG_NAME_LICENSE = "LICENSE";
    public static final String DBG_NAME_AUTO = "AUTOMATION";
    public static final String DBG_NAME_ALL = "ALL";

    // array containing all debug class names
    public static final String[] DBG_NAMES = {
        DBG_NAME_NONE,
        DBG_NAME_CRITICAL,
        DBG_NAME_ERROR,
        DBG_NAME_INFO,
        DBG_NAME_SERIAL,
        DBG_NAME_COLA,
        DBG_NAME_NET,
        DBG_NAME_SYSTEM,
        DBG_NAME_LICENSE,
        DBG_NAME_AUTO,
        DBG_NAME_ALL
    };

    // debug class index
    public static final int DBG_IDX_MIN = 1;
    public static final int DBG_IDX_CRITICAL = 1;
    public static final int DBG_IDX_ERROR = 2;
    public static final int DBG_IDX_INFO = 3;
    public static final int DBG_IDX_SERIAL = 4;
    public static final int DBG_IDX_COLA = 5;
    public static final int DBG_IDX_NET = 6;
    public static final int DBG_IDX_SYSTEM = 7;
    public static final int DBG_IDX_LICENSE = 8;
    public static final int DBG_IDX_AUTO = 9;
    public static final int DBG_IDX_MAX = DBG_IDX_AUTO;
    public static final int DBG_IDX_CURSOR = 31;
    /**
     * An index of -1 falls outside DBG_NAMES and therefore maps to the ALL class and mask in
     * setDbgClass(int).
     */
    public static final int DBG_IDX_ALL = -1;
    public static final int DBG_IDX_NONE = 0;

    // debug class mask
    public static final long DBG_MASK_NONE = (long) 1 << DBG_IDX_NONE;
    public static final long DBG_MASK_CRITICAL = (long) 1 << DBG_IDX_CRITICAL;
    public static final long DBG_MASK_ERROR = (long) 1 << DBG_IDX_ERROR;
    public static final long DBG_MASK_INFO = (long) 1 << DBG_IDX_INFO;
    public static final long DBG_MASK_SERIAL = (long) 1 << DBG_IDX_SERIAL;
    public static final long DBG_MASK_COLA = (long) 1 << DBG_IDX_COLA;
    public static final long DBG_MASK_NET = (long) 1 << DBG_IDX_NET;
    public static final long DBG_MASK_SYSTEM = (long) 1 << DBG_IDX_SYSTEM;
    public static final long DBG_MASK_LICENSE = (long) 1 << DBG_IDX_LICENSE;
    public static final long DBG_MASK_AUTO = (long) 1 << DBG_IDX_AUTO;
    /**
     * All 64 bits set, so this mask matches every filter in a bitwise AND test.
     */
    public static final long DBG_MASK_ALL = 0xFFFFFFFFFFFFFFFFL;

    // regular expression of line
    public static final String REGEX_LINE = "(#\\x2A)([0-9a-fA-F]{6})([0-9a-fA-F]{2})(\\x2A#)(.|\\s)*";

    // parts of line       
    public static final String REGEX_BEGIN = "#\\x2A";
    public static final String REGEX_MSG_NUMBER = "[0-9a-fA-F]{6}";
    public static final String REGEX_DBG_CLASS = "[0-9a-fA-F]{2}";
    public static final String REGEX_END = "\\x2A#";
    public static final String REGEX_MESSAGE = "(.|\\s)*";

    // Mebmer Variablen
    private int msgNumber;
    private long dbgMask;
    private String dbgClass;
    private String msg;

    /**
     * Constructor.
     */
    public DbgMessage() {
        // Integer.MIN_VALUE marks a message that has no number yet; the log parser checks for it.
        setMsgNumber(Integer.MIN_VALUE);
        setDbgClass(DBG_IDX_ALL);
        setMsg("");
    }

    /**
     * Constructor.
     * 
     * @param line takes one line of the log file
     * @throws java.text.ParseException if the line does not match the format
     */
    public DbgMessage(String line) throws ParseException {
        int pos = 0;
        try {
            if (!Pattern.compile(REGEX_LINE).matcher(line).matches()) {
                throw new ParseException(line, 0);
            }

            // Splitting on both delimiters yields an empty first element, then number plus class,
            // then the message, e.g. "#*00001A03*#hi" gives ["", "00001A03", "hi"].
            String[] split = line.split("(#\\x2A)|(\\x2A#)");

            // The last two hex digits are the class index; for "00001A03" pos is 6, giving number
            // 0x1A = 26 and class 3 (INFO).
            pos = split[1].length() - 2;
            setMsgNumber(Integer.parseInt(split[1].substring(0, pos), 16));
            setDbgClass(Integer.parseInt(split[1].substring(pos), 16));
            setMsg(split[2]);
        } catch (Exception nfe) {
            // Any failure, including a missing message part when nothing follows "*#", is reported
            // as ParseException; pos is 0 if it fails before the split.
            throw new ParseException(line, pos);
        }
    }

    /**
     * Constructor.
     * 
     * @param msgNumber the number of the message
     * @param dbgClass the name of the debug class
     * @param msg the message
     */
    public DbgMessage(int msgNumber, String dbgClass, String msg) {
        setMsgNumber(msgNumber);
        setDbgClass(dbgClass);
        setMsg(msg);
    }

    /**
     * Constructor.
     * 
     * @param msgNumber the number of the message
     * @param dbgClass the index of the debug class
     * @param msg the message
     */
    public DbgMessage(int msgNumber, int dbgClass, String msg) {
        setMsgNumber(msgNumber);
        setDbgClass(dbgClass);
        setMsg(msg);
    }

    /**
     * Getter for the message number.
     * 
     * @return the number of the message
     */
    public int getMsgNumber() {
        return msgNumber;
    }

    /**
     * Setter for the message number.
     *
     * @param msgNumber the number of the message
     */
    public void setMsgNumber(int msgNumber) {
        this.msgNumber = msgNumber;
    }

    /**
     * Getter for the name of the debug class.
     *
     * @return the name of the debug class
     */
    public String getDbgClass() {
        return dbgClass;
    }

    /**
     * Setter for the debug class.
     *
     * @param dbgClass the name of the debug class
     */
    public void setDbgClass(String dbgClass) {
        int i;

        for (i = 0; i < DBG_NAMES.length; i++) {
            // Names match case-insensitively; an unknown name falls through to the ALL class and
            // mask.
            if (dbgClass.equalsIgnoreCase(DBG_NAMES[i]))
                break;
        }
        if (i >= DBG_NAMES.length) {
            this.dbgClass = DBG_NAME_ALL;
            dbgMask = DBG_MASK_ALL;
        } else {
            this.dbgClass = DBG_NAMES[i];
            // The mask bit is the name's position in DBG_NAMES, e.g. "ERROR" at index 2 gives mask
            // 4, matching DBG_MASK_ERROR.
            dbgMask = 1l << i;
        }
    }

    /**
     * Setter for the debug class.
     *
     * @param dbgClass the index of the debug class
     */
    public void setDbgClass(int dbgClass) {
        // Index 10 ("ALL") is inside the array, so it yields the single bit 1 << 10 rather than
        // DBG_MASK_ALL.
        if ((dbgClass >= 0) && (dbgClass < DBG_NAMES.length)) {
            this.dbgClass = DBG_NAMES[dbgClass];
            dbgMask = 1l << dbgClass;
        } else {
            this.dbgClass = DBG_NAME_ALL;
            dbgMask = DBG_MASK_ALL;
        }
    }

    /**
     * Getter for the debug mask.
     *
     * @return the debug mask
     */
    public long getDbgMask() {
        return dbgMask;
    }

    /**
     * Getter for the message.
     *
     * @return the message
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Setter for the message.
     *
     * @param msg the message
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Compare two DbgMessage objects. Order by msgNumber.
     *
     * @param o The object to be compared.
     * @return A negative integer, zero, or a positive
     * integer as this object is less than, equal to,
     * or greater than the specified object.
     */
    public int compareTo(DbgMessage o) {
        // Boxing to Integer avoids the overflow a subtraction would cause, since Integer.MIN_VALUE
        // is a valid sentinel number.
        Integer thisNumber = getMsgNumber();
        Integer otherNumber = o.getMsgNumber();
        return thisNumber.compareTo(otherNumber);
    }

    /**
     * Compare two DbgMessage objects. Order by msgNumber.
     *
     * @param o1
     * @param o2
     * @return A negative integer, zero, or a positive
     * integer as the first argument is less than, equal to,
     * or greater than the second. 
     */
    public int compare(DbgMessage o1, DbgMessage o2) {
        Integer number1 = o1.getMsgNumber();
        Integer number2 = o2.getMsgNumber();
        return number1.compareTo(number2);
    }
}
