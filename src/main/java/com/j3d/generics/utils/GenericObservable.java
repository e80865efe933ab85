package com.j3d.generics.utils;

import com.j3d.generics.utils.interfaces.GenericObserver;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Typed counterpart of java.util.Observable: observers receive the pushed data as T.
 * <p>
 * As there, {@link #notifyObservers(Object)} only reaches the observers after
 * {@link #setChanged()}, and clears the changed state.
 *
 * @param <T> type of the data handed to the observers
 */
public class GenericObservable<T>
{
  private final CopyOnWriteArrayList<GenericObserver<T>> observers = new CopyOnWriteArrayList<>();
  private boolean changed;

  /** Adds the observer unless it is already registered. */
  public void addObserver(GenericObserver<T> o)
  {
    observers.addIfAbsent(o);
  }

  public void deleteObserver(GenericObserver<T> o)
  {
    observers.remove(o);
  }

  public synchronized void setChanged()
  {
    changed = true;
  }

  /**
   * If changed, clears the changed state and hands data to every observer.
   */
  public void notifyObservers(T data)
  {
    // Only the check and the clearing of changed are locked. The observers are then called outside
    // the lock, so an observer may call setChanged or notifyObservers again without blocking.
    synchronized (this)
    {
      if (!changed)
        return;
      changed = false;
    }
    // The copy-on-write list is iterated as a snapshot, so observers added or removed during an
    // update take effect from the next notification on.
    for (GenericObserver<T> o : observers)
      o.update(this, data);
  }
}
