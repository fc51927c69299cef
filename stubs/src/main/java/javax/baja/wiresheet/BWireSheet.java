// Stand-in for the host: the wire sheet view.
package javax.baja.wiresheet;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWireSheet extends BObject
{
  public static final Type TYPE = Sys.loadType(BWireSheet.class);
}
