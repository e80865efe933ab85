package com.j3d.generics.utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Hash map that tells listeners about changed values; every access is synchronized on
 * {@link #mutex}.
 * <p>
 * {@link #put} notifies when the key is new or its value differs from the stored one,
 * {@link #putAndNotify} and {@link #removeAndNotify} notify in any case (a removal with value
 * null); {@link #remove} and {@link #clear} notify nobody. Both the property change listeners,
 * registered for all keys or for one key, and the observers of {@link #observable} are notified.
 * <p>
 * Key sets, value collections and entry sets are copies taken under the mutex.
 *
 * @param <K> key type
 * @param <V> value type
 */
public class NotifyingHashMapSynchronized<K, V> implements Map<K, V>
{
  /** One daemon thread delivers the property changes of all maps, in the order they were fired. */
  private static final ExecutorService notifier = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
      {
        @Override
        public Thread newThread(Runnable r)
        {
          // The pool never runs more than one of these threads. With core size 0 it ends after 10
          // idle seconds, and the next task starts a new one.
          Thread t = new Thread(r, "NotifyingHashMap notifier");
          // As a daemon it never keeps the JVM alive, so events still queued at exit are not
          // delivered.
          t.setDaemon(true);
          return t;
        }
      });

  /**
   * Every access to map holds this lock, so a change and its notification form one step for other
   * threads.
   */
  protected final Object mutex = new Object();

  protected final PropertyChangeSupport propSup = new PropertyChangeSupport(this);

  protected final GenericObservable<K> observable = new GenericObservable<K>();

  private final NotifyingHashMap.NotificationType notificationType;
  private final Map<K, V> map = new HashMap<>();

  public NotifyingHashMapSynchronized(NotifyingHashMap.NotificationType notificationType)
  {
    this.notificationType = notificationType;
  }

  /**
   * Copies the entries and notification type of m; listeners are not copied.
   */
  public NotifyingHashMapSynchronized(NotifyingHashMapSynchronized<K, V> m)
  {
    // Only m's lock is taken; this map is still under construction and no other thread can reach
    // it yet.
    this(m.notificationType);
    synchronized (m.mutex)
    {
      map.putAll(m.map);
    }
  }

  // ----------------------------------------
  // notification

  /**
   * Tells the listeners that key now holds value (null: removed).
   */
  protected void notifyListeners(K key, V value)
  {
    // Passing null as the old value makes PropertyChangeSupport fire even when the new value
    // equals the previous one, and also for a removal, where both are null.
    firePropChangeInThread(String.valueOf(key), null, value);
    // Unlike the property change, the observer notification is started here on the calling thread
    // while the caller still holds the mutex.
    observable.setChanged();
    observable.notifyObservers(key);
  }

  /**
   * Fires the property change on the notifier thread, so the caller does not wait for the
   * listeners.
   */
  protected void firePropChangeInThread(final String name, final Boolean oldValue, final V newValue)
  {
    // Listeners run on the shared notifier thread, never the caller's, and see events of all maps
    // in firing order.
    notifier.execute(new Runnable()
    {
      @Override
      public void run()
      {
        // This runs outside the mutex, so when a listener runs the map may already hold a newer
        // value.
        propSup.firePropertyChange(name, oldValue, newValue);
      }
    });
  }

  public V putAndNotify(K key, V value)
  {
    synchronized (mutex)
    {
      V old = map.put(key, value);
      notifyListeners(key, value);
      return old;
    }
  }

  public V removeAndNotify(K key)
  {
    synchronized (mutex)
    {
      V old = map.remove(key);
      notifyListeners(key, null);
      return old;
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    propSup.addPropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String key, PropertyChangeListener l)
  {
    propSup.addPropertyChangeListener(key, l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    propSup.removePropertyChangeListener(l);
  }

  public void removePropertyChangeListener(String key, PropertyChangeListener l)
  {
    propSup.removePropertyChangeListener(key, l);
  }

  /** Removes every property change listener, those for single keys included. */
  public void removePropertyChangeListeners()
  {
    // Listeners for single keys come back as PropertyChangeListenerProxy objects, which
    // removePropertyChangeListener unwraps to drop them from their key.
    for (PropertyChangeListener l : propSup.getPropertyChangeListeners())
      propSup.removePropertyChangeListener(l);
  }

  // ----------------------------------------
  // typed reads

  /** @return the value as string, or def if there is none */
  public String getStringVal(String key, String def)
  {
    // The lookup uses the string itself, so it only finds entries whose key equals that string.
    V v = get(key);
    return v == null ? def : v.toString();
  }

  /** @return true/false as the value reads, or def if there is none */
  public boolean getBooleanVal(String key, boolean def)
  {
    V v = get(key);
    if (v == null || v.toString().trim().isEmpty()) return def;
    // Only "true" in any letter case gives true; any other non-blank text gives false, not def.
    return Boolean.parseBoolean(v.toString().trim());
  }

  /** @return the value as integer, or def if there is none or it is no integer */
  public int getIntegerVal(String key, int def)
  {
    V v = get(key);
    if (v == null) return def;
    try
    {
      // Trimming lets " 42 " parse, but text such as "12.5" is no integer and gives def.
      return Integer.parseInt(v.toString().trim());
    }
    catch (NumberFormatException ex)
    {
      return def;
    }
  }

  /** @return the value as number, or def if there is none or it is no number */
  public Double getDoubleVal(String key, Double def)
  {
    V v = get(key);
    if (v == null) return def;
    try
    {
      // Besides decimals this accepts exponents such as "1e3" as well as "NaN" and "Infinity".
      return Double.valueOf(v.toString().trim());
    }
    catch (NumberFormatException ex)
    {
      return def;
    }
  }

  // ----------------------------------------
  // Map

  /**
   * Stores the value and notifies if the key was absent or held another value.
   */
  @Override
  public V put(K key, V value)
  {
    synchronized (mutex)
    {
      // The containsKey test is needed because a new key with value null would otherwise match the
      // null that get returns for an absent key.
      boolean changed = !map.containsKey(key) || !Objects.equals(map.get(key), value);
      V old = map.put(key, value);
      if (changed)
        notifyListeners(key, value);
      return old;
    }
  }

  @Override
  public void putAll(Map<? extends K, ? extends V> m)
  {
    synchronized (mutex)
    {
      // Going through put keeps unchanged values silent. The mutex is reentrant, so put's own lock
      // does not block, and the whole batch is one step for other threads.
      for (Map.Entry<? extends K, ? extends V> e : m.entrySet())
        put(e.getKey(), e.getValue());
    }
  }

  @Override
  public V remove(Object key)
  {
    synchronized (mutex) { return map.remove(key); }
  }

  @Override
  public void clear()
  {
    synchronized (mutex) { map.clear(); }
  }

  @Override
  public V get(Object key)
  {
    synchronized (mutex) { return map.get(key); }
  }

  @Override
  public boolean containsKey(Object key)
  {
    synchronized (mutex) { return map.containsKey(key); }
  }

  @Override
  public boolean containsValue(Object value)
  {
    synchronized (mutex) { return map.containsValue(value); }
  }

  @Override
  public int size()
  {
    synchronized (mutex) { return map.size(); }
  }

  @Override
  public boolean isEmpty()
  {
    synchronized (mutex) { return map.isEmpty(); }
  }

  @Override
  public Set<K> keySet()
  {
    synchronized (mutex) { return new HashSet<>(map.keySet()); }
  }

  @Override
  public Collection<V> values()
  {
    synchronized (mutex) { return new ArrayList<>(map.values()); }
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet()
  {
    // The entries belong to a fresh HashMap, so setValue on them never changes this map.
    synchronized (mutex) { return new HashMap<>(map).entrySet(); }
  }

  @Override
  public String toString()
  {
    synchronized (mutex) { return map.toString(); }
  }
}
