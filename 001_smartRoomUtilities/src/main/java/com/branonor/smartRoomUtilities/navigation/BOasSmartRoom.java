package com.branonor.smartRoomUtilities.navigation;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFolder;

/**
 * Simple logical organization of SmartRoom SyBus devices in a hierarchy.
 *
 */
@NiagaraType
public class BOasSmartRoom extends BFolder
{
  /**
   * Folder used only to group SmartRoom devices; it adds no behaviour of its own.
   */
  public Type getType(){
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BOasSmartRoom.class);

}
