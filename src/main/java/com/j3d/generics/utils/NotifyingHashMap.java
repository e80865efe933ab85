package com.j3d.generics.utils;

/**
 * Common definitions of the notifying maps.
 *
 * @see NotifyingHashMapSynchronized
 */
public final class NotifyingHashMap
{
  /**
   * Private, so the class only serves as a holder for the shared enum.
   */
  private NotifyingHashMap() {}

  /**
   * The notification a map's owner asks for; the maps tell both PropertyChangeListeners (property
   * name = key) and GenericObservers (data = key).
   */
  public enum NotificationType
  {
    PropertyChange,
    Observer
  }
}
