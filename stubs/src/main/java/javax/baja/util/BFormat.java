// Stand-in for the host: a display text pattern.
package javax.baja.util;

import javax.baja.sys.BSimple;

public final class BFormat extends BSimple
{
  private BFormat(String pattern) { this.pattern = pattern; }

  public static BFormat make(String pattern) { return new BFormat(pattern); }

  public String toString() { return pattern; }

  private final String pattern;
}
