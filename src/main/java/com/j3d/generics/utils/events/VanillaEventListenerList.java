/*
 * Extends Swing's EventListenerList so every listener can be removed at once without the caller
 * knowing the listener types. add records each listener class in a sorted set of helpers, remove
 * drops a class's helper once it has no listeners left, and removeAll walks a copy of that set so
 * each helper strips its own class. All three methods synchronize on the list, keeping the helper
 * set in step with the listeners.
 */
package com.j3d.generics.utils.events;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.EventListenerList;

public class VanillaEventListenerList extends EventListenerList {
    
    private class RemoveHelper<T extends EventListener> implements Comparable{
        private Class<T> tClass;
        
        protected RemoveHelper(Class<T> tClass) {
            this.tClass = tClass;
        }
        
        @Override
        public boolean equals(Object other) {
            return (Object) other.getClass() == tClass;
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 71 * hash + (this.tClass != null ? this.tClass.hashCode() : 0);
            return hash;
        }
        
        public void removeAllListenersOfTypeTFrom(EventListenerList ell) {
            T[] listeners = ell.getListeners(tClass);
            for (int idx = 0; idx < listeners.length; idx++) {
                // Each call goes through the overridden remove, which prunes this helper after the
                // last listener.
                ell.remove(tClass, listeners[idx]);
            }
        }

        @Override
        public int compareTo(Object o) {
            // Equal classes give 0 and others are ordered by name, so the TreeSet relies on this
            // to spot duplicates of a class.
            Class<?> other = ((RemoveHelper) o).tClass;
            if (this.tClass.equals(other)) {
                return 0;
            }
            int byName = this.tClass.getName().compareTo(other.getName());
            if (byName != 0) {
                return byName;
            }
            else {
                return Integer.compare(System.identityHashCode(this.tClass), System.identityHashCode(other));
            }
        }
    }
    
    /**
     * Holds one helper per listener class that currently has listeners registered.
     */
    private Set<RemoveHelper> helpers = new TreeSet<RemoveHelper>();
    
    @Override
    public synchronized <T extends EventListener> void add(Class<T> t, T l) {
        // Adding a class already present leaves the set unchanged, because compareTo returns 0 for
        // equal classes.
        helpers.add(new RemoveHelper(t));
        super.add(t, l);
    }
    
    @Override
    public synchronized<T extends EventListener> void remove(Class<T> t, T l) {
        super.remove(t, l);
        // The new helper finds the stored one through compareTo.
        if (0 == getListenerCount(t)) {
            helpers.remove(new RemoveHelper(t));
        }
    }
    
    public synchronized void removeAll() {
        // iterate over a copy, since remove() prunes helpers while we loop
        for (RemoveHelper h : new ArrayList<RemoveHelper>(helpers)) {
            h.removeAllListenersOfTypeTFrom(this);
        }
    }
}
