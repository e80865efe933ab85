/*
 * A Swing window for typing commands to one device handler, sending them and watching what comes
 * back. Commands go from the text field through the send button to the handler. Each sent command
 * is added to the history pane. The handler's communicator and value map report back through
 * propertyChange, which switches to the event thread. From there, state changes go to updateConn,
 * raw response events go to the middle pane, and value-map updates go to the right-hand pane as
 * "key = value" lines. quit or setInfo detaches the window from its device info and shuts that
 * info down.
 */
package tsx.intelleCal.gui.browser;

import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.connection.ConnectionState;
import com.j3d.generics.utils.interfaces.Shutdown;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import helpers.DefaultLookAndFeel;

import tsx.gui.defaults.TsxGUIDefaults;
import tsx.intelleCal.data.CmdPortDeviceInfo;

/**
 * The window listens to the handler for property events and implements Shutdown so its owner can
 * release the device info through quit.
 */
public class CmdPortCmdLineTester extends JFrame implements Shutdown,
    PropertyChangeListener
{
    /**
     * Prefix for the window title; init adds the handler's target and port, or "Unknown" when
     * there is no handler.
     */
    private static final String DefaultTitle = "Intelle Cal Server @";
    
    /**
     * Four icons loaded from the classpath, one per connection look: reConn for RECONNECTING,
     * disConn for DISCONNECTED or no handler, conn for CONNECTED; paused is not assigned anywhere
     * in this class.
     */
    private final ImageIcon reConn = new ImageIcon(
        getClass().getResource("/zennotra/tb2gui/icons/networkConnectingRed.png"));  //NOI18N
    private final ImageIcon paused = new ImageIcon(
        getClass().getResource("/zennotra/tb2gui/icons/networkConnecting.png"));  //NOI18N
    private final ImageIcon disConn = new ImageIcon(
        getClass().getResource("/zennotra/tb2gui/icons/network-error.png"));  //NOI18N
    private final ImageIcon conn = new ImageIcon(
        getClass().getResource("/zennotra/tb2gui/icons/network-idle.png"));  //NOI18N
    
    private String toolTip = "";
    /**
     * The device info this window works against; it may be null, as with the no-argument
     * constructor, and quit sets it back to null after shutting it down.
     */
    private CmdPortDeviceInfo info;
    
    /**
     * Builds a window with no device, so the title ends in "Unknown" and the connection icon shows
     * disconnected.
     */
    public CmdPortCmdLineTester()
    {
        this(null);
    }

    public CmdPortCmdLineTester(CmdPortDeviceInfo cinfo)
    {
        // The info must be stored before init runs, because init reads it to build the title and
        // register the listeners.
        this.info = cinfo;
        setIconImage(TsxGUIDefaults.DEVELOPER_ICON.getImage());
        
        // initComponents must run first, because init and updateConn use the components it
        // creates.
        initComponents();
        init();
    }
    
    private void init()
    {
        // The viewports are made non-opaque so the black scroll pane backgrounds show behind the
        // text panes.
        cmdHistScrollPane.getViewport().setOpaque(false);
        answerScrollPane.getViewport().setOpaque(false);
        
        if (info != null && info.getICalHandler() != null)
        {
            // Example: target "host" and port string "5000" give the title "Intelle Cal Server
            // @host (port:5000)", replacing the placeholder title set in initComponents.
            setTitle(DefaultTitle.concat(info.getICalHandler().getTarget())
                .concat(" (port:").concat(info.getICalHandler().getPortString()).concat(")"));
             
            // The window registers with both sources, because state and raw response events come
            // from the communicator and parsed values come from the value map.
            info.getICalHandler().addCommunicatorPropListener(this);
            info.getICalHandler().getValueMap().addPropertyChangeListener(this);
        }
        else
        {
            setTitle(DefaultTitle.concat("Unknown"));
        }
       
        // Passing null makes updateConn read the handler's current state, so the icon and controls
        // match the connection as soon as the window opens.
        updateConn(null);
    }
    
    /**
     * Sets the connection icon, and enables or disables the command field and send button, for the
     * given state; a null state means ask the handler for its current state.
     */
    private void updateConn(ConnectionState state)
    {
        if (info != null && info.getICalHandler() != null)
        {
            if (state == null)
            {
                state = info.getICalHandler().getConnectionState();
            }
            
            // Only CONNECTED, DISCONNECTED and RECONNECTING are handled; any other state leaves
            // the icon and controls as they were. The toolTip text is only stored in the field
            // here.
            switch (state)
            {
                case CONNECTED:
                    toolTip = "<html>" + state.name() + "<br><br>"
                        + "Press to disconnect</html>";
                    connLabel.setIcon(conn);
                    cmdTextField.setEnabled(true);
                    sendBtn.setEnabled(true);
                    break;

                case DISCONNECTED:
                    toolTip = "<html>" + state.name() + "<br><br>"
                        + "Press to connect</html>";
                    connLabel.setIcon(disConn);
                    cmdTextField.setEnabled(false);
                    sendBtn.setEnabled(false);
                    break;

                case RECONNECTING:
                    toolTip = "Trying to connect...";
                    connLabel.setIcon(reConn);
                    cmdTextField.setEnabled(false);
                    sendBtn.setEnabled(false);
                    break;
            }
        }
        else
        {
            // Without a handler, only the icon changes, so the field and button stay as they were
            // created.
            connLabel.setIcon(disConn);
        }
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt)
    {
        // Events can arrive on the communicator's own threads, so all handling is posted to the
        // Swing event thread before any component is touched.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // The order of the checks matters. A "state" event is tested first, then the four
                // raw response names, all compared ignoring case. Anything else is shown only when
                // it comes from the handler's value map. Events from the communicator with other
                // names are ignored.
                if (evt.getPropertyName().equalsIgnoreCase("state"))
                {
                    updateConn((ConnectionState) evt.getNewValue());
                }
                else if (evt.getPropertyName().equalsIgnoreCase("errorResponse"))
                {
                    // Strait cmd responses
                    
                    addText(evt);
                }
                else if (evt.getPropertyName().equalsIgnoreCase("watchAddResponse"))
                {
                    // Strait cmd responses
                    
                    addText(evt);
                }
                else if (evt.getPropertyName().equalsIgnoreCase("watchTriggerResponse"))
                {
                    // Strait cmd responses
                    
                    addText(evt);
                }
                else if (evt.getPropertyName().equalsIgnoreCase("watchDeleteResponse"))
                {
                    // Strait cmd responses
                    
                    addText(evt);
                }
                else if (info != null && info.getICalHandler() != null && 
                    evt.getSource().equals(info.getICalHandler().getValueMap()))
                {
                    // Parsed responses
                    
                    addText(answerTextPane, evt, info.getICalHandler().getValueMap());
                }
            }
        });
    }
    
    /**
     * Appends an event's new value as a new line in the raw responses pane. Events with a null
     * value are skipped. Example: with "..." in the pane, a value "OK" makes the text "...\nOK", 6
     * characters long, and the caret goes to 5 so the view scrolls to the end.
     */
    private void addText(PropertyChangeEvent evt)
    {
        if (evt.getNewValue() != null)
        {
            // Strait cmd responses
            
            String tmp = straightCmdResponsesTextPane.getText();
            // The null branch only guards getText; the pane starts with "..." so normally the
            // first branch applies.
            String answer = tmp != null ? 
                tmp.concat("\n" + String.valueOf(evt.getNewValue())) :
                "\n" + String.valueOf(evt.getNewValue());
        
            straightCmdResponsesTextPane.setText(answer);
        
            int l = answer.length();
            
            if (l > 0)
                straightCmdResponsesTextPane.setCaretPosition(l - 1);
        }
    }
    
    /**
     * Looks up the event's property name in the value map and appends "name = value" to the given
     * pane. If the key is unknown, getStringVal's default "Unknown cmd key" is shown as the value.
     * Example: key "temp" with stored value "21.5" adds the line "temp = 21.5".
     */
    private void addText(JTextPane pane, PropertyChangeEvent evt, 
        CmdPortUpdateMapSynced map)
    {
        // The value comes from the map, not from the event, so the text shown is the map's string
        // form of the current entry.
        String answer = map.getStringVal(evt.getPropertyName(), "Unknown cmd key");
        
        if (answer != null)
        {
            // Parsed responses
            
            String tmp = pane.getText();
            
            answer = tmp != null ? 
                tmp.concat("\n" + evt.getPropertyName() + " = " + answer) :
                "\n" + evt.getPropertyName() + " = " + answer;
        
            pane.setText(answer);
        
            int l = answer.length();
            
            if (l > 0)
                pane.setCaretPosition(l - 1);
        }
    }

    /**
     * Detaches from the handler and shuts down the device info. Both listeners must be removed
     * before info.quit so this window stops getting events from a source it has released. Setting
     * info to null makes a second call do nothing.
     */
    public void quit()
    {
        if (info != null)
        {
            info.getICalHandler().removeCommunicatorPropListener(this);
            info.getICalHandler().getValueMap().removePropertyChangeListener(this);
            
            info.quit();
        }
        
        info = null;
    }
    
    /**
     * Runs the window on its own with no device, after setting the look and feel, on the event
     * thread as Swing requires.
     */
    public static void main(String[] args)
    {
        DefaultLookAndFeel.set();
        
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                new CmdPortCmdLineTester().setVisible(true);
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        // Form-generated layout: a north row holding the connection label, command field and send
        // button, and a center grid of three text panes split by two vertical separators.
        northPanel = new JPanel();
        cmdTextField = new JTextField();
        sendBtn = new JButton();
        connLabel = new JLabel();
        // The connection label is registered with the shared tooltip manager so it can show
        // tooltips even though none is set here.
        ToolTipManager ttm=ToolTipManager.sharedInstance();
        ttm.registerComponent(connLabel);
        centerPanel = new JPanel();
        cmdHistScrollPane = new JScrollPane();
        cmdHistTextPane = new JTextPane();
        jSeparator1 = new JSeparator();
        answerScrollPane = new JScrollPane();
        answerTextPane = new JTextPane();
        cmdSentLabel = new JLabel();
        answerLabel = new JLabel();
        straightCmdResponsesScrollPane = new JScrollPane();
        straightCmdResponsesTextPane = new JTextPane();
        jSeparator2 = new JSeparator();
        straightCmdResponsesLabel = new JLabel();

        // Closing disposes only this frame. The windowClosing listener below calls quit, so the
        // device info is shut down along with the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Intelle Cal - ");
        setBounds(new Rectangle(200, 200, 400, 200));
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        northPanel.setBackground(new Color(0, 0, 0));
        northPanel.setLayout(new GridBagLayout());

        cmdTextField.setToolTipText("Enter cmd");
        cmdTextField.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent evt)
            {
                cmdTextFieldKeyReleased(evt);
            }
        });
        // North row columns: 0 is the connection label, 1 is the command field taking 0.9 of the
        // spare width, 2 is the send button taking 0.1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.9;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        northPanel.add(cmdTextField, gridBagConstraints);

        sendBtn.setFont(sendBtn.getFont().deriveFont(sendBtn.getFont().getSize() - 1f));
        sendBtn.setForeground(new Color(255, 255, 255));
        sendBtn.setText("Send");
        sendBtn.setToolTipText("Press to send cmd");
        sendBtn.setMargin(new Insets(2, 2, 2, 2));
        sendBtn.setOpaque(false);
        sendBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                sendBtnActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        northPanel.add(sendBtn, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        northPanel.add(connLabel, gridBagConstraints);

        getContentPane().add(northPanel, BorderLayout.NORTH);

        centerPanel.setBackground(new Color(0, 0, 0));
        centerPanel.setLayout(new GridBagLayout());

        cmdHistScrollPane.setBackground(new Color(0, 0, 0));
        cmdHistScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        cmdHistScrollPane.setDoubleBuffered(true);

        cmdHistTextPane.setBackground(new Color(0, 0, 0));
        cmdHistTextPane.setEditable(false);
        cmdHistTextPane.setFont(cmdHistTextPane.getFont().deriveFont(cmdHistTextPane.getFont().getSize() - 1f));
        cmdHistTextPane.setForeground(new Color(0, 204, 51));
        // The "..." placeholder stays as the first line, since later text is appended after it.
        cmdHistTextPane.setText("...");
        cmdHistTextPane.setDoubleBuffered(true);
        cmdHistScrollPane.setViewportView(cmdHistTextPane);

        // Center grid, row 0 holds the captions and row 1 the panes. Column 0 is the history
        // (weight 0.3), column 2 the raw responses (0.3) and column 4 the parsed responses (0.4);
        // columns 1 and 3 hold the separators.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 4, 4, 2);
        centerPanel.add(cmdHistScrollPane, gridBagConstraints);

        jSeparator1.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        centerPanel.add(jSeparator1, gridBagConstraints);

        answerScrollPane.setBackground(new Color(0, 0, 0));
        answerScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        answerScrollPane.setDoubleBuffered(true);

        answerTextPane.setBackground(new Color(0, 0, 0));
        answerTextPane.setEditable(false);
        answerTextPane.setFont(answerTextPane.getFont().deriveFont(answerTextPane.getFont().getSize() - 1f));
        answerTextPane.setForeground(new Color(255, 255, 255));
        answerTextPane.setText("...");
        answerTextPane.setDoubleBuffered(true);
        answerScrollPane.setViewportView(answerTextPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 4, 4);
        centerPanel.add(answerScrollPane, gridBagConstraints);

        cmdSentLabel.setFont(cmdSentLabel.getFont());
        cmdSentLabel.setForeground(new Color(204, 204, 204));
        cmdSentLabel.setText("Cmds sent");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        centerPanel.add(cmdSentLabel, gridBagConstraints);

        answerLabel.setFont(answerLabel.getFont());
        answerLabel.setForeground(new Color(204, 204, 204));
        answerLabel.setText("Parsed responses");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        centerPanel.add(answerLabel, gridBagConstraints);

        straightCmdResponsesScrollPane.setBackground(new Color(0, 0, 0));
        straightCmdResponsesScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        straightCmdResponsesScrollPane.setDoubleBuffered(true);

        straightCmdResponsesTextPane.setBackground(new Color(0, 0, 0));
        straightCmdResponsesTextPane.setEditable(false);
        straightCmdResponsesTextPane.setFont(straightCmdResponsesTextPane.getFont().deriveFont(straightCmdResponsesTextPane.getFont().getSize() - 1f));
        straightCmdResponsesTextPane.setForeground(new Color(255, 255, 153));
        straightCmdResponsesTextPane.setText("...");
        straightCmdResponsesTextPane.setDoubleBuffered(true);
        straightCmdResponsesScrollPane.setViewportView(straightCmdResponsesTextPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 2, 4, 4);
        centerPanel.add(straightCmdResponsesScrollPane, gridBagConstraints);

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        centerPanel.add(jSeparator2, gridBagConstraints);

        straightCmdResponsesLabel.setFont(straightCmdResponsesLabel.getFont());
        straightCmdResponsesLabel.setForeground(new Color(204, 204, 204));
        straightCmdResponsesLabel.setText("Cmd responses");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(3, 0, 0, 0);
        centerPanel.add(straightCmdResponsesLabel, gridBagConstraints);

        getContentPane().add(centerPanel, BorderLayout.CENTER);

    }

    // </editor-fold>//GEN-END:initComponents

    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        // Closing the window always releases the device info through quit.
        quit();
    }//GEN-LAST:event_formWindowClosing

    /**
     * Enter sends through sendBtn.doClick, so the key follows the same path as a mouse click. A
     * disabled button does not fire its action, so Enter sends nothing while the connection is
     * down. Escape clears the field.
     */
    private void cmdTextFieldKeyReleased(KeyEvent evt)//GEN-FIRST:event_cmdTextFieldKeyReleased
    {//GEN-HEADEREND:event_cmdTextFieldKeyReleased
        // Enter evt.getKeyCode() == 10
        // Esc evt.getKeyCode() == 27
        
        if (evt.getKeyCode() == 10)
        {
            // Send cmd
            
            sendBtn.doClick();
        }
        else if (evt.getKeyCode() == 27)
        {
            // Clear text
            
            cmdTextField.setText("");
        }
    }//GEN-LAST:event_cmdTextFieldKeyReleased

    /**
     * Ignores an empty field. Otherwise it clears the field and adds the command to the history
     * pane. It then passes the command unchanged to the handler when there is one, so the history
     * also records commands typed with no device.
     */
    private void sendBtnActionPerformed(ActionEvent evt)//GEN-FIRST:event_sendBtnActionPerformed
    {//GEN-HEADEREND:event_sendBtnActionPerformed
        String cmd = cmdTextField.getText();
        
        if (cmd == null || cmd.isEmpty())
        {
            return;
        }
        
        cmdTextField.setText("");
        
       cmdHistTextPane.setText(cmdHistTextPane.getText().concat("\n" + cmd));
       
       if (info != null && info.getICalHandler() != null)
       {
           info.getICalHandler().send(cmd);
       }
    }//GEN-LAST:event_sendBtnActionPerformed

    /**
     * Replaces the device info. A different current info is shut down with its own quit and
     * dropped. Then, if no info is held, the new one is stored and init runs again, so the title,
     * listeners and icon follow it. Passing the same info changes nothing. Passing null after a
     * device leaves the window in its "Unknown" state.
     */
    public void setInfo(CmdPortDeviceInfo info)
    {
        if (this.info != null && !this.info.equals(info))
        {
            this.info.quit();
            this.info = null;
        }
        
        if (this.info == null)
        {
            this.info = info;
            
            init();
        }
    }

    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel answerLabel;
    /**
     * These are the form's components, created only in initComponents and used by the handlers
     * above.
     */
    private JScrollPane answerScrollPane;
    /**
     * This pane receives the "key = value" lines built from the handler's value map.
     */
    private JTextPane answerTextPane;
    private JPanel centerPanel;
    private JScrollPane cmdHistScrollPane;
    /**
     * This pane gets one line per sent command, after the "..." placeholder.
     */
    private JTextPane cmdHistTextPane;
    private JLabel cmdSentLabel;
    private JTextField cmdTextField;
    private JLabel connLabel;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JPanel northPanel;
    private JButton sendBtn;
    private JLabel straightCmdResponsesLabel;
    private JScrollPane straightCmdResponsesScrollPane;
    /**
     * This pane receives the raw values of error and watch response events, one per line.
     */
    private JTextPane straightCmdResponsesTextPane;
    // End of variables declaration//GEN-END:variables


}
