/*
 * Names the Swing key strokes for each ShuttlePro button, jog wheel turn and shuttle turn. Buttons
 * use Ctrl or Alt with a letter, while jog and shuttle use Alt+Shift, so Alt+W (ButtonPrev) and
 * Alt+Shift+W (JogWheelRight) stay distinct. The numbered Button1–Button9, the lettered
 * ButtonA–ButtonD and the Id fields are aliases that hold the same KeyStroke objects as the fields
 * they copy. ButtonA is ButtonPrev and ButtonB is ButtonFirst. KeyStroke instances are matched by
 * key and modifiers, so an alias matches wherever its original does.
 */
package com.j3d.hardware.shuttlepro;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Key strokes of the ShuttlePro buttons, jog wheel and shuttle.
 */
public class ShuttlePro
{
    /**
     * One row of four buttons
     */
    public static final KeyStroke
    Row1Button1  = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK),
    Row1Button2  = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK),
    Row1Button3  = KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK),
    Row1Button4  = KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK);

    /**
     * Other row of five buttons
     */
    public static final KeyStroke
    Row2Button1  = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK),
    Row2Button2  = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_DOWN_MASK),
    Row2Button3  = KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK),
    Row2Button4  = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.ALT_DOWN_MASK),
    Row2Button5  = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.ALT_DOWN_MASK),

    /**
     * Buttons on panel
     */
    ButtonFirst  = KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_DOWN_MASK),
    ButtonPrev   = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK),
    ButtonNext   = KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK),
    ButtonLast   = KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK),

    ButtonLeft   = KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK),
    ButtonRight  = KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK),

    /**
     * Jog wheel actions
     */
    JogWheelRight  = KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),
    JogWheelLeft   = KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),

    JogWheelId  = ShuttlePro.JogWheelRight,

    /**
     * Shuttle actions
     */
    ShuttleRight   = KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),
    ShuttleLeft    = KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK),

    ShuttleId  = ShuttlePro.ShuttleRight,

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
    ButtonA = ShuttlePro.ButtonPrev,
    ButtonB = ShuttlePro.ButtonFirst,
    ButtonC = ShuttlePro.ButtonNext,
    ButtonD = ShuttlePro.ButtonLast;
    ;
}
