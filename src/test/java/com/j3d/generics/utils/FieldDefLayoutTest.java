package com.j3d.generics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.paramaccess.mrcu.MrcuConstants.MdrMotorEnum;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.generics.utils.AbstractFieldMap.FieldSetMode;

import org.junit.jupiter.api.Test;

/**
 * The field types of FieldDef, read and written through the parameter pages that use them.
 * Registers are set as the downloader stores a PRESPONSE (set16, high byte first).
 */
class FieldDefLayoutTest
{
  private static final FieldSetMode BOTH = FieldSetMode.BOTH;

  /**
   * As the helpers Mrcu decoder reads the status: LONG2 positions as low register, then high
   * register; WFIX1_15U, the conversion factor, as the raw word it scales by 1/8192.
   */
  @Test
  void mrcuStatusPositionsAndConversionFactor()
  {
    MrcuMotorStatus status = new MrcuMotorStatus(1);
    // StringKey names one field within motor B's block of the status page.
    StringKey posB = new StringKey(MdrMotorEnum.MOTOR_B_, MrcuMotorStatus.Fields.ACTUAL_POSITION);
    // motor B's block starts at register 40, the position at registers 4 and 5 of the block
    status.set16(44, 0x5678, BOTH);
    status.set16(45, 0x0012, BOTH);
    // The low register supplies the low half and the high register the upper half: 0x0012 << 16 |
    // 0x5678 = 0x125678.
    assertEquals(0x125678, status.getValue(posB));

    // Writing splits the value the other way round: 0xABCDEF becomes 0xCDEF in register 44 and
    // 0x00AB in register 45.
    status.setValue(posB, 0xABCDEF);
    assertEquals(0xCDEF, status.get16(44));
    assertEquals(0x00AB, status.get16(45));

    // Register 65 is offset 25 in motor B's block, which starts at 40. getValue returns the raw
    // word 511, not 511 / 8192, which is about 0.062.
    status.set16(65, 511, BOTH);
    assertEquals(511, status.getValue(new StringKey(MdrMotorEnum.MOTOR_B_, MrcuMotorStatus.Fields.CVSN_FACTOR)));
  }

  /** BYTE / INT8 sit in the low byte of their register. */
  @Test
  void mrcuByteFieldsAreLowByteOfTheirRegister()
  {
    MrcuMotorParams params = new MrcuMotorParams(1);
    // Only the low byte 0xF6 counts, and it is read signed: 246 − 256 = −10.
    params.set16(4, 0x00F6, BOTH);
    assertEquals(-10, params.getValue(new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.BOOT_SPEED)));

    params.setValue(new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.MAX_PWM), 200);
    // 200 written to MAX_PWM lands in the low byte of register 2 with a high byte of 0.
    assertEquals(200, params.get16(2));
  }

  /** A verifier's range decides which fields are reported as suspicious. */
  @Test
  void mrcuFieldOutOfRangeIsSuspicious()
  {
    MrcuMotorParams params = new MrcuMotorParams(1);
    // The specifier is set before MAX_PWM is checked, so both checks below run with specifier 0x31
    // in place.
    params.setValue(new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.MOTOR_SPECIFIER), 0x31);
    StringKey maxPwm = new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.MAX_PWM);

    params.setValue(maxPwm, 50);
    // For this specifier, 50 is outside the verifier's range and 200 is inside it.
    assertTrue(params.getSuspiciousFields().contains(params.getFields().get(maxPwm)));
    params.setValue(maxPwm, 200);
    assertFalse(params.getSuspiciousFields().contains(params.getFields().get(maxPwm)));
  }

  /** STRING: two characters a register, the first in the low byte, as LensNameDownloader reads them. */
  @Test
  void lensNameAsTheNameDownloaderReadsIt()
  {
    Spc7000LensInfo info = new Spc7000LensInfo(5);
    info.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, "MyLens");
    // the short name starts at register 1 of the lens page's field map (0x81 for the downloader)
    assertEquals(('y' << 8) | 'M', info.get16(1));
    assertEquals("MyLens", info.getStringValue(Spc7000LensInfo.Fields.SHORTNAME));
  }
}
