/*
 * Holds a named enum definition as parallel arrays, where ordinals[i] labels values[i], and turns
 * it into a BDynamicEnum.
 */
package com.branonor.smartRoomUtilities.xml;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;

public class OasXmlEnum extends OasXmlObject {
    private String name = null;
    private int[] ordinals = null;
    private String[] values = null;

    public OasXmlEnum(String name, int[] ordinals, String[] values) {
        this.name = name;
        this.ordinals = ordinals;
        this.values = values;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Makes a range from both arrays and selects ordinal 0 as the initial value.
     */
    public BDynamicEnum toDynamicEnum() {
        return BDynamicEnum.make(0, BEnumRange.make(this.ordinals, this.values));
    }

    public int[] getOrdinals() {
        return this.ordinals;
    }

    public String[] getValues() {
        return this.values;
    }

}
