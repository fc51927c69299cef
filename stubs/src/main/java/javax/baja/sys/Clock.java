// Stand-in for the host: invokes actions later on one timer thread.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Clock
{
  private Clock() {}

  public interface Ticket
  {
    void cancel();
    boolean isExpired();
  }

  public static Ticket schedule(BComponent component, BRelTime delay, Action action, BValue arg)
  {
    AtomicBoolean fired = new AtomicBoolean();
    return ticket(TIMER.schedule(() -> { fired.set(true); fire(component, action, arg); },
      delay.getMillis(), TimeUnit.MILLISECONDS), fired);
  }

  public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue arg)
  {
    long ms = Math.max(1, period.getMillis());
    return ticket(TIMER.scheduleAtFixedRate(() -> fire(component, action, arg), ms, ms, TimeUnit.MILLISECONDS), new AtomicBoolean());
  }

  // A one-shot ticket is expired once it fires, before its action runs; any ticket once cancelled.
  private static Ticket ticket(ScheduledFuture<?> future, AtomicBoolean fired)
  {
    return new Ticket()
    {
      public void cancel() { future.cancel(false); }
      public boolean isExpired() { return fired.get() || future.isCancelled(); }
    };
  }

  private static void fire(BComponent component, Action action, BValue arg)
  {
    try
    {
      component.invoke(action, arg, null);
    }
    catch (RuntimeException e)
    {
      Logger.getLogger("sys.clock").log(Level.WARNING, "timer action " + action + " failed", e);
    }
  }

  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "clock");
    t.setDaemon(true);
    return t;
  });
}
