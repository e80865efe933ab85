/*
 * String map that reports each change it is told about through two optional channels: a
 * property-change event with the key and new value, and an observer notification with the key.
 */
package com.j3d.comm.cmdPort.maps;

import com.j3d.generics.utils.NotifyingHashMap;
import com.j3d.generics.utils.NotifyingHashMapSynchronized;

public class CmdPortUpdateMapSynced extends NotifyingHashMapSynchronized<String, String> {

    public CmdPortUpdateMapSynced(NotifyingHashMap.NotificationType notify) {
        super(notify);
    }

    public CmdPortUpdateMapSynced(NotifyingHashMapSynchronized<String, String> m) {
        super(m);
    }

    @Override
    protected void notifyListeners(String key, String new_value) {
        if (propSup != null) {
            // The old value passed is null when there is a new value and false when the new value
            // is null.
            firePropChangeInThread(key,
                    new_value != null ? null : false,
                    new_value);
        }
        if (observable != null) {
            observable.setChanged();
            observable.notifyObservers(key);
        }
    }
}
