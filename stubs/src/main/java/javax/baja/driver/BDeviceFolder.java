// Stand-in for the host: a folder of devices in a network.
package javax.baja.driver;

import javax.baja.util.BFolder;

public class BDeviceFolder extends BFolder
{
}
