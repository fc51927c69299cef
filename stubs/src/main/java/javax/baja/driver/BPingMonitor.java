// Stand-in for the host: pings each enabled device of its network at the ping frequency.
package javax.baja.driver;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public class BPingMonitor extends BComponent
{
  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);
  public static final Action pingDevices = newAction(Flags.HIDDEN, null);

  public BRelTime getPingFrequency() { return (BRelTime) get(pingFrequency); }
  public void setPingFrequency(BRelTime v) { set(pingFrequency, v, null); }

  public void started() { schedule(); }

  public void stopped() { if (ticket != null) ticket.cancel(); }

  public void changed(Property property, Context cx) { if (isRunning() && property.equals(pingFrequency)) schedule(); }

  public void doPingDevices()
  {
    for (BDevice device : ((BDeviceNetwork) getParent()).getDevices()) if (device.getEnabled()) device.postPing();
  }

  private void schedule()
  {
    if (ticket != null) ticket.cancel();
    ticket = Clock.schedulePeriodically(this, getPingFrequency(), pingDevices, null);
  }

  private Clock.Ticket ticket;
}
