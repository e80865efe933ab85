/*
 * Maps a raw value linearly to a display value: offset 25 and scale 0.125 turn raw 80 into 35.
 */
package wellerix.udpdebug.decoders;

public class ScaledValueDescriptor {
    public final String name;
    public final float offset;
    public final float scale;

    public ScaledValueDescriptor(String name, float offset, float scale) {
        this.name = name;
        this.offset = offset;
        this.scale = scale;
    }

    public float getScaledValue(float value) {
        return offset + scale * value;
    }
}
