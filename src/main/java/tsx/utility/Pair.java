package tsx.utility;

/**
 * A simple class to store a pair of elements.
 */
public class Pair<T> {
    /**
     * Public mutable fields; there is no validation or copying.
     */
    public T x, y;
    
    public Pair() {
        x = null;
        y = null;
    }
   
    /**
     * A shallow copy: the elements are shared, not cloned. Throws a NullPointerException if pair
     * is null.
     */
    public Pair(Pair<T> pair) {
       this(pair.x, pair.y); 
    }
    
    public Pair(T x, T y) {
        this.x = x;
        this.y = y;
    }
}
