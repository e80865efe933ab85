package cylavel.controls;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import cylavel.basics.WebConfigGuiDefaults;

/**
 * Label whose text can carry a placeholder of the form %...% that setControlValue fills in.
 */
public class WebConfigLabel extends JLabel
{
    private String original_text = ""; // text as given to the constructor
    private String replace_text = ""; // is used for argument replacing

	//-----------------------------------------------------------------------
    public void setControlValue(Object value) {
        if (value instanceof String) {
            String text = (String) value;
            // The "&permil;" entity is turned into the per-mille sign before display.
            text = text.replace("&permil;", "‰");
            replace_text = text; // remember what the arguments shall be
            // The check needs exactly three characters between the percent signs, but the
            // replacement pattern also matches two or more.
            if (original_text.matches(".*%...%.*")) {
                this.setText(original_text.replaceAll("%...*%", java.util.regex.Matcher.quoteReplacement(text)));
            } else {
                // Without a placeholder the new value replaces the whole text.
                this.setText(text);
            }
        }
    }

    public String getControlValue() {
        return replace_text; // arguments are of datatype String
    }
	//-----------------------------------------------------------------------
    
    public WebConfigLabel(String text, Object labelFor)
    {
        super(text);
        original_text = text;
        replace_text = "";
        setOpaque(true);
        this.setFont(WebConfigGuiDefaults.LABEL_INFO_FONT);
        setHorizontalAlignment(SwingConstants.LEFT);
    }
}
