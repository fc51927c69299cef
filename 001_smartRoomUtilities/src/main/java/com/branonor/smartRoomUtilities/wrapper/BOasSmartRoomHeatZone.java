package com.branonor.smartRoomUtilities.wrapper;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea;
import com.branonor.smartRoomUtilities.utils.BOasHeatAreaControlMode;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BLink;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.util.BWsAnnotation;

/**
 * Mirror of one heat area. Setting heatAreaOrd links the area's name, id, temperatures, state and
 * control mode into the properties here, and clearing it unlinks them.
 */
@NiagaraType
@NiagaraProperties({
  // Each mirrored value defaults to null status until a heat area is linked.
  @NiagaraProperty(
    name = "heatZoneId",
    type = "BStatusNumeric",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "heatZoneName",
    type = "BStatusString",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusString(\"- \", BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "actualTemperature",
    type = "BStatusNumeric",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)",
    facets = @Facet("BFacets.makeInt(BUnit.getUnit(\"celsius\"), 5, 30)")
  ),
  @NiagaraProperty(
    name = "targetTemperature",
    type = "BStatusNumeric",
    flags = Flags.SUMMARY,
    facets = @Facet("BFacets.makeInt(BUnit.getUnit(\"celsius\"), 5, 30)"),
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "heatZoneState",
    type = "BStatusBoolean",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusBoolean(false, BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "heatZoneMode",
    type = "BOasHeatAreaControlMode",
    flags = Flags.SUMMARY,
    defaultValue = "BOasHeatAreaControlMode.DEFAULT"
  ),
  @NiagaraProperty(
    name = "heatAreaOrd",
    type = "BOrd",
    defaultValue = "BOrd.NULL"
  ),
  @NiagaraProperty(
    name = "wsAnnotation",
    type = "BWsAnnotation",
    flags = Flags.HIDDEN | Flags.READONLY,
    defaultValue = "BWsAnnotation.make(1,1,15,0)"
  )
})
public class BOasSmartRoomHeatZone extends BComponent
{

  /*+ ---------------------- END BAJA AUTO GENERATED CODE --------------------- +*/

//region Properties
  // ---------------------------------------------------------------------
  // Properties
  // ---------------------------------------------------------------------

  /*- ---------------------- BEGIN BAJA AUTO GENERATED CODE --------------------- -*/

  //region Property "heatZoneId"

  /**
   * Slot for the {@code heatZoneId} property.
   * @see #getHeatZoneId
   * @see #setHeatZoneId
   */
  public static final Property heatZoneId = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus),  null);

  /**
   * Get the {@code heatZoneId} property.
   * @see #heatZoneId
   */
  public BStatusNumeric getHeatZoneId() { return (BStatusNumeric)get(heatZoneId); }

  /**
   * Set the {@code heatZoneId} property.
   * @see #heatZoneId
   */
  public void setHeatZoneId(BStatusNumeric v) { set(heatZoneId, v, null); }

  //endregion Property "heatZoneId"

  //region Property "heatZoneName"

  /**
   * Slot for the {@code heatZoneName} property.
   * @see #getHeatZoneName
   * @see #setHeatZoneName
   */
  public static final Property heatZoneName = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusString("- ", BStatus.nullStatus),  null);

  /**
   * Get the {@code heatZoneName} property.
   * @see #heatZoneName
   */
  public BStatusString getHeatZoneName() { return (BStatusString)get(heatZoneName); }

  /**
   * Set the {@code heatZoneName} property.
   * @see #heatZoneName
   */
  public void setHeatZoneName(BStatusString v) { set(heatZoneName, v, null); }

  //endregion Property "heatZoneName"

  //region Property "actualTemperature"

  /**
   * Slot for the {@code actualTemperature} property.
   * @see #getActualTemperature
   * @see #setActualTemperature
   */
  public static final Property actualTemperature = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus),  BFacets.makeInt(BUnit.getUnit("celsius"), 5, 30));

  /**
   * Get the {@code actualTemperature} property.
   * @see #actualTemperature
   */
  public BStatusNumeric getActualTemperature() { return (BStatusNumeric)get(actualTemperature); }

  /**
   * Set the {@code actualTemperature} property.
   * @see #actualTemperature
   */
  public void setActualTemperature(BStatusNumeric v) { set(actualTemperature, v, null); }

  //endregion Property "actualTemperature"

  //region Property "targetTemperature"

  /**
   * Slot for the {@code targetTemperature} property.
   * @see #getTargetTemperature
   * @see #setTargetTemperature
   */
  public static final Property targetTemperature = newProperty(Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus),  BFacets.makeInt(BUnit.getUnit("celsius"), 5, 30));

  /**
   * Get the {@code targetTemperature} property.
   * @see #targetTemperature
   */
  public BStatusNumeric getTargetTemperature() { return (BStatusNumeric)get(targetTemperature); }

  /**
   * Set the {@code targetTemperature} property.
   * @see #targetTemperature
   */
  public void setTargetTemperature(BStatusNumeric v) { set(targetTemperature, v, null); }

  //endregion Property "targetTemperature"

  //region Property "heatZoneState"

  /**
   * Slot for the {@code heatZoneState} property.
   * @see #getHeatZoneState
   * @see #setHeatZoneState
   */
  public static final Property heatZoneState = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusBoolean(false, BStatus.nullStatus),  null);

  /**
   * Get the {@code heatZoneState} property.
   * @see #heatZoneState
   */
  public BStatusBoolean getHeatZoneState() { return (BStatusBoolean)get(heatZoneState); }

  /**
   * Set the {@code heatZoneState} property.
   * @see #heatZoneState
   */
  public void setHeatZoneState(BStatusBoolean v) { set(heatZoneState, v, null); }

  //endregion Property "heatZoneState"

  //region Property "heatZoneMode"

  /**
   * Slot for the {@code heatZoneMode} property.
   * @see #getHeatZoneMode
   * @see #setHeatZoneMode
   */
  public static final Property heatZoneMode = newProperty(Flags.SUMMARY, BOasHeatAreaControlMode.DEFAULT,  null);

  /**
   * Get the {@code heatZoneMode} property.
   * @see #heatZoneMode
   */
  public BOasHeatAreaControlMode getHeatZoneMode() { return (BOasHeatAreaControlMode)get(heatZoneMode); }

  /**
   * Set the {@code heatZoneMode} property.
   * @see #heatZoneMode
   */
  public void setHeatZoneMode(BOasHeatAreaControlMode v) { set(heatZoneMode, v, null); }

  //endregion Property "heatZoneMode"

  //region Property "heatAreaOrd"

  /**
   * Slot for the {@code heatAreaOrd} property.
   * @see #getHeatAreaOrd
   * @see #setHeatAreaOrd
   */
  public static final Property heatAreaOrd = newProperty(0, BOrd.NULL,  null);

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

  //endregion Property "heatAreaOrd"

  //region Property "wsAnnotation"

  /**
   * Slot for the {@code wsAnnotation} property.
   * @see #getWsAnnotation
   * @see #setWsAnnotation
   */
  public static final Property wsAnnotation = newProperty(Flags.HIDDEN | Flags.READONLY, BWsAnnotation.make(1,1,15,0),  null);

  /**
   * Get the {@code wsAnnotation} property.
   * @see #wsAnnotation
   */
  public BWsAnnotation getWsAnnotation() { return (BWsAnnotation)get(wsAnnotation); }

  /**
   * Set the {@code wsAnnotation} property.
   * @see #wsAnnotation
   */
  public void setWsAnnotation(BWsAnnotation v) { set(wsAnnotation, v, null); }

  //endregion Property "wsAnnotation"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  // The type is registered with the Niagara type system when the class loads.
  public static final Type TYPE = Sys.loadType(BOasSmartRoomHeatZone.class);

  //endregion Type

  /*- ----------------------- END BAJA AUTO GENERATED CODE ---------------------- -*/

  //endregion Properties

//region Constructor & Initialisation
  public BOasSmartRoomHeatZone()
  {
  }

  //endregion Constructor & Initialisation

//region Fields
  BOasSmartRoomHeatArea heatArea = null;

  //endregion Fields

//region Methods
  @Override
  public void atSteadyState()
  {
    // At station start the ord is resolved once and links are added. Exceptions are swallowed so
    // an unresolvable ord leaves the zone unlinked without stopping startup.
    try
    {
      // Links saved from an earlier run are removed first, so each start leaves one set.
      deleteLinks();
      // The ord is resolved against this component's session. The cast fails, and the failure is
      // caught, when the target is not a heat area.
      heatArea = (BOasSmartRoomHeatArea) getHeatAreaOrd().resolve(getOrdInSession().get()).get();
      // addLinks dereferences heatArea, so a null result adds no links.
      if (heatArea != null)
      {
        addLinks();
      }
    }
    catch (Exception ignored)
    {}
  }

  // Only heatAreaOrd triggers work.
  @Override
  public void changed(Property property, Context context)
  {
    // Events are skipped only while the component is not running and the station is not at steady
    // state. At startup, atSteadyState handles the linking.
    if (!isRunning()
      && !Sys.atSteadyState())
    {
      return;
    }

    // Linked values arriving on the other properties also pass through here but cause no action.
    if (property.equals(heatAreaOrd))
      heatAreaOrdChanged();
  }

  // Re-targets the zone. A NULL ord unlinks it and clears the cached area. An ord that does not
  // resolve is reset to NULL, and a resolved area is linked.
  private void heatAreaOrdChanged()
  {

    // The prefix is built from this component and the method name so log lines can be traced to
    // the zone.
    String MSG_PREFIX = OasSmartRoomUtils.getMsgPrefix(this, CLASS_NAME, "heatAreaOrdChanged");
    try
    {

      // This is an identity comparison with BOrd.NULL, so only that constant instance takes the
      // unlink path.
      if (getHeatAreaOrd() == BOrd.NULL)
      {
        // Links are removed and the cached heatArea is cleared before returning.
        deleteLinks();
        return;
      }

      // Resolution failures are handled on their own path so the ord can be reset instead of only
      // logged.
      try
      {
        heatArea = (BOasSmartRoomHeatArea) getHeatAreaOrd().resolve(getOrdInSession().get()).get();
      }
      catch (Exception ex)
      {
        // The log line shows the previously cached heatArea, because the failed assignment did not
        // replace it.
        log.info(MSG_PREFIX + " heatArea " + heatArea + ex);
        // Setting the ord to NULL fires changed again, and that call removes any existing links
        // through deleteLinks.
        setHeatAreaOrd(BOrd.NULL);
        return;
      }

      // A successful resolve that yields null adds no links.
      if (heatArea != null)
      {
        // The links to the previous area are removed first; deleteLinks also drops the cached area.
        BOasSmartRoomHeatArea target = heatArea;
        deleteLinks();
        heatArea = target;
        addLinks();
      }

    }
    catch (Exception e)
    {
      // This catch also receives failures from addLinks, for example a slot name missing on the
      // heat area.
      log.info(MSG_PREFIX + " heatArea " + e);
      if (log.isLoggable(Level.FINE))
        e.printStackTrace();
    }
  }

  // The source slots are looked up by name on the heat area. controlMode uses the declared
  // property's own name, so it follows any rename of that property.
  private void addLinks()
  {
    // Each linkTo makes the property here follow the named slot of the heat area.
    linkTo(heatArea,heatArea.getSlot("nr"), heatZoneId);
    linkTo(heatArea,heatArea.getSlot("heatAreaName"), heatZoneName);
    // targetTemperature is writable here but is also driven by this link, so the linked source
    // value takes over from local edits.
    linkTo(heatArea,heatArea.getSlot("targetTemperature"), targetTemperature);
    linkTo(heatArea,heatArea.getSlot("actualTemperature"), actualTemperature);
    linkTo(heatArea,heatArea.getSlot("heatingAreaState"), heatZoneState);
    // heatZoneMode is not read-only either, and like targetTemperature it is link-driven once
    // linked.
    linkTo(heatArea,heatArea.getSlot(BOasSmartRoomHeatArea.controlMode.getName()), heatZoneMode);
  }

  // Unlinks all six mirrored properties. The last linked values stay in place, and heatZoneName is
  // not reset to its placeholder.
  private void deleteLinks()
  {
    deleteLink(heatZoneId);
    deleteLink(heatZoneName);
    deleteLink(targetTemperature);
    deleteLink(actualTemperature);
    deleteLink(heatZoneState);
    deleteLink(heatZoneMode);
    // The cached area is dropped so a later addLinks cannot use a heat area that was unlinked.
    heatArea = null;
  }

  // Removes every link feeding the given slot. A slot without links does nothing.
  private void deleteLink(Slot slot)
  {
    // Each link found for this slot is deactivated, then removed by name from its target
    // component.
    BLink[] srcDataLinks = getLinks(slot);
    for (BLink link : srcDataLinks)
    {
      // Deactivating first stops value propagation before the link is removed.
      link.deactivate();
      BComponent targetComponent = link.getTargetComponent();
      // A link whose target component is null is deactivated only.
      if (targetComponent != null)
        targetComponent.remove(link.getName());
    }
  }

  //endregion Methods

  private static final String CLASS_NAME = "BOasSmartRoomHeatZone";
  // This logger name is shared with BOasSmartRoomActor.
  private static final Logger log = Logger.getLogger("oasSmartRoomUtilities.wrapper");
}
