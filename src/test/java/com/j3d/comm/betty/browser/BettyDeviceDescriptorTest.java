/*
 * Builds device descriptors for loopback addresses and feeds them Betty extras as key/value
 * strings. It then reads back what the descriptor derives from them: daisy chain devices, device
 * model numbers and chassis membership. Chassis descriptors are made by the factory or wrapped
 * around a blade, and a read-only view of a chassis set is checked against the set it wraps.
 */
package com.j3d.comm.betty.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptor;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorFactory;
import com.j3d.comm.betty.browser.chassis.ChassisDeviceDescriptorSip2;
import com.j3d.comm.betty.browser.chassis.ChassisSet;
import com.j3d.generics.utils.logger.NullLogger;
import java.net.InetAddress;
import org.junit.jupiter.api.Test;

/** A device's daisy chain, model and chassis, read from the extras that the device sends. */
class BettyDeviceDescriptorTest {

    @Test
    void chainOfDescriptorMadeFromAddressIsIdentified() throws Exception {
        TeeBeeTwoDeviceDescriptor sip = new TeeBeeTwoDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.12.2"), "sip");
        // The chain extra and the matching per-chain entry must both be set before
        // identifyDaisyDevices, which reads them.
        sip.setBettyExtra("daisyChain", "2.1");
        sip.setBettyExtra("daisy2.1", "NSP;S00001;V1.0.0;K2;M1;");

        sip.identifyDaisyDevices();

        // Device 2 of chain 0 must be a real device, not a ghost.
        assertFalse(sip.getDaisyChain(0).findDevice(2).isGhost());
    }

    @Test
    void sip2900RevisionsAreTheirOwnModels() throws Exception {
        TeeBeeTwoDeviceDescriptor sip = new TeeBeeTwoDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.12.3"), "sip");
        // Each new deviceinfo value replaces the model: B0 gives 60, B1 gives 61 and the plain
        // name gives 50.
        sip.setBettyExtra("deviceinfo", "SIP2900_B0");
        assertEquals(60, sip.getDeviceModel());
        sip.setBettyExtra("deviceinfo", "SIP2900_B1");
        assertEquals(61, sip.getDeviceModel());
        sip.setBettyExtra("deviceinfo", "SIP2900");
        assertEquals(50, sip.getDeviceModel());
    }

    @Test
    void chassisMadeWithoutABladeTakesTheBladeRegisteredLater() throws Exception {
        // Made from a number alone, so no blade is known yet.
        ChassisDeviceDescriptor chassis = ChassisDeviceDescriptorFactory.createChassisDeviceDescriptor(7, new NullLogger());
        TeeBeeTwoDeviceDescriptor blade = new TeeBeeTwoDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.12.4"), "sip");

        chassis.registerBlade(blade);

        assertSame(blade, chassis.getMasterBlade());
    }

    @Test
    void readOnlyChassisSetShowsTheChassisOfTheSet() throws Exception {
        TeeBeeTwoDeviceDescriptor blade = new TeeBeeTwoDeviceDescriptor(new NullLogger(), InetAddress.getByName("127.0.12.5"), "sip");
        blade.setBettyExtra("chassis", "1CH1000##chassis##0x020000002000");
        ChassisSet set = new ChassisSet();
        set.add(new ChassisDeviceDescriptorSip2(new NullLogger(), blade));

        ChassisSet view = ChassisSet.unmodifiableChassisSet(set);

        // The view sees the set's one chassis and hands back the same object from ceiling.
        assertEquals(1, view.stream().count());
        assertSame(set.first(), view.ceiling(set.first()));
    }
}
