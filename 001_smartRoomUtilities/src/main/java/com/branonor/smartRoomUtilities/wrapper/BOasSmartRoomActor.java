package com.branonor.smartRoomUtilities.wrapper;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl;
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
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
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
 * Read-only mirror of one heat control. Setting heatControlOrd links the control's slots into the
 * summary properties here, and clearing it removes those links.
 */
@NiagaraType
@NiagaraProperties({
  // Every mirrored value starts with null status, so an unlinked actor reads as "no data" rather
  // than a real zero.
  @NiagaraProperty(
    name = "actorId",
    type = "BStatusNumeric",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)",
    facets = @Facet("BFacets.make(BFacets.PRECISION, 0)")
  ),
  @NiagaraProperty(
    name = "actorName",
    type = "BStatusString",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusString(\"- \", BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "actorStatus",
    type = "BStatusEnum",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusEnum(BDynamicEnum.DEFAULT,BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "inUse",
    type = "BStatusBoolean",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusBoolean(false, BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "percent",
    type = "BStatusNumeric",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)",
    facets = @Facet(value = "BFacets.makeInt(BUnit.getUnit(\"percent\"), 0, 100)")
  ),
  @NiagaraProperty(
    name = "heatAreaNumber",
    type = "BStatusNumeric",
    flags = Flags.READONLY | Flags.SUMMARY,
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)"
  ),
  @NiagaraProperty(
    name = "heatControlOrd",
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
public class BOasSmartRoomActor extends BComponent {
  /*+ ---------------------- END BAJA AUTO GENERATED CODE --------------------- +*/

//region Properties
  // ---------------------------------------------------------------------
  // Properties
  // ---------------------------------------------------------------------

  /*- ---------------------- BEGIN BAJA AUTO GENERATED CODE --------------------- -*/

  //region Property "actorId"

  /**
   * Slot for the {@code actorId} property.
   * @see #getActorId
   * @see #setActorId
   */
  public static final Property actorId = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus),  BFacets.make("precision", 0));

  /**
   * Get the {@code actorId} property.
   * @see #actorId
   */
  public BStatusNumeric getActorId() { return (BStatusNumeric)get(actorId); }

  /**
   * Set the {@code actorId} property.
   * @see #actorId
   */
  public void setActorId(BStatusNumeric v) { set(actorId, v, null); }

  //endregion Property "actorId"

  //region Property "actorName"

  /**
   * Slot for the {@code actorName} property.
   * @see #getActorName
   * @see #setActorName
   */
  public static final Property actorName = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusString("- ", BStatus.nullStatus),  null);

  /**
   * Get the {@code actorName} property.
   * @see #actorName
   */
  public BStatusString getActorName() { return (BStatusString)get(actorName); }

  /**
   * Set the {@code actorName} property.
   * @see #actorName
   */
  public void setActorName(BStatusString v) { set(actorName, v, null); }

  //endregion Property "actorName"

  //region Property "actorStatus"

  /**
   * Slot for the {@code actorStatus} property.
   * @see #getActorStatus
   * @see #setActorStatus
   */
  public static final Property actorStatus = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusEnum(BDynamicEnum.DEFAULT,BStatus.nullStatus),  null);

  /**
   * Get the {@code actorStatus} property.
   * @see #actorStatus
   */
  public BStatusEnum getActorStatus() { return (BStatusEnum)get(actorStatus); }

  /**
   * Set the {@code actorStatus} property.
   * @see #actorStatus
   */
  public void setActorStatus(BStatusEnum v) { set(actorStatus, v, null); }

  //endregion Property "actorStatus"

  //region Property "inUse"

  /**
   * Slot for the {@code inUse} property.
   * @see #getInUse
   * @see #setInUse
   */
  public static final Property inUse = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusBoolean(false, BStatus.nullStatus),  null);

  /**
   * Get the {@code inUse} property.
   * @see #inUse
   */
  public BStatusBoolean getInUse() { return (BStatusBoolean)get(inUse); }

  /**
   * Set the {@code inUse} property.
   * @see #inUse
   */
  public void setInUse(BStatusBoolean v) { set(inUse, v, null); }

  //endregion Property "inUse"

  //region Property "percent"

  /**
   * Slot for the {@code percent} property.
   * @see #getPercent
   * @see #setPercent
   */
  public static final Property percent = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus),  BFacets.makeInt(BUnit.getUnit("percent"), 0, 100));

  /**
   * Get the {@code percent} property.
   * @see #percent
   */
  public BStatusNumeric getPercent() { return (BStatusNumeric)get(percent); }

  /**
   * Set the {@code percent} property.
   * @see #percent
   */
  public void setPercent(BStatusNumeric v) { set(percent, v, null); }

  //endregion Property "percent"

  //region Property "heatAreaNumber"

  /**
   * Slot for the {@code heatAreaNumber} property.
   * @see #getHeatAreaNumber
   * @see #setHeatAreaNumber
   */
  public static final Property heatAreaNumber = newProperty(Flags.READONLY | Flags.SUMMARY, new BStatusNumeric(0, BStatus.nullStatus),  null);

  /**
   * Get the {@code heatAreaNumber} property.
   * @see #heatAreaNumber
   */
  public BStatusNumeric getHeatAreaNumber() { return (BStatusNumeric)get(heatAreaNumber); }

  /**
   * Set the {@code heatAreaNumber} property.
   * @see #heatAreaNumber
   */
  public void setHeatAreaNumber(BStatusNumeric v) { set(heatAreaNumber, v, null); }

  //endregion Property "heatAreaNumber"

  //region Property "heatControlOrd"

  /**
   * Slot for the {@code heatControlOrd} property.
   * @see #getHeatControlOrd
   * @see #setHeatControlOrd
   */
  public static final Property heatControlOrd = newProperty(0, BOrd.NULL,  null);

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

  //endregion Property "heatControlOrd"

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
  // The type is registered with the Niagara type system when the class loads, and getType returns
  // it.
  public static final Type TYPE = Sys.loadType(BOasSmartRoomActor.class);

  //endregion Type

  /*- ----------------------- END BAJA AUTO GENERATED CODE ---------------------- -*/

  //endregion Properties

//region Constructor & Initialisation
  public BOasSmartRoomActor() {
  }

  //endregion Constructor & Initialisation

//region Fields
  BOasSmartRoomHeatControl heatControl = null;

  //endregion Fields

//region Methods

  @Override
  public void atSteadyState() {
    // At station start the ord is resolved once and the links are re-created. Any failure is
    // swallowed so a stale or unresolved ord cannot stop startup, and the actor simply stays
    // unlinked.
    try {
      // The ord is resolved relative to this component's own session, so relative ords work. The
      // cast throws if the target is not a heat control, and the catch below absorbs that.
      heatControl = (BOasSmartRoomHeatControl) getHeatControlOrd().resolve(getOrdInSession().get()).get();
      // addLinks dereferences heatControl, so it only runs once a target has actually been found.
      // Links saved from an earlier run are removed first, so each start leaves one set.
      if (heatControl != null) {
        deleteLinks();
        addLinks();
      }
    } catch (Exception ignored) {
    }
  }

  // This reacts only to edits of heatControlOrd. The mirrored properties change through links and
  // take no action here.
  @Override
  public void changed(Property property, Context context) {
    // Events are ignored only while the component is not running and the station has not reached
    // steady state. During that window atSteadyState does the linking instead.
    if (!isRunning() && !Sys.atSteadyState()) {
      return;
    }
    if (property.equals(heatControlOrd)) {
      heatControlOrdChanged();
    }
  }

  // Re-targets the actor. A NULL ord unlinks it, and an ord that does not resolve is reset to
  // NULL. A resolved control gets its links added.
  private void heatControlOrdChanged() {
    String MSG_PREFIX = OasSmartRoomUtils.getMsgPrefix(this, CLASS_NAME, "heatControlOrdChanged");
    try {

      // This is an identity comparison with the BOrd.NULL constant. An ord that is empty but a
      // different instance carries on into resolution.
      if (getHeatControlOrd() == BOrd.NULL) {
        // The links are removed before returning, so the mirrored values stop following the old
        // control.
        deleteLinks();
        return;
      }

      try {
        // The ord is resolved the same way as at steady state. A wrong type or an unreachable
        // target throws and is handled just below.
        heatControl = (BOasSmartRoomHeatControl) getHeatControlOrd().resolve(getOrdInSession().get()).get();
        log.fine(MSG_PREFIX + " heatcontrol " + this.heatControl);
      }
      catch (Exception ex) {
        // Logged at fine only, because an unresolvable ord is treated as a normal user mistake.
        log.fine(MSG_PREFIX + " heatControl " + heatControl + ex);
        // Resetting the ord fires changed again, and that pass takes the NULL branch and deletes
        // any links. The early return keeps addLinks from running on a stale field.
        setHeatControlOrd(BOrd.NULL);
        return;
      }

      // If resolve succeeded but produced nothing, no links are added.
      if (heatControl != null) {
        // The links to the previous control are removed before the new one is linked.
        deleteLinks();
        addLinks();
      }

    } catch (Exception e) {
      // This outer catch also covers failures inside addLinks, for example a slot name the control
      // does not have.
      log.info(MSG_PREFIX + " heatControl " + e);
      if (log.isLoggable(Level.FINE))
        e.printStackTrace();
    }
  }



  // Links each named slot of the control into the matching property here. The source slots are
  // looked up by name, so those names must exist on the heat control or getSlot returns nothing
  // for them.
  private void addLinks() {
    // linkTo adds a link on this component whose source is the given slot of heatControl. After
    // that the target property follows the source value.
    linkTo(heatControl,heatControl.getSlot("nr"), actorId);
    linkTo(heatControl,heatControl.getSlot("status"), actorStatus);
    linkTo(heatControl,heatControl.getSlot("heatAreaNumber"), heatAreaNumber);
    linkTo(heatControl,heatControl.getSlot("percent"), percent);
    linkTo(heatControl,heatControl.getSlot("inUse"), inUse);

    // The name is copied once rather than linked, so renaming the control later does not update
    // actorName until the links are re-added.
    setActorName(new BStatusString(heatControl.getDisplayName(Context.NULL), BStatus.ok));

  }

  // Unlinks all five mirrored properties and restores actorName to its default placeholder with
  // null status. The mirrored values keep their last linked values.
  private void deleteLinks() {
    deleteLink(actorId);
    deleteLink(actorStatus);
    deleteLink(percent);
    deleteLink(heatAreaNumber);
    deleteLink(inUse);
    // This matches the actorName default in the property declaration, so an unlinked actor looks
    // freshly created.
    setActorName(new BStatusString("- ",BStatus.nullStatus));
  }

  // Removes every link that feeds the given slot. A slot with no links gives an empty array, and
  // nothing happens.
  private void deleteLink(Slot slot) {
    // getLinks returns the links attached for this slot. Each link is stopped before it is removed
    // from its owning component.
    BLink[] srcDataLinks = getLinks(slot);
    for(BLink link : srcDataLinks){
      // The link is deactivated first so it stops propagating values before it is removed.
      link.deactivate();
      BComponent targetComponent = link.getTargetComponent();
      // A link without a resolved target component is deactivated but not removed.
      if (targetComponent != null)
      targetComponent.remove(link.getName());
    }
  }
  //endregion Methods

  private static final String CLASS_NAME = "BOasSmartRoomActor";
  // This logger is shared with BOasSmartRoomHeatZone through the same logger name.
  private static final Logger log = Logger.getLogger("oasSmartRoomUtilities.wrapper");
}
