// Stand-in for the host: a calendar date.
package javax.baja.sys;

import java.time.LocalDate;

public final class BDate extends BSimple
{
  private BDate(LocalDate date) { this.date = date; }

  /** From yyyy-mm-dd. */
  public static BDate make(String s) { return new BDate(LocalDate.parse(s)); }

  public int getYear() { return date.getYear(); }
  public BMonth getMonth() { return BMonth.make(date.getMonthValue() - 1); }
  public int getDay() { return date.getDayOfMonth(); }

  private final LocalDate date;
}
