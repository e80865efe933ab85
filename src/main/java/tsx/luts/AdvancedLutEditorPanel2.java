/*
 * Builds a Swing editor for the curves held by a Lut3dRig: a graph of the splines, one rail
 * control per curve, an x-position control for the marker, and buttons and shortcuts for moving
 * between nodes and adding or removing them. User edits flow from the rail and x controls into the
 * lut, and the lut's value, rail and load events flow back to update the controls and button
 * states. The shared setByUser flag is claimed with compareAndSet around each handoff, so a change
 * that code is already pushing through is not fed back into the lut. The xmoving and checkdisabled
 * flags mark programmatic updates, which setRailValue and the rail failsafe respect. Construct the
 * panel once with the lut and rail definitions, and call quit before dropping it so the lut
 * listeners are removed.
 */
package tsx.luts;

import com.j3d.generics.utils.interfaces.Shutdown;
import com.j3d.gui.components.RailControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import tsx.gui.components.RailDefinition;
import tsx.gui.components.RailYScale;
import tsx.utility.TsxConstants;

/**
 * Each rail gets its color by index, so the rails array passed to the constructor may hold at most
 * seven entries, one per colors element.
 */
public class AdvancedLutEditorPanel2 extends JPanel implements Shutdown{
	//Color definitions for Rails
	private static final Color [] colors = {new Color(196,   0,   0),
											new Color(  0, 196,   0),
											new Color(204, 204,   0),
											new Color(  0, 153, 255),
											new Color(153,   0, 153),
											new Color( 21,   0, 255),
											new Color(153,   0,  51)
											};
	/**
	 * Shared model: every user edit is written here and every refresh reads node, marker and
	 * spline values from here.
	 */
	private final Lut3dRig lut;
	//setByUser used to avoid possible recursion
	private final AtomicBoolean setByUser = new AtomicBoolean(true);
	
	/**
	 * Sets the marker x position and starts with step size 64; it is disabled while the whole
	 * curve is being moved.
	 */
	private RailControl xposControl;
	/**
	 * Kept in constructor order, so a control's index is its curve number in the lut and its index
	 * into railEnable.
	 */
	private LinkedList<RailControl> railControls;
	/**
	 * The enabled state the caller asked for, per rail; checkState combines it with the marker
	 * state before applying it.
	 */
	private LinkedList<Boolean> railEnable;
	
	/**
	 * Listens to requests to increase or decrease step size.
	 */
	private PropertyChangeListener stepListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// A step request from any one control changes the step of the x control and every rail
			// together, not only the control that asked.
			if("incStep".equalsIgnoreCase(evt.getPropertyName())){
				incStepAction.actionPerformed(null);
			}else if("decStep".equalsIgnoreCase(evt.getPropertyName())){
				decStepAction.actionPerformed(null);
			}
		}
		
	};
	
	/**
	 * Reacts to lut rail events without claiming setByUser; negative rail numbers are ignored.
	 */
	private final ChangeListener lutRailListener = new ChangeListener() {
		
		@Override
		public void stateChanged(ChangeEvent e) {
			if(e.getSource() == null) return;
			if(e.getSource() instanceof RailChange){
				RailChange rc = (RailChange) e.getSource();
				// 512 identifies the horizontal marker
				if(rc.rail == 512){
					handleHorizontalChange(rc);
				}else
				if(rc.rail >= 0){
					handleYchange(rc);
				}

			}
		}
	};
	
	/**
	 * Handles lut value events, tagged by the who string, which is compared case-insensitively; if
	 * the flag is already false the event came from a change this panel started, and it is
	 * dropped.
	 */
	private final ChangeListener lutValueListener = new ChangeListener() {

		@Override
		public void stateChanged(ChangeEvent e) {
			if(e.getSource() == null) return;
			// Claims the flag so that rail events raised by adjustRailsToSplines or checkState
			// below are not written back into the lut.
			if(setByUser.compareAndSet(true, false)){
				if(e.getSource() instanceof ValueChange){
					ValueChange vc = (ValueChange) e.getSource();
					if(vc.who == null) return;
					boolean checkState = false;
					// After a reconstruction or a full clear, every rail is snapped to its spline
					// before the buttons are refreshed.
					if(vc.who.equalsIgnoreCase("reconstructed") || vc.who.equalsIgnoreCase("clearAll")){
						adjustRailsToSplines();
						checkState = true;
					}else
					if(vc.who.equalsIgnoreCase("extrpol")){
						if(vc.value != null && vc.value instanceof Boolean){
							// setSelected on a toggle button fires no ActionEvent, so
							// extrapolateBtnActionPerformed does not run and the state is not
							// pushed back to the lut.
							extrapolateBtn.setSelected((Boolean) vc.value);
							checkState = true;
						}
					}else
					if(vc.who.equalsIgnoreCase("clearcurve")){
						if(vc.value != null && vc.value instanceof Boolean){
							extrapolateBtn.setSelected((Boolean) vc.value);
							checkState = true;
						}
					}else
					if(vc.who.equalsIgnoreCase("check")){
							checkState = true;
					}
					
					if(checkState) checkState();
				}
				// Releases the flag again once the event is handled, including when the source is
				// not a ValueChange.
				setByUser.set(true);
			}
		}
	};

	/**
	 * After a lut load, snaps every rail to the loaded splines and refreshes the buttons, but only
	 * when no other update holds the flag.
	 */
	private final ChangeListener lutLoadListener = new ChangeListener() {
		
		@Override
		public void stateChanged(ChangeEvent e) {
			if(setByUser.compareAndSet(true, false)){
				adjustRailsToSplines();
				checkState();
				setByUser.set(true);
			}
		}
	};
	private LutEditorGraph2 graph;
	private static final int MAX_STEP = 1024;
	private static final int MIN_STEP = 1;

	/**
	 * The order matters: initComponents must create the sub-panels before controls are added, and
	 * setNumCurves must run before the graph is built and before per-curve ranges, colors and
	 * names are set.
	 */
	public AdvancedLutEditorPanel2( Lut3dRig lut, RailDefinition [] rails) {
		this.lut = lut;
		initComponents();
		
		setOpaque(true);

		railControls = new LinkedList<RailControl>();
		railEnable = new LinkedList<Boolean>();
		
		// One listener shared by all rail controls; handleRailChange finds the rail by its index
		// in railControls.
		PropertyChangeListener railprop = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				handleRailChange(evt);
				// Outside a snap or state check, this sets the flag back to true after a rail event,
				// even when handleRailChange did not claim it. That way a stray false can never block
				// all later user edits.
				if(!xmoving && !checkdisabled) setByUser.set(true); // failsafe
			}
		};
		
		xposControl = createSimpleRailControl();
		xposControl.setName("xPosControl");
		// The x control writes the new marker position to the lut only when it can claim the flag,
		// so setValue calls made while another update is running do not move the marker a second
		// time.
		xposControl.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(setByUser.compareAndSet(true, false)){
					handleXposChange(evt);
					
					setByUser.set(true);
				}
			}
		});
		refSliderPanel.add(xposControl, BorderLayout.CENTER);

		// Sets the curve count from the number of rail definitions, so the lut holds one curve per
		// rail control.
		this.lut.setNumCurves(rails.length);
		
		graph = new LutEditorGraph2(lut);
		graph.setGridY(8);
		graph.setGridX(8);
		splinePanel.add(graph, BorderLayout.CENTER);
		
		// For each definition, builds a vertical or horizontal control, applies min, max and
		// default, stores it at index i, and gives the lut and graph the same range, color and
		// name for curve i.
		for(int i = 0; i < rails.length; i++){
			RailControl rc;
			if(rails[i].vertical){
				rc = createVerticalRailControl(colors[i]);			
			}else{
				rc = createHorizontalRailControl(colors[i]);
			}	
			rc.addPropertyChangeListener(railprop);
			rc.setMin(rails[i].vMin);
			rc.setMax(rails[i].vMax);
			rc.setDef(rails[i].vDef);
			rc.setInfo(rails[i].name);
			// Every rail starts enabled; setRailEnabled changes this later.
			railControls.add(i, rc);
			railEnable.add(i, true);
			
			if(rails[i].vertical) {
				rc.setName("vertControl" + String.valueOf(i));
				ySliderPanel.add(rc);
			} else {
				rc.setName("horControl" + String.valueOf(i));
				xSliderPanel.add(rc);
			}
			
			graph.setCurveColor(colors[i], i);
			// The lut gets the value range min, default and max, while the graph gets rMin and
			// rMax as its drawing range, which can differ.
			this.lut.setYRange(i, rails[i].vMin, rails[i].vDef, rails[i].vMax);
			graph.setDrawingRange(i, rails[i].rMin, rails[i].rMax);
			this.lut.setCurveName(i, rails[i].name.trim());
		}
		
		// An orientation with no rails leaves its titled panel empty, so it is hidden rather than
		// shown as an empty box.
		if(ySliderPanel.getComponentCount() == 0) ySliderPanel.setVisible(false);
		if(xSliderPanel.getComponentCount() == 0) xSliderPanel.setVisible(false);
		
		// Runs after all rails exist, so every control starts at the lut's current marker and node
		// values.
		initStartUpValues();
		
		createKeyBindings();
		// Listeners are registered last, so events from the setup above are not handled as lut
		// updates.
		this.lut.addValueChangeListener(lutValueListener);
		this.lut.addRailChangeListener(lutRailListener);
		this.lut.addLoadChangeListener(lutLoadListener);
		// Passes the spinner's default of 6 nodes to the lut.
		this.lut.addNodesAfterClear((Integer) numNodesAfterClearSpinner.getValue());
	}

	/**
	 * A black control with step size 64, for the x marker position; the boolean arguments select
	 * its RailControl features.
	 */
	private RailControl createSimpleRailControl() {
		RailControl ctrl = new RailControl(Color.BLACK, false, false, false, false, true);
		ctrl.setStepSize(64);
		ctrl.addPropertyChangeListener(stepListener);
		return ctrl;
	}

	/**
	 * The boolean arguments differ from the horizontal variant only in the first one, so it is
	 * taken as the orientation that isVertical later reports.
	 */
	private RailControl createVerticalRailControl(Color c) {
		RailControl ctrl = new RailControl(c, true, true, true, true, false);
		ctrl.addPropertyChangeListener(stepListener);
		return ctrl;
	}
	
	private RailControl createHorizontalRailControl(Color c) {
		RailControl ctrl = new RailControl(c, false, true, true, true, false);
		ctrl.addPropertyChangeListener(stepListener);
		return ctrl;
	}
	
	/**
	 * Retrieves initial values from lut when starting up.
	 */
	private void initStartUpValues() {
		// The flag is cleared so the rail value events raised by setValue below are not written
		// back into the lut as user edits.
		setByUser.set(false);
		// Also keeps the rail failsafe from setting the flag back to true partway through the
		// loop.
		xmoving = true;
		xposControl.setValue((int) lut.getMarkX());
		for(RailControl rc : railControls){
			// The index in railControls is the curve number, so each rail shows the node Y of its
			// own curve, truncated to int.
			rc.setValue((int) lut.getNodeY(railControls.indexOf(rc)));
		}
		xmoving = false;
		setByUser.set(true);
	}

	/**
	 * Creates a vertical scale with five marks between yMin and yMax.
	 */
	private RailYScale generateYScale(int yMin, int yMax) {
		// Each mark mixes the two ends with weights (4-i)/4 and i/4; with yMin 0 and yMax 1000 the
		// marks are 0, 250, 500, 750 and 1000, and integer division truncates each part before
		// rounding.
		int [] marks = new int[5];
		
		for(int i = 0; i < 5; i++) {
			marks[i] = Math.round(yMin * (4-i)/4 + yMax*i/4);
		}
		return new RailYScale(marks, 3);
	}

	/**
	 * Simulate focusing of a rail controler by setting focus to spinner.
	 * 
	 * @param rail
	 * @param vertical
	 */
	private void selectRail(int rail, boolean vertical) {
		// Counts only rails of the requested orientation, so rail 1 with vertical true means the
		// second vertical rail, wherever it sits in railControls; an index past the last one does
		// nothing.
		int nmb = 0;
		for(RailControl ctrl : railControls){
			if(vertical == ctrl.isVertical()) {
				if(nmb == rail){
					ctrl.setFocusToSpinner();
					return;
				}
				nmb++;
			}
		}
	}
	
	/**
	 * Handles event received from rails in panel because of user interaction.
	 * 
	 * @param evt
	 */
	private void handleRailChange(PropertyChangeEvent evt) {
		// Only valueChange events write to the lut; other property events from the rail are
		// ignored here.
		if(evt.getPropertyName().equalsIgnoreCase("valueChange")){
			RailControl rc = (RailControl) evt.getSource();
			int rail = railControls.indexOf(rc);
			if(rail < 0) return;
			// If another update holds the flag, the new value came from code rather than the user
			// and is not written back.
			if(setByUser.compareAndSet(true, false)){
				lut.setNodeY(rail, (Integer) evt.getNewValue());
				setByUser.set(true);
			}
		}
	}
	
	/**
	 * Handles event received from rails in panel because of change in lut data.
	 * 
	 * @param rc
	 */
	private void handleYchange(RailChange rc) {
		// Events whose oldVal is Integer.MIN_VALUE do not trigger a refresh.
		if(rc.rail >= 0){
			if(rc.oldVal != Integer.MIN_VALUE){
				
				checkState();
			}
		}
	}

	/**
	 * True while code is moving the marker or snapping rails; the rail failsafe and setRailValue
	 * both check it, and isXmoving exposes it.
	 */
	private boolean xmoving = false;

	/**
	 * Handles event received from rails in panel because of user interaction.
	 * @param evt
	 */
	private void handleXposChange(PropertyChangeEvent evt) {
		if(evt.getPropertyName().equalsIgnoreCase("valueChange")){
			// Marks the marker move so that rail events raised while the lut updates do not reset
			// the flag early.
			xmoving  = true;
			lut.setMarkX((Integer) evt.getNewValue());
			xmoving = false;
		}
	}

	/**
	 * Moves the x position control to the new marker position.
	 */
	private void handleHorizontalChange(RailChange rc) {
		// Moving the x control raises its own value event, which writes the same position back to
		// the lut only if the flag is free.
		xposControl.setValue((int) rc.newVal);
		checkState();
	}
	
	
	
	/**
	 * Snaps rails to splines.
	 */
	private void adjustRailsToSplines() {
		// Sets xmoving so the failsafe in the rail listener leaves setByUser alone while each rail
		// is moved.
		xmoving = true;
		int idx = 0;
		for(RailControl rc : railControls){
			rc.setValue(getSplineY(idx));
			idx++;
		}
		xmoving = false;
	}

	/**
	 * Rounds the lut's spline value for the rail to the nearest int, so 12.5 becomes 13.
	 */
	private int getSplineY(int rail) {
		return (int) Math.round(lut.getSplineY(rail));
	}


	/**
	 * Guards checkState against reentrant calls.
	 */
	private boolean checkdisabled = false;

	/**
	 * Updates the gui to keep nodes in a consistent state.
	 */
	public void checkState(){
		// Setting rail values below raises events that can call back here; the flag turns those
		// calls into no-ops.
		if(checkdisabled) return;
		checkdisabled = true;
		boolean isMarker = lut.isMarkerOnNode();
		boolean hasNext = lut.hasNextNode();
		boolean hasPrev = lut.hasPrevNode();
		
		// In full-curve mode node navigation and the marker are locked, and each rail follows only
		// its railEnable entry.
		if(lut.isMoveFullCurve()){
			addNodebtn.setEnabled(false);
			removeNodebtn.setEnabled(false);
			selectPreviousbtn.setEnabled(false);
			selectFirstbtn.setEnabled(false);
			selectNextbtn.setEnabled(false);
			selectLastbtn.setEnabled(false);
			xposControl.setEnabled(false);
			
			int i = 0;
			for(RailControl rc : railControls){
				rc.setEnabled(railEnable.get(i));
				// Each rail is moved to its spline value at the marker, so the controls show the
				// curve even when no node is selected.
				rc.setValue(getSplineY(railControls.indexOf(rc)));
				i++;
			}	
		}else{
			
			// A node can be added only where the marker is not already on a node.
			addNodebtn.setEnabled(!isMarker);
			// Removing needs neighbours on both sides, so the first and last node can never be
			// removed from here.
			removeNodebtn.setEnabled(isMarker && hasNext && hasPrev);
			selectPreviousbtn.setEnabled(hasPrev);
			selectFirstbtn.setEnabled(hasPrev);
			selectNextbtn.setEnabled(hasNext);
			selectLastbtn.setEnabled(hasNext);
			xposControl.setEnabled(true);
			int i = 0;
			for(RailControl rc : railControls){
				// Outside full-curve mode a rail is editable only when it is enabled and the
				// marker sits on a node.
				rc.setEnabled(railEnable.get(i) && isMarker);
				rc.setValue(getSplineY(railControls.indexOf(rc)));
				i++;
			}	
	
		}
		
		// The flag is reset only at the end, so an exception above would leave checkState
		// disabled.
		checkdisabled = false;
	
	}
	
	/**
	 * Clears all nodes and adds the given number of nodes.
	 */
	public void clearAllNodes(int numNodes) {
		//--Clear text
		buttonFillLabel.setText("");
		//--
		lut.clearNodes();
		// After clearing, the lut is refilled with numNodes nodes, and the spinner is then set to
		// the count the lut actually holds.
		lut.addNodesAfterClear(numNodes);
		//--
		numNodesAfterClearSpinner.setValue(lut.getNumNodes());

	}
	
	/**
	 * Moves the x control and every rail to the loaded marker and splines, then shows or hides the
	 * warning bar depending on the sign of errCode.
	 */
	public void updateAfterLUTLoad(int errCode) throws IOException {
		// Set during the refresh so the rail failsafe and setRailValue see a programmatic update
		// in progress.
		xmoving = true;
		xposControl.setValue((int) lut.getMarkX());
		int i = 0;
		for(RailControl rail : railControls){
			rail.setValue(getSplineY(i));
			i++;
		}
		xmoving = false;
		
		if(errCode < 0){
    		// A negative code fires a property whose name carries the status text after a # and
    		// whose new value is a Hide button that the listener can show.
    		firePropertyChange("showWarningMess#"+TsxConstants.GET_STATUS_MESSAGE(errCode), true, createRemoveWarningBtn());	
    		
    		if(errCode > -500) errCode = 0;
		} else {
			firePropertyChange("hideWarningMess", true, false);
		}
	}
	
	/**
	 * Builds the Hide button for the warning bar; clicking it fires hideWarningMess, the same
	 * event a successful load sends.
	 */
	private JButton createRemoveWarningBtn(){
		JButton btn = new JButton("Hide");
		// An alpha of zero gives the button a transparent background.
		btn.setBackground(new Color(0,0,0,0));
		btn.setToolTipText("Click to remove this message");
		btn.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				firePropertyChange("hideWarningMess", true, false);
			}
		});
		
		return btn;
	}

	/**
	 * Doubles the step while it is at most 512, so it climbs 64, 128, 256, 512, 1024 and stays at
	 * 1024.
	 */
	private static void incStep(RailControl rail) {
		int step = (int) rail.getStepSize();
		if(step <= MAX_STEP/2) step *= 2;
		rail.setStepSize(step);
	}
	
	private static void decStep(RailControl rail) {
		int step = (int) rail.getStepSize();
		// Halves the step while it is at least 2, so it never drops below 1; an odd step such as 3
		// becomes 1.
		if(step >= MIN_STEP*2) step /= 2;
		rail.setStepSize(step);
	}
	
	/**
	 * Returns null unless the focus owner is itself a RailControl.
	 */
	private RailControl getFocusedRailControl() {
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		RailControl focused = null;
		if(c instanceof RailControl){
			focused = (RailControl) c;
		}
		return focused;
	}

	/**
	 * Clicks a node select button (first, next, prev, last) and gives the focus
	 * back to the rail control that had it.
	 */
	private void performDoClickNodeSelectionBtn(AbstractButton btn) {
		// Focus is read before the click, because clicking the button can move focus.
		RailControl rctrl = getFocusedRailControl();
		btn.doClick();
		if(rctrl != null) rctrl.setFocusToSpinner();
	}

	/**
	 * The node actions click the same buttons as the mouse does, so they obey the buttons' enabled
	 * state and the setByUser guard.
	 */
	private AbstractAction firstAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			performDoClickNodeSelectionBtn(selectFirstbtn);
		}
	};
	
	private AbstractAction prevAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			performDoClickNodeSelectionBtn(selectPreviousbtn);
		}
	};

	private AbstractAction nextAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			performDoClickNodeSelectionBtn(selectNextbtn);
		}
	};
	
	private AbstractAction lastAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			performDoClickNodeSelectionBtn(selectLastbtn);
		}
	};
	
	private AbstractAction addNodeAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			addNodebtn.doClick();
			// After adding or removing a node, focus goes to the x control so the marker can be
			// moved at once.
			xposControl.setFocusToSpinner();
		}
	};

	private AbstractAction removenodeAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			removeNodebtn.doClick();
			xposControl.setFocusToSpinner();
		}
	};
	
	/**
	 * Ctrl held chooses among vertical rails; without it, as with the Alt bindings, the choice is
	 * among horizontal rails.
	 */
	private AbstractAction rail0SelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectRail(0, (e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
		}
	};
	private AbstractAction rail1SelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectRail(1, (e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
		}
	};
	private AbstractAction rail2SelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectRail(2, (e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
		}
	};
	private AbstractAction rail3SelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			selectRail(3, (e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
		}
	};
	private AbstractAction zoomSelectAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			xposControl.setFocusToSpinner();
		}
	};
	/**
	 * Applied to the x control and to every rail, each from its own current step.
	 */
	private AbstractAction incStepAction = new AbstractAction() {	
		@Override
		public void actionPerformed(ActionEvent e) {
			incStep(xposControl);
			for(RailControl rail : railControls){
				incStep(rail);
			}
		}
	};
	private AbstractAction decStepAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			decStep(xposControl);
			for(RailControl rail : railControls){
				decStep(rail);
			}
		}
	};

    // Variables declaration - do not modify
    private javax.swing.JButton addNodebtn;
    private javax.swing.JLabel buttonFillLabel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton clearAllNodesBtn;
    private javax.swing.JPanel clearPanel;
    private javax.swing.JToggleButton extrapolateBtn;
    private javax.swing.JToggleButton fullCurveBtn;
    private javax.swing.JButton getLoaded;
    private javax.swing.JSpinner numNodesAfterClearSpinner;
    private javax.swing.JPanel refSliderPanel;
    private javax.swing.JButton removeNodebtn;
    private javax.swing.JButton selectFirstbtn;
    private javax.swing.JButton selectLastbtn;
    private javax.swing.JButton selectNextbtn;
    private javax.swing.JButton selectPreviousbtn;
    private javax.swing.JPanel splinePanel;
    private javax.swing.JPanel xSliderPanel;
    private javax.swing.JPanel ySliderPanel;
    // End of variables declaration

    private void createKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW lets the shortcuts work wherever focus is inside the window
		// holding this panel.
		InputMap imap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK),"rail0");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK),"rail1");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK),"rail2");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK),"rail3");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.ALT_DOWN_MASK),"rail0");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.ALT_DOWN_MASK),"rail1");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_DOWN_MASK),"rail2");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.ALT_DOWN_MASK),"rail3");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_DOWN_MASK),"firstnode");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.ALT_DOWN_MASK),"prevnode");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.ALT_DOWN_MASK),"nextnode");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.ALT_DOWN_MASK),"lastnode");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.ALT_DOWN_MASK),"zoom");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK),"incStep");
		// This put for Ctrl+D replaces the one made above for rail3, so Ctrl+D runs decStep and
		// rail 3 is reached only with Alt+D.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK),"decStep");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK),"addnode");
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK),"delnode");

		// Each key name in the input map must match an action name here, or the key does nothing.
		ActionMap amap = getActionMap();
		
		amap.put("rail0", rail0SelectAction);
		amap.put("rail1", rail1SelectAction);
		amap.put("rail2", rail2SelectAction);
		amap.put("rail3", rail3SelectAction);
		amap.put("zoom", zoomSelectAction);
		amap.put("firstnode", firstAction);
		amap.put("prevnode", prevAction);
		amap.put("nextnode", nextAction);
		amap.put("lastnode", lastAction);
		amap.put("incStep", incStepAction);
		amap.put("decStep", decStepAction);
		amap.put("addnode", addNodeAction);
		amap.put("delnode", removenodeAction);
		
	}

	/**
	 * The index is not checked here, so it must be between 0 and the rail count minus one or
	 * railEnable.set throws.
	 */
	public void setRailEnabled(int rail, boolean enabled) {
		railEnable.set(rail, enabled);
		checkState();
	}

	public boolean isRailEnabled(int rail) {
		if(isValidRail(rail)) return railControls.get(rail).isEnabled();
		return false;
	}

	/**
	 * The value is applied only while the marker is on a node and no refresh or marker move is
	 * running; otherwise the call is ignored.
	 */
	public void setRailValue(int rail, int pos) {
		if(isValidRail(rail)){
			//--check markers not moving then set
			if(lut.isMarkerOnNode() && !checkdisabled && !xmoving)
				railControls.get(rail).setValue(pos);
			
		}
	}

	public int getRailValue(int rail) {
		if(isValidRail(rail)) return railControls.get(rail).getValue();
		return 0;
	}

	public void setRailName(int rail, String name) {
		if(isValidRail(rail)) railControls.get(rail).setInfo(name);
	}

	public String getRailName(int rail) {
		// Returns the component name set in the constructor, such as vertControl0 or horControl2,
		// not the text set through setRailName.
		if(isValidRail(rail)) return railControls.get(rail).getName();
		return "---";
	}

	/**
	 * Updates the control and the matching lut curve with the same min, default and max.
	 */
	public void setRailOptions(int rail, int min, int def, int max) {
		if(isValidRail(rail)){
			railControls.get(rail).setOptions(min, def, max, true);
			lut.setCurveOptions(rail, min, def, max, true);
		}
	}

	public void setRailSubRange(int rail, int min, int max) {
		if(isValidRail(rail)) railControls.get(rail).setSubRange(min, max);
	}
	
	public void setRailShowSubRange(int rail, boolean visible){
		if(isValidRail(rail)) railControls.get(rail).setShowSubRange(visible);
	}

	/**
	 * Used by every public accessor taking a rail index; an out-of-range index makes getters
	 * return a fallback and setters do nothing.
	 */
	private boolean isValidRail(int rail) {
		return rail >= 0 && rail < railControls.size();
	}

	public String getXPosName(){
		return xposControl.getName();
	}

	public boolean isXmoving() {
		return xmoving;
	}

	/**
	 * Removes all three lut listeners and stops the graph; the panel should not be used
	 * afterwards.
	 */
	@Override
	public void quit() {
		lut.removeRailChangeListener(lutRailListener);
		lut.removeValueChangeListener(lutValueListener);
		lut.removeLoadChangeListener(lutLoadListener);
		graph.quit();		
	}

	// GEN-BEGIN:initComponents
    private void initComponents() {
        ySliderPanel = new javax.swing.JPanel();
        splinePanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        selectFirstbtn = new javax.swing.JButton();
        selectPreviousbtn = new javax.swing.JButton();
        selectNextbtn = new javax.swing.JButton();
        selectLastbtn = new javax.swing.JButton();
        fullCurveBtn = new javax.swing.JToggleButton();
        extrapolateBtn = new javax.swing.JToggleButton();
        getLoaded = new javax.swing.JButton();
        clearPanel = new javax.swing.JPanel();
        numNodesAfterClearSpinner = new javax.swing.JSpinner();
        clearAllNodesBtn = new javax.swing.JButton();
        buttonFillLabel = new javax.swing.JLabel();
        addNodebtn = new javax.swing.JButton();
        removeNodebtn = new javax.swing.JButton();
        xSliderPanel = new javax.swing.JPanel();
        refSliderPanel = new javax.swing.JPanel();

        // Spline graph at column 0 row 0 takes all extra space; vertical rails sit to its right
        // over three rows; the marker control, the buttons and the horizontal rails follow in rows
        // 1 to 3.
        setLayout(new java.awt.GridBagLayout());

        ySliderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Vertical"));
        ySliderPanel.setName("ySliderPanel"); // NOI18N
        ySliderPanel.setLayout(new java.awt.GridLayout(1, 0));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        add(ySliderPanel, gridBagConstraints);

        splinePanel.setBackground(new java.awt.Color(0, 102, 102));
        splinePanel.setName("splinePanel"); // NOI18N
        splinePanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(splinePanel, gridBagConstraints);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new java.awt.GridBagLayout());

        selectFirstbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-first.png"))); // NOI18N
        selectFirstbtn.setToolTipText("Select first node.");
        selectFirstbtn.setActionCommand("selectFirst");
        selectFirstbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectFirstbtn.setName("selectFirstButton"); // NOI18N
        selectFirstbtn.setPreferredSize(new java.awt.Dimension(31, 22));
        selectFirstbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectFirstbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(selectFirstbtn, gridBagConstraints);

        selectPreviousbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-previous.png"))); // NOI18N
        selectPreviousbtn.setToolTipText("Select previous node.");
        selectPreviousbtn.setActionCommand("selectPrev");
        selectPreviousbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectPreviousbtn.setMaximumSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.setMinimumSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.setName("selectPreviousButton"); // NOI18N
        selectPreviousbtn.setPreferredSize(new java.awt.Dimension(31, 20));
        selectPreviousbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectPreviousbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        buttonPanel.add(selectPreviousbtn, gridBagConstraints);

        selectNextbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-next.png"))); // NOI18N
        selectNextbtn.setToolTipText("Select next node.");
        selectNextbtn.setActionCommand("selectLast");
        selectNextbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectNextbtn.setMaximumSize(new java.awt.Dimension(31, 20));
        selectNextbtn.setMinimumSize(new java.awt.Dimension(31, 20));
        selectNextbtn.setName("selectNextButton"); // NOI18N
        selectNextbtn.setPreferredSize(new java.awt.Dimension(31, 20));
        selectNextbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNextbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 1);
        buttonPanel.add(selectNextbtn, gridBagConstraints);

        selectLastbtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/go-last.png"))); // NOI18N
        selectLastbtn.setToolTipText("Select last node.");
        selectLastbtn.setActionCommand("selectLast");
        selectLastbtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        selectLastbtn.setMaximumSize(new java.awt.Dimension(31, 22));
        selectLastbtn.setMinimumSize(new java.awt.Dimension(31, 22));
        selectLastbtn.setName("selectLastButton"); // NOI18N
        selectLastbtn.setPreferredSize(new java.awt.Dimension(31, 22));
        selectLastbtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectLastbtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(selectLastbtn, gridBagConstraints);

        fullCurveBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/curve.png"))); // NOI18N
        fullCurveBtn.setToolTipText("Move complete curve");
        fullCurveBtn.setMargin(new java.awt.Insets(1, 1, 1, 1));
        fullCurveBtn.setName("fullCurveButton"); // NOI18N
        fullCurveBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fullCurveBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 1);
        buttonPanel.add(fullCurveBtn, gridBagConstraints);

        extrapolateBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/curveIQ.png"))); // NOI18N
        extrapolateBtn.setToolTipText("Enable Extrapolation");
        extrapolateBtn.setMargin(new java.awt.Insets(1, 1, 1, 1));
        extrapolateBtn.setName("fullCurveButton"); // NOI18N
        extrapolateBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                extrapolateBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 4);
        buttonPanel.add(extrapolateBtn, gridBagConstraints);

        getLoaded.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/matchnodes.png"))); // NOI18N
        getLoaded.setToolTipText("Snap nodes to downloaded curve");
        getLoaded.setMargin(new java.awt.Insets(1, 1, 1, 1));
        getLoaded.setName("getLoadedButton"); // NOI18N
        getLoaded.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getLoadedActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 4);
        buttonPanel.add(getLoaded, gridBagConstraints);

        clearPanel.setName("clearPanel"); // NOI18N
        clearPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 2, 0));

        // Default 6 nodes, from 2 to 16 in steps of 1; the constructor and the clear button read
        // this value.
        numNodesAfterClearSpinner.setModel(new javax.swing.SpinnerNumberModel(6, 2, 16, 1));
        numNodesAfterClearSpinner.setToolTipText("Number of nodes");
        numNodesAfterClearSpinner.setMaximumSize(new java.awt.Dimension(45, 20));
        numNodesAfterClearSpinner.setMinimumSize(new java.awt.Dimension(45, 20));
        numNodesAfterClearSpinner.setName("numNodesAfterClearSpinner"); // NOI18N
        numNodesAfterClearSpinner.setPreferredSize(new java.awt.Dimension(45, 20));
        clearPanel.add(numNodesAfterClearSpinner);

        clearAllNodesBtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png"))); // NOI18N
        clearAllNodesBtn.setToolTipText("Reset all nodes to default");
        clearAllNodesBtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        clearAllNodesBtn.setMaximumSize(new java.awt.Dimension(31, 22));
        clearAllNodesBtn.setMinimumSize(new java.awt.Dimension(31, 22));
        clearAllNodesBtn.setName("clearAllButton"); // NOI18N
        clearAllNodesBtn.setPreferredSize(new java.awt.Dimension(31, 22));
        clearAllNodesBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearAllNodesBtnActionPerformed(evt);
            }
        });
        clearPanel.add(clearAllNodesBtn);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        buttonPanel.add(clearPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        buttonPanel.add(buttonFillLabel, gridBagConstraints);

        addNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-add.png"))); // NOI18N
        addNodebtn.setToolTipText("Add nodes at this position.");
        addNodebtn.setActionCommand("addNode");
        addNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        addNodebtn.setName("addNodeButton"); // NOI18N
        addNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 3, 0, 1);
        buttonPanel.add(addNodebtn, gridBagConstraints);

        removeNodebtn.setIcon(new javax.swing.ImageIcon(getClass().getResource("/tsx/gui/icons/list-remove.png"))); // NOI18N
        removeNodebtn.setToolTipText("Remove selected nodes.");
        removeNodebtn.setActionCommand("removeNode");
        removeNodebtn.setMargin(new java.awt.Insets(1, 5, 1, 5));
        removeNodebtn.setName("removeNodeButton"); // NOI18N
        removeNodebtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeNodebtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 3);
        buttonPanel.add(removeNodebtn, gridBagConstraints);

        // ipady adds ten pixels of height to the button row.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipady = 10;
        add(buttonPanel, gridBagConstraints);

        xSliderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Horizontal"));
        xSliderPanel.setName("xSliderPanel"); // NOI18N
        xSliderPanel.setLayout(new java.awt.GridLayout(0, 1));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(xSliderPanel, gridBagConstraints);

        refSliderPanel.setName("refSliderPanel"); // NOI18N
        refSliderPanel.setLayout(new java.awt.BorderLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(refSliderPanel, gridBagConstraints);
    }// GEN-END:initComponents

    private void selectFirstbtnActionPerformed(ActionEvent evt) {
    	// Node buttons act only when no programmatic update holds the flag, so clicks made by code
    	// during a refresh are ignored.
    	if(setByUser.get()){
    		lut.setMarkToNode(0);
    	}
    }

    private void selectPreviousbtnActionPerformed(ActionEvent evt) {
    	if(setByUser.get()){
    		// Moves the marker to the node before the current marker x, as found by the lut.
    		lut.setMarkToNode(lut.getPrevNode((int) lut.getMarkX()));
    	}
    }

    private void selectNextbtnActionPerformed(ActionEvent evt) {
    	if(setByUser.get()){
    		lut.setMarkToNode(lut.getNextNode((int) lut.getMarkX()));
    	}
    	// Fired even when the guard blocks the move, with the clicked button's name as the new
    	// value.
    	firePropertyChange("selectNext", null, ((JComponent)evt.getSource()).getName());
    }

    private void selectLastbtnActionPerformed(ActionEvent evt) {
    	if(setByUser.get()){
    		lut.setMarkToNode(lut.getNumNodes()-1);
    	}
    }

    /**
     * Switching full-curve mode changes which controls are usable, so checkState runs right after.
     */
    private void fullCurveBtnActionPerformed(ActionEvent evt) {
    	lut.setMoveFullCurve(fullCurveBtn.isSelected());
    	checkState();
    }
    private void extrapolateBtnActionPerformed(ActionEvent evt) {
    	lut.setExtrapolating(extrapolateBtn.isSelected());
    }
    /**
     * Asks the lut to take the loaded curve; the panel is refreshed through the lut's listeners
     * rather than here.
     */
    private void getLoadedActionPerformed(ActionEvent evt) {
    	lut.getFromLoaded();
    }

    private void clearAllNodesBtnActionPerformed(ActionEvent evt) {
    	if(setByUser.get()){
    		//clear all
    		int remove = JOptionPane.showConfirmDialog(this, "This will remove all nodes." +
    				"\n'Yes' to remove all nodes." +
    				"\n'No' to return to editing without removing.", "Clear all!", JOptionPane.YES_NO_OPTION);
    		
    		// Clears only after a Yes answer, using the count currently in the spinner.
    		if(remove == JOptionPane.YES_OPTION) clearAllNodes((Integer) numNodesAfterClearSpinner.getValue());
    	}
    }

    private void addNodebtnActionPerformed(ActionEvent evt) {
    	if(setByUser.get()){
    		// Adds a node at the x control's value, which matches the lut marker once the last x
    		// edit has gone through.
    		lut.addNode(xposControl.getValue());
    	}
    }

    private void removeNodebtnActionPerformed(ActionEvent evt) {
    	if(setByUser.get()){
    		// Removes the node nearest the marker, which checkState allows only when that node has
    		// neighbours on both sides.
    		lut.removeNode(lut.getNearestNode((int) lut.getMarkX()));
    	}
    }
}
