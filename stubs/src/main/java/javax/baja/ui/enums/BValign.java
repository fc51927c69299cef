// Stand-in for the host: vertical alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BValign extends BFrozenEnum
{
  private BValign(int ordinal) { super(ordinal); }

  public static final BValign top = new BValign(0);
}
