// Stand-in for the host: a view drawn from a Px file (the Px engine is not rebuilt).
package javax.baja.agent;

import javax.baja.naming.BOrd;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BPxView extends BStruct
{
  public static final Property pxFile = newProperty(0, BOrd.NULL, null);

  public BPxView() {}
  public BPxView(BOrd ord) { set(pxFile, ord); }
}
