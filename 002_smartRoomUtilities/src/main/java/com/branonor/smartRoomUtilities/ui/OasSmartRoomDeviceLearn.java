/*
 * Learn support for the smart-room device manager: it shows a name and a type column and offers
 * BOasSmartRoomDevice as the only type for each discovery. toRow fills in nothing, so a row taken
 * from a discovery starts with its default values. Matching against existing components follows
 * the base class, and isMatchable is simply its inverse.
 */
package com.branonor.smartRoomUtilities.ui;

import com.branonor.smartRoomUtilities.device.BOasSmartRoomDevice;

import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class OasSmartRoomDeviceLearn extends MgrLearn {
    /**
     * The manager is kept in a field of its own type, beside the base-class reference.
     */
    public OasSmartRoomDeviceLearn(BOasSmartRoomDeviceManager manager) {
        super(manager);
        this.manager = manager;
    }

    @Override
    protected MgrColumn[] makeColumns() {
        return cols;
    }

    /**
     * Because this body is empty, no discovery value is copied into the row's cells.
     */
    @Override
    public void toRow(Object discovery, MgrEditRow row) throws Exception {
    }

    @Override
    public MgrTypeInfo[] toTypes(Object discovery) throws Exception {
        // Every discovery maps to this single device type, whatever the discovery contains.
        return MgrTypeInfo.makeArray(BOasSmartRoomDevice.TYPE);
    }

    @Override
    public BComponent getExisting(Object discovery) {
        return super.getExisting(discovery);
    }

    @Override
    public boolean isExisting(Object discovery, BComponent component) {
        return super.isExisting(discovery,component);
    }

    /**
     * Returns true if the component does not already exist
     * for the discovery object.
     */
    public boolean isMatchable(Object discovery, BComponent component)
    {
        // True exactly when the base class finds that the component does not already match the
        // discovery.
        return !isExisting(discovery, component);
    }

    @Override
    public void jobComplete(BJob job) {
        super.jobComplete(job);
    }

    BOasSmartRoomDeviceManager manager = null;


    private final MgrColumn colName = new MgrColumn.Name();
    private final MgrColumn colType = new MgrColumn.Type();

    /**
     * The order of the array sets the order of the learn table's columns: name first, then type.
     */
    private MgrColumn[] cols = {colName, colType};
}
