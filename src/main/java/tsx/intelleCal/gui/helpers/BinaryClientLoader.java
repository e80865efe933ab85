/*
 * Fetches calibration data from a device over a binary data connection and hands it to the user: a
 * pair of grayscale images for drawing left and right regions of interest, or lookup-table texts
 * to save to disk or read through getters. Each loadFile call opens a fresh
 * BinaryDataClientHandler, runs one transfer on the calling thread, shows a glass pane from the
 * parent's modal layer meanwhile, and quits the handler afterwards. Image loads build the
 * selectors and open a modal dialog on the Swing event thread, and closing that dialog clears the
 * selectors and images. A single finish listener is notified when a dialog or save sequence ends
 * or a load fails.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.comm.cmdPort.BinaryDataClientHandler;
import com.j3d.comm.cmdPort.CmdPortHandlerIntelleCal;
import com.j3d.comm.cmdPort.cmdPortConfig.BinaryDataLoadConfig;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.exceptions.InsufficientDataException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.roi.RoiSelectionPanel;
import tsx.intelleCal.gui.components.roi.RoiSelector;
import tsx.utility.LutFileInfo;

public class BinaryClientLoader {

	/**
	 * Selects which transfer loadFile performs: ImgB fetches both images, LutB and LutB_Old fetch
	 * both tables in one request, and Lut3D and LutZmatch fetch a single table.
	 */
	public static enum FileType {
		ImgB, Lut3D, LutZmatch, LutB_Old, LutB 
	}

	private final AtomicBoolean loadingImg = new AtomicBoolean(false);
	/**
	 * Created on demand by loadFile and loadFileList, then quit and cleared in their finally
	 * blocks, so no handler outlives a single load.
	 */
	private volatile BinaryDataClientHandler binHandler;
	private volatile String binPort = "";
	private volatile BufferedImage imgRight;
	private volatile BufferedImage imgLeft;
	private volatile RoiSelector roiSelRight;
	private volatile RoiSelector roiSelLeft;
	/**
	 * Received table text, kept until handleLutFiles has offered it for saving, which clears it;
	 * after a LutB load it stays readable through the getters.
	 */
	private volatile String fileZoomMatch;
	private volatile String file3dLut;
	/**
	 * Found once in the parent's modal layer and reused; it stays null when that layer holds no
	 * TransparentGlassPane, and loads then run without an overlay.
	 */
	private volatile TransparentGlassPane glassPane;
	private final JComponent parentComp;
	private final CmdPortDeviceInfo cmdPortDeviceInfo;
	/**
	 * Initial selection strings in "x1,y1,x2,y2" form, applied whenever a selector is created or
	 * updated.
	 */
	private volatile String initRightVals;
	private volatile String initLeftVals;
	private volatile String dialogTitle = "Define Roi";
	/**
	 * Holds one listener; addActionListenerForFinish replaces it rather than adding another.
	 */
	private volatile ActionListener finishListener;
	private JButton applyLeftRoiBtn;
	private JButton applyRightRoiBtn;
	private JPanel leftBackPanel;
	private JLabel leftDisconnLabel;
	private JLabel leftEyeLabel;
	private JPanel leftPanel;
	private JScrollPane leftScrollPane;
	private JPanel rightBackPanel;
	private JLabel rightDisconnLabel;
	private JLabel rightEyeLabel;
	private JPanel rightPanel;
	private JScrollPane rightScrollPane;


	/**
	 * Only stores references; the Swing components are built lazily by initComponents.
	 */
	public BinaryClientLoader(JComponent parentComp, CmdPortDeviceInfo cmdPortDeviceInfo){
		this.parentComp = parentComp;
		this.cmdPortDeviceInfo = cmdPortDeviceInfo;
	}

	
	/**
	 * Method to show that the connection to the server has been lost.
	 */
	public void applyDisconnected() {
		// A non-null selector means the dialog panels exist, so the scroll pane is swapped for the
		// disconnect label, which shares its grid cell.
		if(roiSelRight != null){
			rightScrollPane.setVisible(false);
			rightDisconnLabel.setVisible(true);
		}
				
		if(roiSelLeft != null){
			leftScrollPane.setVisible(false);
			leftDisconnLabel.setVisible(true);
		}
	}
	

	/**
	 * Creates the RoiSelectionPanel and shows it in a dialog. Once the dialog
	 * has been closed the selectors are cleaned up and the finish listener is notified.
	 */
	private void showRoiDefDialog(){
		// Built once; later dialogs reuse the same panels, which the closing cleanup empties with
		// removeAll.
		if(	rightPanel == null || leftPanel == null)
			initComponents();
		
		final RoiSelectionPanel backPanel = new RoiSelectionPanel();
		

		// The label may still be visible from an earlier applyDisconnected call, so each dialog
		// starts by hiding it.
		rightDisconnLabel.setVisible(false);
		// Needs initComponents to have run, because it sets the enabled state of the right label
		// and apply button.
		createRoiSelectorRight();
		if (roiSelRight != null) {
			rightScrollPane.setVisible(true);
			rightPanel.add(roiSelRight, BorderLayout.CENTER);
		}else{
			// Without a right image, the back panel gets a text panel in place of the right side.
			JPanel tmp = new JPanel();
			tmp.setLayout(new BorderLayout());
			tmp.add(new JLabel("Unable to find image for selection. Please Close and retry"),
					BorderLayout.CENTER);
			backPanel.setRight(tmp);
		}
		
		leftDisconnLabel.setVisible(false);
		createRoiSelectorLeft();
		if (roiSelLeft != null) {
			leftScrollPane.setVisible(true);
			leftPanel.add(roiSelLeft, BorderLayout.CENTER);
		} else {
			JPanel tmp = new JPanel();
			tmp.setLayout(new BorderLayout());
			tmp.add(new JLabel("Unable to find image for selection. Please Close and retry"),
					BorderLayout.CENTER);
			backPanel.setLeft(tmp);
		}
		

		//add swing panels to helper panel and display the helper
		backPanel.setLeftAndRight(leftBackPanel, rightBackPanel);
		
		// The dialog is shown later on the Swing event thread, since this method can be reached
		// from a background thread running loadFile. createDialog yields a modal dialog, so
		// setVisible blocks until the user closes it, and the cleanup below runs only after that.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JDialog d = createRoiDialog(backPanel, dialogTitle);
				d.setVisible(true);
				// A missing image leaves its selector null here, so each selector is checked
				// before it is shut down.
				if (roiSelRight != null)
					roiSelRight.quit();
				// Clearing the selector lets the next image load open a new dialog, because
				// loadImages opens one only while roiSelRight is null.
				roiSelRight = null;
				rightPanel.removeAll();
				imgRight = null;
				if (roiSelLeft != null)
					roiSelLeft.quit();
				roiSelLeft = null;
				leftPanel.removeAll();
				imgLeft = null;
				
				// Notified after the cleanup, so the listener finds no selector; selections must
				// be read earlier, e.g. from an apply button listener.
				fireFinished();
			}
		});
	}
	
	/**
	 * Sends an event with this loader as source and command "binClientLoaderFinished"; does
	 * nothing when no listener was set.
	 */
	private void fireFinished(){
		if(finishListener != null){
			finishListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					"binClientLoaderFinished"));
		}
	}
  /**
   * Creates a JDialog showing a RoiSelectionPanel to create a ROI on an image.
   * @param c RoiSelectionPanel to show
   * @param title Title for the dialog which will be shown
   * @return JDialog object
   */
  private JDialog createRoiDialog(RoiSelectionPanel c, String title) {
    // "Done" is the only option button, so every way of leaving the dialog ends the same way.
    final JOptionPane p = new JOptionPane(c, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION,
            null, new Object[]{"Done"}, "Done");
    final JDialog d = p.createDialog(parentComp.getRootPane(), title);
    d.setResizable(true);
    // Both the window close button and Escape dispose the dialog, which releases the blocked
    // setVisible call in showRoiDefDialog.
    d.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        d.dispose();
      }
    });
    Action escAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent actionEvent) {
        d.dispose();
      }
    };
    // Escape is bound at WHEN_IN_FOCUSED_WINDOW so it works whichever child has focus.
    d.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "ESCAPE");
    d.getRootPane().getActionMap().put("ESCAPE", escAction);

    // The dialog is sized from the panel's preferred size plus 30 pixels wide and 80 high, e.g. a
    // 940 by 640 panel gives 970 by 720; the minimum is the parent's preferred size, and
    // Window.setSize keeps the dialog at least that large.
    Dimension dim = c.getPreferredSize();
    d.setPreferredSize(new Dimension((int) dim.getWidth() + 30, (int) dim.getHeight() + 80));
    d.setMinimumSize(parentComp.getPreferredSize());
    d.setSize(new Dimension((int) dim.getWidth() + 30, (int) dim.getHeight() + 80));
    
    return d;
  } 
  
	private void applyRoiDefRight(){
		if(roiSelRight == null)
			return;
	}
	
	private void applyRoiDefLeft(){
		if(roiSelLeft == null)
			return;
	
		// Once a left selector exists, applying it unlocks the right side, which
		// createRoiSelectorRight starts disabled, and lifts its selection denial, so the right
		// region is defined after the left.
		roiSelRight.setDenyApplySelection(false);
		roiSelRight.setEnabled(true);
		applyRightRoiBtn.setEnabled(true);
		rightEyeLabel.setEnabled(true);
	}
	
	  /**
	   * Creates a String of the Rectangle which is shown by this ROI.
	   * @param rect Rectangle object
	   * @return String of Rectangle
	   */
	  private String createRoiSelString(RoiSelector.Rectangle rect){
		  // Each corner is rounded to the nearest integer and joined with commas, e.g. (10.4,
		  // 20.5, 110.6, 220.0) gives "10,21,111,220", the same form extractRoiFromSring reads
		  // back.
		  return String.valueOf(roundRectCoordinate(rect.x1))
		  		  .concat(",")
		  		  .concat(String.valueOf(roundRectCoordinate(rect.y1))
		  		  .concat(","))
		  		  .concat(String.valueOf(roundRectCoordinate(rect.x2))
		  		  .concat(","))
		  		  .concat(String.valueOf(roundRectCoordinate(rect.y2)));
	  }
	  
	  /**
	   * Extracts the given String into a Rectangle object. The String has to be
	   * of "x1,y1,x2,y2" format with at least 4 numbers to form a rectangle.
	   * Returns null in case of invalid String.
	   * @param sel The String to create a Rectangle from.
	   * @param right true to create the Rectangle for the right selector, false for the left one.
	   * @return Rectangle created from given String, null if String is invalid
	   * (e.g. empty, or does not contain at least 4 integers).
	   */
	  private RoiSelector.Rectangle extractRoiFromSring(String sel, boolean right){
		  RoiSelector.Rectangle rect = null;
		  int x1,x2,y1,y2;
		  if(sel == null || sel.isEmpty()){
			  return rect;
		  }
		  
		  String[] def = sel.split(",");
		  // Fields beyond the fourth are ignored, and fewer than four give null.
		  if(def.length < 4)
			  return rect;
		  
		  try{
			  // Integer.decode also accepts signs and hex or octal prefixes, so "010" reads as 8,
			  // while a field with a space such as " 20" fails and null is returned.
			  // "10,20,110,220" gives a rectangle from (10,20) to (110,220).
			  x1 = Integer.decode(def[0]);
			  y1 = Integer.decode(def[1]);
			  x2 = Integer.decode(def[2]);
			  y2 = Integer.decode(def[3]);
			  
			  // Rectangle is an inner class of RoiSelector, so the selector for that side must
			  // already exist when this is called.
			  if(right)
				  rect = roiSelRight.new Rectangle(x1, y1, x2, y2);
			  else
				  rect = roiSelLeft.new Rectangle(x1, y1, x2, y2);
					  
		  }catch(NumberFormatException ex){}
		  
		  return rect;
	  }
	  
	/**
	 * Rounds the double value to the closest int
	 * @param val double value to round
	 * @return int with closest intvalue
	 */
	private int roundRectCoordinate(double val) {
		// Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(val);
	}
	
	/**
	 * Creates the RoiSelector for the right image.
	 */
	protected void createRoiSelectorRight(){
		// Any earlier selector is shut down before it is replaced, so repeated calls leave one
		// live selector.
		if (roiSelRight != null)
			roiSelRight.quit();
		
		roiSelRight = null;
		
		// The right side starts with its label, selector and apply button disabled;
		// applyRoiDefLeft enables them once the left selection is applied.
		if(imgRight != null){
			roiSelRight = new RoiSelector();
			roiSelRight.setImage(imgRight);
			rightEyeLabel.setEnabled(false);
			roiSelRight.setEnabled(false);
			applyRightRoiBtn.setEnabled(false);
			// Without a stored string no selection is restored; a malformed one passes null to
			// setSelection.
			if(initRightVals != null){
				roiSelRight.setSelection(extractRoiFromSring(initRightVals, true));
			}
		}
	}
	
	/**
	 * Creates the RoiSelector for the left image.
	 */
	protected void createRoiSelectorLeft(){
		if (roiSelLeft != null)
			roiSelLeft.quit();
		
		roiSelLeft = null;
		
		// Unlike the right side, the left label is enabled and the selector and button keep their
		// default state, so the left region can be drawn first.
		if(imgLeft != null){
			roiSelLeft = new RoiSelector();
			roiSelLeft.setImage(imgLeft);
			leftEyeLabel.setEnabled(true);
			if(initLeftVals != null)
				roiSelLeft.setSelection(extractRoiFromSring(initLeftVals, false));
		}
	}
	
	public void testFileLoading3D(){
		// Runs the blocking transfer on a new thread so the calling thread is not held while data
		// arrives.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadFile("Loading 3D Lut file...", FileType.Lut3D);
			}
		});
		thread.start();
	}
	
	public void testFileLoadingZM(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadFile("Loading Zoom Matching Lut file...", FileType.LutZmatch);
			}
		});
		thread.start();
	}

	/**
	 * Uses LutB, so the tables are kept for the getters instead of being offered for saving, and
	 * the finish listener is not notified on success.
	 */
	public void testFileLoadingBoth(){
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				loadFile("Loading Lut files...", FileType.LutB);
			}
		});
		thread.start();
	}

  /**
   * Used to open a file-selector after loading the Lut files from server to
   * save them on client side.
   */
  private void handleLutFiles(){
    // With nothing received, the listener is notified at once and no chooser is shown.
    if(fileZoomMatch == null && file3dLut == null){
    	fireFinished();
      return;
    }
    
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        // One chooser serves both prompts, so the second opens in the folder chosen for the first.
        // The fields are cleared only after both prompts, and the listener is notified last.
        JFileChooser jf = new JFileChooser();
        if(fileZoomMatch != null)
          showSaveDialog(jf, "Save Zoom Matching Lut to file...", ".mzlut",
                  fileZoomMatch);
        if(file3dLut != null)
          showSaveDialog(jf, "Save Tracking Lut to file...", ".tlut",
                  file3dLut);
        file3dLut = null;
        fileZoomMatch = null;
      
        fireFinished();
      }
    });
  }

  private void showSaveDialog(JFileChooser jf, String fchoosertitle, String extension,
            String filedata){
    jf.setDialogTitle(fchoosertitle);
    if(jf.showSaveDialog(parentComp) == JFileChooser.APPROVE_OPTION) {
      FileOutputStream fos = null;
      OutputStreamWriter writer = null;
      String path = jf.getSelectedFile().getAbsolutePath();
      
      // The extension is appended unless already present, e.g. "calib" becomes "calib.mzlut" while
      // "calib.mzlut" stays unchanged.
      if (!path.endsWith(extension)) {
        path = path.concat(extension);
      }
      File file = new File(path);
      try {
        fos = new FileOutputStream(file);
        // The table text is written as UTF-8; failures are only printed to standard error, so
        // neither the caller nor the finish listener learns whether the file was written.
        writer = new OutputStreamWriter(fos, "UTF-8");

        writer.write(filedata);
      } catch (Exception e) {
        System.err.println("Error while trying to write to " + file.getName()
            + ".\nCause: " + String.valueOf(e.getCause()) + "\nMessage: " + e.getMessage());
      } finally {
        try {
          if (writer != null) {
            // The writer is flushed before closing so buffered characters reach the file.
            writer.flush();
            writer.close();
          }

          if (fos != null) {
            fos.close();
          }
        } catch (IOException e) {
          System.err.println("IOException while trying to close streams.\nCause: "
              + String.valueOf(e.getCause()) + "\nMessage: " + e.getMessage());
        }
      }
    }
  }

	
	/**
	 * Starts loading of the files from the server. Shows a glassPane over the current
	 * dialog until binary loading is completed.
	 * 
	 * @param dialogTitle Title of the ROI selection dialog
	 * @param glassText Text of the glassPane
	 * @param type Type of binary data to load.
	 * @param initRoiRight Initial ROI selection for the right image
	 * @param initRoiLeft Initial ROI selection for the left image
	 */
	public Object loadFile(String dialogTitle, String glassText,
			FileType type, String initRoiRight, String initRoiLeft){
		// The title and initial selections are stored first because the ROI dialog and the
		// selectors read them from these fields.
		this.dialogTitle = dialogTitle;
		this.initRightVals = initRoiRight;
		this.initLeftVals = initRoiLeft;
		
		return loadFile(glassText, type);
	}
	
	public Object loadFile(String glassText, FileType type) {
		// Without device info nothing is loaded and Boolean false is returned, with no glass pane
		// and no finish notification.
		if(cmdPortDeviceInfo == null)
			return false;
		
		// Searches the parent's modal layer once and caches the first TransparentGlassPane found.
		if(glassPane == null){
			JRootPane root = parentComp.getRootPane();
			for(Component c : root.getLayeredPane().getComponentsInLayer(JLayeredPane.MODAL_LAYER)){
				if(c instanceof TransparentGlassPane){
					glassPane = (TransparentGlassPane) c;
					break;
				}
			}
		}

		if(glassPane != null){
			glassPane.setText(glassText);
			// Hiding before showing makes the pane go through a real visibility change even when
			// it was already visible from an earlier load.
			glassPane.setVisible(false);
			glassPane.setVisible(true);
		}
		
		// A new handler is connected to the device's IP address for this load only; the finally
		// block quits it.
		if(binHandler == null)
			binHandler = new BinaryDataClientHandler(cmdPortDeviceInfo.getIpString());
		
		String errTitle = "Error while loading ";
		Object result = null;
		
		try{
			// Returns Boolean true after ImgB, LutB, Lut3D or LutZmatch succeed; LutB_Old leaves
			// the result null, as does any caught failure.
			switch(type){
			case ImgB:
				errTitle = errTitle.concat("image...");
				result = loadImages();
				break;
			case LutB_Old:
				errTitle = errTitle.concat("Lut files...");
				loadLutFiles(true);
				break;
			case LutB:
				errTitle = errTitle.concat("Lut files...");
				result = loadLutFiles(false);
				break;
			case Lut3D:
				errTitle = errTitle.concat("3D Lut file...");
				result = load3DLutFile();
				break;
			case LutZmatch:
				errTitle = errTitle.concat("Zoom Matching Lut file...");
				result = loadZmatchingFile();
				break;
			}
				
		}catch(IOException ex){
			// Messages are wrapped in html tags so Swing renders them as HTML; each caught failure
			// also notifies the finish listener, since no dialog or save sequence will do so.
			JOptionPane.showMessageDialog(parentComp, "<html>"
							.concat(ex.getMessage())
							.concat("</html>"), errTitle, JOptionPane.PLAIN_MESSAGE);
			fireFinished();
		}catch(InsufficientDataException ex){
			JOptionPane.showMessageDialog(parentComp, "<html>"
							.concat(ex.getMessage())
							.concat("</html>"), errTitle, JOptionPane.PLAIN_MESSAGE);
			fireFinished();
		}catch(Exception e){
			// For other exceptions the cause's message is shown when there is a cause, otherwise
			// the exception's own.
			JOptionPane.showMessageDialog(parentComp, (e.getCause() == null) 
							? "<html>".concat(e.getMessage()).concat("</html>")
							: "<html>".concat(e.getCause().getMessage()).concat("</html>"),
							errTitle, JOptionPane.PLAIN_MESSAGE);
			fireFinished();
		}finally{
			// Runs on success and failure alike, so a later loadFile always starts with a new
			// handler and the overlay is hidden.
			if (binHandler != null) {
				binHandler.quit();
				binHandler = null;
			}
					
			if(glassPane != null)
				glassPane.setVisible(false);
		}
		
		return result;
	}
	
	/**
	 * Loads images from server. Loads both the right and the left image
	 * from the server at once. When loading is completed the selection-dialog is
	 * presented.
	 * 
	 * @return boolean True, when images were loaded successfully.
	 * @throws IOException
	 * @throws Exception 
	 */
	private boolean loadImages() throws IOException, Exception{
		boolean success = false;

			//preparation of configs needed for loading
			final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> confR = new BinaryDataLoadConfig<>();
			// The right image is requested first and the left second, with changeFileRequestOnly
			// set only on the second config; the returned list is read in that same order, index 0
			// right and index 1 left.
			confR.fileType = CmdPortKnownCmdKeysIntelleCal.DataTypeImageDataRight;
			confR.imgType = BufferedImage.TYPE_BYTE_GRAY;
			confR.cmdPortHandler =	cmdPortDeviceInfo.getICalHandler();
			
			final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> confL = new BinaryDataLoadConfig<>();
			confL.fileType = CmdPortKnownCmdKeysIntelleCal.DataTypeImageDataLeft;
			confL.imgType = BufferedImage.TYPE_BYTE_GRAY;
			confL.cmdPortHandler =	cmdPortDeviceInfo.getICalHandler();
			confL.changeFileRequestOnly = true;

			//request loading of images from server
			LinkedList<BufferedImage> imgs = binHandler.getMultipleImages(
					new LinkedList<BinaryDataLoadConfig<CmdPortHandlerIntelleCal>>() {
						{
							add(confR);
							add(confL);
						}
					});

			imgRight = imgs.get(0);
			imgLeft = imgs.get(1);

			// A dialog is opened only while no right selector exists; while an earlier dialog
			// holds one, the new images are only stored.
			if (roiSelRight == null) {
				showRoiDefDialog();
			}
		
		success = true;
		return success;
	}
	
	private boolean loadZmatchingFile() throws IOException, Exception{
		boolean success = false;
		
		final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = new BinaryDataLoadConfig<>();
		conf.fileType = CmdPortKnownCmdKeysIntelleCal.DataTypeZmatchingLut;
		conf.cmdPortHandler =	cmdPortDeviceInfo.getICalHandler();
		
		// The received text is kept in the field, then handleLutFiles offers it for saving and
		// clears it.
		fileZoomMatch = binHandler.getFile(conf);
		
		handleLutFiles();
		
		success = true;
		return success;
	}

	private boolean load3DLutFile() throws IOException, Exception{
		boolean success = false;
		
		final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = new BinaryDataLoadConfig<>();
		conf.fileType = CmdPortKnownCmdKeysIntelleCal.DataType3dLut;
		conf.cmdPortHandler =	cmdPortDeviceInfo.getICalHandler();
		
		file3dLut = binHandler.getFile(conf);
		
		handleLutFiles();
		
		success = true;
		return success;
	}

	private boolean loadLutFiles(boolean old) throws IOException, Exception{
		boolean success = false;
		
		// Both tables come from one request, zoom matching first and 3D second with
		// changeFileRequestOnly on the second, and the list is read back in that order.
		final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> confZm = new BinaryDataLoadConfig<>();
		confZm.fileType = CmdPortKnownCmdKeysIntelleCal.DataTypeZmatchingLut;
		confZm.cmdPortHandler =	cmdPortDeviceInfo.getICalHandler();
		
		final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf3d = new BinaryDataLoadConfig<>();
		conf3d.fileType = CmdPortKnownCmdKeysIntelleCal.DataType3dLut;
		conf3d.cmdPortHandler =	cmdPortDeviceInfo.getICalHandler();
		conf3d.changeFileRequestOnly = true;

		LinkedList<String> files = binHandler.getMultipleFiles(
				new LinkedList<BinaryDataLoadConfig<CmdPortHandlerIntelleCal>>(){
					{
						add(confZm);
						add(conf3d);
					}
				});
		
		fileZoomMatch = files.get(0);
		file3dLut = files.get(1);
		
		// Only the old mode offers the files for saving; otherwise they stay in the fields for
		// get3dLut, getZoomMatchingLut and getLutInfos.
		if(old)
			handleLutFiles();
		
		success = true;
		return success;
	}
	
	/**
	 * Loads a list of all currently stored files on the server.
	 */
	private void loadFileList(){
		// Without device info nothing is requested.
		if(cmdPortDeviceInfo == null)
			return;
		
		final BinaryDataLoadConfig<CmdPortHandlerIntelleCal> conf = new BinaryDataLoadConfig<>();
		conf.fileType = CmdPortKnownCmdKeysIntelleCal.DataType3dLut;
		
		if(binHandler == null)
			binHandler = new BinaryDataClientHandler(cmdPortDeviceInfo.getIpString());
		
		try{
			LinkedList<String> positions = binHandler.getFileList(conf);
			
			if(positions == null)
				return;
			
			// One checkbox per returned name, laid out one per row with 3 pixels of vertical gap.
			List<JCheckBox> checkBoxes = new ArrayList<>();
			
			for (String s : positions)
				checkBoxes.add(new JCheckBox(s));
			
			JPanel panel = new JPanel(new GridLayout(checkBoxes.size(), 0, 0, 3));
			for(JCheckBox c : checkBoxes)
				panel.add(c);
			
			JOptionPane.showConfirmDialog(null, panel, 
					"Choose which file(s) to load",
					JOptionPane.OK_CANCEL_OPTION);
			
			
		}catch(IOException ex){
			JOptionPane.showMessageDialog(parentComp, "<html>"
							.concat(ex.getMessage())
							.concat("</html>"), "Error loading file...", JOptionPane.PLAIN_MESSAGE);
		}catch (InsufficientDataException ex) {
			JOptionPane.showMessageDialog(parentComp, "<html>"
					.concat(ex.getMessage())
					.concat("</html>"), "Error loading file...", JOptionPane.PLAIN_MESSAGE);
		} finally {
			// The handler is quit and cleared whether or not the request succeeded, as in
			// loadFile.
			binHandler.quit();
		  binHandler = null;
		}
	}
	
	private void initComponents(){
		// Builds both eye panels on the same grid: row 0 holds the bold eye label, row 1 the
		// scroll pane and the disconnect label sharing one cell, and row 2 the apply button.
		// applyDisconnected and showRoiDefDialog switch which row 1 component is visible.
		rightBackPanel = new javax.swing.JPanel();
    rightScrollPane = new javax.swing.JScrollPane();
    rightPanel = new javax.swing.JPanel();
    applyRightRoiBtn = new javax.swing.JButton();
    rightDisconnLabel = new javax.swing.JLabel();
    rightEyeLabel = new javax.swing.JLabel();
    leftBackPanel = new javax.swing.JPanel();
    leftScrollPane = new javax.swing.JScrollPane();
    leftPanel = new javax.swing.JPanel();
    applyLeftRoiBtn = new javax.swing.JButton();
    leftDisconnLabel = new javax.swing.JLabel();
    leftEyeLabel = new javax.swing.JLabel();

    rightBackPanel.setPreferredSize(new java.awt.Dimension(470, 320));
    rightBackPanel.setLayout(new java.awt.GridBagLayout());

    rightScrollPane.setDoubleBuffered(true);
    rightScrollPane.setOpaque(false);

    rightPanel.setMinimumSize(new java.awt.Dimension(450, 260));
    rightPanel.setOpaque(false);
    rightPanel.setPreferredSize(new java.awt.Dimension(450, 260));
    rightPanel.setLayout(new java.awt.BorderLayout());
    rightScrollPane.setViewportView(rightPanel);

    // The right side's components span two grid columns; the left side's use one.
    java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    rightBackPanel.add(rightScrollPane, gridBagConstraints);

    applyRightRoiBtn.setText("Apply current selection to right eye");
    applyRightRoiBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
    applyRightRoiBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        applyRightRoiBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
    rightBackPanel.add(applyRightRoiBtn, gridBagConstraints);

    rightDisconnLabel.setText("Lost Connection to server...");
    // Disabled only greys the text; visibility is what the other methods switch.
    rightDisconnLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 2;
    rightBackPanel.add(rightDisconnLabel, gridBagConstraints);

    // The eye label keeps its font style, adds bold and shrinks by one point.
    rightEyeLabel.setFont(rightEyeLabel.getFont().deriveFont(rightEyeLabel.getFont().getStyle() | java.awt.Font.BOLD, rightEyeLabel.getFont().getSize()-1));
    rightEyeLabel.setText("Right eye");
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
    rightBackPanel.add(rightEyeLabel, gridBagConstraints);

    leftBackPanel.setOpaque(false);
    leftBackPanel.setPreferredSize(new java.awt.Dimension(470, 320));
    leftBackPanel.setRequestFocusEnabled(false);
    leftBackPanel.setLayout(new java.awt.GridBagLayout());

    leftScrollPane.setDoubleBuffered(true);
    leftScrollPane.setOpaque(false);
    // Only the left scroll pane gets a fixed preferred size, 2 pixels larger in each dimension
    // than the 450 by 260 panel it holds.
    leftScrollPane.setPreferredSize(new java.awt.Dimension(452, 262));

    leftPanel.setMinimumSize(new java.awt.Dimension(450, 260));
    leftPanel.setOpaque(false);
    leftPanel.setPreferredSize(new java.awt.Dimension(450, 260));
    leftPanel.setLayout(new java.awt.BorderLayout());
    leftScrollPane.setViewportView(leftPanel);

    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    leftBackPanel.add(leftScrollPane, gridBagConstraints);

    applyLeftRoiBtn.setText("Apply current selection to left eye");
    applyLeftRoiBtn.setMargin(new java.awt.Insets(2, 2, 2, 2));
    applyLeftRoiBtn.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        applyLeftRoiBtnActionPerformed(evt);
      }
    });
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
    leftBackPanel.add(applyLeftRoiBtn, gridBagConstraints);

    leftDisconnLabel.setText("Lost Connection to server...");
    leftDisconnLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    leftBackPanel.add(leftDisconnLabel, gridBagConstraints);

    leftEyeLabel.setFont(leftEyeLabel.getFont().deriveFont(leftEyeLabel.getFont().getStyle() | java.awt.Font.BOLD, leftEyeLabel.getFont().getSize()-1));
    leftEyeLabel.setText("Left eye");
    // The left label starts disabled here, but createRoiSelectorLeft enables it when a left image
    // arrives.
    leftEyeLabel.setEnabled(false);
    gridBagConstraints = new java.awt.GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.insets = new java.awt.Insets(2, 0, 2, 0);
    leftBackPanel.add(leftEyeLabel, gridBagConstraints);
	}

  /**
   * Delegates to applyRoiDefRight; listeners added through addActionListenerToRightApplyBtn are
   * notified for the same click.
   */
  private void applyRightRoiBtnActionPerformed(java.awt.event.ActionEvent evt) {
    applyRoiDefRight();
  }

  private void applyLeftRoiBtnActionPerformed(java.awt.event.ActionEvent evt) {
    applyRoiDefLeft();
  }
  
	/**
	 * Stores the string for selectors created later and, while a right selector exists, applies it
	 * at once.
	 */
	public void updateRightRoiSel(String val){
		initRightVals = val;
		
		if(roiSelRight != null)
			roiSelRight.setSelection(extractRoiFromSring(initRightVals, true));
	}

	public void updateLeftRoiSel(String val){
		initLeftVals = val;
		
		if(roiSelLeft != null)
			roiSelLeft.setSelection(extractRoiFromSring(initLeftVals, false));
	}

	/**
	 * Builds the components on first use so listeners can be attached before any dialog opens;
	 * every dialog reuses the same button.
	 */
	public void addActionListenerToRightApplyBtn(ActionListener al){
		if(applyRightRoiBtn == null)
			initComponents();
		applyRightRoiBtn.addActionListener(al);
	}
	
	public void addActionListenerToLeftApplyBtn(ActionListener al){
		if(applyLeftRoiBtn == null)
			initComponents();
		applyLeftRoiBtn.addActionListener(al);
	}
	
	/**
	 * Replaces any earlier finish listener.
	 */
	public void addActionListenerForFinish(ActionListener al){
		this.finishListener = al;
	}
	
	/**
	 * Needs an open right selector; the field is null before a dialog opens and after it closes,
	 * so read it while the dialog is showing, e.g. from an apply button listener.
	 */
	public String getRoiRightSel(){
		return createRoiSelString(roiSelRight.getSelection());
	}
	
	public String getRoiLeftSel(){
		return createRoiSelString(roiSelLeft.getSelection());
	}
	
	public String get3dLut(){
		return file3dLut;
	}
	
	public String getZoomMatchingLut(){
		return fileZoomMatch;
	}
	
	/**
	 * Pairs each table with its save extension, zoom matching first; the entries are built from
	 * null text when nothing was loaded or handleLutFiles has cleared the fields.
	 */
	public LutFileInfo[] getLutInfos(){
		return new LutFileInfo[]{
			new LutFileInfo(fileZoomMatch, ".mzlut"),
			new LutFileInfo(file3dLut, ".tlut")
		};
	}
}
