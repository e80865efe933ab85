/*
 * Shows a wizard's HTML introduction page in the top half of a vertical split pane, and shows
 * pages opened from its links in the bottom half. The constructor builds the components, loads the
 * page chosen by the wizard type, then hooks the split-pane divider so the glass pane shows a
 * resize cursor while the pointer is over it. When a link in the top page is activated, the target
 * loads into the bottom pane and the top pane is scrolled through WizardConstants. If
 * WizardConstants reports an action for that link, it is published as an "htmlAction" property
 * change. Cursor feedback only happens once setGlassPane has supplied a glass pane; until then
 * every cursor change is skipped.
 */
package tsx.wizard.framework.panels;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import tsx.wizard.framework.utility.WizardConstants;

/**
 * It shows a Panel that is seperatet into two parts: the main part displays the
 * help page of the selected wizard.
 * The second, optional part displays a html page that was obtained by pushing a link
 * on the first html page.
 * Both parts can also be expanded and collapsed by one touch.
 *
 */
public class WizardIntroductionPanel extends JPanel {

    /**
     * Chooses the introduction resource in initIntroPage; only the values 1, 2 and 3 map to a
     * path.
     */
    private int wizType;
    /**
     * Supplied from outside through setGlassPane and null until then, so every cursor change
     * checks it before use.
     */
    private WizardGlassPane glassPane;

    /** Creates new form WizardIntroductionPanel */
    public WizardIntroductionPanel(int wiztype) {

        this.wizType = wiztype;

        // Must run before initIntroPage and before the divider lookup below, because both use the
        // editor pane and split pane that initComponents creates.
        this.initComponents();

        this.initIntroPage();

        //Add a mouse listener on the divider of the splitpane
        BasicSplitPaneDivider sd = ((BasicSplitPaneUI) this.introductionSplitPane.getUI()).getDivider();

        // The cast to BasicSplitPaneUI above requires a look and feel whose split-pane UI derives
        // from it; any other UI throws ClassCastException here.
        sd.addMouseListener(new MouseAdapter() {

            // Shows the resize cursor only while the split pane is one-touch-expandable.
            // showAdditionalHelp turns that on and hideAdditionalHelp turns it off.
            public void mouseEntered(MouseEvent me) {
                //hier cursor setzen
                if(WizardIntroductionPanel.this.glassPane != null && WizardIntroductionPanel.this.introductionSplitPane.isOneTouchExpandable()){
                    WizardIntroductionPanel.this.glassPane.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
                }
            }

            // Resets the cursor whether or not the pane is expandable, so a resize cursor set on
            // entry is always cleared on exit.
            public void mouseExited(MouseEvent me) {
                //hier default cursor
            if (WizardIntroductionPanel.this.glassPane != null) {
                WizardIntroductionPanel.this.glassPane.setCursor(Cursor.getDefaultCursor());
            }
            }
        });
    }

    /**
     * Initializes the Introduction File according to the given WizardType
     */
    private void initIntroPage() {

        String s = "";

        // Types 1, 2 and 3 each select a fixed resource path; any other type leaves s unchanged.
        if (this.wizType == 1) {
            s = "/CalibrationWizard/resources/?????????????????????????";
        }
        else if (this.wizType == 2) {
            s = "/GarviRa/resources/TrackingHelp/TrackingWizardIntroduction.html";
        }
        else if (this.wizType == 3) {
            s = "/GarviRa/resources/TwoWayHelp/TwoWayWizardIntroduction.html";
        }


        // The leading slash makes getResource resolve the path from the classpath root rather than
        // from this class's package.
        URL helpURL = WizardIntroductionPanel.class.getResource(s);
        // A missing resource gives a null URL, and displayURL then shows a "File Not Found" text
        // instead of failing.
        if (helpURL == null) {
            System.err.println("Couldn't open help file: " + s);
        }

        //Show it.
        displayURL(helpURL);
    }

    /**
     * displays the HTML Page in the main htmlPane
     * @param url is the URL of the HTML Page
     */
    public void displayURL(URL url) {
        try {
            if (url != null) {
                // Clears any child components from the pane before the new page replaces its
                // document.
                this.introductionMainEditorPane.removeAll();
                // JEditorPane.setPage may load the document asynchronously, so the content can
                // appear after this method returns.
                this.introductionMainEditorPane.setPage(url);

            } else { //null url
                this.introductionMainEditorPane.setText("File Not Found");
            }

        } catch (IOException e) {
            // On a read failure the pane keeps its previous content; the finally block repaints in
            // both outcomes.
            System.err.println("Attempted to read a bad URL: " + url);
        } finally {
            this.introductionMainEditorPane.repaint();
        }

    }

    /**
     * Hides the additional Help Frame.
     *
     * Note: This Method doesn't set the appropriate divider locetion
     * of the splitpane, this you must do yourself, maybe like this:
     *
     *<code>
     *  this.introductionSplitPane.setDividerLocation(this.introductionSplitPane.getLastDividerLocation());
     *</code>
     * may be you also want the divider one-touch-expandable again?
     *
     */
    private void hideAdditionalHelp() {
        // Detaches the bottom panel and disables one-touch expansion, which also stops the divider
        // listener from showing the resize cursor.
        this.introductionAdditionalScrollPane.setVisible(false);
        this.introductionSplitPane.remove(this.introductionAdditionalBackPanel);
        this.introductionSplitPane.setOneTouchExpandable(false);

    }

    /**
     * Shows the additional Help Frame.
     *
     * Note: This Method doesn't set the appropriate divider locetion
     * of the splitpane, this you must do yourself, maybe like this:
     *
     * <code>
     *  this.introductionSplitPane.setDividerLocation(this.introductionSplitPane.getLastDividerLocation());
     * </code>
     */
    private void showAdditionalHelp() {
        // Reattaches the same panel object that hideAdditionalHelp removed, so its editor pane
        // still holds the last page it loaded.
        this.introductionSplitPane.setBottomComponent(this.introductionAdditionalBackPanel);
        this.introductionSplitPane.setOneTouchExpandable(true);
        this.introductionAdditionalScrollPane.setVisible(true);
    }

    /**
     * Shows a hand cursor while the pointer is over a link and the default cursor otherwise; does
     * nothing until a glass pane is set.
     */
    private void setMouseOverCursor(boolean entered) {

        if (this.glassPane == null) {
            return;
        }

        if (entered) {
            this.glassPane.setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            this.glassPane.setCursor(Cursor.getDefaultCursor());
        }


    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // All components are created first because the setup calls below link them to each other.
        introductionSplitPane = new javax.swing.JSplitPane();
        introductionMainBackPanel = new javax.swing.JPanel();
        introductionMainScrollPane = new javax.swing.JScrollPane();
        introductionMainEditorPane = new javax.swing.JEditorPane();
        introductionAdditionalBackPanel = new javax.swing.JPanel();
        introductionAdditionalScrollPane = new javax.swing.JScrollPane();
        introductionAdditionalEditorPane = new javax.swing.JEditorPane();

        setBackground(new java.awt.Color(153, 153, 153));
        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        introductionSplitPane.setBackground(new java.awt.Color(153, 153, 153));
        introductionSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // The top pane receives 80 percent of any extra height: if the split pane grows by 100
        // pixels, the top gains 80 and the bottom 20.
        introductionSplitPane.setResizeWeight(0.8);
        introductionSplitPane.setDoubleBuffered(true);
        introductionSplitPane.setOneTouchExpandable(true);
        introductionSplitPane.setOpaque(false);
        introductionMainBackPanel.setLayout(new java.awt.BorderLayout());

        introductionMainScrollPane.setOpaque(false);
        introductionMainScrollPane.setPreferredSize(introductionMainBackPanel.getSize());
        introductionMainEditorPane.setBackground(new java.awt.Color(242, 242, 242));
        // A JEditorPane only fires hyperlink events while it is not editable, so the link handling
        // below depends on this setting.
        introductionMainEditorPane.setEditable(false);
        // With an HTMLEditorKit installed, setPage renders the loaded resource as HTML rather than
        // plain text.
        introductionMainEditorPane.setEditorKit(new javax.swing.text.html.HTMLEditorKit());
        introductionMainEditorPane.setDoubleBuffered(true);
        introductionMainEditorPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                introductionMainEditorPaneMouseExited(evt);
            }
        });
        introductionMainEditorPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                introductionMainEditorPaneComponentMoved(evt);
            }
        });
        // Sends link hover and activation events to introductionMainEditorPaneHyperlinkUpdate,
        // which drives the bottom pane.
        introductionMainEditorPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                introductionMainEditorPaneHyperlinkUpdate(evt);
            }
        });
        introductionMainEditorPane.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                introductionMainEditorPaneInputMethodTextChanged(evt);
            }
        });
        introductionMainEditorPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                introductionMainEditorPanePropertyChange(evt);
            }
        });

        introductionMainScrollPane.setViewportView(introductionMainEditorPane);

        introductionMainBackPanel.add(introductionMainScrollPane, java.awt.BorderLayout.CENTER);

        introductionSplitPane.setTopComponent(introductionMainBackPanel);

        introductionAdditionalBackPanel.setOpaque(false);
        introductionAdditionalBackPanel.setLayout(new java.awt.BorderLayout());

        introductionAdditionalScrollPane.setOpaque(false);
        introductionAdditionalScrollPane.setPreferredSize(introductionAdditionalBackPanel.getSize());
        introductionAdditionalEditorPane.setBackground(new java.awt.Color(242, 242, 242));
        introductionAdditionalEditorPane.setEditable(false);
        introductionAdditionalEditorPane.setEditorKit(new javax.swing.text.html.HTMLEditorKit());
        introductionAdditionalEditorPane.setDoubleBuffered(true);
        introductionAdditionalEditorPane.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                introductionAdditionalEditorPaneMouseExited(evt);
            }
        });
        introductionAdditionalEditorPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                introductionAdditionalEditorPaneComponentMoved(evt);
            }
        });
        // Links inside the bottom pane are handled separately, so following them keeps navigation
        // inside the bottom pane.
        introductionAdditionalEditorPane.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                introductionAdditionalEditorPaneHyperlinkUpdate(evt);
            }
        });
        introductionAdditionalEditorPane.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                introductionAdditionalEditorPanePropertyChange(evt);
            }
        });

        introductionAdditionalScrollPane.setViewportView(introductionAdditionalEditorPane);

        introductionAdditionalBackPanel.add(introductionAdditionalScrollPane, java.awt.BorderLayout.CENTER);

        // In a vertical split the right component is the bottom one, so the additional panel sits
        // below the main page.
        introductionSplitPane.setRightComponent(introductionAdditionalBackPanel);

        add(introductionSplitPane, java.awt.BorderLayout.CENTER);

    }

    /**
     * ENTERED and EXITED only switch the cursor. ACTIVATED loads the target into this same bottom
     * pane, and an IOException is logged at SEVERE level.
     */
    private void introductionAdditionalEditorPaneHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {

        if (evt.getEventType() == HyperlinkEvent.EventType.ENTERED) {

            this.setMouseOverCursor(true);

        } else if (evt.getEventType() == HyperlinkEvent.EventType.EXITED) {
            this.setMouseOverCursor(false);

        } else if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {
                System.out.println(evt.getSourceElement() + "\n" + evt.getURL());

                this.introductionAdditionalEditorPane.setPage(evt.getURL());
                // Revalidates the panel so the layout is recomputed for the newly loaded page.
                this.revalidate();

            } catch (IOException ex) {
                Logger.getLogger(WizardIntroductionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Hover events switch the cursor. Activation opens the target in the bottom pane and lets
     * WizardConstants map the link's path to a scroll position and an optional action.
     */
    private void introductionMainEditorPaneHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {

        if (evt.getEventType() == HyperlinkEvent.EventType.ENTERED) {

            this.setMouseOverCursor(true);

        } else if (evt.getEventType() == HyperlinkEvent.EventType.EXITED) {
            this.setMouseOverCursor(false);

        } else if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            try {

                String view = evt.getURL().getPath();

                // A bottom panel height of 0 means it is collapsed, for example through the
                // one-touch arrow; restoring the last divider location makes the new page visible.
                if (this.introductionAdditionalBackPanel.getSize().height == 0) {
                    this.introductionSplitPane.setDividerLocation(this.introductionSplitPane.getLastDividerLocation());
                }

                this.introductionAdditionalEditorPane.setPage(evt.getURL());

                // Both WizardConstants calls receive only the URL path of the link, taken above,
                // together with the main pane.
                WizardConstants.ScrollVisibleToLastLink(view,introductionMainEditorPane);

                String typeVal = WizardConstants.GetHTMLTypeAction(view, introductionMainEditorPane);

                if (typeVal != null) {
                    // Because the old value is null, firePropertyChange notifies listeners for
                    // every non-null typeVal, even when the same action repeats.
                    this.firePropertyChange("htmlAction", null, typeVal);
                }



            } catch (IOException ex) {
                Logger.getLogger(WizardIntroductionPanel.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Resets the cursor when the pointer leaves the pane, in case it leaves directly from a link.
     */
    private void introductionMainEditorPaneMouseExited(java.awt.event.MouseEvent evt) {
        this.setMouseOverCursor(false);
    }

    private void introductionAdditionalEditorPaneMouseExited(java.awt.event.MouseEvent evt) {
        this.setMouseOverCursor(false);
    }

    private void introductionAdditionalEditorPanePropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    private void introductionMainEditorPanePropertyChange(java.beans.PropertyChangeEvent evt) {
        
    }

    /**
     * Scrolling moves the editor pane inside its viewport, which fires componentMoved; repainting
     * the whole non-opaque panel redraws what lies behind it.
     */
    private void introductionMainEditorPaneComponentMoved(java.awt.event.ComponentEvent evt) {

        this.repaint();

    }

    private void introductionAdditionalEditorPaneComponentMoved(java.awt.event.ComponentEvent evt) {
        this.repaint();

    }

    private void introductionMainEditorPaneInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {

        System.out.println("btn test");
    }

    /**
     * Enables all cursor feedback in this panel; until this is called, isGlassPaneSet returns
     * false and cursor changes are skipped.
     */
    public void setGlassPane(WizardGlassPane glass) {
        this.glassPane = glass;
    }

    public boolean isGlassPaneSet() {
        return this.glassPane != null;
    }
    // Variables declaration
    private javax.swing.JPanel introductionAdditionalBackPanel;
    /**
     * Shows pages opened from links in either editor pane; only hyperlink activation and attach or
     * detach through the split pane change what it displays.
     */
    private javax.swing.JEditorPane introductionAdditionalEditorPane;
    private javax.swing.JScrollPane introductionAdditionalScrollPane;
    private javax.swing.JPanel introductionMainBackPanel;
    private javax.swing.JEditorPane introductionMainEditorPane;
    private javax.swing.JScrollPane introductionMainScrollPane;
    /**
     * Its top component holds the main back panel and its bottom component holds the additional
     * back panel, which hideAdditionalHelp and showAdditionalHelp detach and reattach.
     */
    private javax.swing.JSplitPane introductionSplitPane;
    // End of variables declaration
}
