/*
 * Locker that keeps no state: isLocked always returns false and the other methods do nothing.
 */
package com.j3d.comm.paramaccess.locker;

public class NeverLocker<T> implements ParameterLocker<T> {

    @Override
    public boolean isLocked(T key) {
        return false;
    }

    @Override
    public void lock(T key) {
    }

    @Override
    public void unlock(T key) {
    }

    @Override
    public void unlockAll() {
    }
}
