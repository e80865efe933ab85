package cylavel.basics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 *
 * This class will hold the default settings for the graphic elements
 * to have all graphic elements nicely consistent
 *
 */
public class WebConfigGuiDefaults {
    /* the states a control can be in */
    public static final String VALUECHANGED = "cvalue";
    /**
     * Marks a control whose value was refreshed, as opposed to changed by the user under
     * VALUECHANGED.
     */
    public static final String VALUEUPDATED = "uvalue";
    public static final String CLICKLABEL = "clicklabel";
    public static final String TAB_CHANGE = "tabchange";

    /** group types */
    public static final String GRP_TYPE_APPLY = "Apply";
    /**
     * Alongside GRP_TYPE_APPLY, these strings name how a group of controls passes its values on.
     */
    public static final String GRP_TYPE_INSTANT = "Instant";
    /** control type used by onChange of change-controls */
    public static final String GRP_TYPE_CHANGE = "Change";
    public static final String CLICKLABEL_TYPE = "Clicklabel";
    public static final String OP_PANEL_TYPE = "operatorpanel";

    /** Colors */
    public static final Color PANEL_NAME_COLOR = new Color(53, 53, 123);
    /**
     * Black background with white text is the normal colour scheme; disabled controls keep the
     * black background and grey out only the text.
     */
    public static final Color BACKGROUND_COLOR = new Color(0, 0, 0);
    public static final Color FOREGROUND_COLOR = new Color(255, 255, 255);
    public static final Color SELECTION_BACKGROUND_COLOR = new Color(172, 168, 153);
    public static final Color DISABLED_BACKGROUD_COLOR = new Color(0, 0, 0);
    public static final Color DISABLED_FOREGROUND_COLOR = new Color(172, 168, 153);
    public static final Color WARNING_FOREGROUND_COLOR = new Color(204, 0, 51);
    public static final Color INFO_BACKGROUND_COLOR = new Color(255, 255, 200);

    /** Borders */
    public static final Border ETCHED_BLACK_BORDER = BorderFactory.createBevelBorder(EtchedBorder.LOWERED, new Color(153, 153, 153), new Color(102, 102, 102), null, new Color(102, 102, 102));
    /**
     * Same bevel as the black border but in reds, so swapping the two flags an error without
     * changing the control's size.
     */
    public static final Border ETCHED_ERROR_BORDER = BorderFactory.createBevelBorder(EtchedBorder.LOWERED, new Color(203, 0, 0), new Color(152, 0, 0), null, new Color(152, 0, 0));
    /** Border for standard popup windows */
    public static final Border BEVEL_POPUP_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(102, 102, 102), null, null, new Color(102, 102, 102));
    /**
     * Like the popup border, but with light cyan highlights to mark the selected element.
     */
    public static final Border BEVEL_SELECT_BORDER = BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(102, 102, 102), new Color(128, 250, 255), new Color(128, 250, 255), new Color(102, 102, 102));


    /**
     * A method rather than a constant because MaskFormatter throws ParseException; each call
     * builds a new factory. The mask "###" takes three digits, one IP address octet per field.
     */
    public static final JFormattedTextField.AbstractFormatterFactory IP_FORMATTER() throws ParseException {return new DefaultFormatterFactory(new MaskFormatter("###"));};
    /**
     * These factories are shared, so every field using them shares one formatter. Integers have no
     * decimals; doubles always show three, so 2.5 appears as 2.500.
     */
    public static final JFormattedTextField.AbstractFormatterFactory INT_FORMATTER = new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0")));
    public static final JFormattedTextField.AbstractFormatterFactory DOUBLE_FORMATTER = new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000")));
    /**
     * These codes match the valueType numbers in WebConfigControl.getValueType; changing one
     * breaks that mapping.
     */
    public static final int FORMAT_INT = 0;
    public static final int FORMAT_DOUBLE = 1;
    public static final int FORMAT_TEXT = 2;
    public static final int FORMAT_BOOL = 3;
    public static final int FORMAT_IP = 4;
    /**
     * The mask is a long run of '*', so any character is accepted up to the mask length. It is a
     * method because the MaskFormatter constructor throws ParseException.
     */
    public static final JFormattedTextField.AbstractFormatterFactory TEXT_FORMATTER() throws ParseException {return new DefaultFormatterFactory(new MaskFormatter("******************************************************************************************************************************"));};


    /** default minimum group box size */
    public static final Dimension MIN_GROUPBOX_SIZE = new Dimension(320, 40);

    /** single line control size */
    public static final int SMALL_CTRL_HEIGHT = 10;
    /** single line control size */
    public static final int STANDARD_CTRL_HEIGHT = 16;
    /** double line control size */
    public static final int EXTENDED_CTRL_HEIGHT = 18;
    /** width of labels in text fields */
    public static final int DEFAULT_TEXT_WIDTH = 80;
    /** alignment in text-fields */
    public static final int DEFAULT_TEXT_ALIGN = SwingConstants.RIGHT;
    /** the maximum width a font should have */
    public static final int MAX_FONT_WIDTH = 11;
    /** the minimum width a font should have */
    public static final int MIN_FONT_WIDTH = 8;
    /** Insets for all labels */
    public static final Insets LABEL_INSETS = new Insets(2, 5, 2, 1);
    /** Insets for inner controls */
    public static final Insets CTRL_INSETS = new Insets(2, 1, 2, 0);
    /** Insets for page labels */
    public static final Insets LABEL_INSETS2 = new Insets(0, 1, 0, 1);
    /** Insets for all buttons */
    public static final Insets BUTTON_MARGIN = new Insets(0, 1, 0, 1);


    /* default fonts */
    private static final Font DIALOG_PLAIN_12 = new Font("Dialog", Font.PLAIN, 12);
    /**
     * Fonts are shared instances; the public fonts below alias these, so several roles change
     * together if one is edited.
     */
    private static final Font DIALOG_BOLD_12 = new Font("Dialog", Font.BOLD, 12);
    private static final Font DIALOG_PLAIN_11 = new Font("Dialog", Font.PLAIN, 11);
    private static final Font DIALOG_BOLD_11 = new Font("Dialog", Font.BOLD, 11);
    private static final Font DIALOG_ITALIC_12 = new Font("Dialog", Font.ITALIC, 12);
    private static final Font DIALOG_BOLDITALIC_12 = new Font("Dialog", Font.ITALIC + Font.BOLD, 12);
    private static final Font DIALOG_SMALL_BOLD_9 = new Font("Dialog", Font.BOLD, 9);

    /** font of all button texts */
    public static final Font BUTTON_FONT = DIALOG_PLAIN_11;
    /** font of warning labels */
    public static final Font LABEL_WARN_FONT = DIALOG_BOLD_12;
    /** font of info labels */
    public static final Font LABEL_INFO_FONT = DIALOG_SMALL_BOLD_9;
    /** font of standard labels */
    public static final Font LABEL_LINK_FONT = DIALOG_PLAIN_12;
    /** font of hover labels */
    public static final Font LABEL_HOVER_FONT = DIALOG_BOLD_12;
    /** font of pressed labels */
    public static final Font LABEL_PRESSED_FONT = DIALOG_PLAIN_12;
    /** font of check boxes */
    public static final Font CHECKBOX_FONT = DIALOG_PLAIN_12;
    /** font of group box title font */
    public static final Font GROUP_TITLE_FONT = DIALOG_BOLD_12;
    /** font of tab headers */
    public static final Font TAB_FONT = DIALOG_BOLD_11;
    /**
     * Combo boxes, text fields and spinners use the plain 12 point font, and combo headers the
     * italic one.
     */
    public static final Font COMBO_FONT = DIALOG_PLAIN_12;
    public static final Font COMBO_HEAD_FONT = DIALOG_ITALIC_12;
    public static final Font TEXT_FONT = DIALOG_PLAIN_12;
    public static final Font SPINNER_FONT = DIALOG_PLAIN_12;


    /** GridBagConstraints for control elements */
    public static GridBagConstraints CONTROL_CONS() {
        // Control in column 0, taking all spare horizontal weight, aligned to the east. A new
        // instance is returned each call because GridBagConstraints is mutable.
        return new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, CTRL_INSETS, 0, 0);
    }

    /** GridBagConstraints for labels */
    public static GridBagConstraints LABEL_CONS() {
        // Label in column 1 with no weight, aligned to the west, so it sits to the right of the
        // control.
        return new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, LABEL_INSETS, 0, 0);
    }


}
