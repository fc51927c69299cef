// Stand-in for the host: the commands of a device manager, with new folder.
package javax.baja.driver.ui.device;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrTypeInfo;

public abstract class DeviceController extends MgrController
{
  protected DeviceController(BDeviceManager manager)
  {
    super(manager);
    this.manager = manager;
  }

  public final IMgrCommand newFolder = this::newFolder;

  /** Adds a folder of the network's device folder type to the shown container. */
  private void newFolder()
  {
    BComponent container = (BComponent) manager.getCurrentValue();
    BComplex network = container;
    while (!(network instanceof BDeviceNetwork)) network = network.getParent();
    container.add(null, MgrTypeInfo.make(((BDeviceNetwork) network).getDeviceFolderType()).newInstance());
  }

  private final BDeviceManager manager;
}
