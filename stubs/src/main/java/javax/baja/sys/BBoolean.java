// Stand-in for the host: a boolean value.
package javax.baja.sys;

public final class BBoolean extends BSimple
{
  private BBoolean(boolean b) { this.b = b; }

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  public boolean getBoolean() { return b; }
  public int getOrdinal() { return b ? 1 : 0; }
  public String toString() { return String.valueOf(b); }

  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  private final boolean b;
}
