/*
 * Links a named virtual room to the device's heat area and heat control that share its number. On
 * start it limits virtualRoomNr to the device's heat zone range. Setting virtualRoomNr invokes the
 * asynchronous createVirtualRoom action. Its handler sends the room's XML to the device and, on an
 * OK response, sets statusInfo to "Connected" and raises a restart notification. The statusInfo
 * change runs back through changed(): "Connected" hides the action and stores ords to the matching
 * heat components. Any other text clears those ords and shows the action again. statusInfo is
 * therefore the shared state that drives linking.
 */
package com.branonor.smartRoomUtilities.device.comps;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomNotification;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;
import com.tridium.util.ContextThread;

import java.util.logging.Level;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperties({
  // Starts as "- " with stale status; only the exact text "Connected" is treated as linked by
  // changed().
  @NiagaraProperty(
    name = "statusInfo",
    type = "BStatusString",
    defaultValue = "new BStatusString(\"- \", BStatus.stale)",
    flags = Flags.SUMMARY | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "virtualRoomNr",
    type = "int",
    defaultValue = "0",
    flags = Flags.SUMMARY
  ),
  @NiagaraProperty(
    name = "heatAreaOrd",
    type = "BOrd",
    defaultValue = "BOrd.NULL",
    flags = Flags.SUMMARY | Flags.READONLY
  ),
  @NiagaraProperty(
    name = "heatControlOrd",
    type = "BOrd",
    defaultValue = "BOrd.NULL",
    flags = Flags.SUMMARY | Flags.READONLY
  )
})
@NiagaraAction(
  name = "createVirtualRoom",
  flags = Flags.HIDDEN | Flags.ASYNC
)
public class BOasSmartRoomVirtualRoom extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "statusInfo"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code statusInfo} property.
   * @see #getStatusInfo
   * @see #setStatusInfo
   */
  public static final Property statusInfo = newProperty(Flags.SUMMARY | Flags.READONLY, new BStatusString("- ", BStatus.stale),null);
  
  /**
   * Get the {@code statusInfo} property.
   * @see #statusInfo
   */
  public BStatusString getStatusInfo() { return (BStatusString)get(statusInfo); }
  
  /**
   * Set the {@code statusInfo} property.
   * @see #statusInfo
   */
  public void setStatusInfo(BStatusString v) { set(statusInfo, v, null); }

////////////////////////////////////////////////////////////////
// Property "virtualRoomNr"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code virtualRoomNr} property.
   * @see #getVirtualRoomNr
   * @see #setVirtualRoomNr
   */
  public static final Property virtualRoomNr = newProperty(Flags.SUMMARY, 0,null);
  
  /**
   * Get the {@code virtualRoomNr} property.
   * @see #virtualRoomNr
   */
  public int getVirtualRoomNr() { return getInt(virtualRoomNr); }
  
  /**
   * Set the {@code virtualRoomNr} property.
   * @see #virtualRoomNr
   */
  public void setVirtualRoomNr(int v) { setInt(virtualRoomNr, v, null); }

////////////////////////////////////////////////////////////////
// Property "heatAreaOrd"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code heatAreaOrd} property.
   * @see #getHeatAreaOrd
   * @see #setHeatAreaOrd
   */
  public static final Property heatAreaOrd = newProperty(Flags.SUMMARY | Flags.READONLY, BOrd.NULL,null);
  
  /**
   * Get the {@code heatAreaOrd} property.
   * @see #heatAreaOrd
   */
  public BOrd getHeatAreaOrd() { return (BOrd)get(heatAreaOrd); }
  
  /**
   * Set the {@code heatAreaOrd} property.
   * @see #heatAreaOrd
   */
  public void setHeatAreaOrd(BOrd v) { set(heatAreaOrd, v, null); }

////////////////////////////////////////////////////////////////
// Property "heatControlOrd"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code heatControlOrd} property.
   * @see #getHeatControlOrd
   * @see #setHeatControlOrd
   */
  public static final Property heatControlOrd = newProperty(Flags.SUMMARY | Flags.READONLY, BOrd.NULL,null);
  
  /**
   * Get the {@code heatControlOrd} property.
   * @see #heatControlOrd
   */
  public BOrd getHeatControlOrd() { return (BOrd)get(heatControlOrd); }
  
  /**
   * Set the {@code heatControlOrd} property.
   * @see #heatControlOrd
   */
  public void setHeatControlOrd(BOrd v) { set(heatControlOrd, v, null); }

////////////////////////////////////////////////////////////////
// Action "createVirtualRoom"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code createVirtualRoom} action.
   * @see #createVirtualRoom()
   */
  public static final Action createVirtualRoom = newAction(Flags.HIDDEN | Flags.ASYNC,null);
  
  /**
   * Invoke the {@code createVirtualRoom} action.
   * @see #createVirtualRoom
   */
  public void createVirtualRoom() { invoke(createVirtualRoom, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasSmartRoomVirtualRoom.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/


  @Override
  public void started() throws Exception
  {
    // The upper limit comes from the device at start time, so with a maximum heat zone number of 8
    // the facets allow whole numbers 1 to 8 with no decimals.
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);
    int number = device.getMaxHeatZoneNumber();
    BFacets facets = BFacets.makeNumeric(null, BInteger.make(0), BInteger.make(1), BInteger.make(number));
    setFacets(virtualRoomNr, facets);
  }
  
  @Override
  public void changed(Property property, Context context)
  {
    // Property writes made before the component is running, such as values loaded at startup,
    // trigger neither linking nor room creation.
    if (!isRunning())
      return;
    
    if(property.equals(statusInfo))
    {
      BStatusString statusString = getStatusInfo();
      // Setting the status on the current value keeps the text and only corrects its status flag
      // to match the text.
      if(statusString.getValue().equals("Connected"))
      {
        getStatusInfo().setStatus(BStatus.ok);
        // Once connected the action is hidden so it cannot be triggered again from the UI, and
        // linking uses the current virtualRoomNr.
        setFlags(createVirtualRoom, getFlags(createVirtualRoom) | Flags.HIDDEN);// hide action
        updateLinkToHeatingComponents(getVirtualRoomNr());
      }
      else
      {
        // Any status other than "Connected" drops both heat component ords and shows the action
        // again so creation can be retried.
        getStatusInfo().setStatus(BStatus.stale);
        setHeatAreaOrd(BOrd.NULL);
        setHeatControlOrd(BOrd.NULL);
        setFlags(createVirtualRoom, getFlags(createVirtualRoom) & ~Flags.HIDDEN);// show action
      }
    }
    else if(property.equals(virtualRoomNr))
    {
      // create Virtual Room
      createVirtualRoom();
    }
  }

  // Handler for the createVirtualRoom action; the action carries the ASYNC flag, so the device
  // round trip does not run inside the changed() call that triggered it.
  public void doCreateVirtualRoom()
  {
    int heatAreaId = getVirtualRoomNr();
    // The default number 0, or any negative number, sends nothing and leaves the status as it was.
    if(heatAreaId > 0)
    {
      BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);   
      String dataToSend = OasXmlDomWriter.createXmlVirtualRoom(heatAreaId);
      if(dataToSend != null)
      {
        try
        {
          // The device's reply decides success; any exception thrown here or in the status update
          // is only logged as a warning below.
          String commandResponse = OasSmartRoomUtils.sendChangedData(device, BString.make(dataToSend));
          if(OasSmartRoomUtils.isCommandResponseOK(commandResponse))
          {
            // Writing statusInfo fires changed(), which hides the action and links the heat area
            // and heat control with the same number.
            setStatusInfo(new BStatusString("Connected", BStatus.ok));
            
            try
            {
              BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
              notify.add("strNotifyType", BString.make("restartBase"));
              notify.add("strNotifyContent", BString.make(BOasSmartRoomNotification.restartBaseStation));
              // A failed notification is only logged at FINE level and does not undo the Connected
              // status already set.
              notify.raise(!(Thread.currentThread() instanceof ContextThread));
            } 
            catch (Exception e)
            {
              if (BOasSmartRoomDevice.LOG.isLoggable(Level.FINE))
                BOasSmartRoomDevice.LOG.fine("BOasSmartRoomDevice: Not possible to raise a notification: " + e.getMessage());
            }
          }
          else
          {
            // A rejected command leaves statusInfo unchanged, so the action stays as it was and
            // nothing is linked.
            BOasSmartRoomDevice.LOG.warning("Can not Create the Virtual Room. Error!!!! " + commandResponse);
          }     
        } 
        catch (Exception e)
        {
          BOasSmartRoomDevice.LOG.warning("Can not Create the Virtual Room. Error!!!! " + e);
        } 

      }
    }
  }
  

  // Scans every heat area and heat control for the given number; ids of 0 or below never match,
  // and if several children share the number the last one scanned sets the stored ord.
  private void updateLinkToHeatingComponents(int id)
  {
    BOasSmartRoomDevice device = OasSmartRoomUtils.getDevice(this);

    BOasSmartRoomHeatArea[] heatAreas = device.getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
    if(heatAreas != null && heatAreas.length > 0)
    {
      for(BOasSmartRoomHeatArea heatArea : heatAreas)
      {
        int heatAreaId = heatArea.getHeatAreaNumber();
        if(heatAreaId > 0 && heatAreaId == id)
        {
          // The matching heat area takes this component's name, with slot-path escapes removed, as
          // its display name.
          heatArea.setHeatAreaName(SlotPath.unescape(getName()));
          // The child's slot path is resolved relative to this component to get an absolute ord
          // that the read-only ord property can store.
          BOrd heatAreaOrd = heatArea.getSlotPathOrd().resolve(this).getOrd();
          // Clears only the HIDDEN bit on the matched child's slot inside the heat area container
          // and keeps its other flags, so the linked heat area becomes visible.
          device.getHeatAreas().setFlags(device.getHeatAreas().getSlot(heatArea.getName()),
                                         device.getHeatAreas().getFlags(device.getHeatAreas().getSlot(heatArea.getName())) & ~Flags.HIDDEN);
          setHeatAreaOrd(heatAreaOrd);
        }

      }
    }

    // Heat controls are matched the same way but are not renamed; only their slot is unhidden and
    // their ord is stored.
    BOasSmartRoomHeatControl[] heatControls = device.getHeatControls().getChildren(BOasSmartRoomHeatControl.class);
    if(heatControls != null && heatControls.length > 0)
    {
      for(BOasSmartRoomHeatControl heatControl : heatControls)
      {
        int heatControlId = heatControl.getHeatControlNumber();
        if(heatControlId > 0 && heatControlId == id)
        {
          BOrd heatControlOrd = heatControl.getSlotPathOrd().resolve(this).getOrd();
          device.getHeatControls().setFlags(device.getHeatControls().getSlot(heatControl.getName()),
                                            device.getHeatControls().getFlags(device.getHeatControls().getSlot(heatControl.getName())) & ~Flags.HIDDEN);
          setHeatControlOrd(heatControlOrd);
        }

      }
    }
  }
}
