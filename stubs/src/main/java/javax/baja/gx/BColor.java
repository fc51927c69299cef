// Stand-in for the host: a colour.
package javax.baja.gx;

import javax.baja.sys.BSimple;

public final class BColor extends BSimple
{
  private BColor(int rgb) { this.rgb = rgb; }

  public BBrush toBrush() { return BBrush.makeSolid(this); }

  public String toString() { return String.format("#%06x", rgb); }

  public static final BColor black = new BColor(0x000000);
  public static final BColor white = new BColor(0xffffff);
  private final int rgb;
}
