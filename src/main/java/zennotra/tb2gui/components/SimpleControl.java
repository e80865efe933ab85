/*
 * Swing panel that drives one named variable. It has a slider and a value field, plus a config box
 * for the mnemonic, min, max and scale. Slider drags, and value-field edits confirmed by Enter or
 * focus loss, send an instruction "%"+mnemo through the Socket_Connect given by setSc. The slider
 * works in integer units, and the field shows slider/scl. toString and createFromString save and
 * restore the config as key:value pairs split by ";". The Remove button fires PROP_REMOVE for the
 * owning container to act on.
 */
package zennotra.tb2gui.components;

import com.j3d.generics.utils.MapUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import zennotra.tb2basics.Instruction;
import zennotra.tb2basics.Socket_Connect;

/**
 * Contrôleur simple pour le supervisor.
 * 
 */
public class SimpleControl extends javax.swing.JPanel {
    /**
     * Le nom de la propriété de déclenchement de la suppression de ce panneau.
     */
    public static final String PROP_REMOVE = "remove";
    
    /**
     * La socket de connection géré par ce panneau.
     */
    private Socket_Connect sc;
    /**
     * Le nemonic de la variable propriétaire
     */
    private String mnemo = "hpv";
    /**
     * The minimum value the slider can take
     */
    private int min = -100;
    /**
     * The maximum value the slider can take
     */
    private int max = 100;
    /**
     * The value the displayed value should be multiplied with before sending
     * the command.
     */
    private int scl = 1;
    
    private JButton applyConfigButton;
    private JPanel buttonPanel;
    private JPanel jPanel3;
    private JTextField maxField;
    private JLabel maxLabel;
    private JTextField minField;
    private JLabel minLabel;
    private JTextField mnemoField;
    private JLabel mnemoLabel;
    private JButton removeConfigButton;
    private JTextField sclField;
    private JLabel sclLabel;
    private JTextField valField;
    private JSlider valSlider;
    
    /**
     * Creates new form SimpleControl
     */
    public SimpleControl() {
        // These defaults match the fallbacks createFromString passes for a missing min, max or
        // scl.
        this("hpv", -100, 100, 1);
    }
    
    /**
     * Creates new form SimpleControl
     */
    public SimpleControl(final String mnemo, final int min, final int max, final int scl) {
        this.mnemo = mnemo;
        this.min = min;
        this.max = max;
        this.scl = scl;
        // initComponents must run first, because applyDefaultSettings writes into the widgets it
        // creates. It also replaces the placeholder texts set there.
        initComponents();
        applyDefaultSettings();
    }
    
    public void setSc(Socket_Connect sc) {
        this.sc = sc;
    }
    
    /**
     * Instantiate a new SimpleControl from a string. the string is formatted as
     * follow : mnemo:hpv;min:-100;max:100;scl:1
     *
     * @param val the string to format
     * @return a new SimpleControl from the string, null if it was impossible to
     * create one.
     */
    public static SimpleControl createFromString(final String val) {
        final Map<String, String> map = MapUtils.fromString(val, ":", ";");
        final String mnemo = MapUtils.failSafeLoad(map, "mnemo", "");
        // An empty or missing mnemonic makes the whole string rejected with null. Numeric keys
        // fall back to -100, 100 and 1.
        if (mnemo.isEmpty()) {
            return null;
        }
        final int min = MapUtils.failSafeLoad(map, "min", -100);
        final int max = MapUtils.failSafeLoad(map, "max", 100);
        final int scl = MapUtils.failSafeLoad(map, "scl", 1);
        return new SimpleControl(mnemo, min, max, scl);
    }
    
    @Override
    public String toString() {
        // Writes the same four keys that createFromString reads.
        final Map<String, String> map = new HashMap<>();
        map.put("mnemo", mnemo);
        map.put("min", Integer.toString(min));
        map.put("max", Integer.toString(max));
        map.put("scl", Integer.toString(scl));
        return MapUtils.toString(map, ":", ";");
    }
    
    private void applyDefaultSettings() {
        // Integer division truncates toward zero: -100..100 gives 0, 0..5 gives 2, and -5..0 gives
        // -2.
        final int def = (min + max) / 2;
        // Dans tous les cas, il faut mettre à jour le slider
        valSlider.setMinimum(min);
        valSlider.setMaximum(max);
        // The slider is reset to the midpoint on every config apply. No command goes out, because
        // sending only happens in the drag listener and the value field handlers, not on model
        // changes.
        valSlider.setValue(def);
        if (scl == 1) {
            valField.setText(Integer.toString(def));
        } else {
            // Example: def 5 with scl 2 shows "2.500".
            valField.setText(String.format("%.3f", (double)def / scl));
        }
        // Et ses champs de config
        mnemoField.setText(mnemo);
        minField.setText(Integer.toString(min));
        maxField.setText(Integer.toString(max));
        sclField.setText(Integer.toString(scl));
    }

    /**
     * charge les réglages de la GUI si ils sont valides, applique les réglages
     * par défaut sinon
     *
     */
    private void applyGuiSettings() {
        try {
            // essaye de charger les valeurs dans de variables temporaires
            final int newmin = Integer.parseInt(minField.getText());
            final int newmax = Integer.parseInt(maxField.getText());
            final int newscl = Integer.parseInt(sclField.getText());
            final String newmnemo = mnemoField.getText();
            // Only a mnemonic of exactly three characters is accepted. Throwing here reuses the
            // same catch path as a bad number.
            if (newmnemo.length() != 3) {
                // Éviter une commande invalide
                throw new NumberFormatException();
            }
            // LES valeurs sont "validées" ici !
            min = newmin;
            max = newmax;
            mnemo = newmnemo;
            scl = newscl;
            // applique tout cela
            applyDefaultSettings();
        } catch (NumberFormatException nfe) {
            // si pb on "synchronise" la GUI avec les réglages courants
            applyDefaultSettings();
        }
    }

    /**
     * envoie une commande au boitier
     *
     * @param val la valeur du slider
     */
    private void sendCommand(final int val) {
        // With no socket, or a disconnected one, the value is dropped without notice.
        if ((sc != null) && sc.isConnected()) {
            try {
                if (scl == 1) {
                    // With scl 1 the raw int is sent. Otherwise the slider units are divided back
                    // into shown units as a double.
                    sc.putOrder(new Instruction("%" + mnemo, val));
                } else {
                    sc.putOrder(new Instruction("%" + mnemo, (double)val / scl));
                }
            } catch (final InterruptedException ex) {
                // If putOrder is interrupted, this command is logged and lost. It is not retried.
                Logger.getLogger(SimpleControl.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Take the value inside the ValField and apply it to the valSlider.
     *
     */
    private void applyValField() {
        try {
            // The field is in shown units. Example: "2.57" with scl 10 gives 25.7, which the cast
            // truncates to 25.
            double fval = Double.parseDouble(valField.getText());
            int sval = (int)(fval * scl);
            sendCommand(sval);
            // The command is sent before the slider is moved to the same integer.
            valSlider.setValue(sval);
        } catch (NumberFormatException nfe) {
            // si pb on "synchronise" la GUI avec les réglages courants
            if (scl == 1) {
                // Bad text is replaced with the slider's current value, in the same format that
                // applyDefaultSettings uses.
                valField.setText(Integer.toString(valSlider.getValue()));
            } else {
                valField.setText(String.format("%.3f", (double)valSlider.getValue() / scl));
            }
        }
    }
    
    private void initComponents() {
        valSlider = new JSlider();
        valField = new JTextField();
        jPanel3 = new JPanel();
        mnemoField = new JTextField();
        minField = new JTextField();
        maxField = new JTextField();
        minLabel = new JLabel();
        maxLabel = new JLabel();
        mnemoLabel = new JLabel();
        sclField = new JTextField();
        sclLabel = new JLabel();
        buttonPanel = new JPanel();
        removeConfigButton = new JButton();
        applyConfigButton = new JButton();

        setLayout(new GridBagLayout());

        // These temporary limits and texts are overwritten by applyDefaultSettings in the
        // constructor.
        valSlider.setMaximum(1000);
        // Only drag events send commands. Clicking the track or using keys moves the slider
        // without sending anything.
        valSlider.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                valSliderMouseDragged(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(valSlider, gridBagConstraints);

        valField.setColumns(5);
        valField.setText("1000");
        valField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                valFieldFocusLost(evt);
            }
        });
        valField.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                valFieldKeyPressed(evt);
            }
        });
        // Grid cells: the slider stretches horizontally in the first cell, followed by the value
        // field and then the config panel.
        add(valField, new GridBagConstraints());

        jPanel3.setBorder(BorderFactory.createTitledBorder("Config"));
        jPanel3.setLayout(new GridBagLayout());

        mnemoField.setColumns(4);
        mnemoField.setText("hor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(mnemoField, gridBagConstraints);

        minField.setColumns(4);
        minField.setText("0");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(minField, gridBagConstraints);

        maxField.setColumns(4);
        maxField.setText("1000");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(maxField, gridBagConstraints);

        minLabel.setText("min");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(minLabel, gridBagConstraints);

        maxLabel.setText("max");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(maxLabel, gridBagConstraints);

        mnemoLabel.setText("mnemo");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(mnemoLabel, gridBagConstraints);

        sclField.setColumns(4);
        sclField.setText("1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel3.add(sclField, gridBagConstraints);

        sclLabel.setText("scl");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jPanel3.add(sclLabel, gridBagConstraints);

        removeConfigButton.setText("Remove");
        removeConfigButton.setMargin(new Insets(0, 0, 0, 0));
        removeConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeConfigButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(removeConfigButton);

        applyConfigButton.setText("Change");
        applyConfigButton.setMargin(new Insets(0, 0, 0, 0));
        applyConfigButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyConfigButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(applyConfigButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel3.add(buttonPanel, gridBagConstraints);

        add(jPanel3, new GridBagConstraints());
    }

    /**
     * Pressing Enter and then leaving the field applies, and sends, the same value twice.
     */
    private void valFieldFocusLost(FocusEvent evt) {
        applyValField();
    }

    private void valFieldKeyPressed(KeyEvent evt) {
        // 10 is KeyEvent.VK_ENTER.
        if (evt.getKeyCode() == 10) {
            applyValField();
        }
    }

    private void valSliderMouseDragged(MouseEvent evt) {
        // Each drag event sends the current value, so one drag can send many commands.
        int sval = valSlider.getValue();
        sendCommand(sval);
        if (scl == 1) {
            valField.setText(Integer.toString(sval));
        } else {
            valField.setText(String.format("%.3f", (double)sval / scl));
        }
    }

    private void applyConfigButtonActionPerformed(ActionEvent evt) {
        applyGuiSettings();
    }

    private void removeConfigButtonActionPerformed(ActionEvent evt) {
        // The old and new values differ, so the event always reaches listeners registered for
        // "remove".
        firePropertyChange(PROP_REMOVE, false, true);
    }
}
