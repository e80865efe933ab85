/*
 * Swing panel that previews a left and a right image and uploads them to a device by running
 * lib/imgUploader.exe with the IP address and one argument per chosen file. Picking a file,
 * dropping one on the glass pane or pressing the swap button sets a selector path; the selectors'
 * "filepath" changes redraw the previews, and panel resizes rescale them. On Start, files other
 * than .bmp or .raw are first converted to a BMP, with ImageIO tried before nconvert, and any
 * converted file is deleted once the upload attempt ends. The IP and both paths are saved to and
 * restored from the layout map. In developer mode a TEST button instead fetches both images from
 * the device on a background thread.
 */
package wellerix.panels;

import com.j3d.comm.betty.browser.BettyBrowser;
import com.j3d.comm.cola.CoLaConnection;
import com.j3d.generics.utils.MapUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import wellerix.basics.ExternalToolsUtilities;
import wellerix.basics.TFlexCCLayoutStorablePanel;

import zennotra.tb2basics.BettyHistory;
import zennotra.tb2basics.DragDropGlassPaneCapableChild;
import zennotra.tb2basics.DragDropGlassPaneCapableParent;
import zennotra.tb2basics.GlobalSettings;
import zennotra.tb2basics.TFCCFileHistoryComboBox;
import zennotra.tb2gui.components.AddressComboBox;
import zennotra.tb2gui.components.DragDropGlassPane;
import zennotra.tb2gui.components.FileSelector;

/**
 * This panel previews two images and uploads them to a device using the
 * imgUploader.exe console application.
 */
public class ImgUploadPanel extends JPanel  implements DragDropGlassPaneCapableChild, TFlexCCLayoutStorablePanel  {
    // <editor-fold defaultstate="collapsed" desc="constants">
    private static final String IMAGE_PREVIEW_NOT_AVAILABLE = "No preview available";

    /**
     * Keys under which getLayoutSaveInfo stores, and applyLayoutSaveInfo reads back, the IP and
     * the two selector paths.
     */
    private static final String SAVE_INFO_IP = "ip";
    private static final String SAVE_INFO_LEFTFILESELECTOR = "leftfileselector";
    private static final String SAVE_INFO_RIGHTFILESELECTOR = "rightfileselector";
    // </editor-fold>

    private JPanel controlPanel;
    /**
     * Developer-only TEST button; the constructor hides it unless developer mode is on.
     */
    private JButton downloadButton;
    private JButton exchangeButton;
    private JPanel filePanel;
    private JPanel imgPanel;
    /**
     * Holds the target device address; its validity decides whether Start is enabled, and its
     * selected item is passed to the uploader as the first argument.
     */
    private AddressComboBox ipAddressCombo;
    private JLabel ipAddressLabel;
    private JLabel leftFileLabel;
    private FileSelector leftFileSelector;
    private JLabel leftImageLabel;
    private JLabel rightFileLabel;
    private FileSelector rightFileSelector;
    private JLabel rightImageLabel;
    /**
     * Disabled until ipAddressComboPropertyChange sees a valid IP.
     */
    private JButton startButton;
    /**
     * Single line where conversion, upload and preview outcomes are reported.
     */
    private JLabel statusLabel;
    private JPanel statusPanel;

    /** Creates new form ImgUploadPanel */
    public ImgUploadPanel() {
        // Must run first because every field used below is created there; the history types and
        // default extensions set afterwards override the values given in initComponents, such as
        // "bmp".
        initComponents();
        leftFileSelector.setFileHistoryType("[imguplefthistory]");
        rightFileSelector.setFileHistoryType("[imguprighthistory]");
        leftFileSelector.setDefaultExtension("All supported Files");
        rightFileSelector.setDefaultExtension("All supported Files");
        if (!GlobalSettings.isDeveloperMode()) {
            downloadButton.setVisible(false);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="drag drop">
    @Override
    public void setDragDropGlassPaneParent(DragDropGlassPaneCapableParent parent, Component contentPane) {
        // Drop target codes carried by the glass pane: 0 means the left side and 1 the right, as
        // handlePropertyChanges reads them back.
        int left = 0, right = 1;
        Map<Component, Integer> targets = new HashMap<Component, Integer>();
        targets.put(leftImageLabel, left);
        targets.put(rightImageLabel, right);

        // Every direct child of the selector maps to the left side. The inner children of a
        // history combo box are added too, so a drop on any visible part of the combo counts,
        // while its CellRendererPane is skipped.
        for (Component c : leftFileSelector.getComponents()) {
            if (c instanceof TFCCFileHistoryComboBox) {
                for (Component c2 : ((TFCCFileHistoryComboBox) c).getComponents()) {
                    if (!(c2 instanceof CellRendererPane)) {
                        targets.put(c2, left);
                    }
                }
            }
            targets.put(c, left);
        }
        // Same mapping as for the left selector, but every component here carries target 1.
        for (Component c : rightFileSelector.getComponents()) {
            if (c instanceof TFCCFileHistoryComboBox) {
                for (Component c2 : ((TFCCFileHistoryComboBox) c).getComponents()) {
                    if (!(c2 instanceof CellRendererPane)) {
                        targets.put(c2, right);
                    }
                }
            }
            targets.put(c, right);
        }

        // The glass pane is built over the content pane with the target map, and its property
        // changes are forwarded to handlePropertyChanges before it is handed to the parent to
        // install.
        DragDropGlassPane glassPane = new DragDropGlassPane(contentPane, targets);
        glassPane.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                handlePropertyChanges(evt);
            }
        });
        parent.setDragDropGlassPane(glassPane);
    }

    /**
     * Turns a "dragdropE" event into a path change. The old value carries the drop target code and
     * the new value carries the dropped item; any other property name is ignored.
     */
    private void handlePropertyChanges(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("dragdropE")) {
            // A missing or non-Integer target becomes -1 and the event is dropped, so only drops
            // on a mapped component are acted on.
            int target = evt.getOldValue() instanceof Integer ? ((Integer) evt.getOldValue()) : -1;
            if (target < 0) {
                return;
            }
            // Only File payloads are applied. Target 0 fills the left selector and any other
            // non-negative target falls to the default branch and fills the right.
            if (evt.getNewValue() instanceof File) {
                switch (target) {
                    case 0:
                        leftFileSelector.setPath(((File) evt.getNewValue()).getPath());
                        break;
                    default:
                        rightFileSelector.setPath(((File) evt.getNewValue()).getPath());
                }
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="image open">
    private void showPicture(JLabel label, String fileName) {
        // Any read error is folded into a null image, so applyImage shows the no-preview text
        // instead of the exception reaching the listener. ImageIO.read also returns null for
        // formats it cannot decode, such as raw or dpx files.
        File f = new File(fileName);
        BufferedImage img = null;
        try {
            img = ImageIO.read(f);
        } catch (IOException ex) {
            img = null;
        }
        applyImage(label, img);
    }

    /**
     * Scales the image to fit the label minus a 30 pixel margin, keeping the aspect ratio. The
     * larger of the two axis ratios is used as the divisor. For a 430x330 label the box is
     * 400x300; an 800x400 image gives scaleW 2.0 and scaleH about 1.33, so scale 2.0 yields a
     * 400x200 icon. A 200x100 image gives scale 0.5 and is enlarged to 400x200.
     */
    private void applyImage(JLabel label, BufferedImage img) {
        int width = label.getBounds().width - 30;
        int height = label.getBounds().height - 30;
        // A label not yet laid out, or narrower than the 30 pixel margin, gives a non-positive box
        // and takes the same no-preview path as an unreadable image.
        if (img == null || width <= 0 || height <= 0) {
            label.setText(IMAGE_PREVIEW_NOT_AVAILABLE);
            label.setIcon(null);
            statusLabel.setText("Either path not found or format can not be displayed (e.g.: *.raw)");
        } else {
            double scaleW = img.getWidth() / (double) width;
            double scaleH = img.getHeight() / (double) height;
            double scale = 1.0;
            if (scaleH > scaleW) {
                scale = scaleH;
            } else {
                scale = scaleW;
            }
            Image im = img.getScaledInstance((int) Math.round(img.getWidth() / scale),
                    (int) Math.round(img.getHeight() / scale), Image.SCALE_DEFAULT);
            if (im != null) {
                Icon ico = new ImageIcon(im);
                // The preferred size follows the icon so the layout can size the label to the
                // scaled image.
                label.setPreferredSize(new Dimension(ico.getIconWidth(), ico.getIconHeight()));
                label.setText(null);
                label.setIcon(ico);
                label.repaint();
            }
        }
    }

    /**
     * Fetches an image over HTTP for the TEST download; unlike showPicture it lets URL and read
     * errors propagate to the caller, which logs them.
     */
    private void showPictureFromUrl(JLabel label, String urlstring) throws MalformedURLException, IOException {
        URL url = new URL(urlstring);
        BufferedImage img = javax.imageio.ImageIO.read(url);
        applyImage(label, img);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="File loading">
    private class FileConverter {
        /**
         * Set by checkAndAddFile only after a file was added to the command;
         * startButtonActionPerformed needs at least one valid side before it uploads.
         */
        public boolean isValid = false;
        /**
         * BMP file produced by a conversion; startButtonActionPerformed deletes it in its finally
         * block.
         */
        public File tmpFile = null;
    }

    /**
     * Loads the Nconvert Component.
     * @return null if the nconvert program doesnt exist or the user did not enter the path of it.
     */
    private String getNconvertPath() {
        // Resolves the nconvert executable through the shared external tool lookup; per the doc
        // comment, a null result means no usable path, and checkAndAddFile then skips this
        // fallback.
        return wellerix.basics.ExternalToolsUtilities.getExternalToolPath(this,
                "NConvert Image Converter", "nconvert.exe",
                "http://www.xnview.com/en/nconvert.html", "[toolpaths]", "NConvert");
    }

    /**
     * Use nconvert to convert non-bmp images into bitmap images.
     * @param path absolute path to the original, unsupported file.
     * @param nconvert absolute path to the nconvert.exe program.
     * @return file of the converted bmp image, or null on failure.
     */
    private File convertToBMPWithNconvert(String path, String nconvert) {
        File file = null;
        File dpx = new File(path);
        try {
            // The output is named after the source file plus ".bmp" and is resolved against the
            // working directory, so "scan.dpx" becomes "scan.dpx.bmp" there, not in the source
            // folder.
            File tmp = new File(dpx.getName() + ".bmp");
            LinkedList<String> command = new LinkedList<String>();
            command.add(nconvert);
            command.add("-out");
            command.add("bmp");
            command.add("-o");
            command.add(tmp.getAbsolutePath());
            command.add(path);

            // The command line is: nconvert -out bmp -o <output> <source>. Only exit code 0 makes
            // the output file the result; any other code leaves null and reports the code in the
            // status line.
            ProcessBuilder pb = new ProcessBuilder(command);
            Process p = pb.start();
            p.waitFor();

            if (p.exitValue() != 0) {
                statusLabel.setText("DPX Conversion failed, return value: " + p.exitValue());
            } else {
                file = tmp;
            }
        } catch (java.lang.InterruptedException ex) {
            statusLabel.setText("InterruptedException during upload");
            JOptionPane.showMessageDialog(this, "InterruptedException during upload", "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (java.io.IOException io) {
            statusLabel.setText("IOException prevented upload");
            JOptionPane.showMessageDialog(this, "IOException prevented upload", "Error", JOptionPane.ERROR_MESSAGE);
            io.printStackTrace();
        }
        return file;
    }

    /**
     * Use javax.imageio.ImageIO to convert non-bmp images into bitmap images.
     * @param path absolute path to the original, unsupported file.
     * @return tempory file of the converted bmp image, or null on failure.
     */
    private File convertToBMPwithImageIO(String path) {
        File tmp = null;
        File ori = new File(path);
        BufferedImage oriImg;
        try {
            // When no ImageIO reader handles the format, read returns null and the next call
            // throws. The Throwable catch below turns that into a null result, which lets
            // checkAndAddFile fall back to nconvert.
            oriImg = ImageIO.read(ori);
            if (oriImg.getTransparency() != BufferedImage.OPAQUE) {// bmp does not save alpha channel, convert to opaque before saving
                BufferedImage opaque = new BufferedImage(oriImg.getWidth(), oriImg.getHeight(), BufferedImage.TYPE_INT_RGB);
                int width = oriImg.getWidth();
                int height = oriImg.getHeight();
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Color(int) ignores the alpha bits of the ARGB value, so each pixel is
                        // copied as its plain RGB color into the TYPE_INT_RGB image.
                        Color rgb = new Color(oriImg.getRGB(x, y));
                        Color newC = new Color(rgb.getRed(), rgb.getGreen(), rgb.getBlue(), 255);
                        opaque.setRGB(x, y, newC.getRGB());
                    }
                }
                oriImg = opaque;
            }

            // A fresh file in the system temp directory, so two conversions in one upload do not
            // collide.
            tmp = File.createTempFile("tempImg", ".bmp");
            tmp.getAbsolutePath();
            // ImageIO.write returns false when no BMP writer accepts this image; the half-made
            // file is then removed and null is returned, the same result as a thrown error.
            if (!ImageIO.write(oriImg, "bmp", tmp)) {
                tmp.delete();
                tmp = null;
            }
        } catch (Throwable ex) {
            // Deletes any file already created so a failed conversion leaves nothing behind.
            if (tmp != null) {
                tmp.delete();
            }
            tmp = null;
        }
        return tmp;
    }
    // </editor-fold>

    private void initComponents() {//GEN-BEGIN:initComponents
        statusPanel = new JPanel();
        statusLabel = new JLabel();
        controlPanel = new JPanel();
        downloadButton = new JButton();
        ipAddressLabel = new JLabel();
        ipAddressCombo = new AddressComboBox();
        startButton = new JButton();
        filePanel = new JPanel();
        leftFileLabel = new JLabel();
        rightFileSelector = new FileSelector();
        rightFileLabel = new JLabel();
        leftFileSelector = new FileSelector();
        exchangeButton = new JButton();
        imgPanel = new JPanel();
        leftImageLabel = new JLabel();
        rightImageLabel = new JLabel();

        // The panel stacks the file panel, the preview area in row 1, the control bar in row 2 and
        // the status bar in row 3; only the preview row takes vertical weight.
        setLayout(new GridBagLayout());

        statusPanel.setLayout(new GridBagLayout());

        statusLabel.setText(" ");
        statusLabel.setBorder(BorderFactory.createBevelBorder(1));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        statusPanel.add(statusLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        add(statusPanel, gridBagConstraints1);

        controlPanel.setBorder(BorderFactory.createTitledBorder("Control"));
        controlPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        downloadButton.setText("TEST");
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadButtonActionPerformed(evt);
            }
        });

        controlPanel.add(downloadButton);

        ipAddressLabel.setText("IP Address");
        controlPanel.add(ipAddressLabel);

        ipAddressCombo.setMaximumRowCount(16);
        ipAddressCombo.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                ipAddressComboPropertyChange(evt);
            }
        });

        controlPanel.add(ipAddressCombo);

        startButton.setText("Start");
        startButton.setEnabled(false);
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                startButtonActionPerformed(evt);
            }
        });

        controlPanel.add(startButton);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        add(controlPanel, gridBagConstraints1);

        filePanel.setBorder(BorderFactory.createTitledBorder("Files"));
        filePanel.setLayout(new GridBagLayout());

        leftFileLabel.setText("Left");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 4);
        filePanel.add(leftFileLabel, gridBagConstraints1);

        rightFileSelector.setDefaultExtension("bmp");
        // Both selectors offer the same extensions. Only bmp and raw reach the uploader unchanged;
        // the others pass through checkAndAddFile's conversion.
        rightFileSelector.setExtensions(new String[] {"bmp", "raw", "png", "jpg", "dpx"});
        rightFileSelector.setFileHistoryType("");
        rightFileSelector.setPathHistoryType("imgupload");
        rightFileSelector.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                rightFileSelectorPropertyChange(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        filePanel.add(rightFileSelector, gridBagConstraints1);

        rightFileLabel.setText("Right");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 4);
        filePanel.add(rightFileLabel, gridBagConstraints1);

        leftFileSelector.setDefaultExtension("bmp");
        leftFileSelector.setExtensions(new String[] {"bmp", "raw", "png", "jpg", "dpx"});
        leftFileSelector.setPathHistoryType("imgupload");
        leftFileSelector.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                leftFileSelectorPropertyChange(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;
        filePanel.add(leftFileSelector, gridBagConstraints1);

        // Spans both selector rows and swaps the left and right paths.
        exchangeButton.setText(")");
        exchangeButton.setMargin(new Insets(2, 2, 2, 2));
        exchangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exchangeButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
        filePanel.add(exchangeButton, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        add(filePanel, gridBagConstraints1);

        // Rescales the previews whenever the image area changes size, because applyImage fits them
        // to the current label bounds.
        imgPanel.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                imgPanelComponentResized(evt);
            }
        });

        // One row with as many columns as children, so the two preview labels split the width
        // equally.
        imgPanel.setLayout(new GridLayout(1, 0));

        leftImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        leftImageLabel.setText("no image");
        leftImageLabel.setBorder(BorderFactory.createTitledBorder("Left"));
        leftImageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        leftImageLabel.setIconTextGap(0);
        imgPanel.add(leftImageLabel);

        rightImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rightImageLabel.setText(" no image");
        rightImageLabel.setBorder(BorderFactory.createTitledBorder("Right"));
        rightImageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        imgPanel.add(rightImageLabel);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(imgPanel, gridBagConstraints1);

    }//GEN-END:initComponents

    /**
     * Refreshes the right preview whenever the selector reports a new "filepath". An empty or
     * nonexistent path clears the icon instead of attempting a read.
     */
    private void rightFileSelectorPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_rightFileSelectorPropertyChange
        if (evt.getPropertyName().equalsIgnoreCase("filepath")) {
            if (((String) evt.getNewValue()).isEmpty() || !new File((String) evt.getNewValue()).exists()) {
                rightImageLabel.setIcon(null);
                rightImageLabel.setText(IMAGE_PREVIEW_NOT_AVAILABLE);
            } else {
                showPicture(rightImageLabel, (String) evt.getNewValue());
            }
        }
    }//GEN-LAST:event_rightFileSelectorPropertyChange

    /**
     * Runs on any property change of the combo, so Start always tracks whether the current entry
     * is a valid IP.
     */
    private void ipAddressComboPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_ipAddressComboPropertyChange
        startButton.setEnabled(ipAddressCombo.hasValidIp());
    }//GEN-LAST:event_ipAddressComboPropertyChange

    /**
     * Adds one image argument for the given selector, whichever side it is, despite the parameter
     * name. An empty path is not an error. A missing file, or a failed conversion, appends a
     * message to errString and adds nothing. On success conv.isValid is set and the selector's
     * path selection is applied.
     */
    private void checkAndAddFile(LinkedList<String> command, FileSelector leftFileSelector, FileConverter conv, StringBuilder errString, String cmdprefix) {
        String path = leftFileSelector.getPath().trim();
        if (path.isEmpty()) {
            return; // no file given => no error, no file to apply
        }
        if (!leftFileSelector.getFile().exists()) {
            errString.append("File " + leftFileSelector.getFile().getName() + " not found");
            return;
        }
        // The extension test is case-sensitive, so "A.BMP" goes through conversion like any other
        // non-bmp file.
        if (!(path.endsWith(".bmp") || path.endsWith(".raw"))) {
            // ImageIO is tried first; nconvert is looked up only if that fails, so the external
            // tool is needed only for formats ImageIO cannot handle.
            conv.tmpFile = convertToBMPwithImageIO(path);
            if (conv.tmpFile == null) {
                String nconvert = getNconvertPath();
                if (nconvert != null) {
                    conv.tmpFile = convertToBMPWithNconvert(path, nconvert);
                }
            }
            if (conv.tmpFile == null) {
                errString.append("File format unsupported: " + leftFileSelector.getFile().getName());
                return;
            } else {
                path = conv.tmpFile.getAbsolutePath();
            }
        }
        // The prefix is joined to the path without a space, so "-l" and "C:\img\a.bmp" become the
        // single argument "-lC:\img\a.bmp".
        command.add(cmdprefix + path);
        leftFileSelector.applyPathSelection();
        conv.isValid = true;
    }

    /**
     * Builds and runs the uploader: executable, IP, then the optional -l and -r arguments in that
     * order. The outer finally deletes any converted temp files on every exit, including the early
     * returns for a missing uploader or bad input.
     */
    private void startButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_startButtonActionPerformed
        FileConverter convL = new FileConverter();
        FileConverter convR = new FileConverter();
        try {
            String uploadPath = "lib/imgUploader.exe";
            StringBuilder errString = new StringBuilder();

            LinkedList<String> command = new LinkedList<String>();
            command.add(uploadPath);

            String ip = ipAddressCombo.getSelectedItem();
            command.add(ip);

            // Checked before any conversion so a missing uploader does not create temp files.
            if (!new File(uploadPath).exists()) {
                JOptionPane.showMessageDialog(this, "could not find " + uploadPath, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            checkAndAddFile(command, leftFileSelector, convL, errString, "-l");
            checkAndAddFile(command, rightFileSelector, convR, errString, "-r");

            // Aborts when any side reported an error, or when neither side produced a file.
            // Example: both paths empty leaves errString empty and both flags false, so "No Image
            // Files" is shown.
            if (errString.length() != 0 || !(convL.isValid || convR.isValid)) {
                if (errString.length() == 0) {
                    errString.append("No Image Files");
                }
                statusLabel.setText("Error: " + errString);
                JOptionPane.showMessageDialog(this, errString, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            try {
                ProcessBuilder pb = new ProcessBuilder(command);
                // Standard error is merged into standard output so the single read loop below
                // drains both streams.
                pb.redirectErrorStream(true);
                Process p = pb.start();
                byte[] buf = new byte[4096];
                while (p.getInputStream().read(buf) != -1) {
                    // the uploader's output is drained so it cannot block on a full pipe
                }
                p.waitFor();

                // Exit code 0 is the only value reported as success; any other code is shown as a
                // failure.
                if (p.exitValue() == 0) {
                    statusLabel.setText("Upload successful");
                } else {
                    statusLabel.setText("Upload failed, return value: " + p.exitValue());
                }

            } catch (java.lang.InterruptedException ex) {
                statusLabel.setText("InterruptedException during upload");
                JOptionPane.showMessageDialog(this, "InterruptedException during upload", "Error", JOptionPane.ERROR_MESSAGE);
                ex.printStackTrace();
            } catch (java.io.IOException io) {
                statusLabel.setText("IOException prevented upload");
                JOptionPane.showMessageDialog(this, "IOException prevented upload", "Error", JOptionPane.ERROR_MESSAGE);
                io.printStackTrace();
            }
        } finally {
            if (convL.tmpFile != null) {
                convL.tmpFile.delete();
            }
            if (convR.tmpFile != null) {
                convR.tmpFile.delete();
            }
        }
    }//GEN-LAST:event_startButtonActionPerformed

    /**
     * Left counterpart of rightFileSelectorPropertyChange, driving leftImageLabel.
     */
    private void leftFileSelectorPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_leftFileSelectorPropertyChange
        if (evt.getPropertyName().equalsIgnoreCase("filepath")) {
            if (((String) evt.getNewValue()).isEmpty() || !new File((String) evt.getNewValue()).exists()) {
                leftImageLabel.setIcon(null);
                leftImageLabel.setText(IMAGE_PREVIEW_NOT_AVAILABLE);
            } else {
                showPicture(leftImageLabel, (String) evt.getNewValue());
            }
        }
    }//GEN-LAST:event_leftFileSelectorPropertyChange

    /**
     * Reloads each non-empty path from disk and refits it to the new label size; the null checks
     * cover a resize event that comes before the selectors exist.
     */
    private void imgPanelComponentResized(ComponentEvent evt) {//GEN-FIRST:event_imgPanelComponentResized
        if (leftFileSelector != null && !leftFileSelector.getPath().isEmpty()) {
            showPicture(leftImageLabel, leftFileSelector.getPath());
        }
        if (rightFileSelector != null && !rightFileSelector.getPath().isEmpty()) {
            showPicture(rightImageLabel, rightFileSelector.getPath());
        }
    }//GEN-LAST:event_imgPanelComponentResized

    private void exchangeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exchangeButtonActionPerformed
        // Both paths are read before either is written, so the second setPath does not read back
        // the value just written.
        String right = rightFileSelector.getPath();
        String left = leftFileSelector.getPath();
        rightFileSelector.setPath(left);
        leftFileSelector.setPath(right);
    }//GEN-LAST:event_exchangeButtonActionPerformed

    /**
     * TEST action: clears both previews and shows "loading...", then on a worker thread sends
     * orders over a connection, fetches left.bmp and right.bmp from the device over HTTP, sends
     * two orders again and waits a second.
     */
    private void downloadButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downloadButtonActionPerformed
        // The button stays disabled until the worker's finally block, so only one fetch runs at a
        // time.
        downloadButton.setEnabled(false);
        leftImageLabel.setIcon(null);
        rightImageLabel.setIcon(null);
        leftImageLabel.setText("loading...");
        rightImageLabel.setText("loading...");

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                CoLaConnection coco = new CoLaConnection(ipAddressCombo.getSelectedItem());
                try {
                    coco.connect();
                    try {
                        coco.sendOrder("[%ifl0]");
                        coco.sendOrder("[%ifr0]");
                        coco.sendOrder("[%ifb1]");
                        String urlstring = "http://" + ipAddressCombo.getSelectedItem() + "/" + "left.bmp?z=4";
                        showPictureFromUrl(leftImageLabel, urlstring);
                        urlstring = "http://" + ipAddressCombo.getSelectedItem() + "/" + "right.bmp?z=4";
                        showPictureFromUrl(rightImageLabel, urlstring);
                    } catch (MalformedURLException ex) {
                        Logger.getLogger(ImgUploadPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (java.io.IOException ex) {
                        Logger.getLogger(ImgUploadPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Runs even when fetching the images failed, because the previous catch
                    // handles only URL and read errors.
                    try {
                        coco.sendOrder("[%ifl0]");
                        coco.sendOrder("[%ifr0]");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(ImgUploadPanel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } catch (java.io.IOException ex) {
                        Logger.getLogger(ImgUploadPanel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } finally {
                    // Always disconnects and re-enables the button, whichever step failed.
                    coco.disconnect();
                    downloadButton.setEnabled(true);
                }
            }

        });
        t.start();
    }//GEN-LAST:event_downloadButtonActionPerformed

    /**
     * Passes the browser and history objects through to the address combo.
     */
    public void setBrowser(BettyBrowser bb) {
        ipAddressCombo.setBrowser(bb);
    }

    public void setHistory(BettyHistory history) {
        ipAddressCombo.setHistory(history);
    }

    public void setIP(String ip) {
        ipAddressCombo.selectIP(ip);
    }

    /**
     * Returns the combo's extracted form of the selected entry; getLayoutSaveInfo stores this
     * value.
     */
    public String getIP() {
        return ipAddressCombo.getExtractedSelectedItem();
    }

    @Override
    public HashMap<String, String> getLayoutSaveInfo() {
        HashMap<String, String> h = new HashMap<String, String>();
        // String.valueOf keeps the map free of nulls; a null IP or path is stored as the text
        // "null".
        h.put(SAVE_INFO_IP, String.valueOf(getIP()));
        h.put(SAVE_INFO_LEFTFILESELECTOR, String.valueOf(leftFileSelector.getPath()));
        h.put(SAVE_INFO_RIGHTFILESELECTOR, String.valueOf(rightFileSelector.getPath()));
        return h;
    }

    @Override
    public void applyLayoutSaveInfo(HashMap<String, String> h) {
        // An absent or empty IP leaves the current selection unchanged. Paths are always set, with
        // an empty string used when a key is missing.
        if (h.containsKey(SAVE_INFO_IP) && !h.get(SAVE_INFO_IP).isEmpty()) {
            setIP(h.get(SAVE_INFO_IP));
        }
        leftFileSelector.setPath(MapUtils.failSafeLoadString(h, SAVE_INFO_LEFTFILESELECTOR, ""));
        rightFileSelector.setPath(MapUtils.failSafeLoadString(h, SAVE_INFO_RIGHTFILESELECTOR, ""));
    }
}
