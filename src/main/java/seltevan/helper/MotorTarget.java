/*
 * Immutable pairing of a motor with the position it should reach.
 */
package seltevan.helper;

import com.j3d.comm.defs.MotorEnum;

public class MotorTarget
{
    public final MotorEnum id;
    public final int position;

    public MotorTarget(MotorEnum id, int position)
    {
        this.id=id;
        this.position=position;
    }
    
}
