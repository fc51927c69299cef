/*
 * Drives one smart room heating base over HTTP, mirroring its XML data as a tree of Niagara slots
 * built from the selected device template. createTargetSlots turns the template into component
 * slots and into a parallel list of BOasSmartRoomProperty entries (mhPropertyList). Each poll
 * cycles through static, dynamic and cyclic requests: the parsed XML is matched into that list by
 * tag, and updateDynamicProperties writes the values into the slots. In the other direction, user
 * edits to writable smart room string slots are sent back to the base as XML, and heat areas are
 * deleted through a virtual room command sequence. Pings track reachability, and a
 * self-rescheduling Clock ticket runs the heat areas' nominal value checks. The network's two
 * mutexes let only one poll request and one nominal value check run at a time, and
 * updatingFromBase keeps polled values from being echoed back to the base.
 */
package com.branonor.smartRoomUtilities.device;

import com.branonor.smartRoomUtilities.args.BOasSmartRoomHeatAreaArgs;
import com.branonor.smartRoomUtilities.device.collector.BOasSmartRoomCovCollectorConfig;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomAttribute;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomGroup;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatArea;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomHeatControl;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomIODevice;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomProperty;
import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomVirtualRoom;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusBooleanComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusEnumComponent;
import com.branonor.smartRoomUtilities.device.comps.statusComponents.BOasSmartRoomStatusNumericComponent;
import com.branonor.smartRoomUtilities.extensions.BOasSmartRoomDeviceExt;
import com.branonor.smartRoomUtilities.http.OasHttpGet;
import com.branonor.smartRoomUtilities.http.OasHttpSet;
import com.branonor.smartRoomUtilities.network.BOasSmartRoomNetwork;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomNotification;
import com.branonor.smartRoomUtilities.utils.OasSmartRoomUtils;
import com.branonor.smartRoomUtilities.xml.OasSchemaParser;
import com.branonor.smartRoomUtilities.xml.OasXmlAttribute;
import com.branonor.smartRoomUtilities.xml.OasXmlDevice;
import com.branonor.smartRoomUtilities.xml.OasXmlDomWriter;
import com.branonor.smartRoomUtilities.xml.OasXmlGroup;
import com.branonor.smartRoomUtilities.xml.OasXmlObject;
import com.branonor.smartRoomUtilities.xml.OasXmlParser;
import com.branonor.smartRoomUtilities.xml.OasXmlProperty;
import com.tridium.basicdriver.BBasicDevice;
import com.tridium.basicdriver.util.BIBasicPollable;
import com.tridium.nre.util.IPAddressUtil;
import com.tridium.util.ContextThread;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.agent.BPxView;
import javax.baja.driver.util.BPollFrequency;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.TextUtil;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDate;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

/**
 * The properties and actions declared in these annotations match the static Property and Action
 * fields and the accessors in the class body, so a slot changed in one place must be changed in
 * the other.
 */
@NiagaraType

@NiagaraProperties(
        {
                // The SUMMARY flag shows the installation location in summary views of the device;
                // the value is not read anywhere else in this class.
                @NiagaraProperty(
                        name = "installationLocation",
                        type = "BString",
                        defaultValue = "BString.make(\"\")",
                        flags = Flags.SUMMARY
                ),
                @NiagaraProperty(
                        name = "targetAddress",
                        type = "baja:String",
                        defaultValue = "BString.DEFAULT"
                ),
                @NiagaraProperty(
                        name = "selectedTemplate",
                        type = "BDynamicEnum",
                        defaultValue = "OasSchemaParser.getTemplatesEnum()"
                ),
                @NiagaraProperty(
                        name = "covCollectorConfig",
                        type = "BOasSmartRoomCovCollectorConfig",
                        defaultValue = "new BOasSmartRoomCovCollectorConfig()"
                ),
                @NiagaraProperty(
                name = "pollFrequency",
                type = "BPollFrequency",
                defaultValue = "BPollFrequency.normal"
                ),
                @NiagaraProperty(
                        name = "checkRate",
                        type = "BRelTime",
                        defaultValue = "BRelTime.make(0, 0, 5, 0)"
                ),
                @NiagaraProperty(
                        name = "heatAreas",
                        type = "BOasSmartRoomDeviceExt",
                        defaultValue = "new BOasSmartRoomDeviceExt()"
                ),
                @NiagaraProperty(
                        name = "iODevices",
                        type = "BOasSmartRoomDeviceExt",
                        defaultValue = "new BOasSmartRoomDeviceExt()"
                ),
                @NiagaraProperty(
                        name = "heatControls",
                        type = "BOasSmartRoomDeviceExt",
                        defaultValue = "new BOasSmartRoomDeviceExt()"
                ),
                @NiagaraProperty(
                        name = "virtualRooms",
                        type = "BOasSmartRoomDeviceExt",
                        defaultValue = "new BOasSmartRoomDeviceExt()"
                ),
                @NiagaraProperty(
                        name = "config",
                        type = "BPxView",
                        defaultValue = "new BPxView(BOrd.make(\"local:|module://oasSmartRoomUtilities/res/px/Settings.px\"))"
                ),
        })

@NiagaraActions({
        // Three of the four actions are hidden and all are asynchronous, so invoking them queues
        // the matching do-method rather than running it on the caller's thread.
        @NiagaraAction(
                name = "updateVirtualRooms",
                flags = Flags.HIDDEN|Flags.ASYNC
        ),
        @NiagaraAction(
                name = "deleteHeatAreaFromDevice",
                parameterType = "BOasSmartRoomHeatAreaArgs",
                defaultValue = "new BOasSmartRoomHeatAreaArgs()",
                flags = Flags.ASYNC
        ),
        @NiagaraAction(
                name = "synchronizeValues",
                flags = Flags.HIDDEN|Flags.ASYNC
        ),
        @NiagaraAction(
                name = "checkNominalValues",
                flags = Flags.HIDDEN|Flags.ASYNC
        )
})

public class BOasSmartRoomDevice extends BBasicDevice implements BIBasicPollable {
    public static final Property installationLocation = newProperty(Flags.SUMMARY, BString.make(""), null);

    public String getInstallationLocation() {
        return getString(installationLocation);
    }

    public void setInstallationLocation(String v) {
        setString(installationLocation, v, null);
    }

    // The host part of every HTTP request; it counts as valid only when IPAddressUtil accepts it
    // as IPv4, and changed() reacts to edits by setting or clearing the DOWN bit.
    public static final Property targetAddress = newProperty(0, BString.DEFAULT, null);

    public String getTargetAddress() {
        return getString(targetAddress);
    }

    public void setTargetAddress(String v) {
        setString(targetAddress, v, null);
    }

    // Its tag selects the device template from OasSchemaParser, so changing it makes changed()
    // rebuild the slots, and a tag ending in "12" raises getMaxHeatZoneNumber from 8 to 12.
    public static final Property selectedTemplate = newProperty(0, OasSchemaParser.getTemplatesEnum(), null);

    public BDynamicEnum getSelectedTemplate() {
        return (BDynamicEnum) get(selectedTemplate);
    }

    public void setSelectedTemplate(BDynamicEnum v) {
        set(selectedTemplate, v, null);
    }

    public static final Property covCollectorConfig = newProperty(0, new BOasSmartRoomCovCollectorConfig(), null);

    public BOasSmartRoomCovCollectorConfig getCovCollectorConfig() {
        return (BOasSmartRoomCovCollectorConfig) get(covCollectorConfig);
    }

    public void setCovCollectorConfig(BOasSmartRoomCovCollectorConfig v) {
        set(covCollectorConfig, v, null);
    }

    public static final Property pollFrequency = newProperty(0, BPollFrequency.normal, null);

    public BPollFrequency getPollFrequency() {
        return (BPollFrequency) get(pollFrequency);
    }

    public void setPollFrequency(BPollFrequency v) {
        set(pollFrequency, v, null);
    }

    // The delay used by doCheckNominalValues when it schedules its next run; editing this value
    // runs the check at once, which also reschedules it with the new delay.
    public static final Property checkRate = newProperty(0, BRelTime.make(0, 0, 5, 0), null);

    public BRelTime getCheckRate() {
        return (BRelTime) get(checkRate);
    }

    public void setCheckRate(BRelTime v) {
        set(checkRate, v, null);
    }

    // Container for the heat area components created by createMHComponent under slot names
    // "heatArea" plus a number, which is how getHeatAreaComponent finds them.
    public static final Property heatAreas = newProperty(0, new BOasSmartRoomDeviceExt(), null);

    public BOasSmartRoomDeviceExt getHeatAreas() {
        return (BOasSmartRoomDeviceExt) get(heatAreas);
    }

    public void setHeatAreas(BOasSmartRoomDeviceExt v) {
        set(heatAreas, v, null);
    }

    // Container for the IO device components named "iODevice" plus a number; doUpdateVirtualRooms
    // hides the ones that are not connected or not assigned to a heat area.
    public static final Property iODevices = newProperty(0, new BOasSmartRoomDeviceExt(), null);

    public BOasSmartRoomDeviceExt getIODevices() {
        return (BOasSmartRoomDeviceExt) get(iODevices);
    }

    public void setIODevices(BOasSmartRoomDeviceExt v) {
        set(iODevices, v, null);
    }

    // Container for heat control components named "heatControl" plus a number;
    // doUpdateVirtualRooms links the heat control with the same number as a heat area into its
    // virtual room.
    public static final Property heatControls = newProperty(0, new BOasSmartRoomDeviceExt(), null);

    public BOasSmartRoomDeviceExt getHeatControls() {
        return (BOasSmartRoomDeviceExt) get(heatControls);
    }

    public void setHeatControls(BOasSmartRoomDeviceExt v) {
        set(heatControls, v, null);
    }

    // Holds BOasSmartRoomVirtualRoom children whose slot names come from heat area names, so they
    // are always looked up by their room number and never by slot name.
    public static final Property virtualRooms = newProperty(0, new BOasSmartRoomDeviceExt(), null);

    public BOasSmartRoomDeviceExt getVirtualRooms() {
        return (BOasSmartRoomDeviceExt) get(virtualRooms);
    }

    public void setVirtualRooms(BOasSmartRoomDeviceExt v) {
        set(virtualRooms, v, null);
    }

    // A Px view property pointing at the module's Settings.px file, which gives the device its
    // settings screen.
    public static final Property config = newProperty(0, new BPxView(BOrd.make("local:|module://oasSmartRoomUtilities/res/px/Settings.px")), null);

    public BPxView getConfig() {
        return (BPxView) get(config);
    }

    public void setConfig(BPxView v) {
        set(config, v, null);
    }

    // Invoked at the end of every STATIC poll request so the visibility of heat areas and IO
    // devices and the virtual room list follow the freshly parsed static data.
    public static final Action updateVirtualRooms = newAction(Flags.HIDDEN|Flags.ASYNC, null);

    public void updateVirtualRooms() {
        invoke(updateVirtualRooms, null, null);
    }

    // Takes the heat area number in its argument; doDeleteHeatAreaFromDevice ignores the request
    // while the device is disabled or down.
    public static final Action deleteHeatAreaFromDevice = newAction(Flags.ASYNC, new BOasSmartRoomHeatAreaArgs(), null);

    public void deleteHeatAreaFromDevice(BOasSmartRoomHeatAreaArgs parameter) {
        invoke(deleteHeatAreaFromDevice, parameter, null);
    }

    // Triggers a one-off static poll on a separate thread; see doSynchronizeValues.
    public static final Action synchronizeValues = newAction(Flags.HIDDEN|Flags.ASYNC, null);

    public void synchronizeValues() {
        invoke(synchronizeValues, null, null);
    }

    // Besides started(), this action is re-invoked by the Clock ticket that doCheckNominalValues
    // schedules, which keeps the nominal value checks recurring.
    public static final Action checkNominalValues = newAction(Flags.HIDDEN|Flags.ASYNC, null);

    public void checkNominalValues() {
        invoke(checkNominalValues, null, null);
    }

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasSmartRoomDevice.class);
    //endregion Type

    public Type getNetworkType() {
        // Code in this class casts getNetwork() to BOasSmartRoomNetwork for its poll scheduler and
        // mutexes, so the device only works under that network type.
        return BOasSmartRoomNetwork.TYPE;
    }
    /////////////////////////////////////////////////////////////////
    // Components
    /////////////////////////////////////////////////////////////////
    //Ping

    protected IFuture postPing() {
        // Queues the inherited ping action for asynchronous execution instead of running doPing on
        // the calling thread.
        return postAsync(new Invocation(this, ping, null, null));
    }
    /////////////////////////////////////////////////////////////////
    // Lifecycle
    /////////////////////////////////////////////////////////////////
    //once the station is at steady state the device pings itself
    @Override
    public void atSteadyState() throws Exception {
        LOG.info(getDisplayName(null) + ".atSteadyState!!");
        // doPing returns without doing anything until the station is at steady state, so this call
        // is what gives a device its first real reachability check.
        ping();
    }

    //builds the slots of the selected template, starts the nominal value check and subscribes to polling
    @Override
    public void started() throws Exception {
        // Building the slots must come before the poll subscription, because poll results are
        // written into the slots and matched against the property list that createTargetSlots
        // fills.
        LOG.info(getDisplayName(null) + ".started!!");

//Creates the component tree
        OasXmlDevice deviceTemplate = OasSchemaParser.getDeviceTemplateByName(getSelectedTemplate().getTag());
        // With no template found for the selected tag, nothing is built and any existing slots
        // stay as they are.
        if (deviceTemplate != null) {
            createTargetSlots(deviceTemplate);
        }
        // The first nominal value check schedules the next one, which starts the recurring cycle
        // driven by checkRate.
        checkNominalValues();
        ((BOasSmartRoomNetwork) getNetwork()).getPollScheduler().subscribe(this);  //Adds the interface BIBasicPollable to the network pollsheduler
    }

    // Cancels the pending nominal value ticket so the check does not keep rescheduling itself,
    // then removes the device from the network poll scheduler so poll() is no longer called.
    public void stopped() {
        if (checkNominalValuesTicket != null) {
            checkNominalValuesTicket.cancel();
        }
        ((BOasSmartRoomNetwork) getNetwork()).getPollScheduler().unsubscribe(this);   //Removes the interface BIBasicPollable to the network pollsheduler
    }

    //////////////////////////////////////////////////////////////////
    // Ping
    //////////////////////////////////////////////////////////////////

    public void doPing() {
        // A ping is skipped entirely while the device is not running or the station is still
        // starting; pingInProgress is left untouched on this path.
        if (!isRunning() || !Sys.atSteadyState()) {
            return;
        }
        if (LOG.isLoggable(Level.FINE)) LOG.fine(MessageFormat.format("{0}.doPing: isDown? {1}; isPingInProgress? {2}", getDisplayName(null), isDown(), pingInProgress));
        // A second doPing that arrives while one is already running does no network work; poll()
        // also waits on this flag before reading the status.
        if (!pingInProgress) {
            BStatus status = getStatus();
            // A disabled or faulted device is neither pinged nor marked ok, so its status bits
            // stay as they are.
            if ((status.getBits() & (BStatus.DISABLED|BStatus.FAULT)) != 0) {
                if (LOG.isLoggable(Level.FINE)) LOG.fine(MessageFormat.format("{0}.doPing return status disabled", getDisplayName(null)));
                return;
            }
            // The HTTP probe only runs while the device is down; an up device is simply confirmed
            // with pingOk, and the poll results themselves detect a lost connection.
            if (isDown()) {
                try {
                    pingInProgress = true;
                    if (isTargetAddressValid()) {
                        // The probe is a plain GET on the root of the base's address; no path or
                        // port is added.
                        String request = "http://" + getTargetAddress();
                        LOG.fine(getDisplayName(null) + ".doPing targetAddress: " + getTargetAddress());
                        URL requestUrl = new URL(request);
                        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
                        // The same timeout as OasHttpGet is used for both connecting and reading,
                        // so an unreachable base blocks the ping for a bounded time.
                        connection.setConnectTimeout(OasHttpGet.TIMEOUT_MILLIS);
                        connection.setReadTimeout(OasHttpGet.TIMEOUT_MILLIS);
                        int response = connection.getResponseCode();
                        // Only status 200 counts as reachable; any other code, such as a redirect
                        // or a server error, goes through pingFail with the code in the reason
                        // text.
                        if (response == HttpURLConnection.HTTP_OK) {  //200
                            // Both the health record and the device's own pingOk are updated, so
                            // the health change handled in changed() and the reachable flag agree.
                            getHealth().pingOk();
                            pingOk();
                        }
                        else {
                            pingFail("fail to ping " + response);
                        }
                        connection.disconnect();
                    }
                    else {
                        pingFail(getDisplayName(null) + ".doPing Invalid Address");
                    }

                } catch (Exception e) {
                    // Exceptions such as a connect or read timeout, or a malformed URL built from
                    // the address, end up here as a failed ping with the exception text as the
                    // reason.
                    pingFail("fail to ping " + e.toString());
                    LOG.severe(getDisplayName(null) + ".doPing: Unable to ping!! " + e);
                } finally {
                    // The status is recomputed whether the probe succeeded, failed or threw.
                    updateStatus();
                }
            }
            else {
                pingOk();
            }
        }
        // Clears the flag on every path that gets this far, which releases any poll() waiting in
        // its sleep loop.
        pingInProgress = false;
    }

    @Override
    public void pingFail(String reason) {
        // Marked unreachable before the superclass records the failure, so listeners reacting to
        // that change see a consistent flag.
        reachable = false;
        super.pingFail(reason);
        LOG.info(() -> MessageFormat.format("{0}.doPing Ping fails: {1}", getDisplayName(null), reason));
    }

    @Override
    public void pingOk() {
        // The superclass records the success first; the reachable flag is then set to match.
        super.pingOk();
        reachable = true;
        LOG.info(getDisplayName(null) + ".pingOk");
    }
    // Poll scheduler callback; holding the network's poll mutex means only one device on the
    // network is in a poll at a time, and pollRequest can take the same lock again because Java
    // monitors are reentrant.
    public void poll() {
        synchronized (((BOasSmartRoomNetwork) getNetwork()).getMutexPollRequest()) {
            String MSG_PREFIX = getDisplayName(null) + ".poll";
            LOG.info(MSG_PREFIX);
            // This waits for a running doPing to finish, so a poll never reads the status while a
            // ping is still changing it. If interrupted, the wait keeps going until pingInProgress
            // is false, and the thread's interrupt flag is restored after it.
            boolean interrupted = false;
            while (pingInProgress) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    LOG.warning(MessageFormat.format("{0} is Interrupted!!! {1}", MSG_PREFIX, e.getMessage()));
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();

            BStatus status = getStatus();

            // A disabled, down, faulted or stale device, or one without a valid IPv4 address, is
            // not polled, and iteration does not advance, so the cycle resumes where it stopped.
            if (!getEnabled() || status.isDown() || status.isFault() || status.isStale() || !isTargetAddressValid()) {
                if (LOG.isLoggable(Level.FINE))
                    LOG.fine(MessageFormat.format("{0} return, status  invalid!!!", MSG_PREFIX));
                return;
            }
            LOG.info(MSG_PREFIX);
            // iteration walks a six-step cycle: 0 requests the static file, 1, 3 and 5 the cyclic
            // file, and 2 and 4 the dynamic file; for example, polls starting at 0 run static,
            // cyclic, dynamic, cyclic, dynamic, cyclic, then static again.
            if ((iteration == 1) || (iteration == 3) || (iteration == 5)) {
                pollRequest(COV);
                LOG.info(() -> MessageFormat.format("{0} REQUEST_CYCLIC", MSG_PREFIX));
            } else if ((iteration == 2) || (iteration == 4)) {
                LOG.info(() -> MessageFormat.format("{0} REQUEST_DYNAMIC", MSG_PREFIX));
                pollRequest(DYNAMIC);
            } else if (iteration == 0) {
                LOG.info(() -> MessageFormat.format("{0} REQUEST_STATIC", MSG_PREFIX));
                pollRequest(STATIC);
            }
            iteration++;
            // Wraps after step 5 so that every sixth poll fetches the static file again.
            if (iteration > 5) {
                iteration = 0;
            }
        }

    }

    // Handles slot changes by kind: health and enabled update the status bits, targetAddress
    // validates the address and re-pings, selectedTemplate rebuilds the slots, writable smart room
    // strings are sent to the base, and checkRate reruns the nominal value check.
    @Override
    public void changed(Property property, Context context) {
        if (!isRunning() && !Sys.atSteadyState()) {
            return;
        }
        if (property == health) {
            // Recovery only restores the reachable flag; the DOWN bit set on failure is left for
            // the ping and status logic to clear.
            if (!getHealth().inFailure()) {
                if (!reachable) {
                    LOG.fine(getDisplayName(null) + ".changed: health is ok");
                    reachable = true;
                }
            }
            else {
                // A failing health record forces the DOWN bit into the status while keeping the
                // other bits.
                int bits = getStatus().getBits()|BStatus.DOWN;
                setStatus(BStatus.make(bits));
            }
        }
        else if (property == enabled) {
            // Re-enabling clears only the disabled bit and then pings at once, so a reachable base
            // is confirmed without waiting for the next poll.
            if (getEnabled()) {
                LOG.fine(getDisplayName(null) + ".changed enabled true");
                int bits = getStatus().getBits()&(~BStatus.disabled.getBits());
                setStatus(BStatus.make(bits));
                ping();
            }
            else {
                // Disabling sets the DISABLED bit and marks the base unreachable; doPing and poll
                // then skip the device until it is enabled again.
                reachable = false;
                int bits = getStatus().getBits()|BStatus.DISABLED;
                setStatus(BStatus.make(bits));
                LOG.fine(getDisplayName(null) + ".changed enabled false");
            }
        }
        else if (property.equals(targetAddress)) {
            // Any edit of the address is checked here, so a typo puts the device down with a fault
            // cause straight away instead of waiting for a failed request.
            if (isTargetAddressValid()) {
                LOG.fine(getDisplayName(null) + ".changed targetAddress " + getTargetAddress() + " valid target address");
                // A valid address clears the DOWN bit and the fault cause; if the device is
                // enabled it is pinged, and iteration returns to 0 so the next poll fetches the
                // static file from the new address.
                int bits = (getStatus().getBits())&(~BStatus.DOWN);
                this.setStatus(BStatus.make(bits));
                setFaultCause("");
                if (getEnabled()) {
                    ping();
                    iteration = 0;
                }
            }
            else {
                // An invalid address sets DOWN together with a fault cause naming the reason,
                // which also makes poll() skip the device.
                int bits = (getStatus().getBits())|BStatus.DOWN;
                this.setStatus(BStatus.make(bits));
                setFaultCause("invalid target address");
                LOG.info(getDisplayName(null) + ".changed targetAddress " + getTargetAddress() + " invalid target address!!!");
            }
        }
        else if (property.equals(selectedTemplate)) {
            // The new template is applied on top of the current slots; createTargetSlot keeps
            // slots that already exist under the same name, and the property list is rebuilt from
            // scratch.
            OasXmlDevice deviceTemplate = OasSchemaParser.getDeviceTemplateByName(getSelectedTemplate().getTag());
            if (deviceTemplate != null) {
                createTargetSlots(deviceTemplate);
            }
        }
        else if (!isUpdatingFromBase() && property.getType().is(BStatusString.TYPE) && property.getFacets().getb("isSmartRoomSlot",false) && !(Flags.isReadonly(this,property))) {
            // Reached only for writable StatusString slots carrying the isSmartRoomSlot facet, and
            // only outside pollRequest, so values a poll just wrote are not echoed back to the
            // base; the value is sent only while the device is enabled and not down.
            if(getEnabled() && !isDown()) {
                String tag = OasSmartRoomUtils.getPropertyTag(property, mhPropertyList);
                String value = OasSmartRoomUtils.getPropertyValueAsString(property, this);
                String deviceId = OasSmartRoomUtils.getDeviceId(this);
                // An empty tag means the slot has no matching entry in the property list, and an
                // empty value has nothing to send; either way no XML is built.
                if (!tag.equals("") && value != null && !value.equals("")) {
                    String dataToSend = OasXmlDomWriter.createXmlDom(deviceId, tag, value);
                    if (dataToSend != null) {
                        OasSmartRoomUtils.sendChangedData(this, BString.make(dataToSend));
                    }
                }
            }
        }
        else if (property.equals(checkRate)) {
            // Rerunning the check cancels the ticket scheduled with the old rate and schedules a
            // new one with the rate just entered.
            doCheckNominalValues();
        }
        // Called after every branch so the inherited device logic still sees each change,
        // including the ones handled above.
        super.changed(property, context);

    }

    // Only strings IPAddressUtil accepts as IPv4 addresses pass; ping, poll, synchronize and the
    // address change handling all rely on this check.
    public boolean isTargetAddressValid() {
        return IPAddressUtil.isIpv4Address(getTargetAddress());
    }
    // True only when the device is enabled, not disabled, not down and has a valid address.
    public boolean isActive() {
        return (getEnabled() && !isDisabled() && !getStatus().isDown() && isTargetAddressValid());
    }
    //////////////////////////////////////////////////////////////////
    //link Action
    //////////////////////////////////////////////////////////////////
    private boolean sendCommandCreateVirtualRoom(int heatAreaId) {
        // Returns false when no command could be built or the base's reply is not accepted by
        // isCommandResponseOK; the caller then skips the delete step.
        boolean ok = false;
        String commandToSend = OasXmlDomWriter.createXmlVirtualRoom(heatAreaId);
        if (commandToSend != null) {
            String commandResponse = OasSmartRoomUtils.sendChangedData(this, BString.make(commandToSend));
            ok = OasSmartRoomUtils.isCommandResponseOK(commandResponse);
        }
        try {
            // Blocks the calling thread for five seconds whether or not the command went out, so
            // the caller's next read of the static file happens at least that long after the
            // command.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so code further up the call
            // chain can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return ok;
    }

    // The delete command addresses the IO device attached to the heat area, not the heat area
    // number; heatAreaId is used only in the log and notification text.
    private void sendCommandDeleteVirtualDevice(int ioDeviceId, int heatAreaId) {
        String commandToSend = OasXmlDomWriter.deleteXmlVirtualRoom(ioDeviceId);
        if (commandToSend != null) {
            String deleteResponse = OasSmartRoomUtils.sendChangedData(this, BString.make(commandToSend));
            // After a successful delete the static file is fetched again so the heat areas and
            // virtual rooms reflect the removal before the user is asked to restart the base.
            if (OasSmartRoomUtils.isCommandResponseOK(deleteResponse)) {
                //after a successful delete the static file is polled and the values saved in the heat areas.
                pollRequest(STATIC);
                // Moves the poll cycle to step 1, so the next scheduled poll requests the cyclic
                // file instead of repeating the static request just made.
                iteration = 1;
                LOG.info(() -> MessageFormat.format("{0}.sendCommandDeleteVirtualDevice: The HeatArea {1} connected to IODevice {2} is deleted successfully.", getDisplayName(null), heatAreaId, ioDeviceId));
                try {
                    BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
                    notify.add("strNotifyType", BString.make("restartBase"));
                    notify.add("strNotifyContent", BString.make("Please restart your Device. \nAfter Adding/Deleting HeatArea, it is recommended to reboot the Base station. \n\n"));
                    notify.raise(!(Thread.currentThread() instanceof ContextThread));

                } catch (Exception e) {
                    LOG.fine(getDisplayName(null) + ".sendCommandDeleteVirtualDevice: Not possible to raise a notification: " + e.getMessage());
                }
            } else {
                // On a failed delete the base's raw reply goes into the log, and the user gets the
                // generic delete failure notification.
                LOG.info(() -> MessageFormat.format("{0}.sendCommandDeleteVirtualDevice: An ERROR occurs during deleting Heat area {1} cause:{2}", getDisplayName(null), heatAreaId, deleteResponse));
                try {
                    BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
                    notify.add("strNotifyType", BString.make("deleteFailureNotif"));
                    notify.add("strNotifyContent", BString.make(BOasSmartRoomNotification.deleteFailure));
                    notify.raise(!(Thread.currentThread() instanceof ContextThread));
                } catch (Exception e) {
                    LOG.fine(getDisplayName(null) + ".sendCommandDeleteVirtualDevice: Not possible to raise a notification: " + e.getMessage());
                }
            }
        }

    }

    // Runs a fixed sequence: notify the user to wait, turn a non-virtual heat area into a virtual
    // room, look up its IO device in the static file, delete that device, then pause and send a
    // refresh notification.
    public void doDeleteHeatAreaFromDevice(BOasSmartRoomHeatAreaArgs param) {
        if (isDisabled() || isDown()) {
            return;
        }
        int heatAreaId = param.getHeatAreaNumber();
        // Non-positive heat area numbers are ignored without any log entry or notification.
        if (heatAreaId > 0) {
            BOasSmartRoomHeatArea heatAreaToDelete = getHeatAreaComponent(heatAreaId);
            if (heatAreaToDelete == null) {
                LOG.info(() -> MessageFormat.format("{0}.deleteHeatAreaFromDevice: the heat area {1} could not be deleted. It does not exist!!!", getDisplayName(null), heatAreaId));
            }
            else {
                try {
                    // The notification carries the device's slot path ord as well as its text, so
                    // whatever receives it can tell which device the wait message belongs to.
                    String slotPathOrd = getSlotPathOrd().toString();
                    BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
                    notify.add("strNotifyType", BString.make("waitForDeleteNotif"));
                    notify.add("strNotifyContent", BString.make(BOasSmartRoomNotification.waitForDelete));
                    notify.add("slotPathOrd", BString.make(slotPathOrd));
                    notify.raise(!(Thread.currentThread() instanceof ContextThread));
                } catch (Exception e) {
                    LOG.fine(getDisplayName(null) + ".deleteHeatAreaFromDevice Not possible to raise a notification: " + e.getMessage());
                }
                boolean ok = true;
                // A heat area that is already virtual goes straight to the delete step; any other
                // one must first be accepted by the base as a virtual room, or nothing is deleted.
                if (!heatAreaToDelete.isVirtual()) {
                    ok = sendCommandCreateVirtualRoom(heatAreaId);
                }
                if (ok) {
                    // The IO device id is read from the static file rather than from the heat area
                    // component, and a value of zero or below means the heat area has no IO device
                    // to delete.
                    int ioDeviceId = OasSmartRoomUtils.getHeatAreaIoDeviceIdFromStaticFile(this, heatAreaId);
                    if (ioDeviceId > 0) {
                        sendCommandDeleteVirtualDevice(ioDeviceId, heatAreaId);
                    } else {
                        LOG.info(() -> MessageFormat.format("{0}.deleteHeatAreaFromDevice: the heat area {1} could not be deleted. It has no IODevice!!!!!", getDisplayName(null), heatAreaId));
                        try {
                            BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
                            notify.add("strNotifyType", BString.make("deleteFailureNotif"));
                            notify.add("strNotifyContent", BString.make(BOasSmartRoomNotification.deleteFailure));
                            notify.raise(!(Thread.currentThread() instanceof ContextThread));
                        } catch (Exception e) {
                            LOG.fine(getDisplayName(null) + ".doDeleteHeatAreaFromDevice: Not possible to raise a notification: " + e.getMessage());
                        }
                    }
                }
                // The three-second pause and the refresh notification run whenever the heat area
                // existed, including when the command steps failed.
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                refresh();
            }
        }
    }

    public void doSynchronizeValues() {
        // The static poll runs on a new thread, so the action returns at once even though the HTTP
        // request can take a while.
        Thread syncThread = new Thread(() -> {
            try {
                // syncInProgress makes a synchronize request that arrives while one is still
                // running return without doing anything; the finally block clears it even when the
                // poll throws.
                if (!syncInProgress) {
                    if (getEnabled() && isTargetAddressValid() && !isDisabled()) {
                        syncInProgress = true;
                        LOG.info(getDisplayName(null) + ".doSynchronizeValues");
                        try {
                            pollRequest(STATIC);
                        } finally {
                            syncInProgress = false;
                        }
                    } else {
                        // The warning text depends on the cause: an invalid address gets its own
                        // message, any other reason reports the device as disabled.
                        String content = getDisplayName(null) + " is disabled. Updating properties is not possible";
                        if (!isTargetAddressValid()) {
                            content = getDisplayName(null) + "Please enter a valid IP address. SynchronizeValues is not possible";
                        }
                        LOG.warning(content);
                    }
                }
            } catch (RuntimeException e) {
                // Runtime exceptions from the poll are logged so they do not escape the thread;
                // checked exceptions are already handled inside pollRequest.
                LOG.warning("InterruptedException caught in lambda " + e);
            }
        });
        syncThread.start();
    }

    // Holds the network's nominal value mutex, so only one device runs this at a time; cancelling
    // the old ticket first leaves at most one pending run per device.
    public void doCheckNominalValues() {
        synchronized (((BOasSmartRoomNetwork) getNetwork()).getMutexCheckNominalValues()) {
            LOG.info(getDisplayName(null) + ".doCheckNominalValues");
            if (checkNominalValuesTicket != null) {
                checkNominalValuesTicket.cancel();
                checkNominalValuesTicket = null;
            }
            try {
                BOasSmartRoomHeatArea[] heatAreaArray = getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
                // Each heat area performs its own check; this method only fans the call out to
                // every BOasSmartRoomHeatArea child of the heatAreas container.
                for (BOasSmartRoomHeatArea heatArea : heatAreaArray) {
                    heatArea.checkNominalValues();
                }
            } finally {
                // Scheduled in finally so that an exception from one heat area does not end the
                // cycle; the one-shot ticket invokes the checkNominalValues action after
                // checkRate, which calls this method again.
                checkNominalValuesTicket = Clock.schedule(this, getCheckRate(), checkNominalValues, null);
            }
        }
    }

    public void doHttpPost() {
        // Nothing is posted while the device is disabled in either way, down or faulted.
        if (!getEnabled() || isDisabled() || isDown() || isFault()) {
            return;
        }
        // The request body is always an empty string; any failure from OasHttpSet.post is logged
        // at SEVERE and not rethrown.
        String data = "";
        try {
            OasHttpSet.post(getTargetAddress(), data);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "cannot do OasHttpSet.post: ", e);
        }
    }
//////////////////////////////////////////////////////////////////
//http get request
//////////////////////////////////////////////////////////////////
    private void pollRequest(int requestType) {
        // updatingFromBase stays true while parsed values are written into the slots, which makes
        // changed() skip sending those writes back to the base.
        synchronized (((BOasSmartRoomNetwork) getNetwork()).getMutexPollRequest()) {
            updatingFromBase = true;
            OasHttpGet request = null;
            // The level string tells the parser which file kind it is parsing: "static", "dynamic"
            // or "cyclic", matching the request made in each case.
            String level = "static";
            switch (requestType) {
                case STATIC:
                    request = OasHttpGet.makeGetStatic(getTargetAddress());
                    break;
                case DYNAMIC:
                    request = OasHttpGet.makeGetDynamic(getTargetAddress());
                    level = "dynamic";
                    break;
                case COV:
                    request = OasHttpGet.makeGetCyclic(getTargetAddress());
                    level = "cyclic";
                    break;
            }
            if (request == null) return;
            try {
                String requestContent = request.request();
                if (requestContent != null) {
                    // The parser returns a flat list of entries matched to the template entries by
                    // tag in updateTargetSlots.
                    List<BOasSmartRoomProperty> parsedPropertyList = parser.parseXml(requestContent, level);
                    updateTargetSlots(parsedPropertyList); //update the values of the device slots from the parsed list
                    // Only the static file carries the data that doUpdateVirtualRooms needs, so
                    // the virtual room update runs after static polls only.
                    if (requestType == STATIC) {
                        updateVirtualRooms();
                    }
                } else {
                    LOG.info(() -> MessageFormat.format("{0}.pollRequest requestContent is null ", getDisplayName(null)));
                }

            } catch (ConnectException ce) {
                // A refused connection marks the device down at once, and poll() then skips it
                // until a successful ping clears the status.
                reachable = false;
                this.setStatus(BStatus.down);
            } catch (Exception e) {
                // Any other failure, such as a parse error, is only logged; the status and the
                // slots keep their previous values.
                LOG.info(getDisplayName(null) + ".pollRequest Updating properties is not possible. Exception: " + e);
            }
            updatingFromBase = false;
        }
    }

    //The getHeatAreaComponent returns the complete heat areas component
    public BOasSmartRoomHeatArea getHeatAreaComponent(int id) {
        // Heat areas are stored under "heatArea" plus their number, so id 3 looks up the slot
        // heatArea3; null is returned when no such slot exists.
        String propName = "heatArea" + id;
        BOasSmartRoomHeatArea heatArea = (BOasSmartRoomHeatArea) getHeatAreas().get(propName);
        if (LOG.isLoggable(Level.FINE))
            LOG.info(getDisplayName(null) + ".getHeatAreaComponent propName " + propName + " heatArea " + heatArea);
        return heatArea;
    }

    public BOasSmartRoomIODevice getIODeviceComponent(int id) {
        // Same naming scheme as heat areas: id 5 looks up iODevice5, and null means the IO device
        // is not present.
        String propName = "iODevice" + id;
        BOasSmartRoomIODevice ioDevice = (BOasSmartRoomIODevice) getIODevices().get(propName);
        if (LOG.isLoggable(Level.FINE))
            LOG.info(getDisplayName(null) + ".getIODeviceComponent propName " + propName + " ioDevice " + ioDevice);
        return ioDevice;
    }

    //builds the slots and the property list of the device from the template
    public void createTargetSlots(OasXmlDevice xmlDevice) {
        // The list is cleared rather than replaced, so it always reflects only the template
        // applied last.
        if (mhPropertyList == null) {
            mhPropertyList = new ArrayList<>();
        } else {
            mhPropertyList.clear();
        }
        List<OasXmlObject> xmlProperties = xmlDevice.getProperties();
        for (OasXmlObject xmlProp : xmlProperties) {
            // Top-level template properties become slots directly on the device; groups get their
            // own component with their properties nested inside.
            if (xmlProp instanceof OasXmlProperty) {
               createTargetSlot((OasXmlProperty) xmlProp, xmlDevice, this, mhPropertyList);
            } else if (xmlProp instanceof OasXmlGroup) {
                OasXmlGroup group = (OasXmlGroup) xmlProp;
                String groupName = group.getName();
                // The group component is reused when it already exists; a new one gets the
                // isSmartRoomGroup facet, which updateDynamicProperties and getGroupName look for.
                BOasSmartRoomGroup mhGroup = (BOasSmartRoomGroup) get(groupName);
                if (mhGroup == null) {
                    mhGroup = new BOasSmartRoomGroup();
                    Property addedGroup = add(groupName, mhGroup);     //add property to the device point
                    setDisplayName(addedGroup, BFormat.make(TextUtil.toFriendly(groupName)), null);
                    setFacets(addedGroup, BFacets.make("isSmartRoomGroup", true));
                }
                if (group.hasChildren()) {
                    List<BOasSmartRoomProperty> propList = new ArrayList<>();
                    for (OasXmlObject child:group.getChildren()) {
                        // Each child of a group is cast to OasXmlProperty, so a group may only
                        // contain properties, not nested groups.
                        createTargetSlot((OasXmlProperty) child, xmlDevice, mhGroup, propList);
                    }
                // Group members appear twice: flat in mhPropertyList and inside the group's own
                // list, and the group entry itself is appended after its members.
                mhPropertyList.addAll(propList);
                mhGroup.setPropertyList(propList);
                    if (LOG.isLoggable(Level.FINE)) {
                        for (BOasSmartRoomProperty childProp : propList) {
                            LOG.fine("\t\t Group childProperty " + childProp.getPropName() + "tag " + childProp.getTag());
                        }
                    }
                }
                mhPropertyList.add(mhGroup);
            }
        }
    }

    // Each template property yields one BOasSmartRoomProperty entry in the given list, plus either
    // a plain value slot for a leaf or a component whose children are built by recursion.
    private void createTargetSlot(OasXmlProperty prop, OasXmlDevice xmlDevice, BComponent targetComponent, List<BOasSmartRoomProperty> mhPropertyList) {
        String slotName = prop.getName();
        String level = prop.getLvl();
        String tag = prop.getTag();
        int slotFlags = prop.getPropertyFlags();
        BFacets slotFacets = prop.getPropertyFacets();
        BValue slotValue = prop.getPropertyValue(xmlDevice.getEnums());
        String tagMsg = " tag ";
        // The entry is added before any recursion, so in the list a parent always comes before its
        // children.
        BOasSmartRoomProperty mhProperty = new BOasSmartRoomProperty(slotName, level, tag);
        mhPropertyList.add(mhProperty);
        // The group name is stored only when the target component sits in its parent under a slot
        // with the isSmartRoomGroup facet; properties directly on the device get none.
        if (!(targetComponent instanceof BOasSmartRoomDevice)) {
            String groupName = getGroupName(targetComponent);
            if (groupName != null) {
                mhProperty.setGroupName(groupName);
            }
        }
        if (LOG.isLoggable(Level.FINE)) {
            LOG.info(getDisplayName(null) + ".createTargetSlot mhProperty added " + mhProperty.getPropName() + " level " + mhProperty.getLvl() + tagMsg + mhProperty.getTag() + " has children " + prop.getChildren().size());
        }
        // A template property without children and without attributes becomes a simple value slot;
        // anything else becomes a component that holds its own sub-slots.
        if (!prop.hasChildren() && !prop.hasAttributes()) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(getDisplayName(null) + ".addTargetSlot slotName " + slotName + " slotValue " + slotValue + " slotFlags " + slotFlags + " slotFacets " + slotFacets + " targetComponent " + targetComponent);
            }
            // An existing slot with this name is left untouched, so rebuilding from the template
            // never resets a value already read from the base.
            if (targetComponent.get(slotName) == null) {
                addTargetSlot(slotName, slotValue, slotFlags, slotFacets, targetComponent);
            }
        } else {
            // createMHComponent may place the component in one of the device containers rather
            // than in targetComponent, and the child slots are added to whichever component it
            // returns.
            BComponent newComponent = createMHComponent(prop, targetComponent);
            if (newComponent instanceof BOasSmartRoomProperty) {
                checkPropertyAttributes(prop, mhProperty, (BOasSmartRoomProperty) newComponent);
            }
            // Child entries collect in a fresh list, which becomes the property list both of the
            // entry and of the component, so updatePropertyList and updateTargetSlotValue can walk
            // the same tree.
            List<BOasSmartRoomProperty> propList = new ArrayList<>();
            for (OasXmlObject xmlProp : prop.getChildren()) {
                if (xmlProp instanceof OasXmlProperty)
                    createTargetSlot((OasXmlProperty) xmlProp, xmlDevice, newComponent, propList);
            }
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(getDisplayName(null) + ".createTargetSlot added to the " + mhProperty.getPropName() + " propList.size() " + propList.size());
                for (BOasSmartRoomProperty childprop : propList) {
                    LOG.fine("\t\t childProperty " + childprop.getPropName() + tagMsg + childprop.getTag());
                }
            }
            mhProperty.setPropertyList(propList);
            if (newComponent instanceof BOasSmartRoomProperty) {
                ((BOasSmartRoomProperty) newComponent).setPropertyList(propList);
            }
        }
    }

    // Chooses where a component lives by the start of its name: heat areas, IO devices and heat
    // controls always go to their device containers, network settings and all other names go under
    // targetComponent, and an existing component is reused.
    private  BComponent createMHComponent(OasXmlProperty xmlProperty, BComponent targetComponent) {
        BOasSmartRoomProperty component;
        String slotName = xmlProperty.getName();
        BFormat format = BFormat.make(TextUtil.toFriendly(slotName));
        String level = xmlProperty.getLvl();
        String tag = xmlProperty.getTag();

        Property prop;
        // For example, a template property named heatArea3 inside a group still ends up as
        // heatAreas/heatArea3, not inside the group component.
        if (slotName.startsWith("heatArea")) {
            BValue heatArea = getHeatAreas().get(slotName);
            if (heatArea == null) {
                component = new BOasSmartRoomHeatArea();
                prop = getHeatAreas().add(slotName, component, 0, BFacets.make("isSmartRoomSlot", true), null);
                getHeatAreas().setDisplayName(prop, format, null);
            } else {
                component = (BOasSmartRoomHeatArea) heatArea;
            }
        } else if (slotName.startsWith("iODevice")) {
            BValue ioDevice = getIODevices().get(slotName);
            if (ioDevice == null) {
                component = new BOasSmartRoomIODevice();
                prop = getIODevices().add(slotName, component, 0, BFacets.make("isSmartRoomSlot", true), null);
                getIODevices().setDisplayName(prop, format, null);
            } else {
                component = (BOasSmartRoomIODevice) ioDevice;
            }
        }
        else if (slotName.startsWith("heatControl")) {
            BValue heatControl = getHeatControls().get(slotName);
            if (heatControl == null) {
                component = new BOasSmartRoomHeatControl();
                prop = getHeatControls().add(slotName, component, 0, BFacets.make("isSmartRoomSlot", true), null);
                getHeatControls().setDisplayName(prop, format, null);
            } else {
                component = (BOasSmartRoomHeatControl) heatControl;
            }
        } else if (slotName.startsWith("network")) {
                if ( targetComponent.get(slotName) == null) {
                    component = new BOasSmartRoomNetworkSettings();
                    prop = targetComponent.add(slotName, component, 0, BFacets.make("isSmartRoomSlot", true), null);
                    targetComponent.setDisplayName(prop, format, null);
            } else {
                component = (BOasSmartRoomNetworkSettings) targetComponent.get(slotName);
            }
        } else {
            BValue roomProperty = targetComponent.get(slotName);
            if (roomProperty == null) {
                component = new BOasSmartRoomProperty();
                prop = targetComponent.add(slotName, component, 0, BFacets.make("isSmartRoomSlot", true), null);
                targetComponent.setDisplayName(prop, format, null);
            } else {
                component = (BOasSmartRoomProperty) roomProperty;
            }
        }
        // Name, level and tag are written even on a reused component, so a changed template
        // updates them in place.
        component.setPropName(slotName);
        component.setLvl(level);
        component.setTag(tag);
        return component;
    }



    // Sets the value of an existing slot or adds a new one with display facets; attribute slots
    // from checkPropertyAttributes also come through here.
    private void addTargetSlot(String slotName, BValue slotValue, int slotFlags, BFacets slotFacets, BComponent targetComponent) {
        Property existingSlot = targetComponent.getProperty(slotName);
        if (existingSlot != null) {
            // Context.decoding marks the write as coming from the base, not from a user.
            targetComponent.set(existingSlot, slotValue, Context.decoding);
        } else {
            Property addedProperty = null;
            // Status components get these facets on their slot; other values use the template
            // facets instead.
            BFacets facets = BFacets.make("isSmartRoomSlot", true);
            // Date/time values always show the date without the time zone; only a slot named
            // exactly "Date Time" also shows the time.
            if (slotValue instanceof BAbsTime) {
                facets = BFacets.make("showDate", BBoolean.TRUE, "showTimeZone", BBoolean.FALSE);
                if (slotName.equals("Date Time")) {
                    facets = BFacets.make(facets, "showTime", BBoolean.TRUE);
                } else {
                    facets = BFacets.make(facets, "showTime", BBoolean.FALSE);
                }
                // The date display facets are merged into the template facets, and for status
                // components they also replace the isSmartRoomSlot facet on the slot itself.
                slotFacets = BFacets.make(slotFacets, facets);
            }
            if (LOG.isLoggable(Level.FINE)) {
                LOG.fine(MessageFormat.format("{0}.addTargetSlot slotName {1}  slotValue {2} slotFlags {3} slotFacets {4} in targetComponent{5}", getDisplayName(null), slotName, slotValue, slotFlags, slotFacets, targetComponent.getName()));
            }
            // Smart room status components carry the template facets on their read and write
            // values, while the slot holding them gets the isSmartRoomSlot facet, or the date
            // facets for a date/time value.
            if (slotValue.getType() == BOasSmartRoomStatusBooleanComponent.TYPE || slotValue.getType() == BOasSmartRoomStatusNumericComponent.TYPE || slotValue.getType() == BOasSmartRoomStatusEnumComponent.TYPE) {
                BOasSmartRoomStatusComponent statusComponent = (BOasSmartRoomStatusComponent) slotValue;
                statusComponent.setFacets(BOasSmartRoomStatusComponent.readValue, slotFacets);
                statusComponent.setFacets(BOasSmartRoomStatusComponent.writeValue, slotFacets);
                addedProperty = targetComponent.add(slotName, statusComponent, slotFlags, facets, null);
            } else {
                addedProperty = targetComponent.add(slotName, slotValue, slotFlags, slotFacets, null);
            }
            // Slots get a friendly display name derived from their slot name.
            if (addedProperty != null) {
                targetComponent.setDisplayName(addedProperty, BFormat.make(TextUtil.toFriendly(slotName)), null);
            }
        }
    }

    // Copies the XML attributes into attribute entries, adds one slot per attribute on the
    // component, and stores the same attribute list on both the entry and the component.
    private void checkPropertyAttributes(OasXmlProperty xmlProperty, BOasSmartRoomProperty mhProperty, BOasSmartRoomProperty targetComponent) {
        if (xmlProperty.hasAttributes()) {
            List<BOasSmartRoomAttribute> attributeList = new ArrayList<>();
            for (OasXmlAttribute xmlAttribute : xmlProperty.getAttributes()) {
                String attrName = xmlAttribute.getName();
                String attValue = xmlAttribute.getValue();
                BOasSmartRoomAttribute attribute = new BOasSmartRoomAttribute(attrName, attValue);
                attributeList.add(attribute);
                // An "nr" attribute is appended to the entry's name so numbered template items get
                // distinct names: a property named heatArea with nr 3 becomes heatArea3, and a
                // name that already ends in the value is left as it is.
                if(attribute.getAttributeName().equals("nr")){
                    if (!mhProperty.getPropName().endsWith(attValue)) {
                        mhProperty.setPropName(mhProperty.getPropName() + attValue);
                    }
                }
                // A read-only attribute gives a READONLY slot, which the send-to-base branch of
                // changed() skips.
                int flag = Boolean.TRUE.equals(xmlAttribute.getIsReadOnly()) ? Flags.READONLY : 0;
                // Existing attribute slots are kept, so their values survive a template rebuild.
                if (targetComponent.get(attrName) == null) {
                    addTargetSlot(attrName, xmlAttribute.getAttributeValue(), flag, BFacets.make("isSmartRoomAttribute", true), targetComponent);
                }
            }
            mhProperty.setAttributeList(attributeList);
            targetComponent.setAttributeList(attributeList);
        }
    }
//////////////////////////////////////////////////////////////////
// update the properties od the heat area, IODeviceproperties and heatControlPropertires and the heating network element with their corresponding
// values in the static or the dynamic file
//////////////////////////////////////////////////////////////////
    public void updateTargetSlots(List<BOasSmartRoomProperty> parsedPropertyList) {
        // Every heat area and IO device starts out disconnected, and only those matched in this
        // parse become connected again.
        setConnectedValues(false);//reset the connected state of all heat areas and IO devices
        // Values are first matched by tag into the property list, and the slots are then written
        // from that list in the steps below.
        updatePropertyList(mhPropertyList, parsedPropertyList); //update all the points from the devicepropertylist with the values of the parsedPropertyList parse element
        updateDynamicProperties(this); //update all the points nested in the device from the  mhPropertyList element
        // The four containers are frozen properties of the device, not dynamic ones, so
        // updateDynamicProperties(this) does not reach them and their children are walked here one
        // by one.
        BOasSmartRoomHeatArea[] heatAreaArray = getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
        BOasSmartRoomHeatControl[] heatControlArray = getHeatControls().getChildren(BOasSmartRoomHeatControl.class);
        BOasSmartRoomIODevice[] ioDeviceArray = getIODevices().getChildren(BOasSmartRoomIODevice.class);
        for (BOasSmartRoomHeatArea hArea : heatAreaArray) {
            updateDynamicProperties(hArea);//update all the points in each heat area
        }
        for (BOasSmartRoomHeatControl hControl : heatControlArray) {
            updateDynamicProperties(hControl);
        }
        for (BOasSmartRoomIODevice ioDevice : ioDeviceArray) {
            updateDynamicProperties(ioDevice);//update the ioDevice points
        }
    }

    //update to every property with the isSmartRoomSlot facet
    private void updateDynamicProperties(BComponent targetComponent) {
        // Walks only the dynamic slots; a value slot with the isSmartRoomSlot facet is written
        // from the property list, a nested component or group is walked recursively, and any other
        // slot is ignored.
        Property[] dynProperties = targetComponent.getDynamicPropertiesArray();
        for (Property prop : dynProperties) {
            BFacets slotFacets = prop.getFacets();
            boolean isMhSlot = slotFacets.getb("isSmartRoomSlot", false);
            boolean isMhGroup = slotFacets.getb("isSmartRoomGroup", false);
            String propName = prop.getName();
            Slot slot = targetComponent.getSlot(prop.getName());
            BComponent comp = null;
            if (slot instanceof Property) {
                BValue value = targetComponent.get((Property) slot);
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine(getDisplayName(null) + ".updateDynamicProperties prop " + propName + " prop.getDisplayName(null) " + prop.getName() + " in targetComponent " + targetComponent.getName() + " " + value);
                }
                // Status components count as single values rather than containers, so they are
                // written through updateTargetSlotValue instead of being walked.
                if (value instanceof BComponent && !(value instanceof BOasSmartRoomStatusComponent)) {
                    comp = (BComponent) value;
                }
            }
            if (isMhSlot) {
                if (comp == null) {
                    // Picks the list belonging to this component, or the device-wide list when
                    // none matches, before writing the slot's value.
                    List<BOasSmartRoomProperty> propertyList = getPropertyListForTargetComponent(targetComponent);
                    updateTargetSlotValue(targetComponent, prop, propertyList);
                } else {
                        updateDynamicProperties(comp);
                }
            }

            else if (isMhGroup) {
                // A group only passes the walk on to its members; it holds no value of its own.
                if (comp != null) {
                    updateDynamicProperties(comp);
                }
            }
        }
    }
    //copies the values of the parsed property list into the device property list, matched by tag
    public void updatePropertyList(List<BOasSmartRoomProperty> devicePropertyList, List<BOasSmartRoomProperty> parsedPropertyList) {
        // Matches template entries to parsed entries by tag and copies the value, or, for entries
        // with attributes, matches by attribute and recurses into both sub-lists; an entry with no
        // match is marked disconnected.
        for (BOasSmartRoomProperty deviceProp : devicePropertyList) {
            String tag = deviceProp.getTag();
            // A group's members are matched against the same parsed list as the top-level entries.
            if (deviceProp.isGroup()) {
                updatePropertyList(deviceProp.getPropertyList(), parsedPropertyList);
            } else {
                boolean found = false;
                for (BOasSmartRoomProperty prop : parsedPropertyList) { //with the matching tag
                    // All parsed entries are scanned without stopping, so when several share a
                    // tag, the last match decides the value.
                    if (prop.getTag().compareTo(tag) == 0) {
                        // Entries without attributes take the parsed value directly and then match
                        // their sub-entries against the parsed entry's own children.
                        if (!deviceProp.hasAttributes()) {
                            deviceProp.setPropValue(prop.getPropValue());
                            deviceProp.setConnected(true);
                            found = true;
                            List<BOasSmartRoomProperty> subProperties = deviceProp.getPropertyList(); //Start the recursive search
                            if (subProperties != null && !subProperties.isEmpty()) {
                                updatePropertyList(subProperties, prop.getPropertyList());
                                deviceProp.setPropertyList(subProperties);
                            }
                        } else {
                            // Entries with attributes are matched through
                            // BOasSmartRoomAttribute.equals, so a numbered item such as heatArea3
                            // connects only to the parsed entry carrying the same attributes, and
                            // only when it has sub-entries to update.
                            for (BOasSmartRoomAttribute attribute : deviceProp.getAttributeList()) {
                                for (BOasSmartRoomAttribute staticAttr : prop.getAttributeList()) {
                                    if (attribute.equals(staticAttr)){
                                        List<BOasSmartRoomProperty> subProperties = deviceProp.getPropertyList();
                                        if (subProperties != null && !subProperties.isEmpty()) {
                                            deviceProp.setConnected(true);
                                            found = true;
                                            if (LOG.isLoggable(Level.FINE))
                                                LOG.fine(MessageFormat.format("{0}.updatePropertyList property {1} connected {2}", getDisplayName(null), deviceProp.getPropName(), deviceProp.getConnected()));
                                            updatePropertyList(subProperties, prop.getPropertyList());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Marks the entry disconnected when no tag and attribute match was found;
                // doUpdateVirtualRooms hides heat areas and IO devices whose components end up
                // disconnected.
                if (!found) {
                    deviceProp.setConnected(false);
                }
            }
        }
    }


    // Writes the same connected value into every heat area and IO device; updateTargetSlots calls
    // it with false to reset them before each match.
    private void setConnectedValues(boolean value) {
        BOasSmartRoomHeatArea[] heatAreaArray = getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
        BOasSmartRoomIODevice[] ioDeviceArray = getIODevices().getChildren(BOasSmartRoomIODevice.class);

        for (BOasSmartRoomHeatArea hArea : heatAreaArray) {
            hArea.setConnected(value);
            if (LOG.isLoggable(Level.FINE))
                LOG.fine(MessageFormat.format("{0}.setConnectedValues heatArea {1} is connected {2}", getDisplayName(null), hArea.getDisplayName(null), value));
        }
        for (BOasSmartRoomIODevice ioDevice : ioDeviceArray) {
            ioDevice.setConnected(value);
            if (LOG.isLoggable(Level.FINE))
                LOG.fine(MessageFormat.format("{0}.setConnectedValues ioDevice {1} is connected {2}", getDisplayName(null), ioDevice.getDisplayName(null), value));
        }
    }

    // to get the group node if any otherwise returns null
    private String getGroupName(BComponent targetComponent) {
        // Returns the component's own slot name when its parent marks that slot with
        // isSmartRoomGroup, and null for a component without a parent or under any other slot.
        BComponent parent = (BComponent) targetComponent.getParent();
        String groupName = targetComponent.getName();
        if (parent != null) {
            BFacets parentSlotFacets = parent.getSlotFacets(parent.getSlot(groupName));
            boolean isSmartRoomGroup = parentSlotFacets.getb("isSmartRoomGroup", false);
            if (isSmartRoomGroup) {
                return groupName;
            }
        }
        return null;
    }

    // Finds the top-level entry whose name equals the component's slot name and that has children,
    // copies its connected flag onto heat areas, IO devices and heat controls, and returns its
    // children; otherwise the whole device list is returned.
    public List<BOasSmartRoomProperty> getPropertyListForTargetComponent(BComponent component) {
        for (BOasSmartRoomProperty mhProperty : mhPropertyList) {
            String componentName = component.getName();
            if (mhProperty.getPropName().compareTo(componentName) == 0) {
                if ((mhProperty.getPropertyList() != null) && (mhProperty.hasNavChildren())) {
                    if (component instanceof BOasSmartRoomIODevice || component instanceof BOasSmartRoomHeatArea || component instanceof BOasSmartRoomHeatControl) {
                        ((BOasSmartRoomProperty) component).setConnected(mhProperty.getConnected());
                        if (LOG.isLoggable(Level.FINE))
                            LOG.fine(MessageFormat.format("{0}.getPropertyListForTargetComponent {1} is connected {2}", getDisplayName(null), component.getDisplayName(null), mhProperty.getConnected()));
                    }
                    return mhProperty.getPropertyList();
                }
            }
        }
        return mhPropertyList;
    }

    // Only the first entry whose name equals the slot name is used; the parsed text is converted
    // by the slot's type, and the slot is written only when the value differs.
    private void updateTargetSlotValue(BComponent targetComponent, Property slot, List<BOasSmartRoomProperty> propertyList) {
        String slotName = slot.getName();
        for (BOasSmartRoomProperty mhProperty : propertyList) {
            String propName = mhProperty.getPropName();
            if (propName.equals(slotName)) {
                Type typeValue = slot.getType();
                BValue retVal = null;
                String propValue = mhProperty.getPropValue();
                String slotType = typeValue.getTypeName();
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine(getDisplayName(null) + ".updateTargetSlotValue propName " + propName + " slotType " + slotType + " mhProperty.getPropValue() " + propValue);
                }

                BStatus okStatus = BStatus.ok;
                // String slots take the text unchanged, always with status ok.
                if (typeValue.is(BStatusString.TYPE)) {
                    retVal = new BStatusString(propValue, okStatus);
                }
                else if (typeValue.is(BStatusNumeric.TYPE)) {
                    // Text that does not parse as a number gives 0.0, so a missing value shows as
                    // zero instead of leaving the old value.
                    double value = 0.0;
                    try {
                        value = Double.parseDouble(propValue);
                    } catch (Exception e) {
                        value = 0.0;
                    }
                    retVal = new BStatusNumeric(value, okStatus);
                }
                else if (typeValue.is(BStatusBoolean.TYPE)) {
                    // Only the exact text "1" is true; "0", "true" or an empty value all give
                    // false.
                    boolean value = "1".equals(propValue);
                    retVal = new BStatusBoolean(value, okStatus);
                }
                else if (typeValue.is(BStatusEnum.TYPE)) {
                    // The number is applied to the range of the enum already in the slot, so the
                    // facets from the template keep their labels; text that does not parse gives
                    // 0.
                    int intValue = 0;
                    try {
                        intValue = Integer.parseInt(propValue);
                    } catch (Exception e) {
                        intValue = 0;
                    }
                    BStatusEnum statusEnum = (BStatusEnum) targetComponent.get(slot);
                    BEnumRange enumRange = statusEnum.getEnum().getRange();
                    BDynamicEnum value = BDynamicEnum.make(intValue, enumRange != null ? enumRange : BEnumRange.NULL);
                    retVal = new BStatusEnum(value, okStatus);
                }
                else if (typeValue.is(BAbsTime.TYPE)) {
                    try {
                        // Text ending in "00-00" becomes BAbsTime.make(0L), the zero time value.
                        if (propValue.endsWith("00-00")) {
                            retVal = BAbsTime.make(0L);
                        } else {
                            // A value with a "T" is split into year-month-day and
                            // hours:minutes:seconds fields, each field parsed as an integer.
                            String[] parts = propValue.split("T");
                            if (parts.length > 1) {
                                String[] dateParts = parts[0].split("-");
                                String[] timeParts = parts[1].split(":");
                                int year = Integer.parseInt(dateParts[0]);
                                int m = Integer.parseInt(dateParts[1]);
                                // The text month is one-based while BMonth.make is zero-based, so
                                // a month field of 05 becomes index 4; a month field of 0 stays 0.
                                int month = (m == 0) ? m : m - 1;
                                int day = Integer.parseInt(dateParts[2]);
                                int hours = Integer.parseInt(timeParts[0]);
                                int minutes = Integer.parseInt(timeParts[1]);
                                int seconds = Integer.parseInt(timeParts[2]);
                                if (LOG.isLoggable(Level.FINE)) {
                                    LOG.fine(getDisplayName(null) + ".updateTargetSlotValue year " + year + " month " + month + " day " + day + " hours " + hours + " minutes " + minutes + " seconds " + seconds);
                                }
                                retVal = BAbsTime.make(year, BMonth.make(month), day, hours, minutes, seconds, 0);
                            } else {
                                // Text without a "T" is parsed as a date only, giving a time at
                                // the start of that day.
                                BDate date = BDate.make(propValue);
                                retVal = BAbsTime.make(date.getYear(), date.getMonth(), date.getDay());
                            }
                        }
                    } catch (Exception e) {
                        // On a parse failure retVal stays null, so the slot keeps its previous
                        // value.
                        LOG.log(Level.WARNING, MessageFormat.format("{0}.updateTargetSlotValue, {1}/{2}: cannot set ''{3}'' as AbsTime", getType().getTypeName(), getName(), propName, propValue), e);
                    }
                }
                else if (typeValue.is(BTime.TYPE)) {
                    try {
                        // The time text is read from fixed positions: "07:30" gives hour 7 and
                        // minute 30, seconds are always 0, and text shorter than five characters
                        // fails into the warning below.
                        String hour = propValue.substring(0, 2);
                        String minute = propValue.substring(3, 5);
                        retVal = BTime.make(BInteger.decode(hour), BInteger.decode(minute), 0);
                    } catch (Exception e) {
                        LOG.log(Level.WARNING, MessageFormat.format("{0}.updateTargetSlotValue, {1}/{2}: cannot set ''{3}'' as Time", getType().getTypeName(), getName(), propName, propValue), e);
                    }
                }
                else if (typeValue == BOasSmartRoomStatusBooleanComponent.TYPE || typeValue == BOasSmartRoomStatusNumericComponent.TYPE || typeValue == BOasSmartRoomStatusEnumComponent.TYPE) {
                    // Status components parse the text themselves through doRead and are updated
                    // in place, so the check below never replaces them.
                    retVal = targetComponent.get(slot);
                    ((BOasSmartRoomStatusComponent) retVal).doRead(propValue);
                }
                // The write only happens when the value changed, which avoids needless change
                // events on every poll.
                if (retVal != null && (!targetComponent.get(slot).equals(retVal) && !(retVal instanceof BOasSmartRoomStatusComponent))) {
                    targetComponent.set(slot, retVal, Context.decoding);
                }
                // Stops after the first name match; later entries with the same name are ignored.
                break;
            }
        }
    }


    // Derives visibility and virtual rooms from the connected flags and ids set by the last parse:
    // IO devices first, then heat areas and their virtual rooms; any exception is logged and stops
    // the rest of the pass.
    public void doUpdateVirtualRooms() {
        try {
            BOasSmartRoomHeatArea[] heatAreaArray = getHeatAreas().getChildren(BOasSmartRoomHeatArea.class);
            BOasSmartRoomIODevice[] ioDevices = getIODevices().getChildren(BOasSmartRoomIODevice.class);
            for (BOasSmartRoomIODevice ioDevice : ioDevices) {
                int assignedHeatAreaId = ioDevice.getHeatAreaNumber();
                // An IO device stays visible only when it is connected and assigned to a heat
                // area; otherwise it is hidden and its former heat area's IO device id is cleared.
                if (ioDevice.getConnected() && assignedHeatAreaId != 0) {
                    getIODevices().setFlags(getIODevices().getSlot(ioDevice.getName()), getIODevices().getFlags(getIODevices().getSlot(ioDevice.getName())) & (~Flags.HIDDEN));
                } else {
                    getIODevices().setFlags(getIODevices().getSlot(ioDevice.getName()), getIODevices().getFlags(getIODevices().getSlot(ioDevice.getName())) | Flags.HIDDEN);
                    BOasSmartRoomHeatArea assignedHeatArea = getHeatAreaComponent(assignedHeatAreaId);
                    if (assignedHeatAreaId > 0 && assignedHeatArea != null) {
                        assignedHeatArea.setIoDeviceId(0);
                    }
                }
            }
            for (BOasSmartRoomHeatArea heatArea : heatAreaArray) {
                LOG.fine(getName()+".doUpdateVirtualRooms heatArea "+heatArea.getHeatAreaNumber()+" is connected "+heatArea.getConnected()+" is virtual "+heatArea.isVirtual()   +" and has IODevice Id "+heatArea.getIoDeviceId());
                int id = heatArea.getHeatAreaNumber();
                // Only a connected heat area with an IO device id above zero is shown; the others
                // are hidden and their virtual room, if any, is marked "Not Connected".
                if (heatArea.getConnected() && heatArea.getIoDeviceId() > 0) {
                    BOasSmartRoomIODevice iodevice = getIODeviceComponent(heatArea.getIoDeviceId());
                    // The heat area counts as virtual only when its IO device exists and reports
                    // IO device type 8; with any other type it becomes non-virtual and its room
                    // goes stale.
                    if (iodevice != null && iodevice.getIODeviceType() == 8) {
                        heatArea.setVirtual(true);
                        String heatControlName = "heatControl" + id;
                        BOasSmartRoomHeatControl heatCtrl = (BOasSmartRoomHeatControl) getHeatControls().get(heatControlName);
                        // Virtual rooms are matched by heat area number, so renaming a heat area
                        // does not create a second room.
                        BOasSmartRoomVirtualRoom virtualRoom = getVirtualRoomById(id);
                        if (virtualRoom == null) {
                            virtualRoom = new BOasSmartRoomVirtualRoom();
                            virtualRoom.setVirtualRoomNr(id);
                            virtualRoom.setHeatAreaOrd(heatArea.getHeatAreaOrd());
                            if (heatCtrl != null) {
                                virtualRoom.setHeatControlOrd(heatCtrl.getHeatControlOrd());
                            }
                            // The room's slot name comes from the heat area's name, escaped for
                            // slot paths; an empty name falls back to "virtualRoom" plus the
                            // number, such as virtualRoom4.
                            String heatAreaName = ((BStatusString) heatArea.get("heatAreaName")).getValue();
                            if (heatAreaName.equals("")) {
                                heatAreaName = "virtualRoom" + id;
                            }
                            getVirtualRooms().add(SlotPath.escape(heatAreaName), virtualRoom);
                            virtualRoom.setStatusInfo(new BStatusString("Connected", BStatus.ok));
                            if (LOG.isLoggable(Level.FINE))
                                LOG.info(getName() + ".doUpdateVirtualRooms add the room " + id + " to the virtual Rooms");
                        } else {
                            // For a room that already exists only the status text is set back to
                            // "Connected"; its ords are not changed.
                            virtualRoom.getStatusInfo().setValue("Connected");
                        }
                    }
                    else {
                        heatArea.setVirtual(false);
                        setVirtualRoomToStale(id);
                    }
                    getHeatAreas().setFlags(getHeatAreas().getSlot(heatArea.getName()), getHeatAreas().getFlags(getHeatAreas().getSlot(heatArea.getName())) & (~Flags.HIDDEN));
                }
                else {
                    getHeatAreas().setFlags(getHeatAreas().getSlot(heatArea.getName()), getHeatAreas().getFlags(getHeatAreas().getSlot(heatArea.getName())) | Flags.HIDDEN);
                    setVirtualRoomToStale(id);
                }
            }
        }
        catch (Exception e) {
            LOG.log(Level.WARNING, MessageFormat.format("{0}.doUpdateVirtualRooms, {1} exception: ", getType().getTypeName(), getName()), e);
        }
    }

    // Changes only the status text of the matching room; the room is kept so it reappears as
    // connected when its heat area comes back.
    private void setVirtualRoomToStale(int id) {
        BOasSmartRoomVirtualRoom virtualRoom = getVirtualRoomById(id);
        if (virtualRoom != null) {
            virtualRoom.getStatusInfo().setValue("Not Connected");
            if (LOG.isLoggable(Level.FINE))
                LOG.info(getName() + ".setVirtualRoomToStale the virtualRoom " + id + " is no more connected");
        }
    }

    // Linear search over the room components by number; returns null when none matches.
    private BOasSmartRoomVirtualRoom getVirtualRoomById(int heatAreaId) {
        BOasSmartRoomVirtualRoom[] rooms = getVirtualRooms().getChildren(BOasSmartRoomVirtualRoom.class);
        for (BOasSmartRoomVirtualRoom virtualRoom : rooms) {
            if (virtualRoom.getVirtualRoomNr() == heatAreaId) {
                return virtualRoom;
            }
        }
        return null;
    }

    private void cleanupRemainingSlots(BComponent targetComponent) {
        String templateTag = getSelectedTemplate().getTag();
        OasXmlDevice currentTemplate = OasSchemaParser.getDeviceTemplateByName(templateTag);
        if (currentTemplate == null) {
            LOG.warning(() -> MessageFormat.format("{0}.cleanupRemainingSlots({1}), {2} no template for ''{3}'' found", getType().getTypeName(), targetComponent.getName(), getName(), templateTag));
            return;
        }
        Property[] dynProperties = targetComponent.getDynamicPropertiesArray();
        for (Property prop : dynProperties) {
            BFacets slotFacets = prop.getFacets();
            boolean isSmartRoomSlot = slotFacets.getb("isSmartRoomSlot", false);
            boolean isSmartRoomGroup = slotFacets.getb("isSmartRoomGroup", false);
            String slotName = prop.getName();
            if (isSmartRoomSlot || isSmartRoomGroup) {
                if (!currentTemplate.containsProperty(slotName, targetComponent)) {
                    if (targetComponent.get(slotName) != null) {
                        targetComponent.remove(slotName);//in the Device Point and for the network group
                        // IODevice,headArea,headControl and virtualRoom components
                    }
                }
                else if (prop.getType() == BOasSmartRoomProperty.TYPE) {

                    cleanupRemainingSlots((BOasSmartRoomProperty) targetComponent.get(prop));
                }
                else if (prop.getType() == BOasSmartRoomGroup.TYPE) {
                    cleanupRemainingSlots((BOasSmartRoomGroup) targetComponent.get(prop));
                }
            }
        }
    }
    // The maximum zone count comes from the template tag alone: a tag ending in "12" gives 12, any
    // other tag gives 8.
    public int getMaxHeatZoneNumber(){
        int maxHeatZoneNumber = 8;
        if (getSelectedTemplate().getTag().endsWith("12")) maxHeatZoneNumber = 12;
        return maxHeatZoneNumber;
    }

    // Read by changed() to tell writes made while applying a poll apart from user edits that must
    // be sent to the base.
    public boolean isUpdatingFromBase() {
        return updatingFromBase;
    }

    // Raises a refresh notification whose effect depends on whatever receives it; failures to
    // raise it are logged only at FINE level.
    private  void refresh() {
        try {
            BOasSmartRoomNotification notify = new BOasSmartRoomNotification();
            notify.add("strNotifyType", BString.make("refreshNotif"));
            notify.raise(!(Thread.currentThread() instanceof ContextThread));
        } catch (Exception e) {
            if (LOG.isLoggable(Level.FINE)) LOG.fine("BOasSmartRoomDevice: Not possible to raise a notification: " + e.getMessage());
        }
    }

    // The device-wide property tree built by createTargetSlots and updated by each poll; entries
    // are matched to slots by name and to parsed data by tag.
    private List<BOasSmartRoomProperty> mhPropertyList = new ArrayList<>();
    // Position in the six-step poll cycle, from 0 to 5; reset to 0 on an address change and set to
    // 1 after a heat area delete.
    private int iteration = 0;
    // Kept in step with ping results, health changes and connection errors; poll() and doPing
    // check the status rather than this flag.
    private boolean reachable = false;
    // Set while a doPing probe runs; poll() sleeps in ten-millisecond steps until it is cleared.
    private boolean pingInProgress = false;
    // Keeps doSynchronizeValues from starting a second static poll while one is still running.
    private boolean syncInProgress = false;
    // True only inside pollRequest, so changed() can skip sending polled values back to the base.
    private boolean updatingFromBase = false;
    // The shared parser instance that turns the XML text of each request into a property list.
    private OasXmlParser parser =  OasXmlParser.getInstance();
    // The pending nominal value check, cancelled before each new schedule and when the device
    // stops.
    private Clock.Ticket checkNominalValuesTicket = null;
    // Request kinds passed to pollRequest; each selects the matching OasHttpGet factory and parser
    // level.
    private static final int STATIC = 0;
    private static final int DYNAMIC = 1;
    private static final int COV = 2;
    // Shared logger for the device; most per-slot detail is logged only when FINE is enabled.
    public static final Logger LOG = Logger.getLogger("oasSmartRoomUtilities.device");
}
