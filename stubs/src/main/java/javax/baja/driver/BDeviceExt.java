// Stand-in for the host: an extension component of a device.
package javax.baja.driver;

import javax.baja.sys.BComponent;

public class BDeviceExt extends BComponent
{
}
