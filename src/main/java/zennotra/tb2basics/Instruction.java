/*
 * Holds one instruction as a four-character mnemonic plus a text parameter, built from typed
 * values or parsed from bracketed text such as "[FOOO 1]", and written back in the same bracket
 * form by toString. Each instance takes a serial id from a static counter, while users is a
 * reference count that copy carries over.
 */
package zennotra.tb2basics;

/** This class contains data to handle a set of position instruction upwards.
 */
public class Instruction {

    public String mnemo;
    public String param;
    public int users = 1; // reference counter
    /**
     * Taken from the static counter at construction, so ids follow creation order; copy leaves it
     * alone, so a copy keeps its own id.
     */
    public long id = uid++;
    static long uid = 0;

    private Instruction() {
    }

    public Instruction(String mnemo, String param) {
        this();
        this.mnemo = mnemo;
        this.param = param;
    }

    public Instruction(String mnemo, double param) {
        this();
        this.mnemo = mnemo;
        this.param = String.valueOf(param);
    }

    public Instruction(String mnemo, float param) {
        this();
        this.mnemo = mnemo;
        this.param = String.valueOf(param);
    }

    public Instruction(String mnemo, int param) {
        this();
        this.mnemo = mnemo;
        this.param = String.valueOf(param);
    }

    public Instruction(String mnemo, boolean param) {
        this();
        this.mnemo = mnemo;
        // Booleans are stored as "1" or "0".
        this.param = (param) ? "1" : "0";
    }

    /** expects e.g. [FOOO 1], [BAAR] or [BAAR ] */
    public Instruction(String instr) {
        this();
        int openIndex = instr.indexOf('[');
        int closeIndex = instr.indexOf(']');
        if ((openIndex >= 0) && (closeIndex >= 0)) {
            // The mnemonic is the four characters after the first '['; in "[FOOO 1]" the char
            // after FOOO is a space, so param is " 1" trimmed to "1". Input ending sooner makes
            // substring or charAt throw.
            mnemo = instr.substring(openIndex + 1, openIndex + 5);
            if (instr.charAt(openIndex + 5) == ']') {
                // no param
                this.param = "";
            } else {
                // param
                this.param = instr.substring(openIndex + 5, closeIndex).trim(); // means anything which is between ' ' and ']'
            }
        } else {
            // Text lacking either bracket is rejected with the text itself as the message.
            throw new IllegalArgumentException(instr);
        }
    }

    public Instruction(Instruction ori) {
        this();
        copy(ori);
    }

    public void copy(Instruction ori) {
        this.mnemo = new String(ori.mnemo);
        this.param = new String(ori.param);
        this.users = ori.users;
    }

    /**
     * Always puts a space between mnemonic and parameter; an empty parameter gives "[BAAR ]",
     * which the parsing constructor reads back with an empty parameter.
     */
    public String toString() {
        return "[" + this.mnemo + " " + this.param + "]";
    }

    public boolean isValid() {
        return mnemo.length() == 4;
    }

    /**
     * Two instructions are equal when their mnemonics match ignoring case; parameter, id and users
     * are not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Instruction) {
            Instruction instr;
            instr = (Instruction) obj;
            return this.mnemo.equalsIgnoreCase(instr.mnemo);
        } else {
            return super.equals(obj);
        }
    }
}
