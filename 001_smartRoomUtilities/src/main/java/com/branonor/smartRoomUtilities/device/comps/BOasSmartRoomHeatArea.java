package com.branonor.smartRoomUtilities.device.comps;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusNumericComponent;
import com.branonor.smartRoomUtilities.http.OasHttpSet;
import com.branonor.smartRoomUtilities.utils.BOasHeatAreaControlMode;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;

import java.text.MessageFormat;

import javax.baja.agent.BPxView;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.LinkCheck;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * BOasSmartRoomHeatArea - Smart HeatZone
 * 
 */
@NiagaraType
@NiagaraProperties(
{
  @NiagaraProperty(
    name = "setpointLoopDelay",
    type = "BRelTime",
    defaultValue = "BRelTime.make(300000)",
    flags = Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "ioDeviceType",
    type = "int",    
    defaultValue = "0",
    flags = Flags.HIDDEN
  ),
  @NiagaraProperty(
    name = "config",
    type = "baja:PxView",
    defaultValue = "new BPxView(BOrd.make(\"local:|module://oasSmartRoomUtilities/res/px/HeatZone.px\"))"
  ),
  @NiagaraProperty(
    name = "controlMode",
    type = "BOasHeatAreaControlMode",
    defaultValue = "BOasHeatAreaControlMode.DEFAULT"
  )
})
@NiagaraAction
(
  name = "sendSetPoint",
  flags = Flags.HIDDEN|Flags.ASYNC
)
public class BOasSmartRoomHeatArea extends BOasSmartRoomProperty
{
  //region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //region Property "setpointLoopDelay"

  /**
   * Slot for the {@code setpointLoopDelay} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#getSetpointLoopDelay
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#setSetpointLoopDelay
   */
  public static final Property setpointLoopDelay = newProperty(Flags.HIDDEN, BRelTime.make(300000), null);

  /**
   * Get the {@code setpointLoopDelay} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#setpointLoopDelay
   */
  public BRelTime getSetpointLoopDelay() { return (BRelTime)get(setpointLoopDelay); }

  /**
   * Set the {@code setpointLoopDelay} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#setpointLoopDelay
   */
  public void setSetpointLoopDelay(BRelTime v) { set(setpointLoopDelay, v, null); }

  //endregion Property "setpointLoopDelay"

  //region Property "ioDeviceType"
  
  public static final Property ioDeviceType = newProperty(Flags.HIDDEN, 0, null);
  
  public int getIoDeviceType() { return getInt(ioDeviceType); }
  public void setIoDeviceType(int v) { setInt(ioDeviceType, v, null);}

  //endregion  Property "ioDeviceType"

  //region Property "config"

  /**
   * Slot for the {@code config} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#getConfig
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#setConfig
   */
  public static final Property config = newProperty(0, new BPxView(BOrd.make("local:|module://oasSmartRoomUtilities/res/px/HeatZone.px")), null);

  /**
   * Get the {@code config} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#config
   */
  public BPxView getConfig() { return (BPxView)get(config); }

  /**
   * Set the {@code config} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#config
   */
  public void setConfig(BPxView v) { set(config, v, null); }

  //endregion Property "config"

  
  //region Property "controlMode"
  
  /**
   * Slot for the {@code controlMode} property
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#getControlMode
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#setControlMode
   */
  public static final Property controlMode = newProperty(0, BOasHeatAreaControlMode.DEFAULT, null);
  
  /**
   * Get the {@code controlMode} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#controlMode
   */
  public BOasHeatAreaControlMode getControlMode() { return (BOasHeatAreaControlMode)get(controlMode); }
  
  /**
   * Set the {@code controlMode} property.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#controlMode
   */
  public void setControlMode(BOasHeatAreaControlMode v) { set(controlMode, v, null); }
  
  //endregion Property "controlMode"
  
  
  //region Action "sendSetPoint"

  /**
   * Slot for the {@code sendSetPoint} action.
   * @see com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea#sendSetPoint()
   */
  public static final Action sendSetPoint = newAction(Flags.HIDDEN|Flags.ASYNC, null);

  /** Invoke the {@code sendSetPoint} action. */
  public void sendSetPoint() { invoke(sendSetPoint, null, null); }

  //endregion Action "sendSetPoint"

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /** The default {@link Type} instance for this class. */
  public static final Type TYPE = Sys.loadType(BOasSmartRoomHeatArea.class);

  //endregion Type

  //endregion /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public void started() throws Exception
  {
    // The ticket guard keeps a restart from scheduling a second periodic sendSetPoint; with the
    // default delay of 300000 ms the setpoint goes out every five minutes.
    if (sendSetPointTicket == null)
    {
      // sendSetPoint cyclic
      sendSetPointTicket = Clock.schedulePeriodically(this, getSetpointLoopDelay(), sendSetPoint, null);
    }
  }

  //region changed()

  public void changed(Property property, Context context)
  {
    BOasSmartRoomDevice.LOG.fine(MessageFormat.format("BOasSmartRoomHeatArea.changed property {0} context {1}", property, context));
    
    // Changes are ignored while the component is stopped or the station is still starting.
    if (!isRunning() || !Sys.atSteadyState())
    {
      return;
    }
    // Values restored while decoding must not trigger rescheduling or the day-mode override.
    if (context == Context.decoding) { return; }

    if (property.equals(setpointLoopDelay))
    {
      // A change of delay cancels the running ticket before scheduling a new one, so only one loop
      // runs. The component is running here, so started() has made the ticket.
      sendSetPointTicket.cancel();
      sendSetPointTicket = Clock.schedulePeriodically(this, getSetpointLoopDelay(), sendSetPoint, null);
    }

    else if (property.equals(connected))
    {
      // A disconnected heat area forgets its IO device id, which returns to 0.
      if (getConnected() == false)
      {
        setIoDeviceId(0);
        BOasSmartRoomDevice.LOG.fine(getDisplayName(context) + ".changed heatArea not connected setIoDevice  to 0 ");
      }

    }
    
    else if (property.getName().equals("operationMode"))
    {
      // Always override operation mode to day!
      
      // Assumes operationMode holds a BStatusEnum whose value is a BDynamicEnum; any other type
      // throws ClassCastException.
      BStatusEnum heatAreaOpMode = (BStatusEnum)get("operationMode");
      if (heatAreaOpMode.getStatus().isValid())
      {
        BDynamicEnum enumHeatAreaOpMode = heatAreaOpMode.getValue();
        int opMode = enumHeatAreaOpMode.getOrdinal();
        if (opMode != OPERATION_MODE_DAY)
        {
          // The operation mode is forced back to day (ordinal 1), keeping the enum range and
          // status. Setting it with Context.NULL runs changed again, but the ordinal then equals
          // day, so it stops after one more pass.
          BStatusEnum newHeatAreaOpMode = new BStatusEnum(BDynamicEnum.make(OPERATION_MODE_DAY, enumHeatAreaOpMode.getRange()),
                                                          heatAreaOpMode.getStatus());
          set("operationMode", newHeatAreaOpMode, Context.NULL);
        }
      }
    }
    
    else if (property.equals(controlMode))
    {
      // A new control mode makes the device recheck nominal values across its heat areas.
      BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);
      if (device != null)
        device.checkNominalValues();      
    }

    // The parent class handles every property as well, including the ones dealt with above.
    super.changed(property, context);
  }

  //endregion

  //region public setHeatAreaName(String name)

  public void setHeatAreaName(String name)
  {
    // heatAreaName is a dynamic slot; when it is absent the call does nothing.
    Property prop = getProperty("heatAreaName");
    if (prop != null)
      ((BStatusString) get(prop)).setValue(name);
  }

  //endregion

  //region public void doSendSetPoint()

  public void doSendSetPoint()
  {
    // Action body for sendSetPoint, run by the periodic ticket and by manual invocation.
    cyclicSendSetpoint();
  }

  //endregion

  //region public int getHeatAreaNumber()

  public int getHeatAreaNumber()
  {
    // Returns 0 when the nr slot is missing or its status is null; the double value is cut to int.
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

  //endregion

  //region  public boolean isVirtual()

  public boolean isVirtual() { return virtual; }

  //endregion

  //region void setVirtual(boolean)

  public void setVirtual(boolean value) { this.virtual = value; }

  //endregion
  
  //region boolean isAnalogIoDevice
  
  public boolean isAnalogIoDevice()
  {
    // IO device types 1 and 3 count as analog; both skip the cyclic setpoint.
    return (getIoDeviceType() == 1 || getIoDeviceType() == 3); 
  }
  
  //endregion
  
  public BOrd getHeatAreaOrd()
  {
    BOrd heatAreaOrd = BOrd.DEFAULT;
    try
    {
      // Falls back to BOrd.DEFAULT and logs a warning when the slot path cannot be resolved.
      heatAreaOrd = getSlotPathOrd().resolve(this).getOrd();
    }
    catch (Exception exception)
    {
      BOasSmartRoomDevice.LOG.warning(MessageFormat.format("BOasSmartRoomHeatArea.getHeatAreaOrd exception {0}", exception.getMessage()));
    }
    
    return heatAreaOrd;
  }
  
  //region public setIoDeviceId(int ioDeviceId)
  
  public void setIoDeviceId(int id) { ioDeviceId = id; }
  
  //endregion
  
  //region public int getIoDeviceId()
  
  public int getIoDeviceId() { return ioDeviceId; }
  
  //endregion
  
  //region private: methods

  //region private void cyclicSendSetpoint()

  private void cyclicSendSetpoint()
  {
    // A setpoint is posted only when a device exists and is enabled, not down, active and not
    // faulty, and the setpoint is non-null with a non-null status.
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);
    BOasSmartRoomDevice.LOG.fine("BOasSmartRoomHeatArea.cyclicSendSetpoint HeatAreaId: "+getHeatAreaNumber() + " has an IoDeviceType "+getIoDeviceType());
    if (device != null && device.getEnabled() && !device.isDown()) // don't send the setpoint in down state of device.
    {
      // No cyclic setpoint for IO device type -1 or analog IO devices
      if (getIoDeviceType() == -1 || isAnalogIoDevice())
      {
        BOasSmartRoomDevice.LOG.info("BOasSmartRoomHeatArea.cyclicSendSetpoint HeatAreaId"+getHeatAreaNumber() + " don't send cyclically the setpoint value. Analog IODevice!!!");
        return;
      } 
      BStatusNumeric setpoint = null;
      // targetTemperature is either a plain BStatusNumeric or a status component; in the second
      // case its write value is what gets sent.
      if (get("targetTemperature") instanceof BStatusNumeric)
      {
        setpoint = (BStatusNumeric)get("targetTemperature");
      }
      else
      {
        BOasSmartRoomStatusNumericComponent targetTempComp = (BOasSmartRoomStatusNumericComponent)get("targetTemperature");
        setpoint = (BStatusNumeric)targetTempComp.getWriteValue();
      }

      // send the setpoint only while the device is active and not in fault
      // state
      if (device.isActive() && !device.isFault() && setpoint != null
          && !setpoint.getStatus().isNull())
      {
        // Number values go out via Java string concatenation of a double, e.g. 21.5 gives "21.5"
        // and 21 gives "21.0".
        String setpointValue = "" + setpoint.getValue();
        String heatAreaNumber = "" + ((BStatusNumeric)this.get("nr")).getNumeric();

        DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
        String toSend = null;
        try
        {
          DocumentBuilder icBuilder = icFactory.newDocumentBuilder();
          Document doc = icBuilder.newDocument();
          doc.setXmlStandalone(true);

          // The body has the form Devices/Device/ID plus HEATAREA nr=.../T_TARGET, with one heat
          // area and one value.
          Element devicesElement = doc.createElement("Devices");
          doc.appendChild(devicesElement);

          Element deviceElement = doc.createElement("Device");
          Element idNode = doc.createElement("ID");
          idNode.appendChild(doc.createTextNode(OasSmartRoomUtils.getDeviceId(this)));
          deviceElement.appendChild(idNode);

          String currentTag = "HEATAREA";

          Element thisElement = doc.createElement(currentTag);
          thisElement.setAttribute("nr", heatAreaNumber);
          Element changedElement = doc.createElement("T_TARGET");
          changedElement.appendChild(doc.createTextNode(setpointValue));
          thisElement.appendChild(changedElement);

          deviceElement.appendChild(thisElement);
          devicesElement.appendChild(deviceElement);

          toSend = OasXmlDomWriter.getStringFromDocument(doc);
        }
        catch (Exception e)
        {
          // If building the XML fails, toSend stays null and nothing is posted.
          e.printStackTrace();
        }
        if (toSend != null)
        {
          try
          {
            // A failed post is only logged; the next tick tries again.
            OasHttpSet.post(device.getTargetAddress(),toSend);
          }
          catch (Exception e)
          {
            BOasSmartRoomDevice.LOG.warning("can not send the Setpoint value of the heatArea "+ getHeatAreaNumber()+ " in the SyBusDevice " + device.getDisplayName(null) + " " + e.getMessage());
          }
        }
      }
    }
  }

  //endregion
  
  //region public void checkNominalValues()
  
  public void checkNominalValues()
  {
    // Builds its prefix before the null check below, so a heat area without a device throws here,
    // outside the try.
    String msgPrefix = OasSmartRoomUtils.getDevice(this).getDisplayName(null) + "." + getDisplayName(null) + ".checkNominalValues";
    BOasSmartRoomDevice.LOG.info(msgPrefix);

    try
    {
      // Skip heat areas without parent or hidden in their parent
      BComplex parent = getParent();
      if ((parent == null) || ((parent.getFlags(getPropertyInParent()) & Flags.HIDDEN) == Flags.HIDDEN))
        return;
      
      final BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);
      if (device == null)
        return;
      
      // Skip disabled, down or faulty devices
      if (device.getEnabled() == false || device.isDisabled() || device.isDown() || device.isFault())
        return;
      
      // Nominal values are enforced only in control mode.
      if (!getControlMode().equals(BOasHeatAreaControlMode.control))
        return;
      
      final BValue valueOpMode = get("operationMode");
      if ((valueOpMode instanceof BStatusEnum) == false)
        return;

      BStatusEnum heatAreaOpMode = (BStatusEnum)valueOpMode;
      if (heatAreaOpMode.getStatus().isValid() == false)
        return;
      
      BDynamicEnum enumHeatAreaOpMode = heatAreaOpMode.getValue();
      int opMode = enumHeatAreaOpMode.getOrdinal();
      
      // bring operation mode back to day
      if (opMode != OPERATION_MODE_DAY)
      {
         BOasSmartRoomDevice.LOG.info(MessageFormat.format("{0} set operation mode to day (ordinal {1}, remote {2})", msgPrefix, OPERATION_MODE_DAY, opMode));
         // Context.copying is used here, unlike changed(), where Context.NULL is used.
         BStatusEnum newHeatAreaOpMode = new BStatusEnum(BDynamicEnum.make(OPERATION_MODE_DAY, enumHeatAreaOpMode.getRange()), heatAreaOpMode.getStatus()); 
         set("operationMode", newHeatAreaOpMode, Context.copying);
      }
      
      // Reached only after every guard above has passed; the three status components are then set
      // back to their linked values.
      checkStatusComponentsNominalValues();
    }
    
    catch (Exception e)
    {
      BOasSmartRoomDevice.LOG.info(msgPrefix + " Failed to checkNominalValues: " + e.getMessage());
    }
  }
  
  //endregion
  
  //region private void checkStatusComponentsNominalValues()
  
  private void checkStatusComponentsNominalValues()
  {
    // Assumes all three slots exist and are status components; otherwise a ClassCastException or
    // NullPointerException ends in the catch of checkNominalValues.
    BOasSmartRoomStatusComponent statusComponent = (BOasSmartRoomStatusComponent)get("targetTemperature"); 
    statusComponent.setBackToLinkedValue();
    statusComponent = (BOasSmartRoomStatusComponent)get("heatingSystem");
    statusComponent.setBackToLinkedValue();
    statusComponent = (BOasSmartRoomStatusComponent)get("targetTemperatureCanBeSetAtTheRoomControlUnit");
    statusComponent.setBackToLinkedValue();    
  }
  
  //endregion
  
  //region doCheckLink
  
  protected LinkCheck doCheckLink(BComponent source, Slot sourceSlot, Slot targetSlot, Context cx)        
  {
    BOasSmartRoomDevice.LOG.info(MessageFormat.format("BOasSmartRoomHeatArea: doCheckLink: src {0} / SS {1} / TS {2}", source, sourceSlot, targetSlot));
    
    if (targetSlot.getName().equals("actualTemperature"))
    {
      if (sourceSlot.isProperty())
      {
        // A numeric source whose status is not valid is refused.
        BValue sourceValue = source.get(sourceSlot.asProperty());
        if (sourceValue instanceof BStatusNumeric)
        {
          BStatus bs = ((BStatusNumeric)sourceValue).getStatus();
          if (!bs.isValid())
          {
            BOasSmartRoomDevice.LOG.info("BOasSmartRoomHeatArea: doCheckLink: invalid ");
            return(LinkCheck.makeInvalid("Object not an instance of ??"));
          }
        }
      }
    }
    BOasSmartRoomDevice.LOG.info("BOasSmartRoomHeatArea: doCheckLink: valid ");
    return(LinkCheck.makeValid());
  }
  
  //endregion
  
  public void deleteTargetLinks()
  {
    Slot slot = getSlot("targetTemperature");
    deleteLink(slot);
    
    slot = getSlot(controlMode.getName());
    deleteLink(slot);
  }
  
  // Removes every link on the given slot from the component it targets, deactivating each one
  // first.
  private void deleteLink(Slot slot)
  {
    BLink[] srcDataLinks = getLinks(slot);
    for(BLink link : srcDataLinks) 
    {
      link.deactivate();
      BComponent targetComponent = link.getTargetComponent();
      if(targetComponent != null)
      {
        targetComponent.remove(link.getName());
      }
    }
  }
  
  //endregion

  //region fields
  
  private Clock.Ticket sendSetPointTicket = null;
  // The virtual flag and ioDeviceId are plain fields, not slots, so they are not saved and start
  // at false and 0 after a restart.
  private boolean      virtual             = false;
  private int          ioDeviceId          = 0;
  
  // Ordinal of the day entry in the operationMode enum.
  private static final int OPERATION_MODE_DAY = 1;

  //endregion

}
