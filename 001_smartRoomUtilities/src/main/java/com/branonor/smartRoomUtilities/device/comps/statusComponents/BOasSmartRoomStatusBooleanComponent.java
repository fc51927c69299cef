/*
 * Maps a two-state point onto the device's text protocol, where "1" means true and any other text
 * means false. The device side calls doRead with received text to fill readValue. The base
 * changed() calls doWrite when writeValue changes with ok status, and first calls
 * setBackToLinkedValue when writeValue is a link target. Writes go out through the device found by
 * OasSmartRoomUtils, and only while that device is active.
 */
package com.branonor.smartRoomUtilities.device.comps.statusComponents;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;

import java.text.MessageFormat;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "readValue",
                 type = "BStatusBoolean",
                 defaultValue = "new BStatusBoolean()",
                 flags = Flags.READONLY,
                 override = true)
@NiagaraProperty(name = "writeValue",
                 type = "BStatusBoolean",
                 defaultValue = "new BStatusBoolean()",
                 override = true)
public class BOasSmartRoomStatusBooleanComponent extends BOasSmartRoomStatusComponent
{
  /*-
   class Js
   {
     properties
     {
       readValue:BStatusBoolean { @readonly readonly; }
       writeValue: BStatusBoolean;
     }
     
     
   }
  -*/
//region /*+------------ BEGIN BAJA AUTO GENERATED CODE ------------+*/
//@formatter:off
@Override
public Type getType() { return TYPE; }
/** This property is read only: readonly */
public static final Property readValue = newProperty(Flags.READONLY, new BStatusBoolean(),null);
public static final Property writeValue = newProperty(0, new BStatusBoolean(),null);
public static final Type TYPE = Sys.loadType(BOasSmartRoomStatusBooleanComponent.class);
//@formatter:on
//endregion /*+------------ END BAJA AUTO GENERATED CODE --------------+*/



  @Override
  public void doRead(String value)
  {
    BOasSmartRoomDevice.LOG.info(MessageFormat.format("[BOasSmartRoomStatusBooleanComponent.doRead] {0} value {1} ", this.getDisplayName(null), value));

    // Only the exact text "1" gives true; "0", "true", an empty string and null all give false,
    // and the status is always ok.
    boolean retValue = "1".equals(value);
    // Setting with Context.decoding makes the base changed() return before it reaches
    // super.changed().
    this.set(readValue, new BStatusBoolean(retValue, BStatus.ok), Context.decoding);
  }

  @Override
  public void doWrite()
  {
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);

    // With no device, or an inactive one, nothing is sent.
    if (device != null && device.isActive())
    {
      String valueToSend = "";
      if (((BStatusBoolean)getWriteValue()).getValue()) {
	valueToSend = "1";
      } else {
	valueToSend = "0";
      }
      
      BOasSmartRoomDevice.LOG.fine(this.getDisplayName(null)+" BOasSmartRoomStatusBooleanComponent.doWrite "+valueToSend);
      
      // The parent component is passed along with this point and the encoded text, so a writeValue
      // of true goes out as "1".
      OasSmartRoomUtils.sendDataOrAddToCovCollector(device,this,(BComponent)getParent(),valueToSend);
    }
  }

  @Override
  public void setBackToLinkedValue()
  {
    BLink[] links = getLinks(writeValue);
    if (links.length == 0)
    {
      return;
    }
    else
    {
      // Only the first link is read, and a status source such as BStatusBoolean is unwrapped to
      // its plain value.
      BValue valueSource = links[0].getSourceComponent().get(links[0].getSourceSlotName());
      if (valueSource instanceof BStatusValue)
      {
        valueSource = ((BStatusValue) valueSource).getValueValue();
      }

      BStatusBoolean statusBooleanValue = (BStatusBoolean)getWriteValue();

      boolean valueFromLink = false;
      if (valueSource instanceof BBoolean)
      {
        valueFromLink = ((BBoolean) valueSource).getBoolean();
      }
      else if (valueSource instanceof BEnum)
      {
        // An enum counts as true only at ordinal 1.
        valueFromLink = ((BEnum) valueSource).getOrdinal() == 1;
      }
      else if (valueSource instanceof BNumber)
      {
        // Only exactly 1.0 gives true, so a number of 2 or 0.5 maps to false.
        valueFromLink = ((BNumber) valueSource).getDouble() == 1;
      }
      else
      {
        // Any other source type leaves writeValue untouched.
        return;
      }

      // Setting only on a difference matters, because setWriteValue re-enters changed(), which
      // calls this method again, finds the values equal and stops.
      if (statusBooleanValue.getValue() != valueFromLink)
      {
        // The current status is kept, so only the value follows the link source.
        setWriteValue(new BStatusBoolean(valueFromLink, statusBooleanValue.getStatus()));
      }
    }

  }
}
