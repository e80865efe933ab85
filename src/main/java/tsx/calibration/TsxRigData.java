/*
 * Holds one rig's configuration: a name, two metric distances, the rig's motors keyed by name, and
 * an ordered list of mechanical limit pairs between motors. The lookup, add and remove methods
 * work directly on the live map and list. Callers that keep a reference from getMotors or
 * getLimits therefore see every change.
 */
package tsx.calibration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import tsx.control.TsxMotorLimitPair;
import tsx.control.TsxMotorValue;

/**
 * This class is holding data for different TSX rigs
 */
public class TsxRigData 
{
	private String name;
	private TsxMetricValue railDistance;
	private TsxMetricValue minConvergence;
	private Map<String, TsxMotorValue> motors;	//all the motors as they are configured on the specific rig
	private List<TsxMotorLimitPair> limits;		//the list of mechanical limits between the motors as they are configured on the specific rig
	
	/**
	 * constructor with empty motor map and limit list.
	 */
	public TsxRigData(String pName, TsxMetricValue pRailDistance, TsxMetricValue pMinConvergence) {
		// Starts with an empty HashMap and an empty Vector, so putMotor and addLimit can be used
		// at once.
		this(pName, pRailDistance, pMinConvergence, new HashMap<String, TsxMotorValue>(), new Vector<TsxMotorLimitPair>());
	}

	/**
	 * Stores the given map and list by reference, without copying them.
	 */
	public TsxRigData(String pName, TsxMetricValue pRailDistance, TsxMetricValue pMinConvergence, Map<String, TsxMotorValue> pMotors, List<TsxMotorLimitPair> pLimits) {
		name = pName;
		railDistance = pRailDistance;
		minConvergence = pMinConvergence;
		motors = pMotors;
		limits = pLimits;
	}

	public void putMotor(TsxMotorValue motor) {
		// Keyed by the motor's name, so a second motor with the same name replaces the first.
		getMotors().put(motor.getName(), motor);
	}

	public TsxMotorValue get(String motorName) {
		return getMotors().get(motorName);
	}

	public void addLimit(TsxMotorLimitPair limit) {
		getLimits().add(limit);
	}

	public void set(int index, TsxMotorLimitPair limit) {
		getLimits().set(index, limit);
	}

	public TsxMotorLimitPair get(int index) {
		return getLimits().get(index);
	}

	/**
	 * Order matters: the pair matches only if the limit's motor A matches a and its motor B
	 * matches b, with names compared case-insensitively. Returns the first matching index, or -1.
	 */
	public int getIndex(TsxMotorValue a, TsxMotorValue b) {
		int result = -1;
		for (int i = 0; i < limits.size(); i++) {
			String compareA = limits.get(i).getMotorA().getName();
			String compareB = limits.get(i).getMotorB().getName();
			if (compareA.equalsIgnoreCase(a.getName())
				&& compareB.equalsIgnoreCase(b.getName())) {
				result = i;
				break;
			}
		}
		return result;
	}

	public TsxMotorLimitPair removeLimit(TsxMotorValue motorA, TsxMotorValue motorB) {
		// The pair must exist: for an unknown pair getIndex returns -1, and List.remove(-1) throws
		// IndexOutOfBoundsException.
		return limits.remove(getIndex(motorA, motorB));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TsxMetricValue getRailDistance() {
		return railDistance;
	}

	public void setRailDistance(TsxMetricValue railDistance) {
		this.railDistance = railDistance;
	}

	public TsxMetricValue getMinConvergence() {
		return minConvergence;
	}

	public void setMinConvergence(TsxMetricValue minConvergence) {
		this.minConvergence = minConvergence;
	}

	public Map<String, TsxMotorValue> getMotors() {
		return motors;
	}

	public void setMotors(Map<String, TsxMotorValue> motors) {
		this.motors = motors;
	}

	public List<TsxMotorLimitPair> getLimits() {
		return limits;
	}

	public void setLimits(List<TsxMotorLimitPair> limits) {
		this.limits = limits;
	}
}
