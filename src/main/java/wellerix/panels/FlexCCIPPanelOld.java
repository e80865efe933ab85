/*
 * Builds an entry field for a dotted four-part address out of four FlexCCSpinner controls laid out
 * in one GridLayout row. Each keystroke in a spinner's editor field is filtered, cut to three
 * characters and clamped to 0–255, and bad input marks that part with an error border and flag.
 * Spinner "valchange" and "valupdate" events are fired again from the panel, under names suffixed
 * with mnemo and carrying the joined address, but only while no part is flagged. getControlValue
 * joins the four parts with dots, and setControlValue splits a string back into them.
 */
package wellerix.panels;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.Border;

import wellerix.controls.FlexCCSpinner;

import zennotra.tb2basics.FlexCCUtilities;

/**
 * State is kept in four parallel sets of members, one per address part: the spinner partN, its
 * editor text field editN and the flag partNError. Each handler picks the set to work on by
 * comparing the event source with these fields.
 */
public class FlexCCIPPanelOld extends JPanel {

    //<editor-fold defaultstate="collapsed" desc="Constructors">
    public FlexCCIPPanelOld() {
        // Delegates with an empty mnemo, so the panel's events go out under the base names
        // valchange and valupdate alone.
        this("");
    }

    public FlexCCIPPanelOld(String mnemo) {
        // Must run before initSpinners, which reads part1 to part4 to cast their editors and to
        // take part1's border and size.
        this.initComponents();
        this.initSpinners();

        // Assigned after the listeners are attached; they read mnemo only when an event fires, so
        // this value is the one they use.
        this.mnemo = mnemo;
    } // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Methods">

    private void initSpinners() {
        // One key listener, one focus listener and one property listener are shared by all four
        // parts, and each of them dispatches on the event source.
        KeyAdapter key = this.createKeyReleasedListener();

        FocusAdapter focus = this.createFocusGainedListener();

        PropertyChangeListener propChanger = createPropertyChangeListener();

        this.part1.addPropertyChangeListener(propChanger);
        // The cast requires FlexCCSpinner to use a JSpinner.NumberEditor, or a ClassCastException
        // is thrown here. The handlers keep the text field so they can compare event sources with
        // it and edit its text directly.
        this.edit1 = ((JSpinner.NumberEditor) this.part1.getEditor()).getTextField();
        this.edit1.addKeyListener(key);
        this.edit1.addFocusListener(focus);

        this.part2.addPropertyChangeListener(propChanger);
        this.edit2 = ((JSpinner.NumberEditor) this.part2.getEditor()).getTextField();
        this.edit2.addKeyListener(key);
        this.edit2.addFocusListener(focus);

        this.part3.addPropertyChangeListener(propChanger);
        this.edit3 = ((JSpinner.NumberEditor) this.part3.getEditor()).getTextField();
        this.edit3.addKeyListener(key);
        this.edit3.addFocusListener(focus);

        this.part4.addPropertyChangeListener(propChanger);
        this.edit4 = ((JSpinner.NumberEditor) this.part4.getEditor()).getTextField();
        this.edit4.addKeyListener(key);
        this.edit4.addFocusListener(focus);

        // The spinners were already added in initComponents. Adding an existing child again
        // removes it and appends it, so the final order is still part1 to part4.
        this.add(this.part1);
        this.add(this.part2);
        this.add(this.part3);
        this.add(this.part4);

        // Taken once from part1 and used to restore the border of every part when its error flag
        // is cleared.
        this.defaultBorder = this.part1.getBorder();


        // The width is four times part1's preferred width, one slot per part of the GridLayout row.
        // This overrides the sizes set in initComponents.
        Dimension part = this.part1.getPreferredSize();
        this.setMinimumSize(new Dimension(part.width * 4, part.height));
        this.setPreferredSize(new Dimension(part.width * 4, part.height));
        this.setMaximumSize(new Dimension(part.width * 4, part.height));
        this.setSize(this.getPreferredSize());

        this.starting = false;
    }

    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Event handlers">
    private void deliverPropChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().startsWith("valchange")) {
            this.firePropertyChange(
                "valchange" + this.mnemo,
                null, this.getControlValue());
        }
        else if (evt.getPropertyName().startsWith("valupdate")) {
            this.firePropertyChange(
                "valupdate" + this.mnemo,
                null, this.getControlValue());
        }
    }

    /**
     * Runs after each key release in any of the four editor fields. A key outside the accepted set
     * sets that field to 0 and flags the part. An accepted key clears any earlier flag on that
     * part and then checks the current text.
     */
    private void handleKeyReleased(KeyEvent k) {
        // обрабатываем только значения от 0 - 9 и
        // служебные клавиши. Отбрасываем нажатие других кнопок
        if ((k.getKeyCode() == 48) || (k.getKeyCode() == 96) || (k.getKeyCode() == 49)
            || (k.getKeyCode() == 97) || (k.getKeyCode() == 50) || (k.getKeyCode() == 98)
            || (k.getKeyCode() == 51) || (k.getKeyCode() == 99) || (k.getKeyCode() == 52)
            || (k.getKeyCode() == 100) || (k.getKeyCode() == 53) || (k.getKeyCode() == 101)
            || (k.getKeyCode() == 54) || (k.getKeyCode() == 102) || (k.getKeyCode() == 55)
            || (k.getKeyCode() == 103) || (k.getKeyCode() == 56) || (k.getKeyCode() == 104)
            || (k.getKeyCode() == 57) || (k.getKeyCode() == 105) || (k.getKeyCode() == 3)
            || (k.getKeyCode() == 27) || (k.getKeyCode() == 127) || (k.getKeyCode() == 8)
            || (k.getKeyCode() == 12) || (k.getKeyCode() == 10) || (k.getKeyCode() == 35)
            || (k.getKeyCode() == 65368) || (k.getKeyCode() == 37) || (k.getKeyCode() == 39)
            || (k.getKeyCode() == 38) || (k.getKeyCode() == 40)
            || (k.getKeyCode() == 16) || (k.getKeyCode() == 17) || (k.getKeyCode() == 36)) {
        }
        else {
            // фокус в edit1
            if (k.getSource().equals(this.edit1)) {
                this.edit1.selectAll();
                this.edit1.setValue(0);
                this.part1.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                // The part stays flagged, with 0 in the field, until the field gains focus,
                // receives an accepted key or its spinner reports a valchange.
                this.part1Error = true;
            }
            // фокус в edit2
            else if (k.getSource().equals(this.edit2)) {
                this.edit2.selectAll();
                this.edit2.setValue(0);
                this.part2.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part2Error = true;
            }
            // фокус в edit3
            else if (k.getSource().equals(this.edit3)) {
                this.edit3.selectAll();
                this.edit3.setValue(0);
                this.part3.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part3Error = true;
            }
            // фокус в edit4
            else if (k.getSource().equals(this.edit4)) {
                this.edit4.selectAll();
                this.edit4.setValue(0);
                this.part4.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part4Error = true;
            }
            // Returns so that a rejected key never reaches the text checks below.
            return;
        }

        // фокус в edit1
        if (k.getSource().equals(this.edit1)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part1Error) {
                // Any accepted key clears an earlier error mark first; the checks below may set it
                // again.
                this.part1.setBorder(this.defaultBorder);
                this.part1Error = false;
            }
            // обрезаем строку до трех символов
            if (this.edit1.getText().length()>3) {
                // Keeps at most three characters, the width of the largest value 255; for example,
                // 1234 becomes 123.
                this.edit1.setText(this.edit1.getText().substring(0, 3));
            }
            // если строка не пустая, проверяем формат
            if (!this.edit1.getText().equalsIgnoreCase("")) {
                // Integer.decode also accepts a sign and the 0x, # and leading-0 prefixes, so 010
                // is read as octal 8, and a negative number is raised to 0 by the second check.
                try {
                    // ограничиваем значение диапазоном 0 - 255
                    if (Integer.decode(this.edit1.getText()).intValue() > 255) {
                        this.edit1.selectAll();
                        // For example, 300 decodes above 255 and is replaced by 255.
                        this.edit1.setValue(Integer.valueOf(255));
                    }
                    if (Integer.decode(this.edit1.getText()).intValue() < 0) {
                        this.edit1.selectAll();
                        // For example, -5 is replaced by 0.
                        this.edit1.setValue(Integer.valueOf(0));
                    }
                }
                catch (NumberFormatException nfe) {
                    // Text that Integer.decode cannot parse is left as typed, and no error mark is
                    // set, because the flag was cleared above.
                    return;
                }
            }
            else {
                // An empty field, such as one whose last digit was just deleted, is flagged, but
                // no value is forced into it.
                this.part1.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part1Error = true;
            }
        }
        // фокус в edit2
        else if (k.getSource().equals(this.edit2)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part2Error) {
                // Same steps as for edit1, applied to the second part.
                this.part2.setBorder(this.defaultBorder);
                this.part2Error = false;
            }
            // обрезаем строку до трех символов
            if (this.edit2.getText().length()>3) {
                this.edit2.setText(this.edit2.getText().substring(0, 3));
            }
            // если строка не пустая, проверяем формат
            if (!this.edit2.getText().equalsIgnoreCase("")) {
                try {
                    // ограничиваем значение диапазоном 0 - 255
                    if (Integer.decode(this.edit2.getText()).intValue() > 255) {
                        this.edit2.selectAll();
                        this.edit2.setValue(Integer.valueOf(255));
                    }
                    if (Integer.decode(this.edit2.getText()).intValue() < 0) {
                        this.edit2.selectAll();
                        this.edit2.setValue(Integer.valueOf(0));
                    }
                }
                catch (NumberFormatException nfe) {
                    return;
                }
            }
            else {
                this.part2.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part2Error = true;
            }
        }
        // фокус в edit3
        else if (k.getSource().equals(this.edit3)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part3Error) {
                // Same steps as for edit1, applied to the third part.
                this.part3.setBorder(this.defaultBorder);
                this.part3Error = false;
            }
            // обрезаем строку до трех символов
            if (this.edit3.getText().length()>3) {
                this.edit3.setText(this.edit3.getText().substring(0, 3));
            }
            // если строка не пустая, проверяем формат
            if (!this.edit3.getText().equalsIgnoreCase("")) {
                try {
                    // ограничиваем значение диапазоном 0 - 255
                    if (Integer.decode(this.edit3.getText()).intValue() > 255) {
                        this.edit3.selectAll();
                        this.edit3.setValue(Integer.valueOf(255));
                    }
                    if (Integer.decode(this.edit3.getText()).intValue() < 0) {
                        this.edit3.selectAll();
                        this.edit3.setValue(Integer.valueOf(0));
                    }
                }
                catch (NumberFormatException nfe) {
                    return;
                }
            }
            else {
                this.part3.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part3Error = true;
            }
        }
        // фокус в edit4
        else if (k.getSource().equals(this.edit4)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part4Error) {
                // Same steps as for edit1, applied to the fourth part.
                this.part4.setBorder(this.defaultBorder);
                this.part4Error = false;
            }
            // обрезаем строку до трех символов
            if (this.edit4.getText().length()>3) {
                this.edit4.setText(this.edit4.getText().substring(0, 3));
            }
            // если строка не пустая, проверяем формат
            if (!this.edit4.getText().equalsIgnoreCase("")) {
                try {
                    // ограничиваем значение диапазоном 0 - 255
                    if (Integer.decode(this.edit4.getText()).intValue() > 255) {
                        this.edit4.selectAll();
                        this.edit4.setValue(Integer.valueOf(255));
                    }
                    if (Integer.decode(this.edit4.getText()).intValue() < 0) {
                        this.edit4.selectAll();
                        this.edit4.setValue(Integer.valueOf(0));
                    }
                }
                catch (NumberFormatException nfe) {
                    return;
                }
            }
            else {
                this.part4.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
                this.part4Error = true;
            }
        }
    }

    /**
     * When a field gains focus, any error mark on that part is removed and all its text is
     * selected, so typing replaces the old value. The flag comes back with the next rejected key
     * or failed check.
     */
    private void handleFocusEvent(FocusEvent fe) {
        // фокус в edit1
        if (fe.getSource().equals(this.edit1)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part1Error) {
                this.part1.setBorder(this.defaultBorder);
                this.part1Error = false;
            }

            this.edit1.selectAll();
        }
        // фокус в edit2
        else if (fe.getSource().equals(this.edit2)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part2Error) {
                this.part2.setBorder(this.defaultBorder);
                this.part2Error = false;
            }

            this.edit2.selectAll();
        }
        // фокус в edit3
        else if (fe.getSource().equals(this.edit3)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part3Error) {
                this.part3.setBorder(this.defaultBorder);
                this.part3Error = false;
            }

            this.edit3.selectAll();
        }
        // фокус в edit4
        else if (fe.getSource().equals(this.edit4)) {
            // если до нажатия кнопки было выделено свойство или были ошибки,
            // убираем выделение
            if (this.part4Error) {
                this.part4.setBorder(this.defaultBorder);
                this.part4Error = false;
            }

            this.edit4.selectAll();
        }
    }

    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Public methods">
    public void setTextFieldErrorBorder() {
        // Lets a caller mark all four parts as wrong at once. While any flag is set, the property
        // listener fires nothing, until each flag is cleared through focus, an accepted key or a
        // valchange from that spinner.
        this.part1Error = true;
        this.part1.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
        this.part2Error = true;
        this.part2.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
        this.part3Error = true;
        this.part3.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
        this.part4Error = true;
        this.part4.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
    }

    public void addToolTipText(String string) {
        // Sets, rather than appends, the same tip on every spinner; the panel's own tooltip is
        // left unchanged.
        this.part1.setToolTipText(string);
        this.part2.setToolTipText(string);
        this.part3.setToolTipText(string);
        this.part4.setToolTipText(string);
    }

    // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Listeners">
    private KeyAdapter createKeyReleasedListener() {
        // Handles key releases only, so by the time the check runs, the editor's text already
        // holds the typed character.
        return new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                handleKeyReleased(e);
            }

        };
    }

    private FocusAdapter createFocusGainedListener() {
        // Handles focus gain only; losing focus does nothing.
        return new FocusAdapter() {

            @Override
            public void focusGained(FocusEvent fe) {
                handleFocusEvent(fe);
            }
        };
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent k) {
                // An event whose name starts with valchange clears its own part's flag and is sent
                // on only if all four flags are then clear, so an error on another part holds it
                // back. An event starting with valupdate clears no flag and is sent only when no
                // flag is set. Events with other names are ignored.
                if (k.getPropertyName().startsWith("valchange")) {
                    // изменение первого значения
                    if (k.getSource().equals(part1)) {
                        // если до нажатия кнопки было выделено свойство или были ошибки,
                        // убираем выделение
                        if (FlexCCIPPanelOld.this.part1Error) {
                            // defaultBorder is the enclosing panel's field, the border taken from
                            // part1.
                            FlexCCIPPanelOld.this.part1.setBorder(defaultBorder);
                            FlexCCIPPanelOld.this.part1Error = false;
                        }
                        // если ошибок нет, посылаем другим обработчикам информацию
                        if ((!FlexCCIPPanelOld.this.part1Error) && (!FlexCCIPPanelOld.this.part2Error) &&
                            (!FlexCCIPPanelOld.this.part3Error) && (!FlexCCIPPanelOld.this.part4Error)) {
                            // Checked after this part's own flag is cleared, so only flags on the
                            // other three parts can block delivery.
                            deliverPropChange(k);
                        }
                    }
                    // изменение второго значения
                    else if (k.getSource().equals(part2)) {
                        // если до нажатия кнопки было выделено свойство или были ошибки,
                        // убираем выделение
                        if (FlexCCIPPanelOld.this.part2Error) {
                            FlexCCIPPanelOld.this.part2.setBorder(defaultBorder);
                            FlexCCIPPanelOld.this.part2Error = false;
                        }
                        // если ошибок нет, посылаем другим обработчикам информацию
                        if ((!FlexCCIPPanelOld.this.part1Error) && (!FlexCCIPPanelOld.this.part2Error) &&
                            (!FlexCCIPPanelOld.this.part3Error) && (!FlexCCIPPanelOld.this.part4Error)) {
                            deliverPropChange(k);
                        }
                    }
                    // изменение третьего значения
                    else if (k.getSource().equals(part3)) {
                        // если до нажатия кнопки было выделено свойство или были ошибки,
                        // убираем выделение
                        if (FlexCCIPPanelOld.this.part3Error) {
                            FlexCCIPPanelOld.this.part3.setBorder(defaultBorder);
                            FlexCCIPPanelOld.this.part3Error = false;
                        }
                        // если ошибок нет, посылаем другим обработчикам информацию
                        if ((!FlexCCIPPanelOld.this.part1Error) && (!FlexCCIPPanelOld.this.part2Error) &&
                            (!FlexCCIPPanelOld.this.part3Error) && (!FlexCCIPPanelOld.this.part4Error)) {
                            deliverPropChange(k);
                        }
                    }
                    // изменение четвертого значения
                    else if (k.getSource().equals(part4)) {
                        // если до нажатия кнопки было выделено свойство или были ошибки,
                        // убираем выделение
                        if (FlexCCIPPanelOld.this.part4Error) {
                            FlexCCIPPanelOld.this.part4.setBorder(defaultBorder);
                            FlexCCIPPanelOld.this.part4Error = false;
                        }
                        // если ошибок нет, посылаем другим обработчикам информацию
                        if ((!FlexCCIPPanelOld.this.part1Error) && (!FlexCCIPPanelOld.this.part2Error) &&
                            (!FlexCCIPPanelOld.this.part3Error) && (!FlexCCIPPanelOld.this.part4Error)) {
                            deliverPropChange(k);
                        }
                    }
                }
                else if (k.getPropertyName().startsWith("valupdate")) {
                    // берем значение и посылаем слушателю
                    if ((!FlexCCIPPanelOld.this.part1Error) && (!FlexCCIPPanelOld.this.part2Error) &&
                        (!FlexCCIPPanelOld.this.part3Error) && (!FlexCCIPPanelOld.this.part4Error)) {
                        deliverPropChange(k);
                    }
                }
            }
        };
    } // </editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Generated Code">
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // The spinners must exist before initSpinners runs. The fixed panel sizes set here are
        // replaced there with sizes based on part1.
        part1 = new FlexCCSpinner();
        part2 = new FlexCCSpinner();
        part3 = new FlexCCSpinner();
        part4 = new FlexCCSpinner();

        setMaximumSize(new java.awt.Dimension(215, 40));
        setMinimumSize(new java.awt.Dimension(190, 20));
        setPreferredSize(new java.awt.Dimension(190, 20));
        // One row, with as many columns as there are children, so the four spinners share the
        // width equally.
        setLayout(new GridLayout(1, 0));

        part1.setDoubleBuffered(true);
        part1.setFont(part1.getFont().deriveFont(11.0f));
        part1.setFormat(0);
        // Only part1 gets a maximum size; every part gets a 45 by 20 minimum.
        part1.setMaximumSize(new java.awt.Dimension(45, 20));
        part1.setMinimumSize(new java.awt.Dimension(45, 20));
        add(part1);

        part2.setDoubleBuffered(true);
        part2.setFont(part2.getFont().deriveFont(11.0f));
        part2.setFormat(0);
        part2.setMinimumSize(new java.awt.Dimension(45, 20));
        add(part2);

        part3.setDoubleBuffered(true);
        part3.setFont(part3.getFont().deriveFont(11.0f));
        part3.setFormat(0);
        part3.setMinimumSize(new java.awt.Dimension(45, 20));
        add(part3);

        part4.setDoubleBuffered(true);
        part4.setFont(part4.getFont().deriveFont(11.0f));
        part4.setFormat(0);
        part4.setMinimumSize(new java.awt.Dimension(45, 20));
        add(part4);
    } // </editor-fold>

    /**
     * Возвращает значение, записанное в текстовое поле
     * @return строку значения тега в формате x.x.x.x
     */
    public String getControlValue() {
        // проверка на заполненность формы
        if (String.valueOf(this.part1.getControlValue()).isEmpty()) {
            this.part1Error = true;
            this.part1.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
            return "errorPart1";
        }
        if (String.valueOf(this.part2.getControlValue()).isEmpty()) {
            this.part2Error = true;
            this.part2.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
            return "errorPart2";
        }
        if (String.valueOf(this.part3.getControlValue()).isEmpty()) {
            this.part3Error = true;
            this.part3.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
            return "errorPart3";
        }
        if (String.valueOf(this.part4.getControlValue()).isEmpty()) {
            this.part4Error = true;
            this.part4.setBorder(FlexCCUtilities.ETCHED_ERROR_BORDER);
            return "errorPart4";
        }

        // если форма заполнена, возвращаем значение
        return String.valueOf(this.part1.getControlValue()) + "."
            + String.valueOf(this.part2.getControlValue()) + "."
            + String.valueOf(this.part3.getControlValue()) + "."
            + String.valueOf(this.part4.getControlValue());
    }

    public void setControlValue(Object address) {
        // Only String input is applied; any other object, null included, leaves all four parts
        // unchanged.
        if (address instanceof String) {
            String ad = (String) address;
            // StringTokenizer skips empty tokens, so "1..2.3.4" gives the four tokens 1, 2, 3 and
            // 4 and is accepted, while "10.0.0" gives three and resets every part to 0.
            StringTokenizer st = new StringTokenizer(ad, ".");
            if (ad.isEmpty() || ad.equalsIgnoreCase("")
                || st.countTokens() != 4) {
                this.part1.setControlValue(Integer.valueOf(0));
                this.part2.setControlValue(Integer.valueOf(0));
                this.part3.setControlValue(Integer.valueOf(0));
                this.part4.setControlValue(Integer.valueOf(0));
                return;
            }
            // Each token goes through Integer.decode, so "0x0A" sets 10. A token it cannot parse
            // throws NumberFormatException out of this method, after the earlier parts have
            // already been set.
            this.part1.setControlValue(Integer.decode(st.nextToken()));
            this.part2.setControlValue(Integer.decode(st.nextToken()));
            this.part3.setControlValue(Integer.decode(st.nextToken()));
            this.part4.setControlValue(Integer.decode(st.nextToken()));
        }
    }

    public boolean isIsEnabled() {
        return this.isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        // Stores the flag and enables or disables only the FlexCCSpinner children. The panel's own
        // Component enabled state is not touched, and isIsEnabled reports this stored flag.
        this.isEnabled = isEnabled;

        for (Component c : this.getComponents()) {
            if (c instanceof FlexCCSpinner) {
                c.setEnabled(this.isEnabled);
            }
        }
    }

    public int getValueType() {
        // Returns a constant that does not depend on the current value.
        return 2;
    }

    public String getMnemo() {
        return this.mnemo;
    }

    /**
     * Renames the events fired from then on, so listeners registered for the old suffixed name
     * stop receiving them.
     */
    public void setMnemo(String mnemo) {
        this.mnemo = mnemo;
    } // </editor-fold>

    @Override
    public boolean hasFocus() {
        // The panel reports focus when any spinner, or the editor text field inside one, has it;
        // the panel's own focus is not checked.
        if(part1.hasFocus() || edit1.hasFocus() ||
            part2.hasFocus() || edit2.hasFocus() ||
            part3.hasFocus() || edit3.hasFocus() ||
            part4.hasFocus() || edit4.hasFocus() )
            return true;
        return false;
    }
    
    //<editor-fold defaultstate="collapsed" desc="Fields declaration">
    // Variables declaration
    private String mnemo;
    /**
     * The editor text fields of part1 to part4, set in initSpinners and null before it runs.
     */
    private JFormattedTextField edit1, edit2, edit3, edit4;
    private Border defaultBorder;
    /**
     * Kept apart from Component's enabled state; see setIsEnabled.
     */
    private boolean isEnabled = true;
    /**
     * Each partNError is true while this panel has given partN the error border, and clearing a
     * flag always restores defaultBorder. While any of the four is true, the property listener
     * sends no spinner event on.
     */
    private boolean part1Error = false;
    private boolean part2Error = false;
    private boolean part3Error = false;
    private boolean part4Error = false;
    private boolean starting = true;
    private FlexCCSpinner part1;
    private FlexCCSpinner part2;
    private FlexCCSpinner part3;
    private FlexCCSpinner part4;
    // End of variables declaration
    // </editor-fold>

}
