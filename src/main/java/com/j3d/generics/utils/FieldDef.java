package com.j3d.generics.utils;

import com.j3d.generics.utils.verifier.ValueVerifier;

import java.util.Comparator;

/**
 * Definition of one typed field in the byte image of a device parameter page.
 * <p>
 * Pages travel as 16-bit registers, high byte first, so a word field at byte offset 2*n is
 * register n and a single-byte field at 2*n+1 is the low byte of register n. The types:
 * <ul>
 * <li>BYTE, INT8: one byte, unsigned / signed.</li>
 * <li>WORD, INT16: one big-endian word, unsigned / signed (two's complement).</li>
 * <li>WOFFSET: one word holding value + 0x8000, so 0x8000 is zero.</li>
 * <li>LONG: four bytes, big-endian, unsigned.</li>
 * <li>LONG2: two words, low word first, each word big-endian, unsigned (as the MRCU reports its
 * 24-bit positions: low register, then high register).</li>
 * <li>BFIX1U, BFIX1S: one byte holding value*10, unsigned / signed.</li>
 * <li>WFIX1U, WFIX2U: one unsigned word holding value*10 / value*100.</li>
 * <li>WFIX1O, WFIX2O: one word holding value*10 / value*100 plus 0x8000.</li>
 * <li>WFIX2S: one signed word holding value*100.</li>
 * <li>WFIX0_8U: one unsigned word holding value*2^8.</li>
 * <li>WFIX1_15U: one unsigned word, taken as is: the MRCU's position conversion factor, which its
 * readers (helpers Mrcu, as it also reads the register from the daisy stream) scale by 1/8192
 * themselves.</li>
 * <li>FACT: one unsigned word holding a factor as integer.</li>
 * <li>LFIX3U: four bytes as LONG holding value*1000.</li>
 * <li>STRING: a fixed number of 8-bit characters, padded with 0, two to a register with the
 * first in the low byte (as LensNameDownloader reads the lens names).</li>
 * </ul>
 * Values written are rounded to the field's resolution.
 */
public class FieldDef
{
  public enum FieldType
  {
    BYTE, INT8, WORD, WOFFSET, INT16, LONG, LONG2,
    BFIX1U, BFIX1S, WFIX1U, WFIX2U, WFIX1O, WFIX2O, WFIX2S, WFIX0_8U, WFIX1_15U, FACT, LFIX3U,
    STRING
  }

  /**
   * The WOFFSET bias: -5 is stored as 0x7FFB and +5 as 0x8005.
   */
  private static final int WORD_OFFSET = 0x8000;

  private final String        identifier;
  private final FieldType     type;
  private final int           offset;
  private final int           size;
  private       ValueVerifier verifier;

  /**
   * The size is in bytes and sets how far the field reaches in the page image.
   */
  private FieldDef(AbstractKey key, FieldType type, int offset, int size)
  {
    this.identifier = key.name();
    this.type       = type;
    this.offset     = offset;
    this.size       = size;
  }

  // ----------------------------------------
  // factories

  public static FieldDef createByte(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.BYTE, offset, 1); }

  public static FieldDef createInt8(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.INT8, offset, 1); }

  public static FieldDef createWord(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WORD, offset, 2); }

  public static FieldDef createWoffset(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WOFFSET, offset, 2); }

  public static FieldDef createInt16(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.INT16, offset, 2); }

  public static FieldDef createLong2(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.LONG2, offset, 4); }

  public static FieldDef createBfix1u(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.BFIX1U, offset, 1); }

  public static FieldDef createWfix0_8u(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WFIX0_8U, offset, 2); }

  public static FieldDef createWfix1u(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WFIX1U, offset, 2); }

  public static FieldDef createWfix1_15u(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WFIX1_15U, offset, 2); }

  public static FieldDef createWfix2o(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WFIX2O, offset, 2); }

  public static FieldDef createWfix2s(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WFIX2S, offset, 2); }

  public static FieldDef createWfix2u(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.WFIX2U, offset, 2); }

  public static FieldDef createFact(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.FACT, offset, 2); }

  public static FieldDef createLfix3u(AbstractKey key, int offset)
  { return new FieldDef(key, FieldType.LFIX3U, offset, 4); }

  /**
   * @param size number of characters (bytes) of the field
   */
  public static FieldDef createString(AbstractKey key, int offset, int size)
  { return new FieldDef(key, FieldType.STRING, offset, size); }

  // ----------------------------------------
  // properties

  public String getIdentifier() { return identifier; }

  public FieldType getType() { return type; }

  /** @return the byte offset of the field in the page image */
  public int getOffset() { return offset; }

  /** @return the number of bytes the field takes */
  public int getSize() { return size; }

  /**
   * @param verifier checks the field's value in {@link #isSuspicous(byte[])}; null for none
   */
  public void setVerifier(ValueVerifier verifier)
  {
    this.verifier = verifier;
  }

  /**
   * A field is suspicious when its verifier rejects the value or fails on it. Numeric fields hand
   * the verifier their value as Double, string fields as String. Without a verifier nothing is
   * suspicious.
   */
  public boolean isSuspicous(byte[] data)
  {
    if (verifier == null) return false;
    try
    {
      Object val = (type == FieldType.STRING) ? getStringValue(data, this) : (Object) getValue(data, this);
      return !verifier.isValid(val);
    }
    catch (Exception ex)
    {
      return true;
    }
  }

  /**
   * Orders fields by byte offset, fields at the same offset by identifier.
   */
  public static Comparator<FieldDef> getAddressComparator()
  {
    return ADDRESS_COMPARATOR;
  }

  private static final Comparator<FieldDef> ADDRESS_COMPARATOR = new Comparator<FieldDef>()
  {
    @Override
    public int compare(FieldDef a, FieldDef b)
    {
      if (a.offset != b.offset) return a.offset < b.offset ? -1 : 1;
      return a.identifier.compareTo(b.identifier);
    }
  };

  // ----------------------------------------
  // raw access

  /**
   * @return the unsigned big-endian 16-bit word at the byte offset
   */
  public static long readWord(byte[] data, int offset)
  {
    // The masks stop sign extension: bytes 0xFF, 0x10 give 0xFF10 = 65296, not a negative number.
    return ((data[offset] & 0xFFL) << 8) | (data[offset + 1] & 0xFFL);
  }

  private static void writeWord(byte[] data, int offset, long raw)
  {
    // Only the low 16 bits of raw are kept, so higher bits are dropped.
    data[offset]     = (byte) (raw >> 8);
    data[offset + 1] = (byte) raw;
  }

  /** Raw integer as stored, before scaling. */
  private static long readRaw(byte[] data, FieldDef f)
  {
    final int o = f.offset;
    switch (f.type)
    {
      case BYTE:
      case BFIX1U:
        return data[o] & 0xFFL;
      case INT8:
      case BFIX1S:
        return data[o];
      case INT16:
      case WFIX2S:
        // The short cast turns 0xFFFF into -1.
        return (short) readWord(data, o);
      case LONG:
      case LFIX3U:
        // Bytes 00 01 00 02 read as 0x00010002 = 65538.
        return (readWord(data, o) << 16) | readWord(data, o + 2);
      case LONG2:
        // The word at o holds the low half: 0x0002 at o and 0x0001 at o+2 give 0x00010002.
        return (readWord(data, o + 2) << 16) | readWord(data, o);
      default:
        // Covers the unsigned word types: WORD, WOFFSET, WFIX1U, WFIX2U, WFIX1O, WFIX2O, WFIX0_8U,
        // WFIX1_15U and FACT.
        return readWord(data, o);
    }
  }

  private static void writeRaw(byte[] data, FieldDef f, long raw)
  {
    final int o = f.offset;
    switch (f.type)
    {
      case BYTE:
      case BFIX1U:
      case INT8:
      case BFIX1S:
        // Signed and unsigned bytes are written the same way, keeping the low 8 bits.
        data[o] = (byte) raw;
        break;
      case LONG:
      case LFIX3U:
        writeWord(data, o, raw >> 16);
        writeWord(data, o + 2, raw);
        break;
      case LONG2:
        writeWord(data, o, raw);
        writeWord(data, o + 2, raw >> 16);
        break;
      default:
        // INT16 and WFIX2S land here as well, so a negative raw is written as its 16-bit two's
        // complement. STRING never reaches this because setValue returns first.
        writeWord(data, o, raw);
    }
  }

  /** Number of raw steps per unit of value. */
  private static double scale(FieldType t)
  {
    // WFIX1_15U and FACT scale by 1, so isInteger counts them as integer fields.
    switch (t)
    {
      case BFIX1U:
      case BFIX1S:
      case WFIX1U:
      case WFIX1O:
        return 10.0;
      case WFIX2U:
      case WFIX2O:
      case WFIX2S:
        return 100.0;
      case WFIX0_8U:
        return 256.0;
      case LFIX3U:
        return 1000.0;
      default:
        return 1.0;
    }
  }

  /** Raw value that stands for zero. */
  private static long zero(FieldType t)
  {
    switch (t)
    {
      case WOFFSET:
      case WFIX1O:
      case WFIX2O:
        return WORD_OFFSET;
      default:
        return 0;
    }
  }

  private static boolean isInteger(FieldType t)
  {
    // STRING also yields true, but every caller handles STRING before asking.
    return scale(t) == 1.0;
  }

  // ----------------------------------------
  // value access

  /**
   * @return the field's value; 0 for string fields
   */
  public static double getValue(byte[] data, FieldDef field)
  {
    if (field.type == FieldType.STRING) return 0;
    final FieldType t = field.type;
    // A WFIX2O raw 0x8064 = 32868 reads as (32868 - 32768) / 100 = 1.0.
    return (readRaw(data, field) - zero(t)) / scale(t);
  }

  /**
   * Stores the value rounded to the field's resolution. String fields are left unchanged.
   */
  public static void setValue(byte[] data, FieldDef field, double value)
  {
    if (field.type == FieldType.STRING) return;
    final FieldType t = field.type;
    // Math.round rounds halves up. WFIX1U 12.34 becomes raw 123 and reads back as 12.3.
    writeRaw(data, field, Math.round(value * scale(t)) + zero(t));
  }

  /**
   * String fields give their characters up to the first 0 byte, each byte taken as a signed
   * char (so an erased 0xFF byte reads as Character.MAX_VALUE). Integer fields give the number
   * without fraction, the other fields the decimal value.
   */
  public static String getStringValue(byte[] data, FieldDef field)
  {
    if (field.type == FieldType.STRING)
    {
      StringBuilder sb = new StringBuilder(field.size);
      // i ^ 1 swaps the two bytes of each register, so for an even offset the first character
      // comes from offset+1. Reading stops at the first 0 byte or at the field's end.
      for (int i = field.offset; i < field.offset + field.size && data[i ^ 1] != 0; i++)
        sb.append((char) data[i ^ 1]);
      return sb.toString();
    }
    final double val = getValue(data, field);
    if (isInteger(field.type))
      return Long.toString((long) val);
    return Double.toString(val);
  }

  /**
   * String fields take the low byte of each character, cut at the field size and padded with 0.
   * Numeric fields take the string as a decimal number.
   *
   * @throws NumberFormatException for a numeric field when value is no number
   */
  public static void setStringValue(byte[] data, FieldDef field, String value)
  {
    if (field.type == FieldType.STRING)
    {
      for (int i = 0; i < field.size; i++)
        data[(field.offset + i) ^ 1] = (i < value.length()) ? (byte) value.charAt(i) : 0;
      return;
    }
    // "NaN" parses, and Math.round turns it into 0, so the field's zero raw value is stored.
    setValue(data, field, Double.parseDouble(value.trim()));
  }

  /**
   * @return the value as String for string fields, Long for integer fields and Double for the
   *         scaled fields
   */
  public static Object getObject(byte[] data, FieldDef field)
  {
    if (field.type == FieldType.STRING)
      return getStringValue(data, field);
    final double val = getValue(data, field);
    if (isInteger(field.type))
      return Long.valueOf((long) val);
    return Double.valueOf(val);
  }
}
