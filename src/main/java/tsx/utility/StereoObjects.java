package tsx.utility;

/**
 * Generic Stereo Values for L and R fields of type T
 */
public class StereoObjects<T> {

    public T l;
    public T r;

    /**
     * Default constructor initializes both fields to null
     */
    public StereoObjects() {
        this.l = null;
        this.r = null;
    }

    /**
     * Constructor assigning the two given values to l and r objects
     */
    public StereoObjects(T l, T r) {
        this.l = l;
        this.r = r;
    }

    /**
     * Copy constructor
     */
    public StereoObjects(StereoObjects<T> sv) {
        // Shallow copy: both objects share the same l and r references; a null argument throws
        // NullPointerException.
        this.l = sv.l;
        this.r = sv.r;
    }
}
