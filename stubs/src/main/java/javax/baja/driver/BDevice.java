// Stand-in for the host: a device of a driver network.
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.Flags;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

public abstract class BDevice extends BDriverComponent
{
  public static final Action ping = newAction(Flags.ASYNC, null);

  public void ping() { invoke(ping, null, null); }

  public BDeviceNetwork getNetwork()
  {
    BComplex c = getParent();
    while (c != null && !(c instanceof BDeviceNetwork)) c = c.getParent();
    return (BDeviceNetwork) c;
  }

  protected IFuture postPing() { return postAsync(new Invocation(this, ping, null, null)); }

  public void pingOk()
  {
    getHealth().pingOk();
    setStatus(BStatus.make(getStatus().getBits() & ~BStatus.DOWN));
  }

  public void pingFail(String reason)
  {
    getHealth().pingFail(reason);
    setStatus(BStatus.make(getStatus().getBits() | BStatus.DOWN));
  }

  /** Sets or clears DISABLED from enabled; the other bits stay. */
  public void updateStatus()
  {
    int bits = getStatus().getBits();
    setStatus(BStatus.make(getEnabled() ? bits & ~BStatus.DISABLED : bits | BStatus.DISABLED));
  }
}
