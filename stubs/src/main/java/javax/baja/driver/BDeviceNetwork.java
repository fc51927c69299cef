// Stand-in for the host: a driver network with its ping monitor.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceNetwork extends BDriverComponent
{
  public static final Property monitor = newProperty(0, new BPingMonitor(), null);

  public BPingMonitor getMonitor() { return (BPingMonitor) get(monitor); }

  /** The type of folder that groups this network's devices. */
  public Type getDeviceFolderType() { return Sys.loadType(BDeviceFolder.class); }

  /** Every device below the network, through folders. */
  public BDevice[] getDevices()
  {
    List<BDevice> list = new ArrayList<>();
    collect(this, list);
    return list.toArray(new BDevice[0]);
  }

  private static void collect(BComponent parent, List<BDevice> list)
  {
    for (BComponent c : parent.getChildren(BComponent.class))
    {
      if (c instanceof BDevice) list.add((BDevice) c);
      else if (c instanceof BDeviceFolder) collect(c, list);
    }
  }
}
