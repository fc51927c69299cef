// Stand-in for the host: a component's place on the wire sheet.
package javax.baja.util;

import javax.baja.sys.BSimple;

public final class BWsAnnotation extends BSimple
{
  private BWsAnnotation() {}

  /**
   * All four arguments are ignored, so every annotation is alike here; the host keeps the position
   * and size.
   */
  public static BWsAnnotation make(int x, int y, int width, int height) { return new BWsAnnotation(); }
}
