package com.j3d.generics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j3d.comm.daisy.chain.DaisyUnitCommonPageDescriptor;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.paramaccess.mrcu.MrcuConstants.MdrMotorEnum;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorParams;
import com.j3d.comm.paramaccess.mrcu.MrcuMotorStatus;
import com.j3d.comm.paramaccess.spc5k.Spc5000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000Config;
import com.j3d.comm.paramaccess.spc7k.Spc7000LensInfo;
import com.j3d.comm.paramaccess.spc7k.Spc7000ProcParams;
import com.j3d.generics.utils.AbstractFieldMap.FieldSetMode;

import org.junit.jupiter.api.Test;

import tsx.control.TsxConfigControl;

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
    StringKey posB = new StringKey(MdrMotorEnum.MOTOR_B_, MrcuMotorStatus.Fields.ACTUAL_POSITION);
    // motor B's block starts at register 40, the position at registers 4 and 5 of the block
    status.set16(44, 0x5678, BOTH);
    status.set16(45, 0x0012, BOTH);
    assertEquals(0x125678, status.getValue(posB));

    status.setValue(posB, 0xABCDEF);
    assertEquals(0xCDEF, status.get16(44));
    assertEquals(0x00AB, status.get16(45));

    status.set16(65, 511, BOTH);
    assertEquals(511, status.getValue(new StringKey(MdrMotorEnum.MOTOR_B_, MrcuMotorStatus.Fields.CVSN_FACTOR)));
  }

  /** BYTE / INT8 sit in the low byte of their register; keys join their names. */
  @Test
  void mrcuByteFieldsAreLowByteOfTheirRegister()
  {
    MrcuMotorParams params = new MrcuMotorParams(1);
    params.set16(4, 0x00F6, BOTH);
    assertEquals(-10, params.getValue(new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.BOOT_SPEED)));

    params.setValue(new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.MAX_PWM), 200);
    assertEquals(200, params.get16(2));

    params.set16(0, 3, BOTH);
    assertEquals(3, params.getValue("MOTOR_A_VERSION"));
  }

  /** A verifier's range decides which fields are reported as suspicious. */
  @Test
  void mrcuFieldOutOfRangeIsSuspicious()
  {
    MrcuMotorParams params = new MrcuMotorParams(1);
    params.setValue(new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.MOTOR_SPECIFIER), 0x31);
    StringKey maxPwm = new StringKey(MdrMotorEnum.MOTOR_A_, MrcuMotorParams.Fields.MAX_PWM);

    params.setValue(maxPwm, 50);
    assertTrue(params.getSuspiciousFields().contains(params.getFields().get(maxPwm)));
    params.setValue(maxPwm, 200);
    assertFalse(params.getSuspiciousFields().contains(params.getFields().get(maxPwm)));
  }

  /** WORD is unsigned: tele endpoints near 0xFFFF read as such and keep their match. */
  @Test
  void spcLensMatchTeleRoundTrip()
  {
    Spc7000ProcParams proc = new Spc7000ProcParams();
    // focus ENDPMAXL and ENDPMAXR are registers 19 and 21
    proc.set16(19, 0xFF00, BOTH);
    proc.set16(21, 0xFF00, BOTH);
    assertEquals(0xFF00, proc.getValue(Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_ENDPMAXL)));

    proc.setFocusMatchTele(50);
    assertEquals(50, proc.getFocusMatchTele());
    assertEquals(0xFF00, proc.get16(21));
  }

  /** WOFFSET holds value + 0x8000, so negative tweaks and a cleared tweak (0) fit. */
  @Test
  void spcTweakIsOffsetWord()
  {
    Spc7000ProcParams proc = new Spc7000ProcParams();
    proc.setHeightTweak(true, -300);
    assertEquals(-300, proc.getHeightTweak(true));
    assertEquals(0x8000 - 300, proc.get16(68));

    proc.clearTrackingTweak();
    assertEquals(0x8000, proc.get16(68));
  }

  /** INT16 and WFIX2S are two's complement, WFIX2U holds value*100. */
  @Test
  void spcSignedAndFixedWords()
  {
    Spc7000ProcParams proc = new Spc7000ProcParams();
    proc.set16(22, 0xFFFE, BOTH);
    assertEquals(-2, proc.getValue(Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_BACKLASH)));

    proc.setValue(Spc7000Config.LENS_GROUP_FOCUS.concat(Spc7000Config.LENSMATCH_MCOMPMIN), -1.25);
    assertEquals(0x10000 - 125, proc.get16(23));

    proc.setValue(Spc7000Config.RIGCONST_IAXMIN, 2.5);
    assertEquals(250, proc.get16(80));
  }

  /** STRING: characters in order (the unit name swap is the page's own), WFIX1U: value*10. */
  @Test
  void commonPageUnitNameAndVoltage()
  {
    DaisyUnitCommonPageDescriptor page = new DaisyUnitCommonPageDescriptor(new DaisyAddress(2, 1));
    page.setUnitName(3, "AB");
    assertEquals(('B' << 8) | 'A', page.get16(2));
    assertEquals("AB", page.getUnitName(3));

    page.set16(24, 123, BOTH);
    assertEquals(12.3, page.getVoltage(), 1e-9);
  }

  /** Erased flash (0xFF) reads as the "unset" marks the lens panel checks for. */
  @Test
  void erasedLensInfoReadsAsUnset()
  {
    Spc7000LensInfo info = new Spc7000LensInfo(5);
    for (int r = 0; r < info.getSize() / 2; r++)
      info.set16(r, 0xFFFF, BOTH);
    assertTrue(info.getStringValue(Spc7000LensInfo.Fields.SHORTNAME).contains(String.valueOf(Character.MAX_VALUE)));
    assertEquals(4294967295.0d / 1000.0d, info.getValue(Spc7000LensInfo.Fields.LENGTH));

    info.setStringValue(Spc7000LensInfo.Fields.SHORTNAME, "Zoom 24");
    info.setValue(Spc7000LensInfo.Fields.LENGTH, 123.456);
    assertEquals("Zoom 24", info.getStringValue(Spc7000LensInfo.Fields.SHORTNAME));
    assertEquals(123.456, info.getValue(Spc7000LensInfo.Fields.LENGTH), 1e-9);
  }

  /** SPC 5000 config: BFIX1U percent*10, WFIX2O backlash*100 + 0x8000, FACT as written. */
  @Test
  void tsxConfigScaledFields()
  {
    TsxConfigControl cfg = new TsxConfigControl();
    cfg.setValue(Spc5000Config.FL_EP1, 2.5);
    assertEquals(25, cfg.getConfiguration()[12]);

    cfg.setValue(Spc5000Config.FMC, -2.5);
    assertEquals(0x8000 - 250, cfg.get16(29));
    assertEquals(-2.5, cfg.getValue(Spc5000Config.FMC));

    cfg.setValue(Spc5000Config.VARD, 55940);
    assertEquals(55940, cfg.getValue(Spc5000Config.VARD));
  }
}
