/*
 * Table model for the smart-room device manager: name, type, template, address and status columns,
 * with BOasSmartRoomDevice as the only type for new rows. addInstances adds each new row whose
 * target address the network does not report as in use. The remaining rows are collected and named
 * in a single error dialog. The controller reads the address column through getAddress for its own
 * validation.
 */
package com.branonor.smartRoomUtilities.ui;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;

import java.util.ArrayList;
import java.util.List;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.ui.BDialog;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class OasSmartRoomDeviceModel extends DeviceModel {

    public OasSmartRoomDeviceModel(BDeviceManager deviceManager) {
        super(deviceManager);
        // The cast requires a BOasSmartRoomDeviceManager; any other manager makes the constructor
        // throw a ClassCastException.
        manager = (BOasSmartRoomDeviceManager) deviceManager;
    }


    BOasSmartRoomDeviceManager manager = null;
    @Override
    protected MgrColumn[] makeColumns() {
        return columns;
    }

    @Override
    public MgrTypeInfo[] getNewTypes() {
        // The New command offers only this single device type.
        return new MgrTypeInfo[]{
                MgrTypeInfo.make(BOasSmartRoomDevice.TYPE)
        };
    }


    @Override
    public CommandArtifact addInstances(MgrEditRow[] rows, Context cx) throws Exception {
        // Rows with an address already in use are collected here so that one dialog can report all
        // of them after the loop.
        List<SRUNameAddress> invalidDevices = new ArrayList<>();

        for (MgrEditRow row : rows) {
            String[] names= new String[1];
            BComponent[] values= new BComponent[1];

            String name = row.getName();

            // The cast assumes that every row's target is a BOasSmartRoomDevice.
            String address = ((BOasSmartRoomDevice)row.getTarget()).getTargetAddress();
            names[0] = name;
            values[0] = row.getTarget();

            // For example, with two rows where only the second row's address is in use, the first
            // device is added and the second is listed in the dialog. The rows are handled
            // independently, so one rejection does not stop the others.
            if(manager.getNetwork().isSyBusDeviceAvailable(address))
                invalidDevices.add(new SRUNameAddress(name, address));
            else {
                // Each accepted component is moved on its own, inside a one-element mark, into the
                // edit's add container.
                Mark mark = new Mark(values, names);
                BComponent container = row.getEdit().getAddContainer();
                mark.moveTo(container, null);

            }
        }

        //report devices whose address is already in use
        if (invalidDevices.size() > 0) {
            // Joins the entries with commas, each one as 'name' (IP: address), into one message.
            StringBuilder sb = new StringBuilder();
            for (SRUNameAddress invalidDevice : invalidDevices) {
                if (sb.length() > 0) sb.append(", ");
                sb.append("'").append(invalidDevice.name).append("' (IP: ").append(invalidDevice.address).append(")");
            }
            String msg = "Cannot add "+ sb.toString() +" to the database.\nThere exists already a device with the same IP Address!";
            BDialog.error(manager, msg);
        }

        // No command artifact is returned, whether all, some or none of the rows were added.
        return null;
    }

    /**
     * Package-visible so that the controller's validate can locate the address cell in an edit
     * row.
     */
    MgrColumn getAddress(){
        return this.address;
    }

    private final MgrColumn name = new MgrColumn.Name();
    private final MgrColumn type = new MgrColumn.Type();
    /**
     * EDITABLE lets the template and address be set in the edit dialog; the flag 4 sets how the
     * status column is shown.
     */
    private final MgrColumn colTemplate = new MgrColumn.Prop(BOasSmartRoomDevice.selectedTemplate, MgrColumn.EDITABLE);
    /**
     * Bound to the device's targetAddress property, which is the value that both addInstances and
     * the controller check for duplicates.
     */
    private final MgrColumn address = new MgrColumn.Prop(BOasSmartRoomDevice.targetAddress, MgrColumn.EDITABLE);
    private final MgrColumn status = new MgrColumn.Prop(BOasSmartRoomDevice.status, 4);

    /**
     * The order of the array sets the order of the table's columns.
     */
    MgrColumn[] columns = {name, type, colTemplate, address, status};


    /**
     * Holds the name and address of a rejected row until the error message is built.
     */
    private static class SRUNameAddress {
        private final String name;
        private final String address;

        public SRUNameAddress(String name, String address) {
            this.name = name;
            this.address = address;
        }
    }

}
