/*
 * Loads one image per ShuttlePro control when the class is first initialized, from res/crop
 * resolved relative to this class's package. The fields use the same names as ShuttlePro, so a key
 * stroke and its picture can be paired by field name. Alias fields share the loaded ImageIcon
 * objects, and ButtonA through ButtonD follow the same Prev, First, Next, Last order as in
 * ShuttlePro. scaled returns a resized copy and leaves its source unchanged.
 */
package com.j3d.hardware.shuttlepro;

import java.awt.Image;

import javax.swing.ImageIcon;

public class ShuttleProIcons
{
    /**
     * If a getResource call finds no file it returns null, and the ImageIcon(URL) constructor then
     * throws. Class initialization fails and none of these fields can be used.
     */
    public static final ImageIcon

    /**
     * One row of four buttons
     */
    Row1Button1  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button1.png")),
    Row1Button2  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button2.png")),
    Row1Button3  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button3.png")),
    Row1Button4  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button4.png")),

    /**
     * Other row of five buttons
     */
    Row2Button1  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button5.png")),
    Row2Button2  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button6.png")),
    Row2Button3  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button7.png")),
    Row2Button4  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button8.png")),
    Row2Button5  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/button9.png")),

    Numbers = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/numbers.png")),

    /**
     * Buttons on panel
     */
    ButtonFirst = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/buttonB.png")),
    ButtonPrev  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/buttonA.png")),
    ButtonNext  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/buttonC.png")),
    ButtonLast  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/buttonD.png")),

    ButtonLeft  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/buttonL.png")),
    ButtonRight = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/buttonR.png")),

    LeftRight = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/leftright.png")),

    /**
     * Jog wheel and shuttle
     */
    JogWheel  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/jog.png")),
    Shuttle   = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/shuttle.png")),

    /**
     * All/none
     */
    All  = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/all.png")),
    None = new ImageIcon(ShuttleProIcons.class.getResource("res/crop/none.png")),

    /**
     * Buttons 1-9
     */
    Button1 = Row1Button1,
    Button2 = Row1Button2,
    Button3 = Row1Button3,
    Button4 = Row1Button4,

    Button5 = Row2Button1,
    Button6 = Row2Button2,
    Button7 = Row2Button3,
    Button8 = Row2Button4,
    Button9 = Row2Button5,

    /**
     * Buttons A-D
     */
    ButtonA = ShuttleProIcons.ButtonPrev,
    ButtonB = ShuttleProIcons.ButtonFirst,
    ButtonC = ShuttleProIcons.ButtonNext,
    ButtonD = ShuttleProIcons.ButtonLast;
    ;

    /**
     * Rounds each scaled side to the nearest pixel. A 40 by 30 icon with factor 0.5 gives 20 by
     * 15, and with 0.75 gives 30 by 23, because 22.5 rounds up. SCALE_SMOOTH favours quality over
     * speed, and a new ImageIcon wraps the scaled image, so the source icon is not altered.
     */
    public static ImageIcon scaled(ImageIcon source, float factor)
    {
        int width = Math.round(factor * source.getIconWidth());
        int height = Math.round(factor * source.getIconHeight());
        return new ImageIcon(source.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }
}
