// Stand-in for the host: a point in time (local time zone).
package javax.baja.sys;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

public final class BAbsTime extends BSimple
{
  private BAbsTime(long millis) { this.millis = millis; }

  public static BAbsTime make(long millis) { return new BAbsTime(millis); }

  public static BAbsTime make(int year, BMonth month, int day, int hour, int minute, int second, int millis)
  {
    LocalDateTime t = LocalDateTime.of(year, month.getOrdinal() + 1, day, hour, minute, second, millis * 1000000);
    return make(t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  public static BAbsTime make(int year, BMonth month, int day) { return make(year, month, day, 0, 0, 0, 0); }

  /** ISO local date and time, e.g. 2026-12-12T08:00:00. */
  public String encodeToString() { return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toString(); }

  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime) o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public String toString() { return encodeToString(); }

  public static final Type TYPE = Sys.loadType(BAbsTime.class);
  /**
   * This stub keeps only epoch milliseconds and always uses the system default time zone; the
   * host's BAbsTime also carries a time zone, and its encoded string ends with the UTC offset.
   */
  private final long millis;
}
