package com.branonor.smartRoomUtilities.device.comps;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Component holding one read-only name/value string pair. Both slots are READONLY, so they are
 * filled by the constructor and setters rather than by users in the property sheet.
 */
@NiagaraType
@NiagaraProperties(
{
  @NiagaraProperty(
    name = "attributeName",
    type = "baja:String",
    defaultValue = "",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "attributeValue",
    type = "baja:String",
    defaultValue = "",
    flags = Flags.READONLY
  )
})
public class BOasSmartRoomAttribute extends BComponent implements Cloneable
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "attributeName"

  /**
   * Slot for the {@code attributeName} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#getAttributeName
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#setAttributeName
   */
  public static final Property attributeName = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code attributeName} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#attributeName
   */
  public String getAttributeName() { return getString(attributeName); }

  /**
   * Set the {@code attributeName} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#attributeName
   */
  public void setAttributeName(String v) { setString(attributeName, v, null); }

  //endregion Property "attributeName"

  //region Property "attributeValue"

  /**
   * Slot for the {@code attributeValue} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#getAttributeValue
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#setAttributeValue
   */
  public static final Property attributeValue = newProperty(Flags.READONLY, "", null);

  /**
   * Get the {@code attributeValue} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#attributeValue
   */
  public String getAttributeValue() { return getString(attributeValue); }

  /**
   * Set the {@code attributeValue} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute#attributeValue
   */
  public void setAttributeValue(String v) { setString(attributeValue, v, null); }

  //endregion Property "attributeValue"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /** The default {@link Type} instance for this class. */
  public static final Type TYPE = Sys.loadType(BOasSmartRoomAttribute.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  // The framework makes instances of a registered type through this constructor.
  public BOasSmartRoomAttribute() {}

  public BOasSmartRoomAttribute(String name, String value)
  {
    // The name and value are stored in slots, so a null argument is passed on to setString as
    // given; equals below assumes both are non-null.
    setAttributeName(name);
    setAttributeValue(value);
  }

  // This overloads rather than overrides Object.equals, so collections and callers typed as Object
  // still use identity. Both name and value must match, with case counted.
  public boolean   equals(BOasSmartRoomAttribute attr)
  {
    // Throws NullPointerException if attr is null.
    return (getAttributeName().equals(attr.getAttributeName()) && getAttributeValue().equals(attr.getAttributeValue()));
  }

  // Widens nothing; clone stays protected and simply defers to the BComponent copy.
  protected Object	clone() throws CloneNotSupportedException
  {
    return(super.clone());
  }
}
