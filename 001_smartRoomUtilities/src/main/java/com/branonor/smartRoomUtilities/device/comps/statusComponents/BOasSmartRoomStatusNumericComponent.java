/*
 * Maps a numeric point onto the device's text protocol as decimal text. doRead parses received
 * text into readValue. doWrite sends writeValue through the device found by OasSmartRoomUtils
 * while that device is active. setBackToLinkedValue copies a numeric, boolean or enum link source
 * into writeValue as a double.
 */
package com.branonor.smartRoomUtilities.device.comps.statusComponents;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;

import java.text.MessageFormat;

import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BLink;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(name = "readValue",
                 type = "BStatusNumeric",
                 defaultValue = "new BStatusNumeric()",
                 flags = Flags.READONLY,
                 override = true)
@NiagaraProperty(name = "writeValue",
                 type = "BStatusNumeric",
                 defaultValue = "new BStatusNumeric()",
                 override = true)
public class BOasSmartRoomStatusNumericComponent extends BOasSmartRoomStatusComponent
{
  /*-
   class Js
   {
     properties
     {
       readValue:BStatusNumeric { @readonly readonly; }
       writeValue: BStatusNumeric;
     }
   }
  -*/
//region /*+------------ BEGIN BAJA AUTO GENERATED CODE ------------+*/
//@formatter:off
@Override
public Type getType() { return TYPE; }
/** This property is read only: readonly */
public static final Property readValue = newProperty(Flags.READONLY, new BStatusNumeric(),null);
public static final Property writeValue = newProperty(0, new BStatusNumeric(),null);
public static final Type TYPE = Sys.loadType(BOasSmartRoomStatusNumericComponent.class);
//@formatter:on
//endregion /*+------------ END BAJA AUTO GENERATED CODE --------------+*/



  @Override
  public void doRead(String value)
  {
    BOasSmartRoomDevice.LOG.info(MessageFormat.format("[BOasSmartRoomStatusNumericComponent.doRead] {0} value {1} ", this.getDisplayName(null), value));

    // Unparsable text or null yields 0.0 with fault status, so it is not taken for a real zero
    // reading.
    double retVal = 0.0;
    BStatus status = BStatus.ok;
    try
    {
      // Double.parseDouble accepts forms such as "21.5" or "-3e2", and "21.5" gives 21.5 with ok
      // status.
      retVal = Double.parseDouble(value);
    }
    catch (Exception e)
    {
      status = BStatus.fault;
    }

    // This set uses no context, so the base changed() runs super.changed() for it.
    setReadValue(new BStatusNumeric(retVal, status));
  }

  @Override
  public void doWrite()
  {
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);

    // Java's double text form is used, so 20 is sent as "20.0" and 21.5 as "21.5"; the text is
    // built and logged even when the device is absent or inactive.
    String valueToSend = ""+((BStatusNumeric)getWriteValue()).getValue();
    BOasSmartRoomDevice.LOG.fine(MessageFormat.format("{0}BOasSmartRoomStatusNumericComponent.doWrite {1}", this.getDisplayName(null),valueToSend));

    // Only an existing, active device receives the value.
    if (device != null && device.isActive())
    {
      OasSmartRoomUtils.sendDataOrAddToCovCollector(device,this, (BComponent)this.getParent(),valueToSend);
    }
  }

  @Override
  public void setBackToLinkedValue()
  {
    BLink[] links = this.getLinks(BOasSmartRoomStatusNumericComponent.writeValue);
    if (links.length == 0)
    {
      return;
    }
    else
    {
      // Only the first link is read, and a status value at the source is unwrapped first.
      BValue valueSource = links[0].getSourceComponent().get(links[0].getSourceSlotName());
      if (valueSource instanceof BStatusValue)
      {
        valueSource = ((BStatusValue) valueSource).getValueValue();
      }

      BStatusNumeric statusNumericValue = (BStatusNumeric)getWriteValue();

      double valueFromLink = 0;
      if (valueSource instanceof BNumber)
      {
        valueFromLink = ((BNumber) valueSource).getDouble();
      }
      else if (valueSource instanceof BBoolean)
      {
        // A boolean maps to 0 or 1 by its ordinal.
        valueFromLink =  ((BBoolean) valueSource).getOrdinal();
      }
      else if (valueSource instanceof BEnum)
      {
        // An enum gives its ordinal, so ordinal 3 becomes 3.0.
        valueFromLink =  ((BEnum) valueSource).getOrdinal();
      }
      else
      {
        // Any other source type leaves writeValue as it is.
        return;
      }

      // The comparison is exact, so any difference, however small, triggers a set; that set
      // re-enters changed() once and stops there when the values match.
      if (statusNumericValue.getValue() != valueFromLink)
      {
        // The status is carried over from the current writeValue, and only the number changes.
        setWriteValue(new BStatusNumeric( valueFromLink, statusNumericValue.getStatus()));
      }
    }
  }
}
