package zennotra.tb2basics.parameters;

/*
 *  Interface for the definition of methods
 *  being executed when a parameter update occurs.
 */
public interface ParameterFunction {
	
	/**
	 * Executes this ParameterFunction with the int @param.
	 */
	public void run(int param);

	/**
	 * Executes this ParameterFunction with the double @param.
	 */
	public void run(double param);

	/**
	 * Executes this ParameterFunction with the float @param.
	 */
	public void run(float param);

	/**
	 * Executes this ParameterFunction with the boolean @param.
	 */
	public void run(boolean param);

	/**
	 * Executes this ParameterFunction with the String @param.
	 */
	public void run(String param);

	/**
	 * Executes this ParameterFunction with the Object @param.
	 */
	public void run(Object param);
	
}
