// Stand-in for the host: the property sheet, the view the host lists first on every component.
package javax.baja.agent;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPropertySheet extends BObject
{
  public static final Type TYPE = Sys.loadType(BPropertySheet.class);
}
