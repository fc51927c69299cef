// Stand-in for the host: components picked up by name, to be put somewhere.
package javax.baja.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class Mark
{
  public Mark(BComponent[] values, String[] names)
  {
    this.values = values.clone();
    this.names = names.clone();
  }

  /** Adds each component under the container by its name. */
  public void moveTo(BComponent container, Context cx)
  {
    for (int i = 0; i < values.length; i++) container.add(names[i], values[i], 0, null, cx);
  }

  private final BComponent[] values;
  private final String[] names;
}
