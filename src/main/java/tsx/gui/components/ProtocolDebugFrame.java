package tsx.gui.components;

import com.j3d.generics.utils.logger.AbstractTextLogger;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ProtocolDebugFrame extends JFrame {

    /** Creates new form ProtocolDebugFrame */
    public ProtocolDebugFrame() {
        initComponents();
    }

    /** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTextArea1 = new JTextArea();

        jTextArea1.setColumns(20);
        jTextArea1.setFont(new Font("Monospaced", 1, 10));
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new ProtocolDebugFrame().setVisible(true);
            }
        });
    }

    public AbstractTextLogger getLogger() {
		return logger;
	}
    
    /**
     * Logger output goes into the text area, which is built in initComponents before anything can
     * use this logger.
     */
    private AbstractTextLogger logger = new AbstractTextLogger() {
		public void clear() {
			jTextArea1.setText("");
		}
		@Override
		public void addText(String txt) {
			// Each call adds the text as a new line at the end of the text area, so earlier output
			// stays visible.
			jTextArea1.append(txt + "\n");
		}
	};

    private JScrollPane jScrollPane1;
    private JTextArea jTextArea1;

}
