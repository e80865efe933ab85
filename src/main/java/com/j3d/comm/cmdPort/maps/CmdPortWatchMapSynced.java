/*
 * Reports changes the same way as the update map. Its put and remove also run under mutex through
 * the base class's notifying variants, so each direct put or remove reaches listeners.
 */
package com.j3d.comm.cmdPort.maps;

import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.NotifyingHashMapSynchronized;

public class CmdPortWatchMapSynced extends NotifyingHashMapSynchronized<String, String> {

    public CmdPortWatchMapSynced(NotifyingHashMap.NotificationType notify) {
        super(notify);
    }

    public CmdPortWatchMapSynced(NotifyingHashMapSynchronized<String, String> m) {
        super(m);
    }

    @Override
    protected void notifyListeners(String key, String new_value) {
        if (propSup != null) {
            firePropChangeInThread(key,
                    new_value != null ? null : false,
                    new_value);
        }
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers(key);
        }
    }

    @Override
    public String put(String k, String v) {
        synchronized (mutex) {
            return super.putAndNotify(k, v);
        }
    }

    @Override
    public String remove(Object key) {
        synchronized (mutex) {
            // A key that is not a String leaves the map untouched and yields an empty string
            // instead of a previous value.
            if (key instanceof String) {
                return super.removeAndNotify((String) key);
            }
            return "";
        }
    }
}
