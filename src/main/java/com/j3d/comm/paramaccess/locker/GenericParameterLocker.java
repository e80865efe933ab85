/*
 * Counted locking per key in a HashMap: each lock raises the key's count, each unlock lowers it,
 * and a key stays locked until the count drops to zero and the entry is removed.
 */
package com.j3d.comm.paramaccess.locker;

import java.util.HashMap;
import java.util.Map;

public class GenericParameterLocker<T> implements ParameterLocker<T> {

    /**
     * An absent key means unlocked; any stored count is at least 1.
     */
    private final Map<T,Integer> locks = new HashMap();

    
    @Override
    public boolean isLocked(T key) {
        synchronized(locks) {
            return locks.get(key) != null;
        }
    }
    
    @Override
    public void lock(T key) {
        synchronized(locks) {        
            Integer lock = locks.get(key);        
            if (lock == null) {
                lock = 1;
            } else {
                lock++;
            }
            locks.put(key, lock);            
        }       
    }
    
    @Override
    public void unlock(T key) {
        synchronized(locks) {
            Integer lock = locks.get(key);        
            // Unlocking a key that is not locked is ignored.
            if (lock == null)
                return;
            // Example: locked twice gives 2; the first unlock leaves 1, the second removes the
            // key.
            if (lock > 1) {
                lock--;
                locks.put(key, lock);  
            } else {
                locks.remove(key);
            }
        }                
    }

    @Override
    public void unlockAll() {
        locks.clear();
    }    

}
