package zennotra.tb2basics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is meant to help in implementing automatic update of user-fillable
 * java components after a change in the sate-variable parameters.<p>
 * Basically, the developer simply adds the necessary components and their
 * associated StateVariable names to an instance of this class, sets the
 * StateUpdate and leaves the update implicitly managed.<p>
 */
public class AutoUpdate implements Observer {

    /**
     * The StateUpdate both receives parameter writes from the component listeners and notifies
     * this object through update(); it may be null, in which case components are neither written
     * nor refreshed.
     */
    private StateUpdate su;
    /**
     * Set while updateObject pushes a value into a component, so the listeners fired by that
     * programmatic change do not write the same value straight back into the StateUpdate.
     */
    private boolean disableListeners;
    /**
     * Maps each registered component to its mnemonic; several components may share one mnemonic,
     * and update() refreshes every component whose mnemonic matches.
     */
    private HashMap<Object, String> objects;

    /**
     * Creates a new empty peer class for Update/Save functions.
     */
    public AutoUpdate() {

        objects = new HashMap<Object, String>();

    }

    /**
     * Returns the objects Map (Java object, mnemonic String).
     */
    public HashMap<Object, String> getObjects() {

        return objects;

    }

    /**
     * Adds an object to the list of updatable objects.<p>
     * Once the object is into the list, all the operations pertaining the
     * refresh of the data are handled by this peer class.
     * @param o a Java Object
     * @param mnemo a mnemonic (String) representing the shared variable
     */
    public void addUpdateObject(Object o, String mnemo) throws IllegalArgumentException {

        // let's check if the object is supported
        int type = getParameterType(o);
        // Only spinners holding Integer, Double or Float values, combo boxes whose first item is a
        // String or a ComboEntry, check boxes, toggle buttons, labels and text components are
        // accepted; an empty combo box is rejected here because its first item is null.
        if (type == -1) {
            throw new IllegalArgumentException("Object type unsupported");
        }

        // let's check if the object is not already inserted
        if (objects.containsKey(o)) {
            
            // Registering a component twice would attach its listener twice, so the second
            // registration is refused.
            throw new IllegalArgumentException("Object already inserted");
        
        }

        // we can safely add the new object with its relative mnemonic
        objects.put(o, mnemo);
        // if we have a StateUpdate we both add the new parameter to it
        // and request an update so it will be automatically handled afterwards
        if (su != null) {

            // The type registered here is read from the component at this moment, so a spinner or
            // combo box must already hold its values when it is added.
            su.addParameter(mnemo, type);
            su.addToUpdate(mnemo);

        }
        // now we add on the fly the listeners for the component
        addObjectListeners(o);

    }

    /**
     * Removes an object from the list of updatable objects.
     * @param n the updatable object (specified as Java Object).
     */
    public void removeUpdateObject(Object n) {

        String mnemo = objects.get(n);
        if (mnemo != null) {

            // Listeners are detached before the map entry goes away; a late event from this
            // component would otherwise find no mnemonic and be ignored.
            removeObjectListeners(n);
            if (su != null) {

                // The mnemonic is dropped from the StateUpdate even if another component still
                // uses it.
                su.removeFromUpdate(mnemo);

            }
            objects.remove(n);

        }

    }

    /**
     * Removes all the objects that were added for update management.
     */
    public void removeAllObjects() {

        // Only listeners are detached in this loop; the map itself is cleared afterwards, because
        // removing entries while iterating its key set would throw.
        for (Object o : objects.keySet()) {

            String mnemo = objects.get(o);
            if (mnemo != null) {

                removeObjectListeners(o);

            }

        }
        if (su != null) {

            // This must run before clear(), since it walks the mnemonics still held in the map.
            removeFromUpdate();

        }
        objects.clear();

    }

    private ChangeListener spinnerListener = new ChangeListener() {

        public void stateChanged(ChangeEvent e) {

            if (disableListeners) {
                return;
            }

            JSpinner spinner = (JSpinner) e.getSource();
            String mnemo = objects.get(spinner);
            if ((su != null) && (mnemo != null)) {

                // The type is read from the spinner's current value, so a spinner whose model
                // switched from Integer to Double is written with the matching type; any other
                // value type is silently ignored.
                int type = getParameterType(spinner);
                switch (type) {

                    case 0:

                        su.setParam(mnemo, (Integer) spinner.getValue());
                        break;

                    case 1:

                        su.setParam(mnemo, Double.valueOf(((Number) spinner.getValue()).doubleValue()));
                        break;

                }

            }

        }

    };
    private ActionListener comboListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            if (disableListeners) {
                return;
            }

            JComboBox box = (JComboBox) e.getSource();
            String mnemo = objects.get(box);
            if ((su != null) && (mnemo != null)) {

                // let's grab the selected object to see how to handle the combo
                // box (integer, double, string)
                Object item = box.getSelectedItem();
                // With plain String items the selected index is stored, not the text; with
                // ComboEntry items the entry's value is stored. A null selection stores nothing.
                if (item instanceof String) {

                    // this is the old fashioned way...
                    su.setParam(mnemo, box.getSelectedIndex());

                } else if (item instanceof ComboEntry) {

                    // this is a more elaborated combo entry
                    su.setParam(mnemo, ((ComboEntry) item).value);

                }

            }

        }

    };
    private ActionListener checkboxListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            if (disableListeners) {
                return;
            }

            JCheckBox box = (JCheckBox) e.getSource();
            String mnemo = objects.get(box);
            if ((su != null) && (mnemo != null)) {

                su.setParam(mnemo, box.isSelected());

            }

        }

    };
    private ActionListener toggleListener = new ActionListener() {

        public void actionPerformed(ActionEvent e) {

            if (disableListeners) {
                return;
            }

            JToggleButton btn = (JToggleButton) e.getSource();
            String mnemo = objects.get(btn);
            if ((su != null) && (mnemo != null)) {

                su.setParam(mnemo, btn.isSelected());
            }

        }

    };

    /**
     * Returns the StateUpdate instance associated with this object.<p>
     */
    public StateUpdate getStateUpdate() {

        return su;

    }

    /**
     * Sets the StateUpdate instance to use for refreshing/updating the
     * contained Java Components.<p>
     * @param su the StateUpdate instance
     */
    public void setStateUpdate(final StateUpdate su) {

        // we already have a StateUpdate
        if (this.su != null) {

            // The old StateUpdate stops notifying this object and loses every registered mnemonic
            // before the new one is attached.
            this.su.deleteObserver(this);
            removeFromUpdate();

        }

        // everything is right, let's set it
        this.su = su;
        // Passing null detaches all components from any StateUpdate; the components keep their
        // last displayed values.
        if (this.su != null) {

            // we add ourself as its observer
            this.su.addObserver(this);
            // we add all the objects to the StateUpdate parameter list
            addParameters();
            // we add all the necessary events to the StateUpdate manager
            addToUpdate();

        }

        // now we can update them
        updateAll();

    }

    private void addParameters() {

        for (Object key : objects.keySet()) {

            String mnemo = objects.get(key);
            su.addParameter(mnemo, getParameterType(key));

        }

    }

    private void addToUpdate() {

        for (String mnemo : objects.values()) {

            su.addToUpdate(mnemo);

        }

    }

    private void removeFromUpdate() {

        for (String mnemo : objects.values()) {

            su.removeFromUpdate(mnemo);

        }

    }

    private void updateAll() {

        if (su != null) {

            for (Object key : objects.keySet()) {

                String mnemo = objects.get(key);
                updateObject(key, mnemo);

            }

        }

    }

    private void updateObject(Object o, String mnemo) {

        // Guards every setter below against echoing back through the listeners; the flag is not
        // reset if a setter throws, which leaves all listeners disabled.
        disableListeners = true;
        // A plain if instead of else-if: a spinner matches none of the following branches, so the
        // chain stays exclusive.
        if (o instanceof JSpinner) {

            updateSpinner((JSpinner) o, mnemo);

        }
        if (o instanceof JComboBox) {

            updateCombo((JComboBox) o, mnemo);

        } else if (o instanceof JCheckBox) {

            ((JCheckBox) o).setSelected(su.getBoolParam(mnemo));

        } else if (o instanceof JToggleButton) {

            ((JToggleButton) o).setSelected(su.getBoolParam(mnemo));

        } else if (o instanceof JLabel) {

            ((JLabel) o).setText(su.getStringParam(mnemo));

        } else if (o instanceof JTextField) {

            ((JTextField) o).setText(su.getStringParam(mnemo));

        } else if (o instanceof JTextArea) {

            ((JTextArea) o).setText(su.getStringParam(mnemo));

        }


        disableListeners = false;

    }

    private void updateCombo(JComboBox combo, String mnemo) {

        // as usual let's grab the first object to see how to handle the combo
        // box (integer, double, string)
        Object o = combo.getItemAt(0);
        // The first item decides the combo style for the whole box; mixing String items and
        // ComboEntry items is not handled.
        if (o instanceof String) {

            // this is the old fashioned way...
            combo.setSelectedIndex(su.getIntParam(mnemo));

        } else if (o instanceof ComboEntry) {

            // this is a more elaborated combo entry
            Object value = ((ComboEntry) o).value;
            if (value instanceof Double) {

                // The ComboEntry built here compares equal to an existing item by value only,
                // because ComboEntry.equals ignores the display text; an item with no matching
                // value leaves the selection unchanged.
                combo.setSelectedItem(ComboEntry.create(su.getDoubleParam(mnemo), ""));

            } else if (value instanceof Float) {

                // The stored double is narrowed to float so that it equals Float item values; for
                // example, 0.1 only matches a 0.1f entry after the cast.
                combo.setSelectedItem(ComboEntry.create((float) su.getDoubleParam(mnemo), ""));

            } else if (value instanceof Integer) {

                combo.setSelectedItem(ComboEntry.create(su.getIntParam(mnemo), ""));

            } else if (value instanceof String) {

                combo.setSelectedItem(ComboEntry.create(su.getStringParam(mnemo), ""));

            }

        }

    }

    private void updateSpinner(JSpinner spinner, String mnemo) {

        int type = getParameterType(spinner);
        switch (type) {

            case 0:

                // The spinner model must accept the boxed value; an Integer pushed into a Double
                // model, or a value outside its bounds, is rejected by the model.
                spinner.setValue(su.getIntParam(mnemo));
                break;

            case 1:

                spinner.setValue(su.getDoubleParam(mnemo));
                break;

        }

    }

    private void removeObjectListeners(Object o) {

        // A separate if because JSpinner is unrelated to the button and combo types; this chain
        // must stay in line with addObjectListeners.
        if (o instanceof JSpinner) {

            JSpinner actual = (JSpinner) o;
            actual.removeChangeListener(spinnerListener);

        }
        if (o instanceof JComboBox) {

            JComboBox actual = (JComboBox) o;
            actual.removeActionListener(comboListener);

        } else if (o instanceof JCheckBox) {

            JCheckBox actual = (JCheckBox) o;
            actual.removeActionListener(checkboxListener);

        } else if (o instanceof JToggleButton) {

            JToggleButton actual = (JToggleButton) o;
            actual.removeActionListener(toggleListener);

        }

    }

    private void addObjectListeners(Object o) {

        if (o instanceof JSpinner) {

            JSpinner actual = (JSpinner) o;
            actual.addChangeListener(spinnerListener);

        }
        if (o instanceof JComboBox) {

            JComboBox actual = (JComboBox) o;
            actual.addActionListener(comboListener);

        } else if (o instanceof JCheckBox) {

            JCheckBox actual = (JCheckBox) o;
            actual.addActionListener(checkboxListener);

        } else if (o instanceof JToggleButton) {

            JToggleButton actual = (JToggleButton) o;
            actual.addActionListener(toggleListener);

        }

    }

    // parameter types: 0 integer, 1 double, 2 string, 3 boolean, -1 unsupported
    private int getParameterType(Object o) {

        if (o instanceof JSpinner) {

            return getParameterType((JSpinner) o);

        } else if (o instanceof JComboBox) {

            return getParameterType((JComboBox) o);

        } else if (o instanceof JCheckBox || o instanceof JToggleButton) {

            // Check box is a subclass of toggle button, so both map to the boolean type 3.
            return 3;

        } else if (o instanceof JLabel) {

            return 2;

        } else if (o instanceof JTextField || o instanceof JTextArea) {

            return 2;

        }

        // if we are here, we haven't find the right parameter
        return -1;

    }

    /**
     * Float is treated as a double parameter, type 1.
     */
    private int getParameterType(JSpinner spinner) {

        Object o = spinner.getValue();
        if (o instanceof Double || o instanceof Float) {

            return 1;

        } else if (o instanceof Integer) {

            return 0;

        }

        // if we are here, we haven't find the right parameter
        return -1;

    }

    private int getParameterType(JComboBox box) {

        // let's grab the first object to see how to handle the combo
        // box (integer, double, string)
        Object o = box.getItemAt(0);
        // Type 0 is used because String items are stored as their selected index, not as text.
        if (o instanceof String) {

            // this is the old fashioned way...
            return 0;

        } else if (o instanceof ComboEntry) {

            // this is a more elaborated combo entry
            Object value = ((ComboEntry) o).value;
            if (value instanceof Double || value instanceof Float) {

                return 1;

            } else if (value instanceof Integer) {

                return 0;

            } else if (value instanceof String) {

                return 2;

            }

        }

        // if we are here, we haven't find the right parameter
        return -1;

    }

    /**
     * Implementation of the library Observer interface.<p>
     * This function automatically handles the update of the objects contained
     * in this class.
     */
    public void update(Observable o, Object arg) {

        // Only String arguments are treated as mnemonics; the match ignores case, so "Gain"
        // refreshes components registered as "gain".
        if ((o == su) && (arg != null) && (arg instanceof String)) {

            String mnemo = (String) arg;
            for (Object obj : objects.keySet()) {

                if (objects.get(obj).equalsIgnoreCase(mnemo)) {

                    updateObject(obj, mnemo);

                }

            }

        }

    }

}
