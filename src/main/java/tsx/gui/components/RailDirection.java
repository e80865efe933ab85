/*
 * Tracks which way a value travels, with hysteresis. A reversal becomes the reported direction
 * only once the value has moved more than minDistance from the point where it turned; until then
 * getDirection is UNDEFINED. checkDirection updates the state, while checkNewDirection runs the
 * same steps on copies and only returns the result.
 */
package tsx.gui.components;

/**
 * Rail authority checks on direction change
 *
 */

public class RailDirection {

	public static final int DIRECTION_FORWARD = 1;
	public static final int DIRECTION_BACKWARD = -1;
	public static final int DIRECTION_UNDEFINED = 0;

	private int reversalPoint = 0;
	private int direction = DIRECTION_UNDEFINED;
	private int lastDir = DIRECTION_UNDEFINED;
	private int minDistance = 1024;

	public int getDirection() {
		return direction;
	}

	public int getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(int minDistance) {
		this.minDistance = minDistance;
	}

	public static boolean isDirectionConsistent(RailDirection first,
			RailDirection second) {
		return (first.direction != DIRECTION_UNDEFINED && first.direction == second.direction);
	}

	public void resetDirection(int position) {
		reversalPoint = position;
		direction = DIRECTION_UNDEFINED;
		lastDir = DIRECTION_UNDEFINED;
	}

	public void checkDirection(double oldVal, double newVal) {
		// Equal old and new values count as backward.
		int newDir = (oldVal < newVal) ? DIRECTION_FORWARD : DIRECTION_BACKWARD;

		if (newDir != direction) {
			direction = DIRECTION_UNDEFINED;
			if (lastDir != newDir) {
				lastDir = newDir;
				reversalPoint = (int) oldVal;
			}
		}

		int dist = (int)((newVal - reversalPoint >= 0) ? (newVal - reversalPoint) : (reversalPoint - newVal));

		// Worked example with minDistance 1024 after a reset at 0: a move from 0 to 500 records
		// forward with reversal point 0 but stays undefined. A move from 500 to 1100 is 1100 away
		// from that point, so the direction becomes forward.
		if (direction == DIRECTION_UNDEFINED && dist > minDistance) direction = lastDir;
	}

	public int checkNewDirection(double oldVal, double newVal) {
		int newDir = (oldVal < newVal) ? DIRECTION_FORWARD : DIRECTION_BACKWARD;

		int tmpCurrentDir = direction;
		int tmpLastDir = lastDir;
		int tmpReversalPoint = reversalPoint;

		if (newDir != tmpCurrentDir) {
			tmpCurrentDir = DIRECTION_UNDEFINED;
			if (tmpLastDir != newDir) {
				tmpLastDir = newDir;
				tmpReversalPoint = (int) oldVal;
			}
		}

		int dist = (int)((newVal - tmpReversalPoint >= 0) ? (newVal - tmpReversalPoint) : (tmpReversalPoint - newVal));

		if (tmpCurrentDir == DIRECTION_UNDEFINED && dist > minDistance) tmpCurrentDir = tmpLastDir;

		return tmpCurrentDir;
	}

}
