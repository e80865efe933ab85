/*
 * Shows one firmware state provider as a framed panel: a header row holds a bold summary title and
 * an icon label, and below it an inner grid panel takes components that callers add. Clicking the
 * title, the icon or the header row flips the expanded flag. Every setter stores its value and
 * calls updateLayout, which hides the inner panel when collapsed and builds the header icon from
 * the state icon and the device icon. Callers add components with addResult and end with one call
 * to finish.
 */
package systemmanager.firmware;

import com.j3d.firmware.pack.defs.FirmwareStateProvider;
import com.j3d.gui.image.OverlayIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public final class FirmwareStatePanel extends JPanel {
    
    /**
     * Layout codes for the inner area: only BOX_Y stacks results in one column, while FLOW, BOX_X
     * and any other value put them in one row.
     */
    public static final int FLOW  = 0;
    public static final int BOX_X = 1;
    public static final int BOX_Y = 2;

    /**
     * Modes for createButton: MODE_IQ gets the IQ text, and every other mode falls through to the
     * update-all text.
     */
    private static final int MODE_IQ = 0;
    private static final int MODE_ALL = 1;
    
    /**
     * The panel counts as collapsed only when expanded is false and collapsible is true;
     * iconAlwaysVisible shows the state icon even while the panel is expanded.
     */
    private  boolean expanded = true;
    private boolean collapsible = true;
    private boolean iconAlwaysVisible = false;
    
    private final FirmwareStateProvider firmwareStateProvider;
    private final JLabel titleLabel;
    private final JLabel iconLabel;
    private final JToggleButton updateIqButton, updateAllButton;
    private final JPanel innerPanel;
    private int layout;
    private ImageIcon deviceIcon = null;

    public FirmwareStatePanel( FirmwareStateProvider firmwareStateProvider, int layout ) {
        this.firmwareStateProvider = firmwareStateProvider;
        this.layout = layout;

        
        innerPanel = new JPanel();
        innerPanel.setLayout( new GridBagLayout() );
        innerPanel.setOpaque(false);

        titleLabel = new JLabel( firmwareStateProvider.getSummary() );
        Font defaultFont = titleLabel.getFont();

        // Set bold style
        int defaultSize = defaultFont.getSize();
        titleLabel.setFont(defaultFont.deriveFont( Font.BOLD , defaultSize ) );

        // Add toggle listener
        titleLabel.addMouseListener(toggleListener);

        iconLabel = new JLabel();
        iconLabel.addMouseListener( toggleListener );

        updateIqButton = createButton(MODE_IQ);
        updateAllButton = createButton(MODE_ALL);
        
        JPanel upperPanel = new JPanel();
        upperPanel.setOpaque(false);
        upperPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
        upperPanel.add(iconLabel);
        upperPanel.add(titleLabel);
        // All three header parts share one listener, so a click anywhere in the header toggles
        // expansion.
        upperPanel.addMouseListener(toggleListener);
        
        setBorder( BorderFactory.createEtchedBorder() );
        setLayout( new BorderLayout(3,3) );
        add( upperPanel , BorderLayout.NORTH );

        add( innerPanel , BorderLayout.CENTER );
        
        // Sets the first header icon and inner-panel visibility from the default flags.
        updateLayout();
    }

    /**
     * Field initialisers run before the constructor body, so this listener is already non-null
     * when the constructor registers it, even though it is declared below.
     */
    private MouseListener toggleListener =
        new MouseAdapter() {
            @Override
            public void mouseClicked( MouseEvent e ){
                toggleExpanded();
            }
    };

    private JToggleButton createButton(int mode) {
        JToggleButton result = new JToggleButton();
        result.setMargin(new Insets(0,0,0,0));
        result.addActionListener( new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if( e.getSource() instanceof JToggleButton ){
                    JToggleButton btn = (JToggleButton) e.getSource();
                    selectForUpdate(mode, btn.isSelected());
                }
            }
        });

        switch(mode){
        case MODE_IQ:
            result.setText("IQ");
            result.setToolTipText("Update Devices that require update");
            break;
        default:
            result.setText("!!");
            result.setToolTipText("Update All devices");
        }
        
        return result;
    }
    
    private void selectForUpdate(int mode, boolean selected) {
    }
    
    /**
     * Each call appends after the earlier components through RELATIVE placement: in column 0 for
     * BOX_Y, otherwise in row 0.
     */
    public void addResult(Component comp){
        GridBagConstraints constraints = getConstraints();
        innerPanel.add( comp , constraints );
    }
    
    /**
     * Call once after the last addResult: the empty label takes all spare weight, which keeps the
     * results packed at the top-left instead of spread across the panel.
     */
    public void finish(){
        GridBagConstraints constraints = getConstraints();
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        innerPanel.add( new JLabel() , constraints );
    }

    /**
     * Returns a new constraints object on each call; filling along the cross axis gives a column
     * of results one shared width, or a row one shared height.
     */
    private GridBagConstraints getConstraints() {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        if( layout == BOX_Y ){
            constraints.gridx = 0;
            constraints.gridy = GridBagConstraints.RELATIVE;
            constraints.fill = GridBagConstraints.HORIZONTAL;
        } else {
            constraints.gridx = GridBagConstraints.RELATIVE;
            constraints.gridy = 0;
            constraints.fill = GridBagConstraints.VERTICAL;
        }
        return constraints;
    }


    @Override
    public void setBackground( Color bg ){
        super.setBackground(bg);

    }
    
    public void setExpanded( boolean expanded ){
        this.expanded = expanded;
        updateLayout();
    }

    /**
     * Example: with a device icon set, collapsible true and expanded false, the panel is
     * collapsed, the state icon is fetched, the device icon is used at full size, and the two are
     * overlaid. Once expanded with iconAlwaysVisible false, the state icon stays null and the
     * header shows only the device icon scaled to 24 by 24.
     */
    private void updateLayout() {
        boolean collapsed = (!expanded) && collapsible;

        innerPanel.setVisible( !collapsed );
        
        ImageIcon stateIcon = null;
        ImageIcon devIcon = null;
        
        if( collapsed || iconAlwaysVisible ){
            stateIcon = FirmwareManagerPanel.getIconAccordingToState(firmwareStateProvider.getFirmwareState());
        }

        if( deviceIcon != null ){
            if( collapsed ){
                devIcon = deviceIcon;
            }
            else{
                // Makes a fresh scaled copy on every call; the stored deviceIcon keeps its
                // original size.
                devIcon = new ImageIcon(deviceIcon.getImage().getScaledInstance(
                                                24,
                                                24,
                                                Image.SCALE_SMOOTH));
                        
            }
            
        }

        Icon titleIcon = null;
        if( stateIcon == null ){
            if( devIcon == null ){
                titleIcon = null;
            } else {
                titleIcon = devIcon;
            }
        } else {
            if( devIcon == null){
                titleIcon = stateIcon;
            } else{
                titleIcon = OverlayIcon.createIcon( devIcon , stateIcon );
            }
        }

        iconLabel.setIcon( titleIcon );
    }
    
    public boolean isExpanded() {
        return expanded;
    }
    
    /**
     * Goes through setExpanded so the icon and visibility are refreshed; with collapsible false
     * the flag flips but the panel never hides.
     */
    public void toggleExpanded() {
        setExpanded(!isExpanded());
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible( boolean collapsible ) {
        this.collapsible = collapsible;
        updateLayout();
    }

    public boolean isIconAlwaysVisible() {
        return iconAlwaysVisible;
    }

    public void setIconAlwaysVisible( boolean iconAlwaysVisible ) {
        this.iconAlwaysVisible = iconAlwaysVisible;
        updateLayout();
    }

    public ImageIcon getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon( ImageIcon deviceIcon ) {
        this.deviceIcon = deviceIcon;
        updateLayout();
    }

    /**
     * Overloads JPanel's setLayout(LayoutManager), so the constructor's BorderLayout call does not
     * reach it; the new code only affects components added later, because getConstraints reads it
     * on each addResult.
     */
    public void setLayout( int layout ) {
        this.layout = layout;
        updateLayout();
    }

}
