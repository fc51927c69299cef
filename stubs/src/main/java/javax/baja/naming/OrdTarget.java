// Stand-in for the host: what an ord resolved to.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

public final class OrdTarget
{
  OrdTarget(BOrd ord, BObject target)
  {
    this.ord = ord;
    this.target = target;
  }

  public BObject get() { return target; }
  public BComponent getComponent() { return target instanceof BComponent ? (BComponent) target : null; }

  /** The absolute ord: station:|slot:/… for a component. */
  public BOrd getOrd() { return target instanceof BComponent ? ((BComponent) target).getOrdInSession() : ord; }

  private final BOrd ord;
  private final BObject target;
}
