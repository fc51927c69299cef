// Stand-in for the host: space around the four sides of a widget.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BInsets extends BSimple
{
  private BInsets() {}

  /**
   * The four sides are ignored in this stub; the host's insets keep them.
   */
  public static BInsets make(double top, double right, double bottom, double left) { return new BInsets(); }
}
