package wellerix.basics;

/**
 * A component that exposes an IP address and a type as strings.
 */
public interface SipComponent
{

    /**
     * Get the IP address of the SipComponent.
     *
     * @return the IP address as a String.
     */
    public String getIP();

    /**
     * Get the type of the SipComponent.
     *
     * @return The type of the SipComponent as a String.
     */
    public String getType();
}
