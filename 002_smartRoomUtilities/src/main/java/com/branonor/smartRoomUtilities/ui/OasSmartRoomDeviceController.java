/*
 * Controller for the smart-room device manager. It offers the new, new-folder and edit commands,
 * and its edit dialog rejects a target address that the network reports as already in use. An
 * edited device may keep its own unchanged address.
 */
package com.branonor.smartRoomUtilities.ui;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;

import java.text.MessageFormat;

import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;

public class OasSmartRoomDeviceController extends DeviceController {


    /**
     * The cast requires a BOasSmartRoomDeviceManager; any other manager makes the constructor
     * throw a ClassCastException.
     */
    public OasSmartRoomDeviceController(BDeviceManager manager) {
        super(manager);
        this.manager = (BOasSmartRoomDeviceManager) manager;
    }

    @Override
    protected MgrController.IMgrCommand[] makeCommands() {
        // Only these three commands appear in the manager's toolbar and menu.
        return new MgrController.IMgrCommand[]{
                newCommand,
                newFolder,
                edit,
        };
    }

    @Override
    public MgrEdit makeEdit(String label) {
        return new SRUMgrEdit(manager, label);
    }

BOasSmartRoomDeviceManager manager;

    private class SRUMgrEdit extends MgrEdit {
        public SRUMgrEdit(BAbstractManager manager, String label) {
            super(manager, label);
        }

        @Override
        public void validate(MgrEditRow row) throws Exception {
            // Finds the address column through the model, so the manager's model must be an
            // OasSmartRoomDeviceModel.
            MgrColumn colAddress = ((OasSmartRoomDeviceModel) OasSmartRoomDeviceController.this.manager.getModel()).getAddress();
            String address = row.getCell(colAddress).toString();

            // reject an address that another device already uses; an edited device keeps its own
            boolean ownAddress = !row.isNew() && row.getTarget() instanceof BOasSmartRoomDevice
                    && address.equals(((BOasSmartRoomDevice) row.getTarget()).getTargetAddress());
            // For example, renaming an existing device while its address stays the same passes,
            // but giving it the address of another device throws the "already in use" error.
            if (!ownAddress && OasSmartRoomDeviceController.this.manager.getNetwork().isSyBusDeviceAvailable(address))
                throw new Exception(MessageFormat.format("{0} ''{1}'' is already in use", new Object[]{colAddress.getDisplayName(), address}));

            // The base validation runs only after the address check has passed.
            super.validate(row);
        }
    }
}
