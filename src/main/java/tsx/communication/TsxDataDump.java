/*
 * Describes how calibration data is exchanged with the device and logged. It holds the SPC-5000
 * style LUT page numbers, the flash sizes and the USB request codes. logByteArray writes any byte
 * array as a hex dump into a TextLogger. getPageAccordingToSpcMode turns an SPC-5000 page number
 * into the LutEnum page for other SPC models. performDump sends one request and reads a reply of
 * fixed size, with the device connection locked for the whole exchange.
 */
package tsx.communication;

import com.j3d.comm.defs.LutEnum;
import com.j3d.generics.utils.logger.TextLogger;
import com.j3d.io.J3DIOAbstract;

import java.io.IOException;

import tsx.calibration.TsxData;

public class TsxDataDump {
  
  
  /**
   * The page LUT file being used for each function in AR mode. 
   * Note: These are the same numbers as in SPC-5000 
   * so we can reuse the labels from that.
   */
  public static final byte PAGE_IAX_ZOOM_TELE = 18;
  public static final byte PAGE_CVR_ZOOM_TELE = 19;
  public static final byte PAGE_CVL_ZOOM_TELE = 20;
  public static final byte PAGE_HP_FRONT_ZOOM_TELE = 21;
  public static final byte PAGE_HP_BACK_ZOOM_TELE = 22;
  public static final byte PAGE_HP_FRONT_FLATNESS = 23;
  public static final byte PAGE_HP_BACK_FLATNESS = 24;
  public static final byte PAGE_2WAY_BACKWARD = 25;
  public static final byte PAGE_2WAY_FORWARD = 26;
  public static final byte PAGE_FOCUS_META_LUT_01 = 27;
  public static final byte PAGE_IRIS_META_LUT_01 = 28;
  public static final byte PAGE_ZOOM_META_LUT_01 = 29;
  public static final byte PAGE_FOCUS_META_LUT_02 = 30;
  public static final byte PAGE_IRIS_META_LUT_02 = 31;
  public static final byte PAGE_ZOOM_META_LUT_02 = 32;
  public static final byte PAGE_FOCUS_META_LUT_03 = 33;
  public static final byte PAGE_IRIS_META_LUT_03 = 34;
  public static final byte PAGE_ZOOM_META_LUT_03 = 35;
  public static final byte PAGE_FOCUS_META_LUT_04 = 36;
  public static final byte PAGE_IRIS_META_LUT_04 = 37;
  public static final byte PAGE_ZOOM_META_LUT_04 = 38;
  public static final byte PAGE_FOCUS_META_LUT_05 = 39;
  public static final byte PAGE_IRIS_META_LUT_05 = 40;
  public static final byte PAGE_ZOOM_META_LUT_05 = 41;
  public static final byte PAGE_FOCUS_META_LUT_06 = 42;
  public static final byte PAGE_IRIS_META_LUT_06 = 43;
  public static final byte PAGE_ZOOM_META_LUT_06 = 44;
  public static final byte PAGE_FOCUS_META_LUT_07 = 45;
  public static final byte PAGE_IRIS_META_LUT_07 = 46;
  public static final byte PAGE_ZOOM_META_LUT_07 = 47;
  public static final byte PAGE_FOCUS_META_LUT_08 = 48;
  public static final byte PAGE_IRIS_META_LUT_08 = 49;
  public static final byte PAGE_ZOOM_META_LUT_08 = 50;
  public static final byte PAGE_FOCUS_META_LUT_09 = 51;
  public static final byte PAGE_IRIS_META_LUT_09 = 52;
  public static final byte PAGE_ZOOM_META_LUT_09 = 53;
  public static final byte PAGE_FOCUS_META_LUT_10 = 54;
  public static final byte PAGE_IRIS_META_LUT_10 = 55;
  public static final byte PAGE_ZOOM_META_LUT_10 = 56;
  public static final byte PAGE_FOCUS_META_LUT_11 = 57;
  public static final byte PAGE_IRIS_META_LUT_11 = 58;
  public static final byte PAGE_ZOOM_META_LUT_11 = 59;
  
  
  /**
   * Named boolean values, so that a call passing this flag shows which case it picks.
   */
  public static final boolean INVERT_LUT_X = true;
  public static final boolean KEEP_LUT_X = false;
  
  
  /**
   * Some definitions used for the flash driver
   */
  public static final int FLASH_PAGE_SIZE = 512;
  public static final int FLASH_LUT_ENTRIES = 256;
  
  
  /** 
   * constants: USB commands 
   */
  private static final byte REQ_TSX                             = (byte) 0x3d;
    
  private static final byte REQ_REGISTER_DUMP                   = (byte) 0xe2;
  private static final byte REQ_METADATA_DUMP                   = (byte) 0xe4;
  private static final byte REQ_EXTENDED_METADATA_DUMP          = (byte) 0xe8;

  private static final byte REQ_CONFIGURATION_DOWNLOAD          = (byte) 0xc0;
  private static final byte REQ_CONFIGURATION_UPLOAD            = (byte) 0xb0;

  private static final byte REQ_LENS_LUT_UPLOAD_BASE            = (byte) 0x00;
  private static final byte REQ_LENS_LUT_DOWNLOAD_BASE          = (byte) 0x40;
  
  /**
   * Together, MIN and MAX cover every PAGE_ constant above, which is 42 pages.
   */
  public static final byte REQ_LENS_LUT_UPLOAD_MIN              = PAGE_IAX_ZOOM_TELE;              // 18
  public static final byte REQ_LENS_LUT_UPLOAD_MAX              = PAGE_ZOOM_META_LUT_11;           // 59

  /**
   * auxiliary function for a simple hex dump into a text logger,
   * 32 bytes per line.
   * @param log the TextLogger object where to write the text
   * @param lut  array of bytes to dump
   */
  public static void logByteArray(TextLogger log, byte lut[]) {
    // A null logger turns the call into a no-op, so callers can always pass an optional logger.
    if (log == null) {
      return;
    }

    // col counts the bytes already on the current line. At the 32nd byte the line is flushed and
    // col resets to 0. For example, 70 bytes give two full lines of 32, then a line of 6.
    int col = 0;
    String logString = "";
    for (byte b : lut) {
      logString += String.format("%02X ", b);
      if (col < 31) {
        col++;
      } else {
        col = 0;
        log.addText(logString);
        logString = "";
      }
    }
    // This flushes the partial last line. If the array length is a multiple of 32, nothing is left
    // over here. An empty array produces only the separator line.
    if (logString.length() > 0) {
      log.addText(logString);
    }
    // The separator always follows the dump, so consecutive arrays stay apart in the log.
    log.addText("================================================================================================");
  }


  /**
   * @param spcModel specified SPC model
   * @param spc5000Page requested page in SPC-5000 format
   * @return target LUT page for SPS devices compatible with passed SPC model
   * <br> if SPC-5000 the requested LUT page is returned
   * <br> if another SPC model it is translated in the corresponding page number.
   */
  public static int getPageAccordingToSpcMode(TsxData.SpcModelEnum spcModel, int spc5000Page) {
    // An SPC-5000 gets the page unchanged, even if it lies outside 18..59.
    if (spcModel == TsxData.SpcModelEnum.SPC_5000) {
      return spc5000Page;
    }
    // For any other model, a page with no case below falls through to default and returns 0.
    int result = 0;

    // The byte constants widen to int constant expressions, so they work as int case labels. Each
    // focus and iris page of the same index resolves to the same METADATA_FI entry, and zoom
    // resolves to METADATA_ZA. The LutEnum suffix is one less than the page index, so _01 maps to
    // _00 and _11 maps to _10.
    switch (spc5000Page) {
      case TsxDataDump.PAGE_IAX_ZOOM_TELE:
        result = LutEnum.TRACKING_AR.getPage();
        break;
      case TsxDataDump.PAGE_CVR_ZOOM_TELE:
        result = LutEnum.TRACKING_CR.getPage();
        break;
      case TsxDataDump.PAGE_CVL_ZOOM_TELE:
        result = LutEnum.TRACKING_CL.getPage();
        break;
      case TsxDataDump.PAGE_HP_FRONT_ZOOM_TELE:
        result = LutEnum.TRACKING_HPF.getPage();
        break;
      case TsxDataDump.PAGE_HP_BACK_ZOOM_TELE:
        result = LutEnum.TRACKING_HPR.getPage();
        break;
      // For example, page 23 on a non-5000 model returns FLATNESS_HPF.getPage().
      case TsxDataDump.PAGE_HP_FRONT_FLATNESS:
        result = LutEnum.FLATNESS_HPF.getPage();
        break;
      case TsxDataDump.PAGE_HP_BACK_FLATNESS:
        result = LutEnum.FLATNESS_HPR.getPage();
        break;
      case TsxDataDump.PAGE_2WAY_BACKWARD:
        result = LutEnum.BIDI_BW_F.getPage();
        break;
      case TsxDataDump.PAGE_2WAY_FORWARD:
        result = LutEnum.BIDI_FW_F.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_01:
        result = LutEnum.METADATA_FI_00.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_01:
        result = LutEnum.METADATA_FI_00.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_01:
        result = LutEnum.METADATA_ZA_00.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_02:
        result = LutEnum.METADATA_FI_01.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_02:
        result = LutEnum.METADATA_FI_01.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_02:
        result = LutEnum.METADATA_ZA_01.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_03:
        result = LutEnum.METADATA_FI_02.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_03:
        result = LutEnum.METADATA_FI_02.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_03:
        result = LutEnum.METADATA_ZA_02.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_04:
        result = LutEnum.METADATA_FI_03.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_04:
        result = LutEnum.METADATA_FI_03.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_04:
        result = LutEnum.METADATA_ZA_03.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_05:
        result = LutEnum.METADATA_FI_04.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_05:
        result = LutEnum.METADATA_FI_04.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_05:
        result = LutEnum.METADATA_ZA_04.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_06:
        result = LutEnum.METADATA_FI_05.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_06:
        result = LutEnum.METADATA_FI_05.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_06:
        result = LutEnum.METADATA_ZA_05.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_07:
        result = LutEnum.METADATA_FI_06.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_07:
        result = LutEnum.METADATA_FI_06.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_07:
        result = LutEnum.METADATA_ZA_06.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_08:
        result = LutEnum.METADATA_FI_07.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_08:
        result = LutEnum.METADATA_FI_07.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_08:
        result = LutEnum.METADATA_ZA_07.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_09:
        result = LutEnum.METADATA_FI_08.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_09:
        result = LutEnum.METADATA_FI_08.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_09:
        result = LutEnum.METADATA_ZA_08.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_10:
        result = LutEnum.METADATA_FI_09.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_10:
        result = LutEnum.METADATA_FI_09.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_10:
        result = LutEnum.METADATA_ZA_09.getPage();
        break;
      case TsxDataDump.PAGE_FOCUS_META_LUT_11:
        result = LutEnum.METADATA_FI_10.getPage();
        break;
      case TsxDataDump.PAGE_IRIS_META_LUT_11:
        result = LutEnum.METADATA_FI_10.getPage();
        break;
      case TsxDataDump.PAGE_ZOOM_META_LUT_11:
        result = LutEnum.METADATA_ZA_10.getPage();
        break;
      default:
        break;
    }
    return result;
  }

  /**
   * Auxiliary method, wrap of read/write into calibration device
   * with concurrent lock and unlock
   * @param j3dio the device connection
   * @param request the request bytes to send
   * @param size number of reply bytes to read
   * @return the reply bytes
   */
  private static byte[] performDump(J3DIOAbstract j3dio, byte[] request, int size) throws IOException {
    byte[] reply;

    // The lock spans both the send and the receive, so no other exchange on the same connection
    // can come between a request and its reply.
    j3dio.lock();

    j3dio.send(request);
    // The reply buffer has exactly size bytes, and recv fills it. The caller must know the reply
    // length for the request it sends.
    reply = new byte[size];
    j3dio.recv(reply);

    j3dio.unlock();

    return reply;
  }

}
