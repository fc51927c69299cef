// Stand-in for the host: a number with a status.
package javax.baja.status;

import javax.baja.sys.BDouble;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusNumeric extends BStatusValue
{
  public static final Property value = newProperty(0, BDouble.make(0), null);

  public BStatusNumeric() {}
  public BStatusNumeric(double v, BStatus s) { setValue(v); setStatus(s); }

  public double getValue() { return ((BDouble) get(value)).getDouble(); }
  public double getNumeric() { return getValue(); }
  public void setValue(double v) { set(value, BDouble.make(v), null); }

  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);
}
