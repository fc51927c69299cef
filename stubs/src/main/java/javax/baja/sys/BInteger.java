// Stand-in for the host: an int value.
package javax.baja.sys;

public final class BInteger extends BNumber
{
  private BInteger(int i) { this.i = i; }

  public static BInteger make(int i) { return new BInteger(i); }
  public static int decode(String s) { return Integer.parseInt(s.trim()); }

  public int getInt() { return i; }
  public double getDouble() { return i; }
  public String toString() { return String.valueOf(i); }

  private final int i;
}
