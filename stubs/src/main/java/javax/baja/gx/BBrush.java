// Stand-in for the host: how an area is painted.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BBrush extends BSimple
{
  private BBrush() {}

  /**
   * The colour is ignored in this stub, so every brush is alike; the host's solid brush paints
   * with it.
   */
  public static BBrush makeSolid(BColor color) { return new BBrush(); }
}
