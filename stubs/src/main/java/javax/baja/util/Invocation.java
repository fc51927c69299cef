// Stand-in for the host: an action call to run later.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation implements Runnable, IFuture
{
  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target;
    this.action = action;
    this.arg = arg;
    this.cx = cx;
  }

  public void run() { target.invoke(action, arg, cx); }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
