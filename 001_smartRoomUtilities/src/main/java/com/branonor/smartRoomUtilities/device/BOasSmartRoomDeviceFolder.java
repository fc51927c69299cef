/*
 * Gives SmartRoom devices their own device folder type, adding nothing to BDeviceFolder beyond its
 * registered type.
 */
package com.branonor.smartRoomUtilities.device;

import javax.baja.driver.BDeviceFolder;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOasSmartRoomDeviceFolder is used to contain SmartRoom devices.
 */
@NiagaraType
public class BOasSmartRoomDeviceFolder
  extends BDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasSmartRoomDeviceFolder.class);
}
