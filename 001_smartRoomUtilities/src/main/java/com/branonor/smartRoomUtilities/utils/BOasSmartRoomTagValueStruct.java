/*
 * Defines a Niagara struct that pairs two string properties, tag and value, both defaulting to the
 * empty string with no flags. It can be built empty and filled through the setters, or built in
 * one step with the two-argument constructor.
 */
package com.branonor.smartRoomUtilities.utils;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty( name = "tag",
                    type = "String",
                    defaultValue = "",
                    flags = 0),
  @NiagaraProperty( name = "value",
                    type = "String",
                    defaultValue = "",
                    flags = 0) } )
public class BOasSmartRoomTagValueStruct
  extends BStruct
{

  /*
   * This allows you to access the value of the tag property
   */
  public String getTag() { return getString(tag); }
  public void setTag(String v) { setString(tag, v, null); }
  // Flags 0 and default "" match the annotation above; the null third argument gives the property
  // no facets.
  public static final Property tag = newProperty(0, "", null);
  
  /*
   * This allows you to access the value of the value property
   */
  public String getValue() { return getString(value); }
  public void setValue(String v) { setString(value, v, null); }
  public static final Property value = newProperty(0, "", null);

  // The public no-argument constructor lets the Niagara type system create the struct before its
  // properties are decoded or set.
  public BOasSmartRoomTagValueStruct(){}
  
  // Sets tag before value through the setters, each passing a null context.
  public BOasSmartRoomTagValueStruct(String Tag, String Value)
  {
    setTag(Tag);
    setValue(Value);
  }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasSmartRoomTagValueStruct.class);
  
}
