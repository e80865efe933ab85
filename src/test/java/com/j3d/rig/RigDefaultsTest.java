/*
 * A RigDefaults built from rig info with the values below must count as equal to the one built
 * from the TS5 table.
 */
package com.j3d.rig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.defs.RigVersionEnum;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

/** The calibration panels build a rig's defaults from the table or from the rig's own info. */
class RigDefaultsTest {

    @Test
    void rigInfoBuiltDefaultsAreFoundInASetOfTableBuiltOnes() {
        // Answers fixed values and reports itself valid.
        RigInfo info = new RigInfo() {
            public boolean isValid() { return true; }
            public double getTravelAr() { return 196608; }
            public double getTravelCr() { return 196608; }
            public double getTravelCl() { return 196608; }
            public int getDefaultA() { return 51000; }
            public int getDefaultB() { return 51000; }
            public int getDefaultC() { return 9000; }
            public int getDefaultD() { return 9000; }
            public double getDefaultMinIO() { return 0; }
            public double getDefaultMaxIO() { return 100; }
            public double getDefaultMinCv() { return 0; }
        };
        Set<RigDefaults> rigs = new HashSet<RigDefaults>();
        rigs.add(new RigDefaults(RigVersionEnum.TS5));
        // HashSet.contains checks hashCode first and then equals, so both must agree between the
        // two ways of building the defaults.
        assertTrue(rigs.contains(new RigDefaults(RigVersionEnum.TS5, info)));
    }
}
