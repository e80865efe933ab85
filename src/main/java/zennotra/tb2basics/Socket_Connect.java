package zennotra.tb2basics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.Socket;

/*
 * Class for socket communication
 * it sends orders to the device and parses
 * every answer read from the inputstream
 * 
 */

public class Socket_Connect extends Connection {
	// socket variables; no initializers, which would run after the connection thread of the
	// super constructor may already have connected, and clear what it set
	private Socket socket;
	private DataOutputStream output;
	private InputStreamReader isr;
	private BufferedReader input;

	// tempbuffers
	private static final int fromBufferSize = 2048;
	/**
	 * One reusable buffer per connection; replies longer than 2048 characters are cut off at that
	 * length.
	 */
	private char fromBuffer[] = new char[fromBufferSize];

	/**
	 * @param codebase
	 *            codebase, zB. IP-Nummer
	 */
	public Socket_Connect(final Object codebase) {
		super(codebase);
		this.getConnThread().setName("Socket Thread" + " " + (String) this.getConnParam());
	}

	// sends an order to the device
	@Override
	protected void sendOrder(final String order) throws IOException {
		// empty order
		if (order == null) {return;}

		if (!isConnected()) {return;}

		if ((output == null) || (input == null)) {return;}

		// send order
		output.writeUTF(order);
		output.flush();
		return;
	}

	// read an answer from the device and return the built instruction
	@Override
	protected Instruction readAnswer() throws IOException {
		char ch;
		int read;
		int index = 0;
		Instruction answer = null;

		// throw away everything until an "{"
		for (ch = ' '; ch != '{'; ch = (char) read) {
			if (input == null) {
				return null;
			}
			read = input.read();
			if (read < 0) {
				throw new IOException("Connection closed by device");
			}
		}
		// take this ASCII character
		Array.set(fromBuffer, 0, ch);

		// throw the next character until a "}"
		// during this, fill it in buffer
		for (index = 1; (ch != '}') && (index < fromBufferSize); index++) {
			ch = (char) input.read();
			Array.set(fromBuffer, index, ch);

		}
		// do the message out of buffers
		final String asString = new String(fromBuffer).substring(0, index);
		// Only length under 3 is rejected, yet charAt(4) below needs at least 5 characters.
		if (asString.length() < 3) {return answer;}

		// "ok?" oder "ok!" heißt: Passt
		// testet, ob Antwort ok ist
		final String resulttype = asString.substring(1, 3);
		// testet, ob es eine "Antwort" bei Befehl "?mnem{hhhh}" oder
		// "pe!mnem{hhhh} ist
		// (Ob der Befehl übertragen werden konnte)
		final char ordertype = asString.charAt(4);

		if (((resulttype.equalsIgnoreCase("ok")) && (ordertype == '?'))
				|| (resulttype.equalsIgnoreCase("pe"))) {
			// nimm nur die zwischen { und } ...
			final int endIndex = asString.indexOf("}");
			// At least 9 characters must precede '}' so the four-character mnemonic at 4..7 and a
			// value from 9 exist.
			if (endIndex < 9) {
				// Fehler bei Empfangen
				System.err.println(asString);
			}
			else {
				answer = new Instruction(asString.substring(4, 8),
						asString.substring(9, endIndex));
			}
		}
		else if (resulttype.equalsIgnoreCase("se")) {
			System.err.println(asString);
		}

		return answer;
	}

	@Override
	protected boolean connect() {
		if (isConnected()) {
			System.err.println("Already connected");
			return isConnected();
		}

		try {
			// start connection
			final String param = (String) getConnParam();
			// Names beginning with "COM" are skipped; no socket is opened and the result stays
			// false.
			if (!param.toUpperCase().startsWith("COM")) {
				// Fixed TCP port 2222 for every device.
				socket = new Socket(param, 2222);
				output = new DataOutputStream(socket.getOutputStream());
				isr = new InputStreamReader(socket.getInputStream());

				input = new BufferedReader(isr);
				setConnected(true);

			}
		}
		catch (final IOException ioe) {
			disconnect();
		}

		return isConnected();
	}

	@Override
	protected void disconnect() {
		// Queues are cleared first so no stale order or answer survives a reconnect.
		try {
			if (getOrderQueue() != null) {
				getOrderQueue().clear();
			}
			if (getAnswerQueue() != null) {
				getAnswerQueue().clear();
			}
			if (output != null) {
				output.close();
			}
			output = null;
			isr = null;
			input = null;
			try {
				this.finalize();
			}
			catch (final Throwable ex) {
				System.err.println("finalize error");
			}
			if (socket != null) {
				socket.close();
			}
		}
		catch (final IOException io) {
			System.err.println("IO Exception during closeSocket");
		}
		// Runs even after an IOException, so the state is always reset to disconnected.
		socket = null;
		setConnected(false);
	}

	

}
