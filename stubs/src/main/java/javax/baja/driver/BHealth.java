// Stand-in for the host: the ping health of a device.
package javax.baja.driver;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BHealth extends BStruct
{
  public static final Property ok = newProperty(0, true, null);
  public static final Property lastFailCause = newProperty(0, "", null);

  /**
   * Unlike the host's health, no time of the last ok or failed ping is recorded here.
   */
  public void pingOk() { setBoolean(ok, true, null); }

  public void pingFail(String reason)
  {
    setString(lastFailCause, reason, null);
    setBoolean(ok, false, null);
  }

  public boolean inFailure() { return !getBoolean(ok); }
}
