package com.j3d.sip.gui.panels;

import com.j3d.generics.utils.logger.AbstractTextLogger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Panel with a scrollable text area that can be used to log messages.
 * A clear button on the bottom can be used to clear the logs.
 */
public class LogMessagePanel extends JPanel {
    
    /** Creates new form LogMessagePanel */
    public LogMessagePanel() {
        initComponents();
    }
    
    /** Responsible for initializing the GUI components and their layout */
    private void initComponents() {

        btmPanel = new JPanel();
        clearButton = new JButton();
        logScrollPane = new JScrollPane();
        logTextArea = new JTextArea();

        setLayout(new BorderLayout());

        btmPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 2));

        // The icon must exist on the classpath at this path, since the image icon is built from
        // the resource URL.
        clearButton.setIcon(new ImageIcon(getClass().getResource("/zennotra/tb2gui/icons/edit-clear.png")));
        clearButton.setText("Clear");
        clearButton.setMargin(new Insets(2, 2, 2, 2));
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                clearButtonActionPerformed(evt);
            }
        });
        btmPanel.add(clearButton);

        add(btmPanel, java.awt.BorderLayout.SOUTH);

        logTextArea.setColumns(20);
        logTextArea.setFont(new Font("DialogInput", 0, 10));
        logTextArea.setRows(5);
        logScrollPane.setViewportView(logTextArea);

        add(logScrollPane, BorderLayout.CENTER);

    }

    private void clearButtonActionPerformed(ActionEvent evt) {
        logger.clear();
    }
    
    /**
     * Clear the log message area. Simulates pressing the clear button
     */
    public void clear() {
        logger.clear();
    }
    
    /**
     * Appends a line of text to the end of the Log window.
     * @param txt The text to add.
     */
    public void addText(String txt) {
        logger.addText(txt);
    }
    
    /**
     * @return A proxy of the log, where it is possible to designate a print
     *         stream or add text to.
     */
    public AbstractTextLogger getLogger() {
        return logger;
    }
    
    /**
     * The logger owns all writes to the text area, so the clear button, clear() and addText() all
     * go through it.
     */
    private AbstractTextLogger logger = new AbstractTextLogger() {
        @Override
        public void addText(String txt) {
            // Each call appends the logger's full text for the line plus a CR LF pair, then moves
            // the caret to the end so the scroll pane follows the newest line.
            logTextArea.append(getFullText(txt)+"\r\n");
            logTextArea.setCaretPosition(logTextArea.getText().length());
        }
        @Override
        public void clear() {
            logTextArea.setText("");
            // Listeners receive PROPERTY_CLEAR with old value false and new value true, so each
            // clear counts as a change and is delivered.
            LogMessagePanel.this.firePropertyChange(PROPERTY_CLEAR,false,true);
        }

        private OutputStream os = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                // A single byte is turned into one character; text printed through the print
                // stream arrives as byte arrays and is decoded in write(byte[], int, int) below.
                String s = String.format("%c",b);
               
                logTextArea.append(s);
                // Moving the caret after every byte keeps the view scrolled to the bottom while
                // output streams in.
                logTextArea.setCaretPosition(logTextArea.getText().length());
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Decode the whole chunk with the default charset, matching the print stream.
                logTextArea.append(new String(b, off, len));
                logTextArea.setCaretPosition(logTextArea.getText().length());
            }
            
        };
        // One print stream per logger, built over the byte stream above; everything printed to it
        // lands directly in the text area.
        private PrintStream ps = new PrintStream(os);
       
        @Override
        public PrintStream getPrintStream() {
            return ps;
        }
    };

    
    private void autoScroll(JScrollPane scrollPane) {
        int max = scrollPane.getVerticalScrollBar().getMaximum(); 
        scrollPane.getVerticalScrollBar().setValue(max);
    }

    private boolean showThread = true;
    
    // Variables declaration
    private JPanel btmPanel;
    private JButton clearButton;
    private JScrollPane logScrollPane;
    private JTextArea logTextArea;

    
    /**
     * Property change event which is launched when the log is cleared
     */
    public static final String PROPERTY_CLEAR = "clear";
}
