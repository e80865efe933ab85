/*
 * Lays out the motor choice, two number spinners, two flags and a Goto button in one row under a
 * titled border. Pressing Goto calls sendGotoPacket, which reads the current widget values into a
 * one-entry Goto2 packet. The packet is addressed from the PC to the motor-control SPC and sent
 * through the packet manager set by setPacketManager.
 */
package panels;

import com.j3d.comm.daisy.basics.PacketManager;
import com.j3d.comm.daisy.level1.DaisyAddress;
import com.j3d.comm.daisy.level1.L1Packet;
import com.j3d.comm.daisy.level2.L2Goto2Packet;
import com.j3d.comm.defs.MotorEnum;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Sends a single Goto2 move for one motor to the motor-control SPC: motor, parameter (speed or
 * increment), target value and the incremental/timed flags are taken from the panel.
 */
public class GotoPanel extends JPanel {

    /**
     * Null until setPacketManager is called; while null, Goto builds a packet but sends nothing.
     */
    private PacketManager packetManager;

    private JComboBox<MotorEnum> motorCombo;
    private JSpinner paramSpinner;
    private JSpinner targetSpinner;
    private JCheckBox incrementalCkb;
    private JCheckBox timedCkb;
    private JButton gotoButton;

    public GotoPanel() {
        initComponents();
    }

    private void initComponents() {
        setBorder(BorderFactory.createTitledBorder("Goto"));
        setLayout(new FlowLayout(FlowLayout.LEFT));

        // Lists every motor except UNKNOWN in enum order; the combo box selects the first one
        // added, so there is a selection as long as one motor is listed.
        motorCombo = new JComboBox<MotorEnum>();
        for (MotorEnum me : MotorEnum.values()) {
            if (MotorEnum.UNKNOWN != me) {
                motorCombo.addItem(me);
            }
        }
        // Shows the short motor names, e.g. "Direct HPFR".
        motorCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Each value is cast to MotorEnum and its getName is shown instead of the enum's
                // string form.
                return super.getListCellRendererComponent(list, ((MotorEnum) value).getName(), index, isSelected,
                        cellHasFocus);
            }
        });
        // The param spinner covers 0 to 255, one unsigned byte, and the target spinner covers 0 to
        // 65535, two unsigned bytes, both in steps of 1.
        paramSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
        targetSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
        incrementalCkb = new JCheckBox("Incremental");
        // Timed starts checked and Incremental unchecked.
        timedCkb = new JCheckBox("Timed", true);
        gotoButton = new JButton("Goto");
        gotoButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sendGotoPacket();
            }
        });

        add(new JLabel("Motor"));
        add(motorCombo);
        add(new JLabel("Param"));
        add(paramSpinner);
        add(new JLabel("Target"));
        add(targetSpinner);
        add(incrementalCkb);
        add(timedCkb);
        add(gotoButton);
    }

    /**
     * Builds the Goto2 packet with one entry from the panel's values. Without a packet manager
     * nothing is sent.
     */
    private void sendGotoPacket() {
        MotorEnum motor = (MotorEnum) motorCombo.getSelectedItem();
        L2Goto2Packet l2packet = new L2Goto2Packet();
        // The count is set to 1 before entry 0 is filled, so the packet carries exactly the one
        // move.
        l2packet.setNumGoto(1);
        // Both spinner models were built from int values, so their values are Integer.
        l2packet.setMotor(0, motor.getId(), (Integer) paramSpinner.getValue(), (Integer) targetSpinner.getValue(),
                incrementalCkb.isSelected(), timedCkb.isSelected());
        L1Packet l1packet = new L1Packet();
        l1packet.senderAddress = DaisyAddress.pcAddress();
        l1packet.receiverAddress = DaisyAddress.motorControlSPCAddress();
        l1packet.payload = l2packet;
        // A send failure is only printed; the panel shows no error.
        if (packetManager != null) {
            try {
                packetManager.sendPacket(l1packet);
            } catch (IOException ex) {
                System.err.println("Can't send goto packet");
            }
        }
    }

    public void setPacketManager(PacketManager packetManager) {
        this.packetManager = packetManager;
    }
}
