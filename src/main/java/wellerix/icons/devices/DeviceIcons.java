/*
 * Loads each device icon once as a static image from the classpath and maps numeric device kind
 * and model codes to these icons. getDeviceIcon dispatches on the kind code to one per-family
 * lookup, which then switches on the model code. An unmatched kind returns the generic unknown
 * icon, while an unmatched model within a family returns that family's catch-all icon. The SIM,
 * XPort and the two reset icons are not returned by any lookup here and are reachable only as
 * fields.
 */
package wellerix.icons.devices;

import javax.swing.ImageIcon;

/**
 *
 * Store all device icons in one place.
 */
public class DeviceIcons
{
    //SIP Icons
    public final static ImageIcon sip2000 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2000.png"));
    /**
     * Every icon is created once, when the class is initialized, and the same instance is handed
     * to every caller.
     */
    public final static ImageIcon sip2100 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2100.png"));
    public final static ImageIcon sip2101 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2101.png"));
    public final static ImageIcon sip2150 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2150.png"));
    public final static ImageIcon sip2300 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2300.png"));
    public final static ImageIcon sip2900 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2900.png"));
    public final static ImageIcon sip2900Reset = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2900Reset.png"));
    public final static ImageIcon sip2902 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2902.png"));
    public final static ImageIcon sip2902Reset = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2902Reset.png"));
    public final static ImageIcon sip2x00 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sip/sip2x00.png"));
    
    //SIM Icons
    public final static ImageIcon sim1100 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/sim/sim1100.png"));

    //SNU Icons
    public final static ImageIcon snu7800 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/snu/snu7800.png"));
    /**
     * Catch-all for SNU models other than 0; its resource file is snu7x00.png.
     */
    public final static ImageIcon snu7xxx = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/snu/snu7x00.png"));

    //3WM Icons
    public final static ImageIcon twm7000 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/3wm/3wm7000.png"));
    /**
     * Fallback for 3WM models other than 0, loaded from the unknown 3WM image.
     */
    public final static ImageIcon twm7xxx = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/3wm/unknown3wm.png"));
    
    //SPG Icons
    public final static ImageIcon spg7000 = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/spg/spg7000.png"));
    public final static ImageIcon spg7xxx = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/spg/unknownspg.png"));

    //SPC Icons
    public final static ImageIcon spc7000Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/spc/spc7000Big.png"));
    public final static ImageIcon spc7100Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/spc/spc7100Big.png"));
    public final static ImageIcon uspc7000Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/spc/uspc7000Big.png"));

    //Rig Icons
    public final static ImageIcon ts2_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/ts-2.png"));
    public final static ImageIcon ts2s_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/ts-2s.png"));
    public final static ImageIcon ts4w_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/ts-4w.png"));
    public final static ImageIcon ts4n_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/ts-4n.png"));
    public final static ImageIcon ts5_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/ts-5.png"));
    public final static ImageIcon helix_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/helix.png"));
    public final static ImageIcon tsx_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/rig/tsx.png"));
    
    //XPort Icons
    public final static ImageIcon xPortIcon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/xport/resetIcon_32x32_2.png"));

    //Unknown device icon
    public final static ImageIcon unknown_Icon = new ImageIcon(DeviceIcons.class.getResource("/wellerix/icons/devices/unknownDevice.png"));

    /**
     * Return the icon matching the given device kind and model.
     * @param kind
     * @param model
     * @return the icon for the kind/model values, the unknown device icon if no kind matches
     */
    public static ImageIcon getDeviceIcon(int kind, int model)
    {
        // The kind codes look like single bits (1, 2, 4, 16, 32, 64), but the switch matches exact
        // values, so a combined value such as 6, or an unlisted one such as 8, returns the unknown
        // icon.
        switch(kind)
        {
            case 1: return  getRigIcon(model);
            case 2: return  getSpcIcon(model);
            case 4: return  getSipIcon(model);
            case 32: return  getTwmIcon(model);
            case 16: return  getSnuIcon(model);
            case 64: return  getSpgIcon(model);
            default: return unknown_Icon;
        }
    }//ENDM getDeviceIcon

    public static ImageIcon getSpcIcon(int model)
    {
        switch(model)
        {
            // Model 1 and every unlisted model, including 0, give the SPC 7000 icon.
            case 1: return spc7000Icon;
            case 2: return spc7100Icon;
            case 3: return uspc7000Icon;
            default: return spc7000Icon;
        }
    }//ENDM getSpcIcon

    /**
     * Get Rig Icon for default view.
     * @param model
     */
    public static ImageIcon getRigIcon(int model)
    {
        switch(model)
        {
            // Models 0 and 1 share the TS-2 icon; model 3, negative codes and every model above 6
            // except 13 fall through to the generic TS-X icon.
            case 0:
            case 1: return ts2_Icon;
            case 2: return ts2s_Icon;
            case 4: return ts4n_Icon;
            case 5: return ts4w_Icon;
            case 6: return ts5_Icon;
            case 13: return helix_Icon;
            default: return tsx_Icon;
        }
    }//ENDM getRigIcon

    public static ImageIcon getSipIcon(int model)
    {
        switch(model)
        {
            // Several codes share an icon: 4 and 7 give the 2100 image, 50, 51, 60 and 61 the
            // 2900, and 62 and 63 the 2902; any unlisted code, such as 1 or 30, gives the generic
            // 2x00 icon.
            case 0: return sip2000;
            case 4: return sip2100;
            case 7: return sip2100;
            case 5: return sip2101;
            case 10: return sip2150;
            case 20: return sip2300;
            case 50: return sip2900;
            case 51: return sip2900;
            case 60: return sip2900;
            case 61: return sip2900;
            case 62: return sip2902;
            case 63: return sip2902;
            default: return sip2x00;
        }
    }//ENDM getSipIcon

    public static ImageIcon getTwmIcon(int model)
    {
        switch(model)
        {
            // Only model 0 has its own image; the SPG and SNU lookups below follow the same
            // pattern.
            case 0: return twm7000;
            default: return twm7xxx;
        }
    }//ENDM getTwmIcon

    public static ImageIcon getSpgIcon(int model)
    {
        switch(model)
        {
            case 0: return spg7000;
            default: return spg7xxx;
        }
    }//ENDM getSpgIcon

    public static ImageIcon getSnuIcon(int model)
    {
        switch(model)
        {
            case 0: return snu7800;
            default: return snu7xxx;
        }        
    }//ENDM getSnuIcon
}//ENDC DeviceIcons
