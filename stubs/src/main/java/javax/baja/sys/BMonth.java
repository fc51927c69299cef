// Stand-in for the host: a month, ordinal 0 for January.
package javax.baja.sys;

public final class BMonth extends BSimple
{
  private BMonth(int ordinal) { this.ordinal = ordinal; }

  public static BMonth make(int ordinal)
  {
    if (ordinal < 0 || ordinal > 11) throw new IllegalArgumentException("month " + ordinal);
    // New object per call; the host shares month constants.
    return new BMonth(ordinal);
  }

  public int getOrdinal() { return ordinal; }
  public boolean equals(Object o) { return o instanceof BMonth && ((BMonth) o).ordinal == ordinal; }
  public int hashCode() { return ordinal; }

  private final int ordinal;
}
