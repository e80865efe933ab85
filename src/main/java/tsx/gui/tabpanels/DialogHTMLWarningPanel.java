package tsx.gui.tabpanels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;
import javax.swing.text.html.HTMLEditorKit;

/**
 *
 * This class is a JPanel which implements a warning Dialog with html support
 * and support for severity levels. It can also be used to show simple text
 * without html.
 * If the HTMLPane can't be loaded warning are just shown as Label.
 *
 */
public class DialogHTMLWarningPanel extends javax.swing.JPanel{
     /**
      * Severity 1 is error, 2 is warning and 3 is info. Any other value gets no border and an
      * empty label.
      */
     private int severityLevel = 3;
     private String path;

    public DialogHTMLWarningPanel(String htmlPath, int severityLevel, boolean paintBorder){
        initComponents();
        this.severityLevel = severityLevel;
        this.path = htmlPath;
        if(paintBorder){
            drawBorder(this.severityLevel);
        }
        htmlEditorPane.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // JEditorPane reports a finished page load as the "page" property. That event is
                // passed on so the owner can react once the HTML has been shown.
                if(evt.getPropertyName().equalsIgnoreCase("page")) {
                    firePropertyChange("page", null, true);
                }
            }

        });
        // Loading runs last, so the scroll pane already exists if the label fallback has to
        // replace it, and the page listener is already attached before any page loads.
        loadHTML();
    }

    /**
     * Load an HTML page
     */
    private void loadHTML(){
        // A null path, or one not ending in ".html", never reaches the editor pane. Only the plain
        // severity label is shown.
        if(path==null || !path.endsWith(".html")){
            showBackupWarning(severityLevel);
            return;
        }
        // Tries to open the warning file
        URL helpURL = LoadFactoryDefaultLutsPanel.class.getResource(path);
        // A path missing from the classpath is only logged. The panel keeps its empty editor pane
        // and does not fall back to the label.
        if (helpURL == null) {
            System.err.println("Unable to open warning file: " + path);
        } else {
            try {
                htmlEditorPane.setPage(helpURL);
            } catch (IOException ex) {
                System.out.println("IOException while trying to load html warning from " + path);
                // A failed read swaps the empty HTML view for the text label of the current
                // severity.
                showBackupWarning(severityLevel);
            }
        }
    }


    /**
     * Draws a border depending on the current severity Level.
     */
    private void drawBorder(int severityLevel){
            // Border colours per severity: red for 1, pale yellow for 2, blue for 3. Any other
            // level removes the border.
            switch (severityLevel) {
                case 1:
                    this.setBorder(new LineBorder(new Color(255, 0, 0), 1, true));
                    break;
                case 2:
                    this.setBorder(new LineBorder(new Color(255, 255, 153), 1, true));
                    break;
                case 3:
                    this.setBorder(new LineBorder(new Color(104, 104, 255), 1, true));
                    break;
                default:
                    this.setBorder(null);
                    break;
            }
    }

    /**
     * Shows a simple text label, if the html page can't be loaded properly.
     */
   private void showBackupWarning( int severityLevel ){
        // The label takes the CENTER slot that the scroll pane held, so the HTML view is gone for
        // good.
        remove(htmlScrollPane);
        String defaultMsg = "";
            switch (severityLevel) {
                case 1:
                    defaultMsg = "An Error has occured";
                    break;
                case 2:
                    defaultMsg = "Warning - Be careful to continue";
                    break;
                case 3:
                    defaultMsg = "Info";
                    break;
                default:
                    break;
            }//end of switch statement
        this.add( new JLabel(defaultMsg), BorderLayout.CENTER);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        htmlScrollPane = new javax.swing.JScrollPane();
        htmlEditorPane = new javax.swing.JEditorPane();

        setLayout(new java.awt.BorderLayout());

        htmlScrollPane.setBorder(null);
        htmlScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        htmlEditorPane.setBorder(null);
        htmlEditorPane.setEditable(false);
        htmlEditorPane.setEditorKit(new HTMLEditorKit());
        htmlEditorPane.setRequestFocusEnabled(false);
        htmlScrollPane.setViewportView(htmlEditorPane);

        add(htmlScrollPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Set a new level
     * @param level
     * @param paintBorder
     */
    public void setSeverityLevel(int level, boolean paintBorder){
        // The level is stored even when no border is painted. A label already shown keeps its old
        // text.
        severityLevel = level;
        if(paintBorder){
            drawBorder(level);
        }
    }

    public int getSeverityLevel(){
        return severityLevel;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JEditorPane htmlEditorPane;
    private javax.swing.JScrollPane htmlScrollPane;
    // End of variables declaration//GEN-END:variables

}
