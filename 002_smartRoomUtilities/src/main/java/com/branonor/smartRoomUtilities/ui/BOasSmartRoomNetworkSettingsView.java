/*
 * A Workbench view, registered as the preferred agent on OasSmartRoomNetworkSettings, that edits
 * the DHCP flag, IP address, subnet mask, DNS server and gateway, and shows the MAC address
 * read-only. doLoadValue builds the layout, fills the editors from the component's status slots,
 * and links the checkbox and editors to the setModifiedHandler action. That action enables the
 * submit and cancel buttons, and toggling DHCP locks or unlocks the address editors. Submit asks
 * for confirmation, runs the shell's save command (doSaveValue validates and writes the values)
 * and then calls submitChanges; cancel reloads the stored values. doLoadValue must run first,
 * since every other handler uses the fields it creates.
 */
package com.branonor.smartRoomUtilities.ui;

import com.branonor.smartRoomUtilities.device.comps.BOasSmartRoomNetworkSettings;
import com.branonor.smartRoomUtilities.utils.BOasSmartRoomNotification;
import com.tridium.nre.util.IPAddressUtil;
import com.tridium.ui.util.LabelUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BInsets;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.view.BWbComponentView;

@NiagaraType(agent = @AgentOn(types = "oasSmartRoomUtilities:OasSmartRoomNetworkSettings", requiredPermissions = "ri", defaultAgent = AgentOn.Preference.PREFERRED))
@NiagaraActions({
        @NiagaraAction(name = "setModifiedHandler", parameterType = "arg:WidgetEvent", flags = 2052, defaultValue = "new BWidgetEvent(1,null)"),
        @NiagaraAction(name = "save", parameterType = "arg:WidgetEvent", flags = 2052, defaultValue = "new BWidgetEvent()"),
        @NiagaraAction(name = "cancel", parameterType = "arg:WidgetEvent", flags = 2052, defaultValue = "new BWidgetEvent()")
})
public class BOasSmartRoomNetworkSettingsView extends BWbComponentView

{

    /***** SetModifiedHandler *****/
    public static final Action setModifiedHandler = newAction(2052, new BWidgetEvent(1, null), null);

    // Invoking the action makes the framework call doSetModifiedHandler with the same event.
    public void setModifiedHandler(BWidgetEvent parameter) {
        invoke(setModifiedHandler, parameter, null);
    }

    /***** save *****/
    public static final Action save = newAction(2052, new BWidgetEvent(), null);

    // Invoking the action makes the framework call doSave(BWidgetEvent, Context), which is what
    // the submit button is linked to.
    public void save(BWidgetEvent parameter) {
        invoke(save, parameter, null);
    }

    /***** cancel *****/
    public static final Action cancel = newAction(2052, new BWidgetEvent(), null);

    // Invoking the action makes the framework call doCancel, which is what the cancel button is
    // linked to.
    public void cancel(BWidgetEvent parameter) {
        invoke(cancel, parameter, null);
    }

    //region Type
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasSmartRoomNetworkSettingsView.class);
    //endregion Type

    @Override
    public void doLoadValue(BObject value, Context context) throws Exception {
        // The types are compared by identity, so a subclass of BOasSmartRoomNetworkSettings is
        // also rejected; on rejection the view is left with no content.
        if (value == null || value.getType() != BOasSmartRoomNetworkSettings.TYPE) {
            String msg = "Called doLoadValue against a object of type " + value.getTypeDisplayName(null) + " instead of a BSmartRoomNetworkSettings";
            log.warning(msg);
            return;
        }

        try {

            // Kept so that the cancel and submit handlers can later reload from, or submit
            // through, the same component.
            networkSettings = (BOasSmartRoomNetworkSettings) value;

            // create a grid pane with two cells per row
            BGridPane gridPane = new BGridPane(2);
            gridPane.setHalign(BHalign.left);
            gridPane.setValign(BValign.top);
            gridPane.setColumnGap(10);
            gridPane.setRowGap(5);

            //Adds the gridPane to a border pane with a border and white background
            BBorderPane borderPane = new BBorderPane(gridPane);
            borderPane.setBorder(BBorder.make(1, 1, BColor.black.toBrush()));
            borderPane.setFill(BBrush.makeSolid(BColor.white));

            //Adds the borderPane with the gridpane to the BEdgePane
            BEdgePane edgePane = new BEdgePane();
            edgePane.setCenter(borderPane);


            //region EditButtons
            //Save Button
            _saveButton = new BButton("submit");
            // Both buttons start disabled, and only doSetModifiedHandler enables them, so an
            // unedited view cannot be submitted.
            _saveButton.setEnabled(false);
            linkTo(_saveButton, BAbstractButton.actionPerformed, save);
            //==========================================================================================================================

            //Cancel Button
            _cancelButton = new BButton("cancel");
            _cancelButton.setEnabled(false);
            linkTo(_cancelButton, BAbstractButton.actionPerformed, cancel);
            //endregion Edit Buttons
            //==========================================================================================================================

            LabelUtil.addLabelWidgetPair(gridPane, "DHCP", dhcpCheckBox = new BCheckBox("Enabled"));
            // Slots are read by name and cast to status types. A missing slot or a wrong type
            // throws before setContent runs, and the outer catch then leaves the view without
            // content.
            BStatusBoolean dhcp = (BStatusBoolean) networkSettings.get("dhcp");
            dhcpCheckBox.setSelected(dhcp.getValue());

            LabelUtil.addLabelWidgetPair(gridPane, "IP Address", ipAddressEditor = new BIpHostFE());
            BStatusString ipAddress = (BStatusString) networkSettings.get("setIpAddress");
            ipAddressEditor.loadValue(BString.make(ipAddress.getValue()), context);

            LabelUtil.addLabelWidgetPair(gridPane, "Subnet Mask", maskEditor = new BIpHostFE());
            BStatusString mask = (BStatusString) networkSettings.get("setSubnetMask");
            maskEditor.loadValue(BString.make(mask.getValue()), context);

            LabelUtil.addLabelWidgetPair(gridPane, "DNS Server", dnsEditor = new BIpHostFE());
            BStatusString dns = (BStatusString) networkSettings.get("dns");
            dnsEditor.loadValue(BString.make(dns.getValue()), context);

            LabelUtil.addLabelWidgetPair(gridPane, "Gateway", gatewayEditor = new BIpHostFE());
            BStatusString gateway = (BStatusString) networkSettings.get("gateway");
            gatewayEditor.loadValue(BString.make(gateway.getValue()), context);

            LabelUtil.addLabelWidgetPair(gridPane, "MAC Address", macAddressEditor = new BIpHostFE());
            BStatusString mac = (BStatusString) networkSettings.get("macAddress");
            macAddressEditor.loadValue(BString.make(mac.getValue()), context);
            // The MAC editor is not linked and not written back by either save path, so it stays
            // display-only.
            macAddressEditor.setReadonly(true);


            //region AddButtons and ChangesLabel to borderPane
            // create a grid pane with buttons per row
            BGridPane gridPaneRow = new BGridPane(2);
            // saveBtn and cancelBtn serve as the child names of the buttons inside the row pane.
            gridPaneRow.add(saveBtn, _saveButton);
            gridPaneRow.add(cancelBtn, _cancelButton);

            borderPane = new BBorderPane(gridPaneRow);
            borderPane.setMargin(BInsets.make(0, 0, 0, 0));
            borderPane.setPadding(BInsets.make(4, 4, 4, 4));

            edgePane.setBottom(borderPane);

            setContent(edgePane);
            //endregion AddButtons and ChangesLabel to borderPane

            // set the fields to their initial values
            setFieldValues(networkSettings);

            // add links
            linkTo("link0", dhcpCheckBox, BCheckBox.actionPerformed, setModifiedHandler);
            // The links are added only after the values are loaded, so events raised while filling
            // the editors cannot reach setModifiedHandler and enable the buttons.
            linkTo("link1", ipAddressEditor, BIpHostFE.pluginModified, setModifiedHandler);
            linkTo("link2", maskEditor, BIpHostFE.pluginModified, setModifiedHandler);
            linkTo("link3", gatewayEditor, BIpHostFE.pluginModified, setModifiedHandler);
            linkTo("link4", dnsEditor, BIpHostFE.pluginModified, setModifiedHandler);

        } catch (Exception e) {
            // Any failure while building is only logged, so the view keeps whatever state it
            // reached.
            log.info("doLoad exception " + e.getMessage());
            e.printStackTrace();
        }

    }

    // Shared by load and cancel: it re-reads every slot and reapplies the DHCP read-only state, so
    // a cancel also restores which editors are locked.
    private void setFieldValues(BOasSmartRoomNetworkSettings networkSettings) {

        BStatusBoolean dhcp = (BStatusBoolean) networkSettings.get("dhcp");
        dhcpCheckBox.setSelected(dhcp.getValue());
        // With DHCP on, the four address editors become read-only, because their values are not
        // saved in that case.
        doSetReadonly(dhcp.getValue());

        BStatusString ipAddress = (BStatusString) networkSettings.get("setIpAddress");
        ipAddressEditor.loadValue(BString.make(ipAddress.getValue()), Context.NULL);

        BStatusString mask = (BStatusString) networkSettings.get("setSubnetMask");
        maskEditor.loadValue(BString.make(mask.getValue()), Context.NULL);

        BStatusString gateway = (BStatusString) networkSettings.get("gateway");
        gatewayEditor.loadValue(BString.make(gateway.getValue()), Context.NULL);

        BStatusString dns = (BStatusString) networkSettings.get("dns");
        dnsEditor.loadValue(BString.make(dns.getValue()), Context.NULL);

        BStatusString mac = (BStatusString) networkSettings.get("macAddress");
        macAddressEditor.loadValue(BString.make(mac.getValue()), Context.NULL);

    }

    // The MAC editor is not included here; it stays read-only whatever DHCP is set to.
    protected void doSetReadonly(boolean readonly) {
        ipAddressEditor.setReadonly(readonly);
        maskEditor.setReadonly(readonly);
        gatewayEditor.setReadonly(readonly);
        dnsEditor.setReadonly(readonly);
    }

    // Writes nothing until doLoadValue has stored networkSettings. With DHCP off, the IP address
    // and subnet mask are checked, then the flag and all four strings are written; with DHCP on,
    // only the flag is written and the stored addresses stay as they were.
    @Override
    protected BObject doSaveValue(BObject value, Context cx) throws CannotSaveException, Exception {

        if (log.isLoggable(Level.FINE)) {
            log.info("OASSmartRoomNetworkSetting.doSaveValue(" + getName() + ") Object " + value + " Context " + cx);
        }

        if (networkSettings != null) {
            if (log.isLoggable(Level.FINE)) {
                log.info("OASSmartRoomNetworkSetting.doSaveValue: networkSettings " + networkSettings.toString());
            }
            BOasSmartRoomNetworkSettings network = (BOasSmartRoomNetworkSettings) value;

            if (dhcpCheckBox == null || !dhcpCheckBox.isSelected()) {

                BString ipAddress = (BString) (ipAddressEditor.saveValue(cx));
                BString subnetMask = (BString) (maskEditor.saveValue(cx));
                BString gateway = (BString) (gatewayEditor.saveValue(cx));
                BString dns = (BString) (dnsEditor.saveValue(cx));

                // The checks run before any set call, so a failure leaves the component unchanged.
                // For example, an IP of three spaces trims to length 0, and saveError throws
                // before anything is written.
                if (ipAddress.toString().trim().length() == 0)
                    saveError("Network Settings", "null Ip Address");
                if (subnetMask.toString().trim().length() == 0)
                    saveError("Network Settings", "null Subnet Mask");

                // Only the subnet mask's format is checked; the gateway and DNS strings are
                // written as entered.
                if (!IPAddressUtil.isIpv4SubnetMask(subnetMask.getString().trim()))
                    saveError("Network Settings", "invalid Subnet Mask Value");

                // In this branch the checkbox is unselected, so this always stores a DHCP value of
                // false.
                BStatusBoolean statusBoolean = new BStatusBoolean(dhcpCheckBox.getSelected());
                network.set("dhcp", statusBoolean);

                BStatusString statusString = new BStatusString();
                statusString.setValue(subnetMask.toString());
                network.set("setSubnetMask", statusString);

                statusString = new BStatusString();
                statusString.setValue(gateway.toString());
                network.set("gateway", statusString);

                statusString = new BStatusString();
                statusString.setValue(ipAddress.toString());
                network.set("setIpAddress", statusString);

                statusString = new BStatusString();
                statusString.setValue(dns.toString());
                network.set("dns", statusString);
            } else if (dhcpCheckBox != null) {
                BStatusBoolean statusBoolean = new BStatusBoolean(dhcpCheckBox.getSelected());
                network.set("dhcp", statusBoolean);
            }

            // Submit stays disabled after a successful write until the next edit calls
            // setModifiedHandler again.
            _saveButton.setEnabled(false);
            return network;
        }

        // With no loaded settings, the value passes through untouched.
        return value;

    }

    // Shows the message in its own dialog, then throws a silent CannotSaveException so the save is
    // aborted without the framework reporting it a second time.
    protected void saveError(String interfaceId, String messageTag) throws CannotSaveException {
        BDialog.error(this, "Invalid Data", interfaceId + ": " + messageTag);
        CannotSaveException cse = new CannotSaveException();
        cse.setSilent(true);
        throw cse;
    }


    // Returns the dialog's button code, which doSave(BWidgetEvent, Context) compares with the
    // "yes" answer.
    public int submitDialog ()
    {
        log.fine("submit network changes");

        // 12 = yes/no buttons
        return BDialog.confirm(this, "Network Settings Changes", BOasSmartRoomNotification.networkChangesSubmit, 12);
    }

    // Unlike doSaveValue, this writes every address field whatever the DHCP setting is, with no
    // validation, and gives each value an ok status.
    public void doSave (BOasSmartRoomNetworkSettings network,
                        Context cx) throws Exception
    {
        // With a null component nothing is written and the submit button keeps its state.
        if ( network == null )
        {
            String msg = "BOasSmartRoomNetworkSettingView.doSave: NetworkSettings reference is null! - not expected";
            log.warning(msg);

            return;
        }

        // Relies on dhcpCheckBox and the editors that doLoadValue created.
        BStatusBoolean statusBoolean = new BStatusBoolean(dhcpCheckBox.getSelected());
        network.set("dhcp", statusBoolean);

        // As in doSaveValue, the editors' strings are wrapped in new status values.
        network.set("setSubnetMask", new BStatusString(maskEditor.saveValue().toString(), BStatus.ok));
        network.set("gateway", new BStatusString(gatewayEditor.saveValue().toString(), BStatus.ok));
        network.set("setIpAddress", new BStatusString(ipAddressEditor.saveValue().toString(), BStatus.ok));
        network.set("dns", new BStatusString(dnsEditor.saveValue().toString(), BStatus.ok));

        // Update button status
        _saveButton.setEnabled(false);
    }


    // Runs only on a "yes" answer; any other answer leaves the edits and the enabled buttons as
    // they are. submitChanges is called last, after both save steps.
    public void doSave(BWidgetEvent arg, Context cx) throws Exception {
        // 4 = "yes" answer
        if(submitDialog() == 4){
            log.fine("do the action submitChanges!!!!!");
            BWidgetShell shell = getShell();
            // Outside a Workbench shell the save command is skipped, and only the super call and
            // submitChanges run.
            if(shell instanceof BWbShell) {
                BWbShell wbShell = (BWbShell) shell;
                wbShell.getSaveCommand().invoke();
            }

            super.doSaveValue(arg,cx);

            networkSettings.submitChanges();
        }
    }


    // Discards the edits by reloading from the component that doLoadValue stored, and disables
    // both buttons until the next modification.
    public void doCancel(BWidgetEvent arg, Context cx) throws Exception {

        // restore the stored values
        setFieldValues(networkSettings);

        _cancelButton.setEnabled(false);
        _saveButton.setEnabled(false);

    }

    public void doSetModifiedHandler(BWidgetEvent event, Context cx) {

        final String MSG_PREFIX = "BOasSmartRoomNetworkSettingView: doSetModifiedHandler:";
        String msg = MSG_PREFIX + " event = " + event;
        msg += "; event name = " + (event != null ? event.getName() : "null");

        if (log.isLoggable(Level.FINER))
            log.warning(msg);

        // Returns without enabling the buttons while the view's modified state is locked or there
        // is no event.
        if (isModifiedStateLocked() || event == null) {
            msg = MSG_PREFIX;
            msg += (isModifiedStateLocked() ? "isModifiedStateLocked()" : "");
            msg += (event == null ? "event == null" : "");
            log.warning(msg);

            return;
        }

        BWidget srcWidget = event.getWidget();
        if (srcWidget != null) {
            // A locked editor's events are ignored. The checkbox is not a BWbPlugin, so its events
            // reach the else branch.
            if (srcWidget instanceof BWbPlugin) {
                if (((BWbPlugin) srcWidget).isModifiedStateLocked()) {
                    if (log.isLoggable(Level.FINER))
                        log.warning(MSG_PREFIX + " isModifiedStateLocked, returning");

                    return;
                }
            } else if (srcWidget == dhcpCheckBox) {
                // Toggling DHCP locks or unlocks the address editors at once, before any save.
                doSetReadonly(dhcpCheckBox.getSelected());
            }
        }

        _saveButton.setEnabled(true);
        _cancelButton.setEnabled(true);
        // Also marks the view itself as modified through the framework's setModified action.
        invoke(setModified, event, cx);
    }

    // Null until doLoadValue accepts a value; doSaveValue checks it, but doCancel and
    // doSave(BWidgetEvent, Context) use it unchecked.
    BOasSmartRoomNetworkSettings networkSettings = null;


    private static final int labelWidth = 500;
    private static final int labelHeight = 600;
    // Child names under which the buttons are added to the bottom row pane.
    private static final String saveBtn = "SaveButton";
    private static final String cancelBtn = "CancelButton";
    private BButton _saveButton;
    private BButton _cancelButton;
    private BCheckBox dhcpCheckBox;
    private BIpHostFE ipAddressEditor;
    private BIpHostFE maskEditor;
    private BIpHostFE dnsEditor;
    private BIpHostFE gatewayEditor;
    private BIpHostFE macAddressEditor;

    public static final Logger log = Logger.getLogger("oasSmartRoomUtilities.ui");

}
