/*
 * Workbench device manager view that is offered as the preferred view on the smart room network
 * and on its device folders. It supplies its own controller, model and learn objects. getNetwork
 * resolves the network the view belongs to: either the viewed object itself, or the nearest
 * network ancestor when a device folder is viewed.
 */
package com.branonor.smartRoomUtilities.ui;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDeviceFolder;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

@NiagaraType(
    agent = {
        @AgentOn(types={"oasSmartRoomUtilities:OasSmartRoomNetwork", "oasSmartRoomUtilities:OasSmartRoomDeviceFolder"}, defaultAgent = AgentOn.Preference.PREFERRED)
    }
)
public class BOasSmartRoomDeviceManager extends BDeviceManager {

  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOasSmartRoomDeviceManager.class);

  protected MgrController makeController() {
    return new OasSmartRoomDeviceController(this);
  }

  protected MgrModel makeModel() {
    return new OasSmartRoomDeviceModel(this);
  }

  protected MgrLearn makeLearn() {
    return new OasSmartRoomDeviceLearn(this);
  }

  public BOasSmartRoomNetwork getNetwork() {
    // The result is cached in network after the first lookup, so later calls skip the walk.
    if (network == null) {
      BComplex parent = null;
      if (getCurrentValue().getType().is(BOasSmartRoomDeviceFolder.TYPE)) {
        // walk up from the folder to its enclosing network
        for (parent = ((BComplex) getCurrentValue()).getParent(); !(parent instanceof BOasSmartRoomNetwork);
            parent = parent.getParent()) {
          ;
        }
        if (parent != null) {
          network = (BOasSmartRoomNetwork) parent;
        }
      } else {
        // Any viewed object that is not a device folder is cast straight to the network type.
        network = (BOasSmartRoomNetwork) getCurrentValue();
      }
    }
    return network;
  }

  BOasSmartRoomNetwork network = null;

}
