/*
 * Puts values into the two synchronized cmdPort maps and collects the property-change events their
 * listeners receive in blocking queues. Each queue is polled with a timeout, so the checks hold
 * whether events arrive on the putting thread or later on another one. The update map is expected
 * to report only real changes of a watched key, while the watch map reports every put and each
 * removal.
 */
package com.j3d.generics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.j3d.comm.cmdPort.maps.CmdPortUpdateMapSynced;
import com.j3d.comm.cmdPort.maps.CmdPortWatchMapSynced;

import java.beans.PropertyChangeEvent;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Values put into the cmdPort maps reach the listeners of their key.
 */
class NotifyingHashMapSynchronizedTest
{
  @Test
  void valueMapNotifiesChangedValuesOnly() throws InterruptedException
  {
    // The listener is registered for the key "progress" only, so the put of "other" below must not
    // reach the queue.
    CmdPortUpdateMapSynced map = new CmdPortUpdateMapSynced(NotifyingHashMap.NotificationType.PropertyChange);
    BlockingQueue<PropertyChangeEvent> events = new LinkedBlockingQueue<>();
    map.addPropertyChangeListener("progress", events::add);

    map.put("progress", "10");
    // Same value as before, so the update map is expected to stay silent here; only the puts of
    // "10" and "20" produce events.
    map.put("progress", "10");
    map.put("progress", "20");
    map.put("other", "x");

    assertEquals("10", events.poll(2, TimeUnit.SECONDS).getNewValue());
    assertEquals("20", events.poll(2, TimeUnit.SECONDS).getNewValue());
    // An empty 300 ms poll shows that neither the repeated "10" nor the "other" key produced a
    // third event.
    assertNull(events.poll(300, TimeUnit.MILLISECONDS));
    // The stored string "20" is read back as the integer 20; 0 is only the fallback passed in.
    assertEquals(20, map.getIntegerVal("progress", 0));
  }

  @Test
  void watchMapNotifiesEveryPutAndRemoval() throws InterruptedException
  {
    CmdPortWatchMapSynced map = new CmdPortWatchMapSynced(NotifyingHashMap.NotificationType.PropertyChange);
    BlockingQueue<PropertyChangeEvent> events = new LinkedBlockingQueue<>();
    // Registered without a key, so this listener sees every key of the watch map.
    map.addPropertyChangeListener(events::add);

    map.put("#1", "param zoom");
    // Unlike the update map, a repeated identical put is still reported, giving two events with
    // the same new value.
    map.put("#1", "param zoom");
    map.remove("#1");

    assertEquals("param zoom", events.poll(2, TimeUnit.SECONDS).getNewValue());
    assertEquals("param zoom", events.poll(2, TimeUnit.SECONDS).getNewValue());
    PropertyChangeEvent removed = events.poll(2, TimeUnit.SECONDS);
    assertNull(removed.getNewValue());
    // A removal arrives as an event whose new value is null and whose old value is Boolean.FALSE.
    assertEquals(Boolean.FALSE, removed.getOldValue());
  }
}
