/*
 * Holds one integer heat area number as a Niagara component property. Its facets show the number
 * with zero decimals and bound it between 1 and 12. The get and set methods read and write that
 * slot through the framework accessors, and the setter passes no context.
 */
package com.branonor.smartRoomUtilities.args;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * These annotations describe the same slot as the heatAreaNumber field below, so its flags,
 * default and facets must match in both places.
 */
@NiagaraType
@NiagaraProperty(
  name = "heatAreaNumber",
  type = "int",
  defaultValue = "0", facets = @Facet("BFacets.makeNumeric((BUnit)null, BInteger.make(0), BInteger.make(1), BInteger.make(12))"),
  flags = 2
)
public class BOasSmartRoomHeatAreaArgs extends BComponent {
  /*@ BOasSmartRoomHeatAreaArgs.heatAreaNumber @*/
  public static final Property heatAreaNumber = newProperty(2, 0, BFacets.makeNumeric(null, BInteger.make(0), BInteger.make(1), BInteger.make(12)));
  
  //region /*+ heatAreaNumber +*/
  /**
   * Get the heatAreaNumber property.
   *
   * @see com.branonor.smartRoomUtilities.args.BOasSmartRoomHeatAreaArgs#heatAreaNumber BOasSmartRoomHeatAreaArgs.heatAreaNumber
   */
  public int getHeatAreaNumber() { return getInt(heatAreaNumber); }
  
  /**
   * Set the heatAreaNumber property.
   *
   * @see com.branonor.smartRoomUtilities.args.BOasSmartRoomHeatAreaArgs#heatAreaNumber BOasSmartRoomHeatAreaArgs.heatAreaNumber
   */
  public void setHeatAreaNumber(int v) { setInt(heatAreaNumber, v, null); }
  
  //endregion /*+ heatAreaNumber +*/
  
  //region Type
  @Override
  public Type getType() { return TYPE; }
  /**
   * getType returns this type, which Sys.loadType registers for the class.
   */
  public static final Type TYPE = Sys.loadType(BOasSmartRoomHeatAreaArgs.class);
  //endregion Type
  
}
