package com.j3d.generics.utils;

/**
 * Common definitions of the notifying maps.
 *
 * @see NotifyingHashMapSynchronized
 */
public final class NotifyingHashMap
{
  private NotifyingHashMap() {}

  /**
   * How a notifying map tells about changes: to PropertyChangeListeners (property name = key) or
   * to GenericObservers (data = key).
   */
  public enum NotificationType
  {
    PropertyChange,
    Observer
  }
}
