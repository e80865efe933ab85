/*
 * Swing panel that mirrors a set of device parameters held in a StateUpdate and sends the user's
 * changes back to it. setStateUpdate registers each mnemonic with a default value, queues a query
 * for most of them, and makes the panel an observer. Each notification naming a mnemonic then
 * reloads the combo boxes or version labels from the stored values. Combo and button handlers turn
 * a selected index into the value string for its mnemonic and hand it to setParam later on the
 * event thread, skipping events raised while the panel itself is writing the controls. A firmware
 * upload object is observed as well: its notices pause or restart the StateUpdate timer, and
 * upload state 2 triggers a reload from EEPROM.
 */
package wellerix.panels;

import java.awt.Color;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import wellerix.basics.SIMBrowser;
import wellerix.filehandling.SIMFirmwareUpload;

import zennotra.tb2basics.StateUpdate;

/**
 * Панель SIM: обновляет интерфейс по состоянию устройства.
 * Дополняет список параметров StateUpdate.
 */
public class SIMPanel 
        extends javax.swing.JPanel
        implements Observer
    {
    //<editor-fold defaultstate="collapsed" desc="SIM Command Constants">
    public static final String NAME = "dnm";
    /**
     * Each mnemonic is both the key of a StateUpdate parameter and, wrapped as "[?" + mnemonic +
     * "]", the query string that addParamsToSUp queues; updateMap and the action handlers use the
     * same constants as keys.
     */
    public static final String VERSION = "ver";
    /**
     * The two flip parameters hold one of the letters N, H, V or B, produced by indexToParamFlip
     * and read back through getLRIndex.
     */
    public static final String LEFT_IMG_FLIP = "ilf";
    public static final String RIGHT_IMG_FLIP = "irf";
    /**
     * INPUT_MODE, HDSDI_OUT and SELECT_OUT hold the combo index as text, "0" or "1", while DVI_OUT
     * holds one of the letters D, S, L or R.
     */
    public static final String INPUT_MODE = "inm";
    public static final String HDSDI_OUT = "hdm";
    public static final String DVI_OUT = "dvi";
    public static final String SELECT_OUT = "out";
    /**
     * FROM_EEPROM and TO_EEPROM get no default and no query; the panel only writes the value 1 to
     * them, from the Load and Store buttons and after an upload ending in state 2.
     */
    public static final String FROM_EEPROM = "rcl";
    public static final String TO_EEPROM = "sto";
    public static final String SHOW_SIM_NAME = "sdn";
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Parameter Indices Horde">
    private static final HashMap<String,Integer> getLRIndex() { // конвертирует L,R,...,0,1,.. в индекс комбика
        // Builds a fresh map on every call, and updateComponents calls it once per combo box. The
        // keys never clash, so one map serves the flip combos (N, H, V, B as 0 to 3), the DVI
        // combo (D, S, L, R as 0 to 3) and the two-item combos ("0", "1" as 0 and 1). A stored
        // value outside these keys yields null, and unboxing that for setSelectedIndex throws, so
        // every combo-backed parameter must hold one of these keys.
        HashMap<String,Integer> h = new HashMap<String, Integer>();
        h.put("N", 0); h.put("H", 1); h.put("V", 2); h.put("B", 3);
        h.put("D", 0); h.put("S", 1); h.put("L", 2); h.put("R", 3);
        h.put("0", 0); h.put("1", 1);
        return h;       
    }
    //</editor-fold>
    
    private static final Color LED_ON = new Color(51,51,255);
    private Color LED_OFF;
    
    //<editor-fold defaultstate="collapsed" desc="Private Properties">
    private HashMap<String,JComponent> updateMap;
    /**
     * Shared source of all parameter values; it stays null until setStateUpdate, so any method
     * that reads or writes parameters needs that call first.
     */
    private StateUpdate simup;
    /**
     * Refers to this same panel; performFirmwareUpload registers it as an observer of the upload
     * object.
     */
    private SIMPanel self;
    /**
     * Owner handed to the firmware dialog; it stays null until postParent is called.
     */
    private JFrame parent; // холдит ссылку на форму
    /**
     * True while updateComponents writes controls from stored values. The action handlers check
     * it, because a programmatic setSelectedIndex fires the combo's action listeners and would
     * otherwise send the value straight back as a new command.
     */
    private boolean setFromOutside = false; 
    /**
     * Only stored and returned through the accessors below; nothing else in this class reads it.
     */
    private SIMBrowser simBrowser;
    //</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="Initialization">

    public SIMPanel() {
        // The controls must exist before fillMnemoControlMap stores references to them, so
        // initComponents has to run first.
        initComponents();
        fillMnemoControlMap();
        // Takes the look-and-feel default panel background from a throwaway JPanel.
        LED_OFF = new JPanel().getBackground();
        self = this;
    }
    
    /**
     * Заполняет карту соответствия команды-контрола.
     */
    private void fillMnemoControlMap() {
        // updateComponents walks this map to refresh controls. The two buttons are stored as well,
        // but they are neither JComboBox nor JLabel, so the refresh loop leaves them alone.
        updateMap = new HashMap<String,JComponent>();
        updateMap.put(LEFT_IMG_FLIP, leftImFlipCombo);
        updateMap.put(RIGHT_IMG_FLIP, rightImFlipCombo);
        updateMap.put(INPUT_MODE, inputModeCombo);
        updateMap.put(HDSDI_OUT, outModeSDICombo);
        updateMap.put(DVI_OUT, outModeDVICombo);
        updateMap.put(SELECT_OUT, outSelectCombo);
        updateMap.put(FROM_EEPROM, loadFromEepBtn);
        updateMap.put(TO_EEPROM, storeToEepBtn);        
    }
    
    /**
     * Заполняет собственные и StateUpdate параметры панели SIM.
     */
    private void addParamsToSUp() {
        // Each polled parameter is registered with a default and then queued as a query, e.g.
        // "[?dnm]" for NAME. The second argument of addParameter, 2 for polled values and 0 for
        // the rest, is passed through as StateUpdate defines it.
        simup.addParameter(NAME, 2, "(no name)");
        simup.addToUpdate("[?"+NAME+"]");
        
        simup.addParameter(VERSION, 2, "0.0");
        simup.addToUpdate("[?"+VERSION+"]");
        
        // indexToParamFlip(0) gives "N", which getLRIndex maps back to the first flip item. The
        // DVI default below is "D" in the same way, and the other combo defaults are "0", so every
        // default is a valid getLRIndex key.
        simup.addParameter(LEFT_IMG_FLIP, 2, indexToParamFlip(0)); // N
        simup.addToUpdate("[?"+LEFT_IMG_FLIP+"]");
        
        simup.addParameter(RIGHT_IMG_FLIP, 2, indexToParamFlip(0)); // N
        simup.addToUpdate("[?"+RIGHT_IMG_FLIP+"]");
        
        simup.addParameter(INPUT_MODE, 2, "0"); // 0
        simup.addToUpdate("[?"+INPUT_MODE+"]");
        
        simup.addParameter(HDSDI_OUT, 2, "0"); // 0
        simup.addToUpdate("[?"+HDSDI_OUT+"]");
        
        simup.addParameter(DVI_OUT, 2, indexToParamDVI(0)); // D
        simup.addToUpdate("[?"+DVI_OUT+"]");
        
        simup.addParameter(SELECT_OUT, 2, "0"); // 0
        simup.addToUpdate("[?"+SELECT_OUT+"]");
        
        // These three get no default value and no query, so they are not polled.
        simup.addParameter(FROM_EEPROM, 0);
        simup.addParameter(TO_EEPROM, 0);
        
        // update routes a notification named "err" to updateOnError, which reads this value as an
        // int.
        simup.addParameter("err", 0); // ошибки
    }
//</editor-fold>

    /**
     * Возвращает строку-значение по индексу.
     * @param index
     * @return 
     */
    private String indexToParamFlip(int index) {
        // Inverse of the flip part of getLRIndex, in the combo's item order Keep, Flip X, Flip Y,
        // Rotate. Any index outside 0 to 3, such as -1 when nothing is selected, gives the empty
        // string.
        String res = "";
        switch (index) {
            case 0: res="N"; break;
            case 1: res="H"; break;
            case 2: res="V"; break;
            case 3: res="B"; break; 
        }
        return res;
    }
    
    /**
     * Возвращает строку значение по индексу.
     * @param index Индекс 0-(DLP), 1-(SXS), 2-L, 3-R
     * @return 
     */
    private String indexToParamDVI(int index) {
        // The index follows the DVI combo's item order, e.g. choosing SideBySide gives index 1 and
        // "S". Any other index returns "".
        String res = "";
        switch (index) {
            case 0: res="D"; break;
            case 1: res="S"; break;
            case 2: res="L"; break;
            case 3: res="R"; break; 
        }
        return res;
    }
    
    /**
     * Отдает команду для SIM.
     * @param mnemo
     * @param param 
     */
    private synchronized void commitOrder(final String mnemo, final Object param) {
        // setParam runs later on the Swing event thread, so this method returns before the value
        // is stored; synchronized covers only the scheduling. The parameters are final so the
        // anonymous Runnable can capture them.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                 simup.setParam(mnemo, param);
            }
        });
       
    }
    
    /**
     * Выставляет версию прошивок на панели.
     */
    private void setVersions() {
        // Expects at least two colon-separated tokens, MCU first and FPGA second. Each token gets
        // a dot after its first character, so "12:345" shows 1.2 and 3.45, and a one-character
        // token "5" shows "5.".
        String ver = simup.getStringParam(VERSION).trim();
        StringTokenizer st = new StringTokenizer(ver, ":");
        // With fewer than two tokens both labels keep their old text. StringTokenizer skips empty
        // tokens, so "12::34" still counts as two, and any tokens after the second are ignored.
        if (st.countTokens() < 2) return;
        String temp = st.nextToken();
        mcuVersion.setText(temp.substring(0, 1) + "." + temp.substring(1));
        temp = st.nextToken();
        fpgaVersion.setText(temp.substring(0, 1) + "." + temp.substring(1));
    }
    
    /**
     * Suspends the StateUpdate timer before opening the dialog. Nothing in this method restarts
     * it; only an upload notice with code 4 in update does. Uses simup and parent, so
     * setStateUpdate and postParent must already have been called.
     */
    public void performFirmwareUpload() {
        simup.suspendStateUpdateTimer(); // останавливаем таймер
        SIMFirmwareDialog sd = new SIMFirmwareDialog(parent,true); // создаем диалог со всем, что надо
        sd.setSIMFirmwarePanel(simup.getDeviceID()); 
        // Registering the panel is what lets update receive this upload's begin and end codes, 3
        // and 4.
        sd.getSIMFirmwareUpload().addObserver(self); // добавляем себя в листнер
        sd.setVisible(true);
        
    }
    
    /**
     * Обновляет элементы панели по пришедшей мнемонике.
     * @param args 
     */
    private synchronized void updateComponents(String args) {
        // The flag is raised first so the setSelectedIndex calls below never reach commitOrder.
        // Each return path clears it again.
        setFromOutside = true;
        
        // VERSION and NAME are handled before the loop. NAME changes nothing on screen, because no
        // control shows it.
        if (args.equalsIgnoreCase(VERSION)) {
            setVersions();
            setFromOutside = false;
            return;
        }
        
        if (args.equalsIgnoreCase(NAME)) {
            setFromOutside = false;
            return;
        }
        
        // Any other mnemonic refreshes every mapped combo from its stored value, not only the one
        // named, so a single reply brings all combos in line. For example, a stored "S" for
        // DVI_OUT selects index 1, SideBySide.
        for (String mnemo : updateMap.keySet()) {
            JComponent jc = updateMap.get(mnemo);
            if (jc instanceof JComboBox) {
                // The stored string is turned back into a combo index through getLRIndex, so it
                // must be one of that map's keys.
                String par = simup.getStringParam(mnemo);
                ((JComboBox)jc).setSelectedIndex(getLRIndex().get(par));
            }
               
            // A mapped JLabel would show the parameter as an integer; validate lays the label out
            // again after its text changes.
            if (jc instanceof JLabel) {
                ((JLabel)jc).setText(String.valueOf(simup.getIntParam(mnemo)));
                jc.validate();
            }
           
        }
        
        // The combos all sit inside buttonsPanel, so one repaint covers every control changed in
        // the loop.
        buttonsPanel.repaint();

        setFromOutside = false;
    }
    
    private void updateOnError() {
        
        // The integer code is looked up in SIMBrowser's static error table, and the result becomes
        // the status-bar text.
        int errCode = simup.getIntParam("err"); 
        dllStateLabel.setText(SIMBrowser.getErrorTable().get(errCode));
        
    }
    
    @Override
    public void update(Observable o, Object arg) {
        
        // StateUpdate notifications carry the mnemonic name as a String. CONNECT_CHANGE is ignored
        // here. "err" in any letter case goes to updateOnError, and every other name goes to
        // updateComponents.
        if (o==simup && arg!=null && (arg instanceof String)) {
            String args = (String)arg;
            if (args.equals("CONNECT_CHANGE")) return;
            
            if (!args.equalsIgnoreCase("err")) updateComponents(args);
            else updateOnError();
        }
        
        // Matches the exact class, so a subclass of SIMFirmwareUpload would not be handled. This
        // check also runs after a StateUpdate notification, because the first branch does not
        // return.
        if (o.getClass().equals(SIMFirmwareUpload.class)) {
            SIMFirmwareUpload sfu = (SIMFirmwareUpload)o;
            if (arg instanceof Integer) {
                // Code 3, printed as begin-upload, suspends polling, which repeats the suspend
                // already done in performFirmwareUpload.
                if ((Integer)arg==3) {
                    System.out.println("\nNOTIFY_BEGIN_UPLOAD\n");
                    simup.suspendStateUpdateTimer();
                  }
                
                else if ((Integer)arg==4) {
                    // Code 4, printed as end-upload, restarts polling whatever the outcome. Only
                    // upload state 2 also sends FROM_EEPROM with 1, the same order the Load button
                    // sends.
                    System.out.println("\nNOTIFY_END_UPLOAD\n");
                    simup.restartStateUpdateTimer();
                    
                    // после успешной загрузки запускаем рестор позиций
                    if (sfu.getUploadState()==2){
                        commitOrder(FROM_EEPROM, 1);
                    }
                }
            }
        }
        
    }
    
    public void setStateUpdate(StateUpdate su) {
        // Order matters. simup must be set before addParamsToSUp uses it, and the parameters are
        // registered before the panel starts observing, so every notification refers to a
        // parameter that already exists.
        simup = su;
        addParamsToSUp();
        simup.addObserver(this);
    }

    public void postParent(JFrame parent) {
        this.parent = parent;
    }
    
    public void setDLLVersion(int dllVer) {
        // Puts a dot after the first character, so 123 shows "1.23" and 5 shows "5.";
        // getDLLVersion reverses this.
        String dll = String.valueOf(dllVer);
        dllVersionLabel.setText(dll.substring(0,1) + "." + dll.substring(1) );
    }

    public int getDLLVersion() {
         // Removes the dots and parses the result with Integer.decode, so "1.23" gives 123. decode
         // reads a leading 0 as octal: the initial "0.0" becomes "00" and gives 0, while a text
         // such as "0.8" would become "08" and throw NumberFormatException.
         return Integer.decode(dllVersionLabel.getText().replace(".", ""));
    }
    
    public void setStatusText(String text) {
        // Shares the status label with updateOnError, so whichever of the two writes last is what
        // the user sees.
        dllStateLabel.setText(text);
    }

    public void setSIMBrowser(SIMBrowser browser) {
        this.simBrowser = browser;
    }

    public SIMBrowser getSIMBrowser() {
        return simBrowser;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        // Builds the whole layout. The status label sits in the south and an empty panel in the
        // north. The centre is a GridBag panel with DLL, MCU and FPGA version rows 0 to 2, gray
        // rule labels in rows 3 and 5, the control grid in row 4 and a spacer label in row 6.
        southPanel = new javax.swing.JPanel();
        dllStateLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        mcuVersionTitle = new javax.swing.JLabel();
        mcuVersion = new javax.swing.JLabel();
        dllVersionTitle = new javax.swing.JLabel();
        dllVersionLabel = new javax.swing.JLabel();
        fpgaVersionTitle = new javax.swing.JLabel();
        fpgaVersion = new javax.swing.JLabel();
        bottomLineLabel = new javax.swing.JLabel();
        topLineLabel = new javax.swing.JLabel();
        buttonsPanel = new javax.swing.JPanel();
        leftImFlipPanel = new javax.swing.JPanel();
        leftImFlipColorPanel = new javax.swing.JPanel();
        leftImFlipCombo = new javax.swing.JComboBox();
        rightImFlipPanel = new javax.swing.JPanel();
        rightImFlipColorPanel = new javax.swing.JPanel();
        rightImFlipCombo = new javax.swing.JComboBox();
        inputModePanel = new javax.swing.JPanel();
        inputModeColorPanel = new javax.swing.JPanel();
        inputModeCombo = new javax.swing.JComboBox();
        outModeSDIPanel = new javax.swing.JPanel();
        outModeSDIColorPanel = new javax.swing.JPanel();
        outModeSDICombo = new javax.swing.JComboBox();
        outModeDVIPanel = new javax.swing.JPanel();
        outModeDVIColorPanel = new javax.swing.JPanel();
        outModeDVICombo = new javax.swing.JComboBox();
        outSelectPanel = new javax.swing.JPanel();
        outSelectColorPanel = new javax.swing.JPanel();
        outSelectCombo = new javax.swing.JComboBox();
        loadFromEepPanel = new javax.swing.JPanel();
        loadColorPanel = new javax.swing.JPanel();
        loadFromEepBtn = new javax.swing.JButton();
        storeToEepPanel = new javax.swing.JPanel();
        storeColorPanel = new javax.swing.JPanel();
        storeToEepBtn = new javax.swing.JButton();
        topSmallLinelLabel = new javax.swing.JLabel();
        bottomSmallLineLabel = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        northPanel = new javax.swing.JPanel();

        // Minimum and preferred size are both 439 by 292, the same width the north panel's layout
        // reserves.
        setMinimumSize(new java.awt.Dimension(439, 292));
        setPreferredSize(new java.awt.Dimension(439, 292));
        setLayout(new java.awt.BorderLayout());

        southPanel.setLayout(new java.awt.BorderLayout());

        // In java.awt.Font the style 1 is bold and 0 is plain; this status text is bold.
        dllStateLabel.setFont(new java.awt.Font("Dialog", 1, 10));
        dllStateLabel.setText("OK.");
        dllStateLabel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        southPanel.add(dllStateLabel, java.awt.BorderLayout.CENTER);

        add(southPanel, java.awt.BorderLayout.SOUTH);

        centerPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        centerPanel.setPreferredSize(new java.awt.Dimension(400, 300));
        centerPanel.setLayout(new java.awt.GridBagLayout());

        mcuVersionTitle.setFont(new java.awt.Font("Dialog", 0, 11));
        mcuVersionTitle.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        mcuVersionTitle.setText("MCU Version: ");
        mcuVersionTitle.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        mcuVersionTitle.setMaximumSize(new java.awt.Dimension(90, 15));
        mcuVersionTitle.setMinimumSize(new java.awt.Dimension(90, 15));
        mcuVersionTitle.setPreferredSize(new java.awt.Dimension(90, 15));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        centerPanel.add(mcuVersionTitle, gridBagConstraints1);

        mcuVersion.setFont(new java.awt.Font("Dialog", 0, 11));
        mcuVersion.setText("0.0");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        centerPanel.add(mcuVersion, gridBagConstraints1);

        dllVersionTitle.setFont(new java.awt.Font("Dialog", 0, 11));
        dllVersionTitle.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        dllVersionTitle.setText("DLL Version: ");
        dllVersionTitle.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        dllVersionTitle.setMaximumSize(new java.awt.Dimension(90, 15));
        dllVersionTitle.setMinimumSize(new java.awt.Dimension(90, 15));
        dllVersionTitle.setPreferredSize(new java.awt.Dimension(90, 15));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        centerPanel.add(dllVersionTitle, gridBagConstraints1);

        dllVersionLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        dllVersionLabel.setText("0.0");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        centerPanel.add(dllVersionLabel, gridBagConstraints1);

        fpgaVersionTitle.setFont(new java.awt.Font("Dialog", 0, 11));
        fpgaVersionTitle.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        fpgaVersionTitle.setText("FPGA Version: ");
        fpgaVersionTitle.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        fpgaVersionTitle.setMaximumSize(new java.awt.Dimension(90, 15));
        fpgaVersionTitle.setMinimumSize(new java.awt.Dimension(90, 15));
        fpgaVersionTitle.setPreferredSize(new java.awt.Dimension(90, 15));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        centerPanel.add(fpgaVersionTitle, gridBagConstraints1);

        fpgaVersion.setFont(new java.awt.Font("Dialog", 0, 11));
        fpgaVersion.setText("0.0");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        centerPanel.add(fpgaVersion, gridBagConstraints1);

        // An opaque label holding one space in a 3-point font draws as a thin gray rule across the
        // three grid columns.
        bottomLineLabel.setBackground(new java.awt.Color(153, 153, 153));
        bottomLineLabel.setFont(new java.awt.Font("Tahoma", 0, 3));
        bottomLineLabel.setText(" ");
        bottomLineLabel.setOpaque(true);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
        centerPanel.add(bottomLineLabel, gridBagConstraints1);

        topLineLabel.setBackground(new java.awt.Color(153, 153, 153));
        topLineLabel.setFont(new java.awt.Font("Tahoma", 0, 3));
        topLineLabel.setText(" ");
        topLineLabel.setOpaque(true);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
        centerPanel.add(topLineLabel, gridBagConstraints1);

        // In the control grid, row 0 holds left flip, right flip, a spacer at column 2 and input
        // mode at columns 3 to 4. Row 2 holds DVI out (columns 0 to 1), HD-SDI out (2 to 3) and
        // select out (4). Rows 1 and 3 hold rules, and row 4 holds the Load and Store boxes.
        buttonsPanel.setLayout(new java.awt.GridBagLayout());

        // Each control sits in an inner panel placed at PAGE_START of a titled panel, so the combo
        // keeps its height at the top of the box.
        leftImFlipPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Left Flip", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        leftImFlipPanel.setMinimumSize(new java.awt.Dimension(113, 54));
        leftImFlipPanel.setPreferredSize(new java.awt.Dimension(118, 54));
        leftImFlipPanel.setLayout(new java.awt.BorderLayout());

        leftImFlipColorPanel.setMinimumSize(new java.awt.Dimension(60, 22));
        leftImFlipColorPanel.setLayout(new java.awt.GridBagLayout());

        leftImFlipCombo.setFont(new java.awt.Font("Dialog", 0, 10));
        // The item order must stay Keep, Flip X, Flip Y, Rotate, because the index maps to N, H,
        // V, B in indexToParamFlip and back through getLRIndex.
        leftImFlipCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Keep", "Flip X", "Flip Y", "Rotate" }));
        leftImFlipCombo.setActionCommand("");
        leftImFlipCombo.setDoubleBuffered(true);
        leftImFlipCombo.setMinimumSize(new java.awt.Dimension(56, 20));
        leftImFlipCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                leftImFlipComboActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        leftImFlipColorPanel.add(leftImFlipCombo, gridBagConstraints1);

        leftImFlipPanel.add(leftImFlipColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        buttonsPanel.add(leftImFlipPanel, gridBagConstraints1);

        rightImFlipPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Right Flip", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        rightImFlipPanel.setMinimumSize(new java.awt.Dimension(113, 54));
        rightImFlipPanel.setPreferredSize(new java.awt.Dimension(118, 54));
        rightImFlipPanel.setLayout(new java.awt.BorderLayout());

        rightImFlipColorPanel.setPreferredSize(new java.awt.Dimension(60, 22));
        rightImFlipColorPanel.setLayout(new java.awt.GridBagLayout());

        rightImFlipCombo.setFont(new java.awt.Font("Dialog", 0, 10));
        rightImFlipCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Keep", "Flip X", "Flip Y", "Rotate" }));
        rightImFlipCombo.setDoubleBuffered(true);
        rightImFlipCombo.setMinimumSize(new java.awt.Dimension(56, 20));
        rightImFlipCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rightImFlipComboActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        rightImFlipColorPanel.add(rightImFlipCombo, gridBagConstraints1);

        rightImFlipPanel.add(rightImFlipColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        buttonsPanel.add(rightImFlipPanel, gridBagConstraints1);

        inputModePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Input Mode", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        inputModePanel.setMinimumSize(new java.awt.Dimension(102, 54));
        inputModePanel.setPreferredSize(new java.awt.Dimension(102, 54));
        inputModePanel.setLayout(new java.awt.BorderLayout());

        inputModeColorPanel.setMinimumSize(new java.awt.Dimension(85, 22));
        inputModeColorPanel.setPreferredSize(new java.awt.Dimension(85, 22));
        inputModeColorPanel.setLayout(new java.awt.GridBagLayout());

        inputModeCombo.setFont(new java.awt.Font("Dialog", 0, 10));
        // Two items, so the index is sent as "0" or "1" and read back through the "0" and "1" keys
        // of getLRIndex. The HD-SDI and select-out combos work the same way.
        inputModeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Stereo", "SideBySide" }));
        inputModeCombo.setDoubleBuffered(true);
        inputModeCombo.setMinimumSize(new java.awt.Dimension(81, 20));
        inputModeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inputModeComboActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        inputModeColorPanel.add(inputModeCombo, gridBagConstraints1);

        inputModePanel.add(inputModeColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        buttonsPanel.add(inputModePanel, gridBagConstraints1);

        outModeSDIPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "HDSDI Out", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        outModeSDIPanel.setMinimumSize(new java.awt.Dimension(102, 54));
        outModeSDIPanel.setPreferredSize(new java.awt.Dimension(102, 54));
        outModeSDIPanel.setLayout(new java.awt.BorderLayout());

        outModeSDIColorPanel.setMinimumSize(new java.awt.Dimension(85, 22));
        outModeSDIColorPanel.setPreferredSize(new java.awt.Dimension(85, 22));
        outModeSDIColorPanel.setLayout(new java.awt.GridBagLayout());

        outModeSDICombo.setFont(new java.awt.Font("Dialog", 0, 10));
        outModeSDICombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Stereo", "SideBySide" }));
        outModeSDICombo.setDoubleBuffered(true);
        outModeSDICombo.setMinimumSize(new java.awt.Dimension(85, 20));
        outModeSDICombo.setPreferredSize(new java.awt.Dimension(85, 20));
        outModeSDICombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outModeSDIComboActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        outModeSDIColorPanel.add(outModeSDICombo, gridBagConstraints1);

        outModeSDIPanel.add(outModeSDIColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        buttonsPanel.add(outModeSDIPanel, gridBagConstraints1);

        outModeDVIPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "DVI Out", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        // The DVI box is wider than the others so its long first item fits; it spans two grid
        // columns.
        outModeDVIPanel.setMinimumSize(new java.awt.Dimension(244, 54));
        outModeDVIPanel.setPreferredSize(new java.awt.Dimension(244, 54));
        outModeDVIPanel.setLayout(new java.awt.BorderLayout());

        outModeDVIColorPanel.setMinimumSize(new java.awt.Dimension(224, 22));
        outModeDVIColorPanel.setPreferredSize(new java.awt.Dimension(224, 22));
        outModeDVIColorPanel.setLayout(new java.awt.GridBagLayout());

        outModeDVICombo.setFont(new java.awt.Font("Dialog", 0, 10));
        // The item order pairs with D, S, L, R in indexToParamDVI and getLRIndex; reordering the
        // items would send and display different letters.
        outModeDVICombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "DLP Mesh(a.k.a. Samsung Checkerboard)", "SideBySide", "Left", "Right" }));
        outModeDVICombo.setDoubleBuffered(true);
        outModeDVICombo.setMinimumSize(new java.awt.Dimension(220, 20));
        outModeDVICombo.setPreferredSize(new java.awt.Dimension(220, 20));
        outModeDVICombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outModeDVIComboActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        outModeDVIColorPanel.add(outModeDVICombo, gridBagConstraints1);

        outModeDVIPanel.add(outModeDVIColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 2;
        buttonsPanel.add(outModeDVIPanel, gridBagConstraints1);

        outSelectPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Select Out", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        outSelectPanel.setMinimumSize(new java.awt.Dimension(80, 54));
        outSelectPanel.setPreferredSize(new java.awt.Dimension(80, 54));
        outSelectPanel.setLayout(new java.awt.BorderLayout());

        outSelectColorPanel.setMinimumSize(new java.awt.Dimension(63, 22));
        outSelectColorPanel.setPreferredSize(new java.awt.Dimension(63, 22));
        outSelectColorPanel.setRequestFocusEnabled(false);
        outSelectColorPanel.setLayout(new java.awt.GridBagLayout());

        outSelectCombo.setFont(new java.awt.Font("Dialog", 0, 10));
        // Index 0 is HD-SDI and 1 is DVI; the index is sent as SELECT_OUT text.
        outSelectCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "HD-SDI", "DVI" }));
        outSelectCombo.setDoubleBuffered(true);
        outSelectCombo.setMinimumSize(new java.awt.Dimension(59, 20));
        outSelectCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outSelectComboActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        outSelectColorPanel.add(outSelectCombo, gridBagConstraints1);

        outSelectPanel.add(outSelectColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 2;
        buttonsPanel.add(outSelectPanel, gridBagConstraints1);

        loadFromEepPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "From EEPROM", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        loadFromEepPanel.setMinimumSize(new java.awt.Dimension(95, 54));
        loadFromEepPanel.setPreferredSize(new java.awt.Dimension(95, 54));
        loadFromEepPanel.setLayout(new java.awt.BorderLayout());

        loadColorPanel.setLayout(new java.awt.GridBagLayout());

        // The Load button sends FROM_EEPROM with 1 through its handler; Store below sends
        // TO_EEPROM the same way.
        loadFromEepBtn.setText("Load");
        loadFromEepBtn.setMaximumSize(new java.awt.Dimension(59, 23));
        loadFromEepBtn.setMinimumSize(new java.awt.Dimension(59, 23));
        loadFromEepBtn.setPreferredSize(new java.awt.Dimension(59, 23));
        loadFromEepBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadFromEepBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        loadColorPanel.add(loadFromEepBtn, gridBagConstraints1);

        loadFromEepPanel.add(loadColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        buttonsPanel.add(loadFromEepPanel, gridBagConstraints1);

        storeToEepPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "To EEPROM", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 11), new java.awt.Color(53, 53, 123)));
        storeToEepPanel.setMinimumSize(new java.awt.Dimension(95, 54));
        storeToEepPanel.setPreferredSize(new java.awt.Dimension(95, 54));
        storeToEepPanel.setLayout(new java.awt.BorderLayout());

        storeColorPanel.setPreferredSize(new java.awt.Dimension(63, 25));
        storeColorPanel.setLayout(new java.awt.GridBagLayout());

        storeToEepBtn.setText("Store");
        storeToEepBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                storeToEepBtnActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 2, 2, 2);
        storeColorPanel.add(storeToEepBtn, gridBagConstraints1);

        storeToEepPanel.add(storeColorPanel, java.awt.BorderLayout.PAGE_START);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        buttonsPanel.add(storeToEepPanel, gridBagConstraints1);

        // The 1-point font makes these rules thinner than the 3-point rules in the centre panel.
        topSmallLinelLabel.setBackground(new java.awt.Color(153, 153, 153));
        topSmallLinelLabel.setFont(new java.awt.Font("Tahoma", 0, 1));
        topSmallLinelLabel.setText(" ");
        topSmallLinelLabel.setOpaque(true);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
        buttonsPanel.add(topSmallLinelLabel, gridBagConstraints1);

        bottomSmallLineLabel.setBackground(new java.awt.Color(153, 153, 153));
        bottomSmallLineLabel.setFont(new java.awt.Font("Tahoma", 0, 1));
        bottomSmallLineLabel.setText(" ");
        bottomSmallLineLabel.setOpaque(true);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 5, 0);
        buttonsPanel.add(bottomSmallLineLabel, gridBagConstraints1);

        // With fill BOTH this opaque gray label draws a vertical bar in column 2 of row 0, set 30
        // pixels in from its cell's left edge, between the flip boxes and the input mode box.
        jLabel1.setBackground(new java.awt.Color(153, 153, 153));
        jLabel1.setFont(new java.awt.Font("Tahoma", 0, 5));
        jLabel1.setText(" ");
        jLabel1.setOpaque(true);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 30, 0, 0);
        buttonsPanel.add(jLabel1, gridBagConstraints1);

        // The control grid spans the three centre columns in row 4, between the two gray rules.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 3;
        centerPanel.add(buttonsPanel, gridBagConstraints1);

        // A blank label in row 6 adds a little space under the lower rule.
        jLabel2.setFont(new java.awt.Font("Tahoma", 0, 8));
        jLabel2.setText(" ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.gridwidth = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        centerPanel.add(jLabel2, gridBagConstraints1);

        add(centerPanel, java.awt.BorderLayout.CENTER);

        // The north panel's GroupLayout has a gap up to 439 wide and zero high, so it adds width
        // but no visible height.
        GroupLayout northPanelLayout = new GroupLayout(northPanel);
        northPanel.setLayout(northPanelLayout);
        northPanelLayout.setHorizontalGroup(
            northPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 439, Short.MAX_VALUE)
        );
        northPanelLayout.setVerticalGroup(
            northPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        add(northPanel, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

    private void rightImFlipComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rightImFlipComboActionPerformed
        // Skipped while updateComponents is writing the combo, so only user changes become
        // commands. The index is sent as its flip letter, e.g. index 2 sends "V".
        if (!setFromOutside) commitOrder(RIGHT_IMG_FLIP, indexToParamFlip(rightImFlipCombo.getSelectedIndex()));
    }//GEN-LAST:event_rightImFlipComboActionPerformed

    private void inputModeComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_inputModeComboActionPerformed
        // Input mode is sent as the bare index, "0" or "1".
        if (!setFromOutside) commitOrder(INPUT_MODE, String.valueOf(inputModeCombo.getSelectedIndex()));
    }//GEN-LAST:event_inputModeComboActionPerformed

    private void outModeSDIComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_outModeSDIComboActionPerformed
        // Same scheme as input mode: the HD-SDI combo index goes out as "0" or "1".
        if (!setFromOutside) commitOrder(HDSDI_OUT, String.valueOf(outModeSDICombo.getSelectedIndex()));
    }//GEN-LAST:event_outModeSDIComboActionPerformed

    private void outModeDVIComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_outModeDVIComboActionPerformed
        // The DVI index is sent as its letter, e.g. index 3 sends "R".
        if (!setFromOutside) commitOrder(DVI_OUT, indexToParamDVI(outModeDVICombo.getSelectedIndex()));
    }//GEN-LAST:event_outModeDVIComboActionPerformed

    private void outSelectComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_outSelectComboActionPerformed
        // The select-out index is sent as "0" for HD-SDI or "1" for DVI.
        if (!setFromOutside) commitOrder(SELECT_OUT, String.valueOf(outSelectCombo.getSelectedIndex()));
    }//GEN-LAST:event_outSelectComboActionPerformed

    private void loadFromEepBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadFromEepBtnActionPerformed
        // The buttons always send 1. updateComponents never touches the buttons, so the flag only
        // matters if a click event arrives during a refresh.
        if (! setFromOutside) commitOrder(FROM_EEPROM, 1);
    }//GEN-LAST:event_loadFromEepBtnActionPerformed

    private void storeToEepBtnActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_storeToEepBtnActionPerformed
        if (! setFromOutside) commitOrder(TO_EEPROM, 1);
    }//GEN-LAST:event_storeToEepBtnActionPerformed

    private void leftImFlipComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_leftImFlipComboActionPerformed
        // Mirrors the right flip handler for the left image.
        if (! setFromOutside) commitOrder(LEFT_IMG_FLIP, indexToParamFlip(leftImFlipCombo.getSelectedIndex()));
    }//GEN-LAST:event_leftImFlipComboActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel bottomLineLabel;
    private javax.swing.JLabel bottomSmallLineLabel;
    private javax.swing.JPanel buttonsPanel;
    private javax.swing.JPanel centerPanel;
    /**
     * Status-bar text, written by setStatusText and updateOnError.
     */
    private javax.swing.JLabel dllStateLabel;
    /**
     * Its text is the only place the DLL version is kept; getDLLVersion parses it back.
     */
    private javax.swing.JLabel dllVersionLabel;
    private javax.swing.JLabel dllVersionTitle;
    private javax.swing.JLabel fpgaVersion;
    private javax.swing.JLabel fpgaVersionTitle;
    private javax.swing.JPanel inputModeColorPanel;
    private javax.swing.JComboBox inputModeCombo;
    private javax.swing.JPanel inputModePanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel leftImFlipColorPanel;
    private javax.swing.JComboBox leftImFlipCombo;
    private javax.swing.JPanel leftImFlipPanel;
    private javax.swing.JPanel loadColorPanel;
    private javax.swing.JButton loadFromEepBtn;
    private javax.swing.JPanel loadFromEepPanel;
    /**
     * Filled by setVersions from the first VERSION token; fpgaVersion takes the second.
     */
    private javax.swing.JLabel mcuVersion;
    private javax.swing.JLabel mcuVersionTitle;
    private javax.swing.JPanel northPanel;
    private javax.swing.JPanel outModeDVIColorPanel;
    private javax.swing.JComboBox outModeDVICombo;
    private javax.swing.JPanel outModeDVIPanel;
    private javax.swing.JPanel outModeSDIColorPanel;
    private javax.swing.JComboBox outModeSDICombo;
    private javax.swing.JPanel outModeSDIPanel;
    private javax.swing.JPanel outSelectColorPanel;
    private javax.swing.JComboBox outSelectCombo;
    private javax.swing.JPanel outSelectPanel;
    private javax.swing.JPanel rightImFlipColorPanel;
    private javax.swing.JComboBox rightImFlipCombo;
    private javax.swing.JPanel rightImFlipPanel;
    private javax.swing.JPanel southPanel;
    private javax.swing.JPanel storeColorPanel;
    private javax.swing.JButton storeToEepBtn;
    private javax.swing.JPanel storeToEepPanel;
    private javax.swing.JLabel topLineLabel;
    private javax.swing.JLabel topSmallLinelLabel;
    // End of variables declaration//GEN-END:variables
    
}
