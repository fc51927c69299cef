// Stand-in for the host: a colour.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BColor extends BSimple
{
  private BColor() {}

  public BBrush toBrush() { return BBrush.makeSolid(this); }

  /**
   * These colours carry no RGB value in this stub, unlike the host's.
   */
  public static final BColor black = new BColor();
  public static final BColor white = new BColor();
}
