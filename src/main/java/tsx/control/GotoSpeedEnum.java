/*
 * Names two goto speed modes, timed and velocity.
 */
package tsx.control;

public enum GotoSpeedEnum {
  GOTO_TIMED,
  GOTO_VELOCITY
}
