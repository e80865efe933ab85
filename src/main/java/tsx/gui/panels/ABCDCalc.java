/*
 * Turns tracking-channel speeds, the AR and CR tolerances read from a CalibTrackingPanel and an
 * insulation calibration distance into parameters A to F, plus minimum and maximum distances in mm
 * and inches. The preset buttons fill only the speed, iocalib, C and D inputs. Calculate reads
 * every input, derives C or D when one is on Auto, balances the AR and CR narrow tolerances, and
 * writes every result into disabled spinners and hex fields. CopyToConfig reads those result
 * spinners back, writes A to D and the inch limits into the config held by the TsxInfoCollection,
 * and moves the AR and CR channels by the negated narrow tolerances. Both collaborators arrive
 * through setters after construction, and Calculate has to run before CopyToConfig for the copied
 * values to reflect the current inputs.
 */
package tsx.gui.panels;

import com.j3d.comm.paramaccess.spc5k.Spc5000Config;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import tsx.control.TsxConfigControl;
import tsx.control.TsxInfoCollection;
import tsx.gui.tabpanels.CalibTrackingPanel;

/**
 * Class allowing to input speeds of tracking channels and IS calibration parameters
 * and to calculate the needed values (A...F) together with usable limits.
 * Expected working workflow:
 * - Set IS calibration parameters.
 * - Enter the measured speeds of AR, CR and CL tracking, or load them with a preset button.
 * - Press "Calculate" button and copy the results to config with the "CopyToConfig"
 * button.
 */
public class ABCDCalc extends javax.swing.JPanel {
    /**
     * Source of the AR and CR maximum and minimum tolerances and target of the moves made by
     * CopyToConfig; while it is null, Calculate does nothing and CopyToConfig skips the moves.
     */
    private CalibTrackingPanel   trackingPanel;
    /**
     * Gives access to the config that CopyToConfig writes into; when it or its config is null the
     * config writes are skipped, but the tracking moves still run.
     */
    private TsxInfoCollection    tsxInfo;
    /**
     * Millimetres to inches, 1/25.4; for example an iomax of 160 mm becomes about 6.299 in for the
     * inch spinner that CopyToConfig sends to the config.
     */
    private static final double  mm_to_inch = 0.03937007874015748;

    /** Creates new form ABCDCalc */
    public ABCDCalc() {
        // Only builds the widgets; setTrackingPanel and setTsxInfo have to be called afterwards,
        // or the two action buttons have nothing to work on.
        initComponents();
    }

    public CalibTrackingPanel getTrackingPanel() {
        return trackingPanel;
    }

    public void setTrackingPanel(CalibTrackingPanel trackingPanel) {
        this.trackingPanel = trackingPanel;
    }

    public TsxInfoCollection getTsxInfo() {
        return tsxInfo;
    }

    public void setTsxInfo(TsxInfoCollection tsxInfo) {
        this.tsxInfo = tsxInfo;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        cdGroup = new javax.swing.ButtonGroup();
        ioGroup = new javax.swing.ButtonGroup();
        valPanel = new javax.swing.JPanel();
        iocalibPanel = new javax.swing.JPanel();
        iocalibSpinner = new javax.swing.JSpinner();
        iocalibLabel = new javax.swing.JLabel();
        iomodePanel = new javax.swing.JPanel();
        iocalibButton = new javax.swing.JRadioButton();
        iominButton = new javax.swing.JRadioButton();
        lutarPanel = new javax.swing.JPanel();
        lutarSpinner = new javax.swing.JSpinner();
        lutarLabel = new javax.swing.JLabel();
        lutcrPanel = new javax.swing.JPanel();
        lutcrSpinner = new javax.swing.JSpinner();
        lutcrLabel = new javax.swing.JLabel();
        ioMinPanel = new javax.swing.JPanel();
        iominSpinner = new javax.swing.JSpinner();
        iominLabel = new javax.swing.JLabel();
        ioMaxPanel = new javax.swing.JPanel();
        iomaxSpinner = new javax.swing.JSpinner();
        iomaxLabel = new javax.swing.JLabel();
        ioMinInPanel = new javax.swing.JPanel();
        iomininSpinner = new javax.swing.JSpinner();
        iominLabel1 = new javax.swing.JLabel();
        ioMaxInPanel = new javax.swing.JPanel();
        iomaxinSpinner = new javax.swing.JSpinner();
        iomaxLabel1 = new javax.swing.JLabel();
        aPanel = new javax.swing.JPanel();
        aSpinner = new javax.swing.JSpinner();
        aLabel = new javax.swing.JLabel();
        bPanel = new javax.swing.JPanel();
        bSpinner = new javax.swing.JSpinner();
        bLabel = new javax.swing.JLabel();
        cPanel = new javax.swing.JPanel();
        cSpinner = new javax.swing.JSpinner();
        cLabel = new javax.swing.JLabel();
        cRadio = new javax.swing.JRadioButton();
        dPanel = new javax.swing.JPanel();
        dSpinner = new javax.swing.JSpinner();
        dLabel = new javax.swing.JLabel();
        dRadio = new javax.swing.JRadioButton();
        ePanel = new javax.swing.JPanel();
        eSpinner = new javax.swing.JSpinner();
        eLabel = new javax.swing.JLabel();
        ehText = new javax.swing.JTextField();
        elText = new javax.swing.JTextField();
        fPanel5 = new javax.swing.JPanel();
        fSpinner = new javax.swing.JSpinner();
        fLabel = new javax.swing.JLabel();
        fhText = new javax.swing.JTextField();
        flText = new javax.swing.JTextField();
        arPanel = new javax.swing.JPanel();
        arSpinner = new javax.swing.JSpinner();
        arLabel = new javax.swing.JLabel();
        crPanel = new javax.swing.JPanel();
        crSpinner = new javax.swing.JSpinner();
        crLabel = new javax.swing.JLabel();
        alPanel = new javax.swing.JPanel();
        dRadio1 = new javax.swing.JRadioButton();
        clPanel = new javax.swing.JPanel();
        clSpinner = new javax.swing.JSpinner();
        clLabel = new javax.swing.JLabel();
        btmPanel = new javax.swing.JPanel();
        presetsLabel = new javax.swing.JLabel();
        ts2nButton = new javax.swing.JButton();
        ts2wButton = new javax.swing.JButton();
        ts2sButton = new javax.swing.JButton();
        ts3Button = new javax.swing.JButton();
        ts4nButton = new javax.swing.JButton();
        ts4wButton = new javax.swing.JButton();
        spacerLabel = new javax.swing.JLabel();
        calcButton = new javax.swing.JButton();
        cfgButton = new javax.swing.JButton();

        // The values grid fills the centre, and the preset and action buttons sit along the bottom
        // edge.
        setLayout(new java.awt.BorderLayout());

        // Zero rows and two columns means rows are added as needed, so the order of the add calls
        // below pairs the cells: iocalib with the io mode, the two narrow tolerances, iomin with
        // iomax in mm and then in inches, A with B, C with D, E with F, AR with CR speed, and the
        // manual C&D choice with the CL speed.
        valPanel.setLayout(new java.awt.GridLayout(0, 2));

        iocalibPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Double model starting at 0 with no upper bound; Calculate casts its value to Double, so
        // any code that sets it must pass a double such as 0.0, not an int.
        iocalibSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.1)));
        iocalibSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        iocalibPanel.add(iocalibSpinner);

        iocalibLabel.setText("iocalib [mm]");
        iocalibPanel.add(iocalibLabel);

        valPanel.add(iocalibPanel);

        iomodePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        ioGroup.add(iocalibButton);
        // Selected by default; Calculate checks this button together with a positive iocalib to
        // decide whether the narrow tolerances start at 0 or at the tracking minimums.
        iocalibButton.setSelected(true);
        iocalibButton.setText("iomin = iocalib");
        iomodePanel.add(iocalibButton);

        ioGroup.add(iominButton);
        iominButton.setText("iomin = min. possible");
        iomodePanel.add(iominButton);

        valPanel.add(iomodePanel);

        lutarPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Output only: Calculate stores the final AR narrow tolerance here and CopyToConfig moves
        // AR by its negative, so this spinner carries state between the two buttons.
        lutarSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        lutarSpinner.setEnabled(false);
        lutarPanel.add(lutarSpinner);

        lutarLabel.setText("3D R Front Tolerance");
        lutarPanel.add(lutarLabel);

        valPanel.add(lutarPanel);

        lutcrPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        lutcrSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        lutcrSpinner.setEnabled(false);
        lutcrPanel.add(lutcrSpinner);

        lutcrLabel.setText("3D R Back Tolerance");
        lutcrPanel.add(lutcrLabel);

        valPanel.add(lutcrPanel);

        ioMinPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        iominSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.1)));
        // Like the other result spinners this one is disabled and is overwritten on each
        // Calculate, so it only displays.
        iominSpinner.setEnabled(false);
        iominSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        ioMinPanel.add(iominSpinner);

        iominLabel.setText("iomin [mm]");
        ioMinPanel.add(iominLabel);

        valPanel.add(ioMinPanel);

        ioMaxPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        iomaxSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.1)));
        iomaxSpinner.setEnabled(false);
        iomaxSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        ioMaxPanel.add(iomaxSpinner);

        iomaxLabel.setText("iomax [mm]");
        ioMaxPanel.add(iomaxLabel);

        valPanel.add(ioMaxPanel);

        ioMinInPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // The inch results, not the mm ones, are what CopyToConfig writes as the axis limits.
        iomininSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.1)));
        iomininSpinner.setEnabled(false);
        iomininSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        ioMinInPanel.add(iomininSpinner);

        iominLabel1.setText("iomin [in]");
        ioMinInPanel.add(iominLabel1);

        valPanel.add(ioMinInPanel);

        ioMaxInPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        iomaxinSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.1)));
        iomaxinSpinner.setEnabled(false);
        iomaxinSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        ioMaxInPanel.add(iomaxinSpinner);

        iomaxLabel1.setText("iomax [in]");
        ioMaxInPanel.add(iomaxLabel1);

        valPanel.add(ioMaxInPanel);

        aPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // A, B, E and F are computed results, so their spinners stay disabled; among the integer
        // spinners only C and D take input.
        aSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        aSpinner.setEnabled(false);
        aPanel.add(aSpinner);

        aLabel.setText("A");
        aPanel.add(aLabel);

        valPanel.add(aPanel);

        bPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        bSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        bSpinner.setEnabled(false);
        bPanel.add(bSpinner);

        bLabel.setText("B");
        bPanel.add(bLabel);

        valPanel.add(bPanel);

        cPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        // C starts editable because the manual C&D option is preselected; cdRadioStateChanged
        // toggles this whenever one of the radios changes.
        cSpinner.setEnabled(true);
        cPanel.add(cSpinner);

        cLabel.setText("C");
        cPanel.add(cLabel);

        // cRadio, dRadio and dRadio1 share one group, so at most one of C and D is on Auto at a
        // time, and Calculate never derives both from each other in the same run.
        cdGroup.add(cRadio);
        cRadio.setText("Auto");
        cRadio.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                cdRadioStateChanged(evt);
            }
        });
        cPanel.add(cRadio);

        valPanel.add(cPanel);

        dPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        dSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        dPanel.add(dSpinner);

        dLabel.setText("D");
        dPanel.add(dLabel);

        cdGroup.add(dRadio);
        dRadio.setText("Auto");
        dRadio.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                cdRadioStateChanged(evt);
            }
        });
        dPanel.add(dRadio);

        valPanel.add(dPanel);

        ePanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        eSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        eSpinner.setEnabled(false);
        ePanel.add(eSpinner);

        eLabel.setText("E");
        ePanel.add(eLabel);

        // Shows the high part of E in hex, next to its low byte in elText; F has the same pair,
        // and Calculate rewrites all four fields.
        ehText.setEditable(false);
        ehText.setText("000h");
        ePanel.add(ehText);

        elText.setEditable(false);
        elText.setText("000h");
        ePanel.add(elText);

        valPanel.add(ePanel);

        fPanel5.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        fSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 65535, 1));
        fSpinner.setEnabled(false);
        fPanel5.add(fSpinner);

        fLabel.setText("F");
        fPanel5.add(fLabel);

        fhText.setEditable(false);
        fhText.setText("000h");
        fPanel5.add(fhText);

        flText.setEditable(false);
        flText.setText("000h");
        fPanel5.add(flText);

        valPanel.add(fPanel5);

        arPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        // Speed input in the units of its label, read as Double; the step is 0.01 and the minimum
        // 0.
        arSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.01)));
        arSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        arPanel.add(arSpinner);

        arLabel.setText("AR Speed [um/inc16]");
        arPanel.add(arLabel);

        valPanel.add(arPanel);

        crPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        crSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.01)));
        crSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        crPanel.add(crSpinner);

        crLabel.setText("CR Speed [um/inc16]");
        crPanel.add(crLabel);

        valPanel.add(crPanel);

        alPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        cdGroup.add(dRadio1);
        // The manual option is preselected, so at start neither C nor D is derived and both
        // spinners take input.
        dRadio1.setSelected(true);
        dRadio1.setText("C&D Manual");
        dRadio1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                cdRadioStateChanged(evt);
            }
        });
        alPanel.add(dRadio1);

        valPanel.add(alPanel);

        clPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        clSpinner.setModel(new javax.swing.SpinnerNumberModel(Double.valueOf(0), Double.valueOf(0), null, Double.valueOf(0.01)));
        clSpinner.setPreferredSize(new java.awt.Dimension(100, 18));
        clPanel.add(clSpinner);

        clLabel.setText("CL Speed [um/inc16]");
        clPanel.add(clLabel);

        valPanel.add(clPanel);

        add(valPanel, java.awt.BorderLayout.CENTER);

        btmPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        presetsLabel.setText("Presets");
        btmPanel.add(presetsLabel);

        ts2nButton.setText("TS2N");
        ts2nButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        ts2nButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ts2nButtonActionPerformed(evt);
            }
        });
        btmPanel.add(ts2nButton);

        ts2wButton.setText("TS2W");
        ts2wButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        ts2wButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ts2wButtonActionPerformed(evt);
            }
        });
        btmPanel.add(ts2wButton);

        ts2sButton.setText("TS2Studio");
        ts2sButton.setEnabled(false);
        ts2sButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        ts2sButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ts2sButtonActionPerformed(evt);
            }
        });
        btmPanel.add(ts2sButton);

        ts3Button.setText("TS3");
        ts3Button.setEnabled(false);
        ts3Button.setMargin(new java.awt.Insets(2, 2, 2, 2));
        ts3Button.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ts3ButtonActionPerformed(evt);
            }
        });
        btmPanel.add(ts3Button);

        ts4nButton.setText("TS4N");
        ts4nButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        ts4nButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ts4nButtonActionPerformed(evt);
            }
        });
        btmPanel.add(ts4nButton);

        ts4wButton.setText("TS4W");
        ts4wButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        ts4wButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ts4wButtonActionPerformed(evt);
            }
        });
        btmPanel.add(ts4wButton);

        spacerLabel.setText("        ");
        btmPanel.add(spacerLabel);

        calcButton.setText("Calculate");
        calcButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        calcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                calcButtonActionPerformed(evt);
            }
        });
        btmPanel.add(calcButton);

        cfgButton.setText("CopyToConfig");
        cfgButton.setMargin(new java.awt.Insets(2, 2, 2, 2));
        cfgButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cfgButtonActionPerformed(evt);
            }
        });
        btmPanel.add(cfgButton);

        add(btmPanel, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    private void calcButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_calcButtonActionPerformed
    {//GEN-HEADEREND:event_calcButtonActionPerformed
        // Without a tracking panel there are no tolerance limits, so the handler leaves every
        // result untouched.
        if (trackingPanel==null)
            return;
        
        /* Maximum and minimum tolerances of tracking */
        int armax = trackingPanel.getArMax();
        // The maxima set how much room remains below 65535 for A and B; the minima become the
        // narrow tolerances unless iocalib mode zeroes them.
        int armin = trackingPanel.getArMin();
        int crmax = trackingPanel.getCrMax();
        int crmin = trackingPanel.getCrMin();
        /* User input of C and D parameters */
        int C = (Integer) cSpinner.getValue();
        // Both arrive as Integer because their models were built from ints; the Auto branches
        // below replace one of them with a value derived from the other.
        int D = (Integer) dSpinner.getValue();
        /* User input of speeds */
        double speedAR = (Double)arSpinner.getValue();
        // All three speeds later act as divisors, so a zero speed gives infinite or NaN
        // intermediate values instead of a usable result.
        double speedCR = (Double)crSpinner.getValue();
        double speedCL = (Double)clSpinner.getValue();
        /* Calculate C and D if Auto selected */
        if (cRadio.isSelected())
        {
            // Auto C keeps the C to D ratio equal to the CL to CR speed ratio: D = 1000, CL = 0.5
            // and CR = 2 give C = round(1000 * 0.5 / 2) = 250, which is also written back to the
            // spinner.
            C = (int) Math.round((double) D * speedCL/speedCR);
            cSpinner.setValue(C);
        }
        if (dRadio.isSelected())
        {
            // Auto D is the inverse: C = 250 with CR = 2 and CL = 0.5 gives D = round(250 * 2 /
            // 0.5) = 1000.
            D = (int) Math.round((double) C * speedCR/speedCL);
            dSpinner.setValue(D);
        }
        /* iocalib parameters */
        double iocalib = (Double) iocalibSpinner.getValue();
        /* Virtual center tolerances. 0 if iocalib mode is selected and iocalib is positive */
        int trv_narr_AR = iocalibButton.isSelected() && iocalib>0 ? 0 : armin;
        // The balancing that follows converts each tolerance into the other channel's increments
        // and keeps the one that covers less distance. With AR 100 at speed 1 and CR 60 at speed
        // 2, CR_calc = 50, which is not above 60, so CR becomes 50 and both span 100 speed units.
        // Swapping the speeds gives CR_calc = 200 > 60, so AR becomes round(60 * 1 / 2) = 30
        // instead.
        int trv_narr_CR = iocalibButton.isSelected() && iocalib>0 ? 0 : crmin;
        /* Recalculate virtual CR tolerance using AR speed and its tolerance */
        int trv_narr_CR_calc = (int) Math.round((double) trv_narr_AR * speedAR/speedCR);
        /* Recalculate virtual AR tolerance using CR speed and its tolerance */
        int trv_narr_AR_calc = (int) Math.round((double) trv_narr_CR * speedCR/speedAR);
        /* Adjust one of the AR or CR virtual tolerances to match the other */
        if (trv_narr_CR_calc>trv_narr_CR)
            trv_narr_AR = trv_narr_AR_calc;
        else
            trv_narr_CR = trv_narr_CR_calc;
        /* Calculate minimal insulation distance: iocalib decreased by the
         * distance covered over the AR virtual center tolerance */
        double iomin = iocalib - (double)trv_narr_AR*speedAR/1000;
        /* Calculate needed A, B, E, F parameters for given virtual center and wide tolerances */
        int trv_wide_AR = 65535-armax+trv_narr_AR;
        // The room is 65535 minus the channel maximum plus its narrow tolerance, and on CR also
        // minus C; for example crmax = 60000, trv_narr_CR = 0 and C = 250 leave 65535 - 60000 -
        // 250 = 5285 for B.
        int trv_wide_CR = 65535-crmax+trv_narr_CR-C;
        // B starts at the full CR room and A is scaled from it, so B keeps that value unless A has
        // to be cut.
        int B = trv_wide_CR;
        /* A is scaled from B by the ratio of CR and AR speeds */
        int A = (int) (B*speedCR/speedAR);
        /* If A is higher than trv_wide_AR, it is decreased to that limit and B recalculated */
        if (A>trv_wide_AR)
        {
            // A is truncated, not rounded, from B, and the recomputed B is truncated as well: with
            // B = 5285, CR speed 2, AR speed 1 and an AR room of 8000, A = 10570 is cut to 8000
            // and B becomes 4000.
            A = trv_wide_AR;
            B = (int) (A*speedAR/speedCR);
        }
        if (B>trv_wide_CR)
            JOptionPane.showMessageDialog(this, "B>mrt_CR!");
        /* Calculate IS insulation distance */
        double iomax = iomin + (double)A*speedAR/1000;
        // Dividing by 1000 turns the speed products into mm, so iomin = 160 and A = 8000 at AR
        // speed 2 give iomax = 160 + 16 = 176. A non-positive iomax raises a dialog and falls back
        // to iomin, and the run goes on to write results.
        if (iomax<=0)
        {
            JOptionPane.showMessageDialog(this, "iomax <= 0!!");
            // With iomax equal to iomin, F comes out 0 and E 65536, whose high part shows as 100h;
            // if both are 0 the divisions give NaN and both E and F become 0.
            iomax = iomin;
        }
        /* Calculate E and F parameters */
        int E = (int)(65536.0*iomin/iomax);
        // E and F split 65536 by iomin over iomax and by the span over iomax, so E + F is about
        // 65536: with iomin = 160 and iomax = 176, E = (int)(65536 * 160 / 176) = 59578 and F =
        // (int)(65536 * 16 / 176) = 5957.
        int F = (int)(65536.0*(iomax-iomin)/iomax);
        /* Set values to GUI */
        lutarSpinner.setValue(trv_narr_AR);
        // These are the balanced narrow tolerances, not the raw tracking minimums; CopyToConfig
        // later moves the channels by their negatives.
        lutcrSpinner.setValue(trv_narr_CR);
        aSpinner.setValue(A);
        bSpinner.setValue(B);
        eSpinner.setValue(E);
        // The high part is the value shifted right by 8 and the low part its bottom byte, each
        // printed as at least three hex digits: 59578 is E8BA, so the fields show 0E8h and 0BAh.
        ehText.setText(String.format("%03Xh", E>>8));
        elText.setText(String.format("%03Xh", E&255));
        fSpinner.setValue(F);
        fhText.setText(String.format("%03Xh", F>>8));
        flText.setText(String.format("%03Xh", F&255));
        iominSpinner.setValue(iomin);
        iomaxSpinner.setValue(iomax);
        // The inch values come from the mm results through mm_to_inch; CopyToConfig copies these
        // inch spinners.
        iomininSpinner.setValue(iomin*mm_to_inch);
        iomaxinSpinner.setValue(iomax*mm_to_inch);
    }//GEN-LAST:event_calcButtonActionPerformed

    private void ts2nButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ts2nButtonActionPerformed
    {//GEN-HEADEREND:event_ts2nButtonActionPerformed
        // Preset speeds and iocalib are written as double literals because Calculate casts those
        // spinners to Double, while C and D are int literals for the Integer casts. A preset
        // changes neither the Auto selection nor any result until Calculate is pressed.
        arSpinner.setValue(1.172580809);
        crSpinner.setValue(1.326046703);
        clSpinner.setValue(0.093922019);
        // An iocalib of 0 fails the iocalib > 0 test, so Calculate takes the narrow tolerances
        // from the tracking minimums even in iocalib mode.
        iocalibSpinner.setValue(0.0);
        cSpinner.setValue(7950);
        dSpinner.setValue(51170);
    }//GEN-LAST:event_ts2nButtonActionPerformed

    private void ts2wButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ts2wButtonActionPerformed
    {//GEN-HEADEREND:event_ts2wButtonActionPerformed
        // Shares the CL speed and zero iocalib of the TS2N preset; only the AR and CR speeds and C
        // and D differ.
        arSpinner.setValue(1.93202592);
        crSpinner.setValue(2.056440574);
        clSpinner.setValue(0.093922019);
        iocalibSpinner.setValue(0.0);
        cSpinner.setValue(3960);
        dSpinner.setValue(44730);
    }//GEN-LAST:event_ts2wButtonActionPerformed

    private void ts2sButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ts2sButtonActionPerformed
    {//GEN-HEADEREND:event_ts2sButtonActionPerformed
        // All three speeds are equal here, so Auto C would give C = D and Auto D would give D = C.
        arSpinner.setValue(1.111111111);
        crSpinner.setValue(1.111111111);
        clSpinner.setValue(1.111111111);
        iocalibSpinner.setValue(0.0);
        cSpinner.setValue(7780);
        dSpinner.setValue(29780);
    }//GEN-LAST:event_ts2sButtonActionPerformed

    private void ts3ButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ts3ButtonActionPerformed
    {//GEN-HEADEREND:event_ts3ButtonActionPerformed
    }//GEN-LAST:event_ts3ButtonActionPerformed

    private void ts4nButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ts4nButtonActionPerformed
    {//GEN-HEADEREND:event_ts4nButtonActionPerformed
        // Equal AR and CR speeds make the balancing set both narrow tolerances to the smaller of
        // the two counts.
        arSpinner.setValue(2.941894531);
        crSpinner.setValue(2.941894531);
        clSpinner.setValue(0.624679565);
        // A positive iocalib, so in the default iocalib mode both narrow tolerances start at 0 and
        // iomin comes out as 160 mm.
        iocalibSpinner.setValue(160.0);
        cSpinner.setValue(11900);
        dSpinner.setValue(55940);
    }//GEN-LAST:event_ts4nButtonActionPerformed

    private void ts4wButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_ts4wButtonActionPerformed
    {//GEN-HEADEREND:event_ts4wButtonActionPerformed
        // Same CL speed, iocalib and D as TS4N; the AR and CR speeds are larger and C is smaller.
        arSpinner.setValue(5.934143066);
        crSpinner.setValue(5.934143066);
        clSpinner.setValue(0.624679565);
        iocalibSpinner.setValue(160.0);
        cSpinner.setValue(5790);
        dSpinner.setValue(55940);
    }//GEN-LAST:event_ts4wButtonActionPerformed

    private void cfgButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cfgButtonActionPerformed
    {//GEN-HEADEREND:event_cfgButtonActionPerformed
        /* If the config control is available, download the configuration and copy the values into it */
        if (tsxInfo!=null && tsxInfo.getTsxConfig()!=null)
        {
            // The writes below follow this download call and a fixed two-second pause on the
            // calling thread, and they go into the object that getTsxConfig returns after that
            // pause.
            tsxInfo.downloadAndApplyConfiguration(null);
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException ex) {
                // An interrupted pause is only logged at SEVERE; the writes below still run.
                Logger.getLogger(ABCDCalc.class.getName()).log(Level.SEVERE, null, ex);
            }
            TsxConfigControl cfg = tsxInfo.getTsxConfig();
            // A to D are copied as ints from the spinners, so A and B carry whatever the last
            // Calculate left, or 0 if it never ran.
            cfg.setValue(Spc5000Config.VARA, ((Integer)aSpinner.getValue()).intValue());
            cfg.setValue(Spc5000Config.VARB, ((Integer)bSpinner.getValue()).intValue());
            cfg.setValue(Spc5000Config.VARC, ((Integer)cSpinner.getValue()).intValue());
            cfg.setValue(Spc5000Config.VARD, ((Integer)dSpinner.getValue()).intValue());
            // The axis limits are written in inches, taken from the inch result spinners.
            cfg.setValue(Spc5000Config.IAX_MAX, ((Double)iomaxinSpinner.getValue()).doubleValue());
            cfg.setValue(Spc5000Config.IAX_MIN, ((Double)iomininSpinner.getValue()).doubleValue());
        }
        // The moves run whether or not the config was written, as long as a tracking panel is set,
        // and their size is whatever the last Calculate left in the two narrow tolerance spinners.
        if (trackingPanel==null)
            return;
        /* Move AR and CR by the negative of the lut values */
        trackingPanel.moveAr(-(Integer)lutarSpinner.getValue());
        trackingPanel.moveCr(-(Integer)lutcrSpinner.getValue());
    }//GEN-LAST:event_cfgButtonActionPerformed

    private void cdRadioStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_cdRadioStateChanged
    {//GEN-HEADEREND:event_cdRadioStateChanged
        /* Make C,D spinners editable unless set to Auto */
        cSpinner.setEnabled(!cRadio.isSelected());
        // Runs on every state change of any of the three radios; an Auto choice locks only its own
        // spinner, and the manual choice unlocks both.
        dSpinner.setEnabled(!dRadio.isSelected());
    }//GEN-LAST:event_cdRadioStateChanged

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel aPanel;
    private javax.swing.JLabel aLabel;
    private javax.swing.JSpinner aSpinner;
    private javax.swing.JPanel alPanel;
    private javax.swing.JPanel arPanel;
    private javax.swing.JLabel arLabel;
    private javax.swing.JSpinner arSpinner;
    private javax.swing.JPanel bPanel;
    private javax.swing.JLabel bLabel;
    private javax.swing.JSpinner bSpinner;
    private javax.swing.JPanel btmPanel;
    private javax.swing.JButton calcButton;
    private javax.swing.JButton cfgButton;
    private javax.swing.ButtonGroup cdGroup;
    private javax.swing.JPanel cPanel;
    private javax.swing.JLabel cLabel;
    private javax.swing.JRadioButton cRadio;
    private javax.swing.JSpinner cSpinner;
    private javax.swing.JPanel clPanel;
    private javax.swing.JLabel clLabel;
    private javax.swing.JSpinner clSpinner;
    private javax.swing.JPanel crPanel;
    private javax.swing.JLabel crLabel;
    private javax.swing.JSpinner crSpinner;
    private javax.swing.JPanel dPanel;
    private javax.swing.JLabel dLabel;
    private javax.swing.JRadioButton dRadio;
    /**
     * Third member of cdGroup; selecting it is the only way to clear both Auto choices.
     */
    private javax.swing.JRadioButton dRadio1;
    private javax.swing.JSpinner dSpinner;
    private javax.swing.JPanel ePanel;
    private javax.swing.JLabel eLabel;
    private javax.swing.JSpinner eSpinner;
    private javax.swing.JTextField ehText;
    private javax.swing.JTextField elText;
    private javax.swing.JPanel fPanel5;
    private javax.swing.JLabel fLabel;
    private javax.swing.JSpinner fSpinner;
    private javax.swing.JTextField fhText;
    private javax.swing.JTextField flText;
    private javax.swing.ButtonGroup ioGroup;
    private javax.swing.JRadioButton iocalibButton;
    private javax.swing.JPanel iocalibPanel;
    private javax.swing.JLabel iocalibLabel;
    private javax.swing.JSpinner iocalibSpinner;
    private javax.swing.JRadioButton iominButton;
    private javax.swing.JPanel ioMinPanel;
    private javax.swing.JPanel ioMaxPanel;
    private javax.swing.JPanel ioMinInPanel;
    private javax.swing.JPanel ioMaxInPanel;
    private javax.swing.JPanel iomodePanel;
    private javax.swing.JLabel iominLabel;
    private javax.swing.JSpinner iominSpinner;
    private javax.swing.JLabel iomaxLabel;
    private javax.swing.JSpinner iomaxSpinner;
    private javax.swing.JLabel iominLabel1;
    /**
     * Inch minimum that CopyToConfig writes as the lower axis limit.
     */
    private javax.swing.JSpinner iomininSpinner;
    private javax.swing.JLabel iomaxLabel1;
    private javax.swing.JSpinner iomaxinSpinner;
    private javax.swing.JPanel lutarPanel;
    private javax.swing.JLabel lutarLabel;
    private javax.swing.JSpinner lutarSpinner;
    private javax.swing.JPanel lutcrPanel;
    private javax.swing.JLabel lutcrLabel;
    private javax.swing.JSpinner lutcrSpinner;
    private javax.swing.JLabel presetsLabel;
    private javax.swing.JLabel spacerLabel;
    private javax.swing.JButton ts2nButton;
    private javax.swing.JButton ts2sButton;
    private javax.swing.JButton ts2wButton;
    private javax.swing.JButton ts3Button;
    private javax.swing.JButton ts4nButton;
    private javax.swing.JButton ts4wButton;
    /**
     * Two-column grid holding every input and result row.
     */
    private javax.swing.JPanel valPanel;
    // End of variables declaration//GEN-END:variables

}
