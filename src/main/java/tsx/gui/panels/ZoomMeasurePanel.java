/*
 * Swing panel that measures a lens's focal length from a rectangle the user marks on an image of a
 * printed target of known size. The rectangle's pixel size is converted to millimetres by the
 * pixel pitch and scaled by the target distance, giving focal lengths along X and Y and their
 * average. Changes to the selection, target, pitch or distance all lead into calcFocalLen. While
 * attached to a StateUpdate, the panel registers an "ovr" parameter, observes it to keep the
 * overlay button label in step, and sends the selection rectangle as commands. A linked lens
 * editor receives the zoom rail's position and, on Set, a node carrying the measured focal length;
 * property-change events report both values to other listeners.
 */
package tsx.gui.panels;

import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import zennotra.tb2basics.StateUpdate;

import tsx.gui.components.RectSelector;
import tsx.utility.VisibilityListener;

/**
 * Observes the StateUpdate so that overlay changes made elsewhere update the button label.
 * Registration is switched on and off by setStateUpdate and by the onShow and onHide runnables.
 */
public class ZoomMeasurePanel extends javax.swing.JPanel implements Observer {

    /**
     * Property fired by the Set button, carrying the averaged focal length in millimetres as the
     * new value.
     */
    public static final String PROP_SET_ZOOM_MM = "setzoom_mm";
    /**
     * Property fired again whenever the zoom rail reports a "valueChange", passing on the rail's
     * old and new values unchanged.
     */
    public static final String PROP_SET_ZOOM_INC = "setzoom_inc";
    /**
     * Value of the "ovr" state parameter that update treats as overlay on; any other value, not
     * just 0, reads as off.
     */
    private static final int PARAM_OVR_ENABLED=8;
    /**
     * Value written to "ovr" when the panel registers the parameter and when the overlay button
     * turns it off.
     */
    private static final int PARAM_OVR_DISABLED=0;
    private StateUpdate stateUpdate;
    /**
     * Last averaged focal length from calcFocalLen, already rounded to two decimals; Set sends
     * this stored value rather than recomputing it.
     */
    private double focalLength;
    private CustomLensLutEditorPanel editor=null;
    private VisibilityListener visi;
    /**
     * Cached overlay state from the last update. The button handler decides which way to toggle
     * from this value, so both the label and the toggle reflect what StateUpdate last reported.
     */
    private boolean ovlEnabled=false;
    /**
     * Guards startUpdating and stopUpdating so the parameter and observer are registered at most
     * once and removed only when registered.
     */
    private boolean updating=false;

    /**
     * Printed target of known physical size in millimetres; calcFocalLen divides the imaged size
     * by its width and height. Every default entry keeps a 16:9 ratio.
     */
    private class TargetDefinition {
        String name;
        int width;
        int height;

        public TargetDefinition(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            // Example: name "C" with 480 and 270 gives "C: 480mm x 270 mm".
            return name + ": " + width + "mm x " + height + " mm";
        }
    }

    /**
     * Camera sensor description used to preset the pixel-pitch rail; the pitch is in nanometres.
     */
    private class ImagerDefinition {
        String name;
        int pxPitchNm;
        double diagonalInch;

        public ImagerDefinition(String name, int pxPitchNm, double diagonalInch) {
            this.name = name;
            this.pxPitchNm = pxPitchNm;
            this.diagonalInch = diagonalInch;
        }

        /**
         * Returns the stored pitch when nonzero; otherwise it derives the pitch from the diagonal,
         * assuming a 1920 x 1080 pixel grid.
         */
        int getPixelPitchNm() {
            if (pxPitchNm != 0) {
                return pxPitchNm;
            }
            else {
                double x=1920;
                double y=1080;         
                // Pixel diagonal: sqrt(1920² + 1080²) is about 2202.9 pixels.
                double d=Math.sqrt(x*x+y*y);
                // 2.54e7 converts inches to nanometres. A 2/3 inch diagonal gives about 1.693e7
                // nm, and dividing by 2202.9 gives about 7687 nm per pixel.
                double diagonalNm=2.54e7*diagonalInch;
                return (int)Math.round(diagonalNm/d);
            }
        }
        
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Lens entry labelled by its shortest focal length in millimetres.
     */
    private class LensDefinition {

        public double minFocalLength;

        public LensDefinition(double minFocalLength) {
            this.minFocalLength = minFocalLength;
        }

        @Override
        public String toString() {
            // The double prints with a decimal point, so 8 shows as "z_min ~= 8.0mm".
            return "z_min ~= " + minFocalLength + "mm";
        }
    }
    /**
     * autoDistance also reads the first entry directly as the reference target width, and the
     * target combo shows this same array, so reordering it affects both.
     */
    private final TargetDefinition defaultTargets[] = {
        new TargetDefinition("White Board", 960, 540),
        new TargetDefinition("A", 800, 450),
        new TargetDefinition("B", 640, 360),
        new TargetDefinition("C", 480, 270),
        new TargetDefinition("D", 400, 225),
        new TargetDefinition("E", 320, 180),
        new TargetDefinition("F", 240, 135),
        new TargetDefinition("G", 160, 90),
        new TargetDefinition("H", 96, 54),
        new TargetDefinition("I", 64, 36),
        new TargetDefinition("J", 32, 18),
        new TargetDefinition("K", 16, 9)
    };
    /**
     * The only default entry has a nonzero pitch, so getPixelPitchNm returns 5000 for it and never
     * reaches the diagonal formula.
     */
    private final ImagerDefinition defaultImagers[] = {
        new ImagerDefinition("Sony F950", 5000, 2.0/3.0),
    };
    /**
     * Shortest focal lengths, doubling from 4 to 128 mm.
     */
    private final LensDefinition defaultLenses[] = {
        new LensDefinition(4),
        new LensDefinition(8),
        new LensDefinition(16),
        new LensDefinition(32),
        new LensDefinition(64),
        new LensDefinition(128)
    };
    /**
     * Each model wraps one of the arrays above, so the combo boxes show their entries through each
     * definition's toString.
     */
    private final ComboBoxModel defaultTargetsModel = new DefaultComboBoxModel(defaultTargets);
    private final ComboBoxModel defaultImagersModel = new DefaultComboBoxModel(defaultImagers);
    private final ComboBoxModel defaultLensesModel = new DefaultComboBoxModel(defaultLenses);

    public StateUpdate getStateUpdate() {
        return stateUpdate;
    }

    /**
     * The identity check avoids a needless unregister and register cycle. Otherwise the observer
     * and "ovr" registration move from the old StateUpdate to the new one, and passing null just
     * detaches.
     */
    public void setStateUpdate(StateUpdate stateUpdate) {
        if (this.stateUpdate == stateUpdate)
            return;
        stopUpdating();
        this.stateUpdate = stateUpdate;
        startUpdating();
    }

    /**
     * Only undoes what startUpdating did, so calling it twice, or with no StateUpdate, does
     * nothing.
     */
    private void stopUpdating() {
        if (stateUpdate!=null && updating) {
            stateUpdate.removeFromUpdate("ovr");;
            stateUpdate.deleteObserver(this);
            updating=false;
        }
    }

    /**
     * Registers "ovr" with the disabled value first, then asks for it to be kept updated and
     * observes changes; update reads that parameter.
     */
    private void startUpdating() {
        if (stateUpdate!=null && !updating) {
            stateUpdate.addParameter("ovr", PARAM_OVR_DISABLED);
            stateUpdate.addToUpdate("ovr");
            stateUpdate.addObserver(this);
            updating=true;
        }
    }

    /**
     * Passed to the VisibilityListener built in the constructor. It reattaches to the current
     * StateUpdate, and does nothing if the panel is already attached.
     */
    private Runnable onShow=new Runnable() {

        @Override
        public void run() {
            startUpdating();
        }
    };
    /**
     * Counterpart of onShow: detaches from the StateUpdate but keeps the stateUpdate reference, so
     * onShow can reattach later.
     */
    private Runnable onHide=new Runnable() {
        @Override
        public void run() {
            stopUpdating();
        }
    };

    /**
     * Called by StateUpdate as an Observer. It ignores its arguments, rereads "ovr", and touches
     * the button only when the enabled state actually changes. The label names the action the
     * button will take next.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (stateUpdate!=null) {
            boolean ovlEnabledNew=stateUpdate.getIntParam("ovr")==PARAM_OVR_ENABLED;
            if (ovlEnabledNew!=ovlEnabled) {
                ovlEnabled=ovlEnabledNew;
                if (ovlEnabled) {
                    ovlBtn.setText("Disable Overlay");
                }
                else {
                    ovlBtn.setText("Enable Overlay");
                }
            }
        }
    }

    public CustomLensLutEditorPanel getEditor() {
        return editor;
    }

    /**
     * Moves the "HorChange" listener from the old editor to the new one. Before listening, it
     * copies the editor's current X position onto the zoom rail so both start in step.
     */
    public void setEditor(CustomLensLutEditorPanel editor) {
        if (this.editor != null) {
            this.editor.removePropertyChangeListener(edPropChange);
        }
        this.editor = editor;
        if (this.editor != null) {
            zoomRail.setValue(editor.getXPosition());
            editor.addPropertyChangeListener(edPropChange);
        }
    }

    public ZoomMeasurePanel() {
        // initComponents must run first because the following calls read the imager combo and the
        // selector. autoPixelPitch then sets the pitch from the selected imager, and
        // updateSelection fills the fields and computes an initial focal length.
        initComponents();
        autoPixelPitch();
        updateSelection();
        visi=new VisibilityListener(this, onShow, onHide);
    }

    /**
     * Keeps the zoom rail following the editor's horizontal position; the event's new value must
     * be an Integer or the cast throws.
     */
    private PropertyChangeListener edPropChange = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("HorChange".equalsIgnoreCase(evt.getPropertyName())) {
                zoomRail.setValue((Integer) evt.getNewValue());
            }
        }
    };

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout: options along the bottom, the selection image and zoom rail in the centre, and
        // the measurement values on the right.
        optionPanel = new JPanel();
        pixelPitchRail = new RailControl();
        targetDistRail = new RailControl();
        targetDistLbl = new JLabel();
        pixelPitchLbl = new JLabel();
        btnPanel = new JPanel();
        ovlBtn = new JButton();
        camCombo = new JComboBox();
        selectPanel = new JPanel();
        rectSelector = new RectSelector();
        zoomRail = new RailControl();
        measurePanel = new JPanel();
        valuesPanel = new JPanel();
        targetSelectCombo = new JComboBox();
        jPanel1 = new JPanel();
        x1Field = new JTextField();
        x2Field = new JTextField();
        y1Field = new JTextField();
        y2Field = new JTextField();
        focalLenXTxt = new JTextField();
        focalLenXLbl = new JLabel();
        targetSelectLabel = new JLabel();
        fillLabel = new JLabel();
        focalLenYTxt = new JTextField();
        focalLenYLbl = new JLabel();
        focalLenATxt = new JTextField();
        focalLenALbl = new JLabel();
        measureBtnPanel = new JPanel();
        setButton = new JButton();
        jPanel2 = new JPanel();
        pdfButton = new JButton();

        setLayout(new BorderLayout());

        optionPanel.setBorder(BorderFactory.createTitledBorder("Options"));
        optionPanel.setLayout(new GridBagLayout());

        // Pixel pitch in nanometres, from 1 to 50000; calcFocalLen divides it by 1e6 to get
        // millimetres.
        pixelPitchRail.setDef(5000);
        pixelPitchRail.setMax(50000);
        pixelPitchRail.setMin(1);
        pixelPitchRail.setShowinfo(true);
        pixelPitchRail.setValue(5000);
        pixelPitchRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                pixelPitchRailPropertyChange(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        optionPanel.add(pixelPitchRail, gridBagConstraints);

        // Target distance in millimetres, from 100 to 20000, starting at 1000.
        targetDistRail.setMax(20000);
        targetDistRail.setMin(100);
        targetDistRail.setShowinfo(true);
        targetDistRail.setValue(1000);
        targetDistRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                targetDistRailPropertyChange(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        optionPanel.add(targetDistRail, gridBagConstraints);

        targetDistLbl.setText("Target Distance[mm]");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionPanel.add(targetDistLbl, gridBagConstraints);

        pixelPitchLbl.setText("Pixel Pitch (nm)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        optionPanel.add(pixelPitchLbl, gridBagConstraints);

        btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        ovlBtn.setText("Enable Overlay");
        ovlBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ovlBtnActionPerformed(evt);
            }
        });
        btnPanel.add(ovlBtn);

        // Spans all three columns so the overlay button sits at the right, below the rails.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        optionPanel.add(btnPanel, gridBagConstraints);

        camCombo.setModel(defaultImagersModel);
        camCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                camComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        optionPanel.add(camCombo, gridBagConstraints);

        add(optionPanel, BorderLayout.SOUTH);

        selectPanel.setBorder(BorderFactory.createTitledBorder("Selection"));
        selectPanel.setLayout(new BorderLayout());

        rectSelector.setBackground(new Color(0, 0, 0));
        rectSelector.setForeground(new Color(255, 255, 255));
        rectSelector.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                rectSelectorPropertyChange(evt);
            }
        });

        GroupLayout rectSelectorLayout = new GroupLayout(rectSelector);
        rectSelector.setLayout(rectSelectorLayout);
        rectSelectorLayout.setHorizontalGroup(
            rectSelectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 384, Short.MAX_VALUE)
        );
        rectSelectorLayout.setVerticalGroup(
            rectSelectorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 184, Short.MAX_VALUE)
        );

        selectPanel.add(rectSelector, BorderLayout.CENTER);

        zoomRail.setInfo("Zoom");
        zoomRail.setShowinfo(true);
        zoomRail.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                zoomRailPropertyChange(evt);
            }
        });
        selectPanel.add(zoomRail, BorderLayout.SOUTH);

        add(selectPanel, BorderLayout.CENTER);

        measurePanel.setBorder(BorderFactory.createTitledBorder("Measure"));
        measurePanel.setLayout(new BorderLayout());

        valuesPanel.setLayout(new GridBagLayout());

        targetSelectCombo.setModel(defaultTargetsModel);
        targetSelectCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                targetSelectComboActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        valuesPanel.add(targetSelectCombo, gridBagConstraints);

        // Four fields in two rows; updateSelection fills them in order with the selection's x, y,
        // width and height.
        jPanel1.setLayout(new GridLayout(2, 2, 2, 2));

        jPanel1.add(x1Field);

        jPanel1.add(x2Field);

        jPanel1.add(y1Field);

        jPanel1.add(y2Field);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        valuesPanel.add(jPanel1, gridBagConstraints);

        focalLenXTxt.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        valuesPanel.add(focalLenXTxt, gridBagConstraints);

        focalLenXLbl.setText("Focal Length X [mm]");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        valuesPanel.add(focalLenXLbl, gridBagConstraints);

        targetSelectLabel.setText("Target Selection");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        valuesPanel.add(targetSelectLabel, gridBagConstraints);

        // An empty label that takes all the vertical weight, pushing the value rows to the bottom
        // of the panel.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        valuesPanel.add(fillLabel, gridBagConstraints);

        focalLenYTxt.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        valuesPanel.add(focalLenYTxt, gridBagConstraints);

        focalLenYLbl.setText("Focal Length Y [mm]");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        valuesPanel.add(focalLenYLbl, gridBagConstraints);

        focalLenATxt.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        valuesPanel.add(focalLenATxt, gridBagConstraints);

        focalLenALbl.setText("Focal Length Avg [mm]");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        valuesPanel.add(focalLenALbl, gridBagConstraints);

        measurePanel.add(valuesPanel, BorderLayout.CENTER);

        measureBtnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        setButton.setText("Set");
        setButton.setMargin(new Insets(2, 2, 2, 2));
        setButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setButtonActionPerformed(evt);
            }
        });
        measureBtnPanel.add(setButton);

        measurePanel.add(measureBtnPanel, BorderLayout.SOUTH);

        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 1, 1));

        // The icon is loaded from the classpath; if the resource is missing, getResource returns
        // null and building the ImageIcon fails.
        pdfButton.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/expert.png")));
        pdfButton.setText("Info");
        pdfButton.setMargin(new Insets(2, 2, 2, 2));
        pdfButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pdfButtonActionPerformed(evt);
            }
        });
        jPanel2.add(pdfButton);

        measurePanel.add(jPanel2, BorderLayout.NORTH);

        add(measurePanel, BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only "selection" events matter; other property changes from the selector are ignored.
     */
    private void rectSelectorPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_rectSelectorPropertyChange
        if ("selection".equalsIgnoreCase(evt.getPropertyName())) {
            updateSelection();
        }
    }//GEN-LAST:event_rectSelectorPropertyChange

    /**
     * Reads the selection, rounds it to whole pixels and shows it. When attached, it pushes the
     * rectangle as four commands, then recomputes the focal length.
     */
    private void updateSelection() {
        RectSelector.Rectangle sel = rectSelector.getSelection();
        String x=String.valueOf((int) Math.round(sel.x1));
        String y=String.valueOf((int) Math.round(sel.y1));
        // Bounds are inclusive, so x1=10 and x2=19 give a width of 10.
        String w=String.valueOf((int) Math.round(sel.x2 - sel.x1 + 1));
        String h=String.valueOf((int) Math.round(sel.y2 - sel.y1 + 1));
        x1Field.setText(x);
        x2Field.setText(y);
        y1Field.setText(w);
        y2Field.setText(h);
        if (stateUpdate!=null){
            // Each command is a fixed prefix followed by the decimal value, sent in x, y, width,
            // height order.
            stateUpdate.sendCommand("[%ipx"+x+"]");
            stateUpdate.sendCommand("[%ipy"+y+"]");
            stateUpdate.sendCommand("[%ipw"+w+"]");
            stateUpdate.sendCommand("[%iph"+h+"]");
        }
        calcFocalLen();
    }

    /**
     * Only writes the requested state; the label changes later, when update sees the new "ovr"
     * value. Does nothing without a StateUpdate.
     */
    private void ovlBtnActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ovlBtnActionPerformed
        if (stateUpdate != null) {
            if (ovlEnabled) {
                stateUpdate.setParam("ovr", PARAM_OVR_DISABLED);
            }
            else {
                stateUpdate.setParam("ovr", PARAM_OVR_ENABLED);
            }
        }
    }//GEN-LAST:event_ovlBtnActionPerformed

    private void targetSelectComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_targetSelectComboActionPerformed
        calcFocalLen();
    }//GEN-LAST:event_targetSelectComboActionPerformed

    private void pixelPitchRailPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_pixelPitchRailPropertyChange
        calcFocalLen();
    }//GEN-LAST:event_pixelPitchRailPropertyChange

    private void targetDistRailPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_targetDistRailPropertyChange
        calcFocalLen();
    }//GEN-LAST:event_targetDistRailPropertyChange

    /**
     * Adds a node at the editor's current position, gives it the last measured focal length, then
     * announces the value. Because the old value is 0.0, no event is delivered when focalLength is
     * also 0.0, since equal old and new values suppress the event.
     */
    private void setButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_setButtonActionPerformed
        if (editor != null) {
            editor.addNode();
            editor.setYValue(focalLength);
        }
        firePropertyChange(PROP_SET_ZOOM_MM, 0.0, focalLength);
    }//GEN-LAST:event_setButtonActionPerformed

    /**
     * Acts only on "valueChange" events. The editor's X position follows the rail, and the same
     * old and new values are fired again under PROP_SET_ZOOM_INC.
     */
    private void zoomRailPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_zoomRailPropertyChange
        if ("valueChange".equalsIgnoreCase(evt.getPropertyName())) {
            if (editor != null) {
                editor.setXPosition(zoomRail.getValue());
            }
            firePropertyChange(PROP_SET_ZOOM_INC, evt.getOldValue(), evt.getNewValue());
        }
    }//GEN-LAST:event_zoomRailPropertyChange

    /**
     * Selecting another imager replaces the value on the pixel-pitch rail.
     */
    private void camComboActionPerformed(ActionEvent evt) {//GEN-FIRST:event_camComboActionPerformed
        autoPixelPitch();
    }//GEN-LAST:event_camComboActionPerformed

    /**
     * Shows an info dialog with an HTML description and a link whose path, relative to the working
     * directory, is passed unchanged as the URI.
     */
    private void pdfButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_pdfButtonActionPerformed
        String title="Zoom Measurement Chart";
        String text="<html><p><b>Zoom Measurement Chart</b></p>"
                + "<p>This tool is intended to be used in conjunction with the Northwind Zoom measurement chart.</p><p>Please print out unscaled on A1 size paper.</p>";
        String link="./lib/ZoomTarget.pdf";
        String linktext="Open ZoomTarget.pdf";
        showChartPanel(title, text, link, linktext);
    }//GEN-LAST:event_pdfButtonActionPerformed

    /**
     * Builds a modal info dialog: the HTML text above a bordered label with a hand cursor that
     * acts as a link. The call blocks until the dialog is dismissed.
     */
    public void showChartPanel(String title, String text, String link, String linktext) {
        JLabel downlink=new JLabel(linktext);
         final Color defaultFG=new Color(0,0,128);
        final Color mouseoverFG=Color.BLUE;
        downlink.setHorizontalAlignment(SwingConstants.CENTER);
        downlink.setBackground(Color.white);
        downlink.setOpaque(true);
        downlink.setBorder(new LineBorder(defaultFG,2));
        downlink.setEnabled(true);
        downlink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        downlink.setForeground(defaultFG);
        downlink.setFont(downlink.getFont().deriveFont(Font.BOLD));
        // Hovering swaps between two blues. A click opens the link with the desktop browser, and
        // failures are only printed to the error stream, not shown to the user.
        downlink.addMouseListener(new MouseAdapter() {
             @Override
            public void mouseEntered(java.awt.event.MouseEvent e) {
                downlink.setForeground(mouseoverFG);
            }
             @Override
            public void mouseExited(java.awt.event.MouseEvent e) {
                downlink.setForeground(defaultFG);
            }
            @Override
            public void mouseClicked(MouseEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI(link));
                } catch (IOException io){
                    io.printStackTrace();
                } catch (URISyntaxException uri){
                    uri.printStackTrace();
                }
            }
        });
        JPanel downpanel=new JPanel();
        downpanel.setLayout(new BorderLayout());
        // Appending "<br><br>" inside the HTML adds space between the text and the link label.
        downpanel.add(new JLabel(text+"<br><br>"), BorderLayout.CENTER);
        downpanel.add(downlink, BorderLayout.SOUTH);
        JOptionPane.showMessageDialog(this, downpanel, title, JOptionPane.INFORMATION_MESSAGE, null);
    }
    
    
    /**
     * Sets the pitch rail from the selected imager; the cast relies on the combo's model holding
     * only ImagerDefinition items.
     */
    private void autoPixelPitch() {
        ImagerDefinition cam = (ImagerDefinition) camCombo.getSelectedItem();
        pixelPitchRail.setValue(cam.getPixelPitchNm());
    }
    
    /**
     * Finds the distance at which the reference target spans exactly 960 pixels at the given focal
     * length: distance = f × target width / imaged width.
     */
    private void autoDistance(double minFocalLength) {
        double f_mm = minFocalLength;
        double pitch_mm = pixelPitchRail.getValue() / 1e6;
        double wtgt_mm = defaultTargets[0].width;
        double wimg_px = 960;
        double wimg_mm = wimg_px * pitch_mm;
        // Example: an 8 mm lens with a 5000 nm pitch gives 960 px × 0.005 mm = 4.8 mm, and 8 × 960
        // / 4.8 = 1600 mm.
        double dist_mm = f_mm * wtgt_mm / wimg_mm;
        targetDistRail.setValue((int) Math.round(dist_mm));
    }
    
    // Pinhole model: focal length = imaged size / target size * target distance
    private void calcFocalLen() {
        RectSelector.Rectangle sel = rectSelector.getSelection();
        TargetDefinition tgt = (TargetDefinition) targetSelectCombo.getSelectedItem();
        double pitch_mm = pixelPitchRail.getValue() / 1e6;
        double dist_mm = targetDistRail.getValue();
        // Inclusive bounds add one pixel here too, matching the width and height shown by
        // updateSelection.
        double h = sel.y2 - sel.y1 + 1;
        double w = sel.x2 - sel.x1 + 1;
        double h_mm = h * pitch_mm;
        double w_mm = w * pitch_mm;
        // Example: a 480 × 270 px selection at 5000 nm pitch, with target C (480 × 270 mm) at 1000
        // mm, gives w_mm = 2.4 and f_x = 2.4 / 480 × 1000 = 5. f_y is likewise 5, so the average
        // is 5.
        double f_x = (w_mm / tgt.width) * dist_mm;
        double f_y = (h_mm / tgt.height) * dist_mm;
        // The average is taken before rounding, so it can differ slightly from the mean of the
        // displayed X and Y values.
        focalLength = (f_x + f_y) / 2;
        // Rounds to two decimals for display; focalLength keeps its rounded value for Set.
        f_x = 0.01 * Math.round(f_x * 100);
        f_y = 0.01 * Math.round(f_y * 100);
        focalLength = 0.01 * Math.round(focalLength * 100);
        focalLenATxt.setText(String.valueOf(focalLength));
        focalLenXTxt.setText(String.valueOf(f_x));
        focalLenYTxt.setText(String.valueOf(f_y));
    }
    // Variables declaration//GEN-BEGIN:variables
    private JPanel btnPanel;
    /**
     * Imager pick list; changing the selection resets the pixel pitch.
     */
    private JComboBox camCombo;
    private JLabel fillLabel;
    private JLabel focalLenALbl;
    /**
     * Read-only; shows the rounded average that Set sends.
     */
    private JTextField focalLenATxt;
    private JLabel focalLenXLbl;
    private JTextField focalLenXTxt;
    private JLabel focalLenYLbl;
    private JTextField focalLenYTxt;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel measureBtnPanel;
    private JPanel measurePanel;
    private JPanel optionPanel;
    private JButton ovlBtn;
    private JButton pdfButton;
    private JLabel pixelPitchLbl;
    /**
     * Pitch source for calcFocalLen and autoDistance; autoPixelPitch overwrites it whenever the
     * imager changes.
     */
    private RailControl pixelPitchRail;
    /**
     * Source of the selection rectangle; its "selection" events drive updateSelection.
     */
    private RectSelector rectSelector;
    private JPanel selectPanel;
    private JButton setButton;
    private JLabel targetDistLbl;
    /**
     * Distance source for calcFocalLen; autoDistance writes to it.
     */
    private RailControl targetDistRail;
    /**
     * Target pick list whose selected width and height are the divisors in calcFocalLen.
     */
    private JComboBox targetSelectCombo;
    private JLabel targetSelectLabel;
    private JPanel valuesPanel;
    private JTextField x1Field;
    private JTextField x2Field;
    private JTextField y1Field;
    private JTextField y2Field;
    /**
     * Slider whose value goes to the editor's X position and is fired as PROP_SET_ZOOM_INC; it
     * also follows the editor's "HorChange" events.
     */
    private RailControl zoomRail;
    // End of variables declaration//GEN-END:variables
}
