// Stand-in for the host: horizontal alignment.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BHalign extends BFrozenEnum
{
  private BHalign(int ordinal) { super(ordinal); }

  public static final BHalign left = new BHalign(0);
}
