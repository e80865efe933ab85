package com.j3d.generics.message;

/**
 * A message is a generic data holder that is to be displayed to the user to
 * convey some information.
 * 
 * The information to be stored in the message is as follows.
 * - severity: Info, warning, error, etc.
 * - code: Numeric code unique to the message.
 * - message: String message intended to explain to the user the current message.
 * - detailedMessage: String containing a detailed message with the path of the error.
 * 
 * 
 */
public interface Message {

    /**
     * To be used to render a graphical representation of the message and to be 
     * used to decide the handling of the message.
     * @return 
     */
    SeverityEnum getSeverity();

    /**
     * To be used to decide the handling of the message.
     * @return 
     */
    int getCode();

    /**
     * To be displayed to the user to explain the message in a relatively simple human readable form.
     * @return 
     */
    String getMessage();

    /**
     * To be displayed to the user to explain in detail the message and show 
     * chain of failing procedures if applicable.
     * @return 
     */
    String getDetailedMessage();
    
    /**
     * The top four bits carry the severity and the lower 28 bits are free for a message-specific
     * code.
     */
    public enum SeverityEnum implements Comparable<SeverityEnum> {
	None     (0x70000000),
	Debug    (0x30000000),
	Info     (0x20000000),
	Notice   (0x10000000),
	/**
	 * Codes from 0x8 upward are negative as ints, so Warning through Emergency come out below the
	 * non-error levels and below None.
	 */
	Warning  (0xF0000000),
	Error    (0xE0000000),
	Critical (0xD0000000),
	Alert    (0xC0000000),
	Emergency(0xB0000000);

	/**
	 * Equal to 0xF0000000, which keeps just the severity nibble.
	 */
	private static final int CODE_MASK = 0xf << 28;
	
	private final int code;

	SeverityEnum(int code) {
	    this.code = code;
        }
	
	public int code() {
	    return code;
	}
	
	public static SeverityEnum getSeverity(int code) {
	    int base = (code & CODE_MASK);
	    for (SeverityEnum s : values()) {
		if (s.code() == base) {
		    return s;
		}
	    }
	    // A top nibble that matches no severity maps to None.
	    return SeverityEnum.None;
	}
	
	/**
	 * Reports that this severity is worse (more severe) than the argument.
	 * 
	 * @param other
	 * @return 
	 */
	public boolean isWorseThan(SeverityEnum other) {
	    int thisbase = code & CODE_MASK;
	    int otherbase = other.code() & CODE_MASK;
	    // Signed comparison: lower means worse, so Emergency (0xB0000000) is worse than Warning
	    // (0xF0000000), and every level is worse than None (0x70000000).
	    return thisbase < otherbase;
	}

	/**
	 * Reports that this severity is same as the argument.
	 * Comparison is done on the basis of the severity base code. The error code part is ignored.
	 * 
	 * @param other
	 * @return 
	 */
	public boolean isSame(SeverityEnum other) {
	    int thisbase = code & CODE_MASK;
	    int otherbase = other.code() & CODE_MASK;
	    return thisbase == otherbase;
	}
    }
    
}
