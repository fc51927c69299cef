package com.branonor.smartRoomUtilities.device.comps;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A property whose only difference from its parent class is being marked as a group.
 */
@NiagaraType
public class BOasSmartRoomGroup extends BOasSmartRoomProperty
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /** The default {@link Type} instance for this class. */
  public static final Type TYPE = Sys.loadType(BOasSmartRoomGroup.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BOasSmartRoomGroup()
  {
    super();
    // The group flag is set here, so every instance, including ones created by decoding, reports
    // itself as a group.
    this.setIsGroup();
  }
}
