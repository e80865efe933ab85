package com.j3d.comm.paramaccess.locker;

/**
 * A ParameterLocker manages counted / isLocked locking of parameters
 * identified by a key.
 */
public interface ParameterLocker<T> {
    
    /**
     * True while at least one lock on the key is unreleased.
     */
    public boolean isLocked(T key);
    public void lock(T key); 
    public void unlock(T key);
    public void unlockAll();
}
