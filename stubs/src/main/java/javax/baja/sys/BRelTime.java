// Stand-in for the host: a duration.
package javax.baja.sys;

public final class BRelTime extends BSimple
{
  private BRelTime(long millis) { this.millis = millis; }

  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime make(int days, int hours, int minutes, int seconds) { return make((((days * 24L + hours) * 60 + minutes) * 60 + seconds) * 1000); }
  public static BRelTime makeMinutes(int minutes) { return make(minutes * 60000L); }
  public static BRelTime makeSeconds(int seconds) { return make(seconds * 1000L); }

  public long getMillis() { return millis; }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime) o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public String toString() { return millis + "ms"; }

  private final long millis;
}
