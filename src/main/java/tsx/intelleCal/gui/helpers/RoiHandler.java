/*
 * Lets the user pick the right-eye and left-eye regions of interest and keeps them in sync with a
 * command-port device. The constructor subscribes to both ROI keys in the handler's value map and
 * sends watch commands for them. doLoad, optionally run on a new thread, opens a
 * BinaryClientLoader dialog only when the device already reports a right selection. While the
 * dialog is open, its Apply buttons send Set commands and value-map changes update its selections.
 * quit undoes the watches and listeners and closes the dialog link.
 */
package tsx.intelleCal.gui.helpers;

import com.j3d.comm.cmdPort.defs.CmdPortCmdType;
import com.j3d.comm.cmdPort.defs.CmdPortKnownCmdKeysIntelleCal;
import com.j3d.comm.exceptions.UnsupportedCmdTypeException;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;

import tsx.intelleCal.data.CmdPortDeviceInfo;
import tsx.intelleCal.gui.components.defs.IntelleCalState;
import tsx.intelleCal.gui.components.defs.ValueMode;

public class RoiHandler implements PropertyChangeListener, Shutdown {
    private static final String RoiSelectionRight = CmdPortKnownCmdKeysIntelleCal.PnRoiSelectionRight.key();
    private static final String RoiSelectionLeft = CmdPortKnownCmdKeysIntelleCal.PnRoiSelectionLeft.key();

    /**
     * Set while a load is in progress; the dialog's finish listener also clears it.
     */
    private final AtomicBoolean loadingImg = new AtomicBoolean(false);
    /**
     * The value-map keys this object subscribes to and later unsubscribes from in quit.
     */
    private final List<String> knownCmdKeys = new ArrayList<String>() {
        {
            add(RoiSelectionRight);
            add(RoiSelectionLeft);
        }
    };

    /**
     * Non-null only while a dialog is open; it is written by the load thread and by the finish
     * listener, so it is volatile.
     */
    private volatile BinaryClientLoader binClientLoader;

    private JComponent parent;
    private CmdPortDeviceInfo cmdPortInfo;
    private IntelleCalState iCalState;

    public RoiHandler(IntelleCalState iCalState, CmdPortDeviceInfo info, JComponent parent, boolean autoLoad) {
        this.iCalState = iCalState;
        this.cmdPortInfo = info;
        this.parent = parent;

        // When called here, the field already equals info, so the same map is unsubscribed and
        // then subscribed again, which avoids a double registration.
        initCmdPropListener(cmdPortInfo);

        // Without a device there is nothing to read the ROI values from, so autoLoad is ignored.
        if(cmdPortInfo != null && autoLoad)
            new Thread(this::doLoad).start();

    }

    private void addWatchesToHandler() {
        sendCmd(CmdPortCmdType.WatchAddParam, RoiSelectionRight, "");
        sendCmd(CmdPortCmdType.WatchAddParam, RoiSelectionLeft, "");
    }

    private void removeWatchesFromHandler() {
        sendCmd(CmdPortCmdType.WatchDelete, RoiSelectionRight, "");
        sendCmd(CmdPortCmdType.WatchDelete, RoiSelectionLeft, "");
    }

    /**
     * Unsubscribes from the current handler before subscribing to the new one, and sends the watch
     * commands only when a handler exists.
     */
    private void initCmdPropListener(CmdPortDeviceInfo info) {
        if(cmdPortInfo != null && cmdPortInfo.getICalHandler() != null) {
            for (String s : knownCmdKeys)
                cmdPortInfo.getICalHandler().getValueMap().removePropertyChangeListener(s, this);
        }

        if(info != null && info.getICalHandler() != null) {
            cmdPortInfo = info;

            for (String s : knownCmdKeys)
                cmdPortInfo.getICalHandler().getValueMap().addPropertyChangeListener(s, this);

            addWatchesToHandler();
        }
    }

    /**
     * Clears the cached right selection in the value map, then sends the dialog's current right
     * selection to the device with Set.
     */
    private void applyRoiDefRight() {
        if (cmdPortInfo == null || binClientLoader == null)
            return;
        cmdPortInfo.getICalHandler().getValueMap().put(RoiSelectionRight, "");
        sendCmd(CmdPortCmdType.Set, RoiSelectionRight, binClientLoader.getRoiRightSel());
    }

    private void applyRoiDefLeft() {
        if (cmdPortInfo == null || binClientLoader == null)
            return;
        cmdPortInfo.getICalHandler().getValueMap().put(RoiSelectionLeft, "");
        sendCmd(CmdPortCmdType.Set, RoiSelectionLeft, binClientLoader.getRoiLeftSel());
    }

    private void applyBinClientDisconnected() {
        if (binClientLoader != null)
            binClientLoader.applyDisconnected();
    }

    /**
     * Does nothing when there is no handler; an unsupported command type is only logged to stderr
     * and is not rethrown.
     */
    protected void sendCmd(CmdPortCmdType cmdType, String cmdKey, String value) {
        try {
            if (cmdPortInfo != null && cmdPortInfo.getICalHandler() != null)
                cmdPortInfo.getICalHandler().send(cmdType, cmdKey, value);
        } catch (UnsupportedCmdTypeException uce) {
            System.err.println("UnsupportedCmdTypeException in " + this.getClass().getSimpleName() + " for: " + cmdType.cmd());
        }
    }

    /**
     * Runs only while no dialog is open; every value is read from the value map, not from the
     * device.
     */
    private void loadImgs() {
        if (binClientLoader == null) {
            String selR = cmdPortInfo.getICalHandler().getValueMap().getStringVal(RoiSelectionRight, "");

            ValueModeDec vmr = ValueMode.cleanValueMode("Right Roi data", selR, selR);

            // With no right selection, no dialog is created, and a later doLoad tries again.
            if (vmr.val.isEmpty())
                return;

            String selL = cmdPortInfo.getICalHandler().getValueMap().getStringVal(RoiSelectionLeft, "");

            ValueModeDec vml = ValueMode.cleanValueMode("Left Roi data", selL, selL);
            // A missing left selection falls back to the right one, so both eyes start from the
            // same region.
            if (vml.val.isEmpty())
                vml.val = vmr.val;

            binClientLoader = new BinaryClientLoader(parent, cmdPortInfo);

            binClientLoader.addActionListenerToRightApplyBtn(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    applyRoiDefRight();
                }
            });

            binClientLoader.addActionListenerToLeftApplyBtn(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    applyRoiDefLeft();
                }
            });

            // On finish, the dialog is disconnected and dropped, so the next doLoad can build a
            // new one.
            binClientLoader.addActionListenerForFinish(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                    if (binClientLoader != null) {
                        binClientLoader.applyDisconnected();
                    }

                    binClientLoader = null;

                    loadingImg.set(false);
                }
            });

            String dialogTitle = "";

            // Only the two ROI-definition states get a title; any other state opens the dialog
            // with an empty title.
            switch (iCalState) {
                case ICS_DEFINE_ROI_AT_TELE_END:
                    dialogTitle = "Define Roi for foreground @ max Zoom";
                    break;
                case ICS_DEFINE_ROI_AT_WIDE_END:
                    dialogTitle = "Define Roi for foreground @ min Zoom";
                    break;
            }

            binClientLoader.loadFile(dialogTitle, "Loading right eye and left eye image...", BinaryClientLoader.FileType.ImgB, vmr.val, vml.val);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Acts only while a dialog is open, and reads the value again from the map instead of
        // using the event's new value; an empty cleaned value is ignored.
        if (evt.getPropertyName().equalsIgnoreCase(RoiSelectionRight)) {
            if (binClientLoader != null) {
                String sel = cmdPortInfo.getICalHandler().getValueMap().getStringVal(RoiSelectionRight, "");
                ValueModeDec vm = ValueMode.cleanValueMode("Right Roi data", sel, sel);

                if (vm.val.isEmpty())
                    return;

                binClientLoader.updateRightRoiSel(vm.val);
            }
        } else if (evt.getPropertyName().equalsIgnoreCase(RoiSelectionLeft)) {
            if (binClientLoader != null) {
                String sel = cmdPortInfo.getICalHandler().getValueMap().getStringVal(RoiSelectionLeft, "");
                ValueModeDec vm = ValueMode.cleanValueMode("Left Roi data", sel, sel);

                if (vm.val.isEmpty())
                    return;

                binClientLoader.updateLeftRoiSel(vm.val);
            }
        }
    }

    @Override
    public void quit() {
        // Watches are removed first, while the handler is still referenced; the listeners are
        // removed last.
        removeWatchesFromHandler();
        applyBinClientDisconnected();

        if(cmdPortInfo != null && cmdPortInfo.getICalHandler() != null)
          for (String s : knownCmdKeys)
            cmdPortInfo.getICalHandler().getValueMap().removePropertyChangeListener(s, this);
    }

    /**
     * The new state decides the dialog title on the next load only; an open dialog keeps its
     * title.
     */
    public void setIntelleCalState(IntelleCalState iCalState, boolean autoLoad) {
        this.iCalState = iCalState;

        if(autoLoad)
            new Thread(this::doLoad).start();
    }

    public final void doLoad() {
        try {
            // When the flag is already set, this call skips loading; the finally block clears the
            // flag in every case.
            if (loadingImg.compareAndSet(false, true)) {
                if (binClientLoader == null)
                    loadImgs();
            }
        } finally {
            loadingImg.set(false);
        }
    }
}
