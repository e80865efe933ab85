package com.j3d.comm.daisy.level2;

/** 
 * Abstract base class for mRCU control detail packets.
 *
 */
public abstract class L2AbstractMrcuControlPacket extends L2Packet {

	/**
	 * Get a motor's current control value by index.
	 * 
	 * @param idx
	 *            motor index
	 * @return control value
	 */
	public int getMotorValue(int idx) {
		// Index order is focus, iris, zoom, front rail, back rail, high-precision front rail,
		// high-precision back rail, each as right then left eye, giving 0 to 13; setMotorValue and
		// isCtlChanged rely on this same mapping.
		switch (idx) {
		case 0:
			return this.getFocusRe();
		case 1:
			return this.getFocusLe();
		case 2:
			return this.getIrisRe();
		case 3:
			return this.getIrisLe();
		case 4:
			return this.getZoomRe();
		case 5:
			return this.getZoomLe();
		case 6:
			return this.getFrontrailRe();
		case 7:
			return this.getFrontrailLe();
		case 8:
			return this.getBackrailRe();
		case 9:
			return this.getBackrailLe();
		case 10:
			return this.getFrontrailHpRe();
		case 11:
			return this.getFrontrailHpLe();
		case 12:
			return this.getBackrailHpRe();
		case 13:
			return this.getBackrailHpLe();
		}
		// An index outside 0 to 13 reads as 0 here, while setMotorValue throws for the same index.
		return 0;
	}

	/**
	 * Set a motor's current control value by index.
	 * 
	 * @param idx
	 *            motor index
	 * @param value
	 *            control value (-255 <= value <= 255)
	 */
	public void setMotorValue(int idx, int value) {
		switch (idx) {
		case 0:
			this.setFocusRe(value);
			break;
		case 1:
			this.setFocusLe(value);
			break;
		case 2:
			this.setIrisRe(value);
			break;
		case 3:
			this.setIrisLe(value);
			break;
		case 4:
			this.setZoomRe(value);
			break;
		case 5:
			this.setZoomLe(value);
			break;
		case 6:
			this.setFrontrailRe(value);
			break;
		case 7:
			this.setFrontrailLe(value);
			break;
		case 8:
			this.setBackrailRe(value);
			break;
		case 9:
			this.setBackrailLe(value);
			break;
		case 10:
			this.setFrontrailHpRe(value);
			break;
		case 11:
			this.setFrontrailHpLe(value);
			break;
		case 12:
			this.setBackrailHpRe(value);
			break;
		case 13:
			this.setBackrailHpLe(value);
			break;
		default:
			// Out-of-range indices are rejected rather than ignored, so a caller cannot silently
			// lose a write.
			throw new IllegalArgumentException("Unknown motor index: " + idx);
		}
	}

	/**
	 * Get the right eye's current focus control value. Must be implemented by
	 * subclass.
	 * 
	 * @return focus control value
	 */
	public abstract int getFocusRe();

	/**
	 * Set the right eye's current focus control value. Must be implemented by
	 * subclass.
	 * 
	 * @param focus
	 *            focus control value (-255 <= value <= 255)
	 */
	public abstract void setFocusRe(int focus);

	/**
	 * Get the left eye's current focus control value. Must be implemented by
	 * subclass.
	 * 
	 * @return focus control value
	 */
	public abstract int getFocusLe();

	/**
	 * Set the left eye's current focus control value. Must be implemented by
	 * subclass.
	 * 
	 * @param focus
	 *            focus control value (-255 <= value <= 255)
	 */
	public abstract void setFocusLe(int focus);

	/**
	 * Get the right eye's current iris control value. Must be implemented by
	 * subclass.
	 * 
	 * @return iris control value
	 */
	public abstract int getIrisRe();

	/**
	 * Set the right eye's current iris control value. Must be implemented by
	 * subclass.
	 * 
	 * @param iris
	 *            iris control value (-255 <= value <= 255)
	 */
	public abstract void setIrisRe(int iris);

	/**
	 * Get the left eye's current iris control value. Must be implemented by
	 * subclass.
	 * 
	 * @return iris control value
	 */
	public abstract int getIrisLe();

	/**
	 * Set the left eye's current iris control value. Must be implemented by
	 * subclass.
	 * 
	 * @param value
	 *            iris control value (-255 <= value <= 255)
	 */
	public abstract void setIrisLe(int value);
	
	/**
	 * Get the right eye's current zoom control value. Must be implemented by
	 * subclass.
	 * 
	 * @return zoom control value
	 */
	public abstract int getZoomRe();

	/**
	 * Set the right eye's current zoom control value. Must be implemented by
	 * subclass.
	 * 
	 * @param zoom
	 *            zoom control value
	 */
	public abstract void setZoomRe(int zoom);
	
	/**
	 * Get the left eye's current zoom control value. Must be implemented by
	 * subclass.
	 * 
	 * @return zoom control value
	 */
	public abstract int getZoomLe();

	/**
	 * Set the left eye's current zoom control value. Must be implemented by
	 * subclass.
	 * 
	 * @param value zoom control value
	 */
	public abstract void setZoomLe(int value);
	
	/**
	 * Get the right "eye" front rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getFrontrailRe();
	/**
	 * Set the right "eye" front rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setFrontrailRe(int value);
	/**
	 * Get the left "eye" front rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getFrontrailLe();
	/**
	 * Set the left "eye" front rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setFrontrailLe(int value);

	/**
	 * Get the right "eye" back rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getBackrailRe();
	/**
	 * Set the right "eye" back rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setBackrailRe(int value);
	/**
	 * Get the left "eye" back rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getBackrailLe();
	/**
	 * Set the left "eye" back rail's current control value. Must be
	 * implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setBackrailLe(int value);

	/**
	 * Get the right "eye" front rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getFrontrailHpRe();
	/**
	 * Set the right "eye" front rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setFrontrailHpRe(int value);
	/**
	 * Get the left "eye" front rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getFrontrailHpLe();
	/**
	 * Set the left "eye" front rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setFrontrailHpLe(int value);

	/**
	 * Get the right "eye" back rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getBackrailHpRe();
	/**
	 * Set the right "eye" back rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setBackrailHpRe(int value);
	/**
	 * Get the left "eye" back rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @return rail value
	 */
	public abstract int getBackrailHpLe();
	/**
	 * Set the left "eye" back rail's current control value for high-precision
	 * mode. Must be implemented by subclass.
	 * 
	 * @param value
	 *            rail value (-255 <= value <= 255)
	 */
	public abstract void setBackrailHpLe(int value);
	
	/**
	 * Do 'this' and <code>pkt</code> differ regarding their control values?
	 * 
	 * @param pkt
	 *            packet to compare this one with
	 * @return true if packets differ
	 */
	public boolean isCtlChanged(L2AbstractMrcuControlPacket pkt) {
		// A null packet counts as a change, so the first comparison against no previous packet
		// reports a difference.
		if (null == pkt)
			return true;
		boolean isChanged = false;
		// The bound 14 must match the number of cases in getMotorValue; adding a motor means
		// changing both.
		for (int i = 0; i < 14; i++) {
			// Every index is compared without stopping early, so all fourteen getters run on both
			// packets even after a difference is found.
			isChanged |= (pkt.getMotorValue(i) != this.getMotorValue(i));
		}
		return isChanged;
	}

}
