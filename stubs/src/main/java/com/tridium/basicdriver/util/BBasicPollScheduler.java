// Stand-in for the host: polls each subscribed pollable at its rate (fast 1 s, normal 5 s, slow 30 s) on its own thread.
package com.tridium.basicdriver.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.driver.util.BPollFrequency;
import javax.baja.sys.BComponent;

public class BBasicPollScheduler extends BComponent
{
  public void subscribe(BIBasicPollable pollable) { due.put(pollable, System.currentTimeMillis() + rate(pollable.getPollFrequency())); }

  public void unsubscribe(BIBasicPollable pollable) { due.remove(pollable); }

  public void started()
  {
    thread = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, "poll");
      t.setDaemon(true);
      return t;
    });
    thread.scheduleWithFixedDelay(this::tick, 100, 100, TimeUnit.MILLISECONDS);
  }

  public void stopped() { if (thread != null) thread.shutdownNow(); }

  private void tick()
  {
    for (Map.Entry<BIBasicPollable, Long> e : due.entrySet())
    {
      long now = System.currentTimeMillis();
      if (now < e.getValue()) continue;
      due.replace(e.getKey(), now + rate(e.getKey().getPollFrequency()));
      try
      {
        e.getKey().poll();
      }
      catch (RuntimeException ex)
      {
        Logger.getLogger("sys.poll").log(Level.WARNING, "poll failed", ex);
      }
    }
  }

  private static long rate(BPollFrequency frequency)
  {
    // These rates are fixed here, while the host scheduler takes them from its fast, normal and
    // slow rate properties, whose defaults are these same values.
    return frequency == BPollFrequency.fast ? 1000 : frequency == BPollFrequency.slow ? 30000 : 5000;
  }

  private final Map<BIBasicPollable, Long> due = new ConcurrentHashMap<>();
  private ScheduledExecutorService thread;
}
