// Stand-in for the host: a double value.
package javax.baja.sys;

public final class BDouble extends BNumber
{
  private BDouble(double d) { this.d = d; }

  public static BDouble make(double d) { return new BDouble(d); }

  public double getDouble() { return d; }

  private final double d;
}
