// Stand-in for the host: an enum with a status.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusEnum extends BStatusValue
{
  public static final Property value = newProperty(0, BDynamicEnum.DEFAULT, null);

  public BStatusEnum() {}
  public BStatusEnum(BDynamicEnum v, BStatus s) { set(value, v, null); setStatus(s); }

  public BDynamicEnum getValue() { return (BDynamicEnum) get(value); }
  public BEnum getEnum() { return getValue(); }

  public static final Type TYPE = Sys.loadType(BStatusEnum.class);
}
