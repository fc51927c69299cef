// Stand-in for the host: a value with a status.
package javax.baja.status;

import java.util.Objects;

import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public abstract class BStatusValue extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus) get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public boolean isNull() { return getStatus().isNull(); }

  public BValue getValueValue() { return get("value"); }

  public boolean equals(Object o)
  {
    return o != null && o.getClass() == getClass() && Objects.equals(((BStatusValue) o).getValueValue(), getValueValue())
      && ((BStatusValue) o).getStatus() == getStatus();
  }

  public int hashCode() { return Objects.hashCode(getValueValue()); }
  public String toString() { return getValueValue() + " " + getStatus(); }
}
