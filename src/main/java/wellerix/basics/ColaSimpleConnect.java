package wellerix.basics;

import com.j3d.comm.cola.CoLaAnswer;
import com.j3d.comm.cola.CoLaConnection;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class is used to sen only one single command to a Betty device, receive
 * a single answer if expected and close the connection afterwards.
 * 
 *
 */
public class ColaSimpleConnect {

    /**
     * Sends the given order command to the specified Betty device with its
     * local IP address {@code codeBase}. The answer to the command is then
     * returned. In case something failed, the method handles the exception
     * itself and also returns {@code null}.
     *
     * @param parent The parent frame from which the method shall be called (can
     * be {@code null}).
     * @param codebase The codebase of the Betty device formatted as local IP
     * address.
     * @param order The command that is to be send to the device.
     * @return The result of the method, or {@code null} if there was an error
     * or the command does not requieres an answer back.
     */
    public static CoLaAnswer SendSingleRequestForAnswer(JFrame parent,
            String codebase, String order) {
        try {
            // Uses false, so failures come back as exceptions and are dropped by the catch blocks
            // below; the caller only ever sees null, and no dialog is shown.
            return SendSingleRequestForAnswer(parent, codebase, order, false);
        } catch (IOException ex) {
        } catch (NullPointerException ex) {
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Sends the given order command to the specified Betty device with its
     * local IP address {@code codeBase}. The answer to the command is then
     * returned. This command does not catch exceptions, so it may be best to
     * place it in a {@code try} block.
     *
     * @param parent The parent frame from which the method shall be called (can
     * be {@code null}).
     * @param codebase The codebase of the Betty device formatted as local IP
     * address.
     * @param order The command that is to be send to the device.
     * @param useDefaultException {@code true} if a default exception handling
     * shall be used (i.e., the method handles the exceptions itself);
     * {@code false} otherwise (i.e., the binded method catches the exception,
     * which has to be done int eh try/catch block)
     * @return The result of the method, or {@code null} if the command does not
     * requiere an answer back or no exceptions are handled.
     * @throws IOException if the command could not be sent or the answer could
     * not be received.
     * @throws NullPointerException if there was an error in sending the command.
     * @throws Exception if no CoLa connection could be established.
     */
    public static CoLaAnswer SendSingleRequestForAnswer(JFrame parent,
            String codebase, String order, boolean useDefaultException)
            throws IOException, NullPointerException, Exception {
        CoLaAnswer answer = null;
        // A null order returns null without opening a connection.
        if (null == order) {
            return answer;
        }
        try {
            CoLaConnection cola = new CoLaConnection(codebase);
            if (cola.connect() == false) {
                if (useDefaultException == true) {
                    JOptionPane.showMessageDialog(parent,
                        "Could send command. No CoLa connection.", "CoLa problem",
                        JOptionPane.ERROR_MESSAGE);
                    return null;
                } else {
                    // With useDefaultException false, a failed connect is turned into a plain
                    // Exception.
                    throw new Exception("Could send command. No CoLa connection");
                }
            }

            try {
                cola.sendOrder(order);
                answer = cola.readAnswer();
            } catch (IOException ex) {
                // Rethrown as a new IOException, so the original cause and stack trace are lost.
                if (useDefaultException == false) {
                    throw new IOException("Could not receive answer! Problem with receiving command.");
                }
                JOptionPane.showMessageDialog(parent,
                        "Could not receive answer! Problem with receiving command.",
                        "CoLa problem", JOptionPane.ERROR_MESSAGE);
            } finally {
                // Reached also when an exception leaves the block above, so the connection is
                // always disconnected.
                cola.disconnect();
            }
        } catch (NullPointerException ex) {
            if (useDefaultException == false) {
                throw new NullPointerException("Could not send command! Problem with NULL pointer.");
            }
            // With default handling, a NullPointerException leads to an error dialog and the
            // method returns whatever answer was read before the failure, possibly null.
            JOptionPane.showMessageDialog(parent,
                    "Could not set device type! Problem with NULL pointer.",
                    "CoLa problem", JOptionPane.ERROR_MESSAGE);
        }
        return answer;
    }
}
