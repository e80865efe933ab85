package com.j3d.comm.daisy.level2;

/**
 * Packet to perform Goto2 moves.
 *
 */
public final class L2Goto2Packet extends L2Packet {

	/**
	 * The single header ID this class registers with identify().
	 */
	private static final L2HeaderId hids[] = {
		L2HeaderId.HI_GOTO2_PACKET
	};

	// 'touch' this boolean value so that the class actually attempts to
	// register itself with the Packet superclass. It has to be in a
	// member variable because static initializers aren't executed if a
	// derived class touches a static variable of a superclass
	private static boolean registered =
		registerIds( hids, L2Goto2Packet.class );

	/** Position of the number of goto moves. */
	protected final static int POS_NUM_GOTO		= (L2Packet.POS_LAST + 1);

	/** Position of the first motor ID. */
	protected final static int POS_FIRST_MOTOR_ID	= (L2Goto2Packet.POS_NUM_GOTO + 1);

	/** Position of the first parameter ID. */
	protected final static int POS_FIRST_MOTOR_PARAM = (L2Goto2Packet.POS_FIRST_MOTOR_ID + 1);

	/** Position of the first target value. */
	protected final static int POS_FIRST_MOTOR_VALUE = (L2Goto2Packet.POS_FIRST_MOTOR_ID + 2);

	/** Size of each goto */
	private static final int ENTRY_SIZE = 4;

	/** Mask for motor ID */
	private static final int MASK_ID = 0x3F;

	/** Flag to denote incremental move */
	private static final int MASK_INC = 0x80;

	/** Flag to denote velocity move */
	private static final int MASK_VELO = 0x40;

	/**
	 * Construct an empty packet.
	 */
	public L2Goto2Packet() {
		// The ID byte must be written first, since setNumGoto also sizes the buffer after it.
		super();
		// Stamps the ID byte so identify() maps the bytes back to this class.
		setId( L2HeaderId.HI_GOTO2_PACKET );
		// Starting with a count of zero writes the count byte, so a new packet reads back as
		// having no moves.
		setNumGoto( 0 );
	}

	/**
	 * Get the number of goto moves.
	 *
	 * @return Number of goto moves
	 */
	public int getNumGoto() {
		// Number of four-byte entries that follow; toString reads only this many.
		return get(POS_NUM_GOTO );
	}

	/**
	 * Set a new number of goto moves.
	 *
	 * @param val The number of goto moves
	 */
	public void setNumGoto( int val ) {
		set(POS_NUM_GOTO, val );

		// Set up the capacity for the other entries
		ensureCapacity( 2 + ENTRY_SIZE * val );
	}

	/**
	 * Get a motor ID
	 *
	 * @param index The index of the goto
	 * @return The motor ID
	 */
	public int getMotorId( int index ) {
		// Each entry is four bytes, so entry 2 starts at POS_FIRST_MOTOR_ID + 8. The low six bits
		// hold the ID and the top two bits are flags.
		return (get( POS_FIRST_MOTOR_ID + index * ENTRY_SIZE ) & MASK_ID );
	}

	/**
	 * Get whether the goto is timed. Timed is always moving the motor
	 * to a position. Non-timed means that it is a velocity move.
	 *
	 * @param index the index of the goto
	 * @return true if the move is timed
	 */
	public boolean getMotorTimed( int index ) {
		// A clear 0x40 bit means timed; a set bit means a velocity move.
		return (get( POS_FIRST_MOTOR_ID + index * ENTRY_SIZE ) & MASK_VELO) == 0;
	}

	/**
	 * Get whether the motor is doing an absolute or incremental move. Absolute is
	 * absolute movement, and incremental is relative movement.
	 *
	 * @param index the index of the goto
	 * @return true if the move is incremental
	 */
	public boolean getMotorIncremental( int index ) {
		// The 0x80 bit marks a relative move.
		return (get( POS_FIRST_MOTOR_ID + index * ENTRY_SIZE ) & MASK_INC) != 0;
	}

	/**
	 * Get the parameter id for the motor. This can be the incremental value
	 * for incremental moves, the actual goto position for a timed goto, or
	 * the goto velocity for a velocity move.
	 *
	 * @param index The index of the goto
	 * @return Incremental value, timed position or velocity
	 */
	public int getMotorParam( int index ) {
		// The second byte of each entry.
		return get(POS_FIRST_MOTOR_PARAM + index * ENTRY_SIZE );
	}

	/**
	 * Get the target value of the goto motor.
	 *
	 * @param index The index of the goto
	 * @return Target value
	 */
	public int getTargetValue( int index ) {
		// The target uses the third and fourth bytes of an entry, the last two of its four.
		return get16( POS_FIRST_MOTOR_VALUE + index * ENTRY_SIZE );
	}

	/**
	 * Set up a motor to perform an absolute velocity move. The motor ID is
	 * masked to 0x3F. The target value is only a two byte integer.
	 *
	 * @param index the index of the goto
	 * @param id the ID of the motor to move
	 * @param param the motor parameter
	 * @param target the target value for the motor
	 */
	public void setMotor( int index, int id, int param, int target ) {
		// Both flags false gives an absolute, non-timed entry, so the 0x40 velocity bit is set.
		setMotorId( index, id, false, false );
		setMotorParam( index, param );
		// The ID, param and target are written separately, and any may be changed on its own
		// later.
		setTargetValue( index, target );
	}
	
	/**
	 * Set up a motor to perform a motor move. Required to denote if this is
	 * an incremental move or timed velocity move.
	 *
	 * @param index the index of the goto
	 * @param id the motor ID
	 * @param param the motor parameter
	 * @param target The target value
	 * @param incr true if this is an incremental move.
	 * @param timed true if this is timed. False will do a velocity move.
	 */
	public void setMotor( int index, int id, int param, int target, boolean incr, boolean timed ) {
		// The flags go into the ID byte, which is shared with the six-bit motor ID.
		setMotorId( index, id, incr, timed );
		setMotorParam( index, param );
		// Only two bytes of the target are stored.
		setTargetValue( index, target );
	}

   /**
	 * Set the motor ID. The value is masked to 0x3F.
	 *
	 * @param index the index of the goto
	 * @param id the ID of the motor to move
	 * @param isIncremental incremental if true.
	 * Otherwise absolute (for both velocity and timed moves).
	 * @param isTimed if true timed movement. Otherwise it's velocity.
	 */
	public void setMotorId( int index, int id, boolean isIncremental, boolean isTimed ) {
		// IDs above 0x3F are cut to six bits so they cannot reach the flag bits; an ID of 0x45
		// becomes 0x05.
		int motorid = id & MASK_ID;
		// Incremental sets 0x80.
		if (isIncremental) {
			motorid |= MASK_INC;
		}
		// Velocity moves set 0x40, so the flag is the opposite of isTimed.
		if (!isTimed) {
			// Both flags set turns ID 5 into 0xC5.
			motorid |= MASK_VELO;
		}
		set( POS_FIRST_MOTOR_ID + index * ENTRY_SIZE, motorid );
	}

	/**
	 * Set the parameter id for the motor. This can be the incremental value
	 * for incremental moves, the actual goto position for a timed goto, or
	 * the goto velocity for a velocity move.
	 *
	 * @param index The index of the goto
	 * @param val Incremental value, timed position or velocity
	 */
	public void setMotorParam( int index, int val ) {
		set(POS_FIRST_MOTOR_PARAM + index * ENTRY_SIZE, val );
	}

	/**
	 * Set the target value of a motor. Only 2 bytes are stored.
	 *
	 * @param index The index of the goto
	 * @param target The target value
	 */
	public void setTargetValue( int index, int target ) {
		// The offset matches getTargetValue, so what is set here reads back there.
		set16( POS_FIRST_MOTOR_VALUE + index * ENTRY_SIZE, target );
	}

	/**
	 * Lists each entry as m(param): id=target, then a or i, then t or v.
	 */
	@Override
	public String toString() {
		// Only the first getNumGoto() entries are shown, even if more bytes are present.
		StringBuilder sb = new StringBuilder();
		sb.append( "Goto2 " );
		int motors = getNumGoto();
		for (int i = 0; i < motors; i++) {
			sb.append( "m" ).append( "(" ).append( getMotorParam( i ) ).append( "): ").
					append( getMotorId( i ) ).append( "=" ).append( getTargetValue( i ) ).
					append( getMotorIncremental( i ) ? "i" : "a" ).
					append( getMotorTimed( i ) ? "t" : "v").append( " " );
		}
		// A packet with no moves gives just "Goto2 ".
		return sb.toString();
	}

	/**
	 * Enumeration defining the mode in which the goto2 packet is sent.
	 */
	public static enum Goto2ModeEnum {
		/** The goto values should be released after it gets to the requested position. */
		GOTO_INPUT,
		
		/** The goto values should be immediate and then returned after one packet consumed at the head. */
		GOTO_DIRECT,

		/**
		 * The goto values should be set linearly from the current value to the new value
		 * over a period of time. 
		 */
		GOTO_TWEAK;
	}
}
