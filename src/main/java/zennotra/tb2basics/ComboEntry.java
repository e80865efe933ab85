package zennotra.tb2basics;

/**
 * A generic combo entry. It contains the ComboBox<p>
 * display name and the associated value.
 */
public class ComboEntry {

    Object value;
    String display;

    /**
     * Creates a new ComboEntry Object.
     * @param value the real value
     * @param disp the display string
     */
    public static final ComboEntry create(Object value, String disp) {
        
        ComboEntry entry = new ComboEntry();
        entry.value = value;
        entry.display = disp;
        return entry;
    
    }

    /**
     * Returns the display msg.
     */
    @Override
    public String toString() {

        return display;

    }

    @Override
    public boolean equals(Object obj) {
        
        if(obj instanceof ComboEntry) {
            
            ComboEntry entry = (ComboEntry)obj;
            
            // Equality looks at the value only, so AutoUpdate can select an item by value using an
            // entry with an empty display string.
            if(value == null)
                return (entry.value == null);
            else
                return value.equals(entry.value);
            
        }
        
        // A non-ComboEntry argument falls back to identity comparison, which is false.
        return super.equals(obj);
        
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // The hash also includes the display text, so entries that are equal can hash differently;
        // ComboEntry is therefore unreliable as a hash key.
        hash = 83 * hash + (this.value != null ? this.value.hashCode() : 0);
        hash = 83 * hash + (this.display != null ? this.display.hashCode() : 0);
        return hash;
    }
    
}
