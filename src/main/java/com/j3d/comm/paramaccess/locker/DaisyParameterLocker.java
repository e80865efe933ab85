package com.j3d.comm.paramaccess.locker;

/**
 * A DaisyParameterLocker does basic counted / isLocked locking of Daisy registers.
 * Other components can check for isLocked before actual writing to a register.
 */
public class DaisyParameterLocker extends GenericParameterLocker<DaisyRegisterAddress> {}
