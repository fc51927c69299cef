/*
 * Maps an enum point onto the device's text protocol as a decimal ordinal. doRead parses received
 * text into readValue and keeps the range already held there, so the tags stay and only the
 * ordinal changes. doWrite sends the writeValue ordinal through the device found by
 * OasSmartRoomUtils while that device is active. setBackToLinkedValue converts a boolean, enum or
 * numeric link source to an ordinal.
 */
package com.branonor.smartRoomUtilities.device.comps.statusComponents;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;

import java.text.MessageFormat;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "readValue",
    type = "BStatusEnum",
    defaultValue = "new BStatusEnum()",
    flags = Flags.READONLY,
    override = true)
@NiagaraProperty(name = "writeValue",
    type = "BStatusEnum",
    defaultValue = "new BStatusEnum()",
    override = true)
public class BOasSmartRoomStatusEnumComponent extends BOasSmartRoomStatusComponent
{
/*-
class Js
{
  properties
  {
    readValue:BStatusEnum { @readonly readonly; }
    writeValue: BStatusEnum;
  }
}
-*/

  //region /*+------------ BEGIN BAJA AUTO GENERATED CODE ------------+*/
//@formatter:off
@Override
public Type getType() { return TYPE; }
/** This property is read only: readonly */
public static final Property readValue = newProperty(Flags.READONLY, new BStatusEnum(),null);
public static final Property writeValue = newProperty(0, new BStatusEnum(),null);
public static final Type TYPE = Sys.loadType(BOasSmartRoomStatusEnumComponent.class);
//@formatter:on
//endregion /*+------------ END BAJA AUTO GENERATED CODE --------------+*/



  @Override
  public void doRead(String value)
  {
    BOasSmartRoomDevice.LOG.info(MessageFormat.format("[BOasSmartRoomStatusEnumComponent.doRead] {0} value {1} ", this.getDisplayName(null), value));

    // Text that fails to parse, or a null value, yields ordinal 0 with fault status.
    int intValue = 0;
    BStatus status = BStatus.ok;
    try
    {
      intValue = Integer.parseInt(value);
    }
    catch (Exception e)
    {
      status = BStatus.fault;
    }

    BStatusEnum statusEnum = (BStatusEnum)getReadValue();
    // The existing range is reused, and BEnumRange.NULL is used when there is none; for example,
    // "3" gives ordinal 3 in that range with ok status.
    BEnumRange enumRange = statusEnum.getEnum().getRange();
    BDynamicEnum dynamicEnum = BDynamicEnum.make(intValue, enumRange != null ? enumRange : BEnumRange.NULL);
    // Unlike the boolean point, this set uses no context, so the base changed() runs
    // super.changed() for it.
    setReadValue(new BStatusEnum(dynamicEnum, status));

  }

  @Override
  public void doWrite()
  {
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);

    // Nothing is sent when there is no device or the device is inactive.
    if (device != null && device.isActive())
    {
      // The ordinal becomes plain decimal text, so ordinal 2 is sent as "2".
      String valueToSend = "" + ((BStatusEnum)getWriteValue()).getValue().getOrdinal();
      BOasSmartRoomDevice.LOG.info(MessageFormat.format("BOasSmartRoomStatusEnumComponent doWrite {0} ",valueToSend));

      OasSmartRoomUtils.sendDataOrAddToCovCollector(device,this, (BComponent)this.getParent(),valueToSend);
    }
  }

  @Override
  public void setBackToLinkedValue()
  {
    BLink[] links = this.getLinks(BOasSmartRoomStatusEnumComponent.writeValue);
    if (links.length == 0)
    {
      return;
    }
    else
    {
      // Only the first link is used, and a status value at the source is unwrapped to its plain
      // value.
      BValue valueSource = links[0].getSourceComponent().get(links[0].getSourceSlotName());
      if (valueSource instanceof BStatusValue)
      {
        valueSource = ((BStatusValue) valueSource).getValueValue();
      }

      BStatusEnum statusEnumValue = (BStatusEnum)getWriteValue();

      int valueFromLink = 0;
      if (valueSource instanceof BBoolean)
      {
        // A boolean gives ordinal 0 for false and 1 for true.
        valueFromLink = ((BBoolean) valueSource).getOrdinal();
      }
      else if (valueSource instanceof BEnum)
      {
        valueFromLink = ((BEnum) valueSource).getOrdinal();
      }
      else if (valueSource instanceof BNumber)
      {
        // A number is taken through getInt, so 2.0 gives ordinal 2.
        valueFromLink =  ((BNumber) valueSource).getInt();
      }
      else
      {
        // Other source types leave writeValue unchanged.
        return;
      }

      // Setting only when the ordinals differ ends the re-entry through changed() after one nested
      // call.
      if (statusEnumValue.getValue().getOrdinal() != valueFromLink)
      {
        // The new value keeps the current range and status, so only the ordinal follows the link.
        setWriteValue(new BStatusEnum(BDynamicEnum.make(valueFromLink, statusEnumValue.getEnum().getRange()), statusEnumValue.getStatus()));
      }
    }

  }
}
