package tsx.gui.components;

import javax.swing.JLabel;

/**
 * Label naming a device port: the port name as main text and, in a smaller font below it, what
 * the port is used for.
 */
public class PortLabel extends JLabel {

    private String textMain = "";
    private String textSub = "";

    public PortLabel() {
        super();
    }

    public void setTextMain(String textMain) {
        this.textMain = textMain;
        updateText();
    }

    /**
     * textSub must not be null, since updateText calls isEmpty on it.
     */
    public void setTextSub(String textSub) {
        this.textSub = textSub;
        updateText();
    }

    private void updateText() {
        // With no sub-text the label shows the main text alone, without HTML.
        if (textSub.isEmpty()) {
            setText(textMain);
        } else {
            setText("<html><b>" + textMain + "</b><br><small>" + textSub + "</small></html>");
        }
    }
}
