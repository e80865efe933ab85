package zennotra.tb2basics.parameters;

/**
 * Each run overload throws IllegalArgumentException until a subclass overrides it, so subclasses
 * implement only the types they accept.
 */
public abstract class AbstractParameterFunction implements ParameterFunction {

	/**
	 * Executes this ParameterFunction with the int @param.
	 * Is not supported by default.
	 * Override to implement. 
	 */
	public void run(int param) {
		throw new IllegalArgumentException("Unsupported Parameter Type: int");
	}

	/**
	 * Executes this ParameterFunction with the double @param.
	 * Is not supported by default.
	 * Override to implement. 
	 */
	public void run(double param) {
		throw new IllegalArgumentException("Unsupported Parameter Type: double");
	}

	/**
	 * Executes this ParameterFunction with the float @param.
	 * Is not supported by default.
	 * Override to implement. 
	 */
	public void run(float param) {
		throw new IllegalArgumentException("Unsupported Parameter Type: float");
	}

	/**
	 * Executes this ParameterFunction with the boolean @param.
	 * Is not supported by default.
	 * Override to implement. 
	 */
	public void run(boolean param) {
		throw new IllegalArgumentException("Unsupported Parameter Type: boolean");
	}

	/**
	 * Executes this ParameterFunction with the String @param.
	 * Is not supported by default.
	 * Override to implement. 
	 */
	public void run(String param) {
		throw new IllegalArgumentException("Unsupported Parameter Type: String");
	}

	/**
	 * Executes this ParameterFunction with the Object @param.
	 * Is not supported by default.
	 * Override to implement. 
	 */
	public void run(Object param) {
		throw new IllegalArgumentException("Unsupported Parameter Type: Object");
	}
	
}
