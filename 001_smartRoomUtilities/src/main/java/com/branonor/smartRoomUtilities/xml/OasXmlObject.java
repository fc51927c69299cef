/*
 * Abstract base of the XML tree nodes: each one has a name and a default shallow clone.
 */
package com.branonor.smartRoomUtilities.xml;

public abstract class OasXmlObject implements Cloneable {
    public abstract String getName();

    @Override
    protected Object clone() throws CloneNotSupportedException  {
        return super.clone();
    }
}
