/*
 * Draws an application name, a version line and status text over a startup splash. When the JVM
 * shows a native splash screen, text goes onto its overlay graphics and update() publishes it.
 * Otherwise, if the backup flag is set, a borderless always-on-top window sized to a bundled image
 * is created on first use and drawn into directly. Each update clears the surface, repaints the
 * image and icon, then lays text out downward from the vertical centre.
 */
package com.j3d.gui.splashscreen;

import com.j3d.generics.utils.Gui;
import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.image.DeviceImageIconLoader;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class SplashHandler implements Shutdown
{
    //
    // splash screen stuff
    //
    private final ImageIcon icon;
    private final String appName;
    private final String version;
    private final boolean useBackupSplash;

    private Image splashImg;

    private Window splashW = null;
    /**
     * Graphics shared by every repaint. It comes from the backup window's getGraphics or from the
     * native splash's createGraphics, is obtained once, and is reused until quit clears it.
     */
    private Graphics2D g2 = null;

    public SplashHandler ( String appName, ImageIcon icon, String versionString, boolean useBackupSplash )
    {
        this.icon = icon;
        this.appName = appName;
        this.version = versionString;
        this.useBackupSplash = useBackupSplash;

        updateSplash(null);
    }

    private void createSplashWindow()
    {
        splashW = new Window(null);
        splashW.setAlwaysOnTop(true);

        ImageIcon tmp  = DeviceImageIconLoader.loadImageIcon(("/3alitySplash.png"));
        splashImg = tmp.getImage();
        splashW.setSize(new Dimension(tmp.getIconWidth(), tmp.getIconHeight()));
        splashW.setMinimumSize(splashW.getSize());
        splashW.setMaximumSize(splashW.getSize());
        splashW.setPreferredSize(splashW.getSize());

        Gui.centerOnScreen(splashW);

        // The window is shown before getGraphics is called, because getGraphics returns null for a
        // component that is not yet displayable.
        splashW.setVisible(true);
        g2 = (Graphics2D) splashW.getGraphics();
    }

    public final void updateSplash(String info)
    {
        if (SplashScreen.getSplashScreen() == null)
        {
            // With no native splash and no backup flag, nothing is drawn.
            if (useBackupSplash != true)
            {
                return;
            }

            if (splashW == null)
            {
                createSplashWindow();
            }

            clearSplash(g2, splashW.getBounds());
            updateSplash(splashW.getBounds(), g2, info);
            Toolkit.getDefaultToolkit().sync();
        }
        else
        {
            if (g2 == null)
            {
                g2 = SplashScreen.getSplashScreen().createGraphics();
            }

            clearSplash(g2, SplashScreen.getSplashScreen().getBounds());
            updateSplash(SplashScreen.getSplashScreen().getBounds(), g2, info);
            // update() merges the overlay onto the native splash; until it is called the drawing
            // does not appear.
            SplashScreen.getSplashScreen().update();
        }
    }

    /**
     * Centres the name horizontally on a baseline at h2. For example, w2 = 200 and an
     * 80-pixel-wide string (bounds centre 40) start drawing at x = 160.
     */
    private void drawAppName(Graphics2D g2, int w2, int h2)
    {
        if (appName == null)
        {
            return;
        }

        final Rectangle2D appbounds = g2.getFontMetrics().getStringBounds(appName, g2);
        g2.drawString(appName, w2 - (int) appbounds.getCenterX(), h2);
    }

    /**
     * Moves one text height plus 2 pixels below h2, draws the version there and returns that new
     * baseline, so the caller continues below it. With no version it returns h2 unchanged.
     */
    private int drawVersion(Graphics2D g2, int w2, int h2)
    {
        if (version == null)
        {
            return h2;
        }

        final Rectangle2D verbounds = g2.getFontMetrics().getStringBounds(version, g2);
        h2 += (int) verbounds.getHeight() + 2;
        g2.drawString(version, w2 - (int) verbounds.getCenterX(), h2);

        return h2;
    }

    private int drawInfo(Graphics2D g2, int w2, int h2, int maxH, String  info)
    {
        if (info == null)
        {
            return h2;
        }

        // Semicolons separate lines. Text with no semicolon takes the single-line path and is
        // drawn two text heights below h2.
        String[] split = info.split(";");

        if(split.length == 1)
        {
            //One line
            final Rectangle2D verbounds = g2.getFontMetrics().getStringBounds(info, g2);
            h2 += (int) verbounds.getHeight() * 2;
            g2.drawString(info, w2 - (int) verbounds.getCenterX(), h2);

            return h2;
        }

        //Multiline
        int defH = g2.getFontMetrics().getHeight();
        // Counts the lines that fit before the bottom, computed before the 3-pixel offset. With
        // maxH 300, h2 164 and font height 13, (300 - 164 + 5) / 13 = 10, so an eleventh line and
        // any after it are not drawn.
        int maxLines = ((maxH - h2 + 5) / defH);

        h2 += 3;    //Lil offset
        for (String s : split)
        {
            if(maxLines < 1)
            {
                return h2;
            }

            final Rectangle2D verbounds = g2.getFontMetrics().getStringBounds(s, g2);
            h2 += (int) verbounds.getHeight();
            g2.drawString(s, w2 - (int) verbounds.getCenterX(), h2);

            --maxLines;
        }

        return h2;
    }

    /**
     * Fills the area with AlphaComposite.Clear, making every pixel transparent and erasing earlier
     * text. setPaintMode then restores normal drawing, so later draws are not also clears. A null
     * graphics skips the clear.
     */
    private void clearSplash(Graphics2D g2, Rectangle rect)
    {
        if (g2 == null)
        {
            return;
        }

        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(0, 0, rect.width, rect.height);
        g2.setPaintMode();
    }

    private void updateSplash(Rectangle rect, Graphics2D g2, String info)
    {
        if (g2 != null)
        {
            int h2 = rect.height / 2;
            int w2 = rect.width / 2;

            if (splashImg != null)
            {
                g2.drawImage(splashImg, 0, 0, rect.width, rect.height, splashW);

                if (icon != null)
                {
                    // Places the icon 25 pixels in from the top and right edges: a 400-wide
                    // surface and a 64-wide icon give x = 311.
                    g2.drawImage(icon.getImage(), rect.width - icon.getIconWidth() - 25, 25, splashW);
                }
            }
            else
            {
                if (icon != null)
                {
                    g2.drawImage(icon.getImage(), rect.width - icon.getIconWidth() - 25, 25, null);
                }
            }

            //
            // draw info info
            //
            g2.setColor(Color.WHITE);
            g2.setFont(new Font("Dialog", Font.BOLD, 10));
            drawAppName(g2, w2, h2);

            g2.setColor(Color.WHITE.darker());
            g2.setFont(new Font("Dialog", Font.PLAIN, 10));
            h2 = drawVersion(g2, w2, h2);

            g2.setColor(Color.WHITE);
            g2.setFont(new Font("Dialog", Font.BOLD, 10));
            drawInfo(g2, w2, h2, rect.height,  info);
        }
    }


    /**
     * Only the backup window is disposed and the native splash is left alone. Clearing g2 with the
     * window means a later updateSplash on the backup path builds a fresh window.
     */
    @Override
    public void quit()
    {
        if (splashW != null)
        {
            splashW.dispose();
            splashW = null;
            g2 = null;
        }
    }
}
