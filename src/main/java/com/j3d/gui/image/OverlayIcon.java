package com.j3d.gui.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

/**
 * This class generates an overlay icon. It has a base icon an overlay icon. The
 * method getIcon() returns a scaled version of the overlay put on the base icon.
 * 
 */
public class OverlayIcon
{
  private ImageIcon baseIcon;

  private ImageIcon overlayIcon;

  private ImageIcon icon;

  // largest overlay size as a fraction of the base icon's width and height
  private float overlayScale=0.5f;

  // this observer notifies waiters once an image has fully loaded
  private final ImageObserver iobs=new ImageObserver()
  {
    // Returns true when ALLBITS is set and wakes one thread waiting on this observer; the return
    // value follows the ImageObserver contract for whether more updates are wanted.
    public boolean imageUpdate(final Image img,
                               final int infoflags,
                               final int x,
                               final int y,
                               final int width,
                               final int height)
    {
      if ((infoflags&ImageObserver.ALLBITS)!=0)
      {
        synchronized (iobs)
        {
          iobs.notify();
        }
        return true;
      }
      else
      {
        return false;
      }
    }
  };

  /**
   * Shortcut for a single use; the composed image is not kept anywhere.
   */
  public static ImageIcon createIcon(final ImageIcon baseIcon,
                                     final ImageIcon overlayIcon)
  {
    return new OverlayIcon(baseIcon, overlayIcon).getIcon();
  }

  /**
   * As {@link #createIcon(ImageIcon, ImageIcon)}, the overlay fitting within the given fraction
   * of the base's width and height instead of half of it.
   */
  public static ImageIcon createIcon(final ImageIcon baseIcon,
                                     final ImageIcon overlayIcon,
                                     final float overlayScale)
  {
    final OverlayIcon oi=new OverlayIcon(baseIcon, overlayIcon);
    oi.overlayScale=overlayScale;
    return oi.getIcon();
  }

  public OverlayIcon(final ImageIcon baseIcon, final ImageIcon overlayIcon)
  {
    this.baseIcon=baseIcon;
    this.overlayIcon=overlayIcon;
    icon=null;
  }

  /**
   * Draws the base icon at full size and, when an overlay is set, scales the overlay to fit within
   * half the base's width and height (or the fraction given to createIcon), keeping its aspect ratio, and places it in the bottom-right
   * corner. The result is cached until a setter clears it.
   */
  public ImageIcon getIcon()
  {
    if (icon==null)
    {
      final int w_base=baseIcon.getIconWidth();
      final int h_base=baseIcon.getIconHeight();

      // The image has four bytes per pixel with alpha, so transparent parts of the base stay
      // transparent.
      BufferedImage img=new BufferedImage(w_base,h_base,BufferedImage.TYPE_4BYTE_ABGR);
      img.getGraphics().drawImage(baseIcon.getImage(),0,0,null);

      if (overlayIcon!=null)
      {
        final int w_ovl_max=(int)(w_base*overlayScale);
        final int h_ovl_max=(int)(h_base*overlayScale);

        final int w_ovl_full=overlayIcon.getIconWidth();
        final int h_ovl_full=overlayIcon.getIconHeight();

        // An overlay with a height of 0 gives an infinite or NaN ratio here.
        final float ratio_ovl=(float)w_ovl_full/(float)h_ovl_full;
        final float ratio_base=(float)w_base/h_base;

        final int w_ovl_scaled;
        final int h_ovl_scaled;
        // The overlay's wider side, relative to the base shape, decides which limit applies.
        // Example: base 32x32 and overlay 40x20 gives a ratio of 2 > 1, so the width is 16 and the
        // height is round(16/2) = 8.
        if (ratio_ovl>ratio_base)
        {
          // not-scaled too broad, using max width
          if (w_ovl_full<w_ovl_max)
          {
            w_ovl_scaled=w_ovl_full;
            h_ovl_scaled=h_ovl_full;
          }
          else
          {
            w_ovl_scaled=w_ovl_max;
            h_ovl_scaled=Math.round((float)w_ovl_max/ratio_ovl);
          }
        }
        else
        {
          // not-scaled too high, using max height
          if (h_ovl_full<h_ovl_max)
          {
            w_ovl_scaled=w_ovl_full;
            h_ovl_scaled=h_ovl_full;
          }
          else
          {
            w_ovl_scaled=Math.round((float)h_ovl_max*ratio_ovl);
            h_ovl_scaled=h_ovl_max;
          }
        }

        final Image ovl_scaled=
                              overlayIcon.getImage().getScaledInstance(w_ovl_scaled,
                                                                       h_ovl_scaled,
                                                                       Image.SCALE_SMOOTH);

        final ImageIcon ii=new ImageIcon(ovl_scaled);

        // Placing the overlay at the base size minus the scaled size puts it flush with the
        // bottom-right corner.
        img.getGraphics().drawImage(ii.getImage(),
                                    w_base-w_ovl_scaled,
                                    h_base-h_ovl_scaled,
                                    w_ovl_scaled,
                                    h_ovl_scaled,
                                    null);
      }

      icon=new ImageIcon(img);
    }

    return icon;
  }

  public ImageIcon getBaseIcon()
  {
    return baseIcon;
  }

  public void setBaseIcon(final ImageIcon baseIcon)
  {
    this.baseIcon=baseIcon;
    // Clears the cached composite so the next getIcon call redraws it.
    icon=null;
  }

  public ImageIcon getOverlayIcon()
  {
    return overlayIcon;
  }

  public void setOverlayIcon(final ImageIcon overlayIcon)
  {
    this.overlayIcon=overlayIcon;
    // Clears the cached composite so the next getIcon call redraws it.
    icon=null;
  }

}
