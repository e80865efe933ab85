/*
 * Static helpers that build HTML fragments for tooltip text by joining strings. basicLayout wraps
 * text in font tags for color (white by default), sans serif face and relative size -1, and html
 * wraps text in html tags. The inline helpers wrap text in bold, italic, underline, big, small or
 * color tags. No text is escaped, so callers can pass markup through as it is.
 */
package basicComponents.tooltip;

import java.awt.Color;

public class JTooltipHtmlBuilder
{
    /**
     * The alignment constants index alignmentString, so only 0 to 2 are valid; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    private static final String[] alignmentString =
    {
        "left", "center", "right"
    };
    public static final String fontColorBlack = "<font color=\"black\">";
    public static final String basicFontColor = "<font color=\"white\">";
    public static final String basicFontType = "<font face=\"sans serif\">";
    public static final String basicFontSizeRel = "<font size=\"-1\">";

    private static String startBasicLayout()
    {
        return basicFontColor + basicFontType + basicFontSizeRel;
    }

    private static String endBasicLayout()
    {
        return "</font>";
    }

    private static String startBasicLayout(Color fontColor)
    {
        // For example, Color(0, 180, 255) produces the opening tag font color="#00b4ff".
        return "<font color=\"#" + getColorAsHexString(fontColor) + "\">" + basicFontType + basicFontSizeRel;
    }

    public static String basicLayout(String s)
    {
        return startBasicLayout() + s + endBasicLayout();
    }

    public static String basicLayout(String s, Color fontColor)
    {
        return startBasicLayout(fontColor) + s + endBasicLayout();
    }

    public static String html(String s)
    {
        return "<html>" + s + "</html>";
    }

    public static String htmlBasicLayout(String s)
    {
        return html(basicLayout(s));
    }

    public static String htmlBasicLayout(String s, Color fontColor)
    {
        return html(basicLayout(s, fontColor));
    }

    public static String addHorizontalRuler(int width, int size, int alignment)
    {
        // The base font tags are reopened after the rule. For example, width 100, size 2 and
        // ALIGNMENT_CENTER give hr width="100" size="2" align="center".
        return "<hr width=\"" + width + "\" size=\"" + size + "\" align=\"" + alignmentString[alignment] + "\">" + startBasicLayout();
    }

    public static String addImage(String fileName, int alignment)
    {
        // The image is looked up under the tooltip images resource folder; if it is not found,
        // getResource returns null and "null" ends up in the src attribute.
        return "<div align=\"" + alignmentString[alignment] + "\"><img src=\"" + JTooltipHtmlBuilder.class.getResource("/basicComponents/tooltip/images/" + fileName) + "\"></div>";
    }

    public static String addNewLine()
    {
        return "<br>";
    }

    public static String bold(String s)
    {
        // Like the other inline wrappers, this pads the text with a space inside each tag.
        return "<b> " + s + " </b>";
    }

    public static String cursive(String s)
    {
        return "<i> " + s + " </i>";
    }

    public static String underlined(String s)
    {
        return "<u> " + s + " </u>";
    }

    public static String big(String s)
    {
        return "<big> " + s + " </big>";
    }

    public static String small(String s)
    {
        return "<small> " + s + " </small>";
    }

    public static String color(String s, Color c)
    {
        return "<font color=\"#" + getColorAsHexString(c) + "\">" + s + "</font>";
    }

    private static String getColorAsHexString(Color c)
    {
        // Each channel becomes two lowercase hex digits, giving six characters without a leading
        // "#".
        return String.format("%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
    }
}
