// Stand-in for the host: a time of day.
package javax.baja.sys;

public final class BTime extends BSimple
{
  private BTime(int millisOfDay) { this.millisOfDay = millisOfDay; }

  public static BTime make(int hour, int minute, int second) { return new BTime(((hour * 60 + minute) * 60 + second) * 1000); }

  public boolean equals(Object o) { return o instanceof BTime && ((BTime) o).millisOfDay == millisOfDay; }
  public int hashCode() { return millisOfDay; }
  public String toString() { return String.format("%02d:%02d:%02d", millisOfDay / 3600000, millisOfDay / 60000 % 60, millisOfDay / 1000 % 60); }

  public static final BTime DEFAULT = new BTime(0);
  public static final Type TYPE = Sys.loadType(BTime.class);
  private final int millisOfDay;
}
