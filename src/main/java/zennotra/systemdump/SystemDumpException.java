package zennotra.systemdump;

/**
 *
 * If there is a critical error that prevents the SystemDump from working
 */
public class SystemDumpException extends Exception {
	public SystemDumpException(final String message) {
		super(message);
	}
}
