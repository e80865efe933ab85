package zennotra.tb2basics;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import norrelin.basics.DLLReader;

/**
 * Connection that passes orders to the DLL synchronously; the reply is kept in answerStr until
 * readAnswer parses it.
 */
class SIM_Connect extends Connection {
	private String answerStr = "";
	private ReentrantLock answerStrLock = new ReentrantLock(true);

	public SIM_Connect(final int deviceID) {
		super(Integer.valueOf(deviceID));
		getConnThread().setName("SIM_Connect_Thread_for_Device_"+deviceID);
	}

	@Override
	protected void sendOrder(final String order) throws IOException {
		if((order != null) && isConnected()) {
			// tryLock does not wait; readAnswer releases the lock on both of its paths.
			answerStrLock.tryLock();
			answerStr = new String(DLLReader.dllSendReceive(((Integer)getConnParam()).intValue(), order));
		}
		return;

	}
	
	// read an answer from the device and returns the built instruction
		@Override
		protected Instruction readAnswer() throws IOException {
			// A ';' in the reply marks an error code after it.
			if(answerStr.contains(";"))
			{
				Instruction errAnsw = errorAnswer();
				answerStrLock.unlock();
				return errAnsw;
			}	
			else
			{
			Instruction answer = null;
			String asString = answerStr;
			// "ok?" oder "ok!" heißt: Passt
			// testet, ob Antwort ok ist
			final String resulttype = asString.substring(1,3);
			// testet, ob es eine "Antwort" bei Befehl "?mnem{hhhh}" oder "pe!mnem{hhhh} ist 
			// (Ob der Befehl übertragen werden konnte)
			final char ordertype = asString.charAt(4);

			if( ( (resulttype.equalsIgnoreCase("ok")) && (ordertype == '?') ) || (resulttype.equalsIgnoreCase("pe")) )
				// nimm nur die zwischen { und } ...
			{
				final int endIndex = asString.indexOf("}");
				answer = new Instruction(asString.substring(4,8), asString.substring(9,endIndex));
			}
			
			else
				if(resulttype.equalsIgnoreCase("se"))
				{
					System.err.println(asString);
				}
			
			answerStrLock.unlock();
			
			return answer;
			}
		}

	/*
	 * ersetzt "connect()" in Socket_Connect
	 */
	@Override
	protected boolean connect() {
		checkSIMConnection();
		if (isConnected()) {
			System.err.println("Already connected");
			return true;
		}
		// Nicht vorhanden: connection starten
		
		try {
			// Waits a fixed 6 s but never rechecks the DLL state, so the result equals the state
			// read just above.
			Thread.sleep(6000);
		}
		catch (final InterruptedException iex) {
		}
		
		return isConnected();
		
	}
	protected void checkSIMConnection(){		
		// DLL state 0 counts as connected; any other value as disconnected.
		if(DLLReader.dllGetDLLState() == 0) {setConnected(true);}
		else {setConnected(false);}
	}

	@Override
	protected void disconnect() {
	}
	private Instruction errorAnswer()
	{
		Instruction errAnsw = null;
		// Decodes the number after ';', accepting hex or octal prefixes; non-numeric text throws
		// NumberFormatException.
		final int errcode = Integer.decode(answerStr.substring(answerStr.indexOf(";")+1)).intValue();
		errAnsw = new Instruction(Mnemos.MNEMO_ERR, Integer.decode(answerStr.substring(answerStr.indexOf(";")+1)).intValue());
		return errAnsw;
	}
}
