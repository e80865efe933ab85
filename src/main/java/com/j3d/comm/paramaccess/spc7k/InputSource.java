package com.j3d.comm.paramaccess.spc7k;

/**
 * Containing a controller and a port which can be attached to it.
 *
 * The &quot;Source&quot; is not a preprogrammed setup, nor is means it
 * is connected on the fly.
 *
 * The <code>ControllerEnum.NONE</code> is reserved for
 * unconfigured setups, this needs to be changed if ones disconnects
 * the input, for example.
 *
 */
public class InputSource {

    private ControllerEnum controller;
    private PortEnum port;
    private int channel;

    private boolean incremental;

    /** Mask for analog (abs, inc), digital channel */
    public static final int MASK_AI = 0b0000000000000001;
    /** Mask for channel, analog or digital */
    public static final int MASK_CHANNEL = 0b0000000000001110;
    /** Shift the channel bits to the correct position for the register */
    public static final int SHIFT_CHANNEL = 1;


    /**
     * Creates an empty input source with no controller and no port
     * attached.
     */
    public InputSource()
    {
        // NONE/NONE with channel 0 always passes isValidConfiguration, so this constructor never
        // throws.
        this(ControllerEnum.NONE, PortEnum.NONE, 0);
    }

    /**
     * Creates an input source with the given controller, port and channel.
     *
     * @param controller the controller
     *
     * @param port the port
     *
     * @param channel the channel
     *
     * @throws IllegalArgumentException when any combination of
     * setup (controller, port and channel) is invalid
     */
    public InputSource(ControllerEnum controller, PortEnum port, int channel)
            throws IllegalArgumentException
    {
        this.controller = controller;
        this.port = port;
        this.channel = channel;
        // The flag is taken from the controller first, so the Fujinon zoom override below has to
        // come after this assignment.
        this.incremental = controller.isIncremental();

        /*
         * Out of all controllers, the Fujinon zoom channel may be used
         * as an absolute or incremental, and needs to be fixed.
         * Somehow, this needs to be painted into the GUI also
         */
        if (ControllerEnum.FUJINON_DIG_ZOOM_INC.equals(controller))
        {
            // Only channel 2 of the Fujinon zoom is forced to incremental; channels 0 and 1 keep
            // the controller's own AI bit.
            if (2 == channel)
            {
                this.incremental = true;
            }
        }

        /*
         * Test if either:
         *
         * 1) the port is none or the controller is none (or both)
         * 2) both have analog types
         * 3) both have digital types
         * 4) the channel is greated than or equal to 0
         * 5) the channel is less than maximum number of channels of controller
         */
        if (!isValidConfiguration())
        {
            // The constructor has already assigned all fields when it throws, because the check
            // reads them through the getters.
            throw new IllegalArgumentException("Check invalid combinations!\n"
                    + "  Controller: " + controller.getName() + "\n"
                    + "  Port      : " + port.getName() + "\n"
                    + "  Channel   : " + channel);
        }
    }

    /**
     * Implements the conversion from register to this type.
     *
     * @param regval The 16 bit input register value
     *
     * @return an input source or NONE/NONE when invalid combination
     */
    public static InputSource fromRegister(int regval)
    {
        /*
         * First translate the register value into the pieces to create a
         * new InputSource(controller, port, channel) instance, on failing
         * an empty NONE/NONE instance is returned.
         */
        PortEnum port = PortEnum.fromRegister(regval);
        ControllerEnum ctrl = ControllerEnum.fromRegister(regval);
        // Bits 1 to 3 give channels 0 to 7; for example 0x0006 gives channel 3.
        int chan = (regval & MASK_CHANNEL) >> SHIFT_CHANNEL;

        InputSource result;
        try
        {
            result = new InputSource(ctrl, port, chan);
        } catch (IllegalArgumentException ex)
        {
            // Invalid register combinations are logged and replaced by an empty source instead of
            // being passed on to the caller.
            System.err.println(regval + ex.getMessage());
            // the invalid combination is caught and the reason printed out
            result = new InputSource();
        }

        return result;
    }

    /**
     * Get the port and channel controller associated with this location.
     *
     * @return a not nul value is returned. See also PortEnum for details.
     */
    public ControllerEnum getController()
    {
        return controller;
    }

    /**
     * Returns the port.
     *
     * @return a not nul value is returned
     */
    public PortEnum getPort()
    {
        return port;
    }

    /**
     * The zero-based channel location over which the controller can
     * access parameters.
     *
     * @return the index
     */
    public int getChannel()
    {
        return channel;
    }

    /**
     * The MASK value contains the dig status at bit 0, channel at
     * bit 1-3, port at bit 4-7 and device at bit 8-11.
     *
     * If the controller or the port is NONE, zero is returned.
     *
     * @return the mask value for this source
     */
    public int getValue()
    {
        int result;
        // value = 0 when controller or port is NONE
        if ( ControllerEnum.NONE == controller || PortEnum.NONE == port )
        {
            // Any source with a NONE side encodes as 0, so a port-only source cannot be told apart
            // from an empty one after encoding.
            result = 0;
        } else
        {
            // combine the controller bits
            result = this.controller.getValue();
            // combine the port bits
            result |= this.port.getValue();

            // combine the channel
            result |= channel << 1;

            // combine the analog/digital switch
            if (isIncremental())
            {
                // The instance flag is used rather than the controller's AI bit, so the overridden
                // Fujinon zoom channel 2 is written as incremental.
                result |= MASK_AI;
            }
        }

        return result;
    }

    /**
     * Result of the calculation whether to store this source as incremental
     * or absolute.
     * The Fujinon zoom channel is always incremental.
     *
     * @return true for incremental, false when absolute
     */
    public boolean isIncremental()
    {
        return incremental;
    }


    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof InputSource)
        {
            InputSource inputSource = (InputSource) obj;
            // The incremental flag is left out because it follows from the controller and channel.
            result = inputSource.getController() == this.getController() &&
                    inputSource.getPort() == this.getPort() &&
                    inputSource.getChannel() == this.getChannel();
        }
        return result;
    }

    /**
     * Auto generated currently to handle the controller and port correctly.
     *
     * @return an int hash code
     */
    @Override
    public int hashCode()
    {
        int hash = 3;
        // The null checks are kept as written; the same three fields as equals are hashed so the
        // two stay consistent.
        hash = 41 * hash + (this.controller != null ? this.controller.hashCode() : 0);
        hash = 41 * hash + (this.port != null ? this.port.hashCode() : 0);
        hash = 41 * hash + this.channel;

        return hash;
    }

    /**
     * Returns the concatenation of the controller name and port name.
     *
     * @return the concatenated name
     */
    public String getName()
    {
        String result = ControllerEnum.NONE.getName();
        // A source with a port but no controller is shown as the NONE name, and the port is left
        // out.
        if ( ! getController().isNone() )
        {
            result = getController().getName() + getController().getChannelName(
                    getChannel()) + " @ " + getPort().getName();
        }

        return result;
    }

    @Override
    public String toString()
    {
        return "InputSource{" + getName() + '}';
    }


    /**
     * The possible setup combinations are
     *
     * <ul>
     * <li>Dig/Dig none/Dig Analog/Analog none/Analog</li>
     * <li>none/none</li>
     * </ul>
     *
     * @return true when a valid configuration has been set.
     */
    public final boolean isValidConfiguration()
    {
        /*
         * Statements:
         *
         * 0) no port and no controller
         * 1) port but no controller
         * 2) a controller, but no port
         * 3) port and controller assigned, BUT wrong analog status
         * 4) channel out of the controller's channel range
         */
        boolean noport = PortEnum.NONE == getPort();
        boolean noctrl = ControllerEnum.NONE == getController();

        if ( noport && noctrl )
        {
            // 0) no port and no controller
            return true;
        }
        // A port with no controller is accepted, which is how a disconnected input keeps its port.
        if ( ! noport && noctrl )
        {
            // 1) port but no controller
            return true;
        }
        if ( noport && ! noctrl )
        {
            // 2) a controller, but no port
            return false;
        }
        // Analog and digital kinds must match between port and controller.
        if ( getPort().isDigital() != getController().isDigital() )
        {
            return false;
        }
        if ( getChannel() < 0 )
        {
            return false;
        }
        // Channel must lie in 0 to channels - 1; for PRESTON_DIG_ABS with 3 channels, 2 is the
        // largest index.
        if ( getChannel() >= getController().getChannels() )
        {
            return false;
        }

        // argh, managed to get here, so it's valid
        return true;
    }

    /**
     * Test if there is either a &quot;none&quot; port or a
     * &quot;none&quot; controller
     * @return true when the port or the controller is NONE
     */
    public final boolean isNone()
    {
        return PortEnum.NONE == getPort() || ControllerEnum.NONE ==
                getController();
    }

}
