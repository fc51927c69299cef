/*
 * Defines a Niagara frozen enum with two fixed values, control at ordinal 0 and view at ordinal 1.
 * The constructor is private, so these two instances are the only ones created here. Both make
 * methods look them up through the range of the control instance, and DEFAULT points at control.
 */
package com.branonor.smartRoomUtilities.utils;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraEnum( range = {
  @Range("control"),
  @Range("view")
                          } )
public final class BOasHeatAreaControlMode
  extends BFrozenEnum
{
  public static final int     CONTROL       = 0;
  public static final int     VIEW          = 1;
  
  public static final BOasHeatAreaControlMode  control       = new BOasHeatAreaControlMode(CONTROL);
  public static final BOasHeatAreaControlMode  view          = new BOasHeatAreaControlMode(VIEW);
  
  // Looks up by ordinal, so make(1) yields view.
  public static BOasHeatAreaControlMode make(int ordinal)
  {
    return (BOasHeatAreaControlMode) control.getRange().get(ordinal, false);
  }
  
  // Looks up by the range tags declared in the annotation, "control" or "view".
  public static BOasHeatAreaControlMode make(String tag)
  {
    return (BOasHeatAreaControlMode) control.getRange().get(tag);
  }
  
  private BOasHeatAreaControlMode(int ordinal)
  {
    super(ordinal);
  }
  
  public static final BOasHeatAreaControlMode DEFAULT = control;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasHeatAreaControlMode.class);

}
