package tsx.luts;

/**
 * Used to allow fast and easy global change notification inside LutTwo system
 */
public class ValueChange {
    public String who = "";
    public Object value = null;

    public ValueChange() {
    }

    public ValueChange(String who, Object value) {
        this.who = who;
        this.value = value;
    }
}
