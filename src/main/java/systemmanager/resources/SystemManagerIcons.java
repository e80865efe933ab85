/*
 * Holds shared 16x16 Swing status icons, each built once during class initialisation from an image
 * resource in this class's package.
 */
package systemmanager.resources;

import java.net.URL;

import javax.swing.ImageIcon;

public class SystemManagerIcons {

  /**
   * Names without a leading slash resolve against the systemmanager/resources package on the
   * classpath.
   */
  public static final ImageIcon OK = new ImageIcon(SystemManagerIcons.class.getResource("ok_16x16.png"));
  public static final ImageIcon REBOOT = new ImageIcon(SystemManagerIcons.class.getResource("reboot_16x16.png"));
  public static final ImageIcon WARN = new ImageIcon(SystemManagerIcons.class.getResource("warn_16x16.png"));
  public static final ImageIcon ERR = new ImageIcon(SystemManagerIcons.class.getResource("err_16x16.png"));

  public static final ImageIcon NEEDS_UPDATE = new ImageIcon(SystemManagerIcons.class.getResource("needs_update_16x16.png"));
  
  public static final ImageIcon GHOST = new ImageIcon(SystemManagerIcons.class.getResource("ghost_device_16x16.png"));
  public static final ImageIcon OTHER_FLAVOUR = new ImageIcon(SystemManagerIcons.class.getResource("other_flavour_16x16.png"));

  /**
   * Falls back to an ImageIcon with no image when getResource returns null, so callers always
   * receive an icon object.
   */
  private static ImageIcon icon(String path) {
    URL resource = SystemManagerIcons.class.getResource(path);
    if (resource == null) {
      return new ImageIcon();
    }
    return new ImageIcon(resource);
  }
}
