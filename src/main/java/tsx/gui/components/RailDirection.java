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
	private int direction = 0;
	private int lastDir = 0;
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
		// Undefined never counts as consistent, even when both rails are undefined.
		return (first.direction != 0 && first.direction == second.direction);
	}

	public void resetDirection(int position) {
		reversalPoint = position;
		direction = 0;
		lastDir = 0;
	}

	/**
	 * A new direction is reported only after travelling more than minDistance from the last
	 * reversal point; with the default 1024, moving from 5000 to 6100 past a reversal at 5000
	 * gives forward, while stopping at 5900 leaves it undefined.
	 */
	public void checkDirection(double oldVal, double newVal) {
		// Equal values count as backward, so an unchanged value resets a forward direction.
		int newDir = (oldVal < newVal) ? 1 : -1;

		if (newDir != direction) {
			direction = 0;
			if (lastDir != newDir) {
				lastDir = newDir;
				// The reversal point is taken from where motion turned around, so the distance
				// counts from the turn rather than from the last sample.
				reversalPoint = (int) oldVal;
			}
		}

		int dist = (int)((newVal - reversalPoint >= 0) ? (newVal - reversalPoint) : (reversalPoint - newVal));

		if (direction == 0 && dist > minDistance) direction = lastDir;
	}

	/**
	 * Runs the same steps as checkDirection on copies, so the state is left unchanged.
	 */
	public int checkNewDirection(double oldVal, double newVal) {
		int newDir = (oldVal < newVal) ? 1 : -1;

		int tmpCurrentDir = direction;
		int tmpLastDir = lastDir;
		int tmpReversalPoint = reversalPoint;

		if (newDir != tmpCurrentDir) {
			tmpCurrentDir = 0;
			if (tmpLastDir != newDir) {
				tmpLastDir = newDir;
				tmpReversalPoint = (int) oldVal;
			}
		}

		int dist = (int)((newVal - tmpReversalPoint >= 0) ? (newVal - tmpReversalPoint) : (tmpReversalPoint - newVal));

		if (tmpCurrentDir == 0 && dist > minDistance) tmpCurrentDir = tmpLastDir;

		return tmpCurrentDir;
	}

}
