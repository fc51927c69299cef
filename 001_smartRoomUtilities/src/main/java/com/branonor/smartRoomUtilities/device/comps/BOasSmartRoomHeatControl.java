package com.branonor.smartRoomUtilities.device.comps;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Heat control property with its own Px view; heat area and control numbers are read from dynamic
 * slots.
 */
@NiagaraType
@NiagaraProperty(
  name = "config",
  type = "baja:PxView",
  defaultValue = "new BPxView(BOrd.make(\"local:|module://oasSmartRoomUtilities/res/px/Actor.px\"))"
)
public class BOasSmartRoomHeatControl extends BOasSmartRoomProperty
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "config"

  /**
   * Slot for the {@code config} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl#getConfig
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl#setConfig
   */
  public static final Property config = newProperty(0, new BPxView(BOrd.make("local:|module://oasSmartRoomUtilities/res/px/Actor.px")), null);

  /**
   * Get the {@code config} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl#config
   */
  public BPxView getConfig() { return (BPxView)get(config); }

  /**
   * Set the {@code config} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl#config
   */
  public void setConfig(BPxView v) { set(config, v, null); }

  //endregion Property "config"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /** The default {@link Type} instance for this class. */
  public static final Type TYPE = Sys.loadType(BOasSmartRoomHeatControl.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public int getHeatAreaNumber()
  {
    // Returns 0 when the slot is missing or its status is null; the double value is cut to int.
    Property property = getProperty("heatAreaNumber");
    if (property != null)
    {
      BStatusNumeric statusNumeric = (BStatusNumeric) this.get(property);
      if (!statusNumeric.getStatus().isNull())
      {
        return (int) statusNumeric.getValue();
      }
    }
    return 0;
  }
  
  public int getHeatControlNumber()
  {
    // Same rule as getHeatAreaNumber, read from nr.
    Property property = getProperty("nr");
    if (property != null)
    {
      BStatusNumeric statusNumeric = (BStatusNumeric) this.get(property);
      if (!statusNumeric.getStatus().isNull())
      {
        return (int) statusNumeric.getValue();
      }
    }
    return 0;
  }
  
  public BOrd getHeatControlOrd()
  {
    BOrd ord = BOrd.DEFAULT;
    try
    {
      // On failure this returns BOrd.DEFAULT without logging.
      ord = getSlotPathOrd().resolve(this).getOrd();
    }
    catch (Exception e)
    {
    }
    return ord;
  }
}
