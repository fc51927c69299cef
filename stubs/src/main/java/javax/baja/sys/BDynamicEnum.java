// Stand-in for the host: an ordinal in a range given at run time.
package javax.baja.sys;

public final class BDynamicEnum extends BEnum
{
  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }

  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.NULL : range); }

  public int getOrdinal() { return ordinal; }
  public BEnumRange getRange() { return range; }
  public String getTag() { return range.getTag(ordinal); }

  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum) o).ordinal == ordinal && ((BDynamicEnum) o).range.equals(range); }
  public int hashCode() { return ordinal; }

  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.NULL);
  private final int ordinal;
  private final BEnumRange range;
}
