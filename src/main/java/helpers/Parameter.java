package helpers;

/**
 * The parameter class has been created to keep the information of parameter value and address/page within one element.
 * Therefore if the parameter is referenced, the caller can associate all needed information within one reference.
 * 
 * Another workflow benefit from this parameter class is the notification if a parameter has changed. This is again
 * bound to the parameter element, which allows to notify or check if a the parameter has changed (if the Parameter class is
 * completely handled inside the <code>ParameterHandling</code>.
 */

public class Parameter {

    /**
     * This value keeps the communicated value for the parameter specified by this element. It is loaded/saved with
     * <code>readAllParams and sendAllParams</code>. At any time it reflects only the last communicated value
     * if not read again.
     * Hint: For up-to-date values, <code>readParamsByAddress</code> should be used to read the value in one go and use
     * the actually response data and not the stored parameter value.
     */
    private int value;

    /**
     * The page of the parameter
     */
    private int page;

    /**
     * The address of the parameter within the page
     */
    private int address;

    /**
     * The arrived flag of this parameter
     */
    private Arrived arrived;

    public Parameter(int initialValue, int addr, int pg) {
        this.value = initialValue;
        this.address = addr;
        this.page = pg;

        arrived = new Arrived();
    }

    /**
     * This must be called before a request whose reply should be awaited, or an earlier arrival
     * satisfies the wait.
     */
    public void clearArrived() {
        arrived.hasArrived = false;
    }

    public void setValue(int val) {
        value = val;
    }

    public void setPage(int val) {
        page = val;
    }

    public void setAddress(int val) {
        address = val;
    }

    public int getValue() {
        return value;
    }

    public int getPage() {
        return page;
    }

    public int getAddress() {
        return address;
    }

    private class Arrived {
        private boolean hasArrived = false;

        public Arrived() {
        }
    }

    /**
     * Returns true on timeout and false once the parameter has arrived. It waits at most msec
     * milliseconds, and returns at once if the parameter already arrived.
     */
    public boolean waitForArrival(int msec) throws InterruptedException {
        return waitForArrived(arrived, msec);
    }

    public void notifyArrival() {
        notifyArrived(arrived);
    }

    //Test if the particular parameter has arrived. This is tested with the arrived-flag.
    //Returns true if the parameter did not arrive in time.

    private static boolean waitForArrived(Arrived obj, int msec) throws InterruptedException {
        // The flag is checked and then waited on under the same lock, so a notifyArrival in
        // between cannot be lost.
        synchronized (obj) {
            if (obj.hasArrived) {
                return false;
            }
            obj.wait(msec);
            // The flag is read again after wait, because wait also returns on timeout or a
            // spurious wakeup.
            return !obj.hasArrived;
        }
    }

    private static void notifyArrived(Arrived obj) {
        synchronized (obj) {
            // The flag stays set until clearArrived, so a later wait returns at once. Only one
            // waiting thread is woken.
            obj.hasArrived = true;
            obj.notify();
        }
    }

}
