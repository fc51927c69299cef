// Stand-in for the host: a view drawn from a Px file (the Px engine is not rebuilt).
package javax.baja.agent;

import javax.baja.naming.BOrd;
import javax.baja.sys.BSimple;

public final class BPxView extends BSimple
{
  /**
   * The ord is ignored in this stub; the host's Px view keeps and draws it.
   */
  public BPxView(BOrd ord) {}
}
