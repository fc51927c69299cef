/*
 * Holds the shared readValue and writeValue pair for smart-room points and routes property changes
 * to the typed subclasses. Subclasses override both slots with their own status types and
 * implement doRead, doWrite and setBackToLinkedValue. When writeValue changes outside decoding,
 * the code first pulls in a linked source value and then sends the value to the device if its
 * status is ok.
 */
package com.branonor.smartRoomUtilities.device.comps.statusComponents;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraProperties(
{
  @NiagaraProperty(name = "readValue",
    type = "BStatusValue",
    defaultValue = "new BStatusString(\"-\",BStatus.make(BStatus.NULL|BStatus.STALE))",
    flags = Flags.READONLY),
  @NiagaraProperty(name = "writeValue",
    type = "BStatusValue",
    defaultValue = "new BStatusString(\"-\",BStatus.make(BStatus.NULL|BStatus.STALE))")
})
@NiagaraType
public abstract class BOasSmartRoomStatusComponent extends BComponent
{
	/*-
  class Js
  {
    properties
    {
      readValue:BStatusValue {flags:Flags.READONLY;}
      writeValue:BStatusValue
    
    }
  }
	-*/
//region /*+------------ BEGIN BAJA AUTO GENERATED CODE ------------+*/
//@formatter:off
public BStatusValue getReadValue() { return (BStatusValue)get(readValue); }
/** Slot for the {@code readValue} property. */
public static final Property readValue = newProperty(Flags.READONLY, new BStatusString("-",BStatus.make(BStatus.NULL|BStatus.STALE)),null);
public void setReadValue(BStatusValue v) { set(readValue,v,null); }
public BStatusValue getWriteValue() { return (BStatusValue)get(writeValue); }
/** Slot for the {@code writeValue} property. */
public static final Property writeValue = newProperty(0, new BStatusString("-",BStatus.make(BStatus.NULL|BStatus.STALE)),null);
public void setWriteValue(BStatusValue v) { set(writeValue,v,null); }
public Type getType() { return TYPE; }
public static final Type TYPE = Sys.loadType(BOasSmartRoomStatusComponent.class);
//@formatter:on
//endregion /*+------------ END BAJA AUTO GENERATED CODE --------------+*/

  protected BOasSmartRoomStatusComponent()
  {
    // Both values start flagged null and stale, so nothing looks valid before the first read or
    // write.
    getReadValue().setStatus(BStatus.make(BStatus.NULL|BStatus.STALE));
    getWriteValue().setStatus(BStatus.make(BStatus.NULL|BStatus.STALE));
  }
  
  @Override
  public void changed(Property prop, Context ctx)
  {
    // ignore changes while neither running nor at steady state
    if (!isRunning() && !Sys.atSteadyState()) 
    {
      return;
    }

    // Sets made with Context.decoding, as the boolean doRead uses, return here and skip
    // super.changed().
    if (ctx == Context.decoding)
    {
      BOasSmartRoomDevice.LOG.fine(this.getDisplayName(null) + " BOasSmartRoomStatusComponent.changed Context.decoding return !!!");
      return;
    }

    if (prop.equals(writeValue))
    {
      BOasSmartRoomDevice.LOG.fine(this.getDisplayName(null) +" BOasSmartRoomStatusComponent.changed writeValue "+getWriteValue());
      // During a copy the link source is not consulted.
      if (isLinkTarget(prop) && ctx != Context.copying)
      {
        setBackToLinkedValue();
      }

      // Any status flag blocks the write, including the null and stale flags set in the
      // constructor.
      if (getWriteValue().getStatus() == BStatus.ok)
      {
        doWrite();
      }
    }

    super.changed(prop, ctx);
  }

  // Receives raw text from the device and stores the parsed result in readValue.
  public abstract void doRead(String value);

  public abstract void doWrite();

  // Brings writeValue in line with the value at the source of its first link.
  public abstract void setBackToLinkedValue();
}
