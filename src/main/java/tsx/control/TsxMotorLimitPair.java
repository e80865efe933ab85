/*
 * Keeps two motor positions inside a joint constraint, using one of two rules. In
 * HEIGHT_PITCH_COLLISION mode, the larger position may not exceed the smaller times hpFactor plus
 * hpOffset. In MAXIMUM_SLOPE mode, each motor's allowed band moves with the other motor's
 * position, and four stored limits shape that band. limitA and limitB hold one motor fixed and
 * write a corrected value into the other. isInvalidPair applies the same test to two candidate
 * values without changing either motor.
 */
package tsx.control;

import com.j3d.generics.utils.Utils;

/**
 * Class to keep the values of a motor pair within their mutual limits
 */
public class TsxMotorLimitPair {

    public enum LimitMode {
        MAXIMUM_SLOPE,
        HEIGHT_PITCH_COLLISION
    }

    private TsxMotorValue motorA;
    private TsxMotorValue motorB;

    private int abLimitLow;  // For a == A, this value is the low limit
    private int abLimitHigh; // For a == A, this value is the high limit

    private int baLimitLow;  // For a == B, this value is the low limit
    private int baLimitHigh; // For a == B, this value is the high limit

    /**
     * Slope and intercept of the height-pitch collision line. They are used only in
     * HEIGHT_PITCH_COLLISION mode.
     */
    private double hpFactor, hpOffset;

    private LimitMode limitMode;

    /**
     * The slope constructors also store these, so a later switch to HEIGHT_PITCH_COLLISION through
     * setLimitMode still has a line to test against.
     */
    private static final double DEFAULT_FACTOR = 6.333333;
    private static final double DEFAULT_OFFSET = 8232.665964;

    public TsxMotorLimitPair(TsxMotorValue _A, TsxMotorValue _B) {
        this.limitMode = LimitMode.HEIGHT_PITCH_COLLISION;
        // Fills the ab limits from B's max and min, and the ba limits from A's max and min. These
        // matter only if the mode is later switched to MAXIMUM_SLOPE.
        initMembers(_A, _B, _B.getMaxValue(), _B.getMinValue(),
                    _A.getMaxValue(), _A.getMinValue(), DEFAULT_FACTOR, DEFAULT_OFFSET);
    }

    public TsxMotorLimitPair(TsxMotorValue _A, TsxMotorValue _B, double _factor, double _offset) {
        limitMode = LimitMode.HEIGHT_PITCH_COLLISION;
        initMembers(_A, _B, _B.getMaxValue(), _B.getMinValue(),
                    _A.getMaxValue(), _A.getMinValue(), _factor, _offset);
    }

    public TsxMotorLimitPair(TsxMotorValue _A, TsxMotorValue _B, int limitOffset) {
        limitMode = LimitMode.MAXIMUM_SLOPE;
        // Pulls each motor's range inward by limitOffset at both ends. For a 0..65535 motor and an
        // offset of 1000, the limits become 1000 and 64535. Motor ranges are read only here, so
        // later range changes are not reflected.
        initMembers(_A, _B, _B.getMinValue() + limitOffset, _B.getMaxValue() - limitOffset,
                    _A.getMinValue() + limitOffset, _A.getMaxValue() - limitOffset, DEFAULT_FACTOR, DEFAULT_OFFSET);
    }

    public TsxMotorLimitPair(TsxMotorValue _A, TsxMotorValue _B,
                             int _abLimitLow, int _abLimitHigh,
                             int _baLimitLow, int _baLimitHigh) {
        limitMode = LimitMode.MAXIMUM_SLOPE;
        initMembers(_A, _B, _abLimitLow, _abLimitHigh, _baLimitLow, _baLimitHigh, DEFAULT_FACTOR, DEFAULT_OFFSET);
    }

    private void initMembers(TsxMotorValue _A, TsxMotorValue _B,
                             int _abLimitLow, int _abLimitHigh,
                             int _baLimitLow, int _baLimitHigh, double _factor, double _offset) {
        this.motorA = _A;
        this.motorB = _B;

        this.hpFactor = _factor;
        this.hpOffset = _offset;

        this.abLimitLow = _abLimitLow;
        this.abLimitHigh = _abLimitHigh;
        this.baLimitLow = _baLimitLow;
        this.baLimitHigh = _baLimitHigh;
    }

    /************************* Public Access *************************************/
    public LimitMode getLimitMode() { return limitMode; }
    public void setLimitMode(LimitMode limitMode) { this.limitMode = limitMode; }

    public int getAbLimitHigh() { return abLimitHigh; }
    public void setAbLimitHigh(int abLimitHigh) { this.abLimitHigh = abLimitHigh; }

    public int getAbLimitLow() { return abLimitLow; }
    public void setAbLimitLow(int abLimitLow) { this.abLimitLow = abLimitLow; }

    public int getBaLimitHigh() { return baLimitHigh; }
    public void setBaLimitHigh(int baLimitHigh) { this.baLimitHigh = baLimitHigh; }

    public int getBaLimitLow() { return baLimitLow; }
    public void setBaLimitLow(int baLimitLow) { this.baLimitLow = baLimitLow; }

    public double getHpFactor() { return hpFactor; }
    public void setHpFactor(double hpFactor) {
        // Non-positive factors are ignored, which keeps the division by hpFactor in
        // limitHPCollision away from zero.
        if (hpFactor > 0.0) this.hpFactor = hpFactor;
    }

    public double getHpOffset() { return hpOffset; }
    public void setHpOffset(double hpOffset) {
        if (hpOffset >= 0.0) this.hpOffset = hpOffset;
    }

    public TsxMotorValue getMotorA() { return motorA; }
    public void setMotorA(TsxMotorValue motorA) { this.motorA = motorA; }

    public TsxMotorValue getMotorB() { return motorB; }
    public void setMotorB(TsxMotorValue motorB) { this.motorB = motorB; }

    /*********************************************************************************/

    public boolean isInvalidPair(int value1, int value2) {
        // In slope mode value1 is taken as motor A and value2 as motor B. The height-pitch test
        // does not depend on order. The return after the switch exists because a switch statement
        // over an enum does not count as exhaustive to the compiler.
        switch(limitMode) {
            case MAXIMUM_SLOPE: return isInvalidSlope(value1, value2);
            case HEIGHT_PITCH_COLLISION: return isInvalidHP(value1, value2);
        }
        return isInvalidHP(value1, value2);
    }

    public boolean limitA() {
        switch(limitMode) {
            // A is the corrected motor here, so the ba limits come first, in the fixed motor's
            // slot.
            case MAXIMUM_SLOPE: return limitMaxSlope(motorB, motorA, baLimitLow, baLimitHigh, abLimitLow, abLimitHigh);
            case HEIGHT_PITCH_COLLISION: return limitHPCollision(motorB, motorA);
        }
        return limitHPCollision(motorB, motorA);
    }

    public boolean limitB() {
        switch(limitMode) {
            case MAXIMUM_SLOPE: return limitMaxSlope(motorA, motorB, abLimitLow, abLimitHigh, baLimitLow, baLimitHigh);
            case HEIGHT_PITCH_COLLISION: return limitHPCollision(motorA, motorB);
        }
        return limitHPCollision(motorA, motorB);
    }

    /*********************************************************************************/

    /**
     * Modifies the 'var' motor to prevent it from entering a camera collision limit
     * @returns true if the motor value was changed
     */
    private boolean limitHPCollision(TsxMotorValue fix, TsxMotorValue var) {
        // Example with the default line: f=1000 and v=20000 give limit = (int)(6333.333+8232.666)
        // = 14565. Since v is the larger value, var is set to 14565. With f=20000 and v=1000, var
        // is instead raised to (int)((20000-8232.666)/6.333333) = 1858. The written value then
        // passes through the motor's own range clipping.
        int f = fix.getValue();
        int v = var.getValue();
        boolean limited = false;

        int min = Math.min(f, v);
        int max = Math.max(f, v);
        int limit = (int) (((double) min) * hpFactor + hpOffset);

        if (max > limit) {
            limited = true;
            // When both values are equal, var counts as the smaller one and is moved by inverting
            // the line.
            if (v == min) {
                var.setValue((int) (((double) max - hpOffset) / hpFactor));
            } else {
                var.setValue((int) (min * hpFactor + hpOffset));
            }
        }
        return limited;
    }

    /**
     * Same test as limitHPCollision without writing anything. The (int) cast truncates the limit
     * before the comparison.
     */
    private boolean isInvalidHP(int valueA, int valueB) {
        int min = Math.min(valueA, valueB);
        int max = Math.max(valueA, valueB);
        int limit = (int) (((double) min) * hpFactor + hpOffset);

        return max > limit;
    }

    /*********************************************************************************/

    /**
     * Modifies the 'var' motor to prevent it from exceeding a max angle
     */
    private boolean limitMaxSlope(TsxMotorValue fix, TsxMotorValue var,
                                        int fvLow, int fvHigh, int vfLow, int vfHigh) {
        // v is read once, so the high-bound test compares the original value, not one already
        // raised by the low-bound branch. If both branches fire, the high bound wins because it is
        // written last.
        int f = fix.getValue();
        int v = var.getValue();
        boolean limited = false;

        // The low bound exists only once the fixed motor passes vfLow. It is interpolated between
        // the points (vfLow, var's minimum) and (fix's maximum, fvHigh).
        if (f > vfLow) {  /* min - low, max - high */
            int lowLimit = Utils.interpolateLinear(f,
                                vfLow, fix.getMaxValue(),
                                var.getMinValue(), fvHigh);

            if (v < lowLimit) {
                var.setValue(lowLimit);
                limited = true;
            }
        }
        // The high bound exists only while the fixed motor is below vfHigh. It is interpolated
        // between the points (fix's minimum, fvLow) and (vfHigh, var's maximum).
        if (f < vfHigh) {
            int highLimit = Utils.interpolateLinear(f,
                                fix.getMinValue(), vfHigh,
                                fvLow, var.getMaxValue());
            if (v > highLimit) {
                var.setValue(highLimit);
                limited = true;
            }
        }
        return limited;
    }


    /**
     * Read-only copy of the check limitB performs, with valueA standing in for motor A and valueB
     * for motor B. It takes no account of limitA's direction.
     */
    private boolean isInvalidSlope(int valueA, int valueB) {
        boolean limited = false;
        if (valueA > baLimitLow) {
            int lowLimit = Utils.interpolateLinear(valueA,
                                baLimitLow, motorA.getMaxValue(),
                                motorB.getMinValue(), abLimitHigh);

            if (valueB < lowLimit) {
                limited = true;
            }
        }
        if (valueA < baLimitHigh) {
            int highLimit = Utils.interpolateLinear(valueA,
                                motorA.getMinValue(), baLimitHigh,
                                abLimitLow, motorB.getMaxValue());
            if (valueB > highLimit) {
                limited = true;
            }
        }
        return limited;
    }

}
